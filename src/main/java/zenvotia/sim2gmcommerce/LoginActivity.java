/*
 * Signs a user in against Config.URL_FOR_LOGIN. A tap on the login button reads both fields,
 * checks connectivity and non-empty input, then loginUser posts the pair through the shared
 * AppSingleton queue with a progress dialog on screen. The response listener parses the first
 * object of the returned JSON array. On success it copies the account fields into static Config
 * members, sets Config.MODE3 and opens AcceuilActivity. On any other answer it shows a toast and
 * stays. The signup link replaces this screen with RegisterActivity.
 */
package zenvotia.sim2gmcommerce;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    Button btnlogin;
    EditText loginInputEmail, loginInputPassword;
    Button btnLinkSignup;
    ProgressDialog progressDialog;
    /**
     * Last values read from the two fields on a login tap; loginUser receives them as arguments,
     * so these fields only keep a copy.
     */
    String login, pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loginInputEmail = findViewById(R.id.login_input_email);
        loginInputPassword = findViewById(R.id.login_input_password);
        btnlogin = findViewById(R.id.btn_login);
        btnLinkSignup = findViewById(R.id.btn_link_signup);

        progressDialog = new ProgressDialog(this);
        // The dialog cannot be dismissed with Back. Only hideDialog in the response or error
        // listener, or in onDestroy, removes it.
        progressDialog.setCancelable(false);

        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login = loginInputEmail.getText().toString();
                pass = loginInputPassword.getText().toString();

                // Connectivity is checked first, so an offline tap shows the no-connection dialog
                // even with empty fields; only when online are empty fields reported with the
                // fill-all-fields toast.
                if(!isConnected(LoginActivity.this))
                {
                    buildDialog(LoginActivity.this).show();
                }
                else
                if (!login.isEmpty() && !pass.isEmpty()) {
                    loginUser(login, pass);
                } else {
                    Toast.makeText(LoginActivity.this,
                            R.string.remplir_ts_champ,
                            Toast.LENGTH_LONG).show();
                }

            }
        });

        btnLinkSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(),
                        RegisterActivity.class);
                startActivity(i);
                // finish takes the login screen off the back stack, so Back from the signup screen
                // does not come here.
                finish();
            }
        });
    }


    /**
     * Opens the progress dialog, then queues a form-encoded POST with the username and password;
     * the answer arrives later on one of the two listeners below, and both of them close the
     * dialog.
     */
    private void loginUser(final String username, final String password) {
        progressDialog.setMessage("Connexion....");
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Config.URL_FOR_LOGIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideDialog();
                        try {
                            JSONArray jArray = new JSONArray(response);
                            JSONObject jObject = jArray.getJSONObject(0);
                            // The value of "ch1" decides the outcome: "erreur" or "invite", in any
                            // letter case, are server answers, and anything else is taken as the
                            // username of a signed-in account. An empty array or a missing key
                            // throws JSONException and lands in the catch, which shows the same
                            // wrong-credentials toast.
                            String result = (jObject.equals(null)) ? "erreur" : jObject.getString("ch1");
                            if (!result.equalsIgnoreCase("erreur")
                                    && !result.equalsIgnoreCase("invite")
                            ) {

                                String username = jObject.getString("ch1");
                                String userpass = jObject.getString("ch2");
                                String codeoper = jObject.getString("ch3");
                                String nomoper = jObject.getString("ch4");
                                String fonction = jObject.getString("ch5");
                                String nat = jObject.getString("ch6");
                                String groupe = jObject.getString("ch7");
                                // The profile comes from "ch13"; keys ch8 to ch12 are not read
                                // here.
                                String profil = jObject.getString("ch13");

                                // Later screens read the signed-in account from these static
                                // Config fields; they are written only on success, so a failed
                                // attempt keeps whatever an earlier login stored.
                                Config.CODEOPER = codeoper;
                                Config.USERNAME = username;
                                Config.USERPASS = userpass;
                                Config.FONCTION = fonction;
                                Config.NOMOPER = nomoper;
                                Config.NAT = nat;
                                Config.GROUPE = groupe;
                                Config.PROFIL = profil;
                                Toasty.success(LoginActivity.this, "Login success ", Toast.LENGTH_LONG, true).show();
                                Intent intent = new Intent(LoginActivity.this, AcceuilActivity.class);
                                startActivity(intent);
                                // MODE3 is set before this callback returns, and so before the new
                                // screen is created on the main thread.
                                Config.MODE3 = true;
                                finish();
                            }
                            else if(result.equalsIgnoreCase("invite"))
                            {
                                Toasty.warning(LoginActivity.this, getString(R.string.faire_active), Toast.LENGTH_LONG, true).show();
                            }
                            else {
                                Toasty.error(LoginActivity.this,
                                        getString(R.string.identifiant_incorrect),
                                        Toast.LENGTH_LONG, true).show();
                            }
                        } catch(JSONException e){
                            // A body that is not JSON, such as an HTML error page, also ends here
                            // and is shown as wrong credentials.
                            e.printStackTrace();
                            Toasty.error(LoginActivity.this,
                                    getString(R.string.identifiant_incorrect),
                                    Toast.LENGTH_LONG, true).show();
                        }
                    }
                }, new Response.ErrorListener() {
            // Network failures, timeouts and HTTP error statuses reach this listener instead of
            // onResponse; the dialog is closed after the toast so the screen can be used again.
            @Override
            public void onErrorResponse(VolleyError error) {
                Toasty.error(LoginActivity.this,
                        getString(R.string.erreur_inat),
                        Toast.LENGTH_LONG, true).show();
                hideDialog();
            }
        }) {
            // Volley calls this when it builds the request body; the two map keys become the form
            // field names that are sent.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                return params;
            }

        };
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "login");
    }

    @Override
    protected void onDestroy() {
        // A screen that goes (a rotation, for one) takes its dialog down with it.
        hideDialog();
        super.onDestroy();
    }

    private void showDialog() {
        // Both helpers check isShowing first, so a second call, such as hideDialog from a listener
        // and again from onDestroy, does nothing.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Returns true only when there is an active network and either the mobile or the Wi-Fi network
     * is connected or connecting. Because && binds tighter than ||, the condition reads as (mobile
     * present and up) or (Wi-Fi present and up). An active network of another type, with neither
     * of these up, gives false.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            NetworkInfo wifiNetwork = cm
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetwork = cm
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileNetwork != null
                    && mobileNetwork.isConnectedOrConnecting() || wifiNetwork != null
                    && wifiNetwork.isConnectedOrConnecting()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the builder without showing it, so the caller calls show. The Ok button's empty
     * listener is enough, since an AlertDialog button closes the dialog after its listener runs.
     */
    public AlertDialog.Builder buildDialog(Context c) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle(R.string.pas_de_connection);
        builder.setMessage(R.string.donnees_mobile_wifi);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        return builder;
    }

}
