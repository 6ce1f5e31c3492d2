/*
 * A single JUnit method runs under Robolectric's native graphics mode, so drawing produces real
 * pixels. The backend is stopped in a finally block, whatever fails in between. Two recursive
 * helpers walk the view tree from the window's decor view: one clicks by caption, the other prints
 * the visible texts.
 */
package zenvotia.sim2gmcommerce;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: runs the app here as a user would. It starts the backend replacement
 * server of stubs/backend, launches the launcher activity under Robolectric against it, taps the
 * refresh button once the counts have come, prints the texts the screen shows and writes a
 * picture of the screen to target/home.png. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(8080);
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The launcher activity is taken from the manifest's launch intent, not named here.
            // asSubclass throws if that class is not an Activity.
            Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(start, launcher).setup().get();
            // The loop polls up to 500 times, 20 ms apart, about ten seconds in all, while
            // Config.NOBRE1 is still "0". Idling on each pass lets answers posted to the main
            // thread run. If nothing comes, the run goes on after the last pass anyway.
            for (int i = 0; i < 500 && Config.NOBRE1.equals("0"); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View screen = activity.getWindow().getDecorView();
            click(screen, activity.getString(R.string.main_actualiser));
            shadowOf(Looper.getMainLooper()).idle();

            printTexts(screen);
            // The view is laid out at exactly 480 by 1600 pixels so the drawing fills the bitmap
            // of the same size.
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 480, 1600);
            Bitmap picture = Bitmap.createBitmap(480, 1600, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // The path is relative to the working directory, and a missing target folder makes the
            // stream throw.
            File file = new File("target/home.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so Android ignores the quality value of 100.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture of the screen: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void click(View view, String caption) {
        // The search is depth first and does not stop at the first match, so every button with
        // this caption is clicked.
        if (view instanceof Button && ((Button) view).getText().toString().equals(caption)) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                click(((ViewGroup) view).getChildAt(i), caption);
            }
        }
    }

    private static void printTexts(View view) {
        // Hidden views, whether INVISIBLE or GONE, are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their captions and contents print. Empty
        // texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
