/*
 * Static helpers for the coarse location permission, which the controller checks before relying on
 * Bluetooth discovery. isLocationDeniedForGood is true whenever Android would not show a
 * rationale, which also holds before the first request. The controller therefore consults it only
 * right after a denial. requestLocationAccess opens the location settings if querying the GPS
 * provider throws, then requests the permissions.
 */
package bluetooth;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class LocationPermissions {
    public static boolean hasLocationPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationDeniedForGood(Activity activity) {
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Open the location settings if the GPS provider can't be queried and then
     * ask for the location permissions
     * @param activity the activity to show/do this from
     */
    public static void requestLocationAccess(Activity activity) {
        LocationManager locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);

        if (locationManager != null) {
            try {
                // The returned value is discarded; only a thrown exception matters here.
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception e) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(intent);
            }
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Below API 23, permissions are granted at install, so no runtime request is made.
            // From API 23 on, coarse and fine location are requested under code 10.
            if (Build.VERSION.SDK_INT >= 23) {
                activity.requestPermissions(
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        10
                );
            }
        }
    }
}
