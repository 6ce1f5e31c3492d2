/*
 * Shows a list of people fetched from the backend and a detail dialog for the one tapped. Each
 * onStart empties listItems and starts a BackTask, which posts to URL_FOR_FOCALPOINT off the main
 * thread and returns the raw response text; onPostExecute parses it into one map per person,
 * appends them to listItems and sets a new SimpleAdapter on the list. The click handler reads the
 * same listItems, so row positions in the list and indexes in listItems line up.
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

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class FocalPointFragment extends Fragment {

    /**
     * context is taken from the inflated view and later used for the dialog, toasts and the
     * adapter, so it is null until onCreateView has run.
     */
    Context context;
    ListView listView;
    ListAdapter adapter;

    /**
     * Index of the last tapped row, set before it is used to read listItems.
     */
    int pos = 0;

    /**
     * Backs both the adapter and the click handler; keys are nom, fonction, nationnalite, mail,
     * tel and dateN.
     */
    ArrayList<HashMap<String, String>> listItems = new ArrayList<>();

    public FocalPointFragment() {
        // Required empty public constructor
    }


    @Override
    public void onStart() {
        super.onStart();
        // execute BackTask() a tache de fond
        BackTask bt = new BackTask();
        // Clearing before each reload keeps a second start from appending the same people again;
        // the adapter is null on the very first start, hence the check.
        listItems.clear();
        if (adapter != null) ((SimpleAdapter) adapter).notifyDataSetChanged();
        bt.execute(Config.URL_FOR_FOCALPOINT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_focal_point, container, false);

        context = view.getContext();

        listView = view.findViewById(R.id.listviewFpoint);




        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works because the adapter was built on listItems itself, so position n is map n.
                pos = position;

                String nom = getString(R.string.nom_complet_) + listItems.get(pos).get("nom");
                String nation = getString(R.string.nationalite_) + listItems.get(pos).get("nationnalite");
                String tel = getString(R.string.t_l_phone) + " : " + listItems.get(pos).get("tel");
                String mail = getString(R.string.email_) + listItems.get(pos).get("mail");


                AlertDialog.Builder allBuilder = new AlertDialog.Builder(context);
                LayoutInflater dialogInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View dialogView = dialogInflater.inflate(R.layout.alert_dialog_layout_focal, null);

                TextView item1 = dialogView.findViewById(R.id.item11);
                item1.setText(nom);
                TextView item2 = dialogView.findViewById(R.id.item22);
                item2.setText(nation);
                TextView item3 = dialogView.findViewById(R.id.item33);
                item3.setText(tel);
                TextView item4 = dialogView.findViewById(R.id.item44);
                item4.setText(mail);

                allBuilder.setView(dialogView);
                allBuilder.setTitle(R.string.detail);
                // The listener does nothing; the dialog closes on its own when the button is
                // pressed.
                allBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                });

                // Create it by calling .create()
                AlertDialog dialog = allBuilder.create();
                dialog.show();
            }
        });


        return view;
    }


    // BackTask est une class qui permet d'executé une tech en arrier plant
    // le premier carractere(String): c'est pour passé des informtitons lor de l'execution de la tache
    // le troisiéme caractré(String): c'est type de la valeur que la tache doit return(returner) en suite
    private class BackTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Sends a POST with no body and a 2000 ms (2 second) connect timeout, then joins every
         * response line with no separator between them. Any failure is only printed, and whatever
         * was read so far, often an empty string, is returned, so errors surface later as a JSON
         * parse failure.
         */
        @Override
        protected String doInBackground(String... params) {
            URL url = null;                                   // URL
            HttpURLConnection con;                            // Connection Manager
            StringBuilder sb = new StringBuilder();           // String Builder

            try {
                url = new URL(params[0]);                     // Param Url
                con = (HttpURLConnection) url.openConnection();
                con.setDoInput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Accept-Charset", "UTF-8");
                con.setConnectTimeout(2000 /* milliseconds */);
                con.connect();
                BufferedInputStream in = new BufferedInputStream(con.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String stream;
                while ((stream = reader.readLine()) != null){
                    sb.append(stream);
                }
                con.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return sb.toString();
        }


        /**
         * Runs on the main thread, so it can touch listView and show a toast.
         */
        @Override
        protected void onPostExecute(String result) {
            String email, tel, nom, fonction ,nation, date_n;

            try {
                // Expects a JSON array of objects with keys ch1 to ch6; an empty or non-array
                // response throws here, and a missing key throws part-way through, leaving the
                // people already parsed in listItems.
                JSONArray jsonArray = new JSONArray(result.toString());
                int j = 0;
                while (j < jsonArray.length()) {

                    JSONObject object = jsonArray.getJSONObject(j);
                    nom = object.getString("ch1");
                    fonction = object.getString("ch5");
                    nation = object.getString("ch3");
                    email = object.getString("ch4");
                    tel = object.getString("ch2");
                    date_n = object.getString("ch6");

                    HashMap<String, String> map = new HashMap<>();
                    map.put("nom", nom);
                    map.put("fonction", fonction);
                    map.put("nationnalite", nation);
                    map.put("mail", email);
                    map.put("tel", tel);
                    map.put("dateN", date_n);

                    listItems.add(map);
                    j++;
                }

            } catch (JSONException e) {
                Log.e("JSON Parser", "Erreur parsing data" + e.toString());
                Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();
            }

            // Builds a new adapter on every load, even after a parse error, so the list always
            // shows what listItems holds; the tel value is bound to the view with id mail_focal.
            adapter=new SimpleAdapter(context, listItems, R.layout.item_focal,
                    new String[]{"nom","fonction","tel"}, new int[]{R.id.nom_focal,R.id.fonction_focal,R.id.mail_focal});

            listView.setAdapter(adapter);

        }
    }

}
