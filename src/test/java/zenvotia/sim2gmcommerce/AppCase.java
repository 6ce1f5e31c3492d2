package zenvotia.sim2gmcommerce;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests: the backend replacement server of stubs/backend, one for the whole
 * JVM (loaded outside Robolectric's sandbox), back to its seed data before each test, and Config
 * back to what it holds when the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    private static final Map<Field, Object> CONFIG = new HashMap<>();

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

    /** Logs in as LoginActivity does with the seed user's answer. */
    static void loginAsSeedUser() {
        Config.USERNAME = "SEED_USER";
    }
}
