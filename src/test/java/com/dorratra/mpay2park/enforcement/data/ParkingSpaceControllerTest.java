/*
 * Checks ParkingSpaceController's sorting, counts, filters and violation lists against six spaces
 * in two subzones, under Robolectric for a real application context. It also checks ParkingSpace's
 * comparison and minute rounding.
 */
package com.dorratra.mpay2park.enforcement.data;

import static org.junit.Assert.assertEquals;

import com.dorratra.mpay2park.enforcement.data.ParkingSpace.EStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParkingSpaceControllerTest {
    private ParkingSpaceController controller;

    /**
     * Builds a space with only the number, subzone and status set, leaving every other field at
     * its default.
     */
    private static ParkingSpace space(String number, int subzone, EStatus status) {
        ParkingSpace space = new ParkingSpace();
        space.number = number;
        space.subzoneId = subzone;
        space.status = status;
        return space;
    }

    /**
     * Joins the numbers of the spaces in list order, so each assertion checks both which spaces
     * are present and their order.
     */
    private static String numbers(List<ParkingSpace> spaces) {
        StringBuilder numbers = new StringBuilder();
        for (ParkingSpace space : spaces) {
            numbers.append(space.getNumberVar()).append(' ');
        }
        return numbers.toString().trim();
    }

    @Before
    public void setUp() {
        controller = new ParkingSpaceController(RuntimeEnvironment.getApplication());
        List<ParkingSpace> spaces = new ArrayList<>();
        spaces.add(space("12", 2, EStatus.VIOLATION));
        spaces.add(space("3", 1, EStatus.OCCUPIED));
        spaces.add(space("1", 1, EStatus.VIOLATION));
        spaces.add(space("11", 2, EStatus.EXPIRING));
        spaces.add(space("2", 1, EStatus.FREE));
        // Index 0 is space 12, which becomes ticketed.
        spaces.get(0).isTicketed = true;
        spaces.add(space("4", 2, EStatus.VIOLATION));
        // Index 5 is space 4, added after the ticketed mark, which becomes acknowledged.
        spaces.get(5).isAcknowledged = true;
        controller.setItems(spaces);
    }

    @Test
    public void itemsAreSortedByNumberAndCounted() {
        // The order is numeric: a plain string sort would give "1 11 12 2 3 4".
        assertEquals("1 2 3 4 11 12", numbers(controller.getCloneItems()));
        assertEquals(6, controller.totalCount);
        // Ticketed and acknowledged violations still count, so spaces 1, 4 and 12 make 3.
        assertEquals(3, controller.violatedCount);
        assertEquals(1, controller.occupiedCount);
        assertEquals(1, controller.expiringCount);
    }

    @Test
    public void filtersCombine() {
        controller.setFilterBySubzone(2);
        // Subzone 2 holds spaces 12, 11 and 4, returned sorted.
        assertEquals("4 11 12", numbers(controller.getCloneItems()));
        controller.setFilterByStatus(EStatus.VIOLATION);
        assertEquals("4 12", numbers(controller.getCloneItems()));
        controller.setFilterByNumber("1");
        // The number filter "1" keeps 12 and drops 4 within the two earlier filters.
        assertEquals("12", numbers(controller.getCloneItems()));
        controller.resetFilters();
        // resetFilters clears all three filters at once.
        assertEquals(6, controller.getCloneItems().size());
    }

    @Test
    public void violationsLeaveOutTicketedAndAcknowledgedSpaces() {
        assertEquals("1 4", numbers(controller.getViolations(false)));
        // true also drops the acknowledged space 4, while false drops only the ticketed 12.
        assertEquals("1", numbers(controller.getViolations(true)));
    }

    @Test
    public void equalNumbersCompareEqual() {
        assertEquals(0, space("7", 0, EStatus.FREE).compareTo(space("7", 0, EStatus.FREE)));
    }

    @Test
    public void anEmptyListForgetsTheOldNumbers() {
        controller.setItems(new ArrayList<ParkingSpace>());
        // An empty list replaces the six spaces, so adding a scanned plate numbered 12 yields a
        // single item.
        controller.addScanLpr(space("12", 2, EStatus.FREE));
        assertEquals(1, controller.getItems().size());
    }

    @Test
    public void minutesAreRounded() {
        ParkingSpace space = new ParkingSpace();
        space.time = 179;
        // 179 gives 3, where dividing by 60 and truncating would give 2.
        assertEquals(3, space.getTimeMin());
    }
}
