/*
 * Loads a list of records from a server as a JSON array, keeps only some of them, and shows them
 * in a ListView, where tapping a row opens a details dialog that can post a request for that
 * record. onStart clears listItems and starts a BackTask, which downloads on a background thread
 * and, in onPostExecute, fills listItems and binds a SimpleAdapter to listView. A row click stores
 * the row's code and mail in codeoper and mail, then the dialog's positive button calls valider.
 * valider posts those fields with Volley and, on a matching reply, clears the list and starts a
 * new BackTask. onCreateView must have set context and listView before any onPostExecute runs.
 */
package zenvotia.sim2gmcommerce;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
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

public class Parametre2Fragment extends Fragment {
    /**
     * Each map is one row keyed by code, nom, fonction, nat, num, sexe, naiss, mail, datecre and
     * groupe. The SimpleAdapter is built on this same list object, so clearing it and calling
     * notifyDataSetChanged empties the visible list.
     */
    ArrayList<HashMap<String, String>> listItems = new ArrayList<HashMap<String, String>>(); // Variable global pour HashMap
    ListView listView; //Listview pricipal
    Context context;
    /**
     * Row index of the last click. It equals the index in listItems because the adapter shows
     * listItems in the same order.
     */
    int pos = 0 ; //Position in the listview
    /**
     * Stays null until the first load that yields at least one row, which is why onStart checks
     * for null before notifying.
     */
    ListAdapter adapter;
    /**
     * codeoper and mail hold the last clicked row's values. getParams reads them only when the
     * request is sent, and the reply check compares against codeoper.
     */
    String codeoper="";
    String mail="";
    /**
     * Always sent as "groupe" in valider. The local groupe in onPostExecute shadows this name and
     * does not change it.
     */
    String groupe="PRO";

    /**
     * The framework recreates fragments through a public no-argument constructor, so no state is
     * passed in here.
     */
    public Parametre2Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs after onCreateView, so context and listView are set by the time
        // onPostExecute uses them.
        BackTask bt = new BackTask();
        // onPostExecute only appends, so the list is cleared first. Otherwise each return to the
        // fragment would duplicate the rows. After clear() the isEmpty() check is always true.
        // The list shown is told at once that it is empty.
        listItems.clear();
        // The cast is needed because ListAdapter has no notifyDataSetChanged.
        if (adapter != null) ((SimpleAdapter) adapter).notifyDataSetChanged();
        if (listItems.isEmpty()) {
            bt.execute(Config.URL_FOR_DEVALIDE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView=inflater.inflate(R.layout.fragment_parametre2, container, false);

        // Kept for the dialogs, toasts, the adapter and the Volley queue used later, all of which
        // run after this method.
        context = rootView.getContext();

        listView = rootView.findViewById(R.id.listviewpar2);

        // listview Item Click Listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                pos = position ;
                // The click copies the row's values into labelled strings for the dialog, for
                // example the code label followed by the "code" value.
                String id1=getString(R.string.code_)+listItems.get(pos).get("code");
                // Saved for valider, which sends it as "codeoper" and compares the server reply
                // with it.
                codeoper=listItems.get(pos).get("code");
                String id2=getString(R.string.nom_)+listItems.get(pos).get("nom");
                String id3=getString(R.string.fonction)+" : "+listItems.get(pos).get("fonction");
                String id4=getString(R.string.nationalite_)+listItems.get(pos).get("nat");
                String id5=getString(R.string.t_l_phone)+" : "+listItems.get(pos).get("num");
                String id6=getString(R.string.sexe_)+listItems.get(pos).get("sexe");
                String id7=getString(R.string.date_de_naissance)+" : "+listItems.get(pos).get("naiss");
                String id8=getString(R.string.email_)+listItems.get(pos).get("mail");
                // Saved for valider, which sends it as "username".
                mail=listItems.get(pos).get("mail");
                String id9=getString(R.string.date_creation)+" "+listItems.get(pos).get("datecre");

                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                // The dialog body is a custom layout. The strings are placed into its TextViews
                // one by one.
                View vt=inflater.inflate(R.layout.alert_dialog_param2,null);

                TextView itm1=vt.findViewById(R.id.itempar12);
                itm1.setText(id1);

                TextView itm2=vt.findViewById(R.id.itempar22);
                itm2.setText(id2);

                TextView itm3=vt.findViewById(R.id.itempar32);
                itm3.setText(id3);

                TextView itm4=vt.findViewById(R.id.itempar42);
                itm4.setText(id4);

                TextView itm5=vt.findViewById(R.id.itempar52);
                itm5.setText(id5);

                TextView itm6=vt.findViewById(R.id.itempar62);
                itm6.setText(id6);

                TextView itm8=vt.findViewById(R.id.itempar82);
                itm8.setText(id8);

                TextView itm9=vt.findViewById(R.id.itempar92);
                itm9.setText(id9);

                builder.setView(vt);

                builder.setTitle(R.string.detail);
                //Button Devalider
                builder.setPositiveButton(R.string.devalider,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends the request for the row stored in codeoper and mail.
                                valider();
                            }
                        });
                // The empty listener is enough to close the dialog, since AlertDialog buttons
                // dismiss it by default.
                builder.setNegativeButton(R.string.annuler,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            }
        });

        return rootView;
    }


    /**
     * Success means a non-empty JSON array whose first object's "ch3" equals codeoper, ignoring
     * case. Only then is the list reloaded. A non-JSON reply is told as a connection error.
     */
    private void valider(){
        StringRequest request = new StringRequest(Request.Method.POST, Config.URL_FOR_DROIT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null activity means the fragment is detached. getString would then throw, so
                // the reply is dropped.
                if (getActivity() == null) return;
                try {
                    // An empty string or an HTML error page fails here and goes to the catch,
                    // which shows the connection error.
                    JSONArray ja = new JSONArray(response);
                    if (ja.length() == 0) {
                        Toast.makeText(context,getString(R.string.erreur_de_connexion), Toast.LENGTH_LONG).show();
                    } else {
                        JSONObject jo = ja.getJSONObject(0);
                        String code = jo.getString("ch3");
                        // Fails with JSONException if "ch1" is missing
                        jo.getString("ch1");
                        // When the codes differ, nothing is shown and the list is not reloaded.
                        if (code.equalsIgnoreCase(codeoper)){
                            Toast.makeText(context, R.string.validation_ok, Toast.LENGTH_LONG).show();
                            BackTask bt = new BackTask();
                            // The old rows disappear at once, before the reload finishes.
                            // onPostExecute then builds a new adapter over the refilled list.
                            listItems.clear();
                            ((SimpleAdapter) adapter).notifyDataSetChanged();
                            bt.execute(Config.URL_FOR_DEVALIDE);
                        }

                    }// Fin Else

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these pairs as a form-encoded POST body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("codeoper", codeoper);
                params.put("username",mail);
                params.put("groupe",groupe);
                // The value sent is a single space, not an empty string.
                params.put("marche", " ");

                return params;
            }
        };
        //Request a string response from the provided URL.
        //Start the queue
        request.setRetryPolicy(new DefaultRetryPolicy(Config.MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The retry policy above uses Config.MY_SOCKET_TIMEOUT_MS as the timeout and zero retries,
        // so a slow or failed reply reaches onErrorResponse once. Volley calls the listeners on
        // the main thread.
        AppSingleton.getInstance(context).addToRequestQueue(request,"register");
    }



    /**
     * An AsyncTask runs only once, so every load creates a new BackTask. doInBackground runs off
     * the main thread, and onPostExecute runs on it and updates the views.
     */
    private class BackTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // On any exception, the text read so far is returned, possibly "". That fails JSON
            // parsing in onPostExecute and ends in the no-data dialog.
            InputStream is = null;
            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL(params[0]);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Accept-Charset", "UTF-8");

                //set timeout in milisecond
                conn.setConnectTimeout(2000);
                // Only the connect timeout of 2000 ms is set, so the read uses the platform
                // default.
                conn.connect();

                is = new BufferedInputStream(conn.getInputStream());
                // The stream is decoded with the platform default charset.
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String temp;

                // readLine drops line breaks, so the lines are joined with nothing between them.
                // This keeps a JSON array intact.
                while((temp=br.readLine()) != null)
                {
                    result.append(temp);
                }
                // Reached only when no exception was thrown.
                conn.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result.toString();
        }

        @Override
        protected void onPostExecute(String result){
            try {
                // Each element must be an object with keys ch1 to ch7 and ch9 to ch12.
                JSONArray ja = new JSONArray(result);
                JSONObject jo = null;

                //Insert data from DB inte the ArrayList
                for (int i =0; i<ja.length();i++){
                    jo=ja.getJSONObject(i);

                    // A missing key throws JSONException, which stops the loop. Rows added before
                    // it stay in listItems and are still shown.
                    String statut = jo.getString("ch12");
                    // The status is the last character of "ch12", for example "ch12" = "2A" gives
                    // "A". An empty "ch12" gives "".
                    String codestat=statut.substring(Math.max(0, statut.length() - 1));
                    String code=jo.getString("ch1");
                    String nom = jo.getString("ch2");
                    String fonction=jo.getString("ch3");
                    String nat = jo.getString("ch4");
                    String num=jo.getString("ch5");
                    String sexe = jo.getString("ch6");
                    String naiss=jo.getString("ch7");
                    String mail=jo.getString("ch9");
                    String datecre=jo.getString("ch10");
                    // The value is stored in the row but not displayed in the list.
                    String groupe=jo.getString("ch11");
                    //Store the data to the list
                    HashMap<String,String> item = new HashMap<String, String>();//Nouvelle HashMap
                    item.put("code",code);
                    item.put("nom", nom);
                    item.put("fonction",fonction);
                    item.put("nat",nat);
                    item.put("num",num);
                    item.put("sexe",sexe);
                    item.put("naiss",naiss);
                    item.put("mail",mail);
                    item.put("datecre",datecre);
                    item.put("groupe",groupe);

                    // Rows whose status is A or P, in any case, are skipped. For example, "ch12" =
                    // "3B" gives "B", which passes this test. An empty status also passes.
                    if ((!codestat.equalsIgnoreCase("A"))&&(!codestat.equalsIgnoreCase("P"))){
                        //Run only if the nationality matches Config.NAT or the group is SUT
                        if (Config.NAT.equalsIgnoreCase(jo.getString("ch4"))||Config.GROUPE.equalsIgnoreCase("SUT")){
                            //Add the item to the list
                            listItems.add(item);
                        }
                    }

                }

            } catch (JSONException e) {
                    Log.e("JSON Parser", "Erreur parsing data" + e.toString());
            }


            //If listItems contains HashMap
            if(!listItems.isEmpty()){
                // The from and to arrays pair up by index: nom, fonction, nat and num fill the
                // four TextViews of item_param in that order.
                String[] from = {"nom","fonction","nat","num"};//STRING ARRAY

                //Id of the TExtView
                int[] to = {R.id.refpar,R.id.meanTranspar,R.id.typepar,R.id.loading_ptpar};//INT ARRAY

                // A new adapter is made on every non-empty load. valider reuses the field to
                // notify it.
                adapter = new SimpleAdapter(context,listItems,R.layout.item_param,from,to);

                listView.setAdapter(adapter);

            }else{
                //If Dynamique livleview  is empty
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                //Title
                builder.setTitle(R.string.info);

                //Content
                builder.setMessage(R.string.aucune_donnees);

                //Button OK
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                // show() creates and displays the dialog in one call, so the icon is set on the
                // dialog already showing.
                AlertDialog alert = builder.show();
                alert.setIcon(R.drawable.ic_warning_black_24dp);
            }
        }

    }

}
