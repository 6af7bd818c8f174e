package com.dorratra.mpay2park.enforcement.utils;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * This class helps to handling location through a selected location provider
 * 
 */
public class LocationHandler {

	private LocationManager locationManager;

	// preference
	private String provider;
	private int minSatellites;
	private long minTime; // milliseconds
	private float minDistance; // meter

	private LocationListener locationListener;
	private GpsStatus.Listener gpsStatusListener;

	/**
	 * Location provider constructor
	 * 
	 * @param context
	 */
	public LocationHandler(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		initLocationListener();
		initGpsStatusListener();
	}

	private void initGpsStatusListener() {
		if (gpsStatusListener == null) {
			gpsStatusListener = new GpsStatus.Listener() {

				@Override
				public void onGpsStatusChanged(int event) {
				}
			};
		}
	}

	/**
	 * Get the selected provider
	 * 
	 * @return A string representation of the selected provider Interfaces
	 *         contains location providers (GPS, Cellular, etc.)
	 */
	public String getProvider() {
		return provider;
	}

	/**
	 * Set the selected provider
	 * 
	 * @param provider
	 *            representation of the selected provider Interfaces contains
	 *            location providers (GPS, Cellular, etc.)
	 */
	public void setProvider(String provider) {
		this.provider = provider;
	}

	/**
	 * NOTE ONLY WORK FOR GPS provider, if GPS signal is less than
	 * minSatellites, it can not help to find the location. Get min satellites
	 * which can get the location
	 * 
	 * @return
	 */
	public int getMinSatellites() {
		return minSatellites;
	}

	/**
	 * NOTE ONLY WORK FOR GPS provider, if GPS signal is less than
	 * minSatellites, it can not help to find the location. Set min satellites
	 * which can get location
	 * 
	 * @param minSatellites
	 */
	public void setMinSatellites(int minSatellites) {
		this.minSatellites = minSatellites;
	}

	/**
	 * Get minimum time interval between location updates, in milliseconds
	 * 
	 * @return minimum time interval between location updates, in milliseconds
	 */
	public long getMinTime() {
		return minTime;
	}

	/**
	 * Set minimum time interval between location updates, in milliseconds
	 * 
	 * @param minTime
	 * @descriptio NOTE this is a hint and implementations may vary in their
	 *             adherence to the set value.
	 */
	public void setMinTime(long minTime) {
		this.minTime = minTime;
	}

	/**
	 * Get minimum distance between location updates, in meters
	 * 
	 * @return minimum distance between location updates, in meters
	 */
	public float getMinDistance() {
		return minDistance;
	}

	/**
	 * Set minimum distance between location updates, in meters
	 * 
	 * @param minDistance
	 */
	public void setMinDistance(float minDistance) {
		this.minDistance = minDistance;
	}

	/**
	 * Set location changed listener
	 */
	private void initLocationListener() {
		if (locationListener == null) {
			locationListener = new LocationListener() {
				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}

				@Override
				public void onLocationChanged(Location location) {
				}
			};
		}
	}

	/**
	 * Count satellites used in the last GPS fix
	 * 
	 * @return count of satellites used in the fix, 0 if there is no location
	 *         manager
	 */
	public int getSatellitesCount() {
		int satellitesCount = 0;

		if (locationManager != null) {
			GpsStatus status = locationManager.getGpsStatus(null);
			Iterable<GpsSatellite> satellites = status.getSatellites();
			for (GpsSatellite satellite : satellites) {
				if (satellite.usedInFix()) {
					satellitesCount++;
				}
			}
		}

		return satellitesCount;
	}

	/**
	 * Get last known location according to a selected provider
	 * 
	 * @return last known location reported by provider, null if location can
	 *         not be retrieved.
	 */
	public Location getLastKnownLocation() {
		Location location = null;

		if (provider != null && locationManager.isProviderEnabled(provider)) {
			if (provider.compareToIgnoreCase(LocationManager.GPS_PROVIDER) == 0) {
				int satellitesCount = getSatellitesCount();

				if (satellitesCount >= minSatellites) {
					location = locationManager.getLastKnownLocation(provider);
				}
			} else {
				location = locationManager.getLastKnownLocation(provider);
			}
		}

		return location;
	}

	public void start() {
		stop();

		if (locationManager != null && provider != null
				&& locationManager.isProviderEnabled(provider)) {
			if (locationListener != null) {
				locationManager.requestLocationUpdates(provider, minTime,
						minDistance, locationListener);
			}
			if (gpsStatusListener != null) {
				locationManager.addGpsStatusListener(gpsStatusListener);
			}
		}
	}

	public void stop() {
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}

		if (locationManager != null && gpsStatusListener != null) {
			locationManager.removeGpsStatusListener(gpsStatusListener);
		}
	}

	public void destroy() {
		stop();

		locationManager = null;
		locationListener = null;
		gpsStatusListener = null;
	}
}
