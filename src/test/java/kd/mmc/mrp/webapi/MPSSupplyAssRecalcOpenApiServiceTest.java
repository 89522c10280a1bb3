/*
 * Drives recalcSupplyAssessment for org ORG1 against the fixture. It checks the started run's log
 * and its link on calc log 70, the refusal codes 400000 to 400004 for grants and scheme settings,
 * and codes 400005 to 400007 for each way the dispatched starter can answer.
 */
package kd.mmc.mrp.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.stub.MemoryStore;
import kd.mmc.mrp.webapi.model.MPSSupplyAssRecalcParam;
import kd.mmc.mrp.webapi.model.MPSSupplyAssRecalcResult;

class MPSSupplyAssRecalcOpenApiServiceTest extends StoreFixture {
    /**
     * The service name under which DispatchServiceHelper.serve replaces the starter function.
     */
    private static final String STARTER = "mmc/mrp/IAssRunnerService.assStarter";

    private CustomApiResult<MPSSupplyAssRecalcResult> recalc(String schemeNumber) throws Exception {
        load();
        MPSSupplyAssRecalcParam param = new MPSSupplyAssRecalcParam();
        param.setOrgNumber("ORG1");
        param.setMpsSchemeNumber(schemeNumber);
        return new MPSSupplyAssRecalcOpenApiService().recalcSupplyAssessment(param);
    }

    @Test
    void startsARunAndLinksItToTheNewestFinishedCalcLog() throws Exception {
        // A null scheme number falls back to 901. The run started by the default starter is
        // reported as log 81 ASS-81, and calc log 70 is relinked to 81 in place of 80.
        CustomApiResult<MPSSupplyAssRecalcResult> result = recalc(null);
        assertTrue(result.getStatus(), result.getMessage());
        assertEquals("81 ASS-81", result.getData().getLogId() + " " + result.getData().getLogNumber());
        assertEquals(81L, MemoryStore.find("mps_plancaculate_log", 70).get("supply_asslog"));
    }

    @Test
    void refusesCallersAndSchemesThatCannotStartARun() throws Exception {
        // Grant 1 is RECALCASS, so the reading grant alone is not enough.
        list("grants").remove(1);
        assertFail("mrp.400000", "重算权限", recalc("901"));
        standardData();
        assertFail("mrp.400001", "X9", recalc("X9"));
        first("mps_planprogram").put("issupply_assessment", false);
        assertFail("mrp.400002", "901", recalc("901"));
        first("mps_planprogram").put("issupply_assessment", true);
        first("mps_planprogram").remove("supply_assbiz");
        assertFail("mrp.400003", "901", recalc("901"));
        first("mps_planprogram").put("supply_assbiz", 6);
        // Calc log 70 in status D leaves scheme 901 with no calc log that can be used.
        first("mps_plancaculate_log").put("calculatestatus", "D");
        assertFail("mrp.400004", "901", recalc("901"));
    }

    @Test
    void reportsEachWayTheStartFails() throws Exception {
        Object[][] asked = new Object[1][];
        // serve answers the function it replaced; the finally block puts it back for the other
        // tests.
        Function<Object[], Object> starter = DispatchServiceHelper.serve(STARTER, params -> {
            asked[0] = params;
            return null;
        });
        try {
            assertFail("mrp.400005", "未返回结果", recalc("901"));
            // The starter receives the org id, the scheme's supply_assplan 5, then 0, then its
            // supply_assbiz 6.
            assertEquals(Arrays.<Object>asList(ORG, 5L, 0L, 6L), Arrays.asList(asked[0]));
            Map<String, Object> failed = record("status", "B", "errorMsg", "busy");
            DispatchServiceHelper.serve(STARTER, params -> failed);
            assertFail("mrp.400006", "启动失败：busy", recalc("901"));
            DispatchServiceHelper.serve(STARTER, params -> record("status", "A"));
            assertFail("mrp.400007", "未返回运算日志ID", recalc("901"));
            // None of the failed starts changed the link of calc log 70.
            assertEquals(80L, MemoryStore.find("mps_plancaculate_log", 70).get("supply_asslog"));
        } finally {
            DispatchServiceHelper.serve(STARTER, starter);
        }
    }
}
