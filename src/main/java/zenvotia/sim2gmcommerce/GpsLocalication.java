/*
 * Reads one last-known position at construction, trying the GPS provider first and then the
 * network provider. It never asks for updates. Without fine-location permission, or with no fix
 * from either provider, canGetLocation stays false and both coordinates stay 0.0. Callers
 * therefore check canGetLocation before reading them.
 */
package zenvotia.sim2gmcommerce;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

/**
 * The last position the GPS or the network provider knows, when location is allowed.
 */
public class GpsLocalication {
    private boolean canGetLocation;
    private double latitude, longitude;

    public GpsLocalication(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only fine location is checked, so a coarse-only grant yields no position.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The order matters: the network fix is used only when GPS is disabled or has no last fix.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = locationManager.isProviderEnabled(provider) ? locationManager.getLastKnownLocation(provider) : null;
            if (location != null) {
                canGetLocation = true;
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                return;
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitudee() {
        return latitude;
    }

    public double getLongitudee() {
        return longitude;
    }
}
