/*
 * Logs in to reach the hub and checks that it posts a notification only when the server holds more
 * offers than the local database has recorded. kept reads that stored count through
 * DatabaseManager.voirnew. It returns -1 when the cursor has no row yet, so waitFor keeps polling
 * instead of failing.
 */
package zenvotia.sim2gmcommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.database.CursorIndexOutOfBoundsException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationTest extends AppCase {

    @Test
    public void hubPostsTheNotificationOnceTheServerHoldsMoreOffers() throws Exception {
        AcceuilActivity hub = login("admin@sim2g.org", "admin123");
        ShadowNotificationManager notifications = shadowOf((NotificationManager) hub.getSystemService(Context.NOTIFICATION_SERVICE));
        int offers = backend("ListeOfferSerlet").length();
        // Once the local count matches the server's, no notification may have been posted.
        waitFor(() -> kept(hub) == offers);
        assertTrue(notifications.getAllNotifications().isEmpty());

        // An offer is added directly on the backend, so the server now holds one more offer than
        // was stored.
        assertEquals("SUCCESS", backend("Offer", "operation", "SL", "nature", "ACH", "ref", "MIL", "libelle", "Mil local",
                "qte", "100", "prix", "210", "actor", "AC002", "oper_dc", Config.CODEOPER, "unit", "KG", "devise", "XOF",
                "photo", "", "coordx", "-1.52", "coordy", "12.37", "type", "VIV", "datecoll", "30/06/2030")
                .getJSONObject(0).getString("ch1"));
        // A second hub instance runs the check again and must record offers + 1 and post exactly
        // one notification.
        Robolectric.buildActivity(AcceuilActivity.class).setup();
        waitFor(() -> notifications.getAllNotifications().size() == 1);
        assertEquals(offers + 1, kept(hub));
    }

    private static int kept(Context context) {
        try {
            return new DatabaseManager(context).voirnew();
        } catch (CursorIndexOutOfBoundsException e) {
            return -1;
        }
    }
}
