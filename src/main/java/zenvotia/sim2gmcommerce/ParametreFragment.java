/*
 * Shows a list of users fetched from the server and lets the operator open one in a dialog, choose
 * a group and a market, and send that choice back as a validation. onStart launches BackTask,
 * which posts to Config.URL_FOR_INVITE, filters the JSON rows and binds them through a
 * SimpleAdapter. A tap on a row fills the dialog from that row's map and starts BackTaskMarche and
 * BackTaskGroupe to refill the two spinners. The fields codeoper, mail, groupe and marche carry
 * the tapped row and spinner choices into valider, whose Volley POST reloads the list when the
 * server echoes the same code. The spinner contents live in the shared lists
 * Config.listItemsMarchepar and Config.listItemsGoupe, and BackTaskMarche also writes the shared
 * Config.STATUT.
 */
package zenvotia.sim2gmcommerce;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParametreFragment extends Fragment {


    ListView listView;
    ListAdapter adapter;
    /**
     * Rows backing the list, one map per user with keys code, nom, fonction, nat, num, sexe,
     * naiss, mail, datecre, groupe and nat2. The same list object is handed to each SimpleAdapter,
     * so clearing it empties what the list view shows.
     */
    ArrayList<HashMap<String,String>> listItems = new ArrayList<HashMap<String, String>>();
    /**
     * Position of the last tapped row, used right after it is set to index listItems.
     */
    int pos=0;
    Context context;
    /**
     * codeoper and mail come from the tapped row and are posted by valider as codeoper and
     * username; codeoper is also compared with the server's reply.
     */
    String codeoper="";
    String mail="";
    /**
     * Set by the group spinner to the first word of the chosen entry, then posted by valider.
     */
    String groupe="";
    String TypeSim="A";
    /**
     * Starts as a single space and goes back to one whenever the market placeholder is chosen, so
     * that choice posts a space rather than a code.
     */
    String marche=" ";
    String operNat="";
    /**
     * The tapped row's nat2 value, compared by BackTaskMarche with each market's ch8. It is set on
     * the click before the task starts and read on the background thread.
     */
    String idpaysmarche;

    @Override
    public void onStart() {
        super.onStart();
        BackTask async = new BackTask();

        // Clearing first makes the isEmpty check always pass, so every onStart refetches and
        // rebuilds the list from scratch. The list shown is told at once that it is empty.
        listItems.clear();
        // adapter stays null until a load finishes with at least one row, hence the check.
        if (adapter != null) ((SimpleAdapter) adapter).notifyDataSetChanged();
        if (listItems.isEmpty())
            async.execute(Config.URL_FOR_INVITE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootview=inflater.inflate(R.layout.fragment_parametre, container, false);
        // Kept for the tasks, dialogs and toasts. onStart runs after this method, so context and
        // listView are set before BackTask's onPostExecute uses them.
        context=rootview.getContext();

        listView=rootview.findViewById(R.id.listviewpar);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Each tap rebuilds the whole dialog and refetches both spinner lists, so the spinners
            // start again from their placeholder every time.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                pos=position;
                String code="",nom="",fonction="",num="",nat="",sexe="",email="",datecre="";

                code= getString(R.string.code_) +listItems.get(pos).get("code");
                codeoper=listItems.get(pos).get("code");
                nom=getString(R.string.nom_)+listItems.get(pos).get("nom");
                fonction=getString(R.string.fonction)+" : "+listItems.get(pos).get("fonction");
                nat= getString(R.string.nationalite_) +listItems.get(pos).get("nat");
                num=getString(R.string.tel_)+listItems.get(pos).get("num");
                // Each dialog text pairs a localized label with the value BackTask stored under
                // the matching key. sexe shows the male text only for M or m and the female text
                // for any other value.
                sexe=(listItems.get(pos).get("sexe").equalsIgnoreCase("M"))? getString(R.string.sexe_h) : getString(R.string.sexe_f);
                email=getString(R.string.email_)+listItems.get(pos).get("mail");
                mail=listItems.get(pos).get("mail");
                datecre=getString(R.string.date_creation)+" : "+listItems.get(pos).get("datecre");

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View view1 = factory.inflate(R.layout.alert_dialog_param, null);

                final LinearLayout linear=view1.findViewById(R.id.linearmarchecoll);
                final Spinner spinnerGroup;
                final Spinner spinnerMarche;
                spinnerGroup= view1.findViewById(R.id.spinner_groupe);
                spinnerMarche = view1.findViewById(R.id.spinner_marcheconc);
                // Both spinners are bound directly to the shared Config lists, so the tasks below
                // only need to append to those lists and notify these adapters.
                ArrayAdapter<String> listGroupeAdapter = new ArrayAdapter<String>(context,R.layout.spinner_groupe_layout,
                        R.id.texSpinnerGroupe,Config.listItemsGoupe);
                listGroupeAdapter.setDropDownViewResource(R.layout.spinner_groupe_layout);
                spinnerGroup.setAdapter(listGroupeAdapter);
                ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(context,R.layout.spinner_marchev_layout,
                        R.id.texSpinnerMarchev,Config.listItemsMarchepar);
                listAdapter.setDropDownViewResource(R.layout.spinner_marchev_layout);
                spinnerMarche.setAdapter(listAdapter);

                BackTaskMarche async = new BackTaskMarche(listAdapter);
                // Set before execute so the background filter sees this row's value.
                idpaysmarche = listItems.get(pos).get("nat2");
                // Emptied and given the placeholder before the task starts, so the placeholder
                // sits at index 0 and the markets fetched in the background are appended after it.
                Config.listItemsMarchepar.clear();
                Config.listItemsMarchepar.add(getString(R.string.selectionner));
                async.execute();
                // At this point only the placeholder shows; the fetched rows appear when the
                // task's own notify runs in onPostExecute.
                listAdapter.notifyDataSetChanged();
                // The group list is refilled the same way, behind its placeholder.
                Config.listItemsGoupe.clear();
                Config.listItemsGoupe.add(getString(R.string.selectionner));
                new BackTaskGroupe(listGroupeAdapter).execute();
                listGroupeAdapter.notifyDataSetChanged();

                spinnerGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Entries have the form code, space, label, as built by the tasks, so the
                        // first word is the code. "COLL Collective" gives COLL and shows the
                        // market layout; any other code hides it.
                        groupe = Config.listItemsGoupe.get(position).trim();
                        String tab[] = groupe.split(" ");
                        String code = tab[0];
                        // When the first word matches the select string, groupe keeps the whole
                        // trimmed entry and the layout's visibility is left as it was.
                        if(!code.equalsIgnoreCase(getString(R.string.select)))
                        {
                            groupe=code;
                            if(groupe.equalsIgnoreCase("COLL")) {
                                linear.setVisibility(View.VISIBLE);
                            } else {
                                linear.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                spinnerMarche.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Parsed the same way as the group entry: "M01 North" yields M01, while
                        // the placeholder resets marche to a single space.
                        marche = Config.listItemsMarchepar.get(position).trim();
                        String tab[] = marche.split(" ");
                        String code = tab[0];
                        if(!code.equalsIgnoreCase(getString(R.string.select)))
                        {
                            marche=code;
                        }else{
                            marche=" ";
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });


                TextView itemCode=view1.findViewById(R.id.itempar1);
                itemCode.setText(code);

                TextView itemNom=view1.findViewById(R.id.itempar2);
                itemNom.setText(nom);

                TextView itemFonction=view1.findViewById(R.id.itempar3);
                itemFonction.setText(fonction);

                TextView itemNat=view1.findViewById(R.id.itempar4);
                itemNat.setText(nat);

                TextView itemTel=view1.findViewById(R.id.itempar5);
                itemTel.setText(num);

                TextView itemSexe=view1.findViewById(R.id.itempar6);
                itemSexe.setText(sexe);

                TextView itemMail=view1.findViewById(R.id.itempar8);
                itemMail.setText(email);

                TextView itemDate=view1.findViewById(R.id.itempar9);
                itemDate.setText(datecre);

                builder.setView(view1);
                builder.setTitle(R.string.detail);

                // valider sends whatever codeoper, groupe and marche hold when this button is
                // pressed, including spinner choices made after the lists finished loading.
                builder.setPositiveButton(R.string.valider_utilisateur, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        valider();
                    }
                });
                builder.setNegativeButton(R.string.annuler, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        return rootview;
    }


    /**
     * Posts the tapped user's code and mail with the chosen group and market to
     * Config.URL_FOR_DROIT through the app's Volley queue. Volley calls the listeners below on the
     * main thread, so they can show toasts and touch the list directly.
     */
    private void valider() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Config.URL_FOR_DROIT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONArray arr = new JSONArray(response);
                            // An empty array counts as a failure; otherwise only the first object
                            // is read.
                            if(arr.length()==0)
                            {
                                Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();
                            }else {
                                JSONObject query_result1 = arr.getJSONObject(0);
                                String code=query_result1.getString("ch3");
                                query_result1.getString("ch1");
                                // Success requires the server's ch3 to equal the sent codeoper,
                                // ignoring case. A different code shows nothing at all.
                                if(code.equalsIgnoreCase(codeoper))
                                {
                                    Toast.makeText(context, R.string.validation_ok, Toast.LENGTH_LONG).show();
                                    BackTask async=new BackTask();
                                    // Cleared and reloaded the same way onStart does, so the list
                                    // is refetched after a successful validation.
                                    listItems.clear();
                                    ((SimpleAdapter) adapter).notifyDataSetChanged();

                                    if(listItems.isEmpty())
                                        async.execute(Config.URL_FOR_INVITE);

                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing ch3 key lands here, since getString
                            // throws when the key is absent, and is reported as a connection
                            // error.
                            e.printStackTrace();
                            Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(context,R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("codeoper",codeoper);
                params.put("username",mail);
                params.put("groupe",groupe);
                params.put("marche",marche);

                return params;
            }
        };
        // Uses a timeout of Config.MY_SOCKET_TIMEOUT_MS with zero retries, so Volley sends the
        // POST once and does not resend it.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Config.MY_SOCKET_TIMEOUT_MS, 0 ,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued under the tag register in the request queue held by AppSingleton.
        AppSingleton.getInstance(context).addToRequestQueue(stringRequest,"register");

    }

    /**
     * Loads the user list. The download runs off the main thread; the parsing, filtering and
     * binding run in onPostExecute on the main thread, where changing listItems and listView is
     * allowed.
     */
    private class BackTask extends AsyncTask<String,Void,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            // On any failure, the text read so far is returned, which is empty if the connection
            // failed. onPostExecute then fails to parse it and shows the no-information dialog.
            StringBuilder sb = new StringBuilder();
            String inputLine = "";
            try {
                //Connect to the URL
                URL url = new URL(params[0]);
                HttpURLConnection httpCon = null;
                httpCon = (HttpURLConnection)
                        url.openConnection();
                httpCon.setDoInput(true);
                // A POST with no body. The reply is read line by line and joined without newlines,
                // which JSON parsing does not need.
                httpCon.setRequestMethod("POST");
                httpCon.setRequestProperty("Accept-Charset", "UTF-8");
                // Only the connect step is bounded, to 2000 ms; no read timeout is set.
                httpCon.setConnectTimeout(2000);
                httpCon.connect();
                InputStream isr =
                        new BufferedInputStream(httpCon.getInputStream());
                BufferedReader br = new BufferedReader(new
                        InputStreamReader(isr));
                while ((inputLine = br.readLine()) != null) {
                    sb.append(inputLine);
                }
                httpCon.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return sb.toString();
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                // These locals shadow the fields mail and groupe, so parsing never changes the
                // values valider sends.
                String code="",nom="",fonction="",num="",nat="",sexe="",naiss="",mail="",datecre="",groupe="",nat1="",typesim="";

                JSONArray arr = new JSONArray(result);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);

                    // last character of the SIM type
                    typesim=obj.getString("ch12");
                    typesim=typesim.trim();
                    // Keeps only the final character of the trimmed ch12 value, so "SIM-B "
                    // becomes "B". An empty value stays empty.
                    typesim=typesim.substring(Math.max(0, typesim.length()-1));

                    code=obj.getString("ch1");
                    nom=obj.getString("ch2");
                    fonction=obj.getString("ch3");
                    nat=obj.getString("ch4");
                    num=obj.getString("ch5");
                    sexe=obj.getString("ch6");
                    naiss=obj.getString("ch7");
                    mail=obj.getString("ch9");
                    datecre=obj.getString("ch10");
                    groupe=obj.getString("ch11");
                    nat1=obj.getString("ch20");

                    HashMap<String,String> map=new HashMap<String,String>();

                    map.put("code",code);
                    map.put("nom",nom);
                    map.put("fonction",fonction);
                    map.put("nat",nat);
                    map.put("num",num);
                    map.put("sexe",sexe);
                    map.put("naiss",naiss);
                    map.put("mail",mail);
                    map.put("datecre",datecre);
                    map.put("groupe",groupe);
                    map.put("nat2",nat1);

                    // Rows whose type ends in A or P, in any case, are skipped. Others are kept
                    // for every nationality when Config.GROUPE is SUT, otherwise only when ch20
                    // equals Config.NAT. With ch12 "SIM-B", GROUPE "X", NAT "CM" and ch20 "CM",
                    // the row is added; with ch20 "GA", it is dropped.
                    if(!(typesim.equalsIgnoreCase("A") || typesim.equalsIgnoreCase("P"))){

                        if(Config.GROUPE.equalsIgnoreCase("SUT")) {
                            listItems.add(map);
                        }
                        else{
                            if(Config.NAT.equalsIgnoreCase(nat1))
                                listItems.add(map);
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse error keeps the rows added before it, so a bad object partway through
                // leaves a partial list.
                Log.e("JSON Parser","Erreur parsing data"+e.toString());
            }
            // A new adapter is built on every load that yields rows. With no rows, listView keeps
            // the previous adapter, already emptied by the clear, and an information dialog is
            // shown instead.
            if(!listItems.isEmpty()) {
                adapter = new SimpleAdapter(context, listItems, R.layout.item_param,
                        new String[]{"nom", "fonction", "nat", "num"},
                        new int[]{R.id.refpar, R.id.meanTranspar, R.id.typepar, R.id.loading_ptpar});

                listView.setAdapter(adapter);
            }else {              // pas dinfo
                AlertDialog.Builder dialog=new AlertDialog.Builder(context);
                dialog.setTitle(R.string.info);
                dialog.setMessage(R.string.aucune_info);
                dialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alert=dialog.show();
                alert.setIcon(R.drawable.ic_warning_black_24dp);
            }
        }

    }


    /**
     * Fills the market spinner for the tapped row: it downloads all markets, keeps those whose ch8
     * equals idpaysmarche, and appends them as "ch1 ch2" to Config.listItemsMarchepar on the main
     * thread.
     */
    private class BackTaskMarche extends AsyncTask<Void,Void,Void> {
        // The markets found, appended to the spinner's list on the UI thread
        ArrayList<String> rows = new ArrayList<String>();
        ArrayAdapter<String> adapter;

        BackTaskMarche(ArrayAdapter<String> adapter) {
            this.adapter = adapter;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            String json = "";
            // sending data to server and get response
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(Config.URL_MARCHESPINNER);
                HttpResponse resp = httpclient.execute(httppost);
                // Stored in the shared Config.STATUT, which onPostExecute checks and then resets.
                Config.STATUT = resp.getStatusLine().getStatusCode();

                // Only a 200 reply has its body read; for any other status, json stays empty.
                if (Config.STATUT == 200) {
                /* Checking response */
                    HttpEntity entity = resp.getEntity();
                    InputStream is = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null)
                        json += line;
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // An empty json string makes this constructor throw, so a non-200 status or an IO
                // failure before any data skips the toast below and ends in the catch. The toast
                // here is reached for a 200 reply holding an empty array.
                JSONArray arr = new JSONArray(json);
                if (arr.length() == 0 || Config.STATUT != 200) {
                    // Toasts must be shown from the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();
                        }
                    });
                }else{
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject p = arr.getJSONObject(i);
                        // Matches are collected into rows off the main thread; only onPostExecute
                        // copies them into the shared list, because the spinner's adapter reads
                        // that list on the main thread.
                        if(p.getString("ch8").equalsIgnoreCase(idpaysmarche))
                        rows.add(p.getString("ch1") + " " + p.get("ch2"));
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            Config.listItemsMarchepar.addAll(rows);
            adapter.notifyDataSetChanged();
            // The status is reset to 200 once the task ends, so that other loaders do not
            // take this task's failure for their own.
            if(Config.STATUT != 500 && Config.STATUT != 504 && Config.STATUT != 503){
                Config.STATUT = 200;
            } else {
                Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();
                Config.STATUT = 200;
            }
        }
    }

    /**
     * Fetches all groups and appends them to Config.listItemsGoupe as "ch1 ch2".
     */
    private class BackTaskGroupe extends AsyncTask<Void,Void,Void> {
        ArrayList<String> rows = new ArrayList<String>();
        ArrayAdapter<String> adapter;

        BackTaskGroupe(ArrayAdapter<String> adapter) {
            this.adapter = adapter;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String json = "";
            try {
                HttpResponse resp = new DefaultHttpClient().execute(new HttpPost(Config.URL_GROUPE));
                BufferedReader reader = new BufferedReader(new InputStreamReader(resp.getEntity().getContent(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null)
                    json += line;
                JSONArray arr = new JSONArray(json);
                for (int i = 0; i < arr.length(); i++)
                    rows.add(arr.getJSONObject(i).getString("ch1") + " " + arr.getJSONObject(i).getString("ch2"));
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Appended after the placeholder added before execute, so the placeholder stays at
            // position 0, where the spinner listener expects it.
            Config.listItemsGoupe.addAll(rows);
            adapter.notifyDataSetChanged();
        }
    }

}
