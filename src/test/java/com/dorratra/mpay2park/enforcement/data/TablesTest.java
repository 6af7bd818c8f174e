/*
 * Checks the local tables against Robolectric's application context. Each test fills one table
 * through refreshItems or insert and then reads it back by organization, parent zone, dictionary
 * name or plate. The asserts fix several rules: a non-empty refresh replaces the earlier rows, an
 * empty refresh leaves them in place, a repeated dictionary entry stays a single row, and a plate
 * scanned again reuses its row.
 */
package com.dorratra.mpay2park.enforcement.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TablesTest {
    /**
     * Every table in these tests is built on the application that Robolectric supplies for the
     * running test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The number is "Z" followed by the id, so zone(3, 7) gets "Z3", which is the value the first
     * test expects.
     */
    private static ParkingZone zone(int id, int clientId) {
        ParkingZone zone = new ParkingZone();
        zone.id = id;
        zone.clientId = clientId;
        zone.number = "Z" + id;
        return zone;
    }

    @Test
    public void zonesAreReplacedAndReadPerOrganization() {
        ParkingZonesTable zones = new ParkingZonesTable(context);
        zones.refreshItems(Arrays.asList(zone(1, 7), zone(2, 8)));
        zones.refreshItems(Arrays.asList(zone(3, 7), zone(4, 7), zone(5, 8)));
        // The three zones from the previous call must survive this empty refresh, so
        // getAllItems(7) still finds zones 3 and 4, with Z3 first.
        zones.refreshItems(Collections.emptyList());
        List<ParkingZone> mine = zones.getAllItems(7);
        assertEquals(2, mine.size());
        assertEquals("Z3", mine.get(0).number);
        // Zone 1 was only in the first refresh, so its absence shows that the second refresh
        // replaced the rows rather than merging them.
        assertNull(zones.getById(1));
        zones.clear();
        assertTrue(zones.getAllItems().isEmpty());
    }

    @Test
    public void subZonesAreReadByTheirZone() {
        SubZone north = new SubZone();
        north.id = 111;
        north.name = "North";
        north.parkingZoneId = 11;
        SubZone other = new SubZone();
        other.id = 121;
        other.parkingZoneId = 12;
        SubZonesTable subZones = new SubZonesTable(context);
        subZones.refreshItems(Arrays.asList(north, other));
        // Only north has parkingZoneId 11, so the space under zone 12 must be filtered out.
        List<SubZone> found = subZones.getItemsByParentId(11);
        assertEquals(1, found.size());
        assertEquals("North", found.get(0).name);
    }

    @Test
    public void spacesAndDictionariesAreReplaced() {
        ParkingSpace space = new ParkingSpace();
        space.id = 1001;
        space.number = "1";
        space.subzoneId = 111;
        space.parkingZoneId = 11;
        ParkingSpacesTable spaces = new ParkingSpacesTable(context);
        spaces.refreshItems(Collections.singletonList(space));
        // The result is looked up by the space id 1001, so it is keyed by id. A zone with no
        // spaces gives an empty result, not null.
        assertEquals(111, spaces.getItemsByParkingZoneId(11).get(1001).subzoneId);
        assertTrue(spaces.getItemsByParkingZoneId(12).isEmpty());

        DictionaryType fine = new DictionaryType();
        fine.id = 2;
        fine.description = "No permit";
        DictionaryTable dictionary = new DictionaryTable(context);
        dictionary.refreshItems(Collections.singletonList(fine), "ViolationTypes");
        // The same entry is refreshed twice under the same dictionary name and must still yield
        // exactly one row.
        dictionary.refreshItems(Collections.singletonList(fine), "ViolationTypes");
        assertEquals(1, dictionary.getAllItems("ViolationTypes").size());
        assertEquals("No permit", dictionary.getAllItems("ViolationTypes").get(0).description);
    }

    /**
     * Zone 12 and state "IL" are fixed, so scans differ only by plate and timestamp.
     */
    private static LprScanned scan(String plate, long timestamp) {
        LprScanned scan = new LprScanned();
        scan.parkingZoneId = 12;
        scan.ls = "IL";
        scan.ln = plate;
        scan.timestamp = timestamp;
        return scan;
    }

    @Test
    public void aPlateScannedAgainReplacesItsRow() {
        LprScannedTable table = new LprScannedTable(context);
        long first = table.insert(scan("QRS555", 1000));
        // The same zone, state and plate must return the row id of the first insert, which the
        // assert below compares.
        long again = table.insert(scan("QRS555", 2000));
        table.insert(scan("ABC123", 1500));
        assertEquals(first, again);
        assertEquals(2, table.get(12).size());
        assertEquals(2000, table.get(12, "IL", "QRS555").get(0).timestamp);
        // The cutoff of 1800 lies between the stored timestamps 1500 and 2000, so exactly one of
        // the two rows must remain.
        table.deleteByPeriod(1800);
        assertEquals(1, table.get(12).size());
        table.delete(again);
        // A plate with no rows left gives null from get, not an empty list.
        assertNull(table.get(12, "IL", "QRS555"));
    }
}
