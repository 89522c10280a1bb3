/*
 * Checks how MpsSchemeHelper chooses the org and scheme number and how it finds the newest
 * finished calc log of a scheme.
 */
package kd.mmc.mrp.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class MpsSchemeHelperTest extends StoreFixture {

    @Test
    void resolvesOrgByIdThenNumberThenDefault() throws Exception {
        add("bos_org", "id", 200000, "number", "ORG2", "name", "Org Two");
        load();
        // A known org id wins over a number that names another org.
        assertEquals(200000L, MpsSchemeHelper.resolveOrgId(200000L, "ORG1"));
        // Id 5 is no org, so the trimmed number ORG2 decides.
        assertEquals(200000L, MpsSchemeHelper.resolveOrgId(5L, " ORG2 "));
        // With neither matching, the result falls back to 100000.
        assertEquals(100000L, MpsSchemeHelper.resolveOrgId(null, "NOPE"));
    }

    @Test
    void defaultsBlankSchemeNumberTo901() {
        assertEquals("901", MpsSchemeHelper.resolveSchemeNumber("  "));
        assertEquals("A1", MpsSchemeHelper.resolveSchemeNumber(" A1 "));
    }

    @Test
    void findsTheSchemesNewestFinishedCalcLog() throws Exception {
        // Scheme 50 has finished logs 70 (12-01), 71 (12-05) and 74 (11-20). Log 72 is newer but
        // status B, and 73 belongs to scheme 51, so 71 is answered.
        add("mps_plancaculate_log", "id", 71, "plangram", 50, "calculatestatus", "A", "startdate", "2026-12-05 08:00:00");
        add("mps_plancaculate_log", "id", 72, "plangram", 50, "calculatestatus", "B", "startdate", "2026-12-09 08:00:00");
        add("mps_plancaculate_log", "id", 73, "plangram", 51, "calculatestatus", "A", "startdate", "2026-12-20 08:00:00");
        add("mps_plancaculate_log", "id", 74, "plangram", 50, "calculatestatus", "A", "startdate", "2026-11-20 08:00:00");
        load();
        assertEquals(71L, MpsSchemeHelper.queryLatestMpsCalcLogId(50L));
        assertNull(MpsSchemeHelper.queryLatestMpsCalcLogId(52L));
    }
}
