/*
 * Checks the focal-point screen opened from the menu: its list shows one row per server entry from
 * UsersServlet2, and tapping a row opens a dialog with the name (ch1), nationality (ch3) and email
 * (ch4). A second test runs the activity through pause, stop, restart, start and resume and checks
 * that the rows are loaded again without being repeated. The list helper waits for an adapter
 * other than the one given, which is how a reload is detected.
 */
package zenvotia.sim2gmcommerce;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FocalPointFragmentTest extends AppCase {

    @Test
    public void focalPointsAreListedWithTheirDetails() throws Exception {
        Fragment screen = open(R.id.menu_focal_point);
        ListView list = list(screen, null);
        JSONObject focal = backend("UsersServlet2").getJSONObject(0);
        assertEquals(backend("UsersServlet2").length(), list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(focal.getString("ch1"), ((TextView) row.findViewById(R.id.nom_focal)).getText().toString());
        // Clicking the list item, then idling the main looper, lets the click listener build the
        // details dialog.
        list.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.nom_complet_) + focal.getString("ch1"), text(details, R.id.item11));
        assertEquals(screen.getString(R.string.nationalite_) + focal.getString("ch3"), text(details, R.id.item22));
        assertEquals(screen.getString(R.string.email_) + focal.getString("ch4"), text(details, R.id.item44));
    }

    @Test
    public void returningToTheScreenDoesNotRepeatRows() throws Exception {
        Fragment screen = open(R.id.menu_focal_point);
        ListAdapter first = list(screen, null).getAdapter();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(screen.getActivity());
        instrumentation.callActivityOnStop(screen.getActivity());
        instrumentation.callActivityOnRestart(screen.getActivity());
        instrumentation.callActivityOnStart(screen.getActivity());
        ListView shown = screen.getView().findViewById(R.id.listviewFpoint);
        // Between start and resume the list view is empty, so the rows shown after resume come
        // from a new load.
        assertEquals(0, shown.getCount());
        instrumentation.callActivityOnResume(screen.getActivity());
        // Waiting for an adapter other than the first one, then comparing with the server count,
        // fails if the reload added the rows on top of the earlier ones.
        assertEquals(backend("UsersServlet2").length(), list(screen, first).getAdapter().getCount());
    }

    /** The list once an adapter other than the one given is set. */
    private static ListView list(Fragment screen, ListAdapter before) throws Exception {
        ListView list = screen.getView().findViewById(R.id.listviewFpoint);
        // With before null this waits for any adapter; otherwise it waits until the adapter has
        // been replaced.
        waitFor(() -> list.getAdapter() != null && list.getAdapter() != before);
        return list;
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
