/*
 * Posts a notification whenever a broadcast reaches this receiver, whatever the intent holds. A
 * tap opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP, and auto-cancel then removes the
 * notification. The fixed id 100 means a later broadcast replaces the shown notification instead
 * of adding one. FLAG_UPDATE_CURRENT updates the PendingIntent kept under request code 100 rather
 * than creating a second one.
 */
package zenvotia.sim2gmcommerce;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

public class Notification_receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context c, Intent intent) {
        //NOTIFIER L'UTILISATEUR
        NotificationManager nm=(NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent ia = new Intent(c, MainActivity.class);
        ia.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pia = PendingIntent.getActivity(c, 100, ia, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap iconbm = BitmapFactory.decodeResource(c.getResources(), R.drawable.logo);
        Uri soundaic = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // bigLargeIcon(null) hides the large icon in the expanded view, so the logo shows there
        // only as the big picture.
        NotificationCompat.BigPictureStyle bigPicturestyle = new NotificationCompat.BigPictureStyle().bigPicture(iconbm).bigLargeIcon(null);
        NotificationCompat.Builder n = new NotificationCompat.Builder(c)
                    .setContentIntent(pia)
                    .setSmallIcon(R.drawable.ic_insert_comment_black_24dp)
                    .setContentTitle("M-commerce Notification")
                    .setContentText("Des nouvelles offres sont disponilbes !!")
                    .setSound(soundaic)
                    .setLargeIcon(iconbm)
                    .setStyle(bigPicturestyle)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true);
            nm.notify(100, n.build());

        }
    }
