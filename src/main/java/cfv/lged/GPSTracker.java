/*
 * Takes a one-time location snapshot when it is built. Of the GPS and network providers that are
 * enabled, it keeps the last known fix with the newest timestamp and copies out its coordinates.
 * canGetLocation is true if any provider was enabled, even when none had a fix, and in that case
 * the coordinates stay 0.0. Nothing is refreshed after construction.
 */
package cfv.lged;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class GPSTracker {
	private final Context mContext;
	private boolean canGetLocation = false;
	private double latitude;
	private double longitude;

	public GPSTracker(Context context) {
		mContext = context;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location latest = null;
		// the latest fix of the enabled providers, GPS or network
		for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			if (!manager.isProviderEnabled(provider)) {
				continue;
			}
			canGetLocation = true;
			Location location = manager.getLastKnownLocation(provider);
			// A fix replaces the kept one only if it is strictly newer, so on equal times the GPS
			// fix wins because it is checked first.
			if (location != null && (latest == null || location.getTime() > latest.getTime())) {
				latest = location;
			}
		}
		if (latest != null) {
			latitude = latest.getLatitude();
			longitude = latest.getLongitude();
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	// Asks the user to turn location on, with the location settings screen on offer
	public void showSettingsAlert() {
		SelectActivity.showGpsSettingAlert(mContext, true);
	}
}
