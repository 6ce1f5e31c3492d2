/*
 * Loads a list of offers from a server as a JSON array, turns each entry into an Offer and shows
 * them in a ListView through ListViewAdapter. Tapping a row opens a detail dialog whose buttons,
 * shown according to Config.GROUPE, Config.CODEOPER and the offer's state, lead to a comment, edit
 * or conclude dialog. A long press leads to deletion. Each action goes through one of Envoyer,
 * Supprimer, Modifier or Conclure, which POST form fields with Volley and, when the first JSON
 * object answers "SUCCESS", start AcceuilActivity and finish the host activity. The `context`
 * field is set in onCreateView and read by every dialog, toast and request, so none of them may
 * run before the view is created. BackTask is a second loading path that fills listItems into a
 * SimpleAdapter.
 */
package zenvotia.sim2gmcommerce;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class CollectListeAFragment extends Fragment {

    /**
     * Set from the inflated view in onCreateView; all dialogs, toasts, inflaters and request
     * queues in this class read it, including from network callbacks.
     */
    Context context;
    /**
     * Assigned only by BackTask.onPostExecute; DataRetriever keeps its own separate adapter field
     * of a different type.
     */
    ListAdapter adapter;
    /**
     * The ListView that BackTask.onPostExecute binds its SimpleAdapter to.
     */
    ListView listView;

    /**
     * Rows for BackTask: one map per JSON entry, keyed libelle, type_offre, quantite, prix,
     * produit, dateOffre, dateValide, acteur, coordonne, valide and ref. Entries are only
     * appended, so each BackTask run adds to what earlier runs left.
     */
    ArrayList<HashMap<String, String>> listItems = new ArrayList<HashMap<String, String>>();
    int pos = 0;

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * setup happens in onCreateView.
     */
    public CollectListeAFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_collect_liste_a, container, false);
        context = view.getContext();
        ListView listViewCollecte = view.findViewById(R.id.listviewCollecte);
        // The retrieval is asynchronous, so this method returns the view with an empty list; the
        // adapter is set later in DataRetriever's response callback.
        DataRetriever dataRetriever = new DataRetriever(context);
        dataRetriever.retrieve(listViewCollecte);
        return view;
    }

    /**
     * Plain holder whose string fields are all copied from one JSON entry by DataRetriever. A
     * single space " " in valide or conclu is the value the adapter tests to pick the status icon
     * and to show the validate and conclude buttons.
     */
    class Offer {
        /**
         * dev is not a raw field: DataRetriever builds it as devise + " (" + comm + ")". produit
         * already holds the fallback value when the localized product name was empty.
         */
        String ref, libelle, type_offre, quantite, prix, produit, dateOffre, dateValide, acteur, coordonne, valide,
                codeOper, photo, dev, conclu;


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
     * Builds one row per Offer and wires its listeners. getView rebinds every view and
     * re-registers every listener on each call, so a recycled row never keeps handlers that
     * capture the offer it showed before.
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
        public Object getItem(int position) {
            return offers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids are not stable when the list content changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Only inflate when there is no recycled row; with a recycled convertView every field
            // below is overwritten, so no stale text or image remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(c).inflate(R.layout.row_model, parent, false);
            }

            TextView txt_libelle = convertView.findViewById(R.id.nameTextView);
            TextView txt_produit = convertView.findViewById(R.id.descriptionTextView);
            TextView txt_quantite = convertView.findViewById(R.id.descriptionTextView1);
            TextView txt_prix = convertView.findViewById(R.id.descriptionTextView2);
            ImageView imgview1 = convertView.findViewById(R.id.teacherImageView);
            ImageView imgview2 = convertView.findViewById(R.id.teacherImageView2);
            TextView text1 = convertView.findViewById(R.id.text1coll);
            TextView text2 = convertView.findViewById(R.id.text2coll);
            TextView text3 = convertView.findViewById(R.id.text3coll);
            TextView text4 = convertView.findViewById(R.id.text4coll);

            final Offer offer = (Offer) this.getItem(position);

            // The static labels are set on every bind, with " : " appended to each string
            // resource.
            text1.setText(getString(R.string.description) + " : ");
            text2.setText(getString(R.string.produit) + " : ");
            text3.setText(getString(R.string.quantit) + " : ");
            text4.setText(getString(R.string.prix) + " : ");
            txt_libelle.setText(offer.getLibelle());
            txt_produit.setText(offer.getProduit());
            txt_quantite.setText(offer.getQuantite());
            // The price is shown as an integer followed by ",00" and the composed currency text;
            // for example prix "1500" with dev "EUR (2)" shows "1500,00 EUR (2)".
            txt_prix.setText(offer.getPrix() + ",00 " + offer.getDev());

            // The order of the tests matters, because a " " in both fields would also match the
            // two single-field branches. Both " " gives iconempty3, only valide " " gives
            // ic_done2, only conclu " " gives ic_done, and neither gives ic_done_all.
            if (offer.getValide().equalsIgnoreCase(" ") && offer.getConclu().equalsIgnoreCase(" ")){imgview1.setImageResource(R.drawable.iconempty3);}
            else if (offer.getValide().equalsIgnoreCase(" ")){imgview1.setImageResource(R.drawable.ic_done2_black_24dp);}
            else if (offer.getConclu().equalsIgnoreCase(" ")){imgview1.setImageResource(R.drawable.ic_done_black_24dp);}
            else {imgview1.setImageResource(R.drawable.ic_done_all_black_24dp);}

            // The photo is a Base64 string. If its bytes are not a decodable image,
            // decodeByteArray returns null and the ImageView shows nothing; an empty string falls
            // back to the aucunphoto drawable.
            if (!offer.getPhoto().isEmpty() && offer.getPhoto().length() > 0) {
                byte[] imageAsBytes2 = Base64.decode(offer.getPhoto(), Base64.DEFAULT);
                imgview2.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes2, 0, imageAsBytes2.length));
            } else {
                imgview2.setImageResource(R.drawable.aucunphoto);
            }

            // Opens the photo at full size in a dialog. The photo is decoded again here instead of
            // reusing the bitmap from the row. When the photo string is empty the tap does
            // nothing.
            imgview2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View DialogView = inflater.inflate(R.layout.alerte_dialog_images, null);
                    ImageView img22 = DialogView.findViewById(R.id.imgdetail);
                    if (!offer.getPhoto().isEmpty() && offer.getPhoto().length() > 0) {
                        byte[] imageAsBytes22 = Base64.decode(offer.getPhoto(), Base64.DEFAULT);
                        img22.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes22, 0, imageAsBytes22.length));

                        builder.setView(DialogView);
                        builder.setTitle("");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        AlertDialog photoDialog = builder.create();
                        photoDialog.show();
                    }

                }
            });

            // Deletion is offered only when the signed-in operator code matches the offer's
            // codeOper (case-insensitive) or the group is SUT; everyone else gets a refusal toast.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Config.CODEOPER is the receiver here, so a null offer codeOper simply fails
                    // the match rather than throwing.
                    if (Config.CODEOPER.equalsIgnoreCase(offer.getCodeOper()) || Config.GROUPE.equalsIgnoreCase("SUT")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.info);
                        builder.setMessage(R.string.supprimer_coll);
                        builder.setPositiveButton(R.string.supp, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the offer's ref is sent; the outcome is reported by
                                // Supprimer's callbacks.
                                Supprimer(offer.getRef());
                            }
                        });


                        // show() both creates and displays the dialog, and the icon is applied to
                        // the returned instance afterwards.
                        AlertDialog alerte = builder.show();
                        alerte.setIcon(R.drawable.ic_warning_black_24dp);
                    } else {
                        Toast.makeText(context, R.string.pas_autorise_a_effectue_cette_action, Toast.LENGTH_LONG).show();
                    }
                    // Returning true consumes the long press, so the row's click listener does not
                    // also open the detail dialog.
                    return true;
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Builds the eight detail lines. The price uses the same ",00 " plus dev
                    // format as the row.
                    String dateOffre = getString(R.string.date_de_loffre_) + offer.getDateOffre();
                    String dateValide = getString(R.string.date_de_validite_) + offer.getDateValide();
                    String acteur = getString(R.string.superviseur) + offer.getActeur();
                    String coordonne = getString(R.string.contact_) + offer.getCoordonne();
                    String libelle = getString(R.string.description) + " : " + offer.getLibelle();
                    String produit = getString(R.string.marchandise_) + offer.getProduit();
                    String quantite = getString(R.string.quantit) + " : " + offer.getQuantite();
                    String prix = getString(R.string.prix) + " : " + offer.getPrix() + ",00 " + offer.getDev();

                    String title;
                    // Only the code "VNT" (any case) gives the vente title; every other type_offre
                    // value is shown as achat.
                    if (offer.getType_offre().equalsIgnoreCase("VNT")) {
                        title = getString(R.string.vente);
                    } else {
                        title = getString(R.string.achat);
                    }

                    // All four layouts are inflated up front on every click, so the follow-up
                    // dialogs' EditTexts can be captured as finals and pre-filled before the
                    // detail dialog is dismissed.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View alertDialog = inflater.inflate(R.layout.alert_dialog_layout, null);

                    final AlertDialog.Builder dialog2 = new AlertDialog.Builder(context);
                    LayoutInflater inflater2 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View alertDialog2 = inflater2.inflate(R.layout.alert_dialog_commentaireval, null);

                    final AlertDialog.Builder dialog4 = new AlertDialog.Builder(context);
                    LayoutInflater inflater4 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View alertDialog4 = inflater4.inflate(R.layout.alert_dialog_edit, null);

                    final AlertDialog.Builder dialog5 = new AlertDialog.Builder(context);
                    LayoutInflater inflater5 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View alertDialog5 = inflater5.inflate(R.layout.alert_dialog_edit1, null);

                    final EditText commentaire = alertDialog2.findViewById(R.id.comment);
                    final EditText etmodifqte = alertDialog4.findViewById(R.id.etmodifqte);
                    final EditText etmodifprix = alertDialog4.findViewById(R.id.etmodifprix);
                    final EditText etconclumontant = alertDialog5.findViewById(R.id.etconclumontant);
                    final EditText etconcluclause = alertDialog5.findViewById(R.id.etconcluclause);
                    final EditText etconclucomment = alertDialog5.findViewById(R.id.etconclucomment);

                    // The three action buttons live in the detail layout, not in the follow-up
                    // dialogs.
                    final Button btnValider = alertDialog.findViewById(R.id.btnValider2);
                    final Button btnModif = alertDialog.findViewById(R.id.btnValider13);
                    final Button btnConclu = alertDialog.findViewById(R.id.btnValider14);

                    // Only for groups EXP, SUT, ADM and PFOC are the validate and conclude buttons
                    // toggled, each visible only while its field is " ". For any other group these
                    // two buttons keep whatever visibility the layout gives them.
                    if (Config.GROUPE.equalsIgnoreCase("EXP") || Config.GROUPE.equalsIgnoreCase("SUT") || Config.GROUPE.equalsIgnoreCase("ADM") || Config.GROUPE.equalsIgnoreCase("PFOC")) {
                        if (offer.getValide().equalsIgnoreCase(" ")) {
                            btnValider.setVisibility(View.VISIBLE);
                        } else {
                            btnValider.setVisibility(View.GONE);
                        }
                        if (offer.getConclu().equalsIgnoreCase(" ")) {
                            btnConclu.setVisibility(View.VISIBLE);
                        } else {
                            btnConclu.setVisibility(View.GONE);
                        }
                    }
                    // Editing is open to the offer's own operator or to those same four groups;
                    // the button is explicitly hidden for everyone else.
                    if (offer.getCodeOper().equalsIgnoreCase(Config.CODEOPER) || Config.GROUPE.equalsIgnoreCase("EXP") || Config.GROUPE.equalsIgnoreCase("SUT") || Config.GROUPE.equalsIgnoreCase("ADM") || Config.GROUPE.equalsIgnoreCase("PFOC")) {
                        btnModif.setVisibility(View.VISIBLE);
                    } else {
                        btnModif.setVisibility(View.GONE);
                    }

                    TextView textView1 = alertDialog.findViewById(R.id.itemm1);
                    textView1.setText(libelle);
                    TextView textView2 = alertDialog.findViewById(R.id.itemm2);
                    textView2.setText(produit);
                    TextView textView3 = alertDialog.findViewById(R.id.itemm3);
                    textView3.setText(quantite);
                    TextView textView4 = alertDialog.findViewById(R.id.itemm4);
                    textView4.setText(prix);
                    TextView textView5 = alertDialog.findViewById(R.id.itemm5);
                    textView5.setText(dateOffre);
                    TextView textView6 = alertDialog.findViewById(R.id.itemm6);
                    textView6.setText(dateValide);
                    TextView textView7 = alertDialog.findViewById(R.id.itemm7);
                    textView7.setText(acteur);
                    TextView textView8 = alertDialog.findViewById(R.id.itemm8);
                    textView8.setText(coordonne);

                    // The OK button only closes the dialog; the real actions are the three buttons
                    // inside the layout.
                    dialog.setView(alertDialog);
                    dialog.setTitle(title);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    final AlertDialog detailDialog = dialog.create();
                    detailDialog.show();

                    // The edit fields start with the current quantity and price, so a field the
                    // user leaves untouched sends its existing value back to the server.
                    etmodifqte.setText(offer.getQuantite());

                    etmodifprix.setText(offer.getPrix());

                    // Each action button first dismisses the detail dialog, then shows its own
                    // follow-up dialog built from the view inflated above.
                    btnValider.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            detailDialog.dismiss();

                            dialog2.setView(alertDialog2);
                            dialog2.setTitle(R.string.commentaire);
                            dialog2.setPositiveButton(R.string.valider, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The comment is posted with the fixed type "Offre" together
                                    // with the current operator code and the offer's ref.
                                    Envoyer(Config.CODEOPER, offer.getRef(), "Offre", commentaire.getText().toString());
                                }
                            });
                            dialog2.create().show();

                        }
                    });

                    btnModif.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            detailDialog.dismiss();

                            dialog4.setView(alertDialog4);
                            dialog4.setTitle(getString(R.string.modifier));
                            dialog4.setPositiveButton(getString(R.string.valider), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Quantity and price are sent as typed, with no local checks;
                                    // the server's reply decides the outcome.
                                    Modifier(Config.CODEOPER, offer.getRef(), etmodifqte.getText().toString(), etmodifprix.getText().toString());
                                }
                            });
                            dialog4.create().show();

                        }
                    });

                    btnConclu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            detailDialog.dismiss();

                            dialog5.setView(alertDialog5);
                            dialog5.setTitle(getString(R.string.conclu));
                            dialog5.setPositiveButton(getString(R.string.valider), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Amount, clause and comment are sent as raw text from the
                                    // three fields of the conclude layout.
                                    Conclure(Config.CODEOPER, offer.getRef(), etconclumontant.getText().toString(), etconcluclause.getText().toString(), etconclucomment.getText().toString());
                                }
                            });
                            dialog5.create().show();

                        }
                    });

                }
            });

            return convertView;
        }
    }

    /**
     * Fetches the offer list with AndroidNetworking, maps each JSON object to an Offer, and sets a
     * ListViewAdapter on the ListView passed to retrieve. Parsing and binding happen in the
     * library's response callback, which the code uses to touch the UI directly.
     */
    public class DataRetriever {

        private ListViewAdapter adapter;
        private final Context c;

        public DataRetriever(Context c) {
            this.c = c;
        }

        public void retrieve(final ListView listViewToFill) {

            // Filled inside the callback. It is final so the anonymous listener can capture it.
            final ArrayList<Offer> offers = new ArrayList<>();

            AndroidNetworking.get(Config.URL_LISTE_OFFREA)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONArray(new JSONArrayRequestListener() {
                        @Override
                        public void onResponse(JSONArray response) {

                            try {

                                // getString throws JSONException for a missing key, which abandons
                                // the whole loop: the catch below shows a message and the list
                                // gets no adapter, even when earlier entries parsed correctly.
                                for (int i = 0; i < response.length(); i++) {

                                    JSONObject offerObject = response.getJSONObject(i);

                                    String type_offre = offerObject.getString("ch7");
                                    String libelle = offerObject.getString("ch4");
                                    String produit, temo;
                                    // With a French default locale the product comes from ch14,
                                    // with ch15 as fallback; with any other language it comes from
                                    // ch10, with ch11 as fallback.
                                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
                                        produit = offerObject.getString("ch14");
                                        temo = offerObject.getString("ch15");
                                    } else {
                                        produit = offerObject.getString("ch10");
                                        temo = offerObject.getString("ch11");
                                    }
                                    String quantite = offerObject.getString("ch6");
                                    String prix = offerObject.getString("ch5");
                                    String dateOffre = offerObject.getString("ch2");
                                    String dateValide = offerObject.getString("ch3");
                                    String acteur = offerObject.getString("ch1");
                                    String coordonne = offerObject.getString("ch9");
                                    String valide = offerObject.getString("ch19");
                                    String ref = offerObject.getString("ch18");
                                    String codeOper = offerObject.getString("ch20");
                                    String photo = offerObject.getString("ch21");
                                    String conclu = offerObject.getString("ch28");
                                    String devise = offerObject.getString("ch29");
                                    String comm = offerObject.getString("ch30");
                                    // For example devise "EUR" and comm "2" give "EUR (2)", which
                                    // the adapter appends after the price.
                                    String dev = devise + " (" + comm + ")";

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
                                    // An empty localized product name is replaced by the fallback
                                    // column read above.
                                    if (produit.isEmpty()) {
                                        offer.setProduit(temo);
                                    } else {
                                        offer.setProduit(produit);
                                    }

                                    offers.add(offer);
                                }
                                // An empty array only adds an info dialog. The empty adapter is
                                // still set below, which clears any rows the list showed before.
                                if (offers.isEmpty()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setTitle(R.string.info);
                                    builder.setMessage(R.string.pas_offre);
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    AlertDialog alerte = builder.show();
                                    alerte.setIcon(R.drawable.ic_warning_black_24dp);
                                }
                                adapter = new ListViewAdapter(c, offers);
                                listViewToFill.setAdapter(adapter);

                            } catch (JSONException e) {
                                // Reached on a missing key or a non-object entry; the same message
                                // as for an empty list is shown, and no adapter is set.
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(R.string.info);
                                builder.setMessage(R.string.pas_offre);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                AlertDialog alerte = builder.show();
                                alerte.setIcon(R.drawable.ic_warning_black_24dp);
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Network and HTTP failures end here with the same info dialog, so the
                            // user cannot tell an error from an empty result.
                            anError.printStackTrace();
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.info);
                            builder.setMessage(R.string.pas_offre);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            AlertDialog alerte = builder.show();
                            alerte.setIcon(R.drawable.ic_warning_black_24dp);
                        }
                    });
        }
    }

    /**
     * Posts the validation comment to Config.URL_FOR_VALIDE. The reply must be a JSON array whose
     * first object has ch1. "SUCCESS" (any case) leads to a toast, then AcceuilActivity is started
     * and the host activity finished; any other ch1 value shows nothing; an empty array or
     * unparsable text shows the connection-error toast.
     */
    private void Envoyer(final String codeoper, final String idcoll, final String type, final String commentaires) {
        StringRequest request = new StringRequest(Request.Method.POST, Config.URL_FOR_VALIDE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment has left its activity; returning
                        // early avoids calling startActivity and finish on a null activity.
                        if (getActivity() == null) return;
                        try {
                            JSONArray jArray = new JSONArray(response);
                            if (jArray.length() == 0) {
                                Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();
                            } else {
                                JSONObject jObject = jArray.getJSONObject(0);
                                String result = jObject.getString("ch1");
                                if (result.equalsIgnoreCase("SUCCESS")) {
                                    Toast.makeText(context, R.string.validation_ok, Toast.LENGTH_LONG).show();
                                    // The list is not refreshed in place: success moves to
                                    // AcceuilActivity and closes the current activity.
                                    Intent i = new Intent(context, AcceuilActivity.class);
                                    getActivity().startActivity(i);
                                    getActivity().finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();
                    }
                }) {
            // Volley sends these params as a form-encoded POST body. A null value, such as an
            // empty getText result, is not filtered here.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("codeoper", codeoper);
                params.put("idcoll", idcoll);
                params.put("type", type);
                params.put("commentaire", commentaires);
                return params;
            }
        };
        // Enqueued through AppSingleton. All four action methods in this class pass the same tag,
        // "modifier".
        AppSingleton.getInstance(context).addToRequestQueue(request, "modifier");
    }

    /**
     * Deletes an offer by ref, sent as collId to Config.URL_FOR_SUPP. The reply is handled the
     * same way as in Envoyer, with the enregistrer_ok toast on success.
     */
    private void Supprimer(final String refcollect) {
        StringRequest request = new StringRequest(Request.Method.POST, Config.URL_FOR_SUPP,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) return;
                        try {
                            JSONArray jArray = new JSONArray(response);
                            if (jArray.length() == 0) {
                                Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();
                            } else {
                                JSONObject jObject = jArray.getJSONObject(0);
                                String result = jObject.getString("ch1");
                                if (result.equalsIgnoreCase("SUCCESS")) {
                                    Toast.makeText(context, R.string.enregistrer_ok, Toast.LENGTH_LONG).show();
                                    Intent i = new Intent(context, AcceuilActivity.class);
                                    getActivity().startActivity(i);
                                    getActivity().finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("collId", refcollect);
                return params;
            }
        };
        AppSingleton.getInstance(context).addToRequestQueue(request, "modifier");
    }

    /**
     * Sends the edited quantity and price for the offer to Config.URL_FOR_MODIFOFF. Response
     * handling matches Envoyer, except that every failure uses the erreur_inat message.
     */
    private void Modifier(final String codeoper, final String idcoll, final String quantite, final String prix) {
        StringRequest request = new StringRequest(Request.Method.POST, Config.URL_FOR_MODIFOFF,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) return;
                        try {
                            JSONArray jArray = new JSONArray(response);
                            if (jArray.length() == 0) {
                                Toast.makeText(context, R.string.erreur_inat, Toast.LENGTH_LONG).show();
                            } else {
                                JSONObject jObject = jArray.getJSONObject(0);
                                String result = jObject.getString("ch1");
                                if (result.equalsIgnoreCase("SUCCESS")) {
                                    Toast.makeText(context, R.string.enregistrer_ok, Toast.LENGTH_LONG).show();
                                    Intent i = new Intent(context, AcceuilActivity.class);
                                    getActivity().startActivity(i);
                                    getActivity().finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, R.string.erreur_inat, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, R.string.erreur_inat, Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("codeoper", codeoper);
                params.put("idcoll", idcoll);
                params.put("quantite", quantite);
                params.put("prix", prix);
                return params;
            }
        };
        AppSingleton.getInstance(context).addToRequestQueue(request, "modifier");
    }

    /**
     * Concludes the offer with amount, clause and comment at Config.URL_FOR_CONCLU. Success and
     * failure follow the Modifier pattern, including the erreur_inat toast.
     */
    private void Conclure(final String codeoper, final String idcoll, final String montant, final String clause, final String comment) {
        StringRequest request = new StringRequest(Request.Method.POST, Config.URL_FOR_CONCLU,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) return;
                        try {
                            JSONArray jArray = new JSONArray(response);
                            if (jArray.length() == 0) {
                                Toast.makeText(context, R.string.erreur_inat, Toast.LENGTH_LONG).show();
                            } else {
                                JSONObject jObject = jArray.getJSONObject(0);
                                String result = jObject.getString("ch1");
                                if (result.equalsIgnoreCase("SUCCESS")) {
                                    Toast.makeText(context, R.string.enregistrer_ok, Toast.LENGTH_LONG).show();
                                    Intent i = new Intent(context, AcceuilActivity.class);
                                    getActivity().startActivity(i);
                                    getActivity().finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, R.string.erreur_inat, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, R.string.erreur_inat, Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("codeoper", codeoper);
                params.put("idcoll", idcoll);
                params.put("montant", montant);
                params.put("clause", clause);
                params.put("commentaire", comment);
                return params;
            }
        };
        AppSingleton.getInstance(context).addToRequestQueue(request, "modifier");
    }

    /**
     * Loads offers with a plain HttpURLConnection instead of the networking libraries.
     * doInBackground returns the raw body text, and onPostExecute turns it into maps in listItems
     * and binds them with a SimpleAdapter to the listView field.
     */
    private class BackTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... url){
            // Returned even after a failure, so callers get whatever was read before the
            // exception, often an empty string.
            StringBuilder res = new StringBuilder();
            try{
                URL url1 = new URL(url[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url1.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
                // Only the connect timeout is set, at 2000 ms; reading the body uses the
                // connection's default read timeout.
                urlConnection.setConnectTimeout(2000);
                urlConnection.connect();
                BufferedInputStream inputstream1 = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream1));
                // Lines are joined without separators, which is harmless for a JSON body but drops
                // the line breaks.
                String line = bufferedreader.readLine();
                while ((line != null)){
                    res.append(line);
                    line = bufferedreader.readLine();
                }
                urlConnection.disconnect();
            }catch(Exception e){e.printStackTrace();}
            return res.toString();
        }
        @Override
        protected void onPostExecute(String result) {
            JSONArray jsonArray = null;
            try {
                // An empty or partial body throws here. The error is logged, and the adapter is
                // still built from whatever listItems already holds.
                jsonArray = new JSONArray(result);
                for (int i=0; i < jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String type_offre = jsonObject.getString("ch7");
                    String libelle = jsonObject.getString("ch4");
                    String produit, temo;
                    // The same locale rule as DataRetriever: French reads ch14 and ch15, any other
                    // language reads ch10 and ch11.
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")){
                        produit = jsonObject.getString("ch14");
                        temo = jsonObject.getString("ch15");
                    }else{
                        produit = jsonObject.getString("ch10");
                        temo = jsonObject.getString("ch11");
                    }
                    String quantite = jsonObject.getString("ch6");
                    String prix = jsonObject.getString("ch5");
                    String dateOffre = jsonObject.getString("ch2");
                    String dateValide = jsonObject.getString("ch3");
                    String acteur = jsonObject.getString("ch1");
                    String coordonne = jsonObject.getString("ch9");
                    String valide = jsonObject.getString("ch19");
                    String ref = jsonObject.getString("ch18");

                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("libelle", libelle);
                    hashMap.put("type_offre", type_offre);
                    hashMap.put("quantite", quantite);
                    hashMap.put("prix", prix);
                    // Same fallback as DataRetriever: an empty product name is replaced by the
                    // second column.
                    if(produit.isEmpty()){
                        hashMap.put("produit", temo);
                    }else {
                        hashMap.put("produit", produit);
                    }
                    hashMap.put("dateOffre", dateOffre);
                    hashMap.put("dateValide", dateValide);
                    hashMap.put("acteur", acteur);
                    hashMap.put("coordonne", coordonne);
                    hashMap.put("valide", valide);
                    hashMap.put("ref", ref);

                    // Appended to the shared list, so every earlier BackTask result stays in it.
                    listItems.add(hashMap);
                }
            } catch (JSONException e) {
                Log.e("JSON Parser", "Erreur parsing data" + e.toString());
            }
            // The keys and view ids are paired by index: libelle goes to R.id.ref, produit to
            // R.id.meanTrans, quantite to R.id.type and prix to R.id.loading_pt; the other map
            // keys are not displayed.
            adapter = new SimpleAdapter(
                    context, listItems, R.layout.item_collecte, new String[]{"libelle", "produit","quantite","prix"},
                    new int[]{R.id.ref, R.id.meanTrans, R.id.type, R.id.loading_pt}
            );
            // Runs on the main thread after doInBackground, so the ListView can be updated
            // directly.
            listView.setAdapter(adapter);
        }
    }

}
