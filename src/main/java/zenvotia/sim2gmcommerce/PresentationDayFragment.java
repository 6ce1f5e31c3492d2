/*
 * Loads a day's presentation records from a JSON endpoint, filters them for the signed-in user's
 * group, and lists them in a ListView; each row can then be edited, validated, rejected or deleted
 * through server calls. onCreateView stores the view's Context in the fragment field context and
 * starts DataRetriever.retrieve, which attaches a ListViewAdapter when the network reply arrives.
 * The adapter binds each Presentation to a row and hangs the click and long-click dialogs on it.
 * Those dialogs call Modifier, Envoyer or Supprimer, which POST through Volley and, on success,
 * open AcceuilActivity and finish the current activity. All dialogs, toasts and requests read
 * context, so onCreateView must run before any of them.
 */
package zenvotia.sim2gmcommerce;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class PresentationDayFragment extends Fragment {
    /**
     * Fetches the list asynchronously and hands it to a new ListViewAdapter; nothing is returned
     * to the caller, and the ListView only gets an adapter once a reply has been parsed.
     */
    public class DataRetriever {

        /**
         * Context passed on to the adapter for inflating rows; the dialogs shown from the
         * callbacks use the fragment's context field instead.
         */
        private final Context c;

        /**
         * Replaced by a fresh adapter after each parsed reply; it is not reused or updated in
         * place.
         */
        private ListViewAdapter adapter;

        public DataRetriever(Context c) {
            this.c = c;
        }

        /**
         * Returns as soon as the request is queued; the ListView is filled later in onResponse, or
         * left without an adapter on a network or JSON failure.
         */
        public void retrieve(final ListView listView) {

            // Created per call and final so the anonymous listener can add to it; every retrieve
            // call therefore builds its own independent list.
            final ArrayList<Presentation> presentations = new ArrayList<Presentation>();

            // GETs Config.URL_FOR_PRESENTATIONDAY at medium priority and has the body parsed as a
            // JSONArray before onResponse is called.
            AndroidNetworking.get(Config.URL_FOR_PRESENTATIONDAY)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONArray(new JSONArrayRequestListener() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // One try covers all three group branches, so a single record without
                            // one of the keys read below makes getString throw and abandons the
                            // whole reply, including rows already parsed.
                            try {
                                // Config.GROUPE picks the filter, compared ignoring case: "SUT"
                                // keeps every row with a non-zero count, "ADM" also needs ch15 to
                                // match Config.NAT, and any other group needs ch11 to match
                                // Config.CODEOPER.
                                if (Config.GROUPE.equalsIgnoreCase("SUT")) {
                                    for (int i = 0; i < response.length(); i++) {
                                        JSONObject jsonObject = response.getJSONObject(i);

                                        // Every field is read with getString, which turns numeric
                                        // JSON values into text and throws JSONException when the
                                        // key is absent; the ch keys are used exactly as the
                                        // server sends them.
                                        String code = jsonObject.getString("ch1");
                                        String marche = jsonObject.getString("ch4");
                                        String city = jsonObject.getString("ch2");
                                        String date = jsonObject.getString("ch3");
                                        String pays = jsonObject.getString("ch9");
                                        String presentes = jsonObject.getString("ch5");
                                        String collecteur = jsonObject.getString("ch6");
                                        String vendus = jsonObject.getString("ch10");
                                        String codeoper = jsonObject.getString("ch11");
                                        String animal;
                                        // The device's default language decides which key fills
                                        // animal, per record: a French locale reads ch8 and every
                                        // other language reads ch7, so the same record can show a
                                        // different livestock label on two devices.
                                        if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
                                            animal = jsonObject.getString("ch8");

                                        } else {
                                            animal = jsonObject.getString("ch7");

                                        }
                                        String idPays = jsonObject.getString("ch15");
                                        String exportpied = jsonObject.getString("ch13");
                                        String exportvoiture = jsonObject.getString("ch14");
                                        String rejet = jsonObject.getString("ch30");
                                        String valide = jsonObject.getString("ch19");
                                        // collID and animID are never set here, so they stay null
                                        // for every listed row.
                                        Presentation presentation = new Presentation();
                                        presentation.setCode(code);
                                        presentation.setMarche(marche);
                                        presentation.setCity(city);
                                        presentation.setDate(date);
                                        presentation.setPays(pays);
                                        presentation.setCollecteur(collecteur);
                                        presentation.setCodeOper(codeoper);
                                        presentation.setAnimal(animal);
                                        presentation.setIdPays(idPays);
                                        presentation.setPresentes(presentes);
                                        presentation.setVendus(vendus);
                                        presentation.setExportpied(exportpied);
                                        presentation.setExportvoiture(exportvoiture);
                                        presentation.setRejet(rejet);
                                        presentation.setValide(valide);

                                        // A record is kept when at least one of ch5, ch10, ch13
                                        // and ch14 is not the text "0"; for example presentes "0",
                                        // vendus "3" and both exports "0" is kept, while four "0"
                                        // values drop the row. The test is textual, so "00" or an
                                        // empty string counts as non-zero.
                                        if ((!(presentes.equalsIgnoreCase("0")) || !(vendus.equalsIgnoreCase("0")) || !(exportpied.equalsIgnoreCase("0")) || !(exportvoiture.equalsIgnoreCase("0")))) {
                                            presentations.add(presentation);
                                        }
                                    }
                                } else {
                                    // The ADM branch repeats the SUT parsing and adds a country
                                    // match before a row is kept.
                                    if (Config.GROUPE.equalsIgnoreCase("ADM")) {
                                        for (int i = 0; i < response.length(); i++) {
                                            JSONObject jsonObject = response.getJSONObject(i);

                                            String code = jsonObject.getString("ch1");
                                            String marche = jsonObject.getString("ch4");
                                            String city = jsonObject.getString("ch2");
                                            String date = jsonObject.getString("ch3");
                                            String pays = jsonObject.getString("ch9");
                                            String presentes = jsonObject.getString("ch5");
                                            String collecteur = jsonObject.getString("ch6");
                                            String vendus = jsonObject.getString("ch10");
                                            String codeoper = jsonObject.getString("ch11");
                                            String animal;
                                            if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
                                                animal = jsonObject.getString("ch8");

                                            } else {
                                                animal = jsonObject.getString("ch7");

                                            }
                                            String idPays = jsonObject.getString("ch15");
                                            String exportpied = jsonObject.getString("ch13");
                                            String exportvoiture = jsonObject.getString("ch14");
                                            String rejet = jsonObject.getString("ch30");
                                            String valide = jsonObject.getString("ch19");

                                            Presentation presentation = new Presentation();
                                            presentation.setCode(code);
                                            presentation.setMarche(marche);
                                            presentation.setCity(city);
                                            presentation.setDate(date);
                                            presentation.setPays(pays);
                                            presentation.setCollecteur(collecteur);
                                            presentation.setCodeOper(codeoper);
                                            presentation.setAnimal(animal);
                                            presentation.setIdPays(idPays);
                                            presentation.setPresentes(presentes);
                                            presentation.setVendus(vendus);
                                            presentation.setExportpied(exportpied);
                                            presentation.setExportvoiture(exportvoiture);
                                            presentation.setRejet(rejet);
                                            presentation.setValide(valide);

                                            // Both conditions must hold: some count other than
                                            // "0", and ch15 equal to Config.NAT ignoring case; a
                                            // record with vendus "2" but a different country code
                                            // is dropped.
                                            if ((!(presentes.equalsIgnoreCase("0")) || !(vendus.equalsIgnoreCase("0")) || !(exportpied.equalsIgnoreCase("0")) || !(exportvoiture.equalsIgnoreCase("0")))) {
                                                if (Config.NAT.equalsIgnoreCase(idPays)) {
                                                    presentations.add(presentation);
                                                }
                                            }
                                        }
                                    } else {
                                        // Any group other than SUT and ADM lands here and sees
                                        // only the records it created itself.
                                        for (int i = 0; i < response.length(); i++) {
                                            JSONObject jsonObject = response.getJSONObject(i);
                                            String code = jsonObject.getString("ch1");
                                            String marche = jsonObject.getString("ch4");
                                            String city = jsonObject.getString("ch2");
                                            String date = jsonObject.getString("ch3");
                                            String pays = jsonObject.getString("ch9");
                                            String presentes = jsonObject.getString("ch5");
                                            String collecteur = jsonObject.getString("ch6");
                                            String vendus = jsonObject.getString("ch10");
                                            String codeoper = jsonObject.getString("ch11");
                                            String animal;
                                            if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
                                                animal = jsonObject.getString("ch8");

                                            } else {
                                                animal = jsonObject.getString("ch7");

                                            }
                                            String idPays = jsonObject.getString("ch15");
                                            String exportpied = jsonObject.getString("ch13");
                                            String exportvoiture = jsonObject.getString("ch14");
                                            String rejet = jsonObject.getString("ch30");
                                            String valide = jsonObject.getString("ch19");

                                            Presentation presentation = new Presentation();
                                            presentation.setCode(code);
                                            presentation.setMarche(marche);
                                            presentation.setCity(city);
                                            presentation.setDate(date);
                                            presentation.setPays(pays);
                                            presentation.setCollecteur(collecteur);
                                            presentation.setCodeOper(codeoper);
                                            presentation.setAnimal(animal);
                                            presentation.setIdPays(idPays);
                                            presentation.setPresentes(presentes);
                                            presentation.setVendus(vendus);
                                            presentation.setExportpied(exportpied);
                                            presentation.setExportvoiture(exportvoiture);
                                            presentation.setRejet(rejet);
                                            presentation.setValide(valide);

                                            // Same non-zero test as the other branches, followed
                                            // by an owner check: ch11 must equal Config.CODEOPER,
                                            // so with CODEOPER "abc" a record whose ch11 is "ABC"
                                            // is kept and one with "xyz" is not.
                                            if (!(presentes.equalsIgnoreCase("0")) || !(vendus.equalsIgnoreCase("0")) || !(exportpied.equalsIgnoreCase("0")) || !(exportvoiture.equalsIgnoreCase("0"))) {
                                                if (Config.CODEOPER.equalsIgnoreCase(codeoper)) {
                                                    presentations.add(presentation);
                                                }
                                            }
                                        }
                                    }
                                }
                                // An empty result, whether from an empty reply or because every
                                // record was filtered out, shows the info dialog, but execution
                                // continues and an empty adapter is still attached, clearing any
                                // earlier rows.
                                if(presentations.isEmpty()){
                                    AlertDialog.Builder alertbox = new AlertDialog.Builder(context);

                                    alertbox.setTitle(R.string.info);
                                    alertbox.setMessage(R.string.paspresent);
                                    // The OK handler is empty; pressing the button only closes the
                                    // dialog.
                                    alertbox.setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface arg0, int arg1) {

                                                }
                                            });

                                    // The icon is set on the dialog returned by show(), so it
                                    // applies to the dialog already on screen.
                                    final AlertDialog alertDialog = alertbox.show();
                                    alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
                                }
                                // The adapter keeps a reference to presentations, which is not
                                // changed after this point, so the row count stays fixed until the
                                // next retrieve.
                                adapter = new ListViewAdapter(DataRetriever.this.c, presentations);
                                listView.setAdapter(adapter);
                            } catch (JSONException e) {
                                // Malformed JSON or a missing key gives the same "paspresent"
                                // message as an empty result, so the user cannot tell a parse
                                // failure from an empty day; the ListView keeps whatever adapter
                                // it had before.
                                AlertDialog.Builder alertbox = new AlertDialog.Builder(context);

                                alertbox.setTitle(R.string.info);
                                alertbox.setMessage(R.string.paspresent);
                                alertbox.setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface arg0, int arg1) {

                                            }
                                        });

                                final AlertDialog alertDialog = alertbox.show();
                                alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
                            }
                        }

                        // Reached on connection failures and error HTTP statuses; the stack trace
                        // goes to the log and the user sees the same "paspresent" dialog, with no
                        // adapter set.
                        @Override
                        public void onError(ANError error) {
                            // error handling
                            error.printStackTrace();

                            AlertDialog.Builder alertbox = new AlertDialog.Builder(context);

                            alertbox.setTitle(R.string.info);
                            alertbox.setMessage(R.string.paspresent);
                            alertbox.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface arg0, int arg1) {

                                        }
                                    });

                            final AlertDialog alertDialog = alertbox.show();
                            alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
                        }
                    });
        }
    }

    /**
     * Mutable holder for one record's values, all kept as the strings read from JSON; counts are
     * never converted to numbers, and they are displayed and sent back as text.
     */
    class Presentation {

        String code;
        String marche;
        String city;
        String date;
        String pays;
        String collecteur;
        String animal;
        /**
         * No code here writes collID or animID, so their getters return null for rows built by
         * retrieve.
         */
        String collID;
        String animID;
        /**
         * The capitalised field is written by setCodeOper without this, which works because the
         * parameter name differs in case.
         */
        String CodeOper;
        /**
         * valide is private while the other fields are package-private, but every read in this
         * fragment goes through the getters.
         */
        private String valide;
        String rejet;

        public String getIdPays() {
            return idPays;
        }

        public void setIdPays(String idPays) {
            this.idPays = idPays;
        }

        /**
         * Declared after its accessors; field order in the class has no effect on behaviour.
         */
        String idPays;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getMarche() {
            return marche;
        }

        public void setMarche(String marche) {
            this.marche = marche;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getPays() {
            return pays;
        }

        public void setPays(String pays) {
            this.pays = pays;
        }

        public String getCollecteur() {
            return collecteur;
        }

        public void setCollecteur(String collecteur) {
            this.collecteur = collecteur;
        }

        public String getAnimal() {
            return animal;
        }

        public void setAnimal(String animal) {
            this.animal = animal;
        }

        public String getCollID() {
            return collID;
        }

        public void setCollID(String collID) {
            this.collID = collID;
        }

        public String getAnimID() {
            return animID;
        }

        public void setAnimID(String animID) {
            this.animID = animID;
        }

        public String getCodeOper() {
            return CodeOper;
        }

        public void setCodeOper(String codeOper) {
            CodeOper = codeOper;
        }

        public Presentation() {
        }

        public String getRejet() {
            return rejet;
        }

        public void setRejet(String rejet) {
            this.rejet = rejet;
        }

        public String getValide() {
            return valide;
        }

        public void setValide(String valide) {
            this.valide = valide;
        }

        /**
         * The four counts used by the non-zero filter in retrieve and shown or edited in the row
         * dialogs.
         */
        String presentes;
        String exportpied;
        String vendus;
        String exportvoiture;

        public String getPresentes() {
            return presentes;
        }

        public void setPresentes(String presentes) {
            this.presentes = presentes;
        }

        public String getExportpied() {
            return exportpied;
        }

        public void setExportpied(String exportpied) {
            this.exportpied = exportpied;
        }

        public String getVendus() {
            return vendus;
        }

        public void setVendus(String vendus) {
            this.vendus = vendus;
        }

        public String getExportvoiture() {
            return exportvoiture;
        }

        public void setExportvoiture(String exportvoiture) {
            this.exportvoiture = exportvoiture;
        }
    }

    /**
     * Adapts the filtered list to rows of row_model_presentation and attaches the detail dialog on
     * click and the delete dialog on long-click to each row.
     */
    public class ListViewAdapter extends BaseAdapter {

        Context c;
        ArrayList<Presentation> presentations;

        public ListViewAdapter(Context context, ArrayList<Presentation> presentations) {
            this.c = context;
            this.presentations = presentations;
        }

        @Override
        public int getCount() {
            // The size comes straight from the list given to the constructor; an empty list yields
            // an empty ListView.
            return presentations.size();
        }

        @Override
        public Object getItem(int position) {
            // The caller casts the Object back to Presentation; an index outside 0..getCount()-1
            // throws IndexOutOfBoundsException.
            return presentations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it identifies a row only within this adapter and
            // does not follow a record across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // inflate the row layout
            if (v == null) {
                // A new row is inflated only when the ListView has no recycled view to reuse;
                // reused rows come back with the previous record's texts, icon and listeners, all
                // of which are overwritten below.
                LayoutInflater layoutInflater = LayoutInflater.from(c);
                // Passing parent with attachToRoot false lets the row use the ListView's layout
                // parameters while the ListView adds it itself.
                v = layoutInflater.inflate(R.layout.row_model_presentation, parent, false);
            }
            // get TextViews ID's
            ImageView presentationImage = v.findViewById(R.id.teacherImageViewP);
            TextView nameTextView = v.findViewById(R.id.nameTextView);
            // The colour is reapplied on every bind because a recycled row may arrive in any
            // state.
            nameTextView.setTextColor(getResources().getColor(R.color.Brown));
            TextView descriptionTextView = v.findViewById(R.id.descriptionTextView);
            TextView descriptionTextView1 = v.findViewById(R.id.descriptionTextView1);
            TextView descriptionTextView2 = v.findViewById(R.id.descriptionTextView2);
            TextView descriptionTextView3 = v.findViewById(R.id.descriptionTextView3);
            TextView descriptionTextView4 = v.findViewById(R.id.descriptionTextView4);
            TextView text1coll = v.findViewById(R.id.text1coll);
            TextView text2coll = v.findViewById(R.id.text2coll);
            TextView text3coll = v.findViewById(R.id.text3coll);
            TextView text4coll = v.findViewById(R.id.text4coll);
            TextView text5coll = v.findViewById(R.id.text5coll);
            TextView text6coll = v.findViewById(R.id.text6coll);

            // presentation is final, so the click and long-click listeners below capture this row
            // rather than whatever the recycled view shows later.
            final Presentation presentation = (Presentation) getItem(position);

            // put the item's data into the TextViews
            nameTextView.setText(presentation.getPays());
            descriptionTextView.setText(presentation.getMarche());
            descriptionTextView1.setText(presentation.getAnimal());
            descriptionTextView2.setText(presentation.getCollecteur());
            descriptionTextView3.setText(presentation.getPresentes());
            descriptionTextView4.setText(presentation.getVendus());

            // The label texts do not depend on the record but are set on every bind; they come
            // from the fragment's resources, so they follow the app's current locale.
            text1coll.setText(getString(R.string.pays)+" : ");
            text2coll.setText(getString(R.string.march)+" : ");
            text3coll.setText(getString(R.string.betail)+" : ");
            text4coll.setText(getString(R.string.enq)+" : ");
            text5coll.setText(getString(R.string.presentes)+" : ");
            text6coll.setText(getString(R.string.vendus)+" : ");

            // Only a single space in valide means not validated and shows the empty icon; any
            // other value, including an empty string, shows the check mark. For valide " " and
            // rejet " " the row shows the empty icon.
            if (presentation.getValide().equalsIgnoreCase(" ")) {
                presentationImage.setImageResource(R.drawable.iconempty3);
            } else {
                presentationImage.setImageResource(R.drawable.ic_done_black_24dp);
            }

            // Checked after the validation icon so that it overrides it: valide "X" with rejet "R"
            // ends up with the cancel icon, since any rejet other than a single space counts as
            // rejected.
            if (!presentation.getRejet().equalsIgnoreCase(" ")) {
                presentationImage.setImageResource(R.drawable.ic_cancel_black_24dp);
            }

            // Deletion is offered only to the operator who created the record or to the SUT group;
            // returning true consumes the long press so the click listener does not also open the
            // detail dialog.
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(Config.CODEOPER.equalsIgnoreCase(presentation.getCodeOper()) || Config.GROUPE.equalsIgnoreCase("SUT")) {
                        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);

                        alertbox.setTitle(R.string.info);
                        alertbox.setMessage(R.string.supprimer_coll);
                        // The dialog has only a delete button; leaving it by back press or outside
                        // touch sends nothing.
                        alertbox.setPositiveButton(R.string.supp,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // Uses the record code captured when this row was bound,
                                        // not the row's current position.
                                        Supprimer(presentation.getCode());
                                    }
                                });

                        final AlertDialog alertDialog = alertbox.show();
                        alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
                    }else{
                        // Users who are neither the owner nor in SUT get a long toast and no
                        // dialog.
                        Toast.makeText(context, R.string.pas_autorise_a_effectue_cette_action, Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
            });

            // register onClickListener to handle click events on each item
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The detail texts are built when the row is tapped, from the Presentation
                    // captured at bind time, joining string resources and record values with " : "
                    // separators.
                    final String pcode = getString(R.string.code_)+presentation.getCode();
                    final String pmarche = getString(R.string.march)+" : "+presentation.getMarche();
                    final String plocal = getString(R.string.local)+" : "+presentation.getCity()+"/"+presentation.getPays();
                    final String pdate = getString(R.string.dateCol)+ ": "+presentation.getDate();
                    final String pcollecteur = getString(R.string.enq)+" : "+presentation.getCollecteur();
                    final String ppresentes = getString(R.string.presentes)+" : "+presentation.getPresentes();
                    final String pvendues = getString(R.string.vendus)+" : "+presentation.getVendus();
                    final String panimal = getString(R.string.betail)+" : "+presentation.getAnimal();
                    final String pexportpied = getString(R.string.exportPied)+" : "+presentation.getExportpied();
                    final String pexportvoiture = getString(R.string.exportVoiture)+" : "+presentation.getExportvoiture();

                    // Each tap creates the builders and inflates three layouts (details,
                    // validation comment, rejection comment) with a null root, so every dialog
                    // starts with fresh fields and no text left from an earlier tap.
                    AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context);

                    LayoutInflater linf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View inflator = linf.inflate(R.layout.alert_dialog_layout_d, null);
                    AlertDialog.Builder alertDialogComment = new AlertDialog.Builder(context);

                    LayoutInflater linfcomment = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View inflatorcomment = linfcomment.inflate(R.layout.alert_dialog_commentaireval, null);
                    AlertDialog.Builder deAlertDialogComment = new AlertDialog.Builder(context);

                    LayoutInflater tmlinfcomment = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View tminflatorcomment = tmlinfcomment.inflate(R.layout.alert_dialog_comment, null);
                    // The two comment fields belong to different layouts: comment goes with
                    // validation and comment1 with rejection; each is read only when that dialog's
                    // positive button is pressed.
                    final EditText comment = inflatorcomment.findViewById(R.id.comment);
                    final EditText comment1 = tminflatorcomment.findViewById(R.id.comment1);

                    // These buttons live in the detail layout; their starting visibility comes
                    // from that layout and is changed only by the checks below.
                    final Button validerBtn = inflator.findViewById(R.id.btnValider1);
                    final Button rejeterBtn = inflator.findViewById(R.id.btnValiderRejeter);
                    final Button CollectemodBtn = inflator.findViewById(R.id.btnModifB);

                    // The edit button is shown to the record's owner or to SUT; it is never set
                    // VISIBLE anywhere else.
                    if(Config.CODEOPER.equalsIgnoreCase(presentation.getCodeOper()) || Config.GROUPE.equalsIgnoreCase("SUT")){
                        CollectemodBtn.setVisibility(View.VISIBLE);
                    }

                    // Validate and reject appear only while valide is a single space and the group
                    // is SUT or PFOC; a record already marked rejected hides both. For example
                    // SUT, valide " ", rejet " " shows both, while rejet "R" shows neither.
                    if (presentation.getValide().equalsIgnoreCase(" ") && (Config.GROUPE.equalsIgnoreCase("SUT") || Config.GROUPE.equalsIgnoreCase("PFOC"))) {
                        validerBtn.setVisibility(View.VISIBLE);
                        if (presentation.getRejet().equalsIgnoreCase(" ")) {
                            rejeterBtn.setVisibility(View.VISIBLE);
                        } else {
                            rejeterBtn.setVisibility(View.GONE);
                            validerBtn.setVisibility(View.GONE);
                        }
                    } else {
                        validerBtn.setVisibility(View.GONE);
                        rejeterBtn.setVisibility(View.GONE);
                    }
                    // Runs after the owner check so that a validated record (valide neither a
                    // single space nor empty) can no longer be edited, even by its owner or SUT.
                    if(!presentation.getValide().equalsIgnoreCase(" ") && !presentation.getValide().isEmpty()){
                        CollectemodBtn.setVisibility(View.GONE);
                    }
                    if(!presentation.getRejet().equalsIgnoreCase(" ") && !presentation.getRejet().isEmpty()){
                    }

                    TextView itemm11 = inflator.findViewById(R.id.itemm11);
                    itemm11.setText(pcode);
                    TextView itemm22 = inflator.findViewById(R.id.itemm22);
                    itemm22.setText(pmarche);
                    TextView itemm33 = inflator.findViewById(R.id.itemm33);
                    itemm33.setText(plocal);
                    TextView itemm44 = inflator.findViewById(R.id.itemm44);
                    itemm44.setText(pdate);
                    TextView itemm55 = inflator.findViewById(R.id.itemm55);
                    // This detail line is cleared and hidden, so the detail dialog shows no text
                    // for it.
                    itemm55.setText("");
                    itemm55.setVisibility(View.GONE);
                    TextView itemm66 = inflator.findViewById(R.id.itemm66);
                    itemm66.setText(pcollecteur);
                    TextView itemm111 = inflator.findViewById(R.id.itemm111);
                    itemm111.setText(panimal);
                    TextView itemm222 = inflator.findViewById(R.id.itemm222);
                    itemm222.setText(pvendues);
                    TextView itemm333 = inflator.findViewById(R.id.itemm333);
                    itemm333.setText(ppresentes);
                    TextView itemm555d = inflator.findViewById(R.id.itemm55d);
                    itemm555d.setText(pexportvoiture);
                    TextView itemm444 = inflator.findViewById(R.id.itemm444);
                    itemm444.setText(pexportpied);

                    // edit dialog

                    AlertDialog.Builder alertDialogBuilderUserInputmp = new AlertDialog.Builder(context);
                    // The edit form is inflated and pre-filled with the current values before the
                    // user asks for it, so the edit button's handler only has to show it; the
                    // counts are editable text, and nothing checks that they are numeric.
                    LayoutInflater linf1 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View inflators1 = linf1.inflate(R.layout.alert_dialog_modifp_layout, null);
                    TextView tvTest1p = inflators1.findViewById(R.id.itemtvmodif1p);
                    tvTest1p.setText(getString(R.string.march)+" : "+presentation.getMarche());
                    TextView tvTest2p = inflators1.findViewById(R.id.itemtvmodif2p);
                    tvTest2p.setText(getString(R.string.betail)+" : "+presentation.getAnimal());
                    final EditText userInputp2p = inflators1.findViewById(R.id.etpresentmodifp);
                    userInputp2p.setText(presentation.getPresentes());
                    final EditText userInputpv = inflators1.findViewById(R.id.etvendumodifp);
                    userInputpv.setText(presentation.getVendus());
                    final EditText userInputpexpPied = inflators1.findViewById(R.id.etexportepiedmodif);
                    userInputpexpPied.setText(presentation.getExportpied());
                    final EditText userInputpexpVoiture = inflators1.findViewById(R.id.etexportevoituremodif);
                    userInputpexpVoiture.setText(presentation.getExportvoiture());

                    // Only the detail dialog is shown now; the edit and comment dialogs are built
                    // in the button handlers from the views prepared above.
                    alertDialogBuilderUserInput.setView(inflator);
                    alertDialogBuilderUserInput.setTitle(R.string.detail);
                    alertDialogBuilderUserInput.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface arg0, int arg1) {

                                }
                            });
                    // Held in a final local so the three button handlers can dismiss the detail
                    // dialog before opening the next one, leaving only one dialog on screen.
                    final AlertDialog ad = alertDialogBuilderUserInput.create();
                    ad.show();
                    // The edit flow closes the details, shows the pre-filled form, and on confirm
                    // sends the record code with the four counts exactly as typed to Modifier.
                    CollectemodBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ad.dismiss();
                            alertDialogBuilderUserInputmp.setView(inflators1);
                            alertDialogBuilderUserInputmp.setTitle(R.string.modifier);
                            alertDialogBuilderUserInputmp.setPositiveButton(R.string.modifier, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The edited values are read when the button is pressed, not
                                    // when the form was built, so the user's changes are what gets
                                    // sent.
                                    Modifier(presentation.getCode(), userInputp2p.getText().toString(), userInputpv.getText().toString(),
                                            userInputpexpPied.getText().toString(),userInputpexpVoiture.getText().toString());
                                }
                            });
                            AlertDialog ad0 = alertDialogBuilderUserInputmp.create();
                            ad0.show();
                        }
                    });
                    // Validation sends the current user's Config.CODEOPER, not the record's owner
                    // code, with the fixed type "Collecte B" and the text from the validation
                    // comment field.
                    validerBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ad.dismiss();
                            deAlertDialogComment.setView(inflatorcomment);
                            deAlertDialogComment.setTitle(R.string.commentaire);
                            deAlertDialogComment.setPositiveButton(R.string.valider, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Envoyer(Config.CODEOPER, presentation.getCode(), "Collecte B", comment.getText().toString());

                                }
                            });
                            AlertDialog ad0 = deAlertDialogComment.create();
                            ad0.show();
                        }
                    });

                    // Rejection uses the same endpoint as validation but sends the type "RejetB"
                    // and takes its comment from the second comment layout.
                    rejeterBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ad.dismiss();
                            alertDialogComment.setView(tminflatorcomment);
                            alertDialogComment.setTitle(R.string.commentaire);
                            alertDialogComment.setPositiveButton(R.string.valider, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Envoyer(Config.CODEOPER, presentation.getCode(), "RejetB", comment1.getText().toString());
                                }
                            });
                            AlertDialog ad2 = alertDialogComment.create();
                            ad2.show();
                        }
                    });
                }
            });
            // The same View instance is returned whether newly inflated or recycled, now bound to
            // this position's record and listeners.
            return v;
        }
    }

    /**
     * POSTs edited counts for one record as form fields, then reads the status from key ch1 of the
     * first object in the JSON array reply. A matching status shows a toast and reloads through
     * AcceuilActivity; any other status does nothing visible.
     */
    private void Modifier(final String collecteID, final String presentes, final String vendus, final String exportpied, final String exportvoiture) {
        StringRequest strReq = new StringRequest(Request.Method.POST, Config.URL_FOR_MOTIFCOLLP, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply can arrive after the fragment has been detached; getString and
                // getActivity would then fail, so such replies are dropped.
                if (getActivity() == null) return;
                try {
                    JSONArray jas = new JSONArray(response);
                    // An empty array is shown as a connection error, the same message as a failed
                    // request.
                    if (jas.length() == 0) {
                        Toasty.error(context, getString(R.string.erreur_de_connexion), Toast.LENGTH_LONG, true).show();
                    } else {
                        JSONObject jo = jas.getJSONObject(0);
                        String success = jo.getString("ch1");
                        if (success.equalsIgnoreCase("SUCESS")) {
                            Toasty.success(context, getString(R.string.validation_ok), Toast.LENGTH_LONG, true).show();
                            // On success the app opens AcceuilActivity and finishes the current
                            // activity instead of updating the row, so the list is rebuilt from
                            // the server the next time it opens. A reply that comes after the
                            // user left the screen is dropped.
                            Intent intent = new Intent(context, AcceuilActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }
                } catch (JSONException e2) {
                    // A body that is not a JSON array, or a first object without ch1, ends here
                    // and gives the connection error toast.
                    e2.printStackTrace();
                    Toasty.error(context, getString(R.string.erreur_de_connexion), Toast.LENGTH_LONG, true).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts, connection failures and error statuses all give the same connection
                // error toast, again only while the fragment is attached.
                if (getActivity() == null) return;
                Toasty.error(context, getString(R.string.erreur_de_connexion), Toast.LENGTH_LONG, true).show();
            }
        }) {

            // Volley calls this when building the request body, so the map holds the values
            // captured when Modifier was called; StringRequest sends them form-encoded.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("collID", collecteID);
                params.put("presente", presentes);
                params.put("vendu", vendus);
                params.put("exportpied", exportpied);

                params.put("exportvoiture", exportvoiture);
                return params;
            }
        };
        // Zero retries means each request makes one attempt within Config.MY_SOCKET_TIMEOUT_MS,
        // and a timeout goes straight to onErrorResponse instead of resending the POST.
        strReq.setRetryPolicy(new DefaultRetryPolicy(Config.MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request goes into the queue held by AppSingleton under the tag "modifier", which
        // Envoyer also uses.
        AppSingleton.getInstance(context).addToRequestQueue(strReq, "modifier");

    }

    /**
     * Sends a validation or rejection for one record; type tells the server which one, and comment
     * may be empty since the field is never checked.
     */
    private void Envoyer(final String codeoper, final String idcoll, final String type, final String comment) {
        StringRequest strReq = new StringRequest(Request.Method.POST, Config.URL_FOR_VALIDE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                try {
                    JSONArray jas = new JSONArray(response);
                    if (jas.length() == 0) {
                        Toasty.error(context, getString(R.string.erreur_de_connexion), Toast.LENGTH_LONG, true).show();
                    } else {
                        JSONObject jo = jas.getJSONObject(0);
                        String success = jo.getString("ch1");
                        // On a "SUCCESS" status the app opens AcceuilActivity and finishes the
                        // current activity, so the list is fetched again instead of the row being
                        // updated locally.
                        if (success.equalsIgnoreCase("SUCCESS")) {
                            Toasty.success(context, getString(R.string.validation_ok), Toast.LENGTH_LONG, true).show();
                            Intent intent = new Intent(context, AcceuilActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    Toasty.error(context, getString(R.string.erreur_de_connexion), Toast.LENGTH_LONG, true).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                Toasty.error(context, getString(R.string.erreur_de_connexion), Toast.LENGTH_LONG, true).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The form keys differ from Modifier's and are sent exactly as written here.
                params.put("codeoper", codeoper);
                params.put("idcoll", idcoll);
                params.put("type", type);
                params.put("commentaire", comment);
                return params;
            }
        };
        // Same single-attempt policy as Modifier, so a timeout is reported and nothing is resent.
        strReq.setRetryPolicy(new DefaultRetryPolicy(Config.MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Shares the "modifier" tag with Modifier, so both kinds of request carry the same tag in
        // the queue.
        AppSingleton.getInstance(context).addToRequestQueue(strReq, "modifier");

    }

    /**
     * Deletes one record by code with a fixed type "B"; the reply is handled exactly as in
     * Modifier and Envoyer.
     */
    private void Supprimer(final String colID) {
        StringRequest strReq = new StringRequest(Request.Method.POST, Config.URL_FOR_SUPP2, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                try {
                    JSONArray jas = new JSONArray(response);
                    if (jas.length() == 0) {
                        Toasty.error(context, getString(R.string.erreur_de_connexion), Toast.LENGTH_LONG, true).show();
                    } else {
                        JSONObject jo = jas.getJSONObject(0);
                        String success = jo.getString("ch1");
                        if (success.equalsIgnoreCase("SUCCESS")) {
                            Toasty.success(context, getString(R.string.validation_ok), Toast.LENGTH_LONG, true).show();
                            Intent intent = new Intent(context, AcceuilActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    Toasty.error(context, getString(R.string.erreur_de_connexion), Toast.LENGTH_LONG, true).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                Toasty.error(context, getString(R.string.erreur_de_connexion), Toast.LENGTH_LONG, true).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Form keys are case-sensitive, so "collId" here and "collID" in Modifier go to
                // the server as two different field names.
                params.put("collId", colID);
                params.put("type", "B");
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(Config.MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagged "supprimer", unlike the other two requests.
        AppSingleton.getInstance(context).addToRequestQueue(strReq, "supprimer");

    }

    /**
     * Set in onCreateView from the root view and read by every dialog, toast and request in this
     * fragment; it is null until onCreateView has run.
     */
    Context context;
    int pos = 0;

    public PresentationDayFragment() {
        // Required empty public constructor
    }


    /**
     * Each new view starts a fresh fetch, so coming back to this fragment reloads the list from
     * the server rather than keeping the previous rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_presentation_day, container, false);
        // The root view's Context is stored before the retriever is created, because the retriever
        // and every later dialog read it.
        context = rootView.getContext();
        ListView listView = rootView.findViewById(R.id.listviewPresentationday);

        // The retriever is a local, so nothing keeps it once its request ends; the ListView holds
        // the resulting adapter.
        DataRetriever retriever = new DataRetriever(context);
        retriever.retrieve(listView);

        return rootView;
    }

}
