/*
 * Holds the spaces of the current zone plus plates scanned by LPR, and derives the lists and
 * counts the enforcement screens read. setCurrentParkingZone decides whether the zone has numbered
 * spaces; for unnumbered zones addScanLpr stores each scan in LprScannedTable and setItems reloads
 * the stored scans. setItems and addScanLpr keep itemsHashNumb keyed by getNumberVar, so that a
 * repeated number is not added to items again. refreshStatus sorts items and rebuilds the counts
 * and status lists. Because refreshStatus narrows those lists by cloneItems when a number filter
 * is set, getCloneItems should run after the filters change and before refreshStatus.
 */
package com.dorratra.mpay2park.enforcement.data;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dorratra.mpay2park.enforcement.data.ParkingSpace.EStatus;
import com.dorratra.mpay2park.enforcement.webservice.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ParkingSpaceController {
	private ParkingZone currentParkingZone;
	/**
	 * The master list is the caller's own list from setItems, which this class then appends to and
	 * sorts.
	 */
	private List<ParkingSpace> items;
	private List<ParkingSpace> itemsViolation;
	/**
	 * Every scan added since the list was last dropped, matched or not; setItems merges them back
	 * so they survive a reload.
	 */
	private List<ParkingSpace> scanLprItems;
	public int totalCount;
	public int occupiedCount;
	public int expiringCount;
	public int violatedCount;
	private List<ParkingSpace> occupiedItems;
	private List<ParkingSpace> violationItems;
	private List<ParkingSpace> expiringItems;
	/**
	 * Violations that are neither ticketed nor acknowledged, a subset of itemsViolation.
	 */
	private List<ParkingSpace> itemsViolationWithoutAcknowl;
	private EStatus statusFilter;
	/**
	 * -1 turns the subzone filter off; any value from 0 up must equal subzoneId exactly.
	 */
	private int subzoneIdFilter = -1;
	private String numberFilter;
	private List<ParkingSpace> cloneItems;
	private HashMap<String, ParkingSpace> itemsHashNumb;
	private ParkingSpacesTable parkingSpacesTable;
	private LprScannedTable lprScannedTable;
	private Session session;
	/** Flag: current parking zone has numbered parking spaces */
	private boolean isParkZoneNumerated;

	public ParkingSpaceController(Context context) {
		if(parkingSpacesTable == null) {
			parkingSpacesTable = new ParkingSpacesTable(context);
		}
		if (lprScannedTable == null) {
			lprScannedTable = new LprScannedTable(context);
		}
		session = Session.getInstance();
	}

	/**
	 * Gets items matching the subzone, status and number filters
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public synchronized List<ParkingSpace>  getCloneItems() {
		// The same list instance is cleared and refilled on each call, so a list returned earlier
		// changes along with it.
		if(cloneItems == null) {
			cloneItems = new ArrayList<ParkingSpace>();
		}
		else {
			cloneItems.clear();
		}
		if(items != null) {
			if(!items.isEmpty()) {
				for (ParkingSpace item : items) {
					boolean flagStatus = true;
					boolean flagSubzone = true;
					boolean flagNumber = true;
					if (subzoneIdFilter >= 0) {
						if(item.subzoneId != subzoneIdFilter) {
							flagSubzone = false;
						}
					}
					if (statusFilter != null) {
						if (item.status.compareTo(statusFilter) != 0) {
							flagStatus = false;
						}
					}
					// numberFilter is already upper-cased by setFilterByNumber, and an empty
					// filter matches every item because contains("") is true.
					if (numberFilter != null) {
						if (!(item.getNumberVar().toUpperCase()).contains(numberFilter)) {
							flagNumber = false;
						}
					}
					if(flagStatus == true && flagSubzone == true && flagNumber == true) {
						cloneItems.add(item);
					}
				}
			}
		}
		return cloneItems;
	}

	public LprScannedTable getLprScannedTable() {
		return lprScannedTable;
	}
	
	public synchronized void addScanLpr(ParkingSpace scanParkingSpace) {
		if(scanParkingSpace != null) {
			if(items == null) {
				items = new ArrayList<ParkingSpace>();
			}
			if(itemsHashNumb == null) {
				itemsHashNumb = new HashMap<String, ParkingSpace>();
			}

			// A number already present, as a listed space or an earlier scan, is not added to
			// items again; the scan only copies that entry's status.
			ParkingSpace existPSpace = getByNumber(scanParkingSpace.getNumberVar()); // check if in normal items already exists ParkingSpace with scanned number
			if(existPSpace == null && scanParkingSpace.getNumberVar() != null){ // if not exists then add scanned ParkingSpace
				itemsHashNumb.put(scanParkingSpace.getNumberVar(), scanParkingSpace); // add to hash with number
				items.add(scanParkingSpace); // add to itens

				refreshStatus(); //refresh status ( recalculate statistic )
			} else {
				scanParkingSpace.status = existPSpace.status;  
			}

			if(scanLprItems == null) {
				scanLprItems = new CopyOnWriteArrayList<ParkingSpace>();
			}
			// Added in both cases, so scanning the same plate twice puts it in this list twice.
			scanLprItems.add(scanParkingSpace);
			
			// Only unnumbered zones store scans; insert overwrites the row for the same zone,
			// state and plate, so a rescan refreshes its timestamp.
			if (isParkZoneNumerated == false && lprScannedTable != null && scanParkingSpace != null) {
				LprScanned lprScanned = new LprScanned();
				lprScanned.parkingZoneId = scanParkingSpace.parkingZoneId;
				lprScanned.ls = scanParkingSpace.licSate;
				lprScanned.ln = scanParkingSpace.licNumber;
				lprScanned.timestamp = System.currentTimeMillis();
				if (session != null) {
					lprScanned.token = session.token;
				}
				long id = lprScannedTable.insert(lprScanned);
				// insert returns -1 on failure, which leaves lprScannedId at -1.
				if (id >= 0) {
					scanParkingSpace.lprScannedId = id;
				}
			}
		}
	}
	
	public ParkingSpace getByNumber(String number) {
		ParkingSpace parkingSpace = null;
		// Returns null until setItems or addScanLpr has built the hash, and for any number not in
		// it.
		if(itemsHashNumb != null) {
			if(itemsHashNumb.size() > 0) {
				parkingSpace = itemsHashNumb.get(number);
			}
		}
		return parkingSpace;
	}
	
	
	
	public synchronized boolean removeParkingSpace(ParkingSpace parkingSpace) {
		boolean result = false;
		if( parkingSpace != null ) {

			// true for any non-null argument, whether or not it was in any list.
			result = true;

			// List removal uses equals, which ParkingSpace does not override, so only this exact
			// object goes, not another with the same number.
			if(itemsViolation != null) {
				if(itemsViolation.size() > 0) {
					itemsViolation.remove(parkingSpace);
				}
			}
			if(itemsViolationWithoutAcknowl != null) {
				if(itemsViolationWithoutAcknowl.size() > 0) {
					itemsViolationWithoutAcknowl.remove(parkingSpace);
				}
			}
			if(occupiedItems != null) {
				if(occupiedItems.size() > 0) {
					occupiedItems.remove(parkingSpace);
				}
			}
			if(violationItems != null) {
				if(violationItems.size() > 0) {
					violationItems.remove(parkingSpace);
				}
			}
			if(expiringItems != null) {
				if(expiringItems.size() > 0) {
					expiringItems.remove(parkingSpace);
				}
			}
			if(cloneItems != null) {
				if(cloneItems.size() > 0) {
					cloneItems.remove(parkingSpace);
				}
			}
			if(scanLprItems != null) {
				if (scanLprItems.size() > 0) {
					scanLprItems.remove(parkingSpace);
				}
			}
			if(itemsHashNumb != null) {
				if(itemsHashNumb.size() > 0) {
					// The key is taken from the space's current number, so it must not have
					// changed since it was hashed. A matched scan leaves its space's key alone.
					if (itemsHashNumb.get(parkingSpace.getNumberVar()) == parkingSpace) {
						itemsHashNumb.remove(parkingSpace.getNumberVar());
					}
				}
			}
			if(items != null) {
				if (items.size() > 0) {
					items.remove(parkingSpace);
				}
			}
		}
		return result;
	}
	
	/**
	 * @return items
	 */
	public List<ParkingSpace> getItems() {
		return items;
	}
	
	/**
	 * Sets items, adds stored and scanned LPR items and refreshes status
	 * @param items
	 */
	public synchronized void setItems(List<ParkingSpace> items) {
		// The previous list is emptied when a different one replaces it, so a caller still holding
		// it sees it empty.
		if(this.items != null && this.items != items) {
			if(!this.items.isEmpty()) {
				this.items.clear();
			}
		}
		this.items = items;

		// An empty list skips the stored LPR load and, like null, clears the hash.
		if(items != null && items.size() > 0) {
				
				if (isParkZoneNumerated == false &&  lprScannedTable != null && currentParkingZone != null) {
					List<LprScanned> itemsLpr = lprScannedTable.get(currentParkingZone.id);
					if ( itemsLpr != null && itemsLpr.size() > 0) {
						for (LprScanned item: itemsLpr) {
							// Stored scans are appended to the caller's list itself, so that list
							// grows by the stored rows.
							items.add( item.toParkingSpace() );
						}
					}
				}
				
				if(itemsHashNumb == null) {
					itemsHashNumb = new HashMap<String, ParkingSpace>();
				} else {
					itemsHashNumb.clear();
				}
				// A later entry with an equal display number overwrites the earlier one in the
				// hash, though both stay in items.
				for (ParkingSpace item : items) {
					if(item != null && item.getNumberVar() != null){
						itemsHashNumb.put(item.getNumberVar(), item);
					}
				}
				
		} else {
			if(itemsHashNumb != null) {
				itemsHashNumb.clear();
			}
		}

		// A null list drops the in-memory scans; otherwise each is added back unless the hash
		// already holds its number, so a scan also loaded from the table appears once.
		if (items == null && scanLprItems != null) {
			// set to null
			scanLprItems.clear();
			scanLprItems = null;
		} else {
			if (scanLprItems != null && scanLprItems.size() > 0) {
				for (ParkingSpace item : scanLprItems) {
					if( item != null && item.getNumberVar() != null){
						ParkingSpace existPSpace = getByNumber(item.getNumberVar());
						if(existPSpace == null){
							itemsHashNumb.put(item.getNumberVar(), item);
							items.add(item); 
						}
					}
				}
			}
		}

		refreshStatus();
	}

	public synchronized List<ParkingSpace> getScanLpritems() {
		return scanLprItems;
	}
	
	/**
	 * Sorts items and recalculates counts and status lists
	 */
	public synchronized void refreshStatus() {
		if(itemsViolation == null) {
			itemsViolation = new ArrayList<ParkingSpace>();
		} else {
			itemsViolation.clear();
		}
		if(itemsViolationWithoutAcknowl == null) {
			itemsViolationWithoutAcknowl = new ArrayList<ParkingSpace>();
		} else {
			itemsViolationWithoutAcknowl.clear();
		}
		if(occupiedItems == null) {
			occupiedItems = new ArrayList<ParkingSpace>();
		} else {
			occupiedItems.clear();
		}
		if(violationItems == null) {
			violationItems = new ArrayList<ParkingSpace>();
		} else {
			violationItems.clear();
		}
		if(expiringItems == null){
			expiringItems = new ArrayList<ParkingSpace>();
		} else {
			expiringItems.clear();
		}
		occupiedCount = 0;
		expiringCount = 0;
		violatedCount = 0;
		totalCount = 0;
		if(items != null) {
			// Sorts in place with ParkingSpace.compareTo, reordering the list the caller passed to
			// setItems.
			Collections.sort(items);
			totalCount = items.size();
			boolean isFilter;
			EStatus status;
			EStatus statusOccupied = EStatus.OCCUPIED;
			EStatus statusExpiring = EStatus.EXPIRING;
			EStatus statusViolation = EStatus.VIOLATION; 
			for (ParkingSpace parkingSpace : items) {
				status = parkingSpace.status;
				// Counts always cover every item; only the status lists are narrowed to
				// cloneItems, and only for a non-empty number filter, so 3 occupied spaces with
				// one matching give occupiedCount 3 and one occupied item.
				isFilter = ( numberFilter != null && numberFilter.isEmpty() == false && cloneItems != null );

				if(status.compareTo(statusOccupied) == 0) {
					occupiedCount++;
					if(isFilter == true)
					{
						if(cloneItems.contains(parkingSpace))
						{
							occupiedItems.add(parkingSpace);
						}
					} else {
						occupiedItems.add(parkingSpace);
					}
				} else if(status.compareTo(statusExpiring) == 0){
					expiringCount++;
					if(isFilter == true)
					{
						if(cloneItems.contains(parkingSpace))
						{
							expiringItems.add(parkingSpace);
						}
					} else {
						expiringItems.add(parkingSpace);
					}
				} else if(status.compareTo(statusViolation) == 0) {
					violatedCount++;
					if(isFilter == true)
					{
						if(cloneItems.contains(parkingSpace))
						{
							violationItems.add(parkingSpace);
						}
					} else {
						violationItems.add(parkingSpace);
					}
					// Ticketed violations are counted and listed in violationItems but appear in
					// neither unticketed list.
					if(itemsViolation != null) {
						if(parkingSpace.isTicketed == false) {
							itemsViolation.add(parkingSpace);
						}
					}
					if(itemsViolationWithoutAcknowl != null ) { 
						if( parkingSpace.isTicketed  == false && parkingSpace.isAcknowledged == false){
							itemsViolationWithoutAcknowl.add(parkingSpace);
						}
					}
				}
			}
		}
	}

	public void setFilterByStatus(EStatus status) {
		this.statusFilter = status;
	}
	
	public void setFilterBySubzone(int subzoneId) {
		this.subzoneIdFilter = subzoneId;
	}
	
	@SuppressLint("DefaultLocale")
	public void setFilterByNumber(String number) {
		// Non-empty values are upper-cased to match the comparison in getCloneItems; null or empty
		// turns the number filter off.
		if(number != null ) {
			if(number.isEmpty() == false) {
				this.numberFilter = number.toUpperCase();
			} else {
				this.numberFilter = number;
			}
		} else {
			this.numberFilter = number;
		}
	}
	
	public EStatus getFilterByStatus() {
		return this.statusFilter;
	}
	
	public int getFilterBySubzone() {
		return this.subzoneIdFilter;
	}
	
	public List<ParkingSpace> getViolations(boolean withoutAcknowledg) {
		// true gives violations neither ticketed nor acknowledged, false all unticketed ones;
		// refreshStatus rebuilds both.
		return withoutAcknowledg ?  itemsViolationWithoutAcknowl : itemsViolation;
	}
	
	public void resetFilters() {
		this.statusFilter = null;
		this.subzoneIdFilter = -1;
		this.numberFilter = null;
	}
	
	public List<ParkingSpace> getOccupiedItems() {
		return occupiedItems;
	}
	
	public List<ParkingSpace> getViolationItems() {
		return violationItems;
	}
	
	public List<ParkingSpace> getExpiringItems() {
		return expiringItems;
	}
	
	public void destroy() {
		
		if(items != null){
			items.clear();
		}
		items = null;
		
		if(itemsViolation != null) {
			itemsViolation.clear();
		}
		itemsViolation = null;
		
		if(itemsViolationWithoutAcknowl != null) {
			itemsViolationWithoutAcknowl.clear();
		}
		itemsViolationWithoutAcknowl = null;
		
		if(cloneItems != null) {
			cloneItems.clear();
		}
		cloneItems = null;

		currentParkingZone = null;
		statusFilter = null;
		numberFilter = null;
		if(itemsHashNumb != null) {
			itemsHashNumb.clear();
		}
		itemsHashNumb = null;
		// With the tables gone, addScanLpr and setItems skip their storage steps because they
		// check lprScannedTable for null.
		parkingSpacesTable = null;
		lprScannedTable = null;
		session = null;
	}

	public ParkingZone getCurrentParkingZone() {
		return currentParkingZone;
	}

	public void setCurrentParkingZone(ParkingZone currentParkingZone) {
		this.currentParkingZone = currentParkingZone;
		if (currentParkingZone == null) {
			isParkZoneNumerated = false;
		} else {
			// A zone counts as numbered when the spaces table holds any space for its id; numbered
			// zones neither store nor reload LPR scans.
			Map<Integer, ParkingSpace> coreParkingZones = parkingSpacesTable.getItemsByParkingZoneId(this.currentParkingZone.id);
			if (coreParkingZones == null || coreParkingZones.isEmpty() == true) {
				isParkZoneNumerated = false;
			} else {
				isParkZoneNumerated = true;
			}
		}
	}

	public boolean isParkZoneNumerated() {
		return isParkZoneNumerated;
	}
}
