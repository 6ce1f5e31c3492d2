/*
 * Shows a form for registering a new actor and sends what the user enters to the registration URL.
 * onCreateView binds the views and the listeners that turn each spinner and radio choice into the
 * codes kept in fields such as sexe, nationnalite, association and specialite..specialite3.
 * onStart fills the shared Config lists, loading associations and specialities on background
 * tasks, and starts GPS updates into the coordinate fields; onStop removes them. The submit button
 * checks the fields, then registerUser posts them, and a reply whose first object has ch1 equal to
 * SUCCESS opens AcceuilActivity and finishes the host activity.
 */
package zenvotia.sim2gmcommerce;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class addActorFragment extends Fragment  {
	
	/**
	 * Holds the latitude, while coordx holds the longitude. Both are filled when the form is
	 * created and again on each GPS fix, and the user can also edit them.
	 */
	private EditText coordy;
	private EditText coordx;
	private EditText Name;
	/**
	 * Email is optional. It is checked only when filled, and an empty one is replaced with a fixed
	 * address just before sending.
	 */
	private EditText Email, prenom, telephone, telephone2, telephone3;
	private Spinner spinnerpays, spinnerassociation;
	private RadioGroup genderRadioGroup, mixeRadioGroup;
	/**
	 * Registered in startLocationUpdates and removed in onStop, so fixes are only received while
	 * the fragment is started.
	 */
	private LocationListener listener;
	int position1, position2;

	Context context;
	ProgressDialog progressDialog;
	ArrayAdapter<String> adapter, adapterAsso, adapter2;
	Button valider, b;
	GpsLocalication gps ;
	/**
	 * sexe starts empty, so gender stays required until a radio button is checked. nationnalite
	 * and association hold only the code, meaning the first word of the chosen entry.
	 * speciainfo1..3 keep the full entry text, used to reselect it and to show it.
	 */
	String sexe = "", nationnalite, association, speciainfo1, speciainfo2, speciainfo3;
	private LocationManager locationManager;
	/**
	 * Each holds the code of one chosen speciality, or "" for the placeholder or a duplicate. They
	 * are sent as specialite1..3.
	 */
	String specialite = "";
	String specialite2 = "";
	String specialite3 = "";
	/**
	 * Starts as "AB", the same value as the mixeRadioGroup default branch, so a type is always
	 * sent even if no button is checked.
	 */
	String type = "AB";

	/**
	 * textViewSpecia opens the speciality dialog. textViewSpecia1..3 show one chosen speciality
	 * each and are hidden while it is empty.
	 */
	TextView textViewSpecia,textViewSpecia1, textViewSpecia2, textViewSpecia3 ;

	public addActorFragment() {

	}

	/**
	 * Inflates the form, binds every view, builds the adapters over the shared Config lists and
	 * installs all listeners. The lists may still be empty here, because onStart fills them after
	 * this method returns.
	 */
	@Override	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View rootView = inflater.inflate(R.layout.fragment_add_actor, container, false);
		
		context = rootView.getContext();
		// The dialog cannot be cancelled, so the user waits until registerUser's reply or error
		// hides it.
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);

		Name = rootView.findViewById(R.id.etName);
		Email = rootView.findViewById(R.id.etemail);
		prenom = rootView.findViewById(R.id.etSname);
		telephone = rootView.findViewById(R.id.etphone);
		telephone2 = rootView.findViewById(R.id.etphone1);
		telephone3 = rootView.findViewById(R.id.etphone2);
		coordx = rootView.findViewById(R.id.etgpsx);
		coordy = rootView.findViewById(R.id.etgpsy);
		spinnerassociation = rootView.findViewById(R.id.etAsso);
		spinnerpays = rootView.findViewById(R.id.etNationalite);
		textViewSpecia = rootView.findViewById(R.id.etSpecialite);
		textViewSpecia1 = rootView.findViewById(R.id.etSpecialite1);
		textViewSpecia2 = rootView.findViewById(R.id.etSpecialite2);
		textViewSpecia3 = rootView.findViewById(R.id.etSpecialite3);
		genderRadioGroup = rootView.findViewById(R.id.gender_radio_groupactor);
		valider = rootView.findViewById(R.id.btn_signupactor);
		mixeRadioGroup = rootView.findViewById(R.id.radio_groupactormixe);
		b = rootView.findViewById(R.id.buttonggpsactor);

		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		coordx.setEnabled(true);
		coordy.setEnabled(true);

		// The adapter is built on the shared list itself, so items added later in onStart appear
		// after notifyDataSetChanged.
		adapter = new ArrayAdapter<String>(context, R.layout.spinner_actor_layout, R.id.texSpinnerActor, Config.listItemspays);
		adapter.setDropDownViewResource(R.layout.spinner_actor_layout);
		spinnerpays.setAdapter(adapter);

		adapterAsso = new ArrayAdapter<String>(context, R.layout.spinner_typeani_layout, R.id.texSpinnerTypeAni, Config.listItemsasso);
		adapterAsso.setDropDownViewResource(R.layout.spinner_typeani_layout);
		spinnerassociation.setAdapter(adapterAsso);

		gps = new GpsLocalication(context); // getting the localization
		// When no location is available, both fields start empty. They are filled by the first fix
		// or by hand.
		if(gps.canGetLocation()){ // adding the value to the fields
			coordx.setText(String.valueOf(gps.getLongitudee()));
			coordy.setText(String.valueOf(gps.getLatitudee()));
		}
		else{
			coordx.setText(String.valueOf(""));
			coordy.setText(String.valueOf(""));
		}

		// Each fix overwrites whatever is in the coordinate fields. Turning the GPS provider off
		// opens the system location settings screen.
		listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				coordx.setText(String.valueOf(location.getLongitude()));
				coordy.setText(String.valueOf(location.getLatitude()));
			}

			@Override
			public void onStatusChanged(String s, int i, Bundle bundle) {

			}

			@Override
			public void onProviderEnabled(String s) {

			}

			@Override
			public void onProviderDisabled(String s) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		};

		// Maps the two gender buttons to "F" and "M". Any other id clears sexe, which makes the
		// form incomplete again.
		genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group,@IdRes int checkedId) {
				switch(checkedId){
					case R.id.female_radio_btnactor:
						sexe = "F";
						break;
					case R.id.male_radio_btnactor:
						sexe = "M";
						break;
					default:
						sexe = "";
				}
			}
		});

		mixeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group,@IdRes int checkedId) {
				switch(checkedId){
					case R.id.radio_btnactormix2:
						type = "AB";
						break;
					case R.id.radio_btnactormixe1:
						type = "X";
						break;
					default:
						type = "AB";
				}
			}
		});

		valider.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Required fields are the name, first name, first phone, gender, country and
				// association. The other phones, the email, the coordinates and the specialities
				// may be empty.
				if(Name.getText().toString().isEmpty() || prenom.getText().toString().isEmpty() || telephone.getText().toString().isEmpty() || sexe.isEmpty() || nationnalite.isEmpty() || association.isEmpty()){
					Toast.makeText(context,R.string.remplir_ts_champ,Toast.LENGTH_LONG).show();
				}
				else {
					if (!Email.getText().toString().isEmpty() && !isValidEmail(Email.getText().toString())) {
						Toast.makeText(context, R.string.error_invalid_email, Toast.LENGTH_LONG).show();
					} else {
						// The text field itself is changed, because getParams reads the email from
						// the field when the request is sent.
						if (Email.getText().toString().isEmpty())
							Email.setText("xxx@gmail.com");
						registerUser();
					}
				}
			}
		});

		// No speciality is chosen yet at creation, so the three summary lines start hidden until
		// the dialog's OK shows them.
		if(specialite.isEmpty()) {
			textViewSpecia1.setVisibility(View.GONE);
		}
		if(specialite2.isEmpty()) {
			textViewSpecia2.setVisibility(View.GONE);
		}
		if(specialite3.isEmpty()) {
			textViewSpecia3.setVisibility(View.GONE);
		}

		textViewSpecia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog and its three spinners are built again on each click. All three
				// spinners share Config.listItemsspecia, which was filled by BackTaskSpecia.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View mView = inflater.inflate(R.layout.alert_dialog_specialite, null);

				Spinner spinnerspecia1 = mView.findViewById(R.id.spinner_specia1);
				Spinner spinnerspecia2 = mView.findViewById(R.id.spinner_specia2);
				Spinner spinnerspecia3 = mView.findViewById(R.id.spinner_specia3);

				ArrayAdapter<String> adapterspecia;
				adapterspecia = new ArrayAdapter<String>(context, R.layout.spinner_specia1_layout, R.id.texSpinnerSpecial1, Config.listItemsspecia);
				adapterspecia.setDropDownViewResource(R.layout.spinner_specia1_layout);
				spinnerspecia1.setAdapter(adapterspecia);
				// A speciality chosen earlier is selected again, so reopening the dialog keeps it.
				if (!specialite.isEmpty()) spinnerspecia1.setSelection(Config.listItemsspecia.indexOf(speciainfo1));

				ArrayAdapter<String> adapterspecia2;
				adapterspecia2 = new ArrayAdapter<String>(context, R.layout.spinner_specia2_layout, R.id.texSpinnerSpecial2, Config.listItemsspecia);
				adapterspecia2.setDropDownViewResource(R.layout.spinner_specia2_layout);
				spinnerspecia2.setAdapter(adapterspecia2);
				if (!specialite2.isEmpty()) spinnerspecia2.setSelection(Config.listItemsspecia.indexOf(speciainfo2));

				ArrayAdapter<String> adapterspecia3;
				adapterspecia3 = new ArrayAdapter<String>(context, R.layout.spinner_specia3_layout, R.id.texSpinnerSpecial3, Config.listItemsspecia);
				adapterspecia3.setDropDownViewResource(R.layout.spinner_specia3_layout);
				spinnerspecia3.setAdapter(adapterspecia3);
				if (!specialite3.isEmpty()) spinnerspecia3.setSelection(Config.listItemsspecia.indexOf(speciainfo3));

				// Spinners report their current selection once laid out, so this runs when the
				// dialog opens as well as on each user choice. Example: the entry "A1  Soil" is
				// trimmed, split on spaces, and gives the code "A1". If specialite2 or specialite3
				// is already "A1", specialite is cleared and a toast is shown, while speciainfo1
				// keeps the full text.
				spinnerspecia1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
						specialite = Config.listItemsspecia.get(i).trim();
						speciainfo1 = specialite;
						String[] specialiterecupe = specialite.split(" ");

						// When the first word matches R.string.select, the placeholder is chosen
						// and specialite is left empty, so no code is sent.
						if (!specialiterecupe[0].equalsIgnoreCase(getString(R.string.select))) {
							specialite = specialiterecupe[0];
							if (specialite.equalsIgnoreCase(specialite2) || specialite.equalsIgnoreCase(specialite3)) {
								specialite = "";
								Toast.makeText(context, R.string.select_many_specialiry, Toast.LENGTH_LONG).show();
							}
						} else {
							specialite = "";
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {

					}
				});

				// Same rule as the first spinner: the first word is the code, and the code is
				// cleared when it repeats specialite or specialite3.
				spinnerspecia2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
						specialite2 = Config.listItemsspecia.get(i).trim();
						speciainfo2 = specialite2;
						String[] specialiterecupe2 = specialite2.split(" ");

						if (!specialiterecupe2[0].equalsIgnoreCase(getString(R.string.select))) {
							specialite2 = specialiterecupe2[0];
							if (specialite.equalsIgnoreCase(specialite2) || specialite2.equalsIgnoreCase(specialite3)) {
								specialite2 = "";
								Toast.makeText(context, R.string.select_many_specialiry, Toast.LENGTH_LONG).show();
							}
						} else {
							specialite2 = "";
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {

					}
				});

				// Same rule again, checked against specialite and specialite2.
				spinnerspecia3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
						specialite3 = Config.listItemsspecia.get(i).trim();
						speciainfo3 = specialite3;
						String[] specialiterecupe3 = specialite3.split(" ");

						if (!specialiterecupe3[0].equalsIgnoreCase(getString(R.string.select))) {
							specialite3 = specialiterecupe3[0];
							if (specialite.equalsIgnoreCase(specialite3) || specialite2.equalsIgnoreCase(specialite3)) {
								specialite3 = "";
								Toast.makeText(context, R.string.select_many_specialiry, Toast.LENGTH_LONG).show();
							}
						} else {
							specialite3 = "";
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {

					}
				});

				builder.setView(mView);
				builder.setTitle(R.string.speciality);

				// Each summary line is shown only when its code is non-empty, and it shows the
				// full entry text from speciainfo. A speciality that was cleared as a duplicate is
				// therefore hidden.
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String value1 = getString(R.string.speciality) +" 1 : "+speciainfo1, value2 = getString(R.string.speciality_2)+ " : "+speciainfo2, value3 = getString(R.string.speciality_3) + " : "+speciainfo3;

						if (!specialite.isEmpty() && !specialite.equalsIgnoreCase(getString(R.string.select))) {
							textViewSpecia1.setText(value1);
							textViewSpecia1.setVisibility(View.VISIBLE);
						} else {
							textViewSpecia1.setVisibility(View.GONE);
						}
						if (!specialite2.isEmpty() && !specialite2.equalsIgnoreCase(getString(R.string.select))) {
							textViewSpecia2.setText(value2);
							textViewSpecia2.setVisibility(View.VISIBLE);
						} else {
							textViewSpecia2.setVisibility(View.GONE);
						}
						if (!specialite3.isEmpty() && !specialite3.equalsIgnoreCase(getString(R.string.select))) {
							textViewSpecia3.setText(value3);
							textViewSpecia3.setVisibility(View.VISIBLE);
						} else {
							textViewSpecia3.setVisibility(View.GONE);
						}
					}
				});
				// Cancel does not restore earlier values, because the spinner listeners have
				// already written specialite..specialite3 before the dialog closes.
				builder.setNegativeButton(R.string.annuler, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

				final AlertDialog alertDialog = builder.create();
				alertDialog.show();

			}
		});

		spinnerpays.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				nationnalite = Config.listItemspays.get(i).trim();
				// "BF Burkina Faso" becomes "BF". A choice whose first word matches
				// R.string.select is the placeholder and leaves the field empty, so it is required.
				String[] pays = nationnalite.split(" ");

				if(!pays[0].equalsIgnoreCase(getString(R.string.select))){

					nationnalite = pays[0];
				}else{
					nationnalite = "";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		spinnerassociation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				association = Config.listItemsasso.get(i).trim();
				String[] asso = association.split(" ");

				if(!asso[0].equalsIgnoreCase(getString(R.string.select))){

					association = asso[0];
				}else{
					association = "";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		return rootView;
	}
	
	/**
	 * Config lists that are already filled are left as they are, so coming back to the form does
	 * not reload them. The country list is fixed. The association and speciality lists get a
	 * placeholder first, and the server entries are appended after it.
	 */
	@Override
	public void onStart() {
		super.onStart();
		final BackTaskSpecia backTaskSpecia = new BackTaskSpecia();
		final BackTaskAsso backTaskAsso = new BackTaskAsso();

		startLocationUpdates();

		if(Config.listItemspays.isEmpty()){
			Config.listItemspays.add(getString(R.string.selectionner));
			Config.listItemspays.add("BF Burkina Faso");
			Config.listItemspays.add("ML Mali");
			Config.listItemspays.add("NE Niger");
			Config.listItemspays.add("SN Senegal");
			Config.listItemspays.add("TD Tchad");
			Config.listItemspays.add("MR Mauritanie");
			Config.listItemspays.add("GM Gambie");
			adapter.notifyDataSetChanged();
		}

		if(Config.listItemsasso.isEmpty()){
			Config.listItemsasso.add(getString(R.string.selectionner));
			// notifyDataSetChanged runs at once to show the placeholder. BackTaskAsso notifies
			// again when its rows are added.
			backTaskAsso.execute();
			adapterAsso.notifyDataSetChanged();
		}

		if(Config.listItemsspecia.isEmpty()){
			Config.listItemsspecia.add(getString(R.string.selectionner));
			// No notify is needed here, because the speciality dialog creates fresh adapters over
			// this list each time it opens.
			backTaskSpecia.execute();
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Requested again by startLocationUpdates when the form starts again.
		locationManager.removeUpdates(listener);
	}

	/**
	 * Posts to URL_FOR_SPECIA and reads the body as a JSON array of objects. Each object with
	 * fields ch1 and ch2 becomes the entry "ch1  ch2", so the first word of each entry is the code
	 * that the listeners keep.
	 */
	private class BackTaskSpecia extends AsyncTask<Void, Void, Void>{
		// Filled on the worker thread and appended to the shared list on the UI thread.
		ArrayList<String> rows = new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			String result = "";
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(Config.URL_FOR_SPECIA);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// The status goes into the shared Config.STATUT, which onPostExecute reads
				// afterwards.
				Config.STATUT = httpResponse.getStatusLine().getStatusCode();
				if (Config.STATUT == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStream is = httpEntity.getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
					String responsestring;
					// The lines are joined without separators, which JSONArray parsing does not
					// need.
					while ((responsestring = reader.readLine()) != null) {
						result += responsestring;
					}
					is.close();

				} else if (Config.STATUT == 500) {
				} else if (Config.STATUT == 503) {
				} else if (Config.STATUT == 504) {
				}

			} catch (IOException ioEx) {
				ioEx.printStackTrace();
			}

			try {
				// When the status was not 200 or the read failed, result is still "". Parsing it
				// throws JSONException, which is caught, so nothing is appended to the list.
				JSONArray jsonArray = new JSONArray(result);

				// An empty array adds nothing, and the list keeps only its placeholder.
				if (jsonArray.length() == 0) {
				} else {
					if (Config.STATUT == 200) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObj = null;
							jsonObj = jsonArray.getJSONObject(i);
							rows.add(jsonObj.getString("ch1") + "  " + jsonObj.get("ch2"));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the UI thread, so appending to the shared list here does not race with the
		 * adapters. STATUT keeps 500, 503 or 504, and any other value is set to 200.
		 */
		@Override
		protected void onPostExecute(Void aVoid) {
			Config.listItemsspecia.addAll(rows);
			if ((Config.STATUT == 500) || (Config.STATUT == 504) || (Config.STATUT == 503)) {
			} else {
				Config.STATUT = 200;
			}
		}
	}

	/**
	 * Works like BackTaskSpecia, but it reads URL_FOR_ASSO into Config.listItemsasso and refreshes
	 * adapterAsso when done.
	 */
	private class BackTaskAsso extends AsyncTask<Void, Void, Void>{
		ArrayList<String> rows = new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			String result = "";
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(Config.URL_FOR_ASSO);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				Config.STATUT = httpResponse.getStatusLine().getStatusCode();
				if (Config.STATUT == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStream is = httpEntity.getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
					String responsestring;
					while ((responsestring = reader.readLine()) != null) {
						result += responsestring;
					}
					is.close();

				} else if (Config.STATUT == 500) {
				} else if (Config.STATUT == 503) {
				} else if (Config.STATUT == 504) {
				}

			} catch (IOException ioEx) {
				ioEx.printStackTrace();
			}

			try {
				JSONArray jsonArray = new JSONArray(result);

				if (jsonArray.length() == 0) {
				} else {
					if (Config.STATUT == 200) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObj = null;
							jsonObj = jsonArray.getJSONObject(i);
							rows.add(jsonObj.getString("ch1") + "  " + jsonObj.get("ch2"));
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
			Config.listItemsasso.addAll(rows);
			adapterAsso.notifyDataSetChanged();
			if ((Config.STATUT == 500) || (Config.STATUT == 504) || (Config.STATUT == 503)) {
			} else {
				Config.STATUT = 200;
			}
		}
	}

	private static boolean isValidEmail(String email) {
		// Empty or null input gives false before the address pattern is tried.
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Shows the progress dialog and queues a single POST. The reply hides the dialog, and on
	 * success it leaves the form for AcceuilActivity.
	 */
	private void registerUser() {


		progressDialog.setMessage("Envoi ....");

		showDialog();

		// Creating volley request obj
		StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.URL_FOR_REGISTRATIONACTOR, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Once the fragment is detached, the reply is ignored, because getActivity() would
				// be null at the finish call below.
				if (getActivity() == null) return;
				hideDialog();

				try {
					// Expects a JSON array whose first object has ch1. An empty array or a
					// non-JSON body throws JSONException and shows the same connection error as an
					// HTTP failure.
					JSONArray jsonArray = new JSONArray(response.toString());
					JSONObject jsonObject = jsonArray.getJSONObject(0);

					if (jsonObject.getString("ch1").equalsIgnoreCase("SUCCESS")) {
						Toast.makeText(context, R.string.enregistrer_ok, Toast.LENGTH_LONG).show();

						coordx.setEnabled(false);
						coordy.setEnabled(false);

						Intent intent = new Intent(context, AcceuilActivity.class);
						startActivity(intent);
						getActivity().finish();
					} else {
						Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();
				hideDialog();
			}
		}) {
			// Volley calls this when it builds the body, so the fields are read at send time and
			// not when the request is created.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("sexe", sexe);
				params.put("nationnalite", nationnalite);
				params.put("nom", Name.getText().toString());
				params.put("prenom", prenom.getText().toString());
				params.put("tel", telephone.getText().toString());
				params.put("tel2", telephone2.getText().toString());
				params.put("tel3", telephone3.getText().toString());
				params.put("email", Email.getText().toString());
				params.put("assoc", association);
				params.put("codeoper", Config.CODEOPER);
				params.put("coordx", coordx.getText().toString());
				params.put("coordy", coordy.getText().toString());
				params.put("specialite1", specialite);
				params.put("specialite2", specialite2);
				params.put("specialite3", specialite3);
				params.put("type", type);

				return params;
			}
		};

		// The timeout comes from Config, and zero retries means the registration POST is not sent
		// a second time after a timeout.
		RetryPolicy policy = new DefaultRetryPolicy(Config.MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		stringRequest.setRetryPolicy(policy);

		// The tag "register" lets the queue identify this request.
		AppSingleton.getInstance(context).addToRequestQueue(stringRequest, "register");
	}

	/**
	 * The isShowing checks make show and hide safe to call twice, as when both a response and an
	 * error path run.
	 */
	private void showDialog() {
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	private void hideDialog() {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode){
			case 10:
				// Updates start only once fine location is granted; a denial is not asked again here.
				if (ActivityCompat.checkSelfPermission(context.getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
					startLocationUpdates();
				break;
			default:
				break;
		}
	}

	void startLocationUpdates(){

		// Permission is requested while fine location is not granted, as GPS updates need it, even
		// when coarse location is. Below API 23 nothing is requested and no updates start.
		if (ActivityCompat.checkSelfPermission(context.getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			if (Build.VERSION.SDK_INT >= 23) {
				// Request code 10 must match the case in onRequestPermissionsResult, which calls
				// this method again once the user has granted it.
				requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION
						, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.INTERNET}, 10);
			}
			return;
		}else{
			// Asks for GPS fixes at least 5000 ms apart with a minimum distance of 0, so any
			// movement is reported once that interval has passed.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0f, listener);
		}
	}

}
