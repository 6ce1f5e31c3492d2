/*
 * Fetches a JSON array of offers from Config.URL_LISTE_OFFRE each time the fragment starts, sorts
 * the entries into four lists, and shows one of them when OK is pressed. The list is chosen by two
 * radio groups: one for nature ("Ani" or "Viv") and one for transaction ("VNT" or anything else).
 * Entries go into the four lists by transaction and by whether the localized goods label is empty.
 * Radio listeners write typeNat and typeOffer, OK copies them into shownNat and shownOffer, and a
 * row tap reads the list they point at. onCreateView must run before onStart, since onStart hides
 * linearLayout and the fetch result is pushed into listView.
 */
package zenvotia.sim2gmcommerce;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListeOfferFragment extends Fragment {
    RadioGroup typeNatRadioGroup, typeTransRadioGroup;
    LinearLayout linearLayout;
    Button monBouton;
    ListView listView;
    /**
     * Each of the four lists holds one map per offer, keyed by the names set in onPostExecute. The
     * SimpleAdapters built on OK read these same list instances, so they are cleared and refilled
     * in place rather than replaced; otherwise notifyDataSetChanged would redraw a list the
     * adapter no longer holds.
     */
    ArrayList<HashMap<String, String>> listItems_vnt_prod = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> listItems_ach_prod = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> listItems_vnt_ani = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> listItems_ach_ani = new ArrayList<HashMap<String, String>>();
    /**
     * Stays "" until a nature button is checked, and "" makes OK show a toast instead of a list.
     */
    String typeNat = "";
    /**
     * Anything but "VNT" (case ignored) counts as a purchase, including "" when no transaction
     * button was ever checked.
     */
    String typeOffer = "";
    // The nature and transaction of the list OK last showed, which a tapped row belongs to.
    String shownNat = "", shownOffer = "";
    Context context;
    ListAdapter venteAdapter, achatAdapter;
    /**
     * Overwritten on every tap and read only inside the item click handler.
     */
    int pos = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View inflater_view = inflater.inflate(R.layout.fragment_liste_offer, container, false);
        // This context is reused for the adapters, toasts and dialogs, and by BackTask's error
        // toast.
        context = inflater_view.getContext();
        typeTransRadioGroup = inflater_view.findViewById(R.id.ListTransac_radio_group);
        typeNatRadioGroup = inflater_view.findViewById(R.id.ListTypeNat_radio_group);
        linearLayout = inflater_view.findViewById(R.id.linear_layout);
        monBouton = inflater_view.findViewById(R.id.btn_ok_listOffer);
        listView = inflater_view.findViewById(R.id.listviewListeOffer);

        // A checked id other than the two listed leaves typeNat unchanged.
        typeNatRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.TypeAni_radio_btn_list:
                        typeNat = "Ani";
                        break;
                    case R.id.natProd_radio_btn_list:
                        typeNat = "Viv";
                        break;
                }
            }
        });

        typeTransRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.buying_radio_btn_list:
                        typeOffer = "ACH";
                        break;
                    case R.id.selling_radio_btn_list:
                        typeOffer = "VNT";
                        break;
                }
            }
        });

        monBouton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list area becomes visible on every OK press, even when the nature is missing
                // and only the toast appears.
                linearLayout.setVisibility(View.VISIBLE);
                shownNat = typeNat;
                // Normalizes the transaction to exactly "VNT" or "ACH": typeOffer "vnt" gives
                // "VNT", and "" or "ACH" gives "ACH", so the tap handler's switch always hits a
                // case.
                shownOffer = typeOffer.equalsIgnoreCase("VNT") ? "VNT" : "ACH";
                // This match is exact and case-sensitive, unlike the transaction checks, so ""
                // falls to default and the previously set adapter stays in listView.
                switch (typeNat) {
                    case "Ani":
                        if (typeOffer.equalsIgnoreCase("VNT")) {
                            // Columns map to row views in order: animal lists show "lib_typeani"
                            // and product lists "lib_natproduit" in R.id.produit, matching the key
                            // onPostExecute puts into that kind of map.
                            venteAdapter = new SimpleAdapter(context, listItems_vnt_ani, R.layout.item_liste_offer,
                                            new String[]{"libelle", "lib_typeani", "quantite", "prix"},
                                            new int[]{R.id.libelle, R.id.produit, R.id.qte, R.id.prix});
                            listView.setAdapter(venteAdapter);
                        } else {
                            achatAdapter = new SimpleAdapter(context, listItems_ach_ani, R.layout.item_liste_offer,
                                            new String[]{"libelle", "lib_typeani", "quantite", "prix"},
                                            new int[]{R.id.libelle, R.id.produit, R.id.qte, R.id.prix});
                            listView.setAdapter(achatAdapter);
                        }
                        break;
                    case "Viv":
                        if (typeOffer.equalsIgnoreCase("VNT")) {
                            venteAdapter = new SimpleAdapter(context, listItems_vnt_prod, R.layout.item_liste_offer,
                                    new String[]{"libelle", "lib_natproduit", "quantite", "prix"},
                                    new int[]{R.id.libelle, R.id.produit, R.id.qte, R.id.prix});
                            listView.setAdapter(venteAdapter);
                        } else {
                            achatAdapter = new SimpleAdapter(context, listItems_ach_prod, R.layout.item_liste_offer,
                                            new String[]{"libelle", "lib_natproduit", "quantite", "prix"},
                                            new int[]{R.id.libelle, R.id.produit, R.id.qte, R.id.prix});
                            listView.setAdapter(achatAdapter);
                        }
                        break;
                    default:
                        Toast.makeText(context, R.string.fait_un_choix_avant_de_valider, Toast.LENGTH_LONG).show();
                }

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the list that OK last showed, whatever the radio groups hold
                // now.
                pos = position;
                String desc;
                String marchandise;
                String prix;
                String quantite;
                String contact, dateOffre, dateValide, pointFocal;
                // OK shows the purchase list for any transaction other than "VNT", so shownOffer is
                // "VNT" or "ACH".
                switch (shownOffer) {
                    case "VNT":
                        if (shownNat.equalsIgnoreCase("Ani")) {
                            // Each detail line is a localized label plus one map value. The price
                            // also gets ",00 XOF " appended, so a "prix" of "1500" is shown as the
                            // price label, " : ", then "1500,00 XOF ".
                            dateOffre =  getString(R.string.date_de_loffre_)+ listItems_vnt_ani.get(pos).get("dateOffre");
                            dateValide = getString(R.string.date_de_validite_) + listItems_vnt_ani.get(pos).get("dateValide");
                            pointFocal = getString(R.string.pt_focal_) + listItems_vnt_ani.get(pos).get("acteur");
                            contact = getString(R.string.contact_) + listItems_vnt_ani.get(pos).get("coordonne");
                            desc = getString(R.string.description) + " : " + listItems_vnt_ani.get(pos).get("libelle");
                            marchandise =  getString(R.string.marchandise_)+ listItems_vnt_ani.get(pos).get("lib_typeani");
                            quantite =  getString(R.string.quantit) + " : " + listItems_vnt_ani.get(pos).get("quantite");
                            prix = getString(R.string.prix) + " : " + listItems_vnt_ani.get(pos).get("prix") + ",00 XOF ";
                        } else {
                            dateOffre =  getString(R.string.date_de_loffre_)+ listItems_vnt_prod.get(pos).get("dateOffre");
                            dateValide = getString(R.string.date_de_validite_) + listItems_vnt_prod.get(pos).get("dateValide");
                            pointFocal = getString(R.string.pt_focal_) + listItems_vnt_prod.get(pos).get("acteur");
                            contact = getString(R.string.contact_) + listItems_vnt_prod.get(pos).get("coordonne");
                            desc = getString(R.string.description) + " : " + listItems_vnt_prod.get(pos).get("libelle");
                            marchandise = getString(R.string.marchandise_) + listItems_vnt_prod.get(pos).get("lib_natproduit");
                            quantite = getString(R.string.quantit) + " : " + listItems_vnt_prod.get(pos).get("quantite");
                            prix = getString(R.string.prix) + " : " + listItems_vnt_prod.get(pos).get("prix") + ",00 XOF ";
                        }

                        // A fresh dialog layout is inflated on every tap. Its eight text views
                        // receive, in order: description, goods, quantity, price, offer date,
                        // validity date, focal point and contact.
                        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(context);
                        LayoutInflater inflaterr = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layoutt = inflaterr.inflate(R.layout.alert_dialog_layout,
                                null);
                        TextView it1, it2, it3, it4, it5, it6, it7, it8;
                        it1 = layoutt.findViewById(R.id.itemm1);
                        it2 = layoutt.findViewById(R.id.itemm2);
                        it3 = layoutt.findViewById(R.id.itemm3);
                        it4 = layoutt.findViewById(R.id.itemm4);
                        it5 = layoutt.findViewById(R.id.itemm5);
                        it6 = layoutt.findViewById(R.id.itemm6);
                        it7 = layoutt.findViewById(R.id.itemm7);
                        it8 = layoutt.findViewById(R.id.itemm8);

                        it1.setText(desc);
                        it2.setText(marchandise);
                        it3.setText(quantite);
                        it4.setText(prix);
                        it5.setText(dateOffre);
                        it6.setText(dateValide);
                        it7.setText(pointFocal);
                        it8.setText(contact);

                        myAlertDialog.setView(layoutt);
                        myAlertDialog.setTitle(R.string.detail);
                        // The listener does nothing, so pressing OK only closes the dialog, which
                        // AlertDialog does on its own for a positive button.
                        myAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        myAlertDialog.create().show();
                        break;
                    // Mirrors the "VNT" branch, reading from the two purchase lists instead of the
                    // sale lists.
                    case "ACH":
                        if (shownNat.equalsIgnoreCase("Ani")) {
                            dateOffre =  getString(R.string.date_de_loffre_)+ listItems_ach_ani.get(pos).get("dateOffre");
                            dateValide = getString(R.string.date_de_validite_) + listItems_ach_ani.get(pos).get("dateValide");
                            pointFocal = getString(R.string.pt_focal_) + listItems_ach_ani.get(pos).get("acteur");
                            contact = getString(R.string.contact_) + listItems_ach_ani.get(pos).get("coordonne");
                            desc = getString(R.string.description) + " : " + listItems_ach_ani.get(pos).get("libelle");
                            marchandise =  getString(R.string.marchandise_)+ listItems_ach_ani.get(pos).get("lib_typeani");
                            quantite =  getString(R.string.quantit) + " : " + listItems_ach_ani.get(pos).get("quantite");
                            prix = getString(R.string.prix) + " : " + listItems_ach_ani.get(pos).get("prix") + ",00 XOF ";
                        } else {
                            dateOffre =  getString(R.string.date_de_loffre_) + listItems_ach_prod.get(pos).get("dateOffre");
                            dateValide = getString(R.string.date_de_validite_) + listItems_ach_prod.get(pos).get("dateValide");
                            pointFocal = getString(R.string.pt_focal_) + listItems_ach_prod.get(pos).get("acteur");
                            contact = getString(R.string.contact_) + listItems_ach_prod.get(pos).get("coordonne");
                            desc = getString(R.string.description) + " : " + listItems_ach_prod.get(pos).get("libelle");
                            marchandise = getString(R.string.marchandise_) +  listItems_ach_prod.get(pos).get("lib_natproduit");
                            quantite = getString(R.string.quantit) + " : " + listItems_ach_prod.get(pos).get("quantite");
                            prix = getString(R.string.prix) + " : " + listItems_ach_prod.get(pos).get("prix") + ",00 XOF ";
                        }

                        AlertDialog.Builder myAlertDialog1 = new AlertDialog.Builder(context);
                        LayoutInflater inflater1 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout1 = inflater1.inflate(R.layout.alert_dialog_layout,
                                null);
                        TextView itt1, itt2, itt3, itt4, itt5, itt6, itt7, itt8;
                        itt1 = layout1.findViewById(R.id.itemm1);
                        itt2 = layout1.findViewById(R.id.itemm2);
                        itt3 = layout1.findViewById(R.id.itemm3);
                        itt4 = layout1.findViewById(R.id.itemm4);
                        itt5 = layout1.findViewById(R.id.itemm5);
                        itt6 = layout1.findViewById(R.id.itemm6);
                        itt7 = layout1.findViewById(R.id.itemm7);
                        itt8 = layout1.findViewById(R.id.itemm8);

                        itt1.setText(desc);
                        itt2.setText(marchandise);
                        itt3.setText(quantite);
                        itt4.setText(prix);
                        itt5.setText(dateOffre);
                        itt6.setText(dateValide);
                        itt7.setText(pointFocal);
                        itt8.setText(contact);

                        myAlertDialog1.setView(layout1);
                        myAlertDialog1.setTitle(R.string.detail);
                        myAlertDialog1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        myAlertDialog1.create().show();
                        break;
                }
            }
        });
        return inflater_view;
    }
    @Override
    public void onStart() {
        super.onStart();
        // The list is hidden on every start until OK is pressed again, while a new fetch replaces
        // the data behind it.
        linearLayout.setVisibility(View.INVISIBLE);
        // A new task is needed each time, because an AsyncTask instance can be executed only once.
        new BackTask().execute(Config.URL_LISTE_OFFRE);
    }
    /**
     * Takes the URL as its single parameter and returns the response body as one string.
     * doInBackground runs off the main thread, and onPostExecute runs on the main thread, so the
     * four lists and the views are only changed there.
     */
    private class BackTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // On any failure the partly read or empty text is still returned, and onPostExecute
            // then decides through JSON parsing whether it is usable.
            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                InputStream is;
                connection.setDoInput(true);
                // A POST is sent with no body. Only the connect timeout is set, 2 * 1000 = 2000
                // ms, so reading the answer has no timeout of its own here.
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Accept-Charset", "UTF-8");
                connection.setConnectTimeout(2 * 1000);
                connection.connect();

                is = new BufferedInputStream(connection.getInputStream());

                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;

                // Lines are joined with no separator, which leaves JSON structure intact as long
                // as no string value spans lines.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

                // If an exception is thrown earlier, this disconnect is skipped.
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // An empty result from a failed fetch makes this constructor throw before the
                // clears below, so the old offers survive a network failure.
                JSONArray jArray = new JSONArray(result.toString());
                // The offers are fetched again on every onStart, so drop the previous ones
                listItems_vnt_prod.clear();
                listItems_vnt_ani.clear();
                listItems_ach_prod.clear();
                listItems_ach_ani.clear();
                //Extract data...
                for (int i = 0; i < jArray.length(); i++) {
                    // getString throws if a key is missing in any entry; that happens after the
                    // clears, so the lists then keep only the entries read before the bad one.
                    JSONObject jObject = jArray.getJSONObject(i);
                    // "ch7" is the transaction code compared with "VNT" below; the other keys are
                    // copied as text into the row map.
                    String typeOffre = jObject.getString("ch7");
                    String desc = jObject.getString("ch4");
                    String marchandise, libelle_produit;
                    // The goods and product labels come from a pair of fields chosen by device
                    // language. A French device reads "ch14" and "ch15", and any other language
                    // reads "ch10" and "ch11".
                    if(Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
                        marchandise = jObject.getString("ch14");
                        libelle_produit = jObject.getString("ch15");
                    }else {
                        marchandise = jObject.getString("ch10");
                        libelle_produit = jObject.getString("ch11");
                    }
                    String quantite = jObject.getString("ch6");
                    String prix = jObject.getString("ch5");
                    String contact, pointFocal, dateOffre, dateValide;
                    dateOffre = jObject.getString("ch2");
                    dateValide = jObject.getString("ch3");
                    pointFocal = jObject.getString("ch1");
                    contact = jObject.getString("ch9");

                    HashMap<String, String> map;

                    // A new map per entry, so each list row owns its own map.
                    map = new HashMap<>();
                    map.put("libelle", desc);
                    map.put("type_offre", typeOffre);
                    map.put("quantite", quantite);
                    map.put("prix", prix);
                    map.put("dateOffre", dateOffre);
                    map.put("dateValide", dateValide);
                    map.put("acteur", pointFocal);
                    map.put("coordonne", contact);

                    // Sorting rule: "VNT" (case ignored) goes to a sale list and any other code to
                    // a purchase list. A non-empty goods label goes to a product list under
                    // "lib_natproduit"; otherwise the product label goes to an animal list under
                    // "lib_typeani". Example: code "vnt" with goods "" ends up in
                    // listItems_vnt_ani. Each map gets only one of the two label keys.
                    if (typeOffre.equalsIgnoreCase("VNT")) {
                        if (!marchandise.isEmpty()) {
                            map.put("lib_natproduit", marchandise);
                            listItems_vnt_prod.add(map);
                        } else {
                            map.put("lib_typeani", libelle_produit);
                            listItems_vnt_ani.add(map);
                        }
                    } else {
                        if (!marchandise.isEmpty()) {
                            map.put("lib_natproduit", marchandise);
                            listItems_ach_prod.add(map);
                        } else {
                            map.put("lib_typeani", libelle_produit);
                            listItems_ach_ani.add(map);
                        }
                    }
                }

            } catch (JSONException e) {
                // A failed fetch or a bad answer is logged and told to the user, and the screen
                // keeps whatever the lists already hold.
                Log.e("JSON Parser", "Erreur parsing data" + e.toString());
                Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();
            }
            // A list shown before this reload has just changed under its adapter.
            if (listView.getAdapter() != null) {
                ((SimpleAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        }
    }
}
