/*
 * Holds one scanned plate record; toParkingSpace copies it into a new ParkingSpace marked as an
 * LPR scan with violation status.
 */
package com.dorratra.mpay2park.enforcement.data;

public class LprScanned {

    /**
     * This record ID
     */
    public long id = -1;

    public long parkingZoneId = -1;

    public String ls = "";

    public String ln = "";

    public long timestamp = -1;

    public String token = "";


    public ParkingSpace toParkingSpace() {
        ParkingSpace item = new ParkingSpace();
        item.licNumber = this.ln;
        item.licSate = this.ls;
        // The long zone id is cast to int; the default -1 stays -1.
        item.parkingZoneId = (int)this.parkingZoneId;
        item.isScanLpr = true;
        item.lprScannedId = this.id;
        item.status = ParkingSpace.EStatus.VIOLATION;
        return item;
    }

}
