/*
 * Shows a form for recording a buying or selling offer, fills its spinners and name autocomplete
 * from server lists kept in static Config lists, and posts the finished offer as form fields to
 * Config.URL_OFFER. onStart refetches the actor names on every start, fetches the product, animal
 * and unit lists through AsyncTasks only while those lists are empty, builds the currency list
 * locally, and starts GPS updates that write into the latitude and longitude fields until onStop
 * removes them. Spinner and radio listeners cut each picked entry down to the code before its
 * first space and keep it in fields such as etComOffer, etTypAani1, etunit and etDevise. Picking a
 * top-level product or animal type reloads the matching sub-list through a Volley request. The
 * validate button checks the text fields, maps the typed name to an id and checks the date length,
 * and only then calls registerOffre, whose getParams reads all those fields.
 */
package zenvotia.sim2gmcommerce;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferFragment extends Fragment implements TextWatcher{

    /**
     * etComOffer1 holds the code picked in spinnerCommodity and is sent as natProd by commodity().
     * etComOffer holds the entry or code picked in spinnerCommodity1 and is one of the two
     * candidates for the ref parameter in registerOffre.
     */
    String etComOffer,etComOffer1;
    /**
     * etTypAani holds the code picked in spinnerTypeAni and is sent as animal by animalT().
     * etTypAani1 holds the code picked in spinnerTypeAni1 and is the other candidate for ref.
     */
    String etTypAani,etTypAani1;
    /**
     * Set to "BL" by the buying radio and to "SL" by the selling radio, then sent as the operation
     * parameter. It stays "" until one of the two is checked.
     */
    String opreType = "";
    String etDevise;
    String etunit = "";
    /**
     * Holds ch1 from the last register reply. The success paths put it back to "", and the error
     * listener and the parse-failure path branch on its value.
     */
    String result = "";
    /**
     * Cleared at the start of each validate click and set to the id part of the matching name
     * entry, so an empty value means the typed name matched nothing.
     */
    String etActorOffer = "";
    /**
     * Base64 JPEG text of the picked image, sent as the photo parameter; "" means no image is
     * sent.
     */
    String maphoto ="";
    /**
     * Set to "ANI" by the animal radio and "VIV" by the product radio, then sent as the type
     * parameter.
     */
    String type = "";//variable to see if what we chose between product and animal
    Context context;
    /**
     * Each adapter is built over one of the static Config lists, so code that adds to or clears
     * those lists must call notifyDataSetChanged on the matching adapter for its spinner to show
     * the change.
     */
    ArrayAdapter<String> adapterDevis;
    ArrayAdapter<String> adapterCommodity; //adapter for commodity
    ArrayAdapter<String> adapterCommodity1; //adapter for commodity
    ArrayAdapter<String> adapterUnit; //adapter for unit
    ArrayAdapter<String> adapterTypeAni; //adapter for animal type
    ArrayAdapter<String> adapterTypeAni1; //adapter for animal type
    /**
     * Filled by the date picker as day/month/year with two-digit day and month, the ten-character
     * form that the validate button checks for.
     */
    EditText etDateColl;
    Button btnValidate,btnCreate,btnCancel;
    Spinner spinnerCommodity,spinnerCommodity1,spinnerUnit,spinnerTypeAni,spinnerTypeAni1,spinnerdevise;
    TextView typenaturetext,typetranstext,texxt; //text view natureType and transactionType and elementType
    /**
     * etlatitude and etlongitude are written by the location listener and sent as coordy and
     * coordx.
     */
    EditText etQteOffer,etPriceOffer,etDescOffer,etlatitude,etlongitude;
    CircleImageView circleImageView;
    /**
     * Shown while registerOffre waits for the server and hidden by its callbacks.
     */
    ProgressDialog progressDialog;
    RadioGroup radioGroup,typeTransRadioGroup,typeNatRadioGroup;
    Bitmap bitmap;
    Bitmap bitmapR;//réduit l'image à une taille donnée

    //variables for autocompletion
    AutoCompleteTextView edit;
    //variables for location
    private LocationManager locationManager;
    /**
     * Built in onCreateView, registered in startLocationUpdates and removed in onStop. Fragment
     * lifecycle runs onCreateView before onStart, so it exists before the first registration.
     */
    private LocationListener listener;
    //variables for date pickerdialog
    Calendar calendar ;
    /**
     * Today's date, with month zero-based as Calendar gives it, used as the dialog's starting
     * date.
     */
    int year,month,dayOfMonth;
    DatePickerDialog datePickerDialog;
    //variable for linear layout
    LinearLayout linearLayout;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offer, container, false);

        // This view context is reused for adapters, toasts, dialogs, permission checks and the
        // Volley queue.
        context = view.getContext();

        btnValidate=view.findViewById(R.id.btnVsfs);
        btnCreate=view.findViewById(R.id.btnCsfs);
        btnCancel=view.findViewById(R.id.btnCasfs);
        typenaturetext=view.findViewById(R.id.text_type_nature);
        typetranstext=view.findViewById(R.id.text_type_Trans);
        texxt=view.findViewById(R.id.texxt);
        linearLayout=view.findViewById(R.id.lineararoffre);
        edit=view.findViewById(R.id.edit);
        // The fragment is registered as a TextWatcher, but its three callbacks at the end are
        // empty, so suggestions come only from the adapter set below.
        edit.addTextChangedListener(this);
        circleImageView=view.findViewById(R.id.imagefs);
        radioGroup=view.findViewById(R.id.imgfs_radio_group);
        etDateColl=view.findViewById(R.id.etDateColfs);
        typeTransRadioGroup=view.findViewById(R.id.typetransac_radio_group);
        typeNatRadioGroup=view.findViewById(R.id.typeNat_radio_group);
        etlatitude =view.findViewById(R.id.etSimbLatitude);
        etlongitude=view.findViewById(R.id.etSimbLongitude);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        //spinner of commodity
        spinnerCommodity=view.findViewById(R.id.etComOffer);
        // Each spinner adapter uses its own row layout and text view id, and the same layout for
        // the drop-down rows.
        adapterCommodity= new ArrayAdapter<>(context,R.layout.spinner_commodity_layout,R.id.texSpinnerCommodity,Config.listItemsCommodity);
        adapterCommodity.setDropDownViewResource(R.layout.spinner_commodity_layout);
        spinnerCommodity.setAdapter(adapterCommodity);

        //spinner of commodity
        spinnerCommodity1=view.findViewById(R.id.etComOffer11);
        // listItemsCommodity1 starts with the placeholder added in onStart; commodity() appends
        // the sub-items for the chosen product after it.
        adapterCommodity1= new ArrayAdapter<>(context,R.layout.spinner_commodity1_layout,R.id.texSpinnerCommodity1,Config.listItemsCommodity1);
        adapterCommodity1.setDropDownViewResource(R.layout.spinner_commodity1_layout);
        spinnerCommodity1.setAdapter(adapterCommodity1);

        //spinner of unit
        spinnerUnit=view.findViewById(R.id.etUnits);
        adapterUnit= new ArrayAdapter<>(context,R.layout.spinner_units_layout,R.id.texSpinnerUnits,Config.listItemsUnit);
        adapterUnit.setDropDownViewResource(R.layout.spinner_units_layout);
        spinnerUnit.setAdapter(adapterUnit);

        //spinner of devise
        spinnerdevise =view.findViewById(R.id.etDevise);
        // The currency list is built by hand in onStart rather than fetched.
        adapterDevis = new ArrayAdapter<>(context,R.layout.spinner_devise_layout,R.id.texSpinnerDevise,Config.listItemsDevise);
        adapterDevis.setDropDownViewResource(R.layout.spinner_devise_layout);
        spinnerdevise.setAdapter(adapterDevis);

        //spinner of animal type
        spinnerTypeAni=view.findViewById(R.id.etTypeani);
        adapterTypeAni= new ArrayAdapter<>(context,R.layout.spinner_typeani_layout,R.id.texSpinnerTypeAni,Config.listItemsTypeAni);
        adapterTypeAni.setDropDownViewResource(R.layout.spinner_typeani_layout);
        spinnerTypeAni.setAdapter(adapterTypeAni);

        //spinner of animal type
        spinnerTypeAni1=view.findViewById(R.id.spinnerTypeAni1);
        // listItemsTypeAni1 is emptied and refilled by animalT() each time a real animal type is
        // picked.
        adapterTypeAni1= new ArrayAdapter<>(context,R.layout.spinner_typeani1_layout,R.id.texSpinnerTypeAni1,Config.listItemsTypeAni1);
        adapterTypeAni1.setDropDownViewResource(R.layout.spinner_typeani1_layout);
        spinnerTypeAni1.setAdapter(adapterTypeAni1);

        //desactive ou active le spinner selon si l'utilisateur choisit produit ou animal
        typeNatRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

                switch(checkedId)
                {
                    case R.id.TypeAni_radio_btn:
                        typenaturetext.setText(R.string.type_de_l_animal);
                        spinnerTypeAni.setVisibility(View.VISIBLE);
                        spinnerCommodity.setVisibility(View.INVISIBLE);
                        linearLayout.setVisibility(View.GONE);
                        // Clearing etComOffer makes getParams send etTypAani1 as ref once an
                        // animal is chosen.
                        etComOffer="";
                        type="ANI";
                        texxt.setText(R.string.animal);
                        spinnerCommodity1.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.natProd_radio_btn:
                        typenaturetext.setText(R.string.marchandise);
                        spinnerCommodity.setVisibility(View.VISIBLE);
                        spinnerTypeAni.setVisibility(View.INVISIBLE);
                        linearLayout.setVisibility(View.VISIBLE);
                        // Clearing etTypAani1 makes getParams send etComOffer as ref once a
                        // product is chosen.
                        etTypAani1="";
                        spinnerTypeAni1.setVisibility(View.INVISIBLE);
                        texxt.setText(R.string.produit);
                        type="VIV";

                }
            }
        });

        //desactive ou active le spinner selon si l'utilisateur choisit buyer ou seller
        typeTransRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Sets the label and opreType for the transaction direction; any other id leaves
                // both as they were.
                switch (checkedId) {
                    case R.id.buying_radio_btn:
                        typetranstext.setText(R.string.acheteur);
                        opreType="BL";
                        break;
                    case R.id.selling_radio_btn:
                        typetranstext.setText(R.string.vendeur);
                        opreType="SL";
                        break;
                }
            }
        });

        //edit text libelle
        etDescOffer=view.findViewById(R.id.etDescOffer);

        //pour::::l'autocompletion
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, Config.listItemsId_NomAuto);
        edit.setAdapter(adapter);

        //methode de localisation
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each GPS fix overwrites both fields with the decimal value of the coordinate.
                etlongitude.setText(String.valueOf(location.getLongitude()));
                etlatitude.setText(String.valueOf(location.getLatitude()));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {
                // When GPS is turned off, the system location settings screen is opened so the
                // user can turn it on.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);

            }
        };

        //evenement changer pour la date
        etDateColl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The picker opens only when the field gains focus; losing focus does nothing.
                if(hasFocus)
                {
                    //on prend la date courant
                    calendar = Calendar.getInstance();
                    year =calendar.get(Calendar.YEAR);
                    month=calendar.get(Calendar.MONTH);
                    dayOfMonth=calendar.get(Calendar.DAY_OF_MONTH);

                    // A one-element array because the listener is an inner class and can only
                    // capture an effectively final local.
                    final String[] date = {""};

                    datePickerDialog=new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // DatePicker reports months from 0, so the value is raised by one
                            // before formatting.
                            month++;

                            //on formate la date
                            if(month>9)
                            {
                                // Values below 10 get a leading 0 so that day and month always
                                // take two characters.
                                if(dayOfMonth>9)
                                {
                                    date[0] =dayOfMonth+"/"+month+"/"+year;
                                }else
                                    {
                                        date[0] ="0"+dayOfMonth+"/"+month+"/"+year;
                                    }
                                etDateColl.setText(date[0]);
                            }else
                            {
                                if(dayOfMonth>9)
                                {
                                    date[0] =dayOfMonth+"/0"+month+"/"+year;
                                }else
                                {
                                    // Example: day 5 with month index 2 becomes month 3 and the
                                    // text "05/03/" followed by the four-digit year, ten
                                    // characters in all.
                                    date[0] ="0"+dayOfMonth+"/0"+month+"/"+year;
                                }
                                etDateColl.setText(date[0]);
                            }

                        }
                    }, year , month, dayOfMonth);
                    datePickerDialog.show();
                }

            }
        });

        // A real top-level product code triggers a reload of the sub-list in spinnerCommodity1
        // through commodity().
        spinnerCommodity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                //selon la transaction et l'objet choisi faire un select sur les types de la produit/animal
                etComOffer1 = Config.listItemsCommodity.get(position).trim();
                spinnerTypeAni1.setVisibility(View.INVISIBLE);
                texxt.setText(R.string.product);

                String[] item = etComOffer1.split(" ");   //item[0] contient le code et item[1] contient la designation
                String element = item[0]; //on recupere le code

                // Only a real code triggers the sub-list load into the shared listItemsCommodity1,
                // which feeds adapterCommodity1.
                if(!element.equalsIgnoreCase(getString(R.string.select)))
                {
                    etComOffer1 = element;

                    //on vide la liste
                    List<String> strings = Config.listItemsCommodity1.subList(1,Config.listItemsCommodity1.size());
                    strings.clear();
                    // Resets spinnerCommodity1 to the placeholder while the new sub-items load.
                    spinnerCommodity1.setSelection(0);
                    // Until the user picks a sub-item, etComOffer holds the trimmed placeholder
                    // text.
                    etComOffer = Config.listItemsCommodity1.get(0).trim();
                    //chagement pour le spinner commodity1
                    commodity();
                    // Shows the sub-list spinner and hides the animal sub-list, since only one
                    // sub-list applies at a time.
                    spinnerCommodity1.setVisibility(View.VISIBLE);
                    spinnerTypeAni1.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerCommodity1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                spinnerTypeAni1.setVisibility(View.INVISIBLE);
                // position indexes the shared listItemsCommodity1, which commodity() fills in the
                // order the server returned.
                etComOffer = Config.listItemsCommodity1.get(position).trim();

                String[] item = etComOffer.split(" ");   //item[0] contient le code et item[1] contient la designation
                String element = item[0]; //on recupere le code

                // Only a real code replaces the value; when the placeholder is picked, etComOffer
                // keeps the whole trimmed entry.
                if(!element.equalsIgnoreCase(getString(R.string.select)))
                {
                    etComOffer = element;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerTypeAni.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                //selon la transaction et l'objet choisi faire un select sur les types de la produit/animal
                etTypAani = Config.listItemsTypeAni.get(position);

                String[] item = etTypAani.split(" ");  //item[0] contient le code et item[1] contient la designation
                String element = item[0]; //on recupere le code

                if(!element.equalsIgnoreCase(getString(R.string.select)))
                {
                    etTypAani = element;

                    // Empties the whole list, placeholder included, so that after animalT() fills
                    // it, index 0 is the first real type, and its error listener can treat an
                    // empty list as nothing loaded.
                    Config.listItemsTypeAni1.clear();
                    //chargement pour le spinner typeAni1
                    animalT();
                    spinnerTypeAni1.setVisibility(View.VISIBLE);
                    spinnerCommodity1.setVisibility(View.INVISIBLE);
                    texxt.setText(R.string.animal);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Example: a unit entry "KG   Kilogram" gives etunit "KG"; the placeholder leaves
                // its whole trimmed text.
                etunit = Config.listItemsUnit.get(position).trim();

                String[] item = etunit.split(" ");   //item[0] contient le code et item[1] contient la designation
                String element = item[0]; //on recupere le code

                if(!element.equalsIgnoreCase(getString(R.string.select)))
                {
                    etunit = element;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //image
        circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the image opens the same image chooser that the photo radio button
                // opens.
                choisirimage();

            }
        });

        // The first button shows the image and opens the chooser; the second button and any other
        // id hide it and drop the photo, so no image is sent.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

                switch(checkedId)
                {
                    case R.id.objp_radio_btn1 :
                        circleImageView.setVisibility(View.VISIBLE);
                        choisirimage();
                        break;
                    case R.id.objp_radio_btn2:
                        circleImageView.setVisibility(View.GONE);
                        maphoto="";
                        break;
                    default:
                        circleImageView.setVisibility(View.GONE);
                        maphoto="";
                        break;
                }

            }
        });

        spinnerdevise.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                // Example from the local list: "GNF franc guinéen" gives etDevise "GNF", and "$
                // DOLLAR" gives "$".
                etDevise =Config.listItemsDevise.get(position).trim();

                String[] item = etDevise.split(" ");   //item[0] contient le code et item[1] contient la designation
                String element = item[0]; //on recupere le code

                if(!element.equalsIgnoreCase(getString(R.string.select)))
                {
                    etDevise = element;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerTypeAni1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Hiding spinnerCommodity1 keeps the product sub-list out of view while an animal
                // sub-type is chosen.
                etTypAani1 = Config.listItemsTypeAni1.get(position);
                spinnerCommodity1.setVisibility(View.INVISIBLE);

                String[] item = etTypAani1.split(" ");   //item[0] contient le code et item[1] contient la designation
                String element = item[0]; //on recupere le code

                if(!element.equalsIgnoreCase(getString(R.string.select)))
                {
                    etTypAani1 = element;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //edit text prix et qte
        etPriceOffer =view.findViewById(R.id.etPriceOffer);
        etQteOffer =view.findViewById(R.id.etQteOffer);


        //progress dialog
        progressDialog = new ProgressDialog(context);
        // Not cancelable, so the back button does not dismiss it while an offer is being sent.
        progressDialog.setCancelable(false);

        // Checks run in order: required text fields, then the actor name, then the date length;
        // only when all pass does registerOffre send the request.
        btnValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the description, price and quantity are checked here; spinner choices and
                // coordinates are sent as they stand.
                if(etDescOffer.getText().toString().isEmpty()  ||  etPriceOffer.getText().toString().isEmpty() ||
                        etQteOffer.getText().toString().isEmpty())
                {
                    Toast.makeText(context,R.string.remplir_ts_champ,Toast.LENGTH_LONG).show();
                }else
                {
                    //on recupere le nom dans l'autoComplete
                    String acteur = edit.getText().toString();
                    etActorOffer="";

                    //on verifie si le nom dans l'autocomplete existe dans la liste dont on a fait le select
                    for(int i=0;i<Config.listItemsId_Nom.size();i++)
                    {
                        // Each entry has the form id:name from BackTask. Example: "17:Depot A"
                        // gives token1 "17" and token2 "Depot A", and typing " depot a " matches
                        // after trimming and ignoring case.
                        String[] tokens = Config.listItemsId_Nom.get(i).split(":");
                        //token1 contient l'id et token 2 contient nom du client
                        String token1 =tokens[0];
                        String token2 =tokens[1];

                        if(token2.trim().equalsIgnoreCase(acteur.trim()))
                        {
                            etActorOffer=token1;
                            // The first matching name wins, so with duplicate names the earlier id
                            // is used.
                            break;
                        }
                    }

                    // An empty id means the typed text matched no loaded name, for instance when
                    // the actor list failed to load.
                    if(etActorOffer.isEmpty())
                    {
                        Toast.makeText(context, R.string.nom_actor_correct,Toast.LENGTH_LONG).show();
                    }else
                    {
                        // Only the length is checked. Any ten-character text passes, such as the
                        // picker's output, and a hand-typed "5/3/" plus year is too short and is
                        // refused.
                        if(etDateColl.getText().toString().length()!=10)
                        {
                            Toast.makeText(context, R.string.verify_date_format,Toast.LENGTH_LONG).show();
                        }else
                        {
                            registerOffre();
                        }
                    }

                }
            }
        });

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Create enables the form inputs and Validate, and disables itself until Cancel is
                // pressed.
                btnValidate.setEnabled(true);//bouton valider
                etDescOffer.setEnabled(true);//edit text libelle
                etPriceOffer.setEnabled(true);//prix
                etQteOffer.setEnabled(true); //qte
                etDateColl.setEnabled(true); //date
                btnCreate.setEnabled(false); //create button
                btnCancel.setEnabled(true);//annuler button

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel reverses Create: it disables the inputs and Validate and enables Create
                // again.
                btnValidate.setEnabled(false);
                etDescOffer.setEnabled(false);
                etPriceOffer.setEnabled(false);
                etQteOffer.setEnabled(false);
                etDateColl.setEnabled(false);
                btnCreate.setEnabled(true);
                btnCancel.setEnabled(false);
                typeTransRadioGroup.setEnabled(false);
                typeNatRadioGroup.setEnabled(false);
                // Only the description, price and quantity are emptied; the date, name, spinners,
                // photo and coordinates keep their values.
                etDescOffer.setText("");
                etPriceOffer.setText("");
                etQteOffer.setText("");
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // New task objects are made on every start because an AsyncTask instance can be executed
        // only once.
        BackTask backTask=new BackTask();
        BackTaskProduit backTaskProduit=new BackTaskProduit();
        BackTaskAnimal backTaskAnimal=new BackTaskAnimal();
        // Called on every start, paired with removeUpdates in onStop.
        startLocationUpdates();
        BackTaskUnit backTaskUnit=new BackTaskUnit();

        // The actor list is fetched on every start, unlike the other lists.
        if(Config.listItemsId_NomAuto.isEmpty()) {
            backTask.execute();
        }else {
            // subList(0, size).clear() empties the whole list, so names from the previous start
            // are not added twice when BackTask appends.
            List<String> strings = Config.listItemsId_NomAuto.subList(0, Config.listItemsId_NomAuto.size());
            strings.clear();
            backTask.execute();
        }

        // The Config lists are static and outlive this fragment. The placeholder is added, and the
        // fetch started, only while a list is still empty, so each list loads once per process,
        // or again after a load that brought no row.
        if(Config.listItemsCommodity.isEmpty())
        {
            // The placeholder goes in first so that it stays at index 0 and the fetched rows are
            // appended after it.
            Config.listItemsCommodity.add(getString(R.string.selectionner));
            Config.listItemsCommodity1.add(getString(R.string.selectionner));
            backTaskProduit.execute();
            // Called at once so the spinner shows the placeholder while the fetch runs.
            adapterCommodity.notifyDataSetChanged();
        }

        if(Config.listItemsTypeAni.isEmpty())
        {
            // The same pattern as for products, for the animal type lists.
            Config.listItemsTypeAni.add(getString(R.string.selectionner));
            Config.listItemsTypeAni1.add(getString(R.string.selectionner));
            backTaskAnimal.execute();
            adapterTypeAni.notifyDataSetChanged();
        }

        if(Config.listItemsUnit.isEmpty())
        {
            // Units get a placeholder only, since they have no sub-list.
            Config.listItemsUnit.add(getString(R.string.selectionner));
            backTaskUnit.execute();
            adapterUnit.notifyDataSetChanged();
        }

        if(Config.listItemsDevise.isEmpty())
        {
            // Each currency entry starts with its code, which the currency spinner handler cuts
            // off at the first space.
            Config.listItemsDevise.add(getString(R.string.selectionner));
            Config.listItemsDevise.add("$ DOLLAR");
            Config.listItemsDevise.add("CFA FRANC CFA");
            Config.listItemsDevise.add("Euro Euro");
            Config.listItemsDevise.add("GHS Cedi");
            Config.listItemsDevise.add("GMD Dalasi");
            Config.listItemsDevise.add("GNF franc guinéen");
            Config.listItemsDevise.add("XOF FRANC CFA");

            adapterDevis.notifyDataSetChanged();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops GPS updates while the fragment is not visible.
        locationManager.removeUpdates(listener);
    }

    //classe pour la liste deroulante acteurs
    private class BackTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        /**
         * Posts with no body to Config.URL_ACTOR_SPINNER, reads the reply as UTF-8 text and turns
         * each object of the JSON array into an id:name entry and a name-only suggestion.
         */
        @Override
        protected Void doInBackground(Void... params) {

            HttpResponse httpResponse=null;
            String line="";
            String reponse="";
            HttpPost httpPost = new HttpPost(Config.URL_ACTOR_SPINNER);

            try {
                // Each call creates a new DefaultHttpClient.
                httpResponse=new DefaultHttpClient().execute(httpPost);
                // The status goes into the static Config.STATUT, which the other fetches and the
                // Volley sub-list requests also read and write.
                Config.STATUT=httpResponse.getStatusLine().getStatusCode();

                // Only a 200 reply has its body read; any other status leaves reponse as "".
                if (Config.STATUT == 200) {
                    HttpEntity entity = httpResponse.getEntity();
                    InputStream stream = entity.getContent();

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream,"UTF-8"));
                    StringBuilder stringBuilder = new StringBuilder();
                    // Lines are joined with no separator, which does not change the meaning of the
                    // JSON text.
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder = stringBuilder.append(line);
                    }
                    stream.close();
                    reponse = stringBuilder.toString();

                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // An empty reponse makes the JSONArray constructor throw; the exception is caught
                // below, and the actor lists are left as they were.
                JSONArray jsonArrayListe =new JSONArray(reponse);

                if(jsonArrayListe.length()!=0 && Config.STATUT == 200)
                {
                    // listItemsId_Nom is emptied only when a new non-empty list has arrived, so a
                    // failed fetch keeps the old ids.
                    Config.listItemsId_Nom.clear();
                    for(int i=0;i<jsonArrayListe.length();i++)
                    {
                        JSONObject jsonObject = jsonArrayListe.getJSONObject(i);
                        // ch1 is stored before the colon and ch2 after it, the form the validate
                        // check splits on.
                        Config.listItemsId_Nom.add(jsonObject.getString("ch1") + ":" + jsonObject.getString("ch2"));
                        Config.listItemsId_NomAuto.add((jsonObject.getString("ch2")));

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Any status other than 500, 503 or 504 is turned back into 200. Example: a 404
            // becomes 200, while a 503 stays 503 for the next code that reads Config.STATUT.
            if((Config.STATUT ==500 || Config.STATUT==504 || Config.STATUT==503)== false)
            {
                Config.STATUT=200;
            }
        }
    }

    //classe pour la liste deroulante produit

    private class BackTaskProduit extends AsyncTask<Void, Void, Void> {

        //les lignes lues, ajoutees a la liste partagee sur le thread principal
        ArrayList<String> rows = new ArrayList<String>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Void doInBackground(Void... params) {

            HttpResponse httpResponse=null;
            String line="";
            String reponse="";
            HttpPost httpPost = new HttpPost(Config.URL_PRODUCT_SPINNER);

            try {
                httpResponse=new DefaultHttpClient().execute(httpPost);
                Config.STATUT=httpResponse.getStatusLine().getStatusCode();

                if (Config.STATUT == 200) {
                    HttpEntity entity = httpResponse.getEntity();
                    InputStream stream = entity.getContent();

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream,"UTF-8"));
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder = stringBuilder.append(line);
                    }
                    stream.close();
                    reponse = stringBuilder.toString();

                }
            } catch (IOException e) {
                e.printStackTrace();
            }


            try {
                JSONArray jsonArrayListe =new JSONArray(reponse);

                if(jsonArrayListe.length()!=0 && Config.STATUT == 200)
                {
                    for(int i=0;i<jsonArrayListe.length();i++)
                    {
                        JSONObject jsonObject = jsonArrayListe.getJSONObject(i);
                        // Devices whose language is French get ch2 as the label, all others get
                        // ch3; ch1 is always the code.
                        if(Locale.getDefault().getLanguage().equalsIgnoreCase("fr"))
                        {
                            // Code and label are joined with three spaces; the spinner handler
                            // keeps only the part before the first space.
                            rows.add(jsonObject.getString("ch1") + "   " + jsonObject.getString("ch2"));
                        }else
                        {
                            rows.add(jsonObject.getString("ch1") + "   " + jsonObject.getString("ch3"));
                        }

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The same status reset as in BackTask.
            if((Config.STATUT ==500 || Config.STATUT==504 || Config.STATUT==503)== false)
            {
                Config.STATUT=200;
            }
            // No row read (no network, say): the user is told, and both lists go back to empty,
            // so the next start fetches them again.
            if(rows.isEmpty())
            {
                // No row was read, whether from a network error, a non-200 status, an empty array
                // or unparseable text.
                Toast.makeText(context, R.string.erreur_de_connexion,Toast.LENGTH_LONG).show();
                Config.listItemsCommodity.clear();
                Config.listItemsCommodity1.clear();
                adapterCommodity1.notifyDataSetChanged();
            }
            // On success the rows follow the placeholder; after a failure nothing is added and
            // both lists stay empty.
            Config.listItemsCommodity.addAll(rows);
            adapterCommodity.notifyDataSetChanged();
        }
    }

    //classe pour la liste deroulante unite
    private class BackTaskUnit extends AsyncTask<Void, Void, Void> {

        //le toast ne peut etre affiche que sur le thread principal
        boolean erreurConnexion = false;
        //les lignes lues, ajoutees a la liste partagee sur le thread principal
        ArrayList<String> rows = new ArrayList<String>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Void doInBackground(Void... params) {

            HttpResponse httpResponse=null;
            String line="";
            String reponse="";
            // Works like the product fetch but against Config.URL_UNIT, and filters the rows
            // before keeping them.
            HttpPost httpPost = new HttpPost(Config.URL_UNIT);

            try {
                httpResponse=new DefaultHttpClient().execute(httpPost);
                Config.STATUT=httpResponse.getStatusLine().getStatusCode();

                if (Config.STATUT == 200) {
                    HttpEntity entity = httpResponse.getEntity();
                    InputStream stream = entity.getContent();

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream,"UTF-8"));
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder = stringBuilder.append(line);
                    }
                    stream.close();
                    reponse = stringBuilder.toString();

                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                JSONArray jsonArrayListe =new JSONArray(reponse);

                // An empty array or a non-200 status is treated as a connection error; unreadable
                // text throws before this line and only leaves rows empty.
                if(jsonArrayListe.length()==0 || Config.STATUT != 200)
                {
                    erreurConnexion = true;
                }else {
                    for(int i=0;i<jsonArrayListe.length();i++)
                    {
                        JSONObject jsonObject = jsonArrayListe.getJSONObject(i);
                        // A unit is kept when its ch4 contains Config.NAT, or for every unit when
                        // Config.GROUPE equals "SUT" ignoring case.
                        if(jsonObject.getString("ch4").contains(Config.NAT) || Config.GROUPE.equalsIgnoreCase("SUT"))
                        {
                            rows.add(jsonObject.getString("ch1") + "   " + jsonObject.getString("ch2"));
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            if((Config.STATUT ==500 || Config.STATUT==504 || Config.STATUT==503)== false)
            {
                Config.STATUT=200;
            }
            // Removing the placeholder when nothing was kept makes the next onStart fetch the
            // units again.
            if(rows.isEmpty())
            {
                Config.listItemsUnit.clear();
            }
            Config.listItemsUnit.addAll(rows);
            adapterUnit.notifyDataSetChanged();
            if(erreurConnexion)
            {
                // The toast is shown here, on the main thread, for the error flag set in the
                // background.
                Toast.makeText(context, R.string.erreur_de_connexion,Toast.LENGTH_LONG).show();
            }
        }
    }


    //classe pour la liste deroulante devise
    private class BackTaskDevise extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Void doInBackground(Void... params) {

            HttpResponse httpResponse=null;
            String line="";
            String reponse="";
            HttpPost httpPost = new HttpPost(Config.URL_DEVISE);

            try {
                httpResponse=new DefaultHttpClient().execute(httpPost);
                Config.STATUT=httpResponse.getStatusLine().getStatusCode();

                if (Config.STATUT == 200) {
                    HttpEntity entity = httpResponse.getEntity();
                    InputStream stream = entity.getContent();

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream,"UTF-8"));
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder = stringBuilder.append(line);
                    }
                    stream.close();
                    reponse = stringBuilder.toString();

                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                JSONArray jsonArrayListe =new JSONArray(reponse);

                if(jsonArrayListe.length()!=0 && Config.STATUT == 200)
                {
                    for(int i=0;i<jsonArrayListe.length();i++)
                    {
                        JSONObject jsonObject = jsonArrayListe.getJSONObject(i);
                        Config.listItemsDevise.add(jsonObject.getString("ch1") + "   " + jsonObject.getString("ch2"));

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            if((Config.STATUT ==500 || Config.STATUT==504 || Config.STATUT==503)== false)
            {
                Config.STATUT=200;
            }
        }
    }

    //classe pour la liste deroulante type animal
    private class BackTaskAnimal extends AsyncTask<Void, Void, Void> {

        //les lignes lues, ajoutees a la liste partagee sur le thread principal
        ArrayList<String> rows = new ArrayList<String>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        /**
         * Works like the product fetch but against Config.URL_ANIMALTYPE_SPINNER, with the same
         * language choice of label.
         */
        @Override
        protected Void doInBackground(Void... params) {

            HttpResponse httpResponse=null;
            String line="";
            String reponse="";
            HttpPost httpPost = new HttpPost(Config.URL_ANIMALTYPE_SPINNER);

            try {
                httpResponse=new DefaultHttpClient().execute(httpPost);
                Config.STATUT=httpResponse.getStatusLine().getStatusCode();

                if (Config.STATUT == 200) {
                    HttpEntity entity = httpResponse.getEntity();
                    InputStream stream = entity.getContent();

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream,"UTF-8"));
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder = stringBuilder.append(line);
                    }
                    stream.close();
                    reponse = stringBuilder.toString();

                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                JSONArray jsonArrayListe =new JSONArray(reponse);

                if(jsonArrayListe.length()!=0 && Config.STATUT == 200)
                {
                    for(int i=0;i<jsonArrayListe.length();i++)
                    {
                        JSONObject jsonObject = jsonArrayListe.getJSONObject(i);

                        if(Locale.getDefault().getLanguage().equalsIgnoreCase("fr"))
                        {
                            rows.add(jsonObject.getString("ch1") + "   " + jsonObject.getString("ch2"));
                        }else
                        {
                            rows.add(jsonObject.getString("ch1") + "   " + jsonObject.getString("ch3"));
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            if((Config.STATUT ==500 || Config.STATUT==504 || Config.STATUT==503)== false)
            {
                Config.STATUT=200;
            }
            // On failure both animal lists are emptied, so the next onStart adds the placeholders
            // and fetches again.
            if(rows.isEmpty())
            {
                Config.listItemsTypeAni.clear();
                Config.listItemsTypeAni1.clear();
                adapterTypeAni1.notifyDataSetChanged();
            }
            Config.listItemsTypeAni.addAll(rows);
            // Rows follow the placeholder added in onStart, as for products.
            adapterTypeAni.notifyDataSetChanged();
        }
    }

    //methode qu'on utilise pour le progress bar
    private void showDialog()
    {
        // The check stops a second show call on a dialog already visible.
        if(!progressDialog.isShowing())
        {
            progressDialog.show();
        }
    }

    //method to hide progress bar
    private void hideDialog()
    {
        // Dismissing only a visible dialog lets the callbacks call this whatever state the dialog
        // is in.
        if(progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    //methode pour l'enregistrement
    private void registerOffre()
    {
        // Shows the progress dialog before queueing the request; every callback path hides it
        // again.
        progressDialog.setMessage("envoi....");
        showDialog();

        // A Volley form POST to Config.URL_OFFER; the reply is expected to be a JSON array whose
        // first object carries the outcome in ch1.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.URL_OFFER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Replies can arrive after the fragment has left its activity; returning early
                // avoids getString and view updates on a detached fragment.
                if (getActivity() == null) return;
                hideDialog();
                try {
                    JSONArray jsonArray = new JSONArray(response.toString());
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    result = jsonObject.getString("ch1");

                    // "SUCCESS" in any letter case counts as saved. Any other value keeps the form
                    // as typed so the user can send it again.
                    if (result.equalsIgnoreCase("SUCCESS")) {
                        Toasty.success(context,getString(R.string.enregistrer_ok), Toast.LENGTH_LONG,true).show();
                        etDescOffer.setText("");
                        etPriceOffer.setText("");
                        etQteOffer.setText("");
                        etDateColl.setText("");
                        // Puts back the default image, and maphoto is cleared below so the next
                        // offer carries no photo unless a new one is picked.
                        circleImageView.setImageResource(R.drawable.ic_image_black_24dp);
                        maphoto = "";
                        edit.setText("");
                        result = "";
                    } else {
                        Toasty.error(context, getString(R.string.erreur_de_connexion), Toast.LENGTH_LONG,true).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The reply could not be parsed, so the outcome falls back to whatever result
                    // held before this request.
                    if (result.equalsIgnoreCase("SUCCESS"))
                    {
                        Toasty.success(context,getString(R.string.enregistrer_ok), Toast.LENGTH_LONG,true).show();
                        etDescOffer.setText("");
                        etPriceOffer.setText("");
                        etQteOffer.setText("");
                        edit.setText("");
                        etDateColl.setText("");
                        circleImageView.setImageResource(R.drawable.ic_image_black_24dp);
                        result = "";
                        spinnerTypeAni1.setVisibility(View.INVISIBLE);
                        spinnerCommodity1.setVisibility(View.INVISIBLE);

                    }
                    else
                    {
                        Toasty.error(context, getString(R.string.erreur_de_connexion), Toast.LENGTH_LONG,true).show();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                // The branch follows result as set by an earlier reply, not by this failed
                // request.
                if(result.equalsIgnoreCase("SUCCESS"))
                {
                    Toasty.success(context,getString(R.string.enregistrer_ok), Toast.LENGTH_LONG,true).show();
                    etDescOffer.setText("");
                    etPriceOffer.setText("");
                    etQteOffer.setText("");
                    edit.setText("");
                    etDateColl.setText("");
                    circleImageView.setImageResource(R.drawable.ic_image_black_24dp);
                    result = "";
                    // The dialog is hidden in both branches, so a failed send never leaves it on
                    // screen.
                    hideDialog();
                    spinnerCommodity1.setVisibility(View.INVISIBLE);
                    spinnerTypeAni1.setVisibility(View.INVISIBLE);
                }
                else
                {
                    Toasty.error(context,getString(R.string.erreur_de_connexion), Toast.LENGTH_LONG,true).show();
                    hideDialog();
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params=new HashMap<>();
                // If neither candidate reference is set, the map stays empty and the POST carries
                // no field at all.
                if(!etTypAani1.isEmpty() || !etComOffer.isEmpty()) {
                    params.put("operation",opreType);
                    params.put("nature","ACH");

                    // ref comes from etTypAani1 when etComOffer is empty, from etComOffer when
                    // etTypAani1 is empty, and is left out when both hold text.
                    if(etComOffer.isEmpty())
                    {
                        params.put("ref", etTypAani1);
                    }else if(etTypAani1.isEmpty())
                    {
                        params.put("ref", etComOffer);
                    }
                    params.put("libelle",etDescOffer.getText().toString());
                    params.put("qte",etQteOffer.getText().toString());
                    params.put("prix", etPriceOffer.getText().toString());
                    // The id found by the validate check, not the typed name.
                    params.put("actor",etActorOffer);
                    params.put("oper_dc", Config.CODEOPER);
                    params.put("unit",etunit);
                    params.put("devise",etDevise);
                    params.put("photo",maphoto);
                    // Longitude goes out as coordx and latitude as coordy, as the GPS listener
                    // last wrote them, or whatever the fields hold if no fix came.
                    params.put("coordx",etlongitude.getText().toString());
                    params.put("coordy", etlatitude.getText().toString());
                    params.put("type",type);
                    params.put("datecoll",etDateColl.getText().toString());
                }
                return params;
            }
        };

        // Queued through AppSingleton under the tag "register", the same tag the sub-list requests
        // use.
        AppSingleton.getInstance(context).addToRequestQueue(stringRequest,"register");

    }

    //FONCTION QUI RETOURNE LE CHOIX DE COMMODITY1 SELON COMMODITY
    private void commodity()
    {
        // Posts etComOffer1 as natProd to Config.URL_PRODUIT_SPINNER and appends the returned
        // sub-items after the placeholder already in listItemsCommodity1.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.URL_PRODUIT_SPINNER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);

                    // An empty array, or a shared Config.STATUT other than 200, hides the sub-list
                    // spinner and adds nothing.
                    if(jsonArray.length()==0||Config.STATUT !=200)
                    {
                        spinnerCommodity1.setVisibility(View.INVISIBLE);
                    }else
                    {
                        for(int i=0;i<jsonArray.length();i++)
                        {
                            JSONObject object = jsonArray.getJSONObject(i);

                            if(Locale.getDefault().getLanguage().equalsIgnoreCase("fr"))
                            {
                                // Sub-items join code and label with two spaces; the handler still
                                // takes only the text before the first space.
                                Config.listItemsCommodity1.add(object.getString("ch1")+"  "+object.get("ch2"));
                            }else
                            {
                                Config.listItemsCommodity1.add(object.getString("ch1")+"  "+object.get("ch3"));
                            }
                        }
                        adapterCommodity1.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A size of 1 means only the placeholder is left, so no sub-item was loaded for
                // this product.
                if(Config.listItemsCommodity1.size()==1)
                {
                    Toast.makeText(context, R.string.erreur_de_produit,Toast.LENGTH_LONG).show();
                    spinnerCommodity1.setVisibility(View.INVISIBLE);
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("natProd",etComOffer1);
                return params;
            }
        };

        AppSingleton.getInstance(context).addToRequestQueue(stringRequest,"register");

    }

    private void animalT()
    {
        // Posts etTypAani as animal to Config.URL_ANIMAL_SPINNER and fills the list that the
        // previous step emptied.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.URL_ANIMAL_SPINNER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);

                    // With nothing to show, etTypAani1 is cleared so getParams falls back to
                    // etComOffer for ref.
                    if(jsonArray.length()==0 || Config.STATUT !=200)
                    {
                        spinnerTypeAni1.setVisibility(View.INVISIBLE);
                        etTypAani1="";
                    }else
                    {
                        for(int i=0;i<jsonArray.length();i++)
                        {
                            JSONObject object = jsonArray.getJSONObject(i);
                            if(Locale.getDefault().getLanguage().equalsIgnoreCase("fr"))
                            {
                                Config.listItemsTypeAni1.add(object.getString("ch1") + "  " + object.getString("ch2"));
                            }else
                            {
                                Config.listItemsTypeAni1.add(object.getString("ch1") + "  " + object.getString("ch3"));
                            }
                        }
                        adapterTypeAni1.notifyDataSetChanged();
                        // Index 0 is now the first real sub-type, since the list was emptied
                        // without keeping a placeholder.
                        spinnerTypeAni1.setSelection(0);
                        // etTypAani1 gets the first row's code directly, so ref holds a real code
                        // even if the user picks nothing. Example: "B3  Label" gives "B3".
                        etTypAani1 = Config.listItemsTypeAni1.get(0).split(" ")[0];
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The list was emptied before the request, so an empty list means no breed was
                // loaded. etTypAani1 is cleared so getParams falls back to the commodity reference.
                if(Config.listItemsTypeAni1.isEmpty())
                {
                    Toast.makeText(context, R.string.erreur_de_produit,Toast.LENGTH_LONG).show();
                    spinnerTypeAni1.setVisibility(View.INVISIBLE);
                    etTypAani1="";
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("animal",etTypAani);
                return params;
            }
        };

        AppSingleton.getInstance(context).addToRequestQueue(stringRequest,"register");

    }

    private void choisirimage()
    {
        // Asks for any image type through ACTION_GET_CONTENT, wrapped in a chooser, with request
        // code 1.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Choisir image"),1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any request code is handled here; a cancelled pick returns no data and leaves the image
        // and maphoto unchanged.
        if(data==null || data.getData()==null)
        {
            return;
        }

        Uri uri=data.getData();

        try {
            // Reads the full-size image first; createScaledBitmap then makes the smaller copy that
            // is shown and encoded.
            bitmap= MediaStore.Images.Media.getBitmap(context.getContentResolver(),uri);
            // Scales to exactly 528 by 980 pixels with filtering, so the proportions change unless
            // the source already has that ratio.
            bitmapR=Bitmap.createScaledBitmap(bitmap,528,980,true);
            circleImageView.setImageBitmap(bitmapR);
            // maphoto carries the Base64 JPEG text sent as "photo". It stays "" until an image is
            // picked, or after the no-image radio is chosen or an offer is saved. An image that
            // cannot be read leaves it as it was.
            maphoto= getString(bitmapR);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public String getString(Bitmap bitmap)
    {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();//sous forme de tableau d'entier
        // JPEG at quality 100, written into memory rather than to a file.
        bitmap.compress(Bitmap.CompressFormat.JPEG,100,byteArrayOutputStream);
        byte [] byteTab=byteArrayOutputStream.toByteArray();
        // Base64.DEFAULT wraps the output with line breaks, and that text is what goes into the
        // photo field.
        String encodedImage= Base64.encodeToString(byteTab,Base64.DEFAULT);
        return encodedImage;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode)
        {
            // 10 is the request code passed by startLocationUpdates(). Only an answer that grants
            // fine location retries that method, so a denial is not asked again.
            case 10: if (ActivityCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) startLocationUpdates();
                break;
            default:
                break;
        }
    }

    //demande les permissions de localisation puis lance les mises a jour GPS
    void startLocationUpdates(){
        // first check for permissions
        if (ActivityCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Runtime permission requests exist only from API 23; on older devices nothing is
            // requested and the method just returns.
            if (Build.VERSION.SDK_INT >= 23) {

                // Asks for coarse location, fine location and INTERNET together under request code
                // 10, whose answer comes back through onRequestPermissionsResult.
                requestPermissions(new String[]
                        {Manifest.permission.ACCESS_COARSE_LOCATION
                                , Manifest.permission.ACCESS_FINE_LOCATION
                                ,Manifest.permission.INTERNET}
                        , 10);
            }
            // Returning here means updates start only after a later grant, through the callback
            // above.
            return;
        }else{
            // This asks for GPS updates at most every 5000 ms, with no minimum distance. It runs
            // on every onStart, and onStop removes them.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,5000,0,listener);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
