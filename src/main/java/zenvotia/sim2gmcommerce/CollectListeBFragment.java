/*
 * Fetches a list of offers from a server, shows them in a ListView with status and photo icons,
 * and lets the user view, validate, edit, conclude or delete an offer through dialogs.
 * onCreateView inflates the layout and hands the list view to DataRetriever, which downloads a
 * JSON array, turns each element into an Offer and installs a ListViewAdapter. The adapter binds
 * each row and wires click and long-click handlers whose dialogs end in Envoyer, Modifier,
 * Conclure or Supprimer. Each of those posts a form with Volley and, when the first returned
 * object has "SUCCESS" in "ch1", opens AcceuilActivity and finishes the host activity. The
 * fragment-level context field, set in onCreateView, is what those four methods use for toasts and
 * the intent, so they rely on onCreateView having run first.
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

/**
 * Hosts the offer list and holds the shared context and the rows BackTask accumulates;
 * DataRetriever and ListViewAdapter are inner classes, so they can call the fragment's getString
 * and its request methods directly.
 */
public class CollectListeBFragment extends Fragment {
    /**
     * Set from the inflated root view in onCreateView and read by BackTask and by the Envoyer,
     * Supprimer, Modifier and Conclure callbacks; it stays null until the view has been created.
     */
    Context context;
    /**
     * Rows built by BackTask, one map per JSON element; entries are appended on each run and
     * nothing in this class clears the list, so a second run shows both batches.
     */
    ArrayList<HashMap<String, String>> listItems = new ArrayList<HashMap<String, String>>();

    ListAdapter adapter;
    /**
     * Target of BackTask's adapter; DataRetriever receives its list view as a parameter instead of
     * using this field.
     */
    ListView listView;
    int pos = 0;
    /**
     * The framework recreates fragments by reflection through this no-argument constructor, so any
     * setup must go in the lifecycle methods rather than in constructor arguments.
     */
    public CollectListeBFragment() {
        // Required empty public constructor
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Inflates the layout and starts the network load at once; the fragment returns a list view
     * with no adapter, and the rows appear when the response callback sets one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView =inflater.inflate(R.layout.fragment_collect_liste_b, container, false);
        // Captured before the request starts because DataRetriever here, and the four request
        // methods later, all need a context.
        context = rootView.getContext();
        // The findViewById result is inferred as the ListView that retrieve expects; the layout
        // must contain R.id.listviewCollecte for the adapter to be set later.
        new DataRetriever(context).retrieve(rootView.findViewById(R.id.listviewCollecte));
        return rootView;
    }
    /**
     * A second loader: doInBackground fetches the raw response on a worker thread, and
     * onPostExecute, on the main thread, parses it and binds a SimpleAdapter. The URL is passed as
     * the first execute argument.
     */
    private class BackTask extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Issues a POST with no body to params[0] and concatenates every response line without
         * separators, which JSONArray can still parse. Any failure, including a connect slower
         * than the timeout, is printed and whatever text was read so far is returned, possibly the
         * empty string.
         */
        protected String doInBackground(String... params) {
            StringBuilder sb = new StringBuilder();
            try {

                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Accept-Charset", "UTF-8");
                // Only the connect phase is bounded; the value is in milliseconds, so 2000 means
                // two seconds.
                conn.setConnectTimeout(2000);

                conn.connect();


                // HttpURLConnection.getInputStream throws for HTTP error statuses such as 404,
                // which lands in the catch below and yields an empty result.
                BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line = null;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty result becomes a parse failure in onPostExecute, because new JSONArray("")
            // throws JSONException.
            return sb.toString();

        }

        /**
         * Runs on the main thread, so it may touch the adapter and list view; each array element
         * becomes one HashMap row.
         */
        protected void onPostExecute(String result) {

            String libelle;
            String type_offre;
            String quantite;
            String prix;
            String produit;
            String dateOffre;
            String dateValide;
            String acteur;
            String coordonne;
            String ref;
            String valide;

            try {


                JSONArray jArray = new JSONArray(result);

                // getString throws JSONException when a key is absent, which ends the loop at that
                // element; rows added before it stay in listItems and are still shown.
                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject jObject = jArray.getJSONObject(i);
                    type_offre = jObject.getString("ch7");
                    libelle = jObject.getString("ch4");
                    String prd_fr;
                    String prd_en;

                    quantite = jObject.getString("ch6");
                    prix = jObject.getString("ch5");
                    dateOffre = jObject.getString("ch2");
                    dateValide = jObject.getString("ch3");
                    acteur = jObject.getString("ch1");
                    coordonne = jObject.getString("ch9");
                    valide = jObject.getString("ch19");
                    ref = jObject.getString("ch18");

                    // The map also keeps dates, actor, contact, validity and reference, although
                    // the adapter below displays only four of its keys.
                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("libelle", libelle);
                    map.put("type_offre", type_offre);
                    map.put("quantite", quantite);
                    map.put("prix", prix);

                    // Example: on a device whose language is "fr", a row with ch14 "" and ch15 "X"
                    // gets produit "X", while ch14 "Y" gives "Y"; any other language makes the
                    // same choice between ch10 and ch11.
                    Locale lang = Locale.getDefault();

                    // Product names depend on the device language; the second one is the fallback
                    if ((lang.getLanguage()).equalsIgnoreCase("fr")){
                        prd_fr = jObject.getString("ch14");
                        prd_en = jObject.getString("ch15");
                    }else{
                        prd_fr = jObject.getString("ch10");
                        prd_en = jObject.getString("ch11");
                    }

                    if (prd_fr.isEmpty()) {
                        map.put("produit", prd_en);

                    } else {

                        map.put("produit", prd_fr);
                    }

                    map.put("dateOffre", dateOffre);
                    map.put("dateValide", dateValide);
                    map.put("acteur", acteur);
                    map.put("coordonne", coordonne);
                    map.put("valide", valide);
                    map.put("ref", ref);

                    listItems.add(map);
                }

            } catch (JSONException e) {
                // A parse error is only logged; the adapter below is still created, so a failed
                // request shows an empty or partial list rather than an error.
                Log.e("JSON Parser", "Erreur parsing data" + e.toString());
            }
            // The from and to arrays pair by position: libelle goes to R.id.ref, produit to
            // R.id.meanTrans, quantite to R.id.type and prix to R.id.loading_pt, so both arrays
            // must keep the same length and order.
            adapter = new SimpleAdapter(
                    context, listItems, R.layout.item_collecte,
                    new String[]{"libelle", "produit", "quantite", "prix"},
                    new int[]{ R.id.ref, R.id.meanTrans, R.id.type, R.id.loading_pt});

            // Uses the listView field, so it must be assigned before this task finishes.
            listView.setAdapter(adapter);


        }


    }



    /**
     * Loads the offers with the AndroidNetworking client and binds them through a ListViewAdapter;
     * its own context field shadows the fragment's and is the one used for its dialogs and the
     * adapter.
     */
    public class DataRetriever {
        private final Context context;

        /**
         * Replaced with a new adapter on each successful parse.
         */
        private ListViewAdapter adapter;

        public DataRetriever(Context context) {
            this.context = context;
        }

        /**
         * Sends a GET to Config.URL_LISTE_OFFREB and returns immediately; results arrive in
         * onResponse or onError. An empty array, a malformed element and a request error all show
         * the same pas_offre information dialog, but only the empty array also sets an adapter.
         */
        public void retrieve(final ListView listView) {

            // Built fresh per call and captured by the listener, so each retrieve produces its own
            // list; the adapter then keeps a reference to this same list.
            final ArrayList<Offer> offers = new ArrayList<>();
            AndroidNetworking.get(Config.URL_LISTE_OFFREB)
               .setPriority(Priority.MEDIUM)
                    .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                                    // One Offer per element; every key is read with getString, so
                                    // a single element lacking any of them aborts the loop and no
                                    // adapter is set.
                                    for (int i = 0; i < response.length(); i++) {
                                        JSONObject jObject = response.getJSONObject(i);
                                        String type_offre = jObject.getString("ch7");
                                        String libelle = jObject.getString("ch4");
                                        String prd_fr;
                                        String prd_en;

                                        String quantite = jObject.getString("ch6");
                                        String prix = jObject.getString("ch5");
                                        String dateOffre = jObject.getString("ch2");
                                        String dateValide = jObject.getString("ch3");
                                        String acteur = jObject.getString("ch1");
                                        String coordonne = jObject.getString("ch9");
                                        String valide = jObject.getString("ch19");
                                        String ref = jObject.getString("ch18");
                                        // ch20 is the code later compared with Config.CODEOPER for
                                        // ownership, ch21 is decoded as Base64 image data, and
                                        // ch28 feeds the conclusion status icon.
                                        String co = jObject.getString("ch20");
                                        String photo = jObject.getString("ch21");
                                        String conclu = jObject.getString("ch28");
                                        String mnt_ref = jObject.getString("ch29");
                                        String dvs_ref = jObject.getString("ch30");
                                        // Joins two fields as "ch29 (ch30)"; with ch29 "1.25" and
                                        // ch30 "ABC" it becomes "1.25 (ABC)", which each row later
                                        // shows after the price.
                                        String sign = mnt_ref + " (" + dvs_ref + ")";
                                        Offer offer = new Offer();
                                        offer.setCodeOper(co);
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
                                        offer.setDev(sign);
                                        offer.setConclu(conclu);
                                        Locale lang = Locale.getDefault();

                                        // Product names depend on the device language; the second one is the fallback
                                        if ((lang.getLanguage()).equalsIgnoreCase("fr")){
                                            prd_fr = jObject.getString("ch14");
                                            prd_en = jObject.getString("ch15");
                                        }else{
                                            prd_fr = jObject.getString("ch10");
                                            prd_en = jObject.getString("ch11");
                                        }
                                        // Only an exactly empty first name falls back; a name made
                                        // of a single space is kept as it is.
                                        if (prd_fr.isEmpty()) {
                                            offer.setProduit(prd_en);

                                        } else {

                                            offer.setProduit(prd_fr);
                                        }
                                        offers.add(offer);
                                    }

                                    // An empty array is not treated as an error: the notice is
                                    // shown, and execution still goes on to set an empty adapter,
                                    // which replaces any rows from an earlier load.
                                    if (offers.isEmpty()){
                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setTitle(R.string.info);
                                        builder.setMessage(R.string.pas_offre);
                                        // The OK handler does nothing because AlertDialog
                                        // dismisses itself when one of its buttons is pressed.
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                            }
                                        });
                                        AlertDialog alertDialog = builder.show();
                                        // The icon is set on the dialog that show() returned,
                                        // after it is already visible.
                                        alertDialog.setIcon(R.drawable.ic_warning_black_24dp);

                                    }
                                    adapter = new ListViewAdapter(context, offers);
                                    listView.setAdapter(adapter);
                        } catch (JSONException e)
                        {
                            // Reached when an element lacks a key or is not an object; no adapter
                            // is set, so the list keeps whatever it showed before.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.info);
                            builder.setMessage(R.string.pas_offre);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            AlertDialog alertDialog = builder.show();
                            alertDialog.setIcon(R.drawable.ic_warning_black_24dp);

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network, HTTP and library parse failures all end here with the same
                        // notice as an empty result, so the user sees no difference between them.
                        anError.printStackTrace();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.info);
                        builder.setMessage(R.string.pas_offre);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        AlertDialog alertDialog = builder.show();
                        alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
                    }
                });
        }
    }


    /**
     * Binds Offer objects to row_model rows; it holds the very list DataRetriever built, so
     * getCount and getItem always reflect that list's current contents.
     */
    public class ListViewAdapter extends BaseAdapter {

        ArrayList<Offer> offers;
        Context context;

        public ListViewAdapter(Context context, ArrayList<Offer> offers) {
            this.context = context;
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

        /**
         * The position doubles as the id, so ids stay tied to an offer only while the list order
         * is unchanged.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses convertView when given one, so every widget and listener must be reset on each
         * call; the status and photo branches each set an image in every case, so a recycled row
         * never keeps the previous offer's pictures.
         */
        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {


            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.row_model, viewGroup, false);


            // There is no view holder, so all ten lookups run on every bind.
            final TextView tVlibelle = convertView.findViewById(R.id.nameTextView);
            TextView tVprd = convertView.findViewById(R.id.descriptionTextView);
            TextView tVquant = convertView.findViewById(R.id.descriptionTextView1);
            TextView tVprix = convertView.findViewById(R.id.descriptionTextView2);
            ImageView imgEtat = convertView.findViewById(R.id.teacherImageView);
            ImageView imgPhotodetail = convertView.findViewById(R.id.teacherImageView2);
            TextView desc = convertView.findViewById(R.id.text1coll);
            TextView prdt = convertView.findViewById(R.id.text2coll);
            TextView quantt = convertView.findViewById(R.id.text3coll);
            TextView prix = convertView.findViewById(R.id.text4coll);


            final Offer offer = (Offer) this.getItem(i);
            tVlibelle.setText(offer.getLibelle());
            tVprd.setText(offer.getProduit());
            tVquant.setText(offer.getQuantite());
            // Appends ",00 " and dev to the raw price string: with prix "1500" and dev "1.25
            // (ABC)" the row shows "1500,00 1.25 (ABC)". A price that already has decimals still
            // gets ",00".
            tVprix.setText((offer.getPrix())+",00 " + (offer.getDev()));


            // Labels come from the fragment's getString, which needs the fragment to be attached
            // while rows are bound.
            desc.setText(getString(R.string.description) + " : ");
            prdt.setText(getString(R.string.produit) + " : ");
            quantt.setText(getString(R.string.quantit) + " : ");
            prix.setText(getString(R.string.prix) + " : ");
            // A single space marks an unset value. Both valide and conclu " " gives iconempty3;
            // only valide " " gives ic_done2; only conclu " " gives ic_done; neither gives
            // ic_done_all. An empty string does not count as unset here.
            if ((offer.getValide()).equalsIgnoreCase(" ") && (offer.getConclu()).equalsIgnoreCase(" ")) {

                imgEtat.setImageResource(R.drawable.iconempty3);
            } else if((offer.getValide()).equalsIgnoreCase(" ")){

                imgEtat.setImageResource(R.drawable.ic_done2_black_24dp);

            } else if((offer.getConclu()).equalsIgnoreCase(" ")) {

                imgEtat.setImageResource(R.drawable.ic_done_black_24dp);


            } else {

                imgEtat.setImageResource(R.drawable.ic_done_all_black_24dp);
            }

            // Both conditions test for a non-empty string. The photo is decoded in full on every
            // bind; when decodeByteArray cannot read the bytes it returns null, which clears the
            // image.
            if (!(offer.getPhoto().isEmpty()) && (offer.getPhoto().length() > 0)){
                byte[] decodedString = Base64.decode(offer.getPhoto(), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                imgPhotodetail.setImageBitmap(decodedByte);
            }else
            {
                imgPhotodetail.setImageResource(R.drawable.aucunphoto);
            }

            // The listener captures this row's offer, so a recycled view always opens the photo of
            // the offer it currently shows; with no photo the click does nothing.
            imgPhotodetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View addView = inflater.inflate(R.layout.alerte_dialog_images, null);
                    ImageView img = addView.findViewById(R.id.imgdetail);
                    // Decodes again instead of reusing the row bitmap, so the enlarged view is
                    // built from the same Base64 text.
                    if (!(offer.getPhoto().isEmpty()) && (offer.getPhoto().length() > 0)){

                        byte[] b1 = Base64.decode(offer.getPhoto(), Base64.DEFAULT);
                        Bitmap decodedByte1 = BitmapFactory.decodeByteArray(b1, 0, b1.length);
                        img.setImageBitmap(decodedByte1);

                        builder.setView(addView);
                        builder.setTitle("");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            });

            // Deletion is allowed for the owner, whose Config.CODEOPER matches the offer's code
            // ignoring case, or for group "SUT"; everyone else gets a toast. Returning true
            // consumes the long press, so the click handler below does not also fire.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (Config.CODEOPER.equalsIgnoreCase(offer.getCodeOper()) || Config.GROUPE.equalsIgnoreCase("SUT")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.info);
                        builder.setMessage(R.string.supprimer_coll);
                        builder.setPositiveButton(R.string.supp, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Runs only after the user confirms; Supprimer then posts the
                                // offer's reference.
                                Supprimer(offer.getRef());
                            }
                        });
                        AlertDialog alertDialog = builder.show();
                        alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
                    }else{
                        Toast.makeText(context, R.string.pas_autorise_a_effectue_cette_action, Toast.LENGTH_LONG).show();
                    }

                    return true;
                }
            });

            // Builds a detail dialog plus the builders for three follow-up dialogs; the buttons
            // inside the detail view decide which follow-up opens, and each of them dismisses the
            // detail dialog first.
            convertView.setOnClickListener(new View.OnClickListener() { // on click listening the item for view details
                @Override
                public void onClick(View view) {

                    // Resource strings are joined directly here, so any separator must be inside
                    // the resource, unlike itm1, itm3 and itm4, which add " : ".
                    String dateo = (getString(R.string.date_de_loffre_))+offer.getDateOffre();
                    String datev = (getString(R.string.date_de_validite_))+offer.getDateValide();
                    String acteur = (getString(R.string.superviseur))+offer.getActeur();
                    String coorde = (getString(R.string.contact_))+offer.getCoordonne();
                    String itm1 = (getString(R.string.description)) + " : " + offer.getLibelle();
                    String itm2 = (getString(R.string.marchandise_)) + offer.getProduit();
                    String itm3 = (getString(R.string.quantit)) + " : " + offer.getQuantite();
                    String itm4 = (getString(R.string.prix)) + " : " + (offer.getPrix())+",00 " + (offer.getDev());
                    String titre;
                    // The title uses R.string.vente when type_offre equals "VNT" ignoring case,
                    // and R.string.achat for every other value, including an empty one.
                    if ((offer.getType_offre()).equalsIgnoreCase("VNT")){

                        titre = (getString(R.string.vente));
                    }else{

                        titre = (getString(R.string.achat));
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View addView = inflater.inflate(R.layout.alert_dialog_layout, null);// Stock the dialog by inflater layout
                    // The extra builders and their inflated views are created on every click so
                    // each detail dialog gets fresh edit fields; the views must exist now because
                    // the EditText references below are captured by the button handlers.
                    final AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                    LayoutInflater inflater2 = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View addView2 = inflater2.inflate(R.layout.alert_dialog_commentaireval, null);

                    final AlertDialog.Builder builder3 = new AlertDialog.Builder(context);
                    LayoutInflater inflater3 = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View addView3 = inflater3.inflate(R.layout.alert_dialog_edit, null);

                    final AlertDialog.Builder builder4 = new AlertDialog.Builder(context);
                    LayoutInflater inflater4 = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View addView4 = inflater4.inflate(R.layout.alert_dialog_edit1, null);

                    final EditText comment = addView2.findViewById(R.id.comment);
                    final EditText modifquant = addView3.findViewById(R.id.etmodifqte);
                    final EditText modifprix = addView3.findViewById(R.id.etmodifprix);
                    final EditText editmnt = addView4.findViewById(R.id.etconclumontant);
                    final EditText editcl = addView4.findViewById(R.id.etconcluclause);
                    final EditText editco = addView4.findViewById(R.id.etconclucomment);
                    Button btnval2 = addView.findViewById(R.id.btnValider2);
                    Button btnval13 = addView.findViewById(R.id.btnValider13);
                    Button btnval14 = addView.findViewById(R.id.btnValider14);


                    // Four groups may validate or conclude: btnval2 shows while valide is " " and
                    // btnval14 while conclu is " ". For any other group neither branch runs, and
                    // both buttons keep the visibility declared in alert_dialog_layout.
                    if (Config.GROUPE.equalsIgnoreCase("EXP") || Config.GROUPE.equalsIgnoreCase("SUT") || Config.GROUPE.equalsIgnoreCase("ADM") || Config.GROUPE.equalsIgnoreCase("PFOC")){
                        if ((offer.getValide()).equalsIgnoreCase(" ")){

                            btnval2.setVisibility(View.VISIBLE);
                        }else {
                            btnval2.setVisibility(View.GONE);

                        }
                        if ((offer.getConclu()).equalsIgnoreCase(" ")){

                            btnval14.setVisibility(View.VISIBLE);
                        }else{
                            btnval14.setVisibility(View.GONE);

                        }
                    }
                    // Editing is open to the offer's owner, meaning its code equals
                    // Config.CODEOPER ignoring case, or to the same four groups.
                    if ((offer.getCodeOper()).equalsIgnoreCase(Config.CODEOPER )||  Config.GROUPE.equalsIgnoreCase("EXP") || Config.GROUPE.equalsIgnoreCase("SUT") || Config.GROUPE.equalsIgnoreCase("ADM") || Config.GROUPE.equalsIgnoreCase("PFOC")){
                        btnval13.setVisibility(View.VISIBLE);
                    }else{
                        btnval13.setVisibility(View.GONE);
                    }

                    TextView tvitm1 = addView.findViewById(R.id.itemm1);
                    TextView tvitm2 = addView.findViewById(R.id.itemm2);
                    TextView tvitm3 = addView.findViewById(R.id.itemm3);
                    TextView tvitm4 = addView.findViewById(R.id.itemm4);
                    TextView tvitm5 = addView.findViewById(R.id.itemm5);
                    TextView tvitm6 = addView.findViewById(R.id.itemm6);
                    TextView tvitm7 = addView.findViewById(R.id.itemm7);
                    TextView tvitm8 = addView.findViewById(R.id.itemm8);
                    tvitm1.setText(itm1);
                    tvitm2.setText(itm2);
                    tvitm3.setText(itm3);
                    tvitm4.setText(itm4);
                    tvitm5.setText(dateo);
                    tvitm6.setText(datev);
                    tvitm7.setText(acteur);
                    tvitm8.setText(coorde);
                    builder.setView(addView);// Set the inflater layout in dialog
                    builder.setTitle(titre);// Display a title
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    // create() is used instead of show() on the builder so the button handlers
                    // below can capture alertDialog and dismiss it.
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    // Pre-fills the edit form with the current values, so confirming without
                    // changes sends them back as they were.
                    modifquant.setText(offer.getQuantite());
                    modifprix.setText(offer.getPrix());

                    btnval2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();

                            builder2.setView(addView2);
                            builder2.setTitle(R.string.commentaire);
                            builder2.setPositiveButton(R.string.valider, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Sends the fixed type "Offre" with the current operator code,
                                    // the offer reference and the typed comment, which may be
                                    // empty.
                                    Envoyer(Config.CODEOPER, (offer.getRef()), "Offre", (comment.getText()).toString());

                                }
                            });
                            final AlertDialog alertDialog2 = builder2.create();
                            alertDialog2.show();
                        }
                    });
                    btnval13.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                            builder3.setView(addView3);
                            builder3.setTitle(getString(R.string.modifier));
                            builder3.setPositiveButton(getString(R.string.valider), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Quantity and price are sent as typed text; no number check
                                    // happens here, so the server receives whatever the fields
                                    // contain.
                                    Modifier(Config.CODEOPER, (offer.getRef()), (modifquant.getText()).toString(), (modifprix.getText()).toString());

                                }
                            });
                            final AlertDialog alertDialog3 = builder3.create();
                            alertDialog3.show();
                        }
                    });

                    btnval14.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                            builder4.setView(addView4);
                            builder4.setTitle(getString(R.string.conclu));
                            builder4.setPositiveButton(getString(R.string.valider), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The amount, clause and comment fields start empty each time
                                    // because addView4 was inflated on this click.
                                    Conclure(Config.CODEOPER, (offer.getRef()), (editmnt.getText()).toString(), (editcl.getText()).toString(), (editco.getText()).toString());

                                }
                            });
                            final AlertDialog alertDialog4 = builder4.create();
                            alertDialog4.show();
                        }
                    });

                }

            });
            // Returns the new or recycled row with all listeners bound to this position's offer.
            return convertView;
        }

    }

    /**
     * Plain holder for one offer, every field a string taken as-is from the JSON; DataRetriever
     * sets all fifteen fields before an offer reaches the adapter, and getView treats a single
     * space in valide or conclu as not yet set.
     */
    class Offer {
        String ref;
        String libelle;
        String type_offre;
        String quantite;
        String prix;
        String produit;
        String dateOffre;
        String dateValide;
        String acteur;
        String coordonne;
        String valide;
        String codeOper;
        /**
         * Base64 image text, or empty when there is none; getView decodes it on every bind.
         */
        String photo;
        /**
         * Holds the "ch29 (ch30)" text built in DataRetriever, shown after the price.
         */
        String dev;
        String conclu;

        public Offer(){

        }
        public String getRef() {
            return ref;
        }

        public void setRef(String refff) {
            this.ref = refff;
        }

        public String getLibelle() {
            return libelle;
        }

        public void setLibelle(String value) {
            this.libelle = value;
        }
        public String getType_offre() {
            return type_offre;
        }

        public void setType_offre(String typeoffre) {
            this.type_offre = typeoffre;
        }

        public String getQuantite() {
            return quantite;
        }

        public void setQuantite(String qteo) {
            this.quantite = qteo;
        }

        public String getPrix() {
            return prix;
        }

        public void setPrix(String prixo) {
            this.prix = prixo;
        }
        public String getProduit() {
            return produit;
        }

        public void setProduit(String prd) {
            this.produit = prd;
        }
        public String getDateOffre() {
            return dateOffre;
        }

        public void setDateOffre(String dateofre) {
            this.dateOffre = dateofre;
        }
        public String getDateValide() {
            return dateValide;
        }

        public void setDateValide(String datevald) {
            this.dateValide = datevald;
        }
        public String getActeur() {
            return acteur;
        }

        public void setActeur(String usr) {
            this.acteur = usr;
        }
        public String getCoordonne() {
            return coordonne;
        }

        public void setCoordonne(String coord) {
            this.coordonne = coord;
        }
        public String getValide() {
            return valide;
        }

        public void setValide(String valid) {
            this.valide = valid;
        }

        public String getCodeOper() {
            return codeOper;
        }

        public void setCodeOper(String ope) {
            this.codeOper = ope;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String pho) {
            this.photo = pho;
        }

        public String getDev() {
            return dev;
        }

        public void setDev(String value) {
            this.dev = value;
        }
        public String getConclu() {
            return conclu;
        }

        public void setConclu(String concl) {
            this.conclu = concl;
        }

    }

    /**
     * Posts a validation for offer idColl with a comment. The reply must be a JSON array whose
     * first object has "ch1": "SUCCESS" in any case shows validation_ok, opens AcceuilActivity and
     * finishes the current activity; an empty array or unparsable body shows erreur_de_connexion;
     * any other "ch1" value shows nothing.
     */
    private void Envoyer(final String codeoper, final String idColl, final String type, final String comment) {

        final StringRequest request = new StringRequest(Request.Method.POST, Config.URL_FOR_VALIDE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response can arrive after the fragment is detached; getActivity()
                        // would then be null and startActivity would throw, so the callback stops
                        // here.
                        if (getActivity() == null) return;

                        try {
                            JSONArray jArray = new JSONArray(response);
                            if (jArray.length() == 0){

                                Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();

                            } else{
                                // Only the first element is read; any later elements are ignored.
                                JSONObject jObject = jArray.getJSONObject(0);
                                String reponse = jObject.getString("ch1");

                                if (reponse.equalsIgnoreCase("SUCCESS")) {

                                        Toast.makeText(context, R.string.validation_ok, Toast.LENGTH_LONG).show();

                                        // The intent is built from the fragment's context field,
                                        // set in onCreateView; finish() then removes the activity
                                        // hosting this fragment.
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
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures and HTTP error statuses both land here and show the same toast
                // as an empty reply.
                Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley encodes these pairs as the form body of the POST; the keys are the names
                // the server receives.
                Map<String, String> params = new HashMap<String, String>();
                params.put("codeoper", codeoper);
                params.put("idcoll", idColl);
                params.put("type", type);
                params.put("commentaire", comment);
                return params;
            }
        };
        // All four request methods queue their requests under the same tag "modifier".
        AppSingleton.getInstance(context).addToRequestQueue(request,"modifier");
    }
    /**
     * Deletes the offer whose reference is idColl, handling the reply like Envoyer but with
     * enregistrer_ok on success. Only collId is sent; the owner or group check happens in the
     * long-click handler before this is called.
     */
    private void Supprimer(final String idColl) {

        final StringRequest request = new StringRequest(Request.Method.POST, Config.URL_FOR_SUPP,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) return;

                        try {
                            JSONArray jArray = new JSONArray(response);
                            if (jArray.length() == 0){

                                Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();

                            } else{
                                JSONObject jObject = jArray.getJSONObject(0);
                                String reponse = jObject.getString("ch1");

                                if (reponse.equalsIgnoreCase("SUCCESS")) {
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
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("collId", idColl);
                return params;
            }
        };
        AppSingleton.getInstance(context).addToRequestQueue(request,"modifier");
    }


    /**
     * Sends a new quantity and price for the offer; the reply is handled like Envoyer's, but empty
     * arrays, parse failures and network errors all show erreur_inat.
     */
    private void Modifier(final String codeoper, final String idColl, final String qte, final String prix) {

        final StringRequest request = new StringRequest(Request.Method.POST, Config.URL_FOR_MODIFOFF,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) return;

                        try {
                            JSONArray jArray = new JSONArray(response);
                            if (jArray.length() == 0){

                                Toast.makeText(context, R.string.erreur_inat, Toast.LENGTH_LONG).show();

                            } else{
                                JSONObject jObject = jArray.getJSONObject(0);
                                String reponse = jObject.getString("ch1");

                                if (reponse.equalsIgnoreCase("SUCCESS")) {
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
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(context, R.string.erreur_inat, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("codeoper", codeoper);
                params.put("idcoll", idColl);
                params.put("quantite", qte);
                params.put("prix", prix);
                return params;
            }
        };
        AppSingleton.getInstance(context).addToRequestQueue(request,"modifier");
    }


    /**
     * Concludes the offer with amount, clause and comment exactly as typed; the reply is handled
     * like Modifier's, including erreur_inat on any failure.
     */
    private void Conclure(final String codeoper, final String idColl, final String mtn, final String cl, final String cmt) {

        final StringRequest request = new StringRequest(Request.Method.POST, Config.URL_FOR_CONCLU,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) return;

                        try {
                            JSONArray jArray = new JSONArray(response);
                            if (jArray.length() == 0){

                                Toast.makeText(context, R.string.erreur_inat, Toast.LENGTH_LONG).show();

                            } else{
                                JSONObject jObject = jArray.getJSONObject(0);
                                String reponse = jObject.getString("ch1");

                                if (reponse.equalsIgnoreCase("SUCCESS")) {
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
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(context, R.string.erreur_inat, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("codeoper", codeoper);
                params.put("idcoll", idColl);
                params.put("montant", mtn);
                params.put("clause", cl);
                params.put("commentaire", cmt);
                return params;
            }
        };
        AppSingleton.getInstance(context).addToRequestQueue(request,"modifier");
    }
}
