/*
 * Checks how ParkingZoneStatusUpdater merges a zone status answer into the stored spaces. Each
 * test stores five spaces for zone 11, numbered 1 to 5 with ids 1001 to 1005, passes the answer
 * straight to parseJson and indexes the delegate's list by getNumberVar. The answer also holds a
 * zone 12 entry marking 1001 as violated, but space 1 follows zone 11's entry, because the updater
 * is set to zone 11.
 */
package com.dorratra.mpay2park.enforcement.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorratra.mpay2park.enforcement.Device;
import com.dorratra.mpay2park.enforcement.data.ParkingSpace;
import com.dorratra.mpay2park.enforcement.data.ParkingSpacesTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ParkingZoneStatusUpdaterTest {
    /**
     * A field rather than a local, because the anonymous delegate cannot assign a local variable.
     */
    private List<ParkingSpace> result;

    private static ParkingSpace space(int id, String number) {
        ParkingSpace space = new ParkingSpace();
        space.id = id;
        space.number = number;
        space.parkingZoneId = 11;
        return space;
    }

    private Map<String, ParkingSpace> merge(String categories) throws Exception {
        List<ParkingSpace> spaces = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            spaces.add(space(1000 + i, Integer.toString(i)));
        }
        new ParkingSpacesTable(RuntimeEnvironment.getApplication()).refreshItems(spaces);
        ParkingZoneStatusUpdater updater = new ParkingZoneStatusUpdater(RuntimeEnvironment.getApplication());
        updater.setDelegate(new ParkingZoneStatusUpdater.Delegate() {
            @Override
            public void statusUpdaterResult(List<ParkingSpace> parkingSpaces) {
                result = parkingSpaces;
            }

            @Override
            public void statusUpdaterError(String errorResponse) {
            }
        });
        updater.setParkingZoneNumber(11);
        // With this setting, 3600 s left stays OCCUPIED while 330 s left becomes EXPIRING.
        updater.setExpireTime(300);
        updater.parseJson("{\"result\":\"1\",\"parking_zone_status\":[{\"id\":12,\"violated\":[{\"sid\":1001}]},{\"id\":11," + categories + "}]}");
        Device.idleUntil(() -> result != null);
        Map<String, ParkingSpace> byNumber = new HashMap<>();
        for (ParkingSpace space : result) {
            // A space found only by its plate gets a number made of the state followed by the
            // plate, as INMKT200 below shows.
            byNumber.put(space.getNumberVar(), space);
        }
        return byNumber;
    }

    @Test
    public void categoriesSetTheStatusOfTheSpaces() throws Exception {
        Map<String, ParkingSpace> spaces = merge("\"occupied\":[{\"sid\":1001,\"uid\":501,\"left\":3600},{\"sid\":1002,\"left\":330}],"
                + "\"violated\":[{\"sid\":1003,\"uid\":503,\"left\":-600}],\"ticketed\":[{\"sid\":1004,\"left\":-60}]");
        assertEquals(ParkingSpace.EStatus.OCCUPIED, spaces.get("1").status);
        // The uid and the seconds left from the occupied entry are copied onto the space as uid
        // and time.
        assertEquals(501, spaces.get("1").uid);
        assertEquals(3600, spaces.get("1").time);
        assertEquals(ParkingSpace.EStatus.EXPIRING, spaces.get("2").status);
        assertEquals(ParkingSpace.EStatus.VIOLATION, spaces.get("3").status);
        // Violated and ticketed are separate flags: space 3 is a violation that is not ticketed,
        // while space 4, listed only under ticketed, has isTicketed set.
        assertFalse(spaces.get("3").isTicketed);
        assertTrue(spaces.get("4").isTicketed);
        // Space 5 appears in no category, so it is FREE.
        assertEquals(ParkingSpace.EStatus.FREE, spaces.get("5").status);
    }

    @Test
    public void platesWithoutASpaceBecomeSpacesOfTheirOwn() throws Exception {
        // The acknowledged plate has no sid, so it matches no stored space, and a violated value
        // that is a string instead of a list must not stop the merge.
        Map<String, ParkingSpace> spaces = merge("\"acknowledged\":[{\"ls\":\"IN\",\"lp\":\"MKT200\"}],\"violated\":\"not a list\"");
        ParkingSpace plate = spaces.get("INMKT200");
        assertTrue(plate.isAcknowledged);
        // The plate-only space reads as VIOLATION, takes the zone number and joins the five stored
        // spaces, making six.
        assertEquals(ParkingSpace.EStatus.VIOLATION, plate.status);
        assertEquals(11, plate.parkingZoneId);
        assertEquals(6, spaces.size());
    }
}
