/*
 * Loads a list of offers from the server and shows them as rows with actions to view, validate,
 * modify, conclude and delete each one. In onCreateView, DataRetriever sends a GET request to
 * Config.URL_LISTE_OFFRE and turns each object of the returned JSON array into an Offer. It then
 * hands the list to ListViewAdapter, which binds each row and attaches the click, long-click and
 * photo handlers. Those handlers open dialogs that end in Envoyer, Modifier, Conclure or
 * Supprimer, each of which POSTs form fields through Volley and replaces the host activity with
 * AcceuilActivity when the reply reports SUCCESS. The fragment field context is shared by every
 * dialog, toast and request, so onCreateView must have run before any of them. BackTask is a
 * separate loader that reads a URL by hand and fills listItems for a SimpleAdapter on listView.
 */
package zenvotia.sim2gmcommerce;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectListeFragment extends Fragment {

    /**
     * Rows built by BackTask.onPostExecute, one map per JSON element. The shown code only ever
     * adds to this list, so a second run appends to the rows already there.
     */
    ArrayList<HashMap<String, String>> listItems = new ArrayList<HashMap<String, String>>();
    /**
     * Set in onCreateView from the inflated view and read by every dialog builder, toast and
     * request queue call below. It stays null until onCreateView has run.
     */
    Context context;
    /**
     * The ListView that BackTask.onPostExecute attaches its SimpleAdapter to. DataRetriever does
     * not use it; it receives its list as a parameter instead.
     */
    ListView listView;
    int pos = 0;
    /**
     * Written only by BackTask, which stores its SimpleAdapter here. DataRetriever declares its
     * own field with the same name, which hides this one inside that class.
     */
    ListAdapter adapter;
    public CollectListeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Returns the inflated view at once, while the offer request is still in flight. The list
     * stays empty until the network callback sets an adapter on it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_collect_liste, container, false);
        ListView list=v.findViewById(R.id.listviewCollecte);
        // Must be assigned before retrieve is called, because the response and error callbacks
        // build their dialogs from this field and not from DataRetriever's own context.
        context=v.getContext();
        new DataRetriever(context).retrieve(list);
        return v;
    }
    /**
     * Wraps one GET request for the offer list. The context passed to the constructor is used only
     * to build the row adapter; all dialogs use the fragment's context field.
     */
    public class DataRetriever {

        private final Context c;
        private  ListViewAdapter adapter;
        public DataRetriever(Context context) {
            c = context;
        }

        /**
         * Each call starts a new request with a new offers list. Any earlier adapter on the list
         * is replaced only if this request's callback reaches setAdapter.
         */
        public void retrieve(final ListView list) {
            // Declared final so the anonymous listener can fill it when the response arrives on a
            // later callback.
            final ArrayList<Offer> offers = new ArrayList<>();
            AndroidNetworking.get(Config.URL_LISTE_OFFRE)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONArray(new JSONArrayRequestListener() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                // JSONObject.getString throws JSONException when a key is missing.
                                // A single bad element therefore abandons the whole batch,
                                // including offers already parsed, and control jumps to the catch
                                // block.
                                for (int i = 0; i < response.length(); i++) {
                                    JSONObject offerObject = response.getJSONObject(i);
                                    String type_offre=offerObject.getString("ch7");
                                    String libelle=offerObject.getString("ch4");
                                    String produit;
                                    String projet;
                                    // Chooses the product and project keys by the device language.
                                    // For example, a default locale of fr_CA has language "fr" and
                                    // reads ch14/ch15; en_US reads ch10/ch11.
                                    if(Locale.getDefault().getLanguage().equalsIgnoreCase("fr")){
                                        produit=offerObject.getString("ch14");
                                        projet=offerObject.getString("ch15");
                                    }
                                    else{
                                        produit=offerObject.getString("ch10");
                                        projet=offerObject.getString("ch11");
                                    }
                                    String quantite=offerObject.getString("ch6");
                                    String prix=offerObject.getString("ch5");
                                    String dateOffre=offerObject.getString("ch2");
                                    String dateValide=offerObject.getString("ch3");
                                    String acteur=offerObject.getString("ch1");
                                    String coordonne=offerObject.getString("ch9");
                                    String valide=offerObject.getString("ch19");
                                    String ref=offerObject.getString("ch18");
                                    String codeOper=offerObject.getString("ch20");
                                    String photo=offerObject.getString("ch21");
                                    String conclu=offerObject.getString("ch28");

                                    // Builds the currency label from two keys. For example, ch29 =
                                    // "A" and ch30 = "B" gives "A (B)", which the rows later
                                    // append after the price.
                                    String dev=offerObject.getString("ch29")+" (" + offerObject.getString("ch30") + ")";

                                    Offer offer = new Offer();
                                    offer.setCodeOper(codeOper);
                                    offer.setPhoto(photo);
                                    offer.setLibelle(libelle);
                                    offer.setType_offre(type_offre);
                                    offer.setQuantite(quantite);
                                    offer.setDateOffre(dateOffre);
                                    offer.setDateValide(dateValide);
                                    offer.setActeur(acteur);
                                    offer.setCoordonne(coordonne);
                                    offer.setValide(valide);
                                    offer.setPrix(prix);
                                    offer.setRef(ref);
                                    offer.setDev(dev);
                                    offer.setConclu(conclu);
                                    // Uses the project text when the product text is empty. For
                                    // example, produit "" and projet "P1" store "P1"; produit "P2"
                                    // stores "P2" whatever projet holds.
                                    if(produit.isEmpty())
                                        offer.setProduit(projet);
                                    else
                                        offer.setProduit(produit);
                                    offers.add(offer);
                                }
                                // An empty array still falls through to setAdapter below, so the
                                // list is cleared to zero rows and this dialog tells the user
                                // there are no offers.
                                if(offers.isEmpty()){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setTitle(R.string.info);
                                    builder.setMessage(R.string.pas_offre);
                                    // The empty listener only lets the button dismiss the dialog,
                                    // which AlertDialog buttons do by default.
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    AlertDialog alert = builder.show();
                                    alert.setIcon(R.drawable.ic_warning_black_24dp);
                                }
                                // The adapter shares the offers list itself, not a copy, so
                                // getCount and getItem read exactly what this loop added.
                                adapter = new ListViewAdapter(c, offers);
                                list.setAdapter(adapter);
                            } catch (JSONException e) {
                                // A parse failure shows the same "no offer" message as an empty
                                // result. No adapter is set in this path, so the list keeps
                                // whatever it showed before.
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(R.string.info);
                                builder.setMessage(R.string.pas_offre);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                AlertDialog alert = builder.show();
                                alert.setIcon(R.drawable.ic_warning_black_24dp);
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            anError.printStackTrace();
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.info);
                            builder.setMessage(R.string.pas_offre);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            AlertDialog alert = builder.show();
                            alert.setIcon(R.drawable.ic_warning_black_24dp);
                        }
                    });
        }

    }

    /**
     * Adapts the Offer list to rows of R.layout.row_model. Positions index straight into the list,
     * and each row's handlers act on the offer bound at that position.
     */
    public class ListViewAdapter extends BaseAdapter {

        Context c;
        ArrayList<Offer> offers;

        public ListViewAdapter(Context c, ArrayList<Offer> offers) {
            this.c = c;
            this.offers = offers;
        }

        @Override
        public int getCount() {
            return offers.size();
        }

        @Override
        public Object getItem(int i) {
            return offers.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the position as the id, so ids are not stable if the list order changes.
            return i;
        }

        /**
         * Reuses a recycled row view when one is given. All texts, images and listeners are set
         * again on every call, so a recycled row never keeps the handlers of the offer it showed
         * before.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            if (view == null) {
                view = LayoutInflater.from(c).inflate(R.layout.row_model, viewGroup, false);
            }

            TextView libelle = view.findViewById(R.id.nameTextView);
            TextView produit = view.findViewById(R.id.descriptionTextView);
            TextView quantite = view.findViewById(R.id.descriptionTextView1);
            TextView prix = view.findViewById(R.id.descriptionTextView2);
            ImageView etat = view.findViewById(R.id.teacherImageView);
            ImageView photo=view.findViewById(R.id.teacherImageView2);
            TextView libellecoll = view.findViewById(R.id.text1coll);
            TextView produitcoll = view.findViewById(R.id.text2coll);
            TextView quantitecoll = view.findViewById(R.id.text3coll);
            TextView prixcoll = view.findViewById(R.id.text4coll);

            // Kept final so the photo, long-click and click handlers created below capture this
            // row's offer.
            final Offer offer = (Offer) this.getItem(i);

            libelle.setText(offer.getLibelle());
            produit.setText(offer.getProduit());
            quantite.setText(offer.getQuantite());
            // Appends a fixed ",00" and the currency label to the raw price text. For example,
            // prix "1500" with dev "A (B)" shows "1500,00 A (B)".
            prix.setText(offer.getPrix()+",00 "+offer.getDev());
            libellecoll.setText(getString(R.string.description)+" : ");
            produitcoll.setText(getString(R.string.produit)+" : ");
            quantitecoll.setText(getString(R.string.quantit)+" : ");
            prixcoll.setText(getString(R.string.prix)+" : ");
            // A single space in valide or conclu counts as "not set"; any other value, including
            // an empty string, counts as set. Both unset shows iconempty3, only valide unset shows
            // ic_done2, only conclu unset shows ic_done, and both set shows ic_done_all.
            if(offer.getValide().equalsIgnoreCase(" ")&&offer.getConclu().equalsIgnoreCase(" ")){
                etat.setImageResource(R.drawable.iconempty3);
            } else if (offer.getValide().equalsIgnoreCase(" ")){
                etat.setImageResource(R.drawable.ic_done2_black_24dp);
            }else if(offer.getConclu().equalsIgnoreCase(" ")){
                etat.setImageResource(R.drawable.ic_done_black_24dp);
            }else{
                etat.setImageResource(R.drawable.ic_done_all_black_24dp);
            }

            // The photo is decoded from Base64 on every bind. If the bytes are not a decodable
            // image, BitmapFactory returns null and the ImageView shows nothing.
            if(!offer.getPhoto().isEmpty()&&offer.getPhoto().length()>0){
                byte[] img = Base64.decode(offer.getPhoto(), Base64.DEFAULT);
                Bitmap bmp = BitmapFactory.decodeByteArray(img, 0, img.length);
                photo.setImageBitmap(bmp);
            }
            else{
                photo.setImageResource(R.drawable.aucunphoto);
            }
            // The enlarged-photo dialog opens only when the offer has photo text. For an offer
            // without a photo the click does nothing, even though the placeholder image is shown.
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                    // Inflated with a null parent because the view becomes the dialog's content
                    // through setView.
                    View dialog = inflater.inflate(R.layout.alerte_dialog_images, null);
                    ImageView imgdetail=dialog.findViewById(R.id.imgdetail);
                    if(!offer.getPhoto().isEmpty()&&offer.getPhoto().length()>0){
                        byte[] img = Base64.decode(offer.getPhoto(), Base64.DEFAULT);
                        Bitmap bmp = BitmapFactory.decodeByteArray(img, 0, img.length);
                        imgdetail.setImageBitmap(bmp);
                        builder.setView(dialog);
                        builder.setTitle("");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        AlertDialog alert2 = builder.create();
                        alert2.show();
                    }
                }
            });
            // Deletion is offered when the logged-in operator code matches the offer's code,
            // ignoring case, or when the group is "SUT". Everyone else gets a "not authorised"
            // toast instead.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(Config.CODEOPER.equalsIgnoreCase(offer.getCodeOper())||Config.GROUPE.equalsIgnoreCase("SUT")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.info);
                        builder.setMessage(R.string.supprimer_coll);
                        builder.setPositiveButton(R.string.supp, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends only the offer's ref. The outcome is reported through
                                // Supprimer's own response handling.
                                Supprimer(offer.getRef());
                            }
                        });
                        AlertDialog alert = builder.show();
                        alert.setIcon(R.drawable.ic_warning_black_24dp);
                    }
                    else{
                        Toast.makeText(context,R.string.pas_autorise_a_effectue_cette_action,Toast.LENGTH_LONG).show();
                    }
                    // Returning true consumes the long press, so the row's normal click handler
                    // does not also fire.
                    return true;
                }
            });
            // Builds the detail dialog and also inflates the three follow-up views up front, so
            // the EditTexts can be captured by the button handlers. Each tap inflates new views,
            // so every sub-dialog gets a view that has no parent yet.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String dt1=getString(R.string.date_de_loffre_)+offer.getDateOffre();
                    String dt2=getString(R.string.date_de_validite_)+offer.getDateValide();
                    String sup=getString(R.string.superviseur)+offer.getActeur();
                    String cnt=getString(R.string.contact_)+offer.getCoordonne();
                    String desc=getString(R.string.description)+" : "+offer.getLibelle();
                    String prod=getString(R.string.marchandise_)+offer.getProduit();
                    String qt=getString(R.string.quantit)+" : "+offer.getQuantite();
                    String px=getString(R.string.prix)+" : "+offer.getPrix()+",00 "+offer.getDev();
                    String titre;
                    // "VNT" in any letter case gives the sale title. Every other value, including
                    // an empty one, gives the purchase title.
                    if(offer.getType_offre().equalsIgnoreCase("VNT")){
                        titre= getString(R.string.vente);
                    }
                    else{
                        titre= getString(R.string.achat);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                    View dialog = inflater.inflate(R.layout.alert_dialog_layout, null);
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                    LayoutInflater inflat = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                    View dialog2 = inflat.inflate(R.layout.alert_dialog_commentaireval, null);
                    AlertDialog.Builder builder3 = new AlertDialog.Builder(context);
                    LayoutInflater inflat1 = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                    View dialog3 = inflat1.inflate(R.layout.alert_dialog_edit, null);
                    AlertDialog.Builder builder4 = new AlertDialog.Builder(context);
                    LayoutInflater inflat2 = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                    View dialog4 = inflat2.inflate(R.layout.alert_dialog_edit1, null);
                    EditText et=dialog2.findViewById(R.id.comment);
                    EditText qte=dialog3.findViewById(R.id.etmodifqte);
                    EditText prixModif=dialog3.findViewById(R.id.etmodifprix);
                    EditText m=dialog4.findViewById(R.id.etconclumontant);
                    EditText clause=dialog4.findViewById(R.id.etconcluclause);
                    EditText commm=dialog4.findViewById(R.id.etconclucomment);
                    Button valider = dialog.findViewById(R.id.btnValider2);
                    Button modif = dialog.findViewById(R.id.btnValider13);
                    Button concl = dialog.findViewById(R.id.btnValider14);
                    // For groups EXP, SUT, ADM and PFOC, the validate button shows only while
                    // valide is " " and the conclude button only while conclu is " ". For other
                    // groups these buttons keep the visibility they have in the layout.
                    if(Config.GROUPE.equalsIgnoreCase("EXP")||Config.GROUPE.equalsIgnoreCase("SUT")||Config.GROUPE.equalsIgnoreCase("ADM")||Config.GROUPE.equalsIgnoreCase("PFOC")) {
                        if (offer.getValide().equalsIgnoreCase(" ")) {
                            valider.setVisibility(View.VISIBLE);
                        } else {
                            valider.setVisibility(View.GONE);
                        }
                        if (offer.getConclu().equalsIgnoreCase(" ")) {
                            concl.setVisibility(View.VISIBLE);
                        } else {
                            concl.setVisibility(View.GONE);
                        }
                    }

                    // The modify button is shown to the operator who owns the offer and to the
                    // same four groups; it is hidden for everyone else.
                    if(offer.getCodeOper().equalsIgnoreCase(Config.CODEOPER)||Config.GROUPE.equalsIgnoreCase("EXP")||Config.GROUPE.equalsIgnoreCase("SUT")||Config.GROUPE.equalsIgnoreCase("ADM")||Config.GROUPE.equalsIgnoreCase("PFOC")) {
                        modif.setVisibility(View.VISIBLE);
                    } else {
                        modif.setVisibility(View.GONE);
                    }
                    TextView item1 = dialog.findViewById(R.id.itemm1);
                    item1.setText(desc);
                    TextView item2 = dialog.findViewById(R.id.itemm2);
                    item2.setText(prod);
                    TextView item3 = dialog.findViewById(R.id.itemm3);
                    item3.setText(qt);
                    TextView item4 = dialog.findViewById(R.id.itemm4);
                    item4.setText(px);
                    TextView item5 = dialog.findViewById(R.id.itemm5);
                    item5.setText(dt1);
                    TextView item6 = dialog.findViewById(R.id.itemm6);
                    item6.setText(dt2);
                    TextView item7 = dialog.findViewById(R.id.itemm7);
                    item7.setText(sup);
                    TextView item8 = dialog.findViewById(R.id.itemm8);
                    item8.setText(cnt);
                    builder.setView(dialog);
                    builder.setTitle(titre);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    // Kept final so each action button can dismiss the detail dialog before
                    // opening its follow-up dialog.
                    final AlertDialog detailDialog = builder.create();
                    detailDialog.show();
                    // Pre-fills the edit form with the current quantity and price, so confirming
                    // without typing sends the values unchanged.
                    qte.setText(offer.getQuantite());
                    prixModif.setText(offer.getPrix());
                    // Replaces the detail dialog with a comment dialog. Confirming it calls
                    // Envoyer with the fixed type "Offre" and the comment as it reads at that
                    // moment.
                    valider.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            detailDialog.dismiss();
                            builder3.setView(dialog2);
                            builder3.setTitle(R.string.commentaire);
                            builder3.setPositiveButton(R.string.valider, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Envoyer(Config.CODEOPER, offer.getRef(),"Offre",et.getText().toString());
                                }
                            });
                            AlertDialog alert3 = builder3.create();
                            alert3.show();
                        }
                    });

                    modif.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            detailDialog.dismiss();
                            builder4.setView(dialog3);
                            builder4.setTitle(getString(R.string.modifier));
                            builder4.setPositiveButton(getString(R.string.valider), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Quantity and price are read when the user confirms and sent
                                    // exactly as typed, with no parsing here.
                                    Modifier(Config.CODEOPER, offer.getRef(),qte.getText().toString(),prixModif.getText().toString());

                                }
                            });
                            AlertDialog alert4 = builder4.create();
                            alert4.show();
                        }
                    });
                    concl.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            detailDialog.dismiss();
                            builder1.setView(dialog4);
                            builder1.setTitle(getString(R.string.conclu));
                            builder1.setPositiveButton(getString(R.string.valider), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sends the amount, clause and comment fields as typed,
                                    // together with the current operator code and the offer ref.
                                    Conclure(Config.CODEOPER, offer.getRef(),m.getText().toString(),clause.getText().toString(),commm.getText().toString());

                                }
                            });
                            AlertDialog alert21 = builder1.create();
                            alert21.show();
                        }
                    });
                }
            });

            return view;
        }
    }


    /**
     * Holds one offer's fields as raw strings copied from the JSON. The status fields valide and
     * conclu use a single space to mean "not set", which getView and the detail dialog rely on.
     */
    class Offer {
        String type_offre;
        String libelle;
        String quantite;
        String prix;
        String produit;
        String dateOffre;
        String dateValide;
        String acteur;
        String coordonne;
        String valide;
        String ref;
        String codeOper;
        String photo;
        String dev;
        String conclu;

        public String getRef() {
            return ref;
        }

        public void setRef(String ref) {
            this.ref = ref;
        }

        public String getLibelle() {
            return libelle;
        }

        public void setLibelle(String libelle) {
            this.libelle = libelle;
        }

        public String getType_offre() {
            return type_offre;
        }

        public void setType_offre(String type_offre) {
            this.type_offre = type_offre;
        }

        public String getQuantite() {
            return quantite;
        }

        public void setQuantite(String quantite) {
            this.quantite = quantite;
        }

        public String getPrix() {
            return prix;
        }

        public void setPrix(String prix) {
            this.prix = prix;
        }

        public String getProduit() {
            return produit;
        }

        public void setProduit(String produit) {
            this.produit = produit;
        }

        public String getDateOffre() {
            return dateOffre;
        }

        public void setDateOffre(String dateOffre) {
            this.dateOffre = dateOffre;
        }

        public String getDateValide() {
            return dateValide;
        }

        public void setDateValide(String dateValide) {
            this.dateValide = dateValide;
        }

        public String getActeur() {
            return acteur;
        }

        public void setActeur(String acteur) {
            this.acteur = acteur;
        }

        public String getCoordonne() {
            return coordonne;
        }

        public void setCoordonne(String coordonne) {
            this.coordonne = coordonne;
        }
        public String getValide() {
            return valide;
        }

        public void setValide(String valide) {
            this.valide = valide;
        }

        public String getCodeOper() {
            return codeOper;
        }

        public void setCodeOper(String codeOper) {
            this.codeOper = codeOper;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getDev() {
            return dev;
        }

        public void setDev(String dev) {
            this.dev = dev;
        }

        public String getConclu() {
            return conclu;
        }

        public void setConclu(String conclu) {
            this.conclu = conclu;
        }
    }

    /**
     * POSTs a validation with a comment to Config.URL_FOR_VALIDE. The reply must be a JSON array
     * whose first object has ch1 equal to SUCCESS, ignoring case; any other ch1 value shows
     * nothing at all.
     */
    private void Envoyer(final String codeoper, final String idColl, final String type,final String comment){
        StringRequest request = new StringRequest(Request.Method.POST, Config.URL_FOR_VALIDE, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                // Ignores the reply if the fragment is no longer attached, since getActivity is
                // needed below to switch screens.
                if (getActivity() == null) return;
                try {
                    JSONArray jArray = new JSONArray(response);

                    // An empty array is reported as a connection error, the same as a parse
                    // failure or a Volley error.
                    if (jArray.length()==0){
                        Toast.makeText(context,R.string.erreur_de_connexion,Toast.LENGTH_LONG).show();
                    }

                    else {
                        JSONObject jObject = jArray.getJSONObject(0);
                        final String result = jObject.getString("ch1");
                        // On success, the host activity is replaced by AcceuilActivity instead of
                        // refreshing the list in place.
                        if (result.equalsIgnoreCase("SUCCESS")) {
                            Toast.makeText(context,R.string.validation_ok,Toast.LENGTH_LONG).show();
                            Intent intent = new  Intent(context, AcceuilActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context,R.string.erreur_de_connexion,Toast.LENGTH_LONG).show();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context,R.string.erreur_de_connexion,Toast.LENGTH_LONG).show();
                    }})
        {
            // Volley sends these entries as the form-encoded body of the POST.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();

                params.put("codeoper",codeoper);
                params.put("idcoll",idColl);
                params.put("type",type);
                params.put("commentaire",comment);
                return params;
            }
        };

        // Queued under the tag "modifier", the same tag that all four action requests in this
        // class use.
        AppSingleton.getInstance(context).addToRequestQueue(request, "modifier");

    }

    /**
     * POSTs a deletion to Config.URL_FOR_SUPP. Its only field is named collId, while the other
     * three requests send the offer ref as idcoll.
     */
    private void Supprimer(final String idColl){
        StringRequest request = new StringRequest(Request.Method.POST, Config.URL_FOR_SUPP, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                try {
                    JSONArray jArray = new JSONArray(response);

                    if (jArray.length()==0){
                        Toast.makeText(context,R.string.erreur_de_connexion,Toast.LENGTH_LONG).show();
                    }

                    else {
                        JSONObject jObject = jArray.getJSONObject(0);
                        final String result = jObject.getString("ch1");
                        if (result.equalsIgnoreCase("SUCCESS")) {
                            Toast.makeText(context,R.string.enregistrer_ok,Toast.LENGTH_LONG).show();
                            Intent intent = new  Intent(context, AcceuilActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context,R.string.erreur_de_connexion,Toast.LENGTH_LONG).show();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context,R.string.erreur_de_connexion,Toast.LENGTH_LONG).show();
                    }})
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();

                params.put("collId",idColl);
                return params;
            }
        };

        AppSingleton.getInstance(context).addToRequestQueue(request, "modifier");

    }

    /**
     * POSTs a new quantity and price to Config.URL_FOR_MODIFOFF. Every failure here, whether an
     * empty reply, bad JSON or a Volley error, shows erreur_inat rather than the connection-error
     * message.
     */
    private void Modifier(final String codeoper, final String idColl,final String qte,final String prix){
        StringRequest request = new StringRequest(Request.Method.POST, Config.URL_FOR_MODIFOFF, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                try {
                    JSONArray jArray = new JSONArray(response);

                    if (jArray.length()==0){
                        Toast.makeText(context,R.string.erreur_inat,Toast.LENGTH_LONG).show();
                    }

                    else {
                        JSONObject jObject = jArray.getJSONObject(0);
                        final String result = jObject.getString("ch1");
                        if (result.equalsIgnoreCase("SUCCESS")) {
                            Toast.makeText(context,R.string.enregistrer_ok,Toast.LENGTH_LONG).show();
                            Intent intent = new  Intent(context, AcceuilActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context,R.string.erreur_inat,Toast.LENGTH_LONG).show();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context,R.string.erreur_inat,Toast.LENGTH_LONG).show();
                    }})
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();

                params.put("codeoper",codeoper);
                params.put("idcoll",idColl);
                params.put("quantite",qte);
                params.put("prix",prix);
                return params;
            }
        };

        AppSingleton.getInstance(context).addToRequestQueue(request, "modifier");

    }

    /**
     * POSTs an amount, clause and comment to Config.URL_FOR_CONCLU. Reply handling and error
     * messages follow the same pattern as Modifier.
     */
    private void Conclure(final String codeoper, final String idColl,final String mtn,final String clause,final String comment){
        StringRequest request = new StringRequest(Request.Method.POST, Config.URL_FOR_CONCLU, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                try {
                    JSONArray jArray = new JSONArray(response);

                    if (jArray.length()==0){
                        Toast.makeText(context,R.string.erreur_inat,Toast.LENGTH_LONG).show();
                    }

                    else {
                        JSONObject jObject = jArray.getJSONObject(0);
                        final String result = jObject.getString("ch1");
                        if (result.equalsIgnoreCase("SUCCESS")) {
                            Toast.makeText(context,R.string.enregistrer_ok,Toast.LENGTH_LONG).show();
                            Intent intent = new  Intent(context, AcceuilActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context,R.string.erreur_inat,Toast.LENGTH_LONG).show();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context,R.string.erreur_inat,Toast.LENGTH_LONG).show();
                    }})
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();

                params.put("codeoper",codeoper);
                params.put("idcoll",idColl);
                params.put("montant",mtn);
                params.put("clause",clause);
                params.put("commentaire",comment);
                return params;
            }
        };

        AppSingleton.getInstance(context).addToRequestQueue(request, "modifier");

    }

    /**
     * Reads params[0] with a POST over HttpURLConnection on a background thread and returns the
     * body as text. onPostExecute then parses a subset of the offer keys into listItems and shows
     * them through a SimpleAdapter.
     */
    private class BackTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            StringBuilder builder = new StringBuilder();
            try{
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Accept-Charset", "UTF-8");
                // The connect timeout is 2000 ms. No read timeout is set here, so reading the body
                // uses the connection's default.
                connection.setConnectTimeout(2000);
                connection.connect();
                BufferedInputStream bis = new BufferedInputStream(connection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(bis));
                String inputLine;
                // Lines are joined without separators, which still gives valid JSON because
                // newlines between tokens are only whitespace.
                while((inputLine = reader.readLine()) != null) {
                    builder.append(inputLine);
                }
                connection.disconnect();
            }catch(Exception e)
            {
                e.printStackTrace();
            }
            return builder.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            HashMap<String, String> map;

            try {
                JSONArray json = new JSONArray(s);
                for(int i=0; i<json.length(); i++) {
                    JSONObject obj = json.getJSONObject(i);
                    String type_offre=obj.getString("ch7");
                    String libelle=obj.getString("ch4");
                    String produit;
                    String projet;
                    // Uses the same locale rule and the same keys as DataRetriever for the product
                    // and project text.
                    if(Locale.getDefault().getLanguage().equalsIgnoreCase("fr")){
                        produit=obj.getString("ch14");
                        projet=obj.getString("ch15");
                    }
                    else{
                        produit=obj.getString("ch10");
                        projet=obj.getString("ch11");
                    }
                    String quantite=obj.getString("ch6");
                    String prix=obj.getString("ch5");
                    String dateOffre=obj.getString("ch2");
                    String dateValide=obj.getString("ch3");
                    String acteur=obj.getString("ch1");
                    String coordonne=obj.getString("ch9");
                    String valide=obj.getString("ch19");
                    String  ref=obj.getString("ch18");
                    // adding each child node to HashMap key => value
                    map = new HashMap<String, String>();
                    map.put("libelle", libelle);
                    map.put("type_offre", type_offre);
                    map.put("quantite", quantite);
                    map.put("prix", prix);
                    // Applies the same fallback as DataRetriever: the project text is used when
                    // the product text is empty.
                    if(produit.isEmpty())
                        map.put("produit", projet);
                    else
                        map.put("produit", produit);
                    map.put("dateOffre", dateOffre);
                    map.put("dateValide", dateValide);
                    map.put("acteur", acteur);
                    map.put("coordonne", coordonne);
                    map.put("valide", valide);
                    map.put("ref", ref);
                    listItems.add(map);
                }
            }catch(JSONException e) {
                Log.e("JSON Parser", "Erreur parsing data" + e.toString());
            }
            // Built even after a parse error, so it shows whatever listItems already holds. Only
            // four keys are mapped to views; the other map entries are stored but not displayed.
            adapter = new SimpleAdapter(context,
                    listItems,
                    R.layout.item_collecte,
                    new String[]{"libelle", "produit", "quantite", "prix"},
                    new int[]{R.id.ref, R.id.meanTrans, R.id.type, R.id.loading_pt});

            listView.setAdapter(adapter);
        }
    }
}
