/*
 * Checks decompress by turning each map entry into a "key=seq date demand/supply/shortage" string,
 * so that one list comparison covers key order, the dates counted from the start and the filled
 * gaps.
 */
package kd.mmc.mrp.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ASSSparseCompactJsonUtilsTest {

    private static List<String> days(String text, boolean fillGaps) {
        return ASSSparseCompactJsonUtils.decompress(text, fillGaps).entrySet().stream()
                .map(e -> e.getKey() + "=" + e.getValue().getSeq() + " " + e.getValue().getDate() + " "
                        + e.getValue().getDemand() + "/" + e.getValue().getSupply() + "/" + e.getValue().getShortage())
                .collect(Collectors.toList());
    }

    @Test
    void datesEachStoredDayFromTheStart() {
        // The input lists seq 3 before seq 0, yet the sorted map answers 0 first; seq 3 counted
        // from 2027-01-30 crosses the month and gives 2027-02-02.
        assertEquals(Arrays.asList("0=0 2027-01-30 1.5/0/-1.5", "3=3 2027-02-02 0/2/0.5"),
                days("{\"start\":\"2027-01-30\",\"days\":[[3,0,2,0.5],[0,1.5,0,-1.5]]}", false));
    }

    @Test
    void fillsMissingDaysWithTheShortageOfTheDayBefore() {
        // Seqs 0 and 1 come before the first stored day, so their shortage is 0; seq 3 carries -5
        // from seq 2, with zero demand and supply.
        assertEquals(Arrays.asList("0=0 2027-01-04 0/0/0", "1=1 2027-01-05 0/0/0", "2=2 2027-01-06 5/0/-5",
                "3=3 2027-01-07 0/0/-5", "4=4 2027-01-08 0/5/0"),
                days("{\"start\":\"2027-01-04\",\"days\":[[2,5,0,-5],[4,0,5,0]]}", true));
    }

    @Test
    void answersNothingForBlankTextAndRefusesOtherFormats() {
        assertTrue(days(null, true).isEmpty());
        assertTrue(days(" ", false).isEmpty());
        assertThrows(IllegalArgumentException.class, () -> days("{\"days\":[]}", false));
        // A day with three numbers fails the check that each day holds exactly four.
        assertThrows(IllegalArgumentException.class, () -> days("{\"start\":\"2027-01-04\",\"days\":[[0,1,2]]}", false));
    }
}
