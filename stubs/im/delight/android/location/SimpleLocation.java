/*
 * Stand-in (stubs/, see README) for the SimpleLocation library, which no registry serves: it
 * reads the device's last known position from LocationManager, 0 when there is none or no
 * permission to read it.
 */
package im.delight.android.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

public class SimpleLocation {

    public static class Point {

        public final double latitude;
        public final double longitude;

        public Point(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    private final LocationManager locationManager;

    public SimpleLocation(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean hasLocationEnabled() {
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public double getLatitude() {
        Location position = lastKnownPosition();
        return position == null ? 0 : position.getLatitude();
    }

    public double getLongitude() {
        Location position = lastKnownPosition();
        return position == null ? 0 : position.getLongitude();
    }

    public static void openSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    private Location lastKnownPosition() {
        try {
            Location position = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return position != null ? position : locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }
}
