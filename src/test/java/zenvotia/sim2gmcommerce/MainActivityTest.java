/*
 * Checks the home screen: the server-backed offer count, the slider, three videos, the spoken app
 * description, the language choice and the login and registration buttons. Each test builds a
 * fresh MainActivity. A language switch ends the process through System.exit. withoutExit
 * therefore installs a SecurityManager that turns the exit into an exception and treats that
 * exception as proof of the restart. The language test then reads the saved preference and the
 * restart intent to check the text on the next screen.
 */
package zenvotia.sim2gmcommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.smarteist.autoimageslider.SliderLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowVideoView;

import java.security.Permission;

public class MainActivityTest extends AppCase {

    @Test
    public void homeShowsTheServerCountsOnRefreshFiveSlidesAndVideosThatPlayWhenTapped() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // NOBRE2 no longer being "0" is the sign that the server's counts have come back; the
        // refresh click then loads them again.
        waitFor(() -> !Config.NOBRE2.equals("0"));
        withText(home.getWindow().getDecorView(), home.getString(R.string.main_actualiser)).performClick();

        // The expected label is the offer-list length in parentheses after the home text, for
        // example the label followed by " (3)" for three offers.
        String offers = String.valueOf(backend("ListeOfferSerlet").length());
        assertEquals(home.getString(R.string.txt_acceuil1) + " (" + offers + ")",
                ((TextView) home.findViewById(R.id.text1)).getText().toString());
        assertEquals(5, ((SliderLayout) home.findViewById(R.id.imageSlider)).getChildCount());
        for (int id : new int[]{R.id.videoView, R.id.videoView2, R.id.videoView3}) {
            VideoView video = home.findViewById(id);
            // The video URI ends in a resource id, so stripping everything up to the last slash
            // leaves that number, which must name a raw resource.
            int raw = Integer.parseInt(shadowOf(video).getVideoURIString().replaceAll(".*/", ""));
            assertEquals("raw", home.getResources().getResourceTypeName(raw));
            video.performClick();
            assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        }
    }

    @Test
    public void describesItselfAloud() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.decrireApp(null);
        // The null guard makes the assertion fail with a message rather than a
        // NullPointerException when no TextToSpeech was ever created.
        assertEquals(home.getString(R.string.aproposdev).toLowerCase(),
                ShadowTextToSpeech.getLastTextToSpeechInstance() == null ? null
                        : shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void chosenLanguageIsKeptAndTheNextScreenShowsIt() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btnlangue).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Three languages are offered, and position 2 is the one stored as "pt".
        assertEquals(3, dialog.getListView().getAdapter().getCount());
        withoutExit(() -> dialog.getListView().performItemClick(null, 2, 2));
        assertEquals("pt", home.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("My_Lang", null));

        Intent restart = shadowOf(home).getNextStartedActivity();
        // The restart intent clears the task, and an activity built from it must already show the
        // Portuguese label.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("Entrar", ((Button) again.findViewById(R.id.btnlomainlogin)).getText().toString());

        // Switching back to French also exits, and only a fresh activity afterwards shows the
        // French label.
        withoutExit(() -> withText(again.getWindow().getDecorView(), again.getString(R.string.fran_ais)).performClick());
        MainActivity french = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Connexion", ((Button) french.findViewById(R.id.btnlomainlogin)).getText().toString());
    }

    @Test
    public void loginAndRegistrationOpenFromHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btnlomainlogin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.textpasinscrit).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Runs a language switch, which ends the process on a device, with System.exit refused. */
    private static void withoutExit(Runnable languageSwitch) {
        // checkExit throws so that System.exit cannot end the test JVM. checkPermission is left
        // empty so every other check passes; without it, ordinary operations under the manager
        // could be refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        // Any RuntimeException counts as the exit, the SecurityException from checkExit among
        // them.
        boolean exited = false;
        try {
            languageSwitch.run();
        } catch (RuntimeException e) {
            exited = true;
        } finally {
            // Clearing the manager in finally keeps later tests unaffected even when the switch
            // throws.
            System.setSecurityManager(null);
        }
        // A switch that returned normally did not try to restart the process, and the test fails.
        assertTrue("the switch restarts the process", exited);
    }
}
