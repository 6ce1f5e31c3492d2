/*
 * Shows the day's offers in a list and lets the user view, validate, edit, conclude or delete each
 * one through dialogs. onCreateView passes the layout's ListView to DataRetriever, which GETs a
 * JSON array, turns each object into an Offer and installs a ListViewAdapter. That adapter binds
 * every row and attaches its click, long-click and photo handlers. Those handlers open dialogs
 * whose confirm buttons call Supprimer, Modifier, Conclure or Envoyer; each POSTs form fields
 * through the shared Volley queue and, on a SUCCESS reply, replaces the host activity with
 * AcceuilActivity. Which actions a user is offered depends on Config.CODEOPER and Config.GROUPE,
 * compared with the offer's operator code.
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
 * Holds state that its non-static inner classes share: the context from onCreateView, and the
 * listItems and adapter fields that BackTask fills. Because DataRetriever and ListViewAdapter are
 * inner classes, their callbacks can call this fragment's request methods and getString directly.
 */
public class CollecteDayFragment extends Fragment{

    /**
     * Set in onCreateView from the inflated view. Every toast, dialog and Volley request in this
     * class reads it, so none of them may run before onCreateView has run.
     */
    Context context;
    /**
     * BackTask installs its SimpleAdapter through this field. The view found in onCreateView is
     * held in a local variable and goes to DataRetriever instead.
     */
    ListView listView;
    ListAdapter adapter;
    /**
     * Rows built by BackTask, one map per JSON object, keyed by the names its SimpleAdapter reads.
     * The task only ever appends to this list.
     */
    ArrayList<HashMap<String,String>> listItems = new ArrayList<>();
    int pos=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v=inflater.inflate(R.layout.fragment_collecte_day,container,false);
        context=v.getContext();
        // This is a local variable, so the listView field is not assigned here. The id must exist
        // in fragment_collecte_day.
        ListView listView=v.findViewById(R.id.listviewCollecteday);

        // Loading starts on every onCreateView. Whenever the view is recreated, such as after a
        // rotation, the list is fetched again and a new adapter is built.
        DataRetriever dataRetriever = new DataRetriever(context);
        dataRetriever.retrieve(listView);

        return v;
    }

    @Override
    public void onStart(){
        // Only forwards to Fragment; all loading is started from onCreateView.
        super.onStart();

    }


    /**
     * Deletes entry ref by POSTing collId to Config.URL_FOR_SUPP. The reply is a JSON array whose
     * first object carries ch1, and only SUCCESS (any case) counts. On success the host activity
     * is replaced by AcceuilActivity; this list is not updated in place. An empty array or an
     * unparsable reply shows a connection error, and any other ch1 value gives no feedback. A
     * reply that comes after the user has left this screen is dropped.
     */
    private void Supprimer(final String ref) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.URL_FOR_SUPP, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    if(jsonArray.length()==0){
                        Toast.makeText(context,R.string.erreur_de_connexion ,Toast.LENGTH_LONG).show();
                    }else{
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String code = jsonObject.getString("ch1");
                        if (code.equalsIgnoreCase("SUCCESS")) {
                            Toast.makeText(context, R.string.enregistrer_ok,Toast.LENGTH_LONG).show();
                            // Starting AcceuilActivity before finish() means the user lands on
                            // that screen, not on whatever lies below in the back stack.
                            Intent intentAcceuil=new Intent(context,AcceuilActivity.class);
                            getActivity().startActivity(intentAcceuil);
                            getActivity().finish();
                        }}
                } catch (JSONException e2) {
                    // JSONException covers three cases: a body that is not an array, a first
                    // element that is not an object, or a missing ch1 key. All three end in the
                    // same toast.
                    e2.printStackTrace();
                    Toast.makeText(context, R.string.erreur_de_connexion,Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Called for transport failures and HTTP error statuses. The body is not parsed,
                // and only the toast is shown.
                Toast.makeText(context, R.string.erreur_de_connexion,Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body. collId is the only field and
                // carries the row's ch18 value, passed in through offer.getRef().
                Map<String, String> params = new HashMap<String, String>();
                params.put("collId",ref);

                return params;
            }

        };
        // All four request methods pass the same tag, "modifier", to the shared queue.
        AppSingleton.getInstance(context).addToRequestQueue(stringRequest, "modifier");
    }

    /**
     * POSTs a new quantity and price for entry ref to Config.URL_FOR_MODIFOFF. Both strings are
     * sent as typed, with no numeric check, so an empty field is sent as an empty value. Only a
     * first object whose ch1 is SUCCESS (any case) counts: it shows enregistrer_ok and replaces
     * the host activity with AcceuilActivity. An empty array, an unparsable reply or a network
     * error shows erreur_inat, and any other ch1 shows nothing.
     */
    private void Modifier(final String codeoper, final String ref, final String qte, final String prix) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.URL_FOR_MODIFOFF, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Returns before touching the activity if the fragment was detached while the
                // request was in flight.
                if (getActivity() == null) return;
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    if(jsonArray.length()==0){
                        Toast.makeText(context,R.string.erreur_inat ,Toast.LENGTH_LONG).show();
                    }else{
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String code = jsonObject.getString("ch1");
                        if (code.equalsIgnoreCase("SUCCESS")) {
                            Toast.makeText(context, R.string.enregistrer_ok, Toast.LENGTH_LONG).show();
                            Intent intentAcceuil=new Intent(context,AcceuilActivity.class);
                            getActivity().startActivity(intentAcceuil);
                            getActivity().finish();
                        }}
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    Toast.makeText(context, R.string.erreur_inat,Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, R.string.erreur_inat,Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The entry id is sent as idcoll here, not collId as in Supprimer. codeoper is the
                // signed-in operator's Config.CODEOPER, not the offer's own code.
                params.put("codeoper",codeoper);
                params.put("idcoll",ref);
                params.put("quantite",qte);
                params.put("prix",prix);

                return params;
            }

        };
        AppSingleton.getInstance(context).addToRequestQueue(stringRequest, "modifier");
    }

    /**
     * Records a conclusion for entry ref; amount, clause and comment go exactly as typed. Reply
     * handling matches Modifier.
     */
    private void Conclure(final String codeoper, final String ref, final String mtn, final String clause, final String comment) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.URL_FOR_CONCLU, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    if(jsonArray.length()==0){
                        Toast.makeText(context,R.string.erreur_inat ,Toast.LENGTH_LONG).show();
                    }else{
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String code = jsonObject.getString("ch1");
                        if (code.equalsIgnoreCase("SUCCESS")) {
                            Toast.makeText(context, R.string.enregistrer_ok, Toast.LENGTH_LONG).show();
                            Intent intentAcceuil=new Intent(context,AcceuilActivity.class);
                            getActivity().startActivity(intentAcceuil);
                            getActivity().finish();
                        }}
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    Toast.makeText(context, R.string.erreur_inat,Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, R.string.erreur_inat,Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("codeoper",codeoper);
                params.put("idcoll",ref);
                params.put("montant",mtn);
                params.put("clause",clause);
                params.put("commentaire",comment);

                return params;
            }

        };
        AppSingleton.getInstance(context).addToRequestQueue(stringRequest, "modifier");
    }


    /**
     * Marks entry ref as validated by POSTing codeoper, idcoll, type and commentaire to
     * Config.URL_FOR_VALIDE. Reply handling is the same as in Supprimer, except that success shows
     * validation_ok. An empty array, bad JSON or a network error shows erreur_de_connexion.
     */
    private void Envoyer(final String codeoper, final String ref, final String type, final String comment) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.URL_FOR_VALIDE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    if(jsonArray.length()==0){
                        Toast.makeText(context,R.string.erreur_de_connexion ,Toast.LENGTH_LONG).show();
                    }else{
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String code = jsonObject.getString("ch1");
                        if (code.equalsIgnoreCase("SUCCESS")) {
                            Toast.makeText(context, R.string.validation_ok,Toast.LENGTH_LONG).show();
                            Intent intentAcceuil=new Intent(context,AcceuilActivity.class);
                            getActivity().startActivity(intentAcceuil);
                            getActivity().finish();
                        }}
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    Toast.makeText(context, R.string.erreur_de_connexion,Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, R.string.erreur_de_connexion,Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("codeoper",codeoper);
                params.put("idcoll",ref);
                // The only caller passes the fixed value "Offre".
                params.put("type",type);
                params.put("commentaire",comment);

                return params;
            }

        };
        AppSingleton.getInstance(context).addToRequestQueue(stringRequest, "modifier");
    }


    /**
     * A second loader that runs a blocking POST on a worker thread and fills listItems for a
     * SimpleAdapter. The URL must be its first argument, because doInBackground reads params[0]
     * and ignores any others.
     */
    private class BackTask extends AsyncTask<String,Void,String> {
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The builder is returned even after an exception, so onPostExecute gets the lines
            // read before the failure, or an empty string.
            StringBuilder stringBuilder = new StringBuilder();
            try{
                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setDoInput(true);
                // No body is written, because only setDoInput is set. The POST therefore carries
                // no form fields.
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Accept-Charset","UTF-8");
                // The 2000 ms limit applies only to connecting. Reading uses HttpURLConnection's
                // default read timeout of zero, which waits indefinitely.
                conn.setConnectTimeout(2000);
                conn.connect();

                BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream());
                // InputStreamReader without a charset decodes with the platform default. The
                // Accept-Charset header above is only a request to the server.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                // readLine strips line breaks, so a multi-line body is joined into one string
                // before parsing.
                while ((line = bufferedReader.readLine()) != null){
                    stringBuilder.append(line);
                }
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return stringBuilder.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // An empty string from a failed download throws here and goes to the catch.
                // listItems is left as it was, and the dialog below then shows if the list is
                // empty.
                JSONArray jsonArray = new JSONArray(s);
                for (int x = 0; x<jsonArray.length(); x++){
                    JSONObject jsonObject = jsonArray.getJSONObject(x);
                    String type_offre=jsonObject.getString("ch7");
                    String libelle=jsonObject.getString("ch4");

                    String produit="";
                    // Picks the product name the same way as DataRetriever.retrieve: a French
                    // locale reads ch14 and then ch15, any other locale reads ch10 and then ch11.
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")){
                        produit=jsonObject.getString("ch14");
                        String pro=jsonObject.getString("ch15");
                        if (produit.isEmpty()){
                            produit=pro;
                        }
                    }else {
                        produit=jsonObject.getString("ch10");
                        String pro=jsonObject.getString("ch11");
                        if (produit.isEmpty()){
                            produit=pro;
                        }
                    }
                    String qte=jsonObject.getString("ch6");
                    String prix=jsonObject.getString("ch5");
                    String dateOffre=jsonObject.getString("ch2");
                    String dateValide=jsonObject.getString("ch3");
                    String superviseur=jsonObject.getString("ch1");
                    String contact=jsonObject.getString("ch9");
                    String valide=jsonObject.getString("ch19");
                    String ref=jsonObject.getString("ch18");

                    // Keys must match the from array of the SimpleAdapter below, which shows only
                    // four of these eleven entries.
                    HashMap<String, String> other = new HashMap<String,String>();
                    other.put("libelle",libelle);
                    other.put("type_offre",type_offre);
                    other.put("quantite",qte);
                    other.put("prix",prix);
                    other.put("produit",produit);
                    other.put("dateOffre",dateOffre);
                    other.put("dateValide",dateValide);
                    other.put("acteur",superviseur);
                    other.put("coordonne",contact);
                    other.put("valide",valide);
                    other.put("ref",ref);

                    // A JSONException on a later object stops the loop, but rows already added
                    // stay in listItems.
                    listItems.add(other);

                }
            } catch (JSONException e) {
                Log.e("JSON Parser", "Erreur parsing data"+e.toString());

            }
            // The adapter is only created when there is at least one row. Otherwise the info
            // dialog is shown, and the ListView keeps whatever adapter it had.
            if (listItems.isEmpty()==false){
                // The from and to arrays pair by index: libelle goes to refD, produit to
                // meanTransD, quantite to typeD and prix to loading_ptD.
                adapter=new SimpleAdapter(context,listItems,R.layout.item_collecte_day,new String[]{"libelle","produit","quantite","prix"},new int[]{R.id.refD,R.id.meanTransD,R.id.typeD,R.id.loading_ptD});
                listView.setAdapter(adapter);

            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.info);
                builder.setMessage(R.string.pas_offre);
                // The handler is empty, so pressing OK only dismisses the dialog.
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show().setIcon(R.drawable.ic_warning_black_24dp);
            }

        }


    }

    /**
     * Holds one row as DataRetriever reads it. Each field is the raw JSON string, except dev,
     * which is built from two keys.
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
        /**
         * Base64 text of the image, or empty when there is none. It is decoded on every bind and
         * again when the thumbnail is tapped.
         */
        String photo;
        /**
         * Built in retrieve from ch29 followed by ch30 in parentheses. It is appended after the
         * price wherever the price is shown.
         */
        String dev;
        /**
         * Read from ch20 and compared, ignoring case, with Config.CODEOPER to decide edit and
         * delete rights.
         */
        String codeOper;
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
     * Fetches the day's offers with AndroidNetworking and installs them in the given ListView. Its
     * own context feeds the adapter, while its dialogs use the fragment's context; onCreateView
     * passes the same value to both.
     */
    public class DataRetriever  {

        private ListViewAdapter adapter;
        private final Context context;

        public DataRetriever(Context context) {
            this.context = context;

        }

        /**
         * Returns at once; the listener later fills a new list and sets a ListViewAdapter on
         * listView. The pas_offre dialog appears for an empty array (the empty adapter is still
         * set), for a parse failure (no adapter is set) and for a request error.
         */
        public void retrieve(final ListView listView) {
            // A new list is created for each call and handed to the adapter by reference. Nothing
            // changes it afterwards.
            final ArrayList<Offer> list = new ArrayList<>();
            AndroidNetworking.get(Config.URL_LISTE_OFFRE_DAY)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONArray(new JSONArrayRequestListener() {
                        @Override
                        public void onResponse(JSONArray response) {

                            try {
                                // Each getString throws if its key is missing. That jumps to the
                                // catch and discards every row parsed so far, because the adapter
                                // is only set after the loop.
                                for(int i=0;i<response.length();i++){
                                    JSONObject jsonObject = response.getJSONObject(i);
                                    String type_offre=jsonObject.getString("ch7");
                                    String libelle=jsonObject.getString("ch4");
                                    String produit="";
                                    // With a French default locale, ch14 is used and ch15 replaces
                                    // it when ch14 is empty; any other locale uses ch10, falling
                                    // back to ch11. For example, ch14 "" and ch15 "X" give "X",
                                    // while ch14 "Y" gives "Y" whatever ch15 holds.
                                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")){
                                        produit=jsonObject.getString("ch14");
                                        String pro=jsonObject.getString("ch15");
                                        if (produit.isEmpty()){
                                            produit=pro;
                                        }
                                    }else {
                                        produit=jsonObject.getString("ch10");
                                        String pro=jsonObject.getString("ch11");
                                        if (produit.isEmpty()){
                                            produit=pro;
                                        }
                                    }
                                    String qte=jsonObject.getString("ch6");
                                    String prix=jsonObject.getString("ch5");
                                    String dateOffre=jsonObject.getString("ch2");
                                    String dateValide=jsonObject.getString("ch3");
                                    String superviseur=jsonObject.getString("ch1");
                                    String contact=jsonObject.getString("ch9");
                                    String valide=jsonObject.getString("ch19");
                                    String ref=jsonObject.getString("ch18");
                                    String code=jsonObject.getString("ch20");
                                    String photo=jsonObject.getString("ch21");
                                    String conclu=jsonObject.getString("ch28");
                                    // Currency label: for example, ch29 "A" and ch30 "B" give "A
                                    // (B)".
                                    String curr=jsonObject.getString("ch29")+" ("+jsonObject.getString("ch30")+")";

                                    Offer offer = new Offer();
                                    offer.setCodeOper(code);
                                    offer.setPhoto(photo);
                                    offer.setLibelle(libelle);
                                    offer.setType_offre(type_offre);
                                    offer.setQuantite(qte);
                                    offer.setDateOffre(dateOffre);
                                    offer.setDateValide(dateValide);
                                    offer.setActeur(superviseur);
                                    offer.setCoordonne(contact);
                                    offer.setValide(valide);
                                    offer.setPrix(prix);
                                    offer.setRef(ref);
                                    offer.setDev(curr);
                                    offer.setConclu(conclu);
                                    if (produit.isEmpty()){
                                        offer.setProduit(produit);
                                    }else {
                                        offer.setProduit(produit);
                                    }

                                    list.add(offer);
                                }
                                // An empty array still reaches the adapter line below, so the list
                                // shows no rows while the dialog is open.
                                if (list.isEmpty()){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(CollecteDayFragment.this.context);
                                    builder.setTitle(R.string.info);
                                    builder.setMessage(R.string.pas_offre);
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show().setIcon(R.drawable.ic_warning_black_24dp);
                                }

                                // The field keeps the most recent adapter. Its list is the one
                                // just filled for this call.
                                adapter = new ListViewAdapter(context,list);
                                listView.setAdapter(adapter);


                            } catch (JSONException e) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(CollecteDayFragment.this.context);
                                builder.setTitle(R.string.info);
                                builder.setMessage(R.string.pas_offre);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show().setIcon(R.drawable.ic_warning_black_24dp);
                            }

                        }

                        @Override
                        public void onError(ANError anError) {
                            anError.printStackTrace();
                            AlertDialog.Builder builder = new AlertDialog.Builder(CollecteDayFragment.this.context);
                            builder.setTitle(R.string.info);
                            builder.setMessage(R.string.pas_offre);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show().setIcon(R.drawable.ic_warning_black_24dp);
                        }
                    });
        }
    }

    /**
     * Binds Offer rows to row_model views and gives each row its handlers. Offers are read by
     * position from the list passed in, and that list is never modified.
     */
    public class ListViewAdapter extends BaseAdapter {
        Context context;

        ArrayList<Offer> offers;


        public ListViewAdapter(Context context, ArrayList<Offer> offerList) {
            this.context = context;
            offers = offerList;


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
            // The id is the position; the offer's ref is not used as an id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A view is only inflated for a new row. A recycled convertView already has the
            // row_model layout from an earlier call.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.row_model, parent, false);
            }

            final TextView name = convertView.findViewById(R.id.nameTextView);
            TextView desc = convertView.findViewById(R.id.descriptionTextView);
            TextView desc1 = convertView.findViewById(R.id.descriptionTextView1);
            TextView desc2 = convertView.findViewById(R.id.descriptionTextView2);
            final ImageView etat = convertView.findViewById(R.id.teacherImageView);
            final ImageView photo = convertView.findViewById(R.id.teacherImageView2);
            TextView desc3 = convertView.findViewById(R.id.text1coll);
            TextView desc4 = convertView.findViewById(R.id.text2coll);
            TextView desc5 = convertView.findViewById(R.id.text3coll);
            TextView desc6 = convertView.findViewById(R.id.text4coll);

            final Offer offer = (Offer) getItem(position);

            name.setText(offer.getLibelle());
            desc.setText(offer.getProduit());
            desc1.setText(offer.getQuantite());
            // The price text is the raw prix followed by ",00 " and the currency label. For
            // example, prix "1500" with dev "A (B)" shows "1500,00 A (B)".
            desc2.setText(offer.getPrix()+",00 "+offer.getDev());
            // These labels come from the fragment's getString, so binding needs the fragment to be
            // attached to its activity.
            desc3.setText(getString(R.string.description)+" : ");
            desc4.setText(getString(R.string.produit)+" : ");
            desc5.setText(getString(R.string.quantit)+" : ");
            desc6.setText(getString(R.string.prix)+" : ");

            // A single space means the offer has not been validated / concluded yet
            if (offer.getValide().equalsIgnoreCase(" ") && offer.getConclu().equalsIgnoreCase(" ")){
                // Order matters: the both-unset test comes first, so each single check below only
                // sees rows where the other flag is set. For example, valide " " with conclu "X"
                // gets ic_done2, and valide "X" with conclu " " gets ic_done.
                etat.setImageResource(R.drawable.iconempty3);
            }else if(offer.getValide().equalsIgnoreCase(" ")){
                etat.setImageResource(R.drawable.ic_done2_black_24dp);
            }else if(offer.getConclu().equalsIgnoreCase(" ")){
                etat.setImageResource(R.drawable.ic_done_black_24dp);
            }else{
                etat.setImageResource(R.drawable.ic_done_all_black_24dp);
            }

            // An empty photo string gets the placeholder image. Otherwise the Base64 text is
            // decoded again on every bind, with no cache, including when a row scrolls back into
            // view.
            if (offer.getPhoto().isEmpty() || offer.getPhoto().length()<=0){
                photo.setImageResource(R.drawable.aucunphoto);

            }else{
                byte[] imageinBytes = Base64.decode(offer.getPhoto(), Base64.DEFAULT);
                // decodeByteArray returns null when the bytes are not an image.
                // setImageBitmap(null) then leaves the view blank rather than showing the
                // placeholder.
                Bitmap  bitmap = BitmapFactory.decodeByteArray(imageinBytes, 0, imageinBytes.length);
                photo.setImageBitmap(bitmap);
            }



            // Listeners are set on every bind, not only when the row is inflated. Otherwise a
            // recycled convertView would keep acting on the Offer of the row it last showed.
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the thumbnail shows the full image. When the photo is empty nothing
                    // happens, because the dialog is only built in the else branch.
                    AlertDialog.Builder builder = new AlertDialog.Builder(CollecteDayFragment.this.context);
                    LayoutInflater inflater = (LayoutInflater)CollecteDayFragment.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated with a null parent because setView gives the dialog its own
                    // container.
                    View view=inflater.inflate(R.layout.alerte_dialog_images, null);

                    ImageView imageViewDetails = view.findViewById(R.id.imgdetail);

                    if (offer.getPhoto().isEmpty() || offer.getPhoto().length()<=0){

                    }else{
                        byte[] imageinBytes1 = Base64.decode(offer.getPhoto(), Base64.DEFAULT);
                        Bitmap bitmap1 = BitmapFactory.decodeByteArray(imageinBytes1, 0, imageinBytes1.length);
                        imageViewDetails.setImageBitmap(bitmap1);

                        builder.setView(view);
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

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Delete is offered to the operator whose code matches the offer's ch20,
                    // ignoring case, and to any member of the SUT group.
                    if (Config.CODEOPER.equalsIgnoreCase(offer.getCodeOper()) || Config.GROUPE.equalsIgnoreCase("SUT")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(CollecteDayFragment.this.context);
                        builder.setTitle(R.string.info);
                        builder.setMessage(R.string.supprimer_coll);
                        builder.setPositiveButton(R.string.supp, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only after the user confirms. There is no negative button,
                                // so Back or a tap outside the dialog cancels it.
                                Supprimer(offer.getRef());
                            }
                        }).show().setIcon(R.drawable.ic_warning_black_24dp);
                    }else{
                        Toast.makeText(CollecteDayFragment.this.context,R.string.pas_autorise_a_effectue_cette_action,Toast.LENGTH_LONG).show();
                    }


                    // Returning true consumes the long press, so the row's click handler does not
                    // also fire.
                    return true;
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // These strings are built from the bound offer on each tap, so they show the
                    // row as it was loaded.
                    String dateO=getString(R.string.date_de_loffre_)+offer.getDateOffre();
                    String dateV=getString(R.string.date_de_validite_)+offer.getDateValide();
                    String superv=getString(R.string.superviseur)+offer.getActeur();
                    String contact=getString(R.string.contact_)+offer.getCoordonne();
                    String desc=getString(R.string.description)+" : "+offer.getLibelle();
                    String prod=getString(R.string.marchandise_)+offer.getProduit();
                    String qte=getString(R.string.quantit)+" : "+offer.getQuantite();
                    String prixx=getString(R.string.prix)+" : "+offer.getPrix()+",00 "+offer.getDev();
                    String title="";
                    // Only type_offre equal to VNT, ignoring case, is titled as a sale. Any other
                    // value, including an empty one, is titled as a purchase.
                    if (offer.getType_offre().equalsIgnoreCase("VNT")){
                        title=getString(R.string.vente);
                    }else{
                        title=getString(R.string.achat);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(CollecteDayFragment.this.context);
                    LayoutInflater inflater = (LayoutInflater)CollecteDayFragment.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view=inflater.inflate(R.layout.alert_dialog_layout, null);

                    // The three action dialogs are inflated on every tap, so each tap gets new
                    // EditTexts. Only the edit fields are prefilled below.
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(CollecteDayFragment.this.context);
                    LayoutInflater inflater1 = (LayoutInflater)CollecteDayFragment.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View view1=inflater1.inflate(R.layout.alert_dialog_commentaireval, null);

                    AlertDialog.Builder builder2 = new AlertDialog.Builder(CollecteDayFragment.this.context);
                    LayoutInflater inflater2 = (LayoutInflater)CollecteDayFragment.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View view2=inflater2.inflate(R.layout.alert_dialog_edit, null);

                    AlertDialog.Builder builder3 = new AlertDialog.Builder(CollecteDayFragment.this.context);
                    LayoutInflater inflater3 = (LayoutInflater)CollecteDayFragment.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View view3=inflater3.inflate(R.layout.alert_dialog_edit1, null);

                    final EditText comment=view1.findViewById(R.id.comment);
                    final EditText qteEdit=view2.findViewById(R.id.etmodifqte);
                    final EditText prixEdit=view2.findViewById(R.id.etmodifprix);

                    final EditText econcluMontant=view3.findViewById(R.id.etconclumontant);
                    final EditText econcluClause=view3.findViewById(R.id.etconcluclause);
                    final EditText econcluComment=view3.findViewById(R.id.etconclucomment);

                    Button btnValider = view.findViewById(R.id.btnValider2);
                    Button btnModifier = view.findViewById(R.id.btnValider13);
                    Button btnConclu = view.findViewById(R.id.btnValider14);

                    // For the EXP, SUT, ADM and PFOC groups, Valider shows only while valide is a
                    // single space, and Conclure only while conclu is. For any other group, both
                    // buttons keep the visibility set in alert_dialog_layout.
                    if(Config.GROUPE.equalsIgnoreCase("EXP") || Config.GROUPE.equalsIgnoreCase("SUT")
                            || Config.GROUPE.equalsIgnoreCase("ADM") || Config.GROUPE.equalsIgnoreCase("PFOC")){
                        if (offer.getValide().equalsIgnoreCase(" ")){
                            btnValider.setVisibility(View.VISIBLE);
                        }else        {
                            btnValider.setVisibility(View.GONE);
                        }
                        if (offer.getConclu().equalsIgnoreCase(" ")){
                            btnConclu.setVisibility(View.VISIBLE);
                        }else {
                            btnConclu.setVisibility(View.GONE);
                        }
                    }

                    // Edit rights are wider than delete rights: the owner or any of these four
                    // groups may edit, while only the owner or SUT may delete with a long press.
                    if(offer.getCodeOper().equalsIgnoreCase(Config.CODEOPER) || Config.GROUPE.equalsIgnoreCase("EXP") || Config.GROUPE.equalsIgnoreCase("SUT")
                            || Config.GROUPE.equalsIgnoreCase("ADM") || Config.GROUPE.equalsIgnoreCase("PFOC")){
                        btnModifier.setVisibility(View.VISIBLE);
                    }else        {
                        btnModifier.setVisibility(View.GONE);
                    }


                    TextView item = view.findViewById(R.id.itemm1);
                    TextView item2 = view.findViewById(R.id.itemm2);
                    TextView item3 = view.findViewById(R.id.itemm3);
                    TextView item4 = view.findViewById(R.id.itemm4);
                    TextView item5 = view.findViewById(R.id.itemm5);
                    TextView item6 = view.findViewById(R.id.itemm6);
                    TextView item7 = view.findViewById(R.id.itemm7);
                    TextView item8 = view.findViewById(R.id.itemm8);

                    item.setText(desc);
                    item2.setText(prod);
                    item3.setText(qte);
                    item4.setText(prixx);
                    item5.setText(dateO);
                    item6.setText(dateV);
                    item7.setText(superv);
                    item8.setText(contact);

                    builder.setView(view);
                    builder.setTitle(title);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    // Declared final so the button handlers below can dismiss it before opening
                    // their own dialog.
                    final AlertDialog detailDialog = builder.create();
                    detailDialog.show();

                    // Prefilled with the current values, so confirming without editing sends them
                    // back unchanged.
                    qteEdit.setText(offer.getQuantite());
                    prixEdit.setText(offer.getPrix());

                    btnValider.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each action first dismisses the details, so only one dialog is on
                            // screen. Pressing Valider in the second dialog then sends the
                            // request.
                            detailDialog.dismiss();
                            builder1.setView(view1);
                            builder1.setTitle(R.string.commentaire);
                            builder1.setPositiveButton(R.string.valider, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sends the signed-in operator's code, not the offer's,
                                    // together with the fixed type "Offre" and the comment as
                                    // typed.
                                    Envoyer(Config.CODEOPER,offer.getRef(),"Offre",comment.getText().toString());
                                }
                            });
                            builder1.create().show();
                        }
                    });

                    btnModifier.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailDialog.dismiss();
                            builder2.setView(view2);
                            builder2.setTitle(getString(R.string.modifier));
                            builder2.setPositiveButton(getString(R.string.valider), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Quantity and price are read only when Valider is pressed, so
                                    // they carry whatever the user left in the prefilled fields.
                                    Modifier(Config.CODEOPER,offer.getRef(),qteEdit.getText().toString(),prixEdit.getText().toString());
                                }
                            });
                            builder2.create().show();
                        }
                    });

                    btnConclu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailDialog.dismiss();
                            builder3.setView(view3);
                            builder3.setTitle(getString(R.string.conclu));
                            builder3.setPositiveButton(getString(R.string.valider), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Amount, clause and comment start empty, because view3 is
                                    // inflated again on every row tap.
                                    Conclure(Config.CODEOPER,offer.getRef(),econcluMontant.getText().toString(),econcluClause.getText().toString(),econcluComment.getText().toString());
                                }
                            });
                            builder3.create().show();
                        }
                    });

                }
            });

            return convertView;
        }
    }
}
