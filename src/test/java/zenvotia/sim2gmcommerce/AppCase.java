package zenvotia.sim2gmcommerce;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONArray;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests: the backend replacement server of stubs/backend, one for the whole
 * JVM (loaded outside Robolectric's sandbox), back to its seed data before each test, and Config
 * back to what it holds when the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    private static final Map<Field, Object> CONFIG = new HashMap<>();
    private static final Locale LOCALE = Locale.getDefault();

    @Before
    public void freshBackendAndConfig() throws Exception {
        synchronized (System.class) {
            Class<?> server = ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer");
            Object running = System.getProperties().get("backend.server");
            if (running == null) {
                running = server.getMethod("start", int.class).invoke(null, 8080);
                System.getProperties().put("backend.server", running);
            }
            server.getMethod("reset").invoke(running);
        }
        Locale.setDefault(LOCALE);
        for (Field field : Config.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            if (field.getType() == ArrayList.class) {
                ((ArrayList<?>) field.get(null)).clear();
            } else if (CONFIG.containsKey(field)) {
                field.set(null, CONFIG.get(field));
            } else {
                CONFIG.put(field, field.get(null));
            }
        }
    }

    /** What the server answers now on this path, with these name/value pairs posted. */
    static JSONArray backend(String path, String... params) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.URL_FOR_LOGIN.replace("LoginServlet", path)).openConnection();
        connection.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (Scanner answer = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONArray(answer.next());
        }
    }

    /** Empties one table of the server's data until the next test. */
    static void emptyOnServer(String table) throws Exception {
        Object server = System.getProperties().get("backend.server");
        Method rows = server.getClass().getDeclaredMethod("t", String.class);
        rows.setAccessible(true);
        ((List<?>) rows.invoke(server, table)).clear();
    }

    /** Runs the main looper until the condition holds, as answers come back from the server. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    static void waitForToast() throws Exception {
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    /** The dialog the screen shows now, once pending work has run. */
    static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The first view under root showing this text, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Logs in through LoginActivity and returns the hub it opens. */
    static AcceuilActivity login(String username, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_input_email)).setText(username);
        ((EditText) login.findViewById(R.id.login_input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> Config.MODE3);
        Intent hub = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(AcceuilActivity.class, hub).setup().get();
    }

    /** Logs in as the seed's super user (group SUT) and opens a screen from the hub's menu. */
    static Fragment open(int menuItem) throws Exception {
        return open("admin@sim2g.org", "admin123", menuItem);
    }

    /** Logs in as this user and opens a screen from the hub's menu. */
    static Fragment open(String username, String password, int menuItem) throws Exception {
        AcceuilActivity hub = login(username, password);
        shadowOf(hub).clickMenuItem(menuItem);
        shadowOf(Looper.getMainLooper()).idle();
        return hub.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
