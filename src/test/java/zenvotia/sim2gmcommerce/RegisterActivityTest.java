/*
 * Robolectric tests of account registration. One fills the form, picks a sex and a nationality,
 * and submits. It then checks the redirect to login, the new record in the backend's invite list,
 * and the faire_active toast on a login attempt. The other checks that an empty field or a missing
 * sex yields the remplir_ts_champ toast. fill writes the six text fields in a fixed order.
 */
package zenvotia.sim2gmcommerce;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppCase {

    @Test
    public void newAccountIsListedAsInactiveAndLoginSaysSo() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(register, "Diallo Kadi", "kadi@sim2g.org", "kadi123", "+22177000009", "03/04/1993", "Commerçante");
        register.findViewById(R.id.reg_sexe_f).performClick();
        Spinner nationnalite = register.findViewById(R.id.reg_nationnalite);
        // Position 3 of the nationality spinner is stored as "SN", as checked below.
        nationnalite.setSelection(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        register.findViewById(R.id.btn_register).performClick();
        // Registration goes through the server, so the test waits for the login activity to be
        // started.
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);

        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        JSONObject invited = null;
        JSONArray users = backend("userInviteServlet");
        for (int i = 0; i < users.length(); i++) {
            // Users are matched on email (ch9). If none matches, invited stays null and the next
            // getString throws.
            if (users.getJSONObject(i).getString("ch9").equals("kadi@sim2g.org")) {
                invited = users.getJSONObject(i);
            }
        }
        assertEquals("Diallo Kadi", invited.getString("ch2"));
        assertEquals("SN", invited.getString("ch4"));
        assertEquals("F", invited.getString("ch6"));

        // The login screen is built from the intent registration started, as a user would reach
        // it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.login_input_email)).setText("kadi@sim2g.org");
        ((EditText) login.findViewById(R.id.login_input_password)).setText("kadi123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> login.getString(R.string.faire_active).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void everyFieldAndTheSexAreRequired() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The first case leaves the function empty after a sex is picked. The second fills every
        // field but picks no sex.
        fill(register, "Diallo Kadi", "kadi@sim2g.org", "kadi123", "+22177000009", "03/04/1993", "");
        register.findViewById(R.id.reg_sexe_m).performClick();
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(register.getString(R.string.remplir_ts_champ), ShadowToast.getTextOfLatestToast());

        // The reset clears the first toast, so the second assertion cannot pass on it.
        ShadowToast.reset();
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(register, "Diallo Kadi", "kadi@sim2g.org", "kadi123", "+22177000009", "03/04/1993", "Commerçante");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(register.getString(R.string.remplir_ts_champ), ShadowToast.getTextOfLatestToast());
    }

    /**
     * values follow the order of fields: name, email, password, number, age, function. Fewer than
     * six values throws; any extra ones are ignored.
     */
    private static void fill(RegisterActivity register, String... values) {
        int[] fields = {R.id.reg_nom, R.id.reg_email, R.id.reg_password, R.id.reg_numero, R.id.reg_age, R.id.reg_fonction};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) register.findViewById(fields[i])).setText(values[i]);
        }
    }
}
