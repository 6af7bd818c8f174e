package com.dorratra.mpay2park.enforcement.utils;

import android.location.Location;

import com.dorratra.mpay2park.enforcement.data.ParkingZone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class helps to sort parking zone by nearest location
 * 
 */
public class LocationNearest {
	private Location location;
	private Location anotherLocation;

	/**
	 * Constructor of this class
	 * 
	 * @param provider
	 */
	public LocationNearest(String provider) {
		anotherLocation = new Location(provider);
	}

	/**
	 * Get the location
	 * 
	 * @return The Location Objects
	 */
	public Location getLocation() {
		return location;
	}

	/**
	 * set the location
	 * 
	 * @param location
	 *            of Location Objects
	 */
	public void setLocation(Location location) {
		this.location = location;
		anotherLocation.setProvider(location.getProvider());
	}

	/**
	 * Sort the list parking zone to be sorted by nearest location
	 * 
	 * @param list
	 *            The list of parking zone
	 * @param needClone
	 *            If is true then return with new list object
	 *            if is false then return with old list object
	 * @return List of parking zone Objects
	 */
	public List<ParkingZone> sorteByNearestLocation(List<ParkingZone> list,
			boolean needClone) {
		List<ParkingZone> returnList = null;

		if (location != null && list != null) {
			// Setup return list
			if (needClone) {
				returnList = (List<ParkingZone>) ((ArrayList<ParkingZone>) list)
						.clone();
			} else {
				returnList = list;
			}

			// Update distance to the list
			for (ParkingZone parkingZone : returnList) {
				anotherLocation.setLatitude(parkingZone.latitude);
				anotherLocation.setLongitude(parkingZone.longitude);
				// distance in meters
				parkingZone.currentDistance = (int) location
						.distanceTo(anotherLocation); 
			}

			// Sort
			Collections.sort(returnList);
		}

		return returnList;
	}
}
