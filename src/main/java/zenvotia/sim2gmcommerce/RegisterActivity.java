/*
 * Collects the account form and posts it through the shared Volley queue. Name, email, password,
 * number, age and function are read from text fields. The sex comes from the radio group and the
 * nationality code from the country spinner. The client only checks that every field is filled and
 * a sex is chosen. Any failure shows a toast and sends nothing. The reply is a JSON array whose
 * first object's "ch1" decides the outcome, and success moves on to LoginActivity. The progress
 * dialog is shown before the request and dismissed in both the answer and the error listener.
 */
package zenvotia.sim2gmcommerce;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Registration screen. It posts the form under the Config.KEY_USER_* names; the new account stays
 * inactive until it is validated, then LoginActivity lets it in.
 */
public class RegisterActivity extends BaseActivity {

    EditText nom, email, password, numero, age, fonction;
    RadioGroup sexeRadioGroup;
    Spinner spinnerNationnalite;
    Button btnRegister, btnLinkLogin;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        nom = findViewById(R.id.reg_nom);
        email = findViewById(R.id.reg_email);
        password = findViewById(R.id.reg_password);
        numero = findViewById(R.id.reg_numero);
        age = findViewById(R.id.reg_age);
        fonction = findViewById(R.id.reg_fonction);
        sexeRadioGroup = findViewById(R.id.reg_sexe);
        spinnerNationnalite = findViewById(R.id.reg_nationnalite);
        btnRegister = findViewById(R.id.btn_register);
        btnLinkLogin = findViewById(R.id.btn_link_login);

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while the request is pending. Both
        // listeners close it.
        progressDialog.setCancelable(false);

        // The same countries, under the same codes, as the actor screens.
        ArrayList<CountryItem> pays = new ArrayList<>();
        // Each label starts with the two-letter code and a space. Only that code is sent, so "ML
        // Mali" posts "ML".
        pays.add(new CountryItem("BF Burkina Faso", R.drawable.flag_bf));
        pays.add(new CountryItem("ML Mali", R.drawable.flag_ml));
        pays.add(new CountryItem("NE Niger", R.drawable.flag_ne));
        pays.add(new CountryItem("SN Senegal", R.drawable.flag_sn));
        pays.add(new CountryItem("TD Tchad", R.drawable.flag_td));
        pays.add(new CountryItem("MR Mauritanie", R.drawable.flag_mr));
        pays.add(new CountryItem("GM Gambie", R.drawable.flag_gm));
        spinnerNationnalite.setAdapter(new CountryAdapter(this, pays));

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int sexeId = sexeRadioGroup.getCheckedRadioButtonId();
                // getCheckedRadioButtonId returns -1 when no sex is checked. That case counts as a
                // missing field, just like an empty text.
                if (nom.getText().toString().isEmpty() || email.getText().toString().isEmpty()
                        || password.getText().toString().isEmpty() || numero.getText().toString().isEmpty()
                        || age.getText().toString().isEmpty() || fonction.getText().toString().isEmpty()
                        || sexeId == -1) {
                    Toast.makeText(RegisterActivity.this, R.string.remplir_ts_champ, Toast.LENGTH_LONG).show();
                } else {
                    CountryItem nat = (CountryItem) spinnerNationnalite.getSelectedItem();
                    // Any checked button other than reg_sexe_m sends "F". The code is the text
                    // before the first space of the selected label.
                    registerUser(sexeId == R.id.reg_sexe_m ? "M" : "F", nat.getmCountryname().split(" ")[0]);
                }
            }
        });

        btnLinkLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                // Finishing means Back from the login screen does not return to this form.
                finish();
            }
        });
    }

    /**
     * Sex and nationality are fixed at click time and passed in. The text fields are read later,
     * in getParams, when Volley builds the form-encoded body.
     */
    private void registerUser(final String sexe, final String nationnalite) {
        progressDialog.setMessage("Inscription....");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Config.URL_FOR_REGISTRATION,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            // An empty array or a missing "ch1" key throws JSONException. The
                            // catch below then shows the same refusal as a non-success answer.
                            String result = new JSONArray(response).getJSONObject(0).getString("ch1");
                            // Matched without regard to case, so "success" passes. Any other
                            // value, such as "erreur", is refused.
                            if (result.equalsIgnoreCase("SUCCESS")) {
                                Toasty.success(RegisterActivity.this, getString(R.string.enregistrer_ok), Toast.LENGTH_LONG, true).show();
                                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                                finish();
                            } else {
                                Toasty.error(RegisterActivity.this, getString(R.string.inscription_refusee), Toast.LENGTH_LONG, true).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toasty.error(RegisterActivity.this, getString(R.string.inscription_refusee), Toast.LENGTH_LONG, true).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Network and HTTP failures get their own message, separate from a refusal by the
                // server.
                Toasty.error(RegisterActivity.this, getString(R.string.erreur_inat), Toast.LENGTH_LONG, true).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(Config.KEY_USER_NAME, nom.getText().toString());
                params.put(Config.KEY_USER_MAIL, email.getText().toString());
                params.put(Config.KEY_USER_PASS, password.getText().toString());
                params.put(Config.KEY_USER_NUM, numero.getText().toString());
                params.put(Config.KEY_USER_AGE, age.getText().toString());
                params.put(Config.KEY_USER_SEXE, sexe);
                params.put(Config.KEY_USER_NAT, nationnalite);
                params.put(Config.KEY_USER_FONCT, fonction.getText().toString());
                return params;
            }
        };
        // Tagged "register" in the shared queue.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "register");
    }
}
