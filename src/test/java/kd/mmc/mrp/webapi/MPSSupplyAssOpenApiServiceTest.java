/*
 * Drives querySupplyAssessment against the fixture's scheme 901, calc log 70, assessment log 80
 * and entries record 90. Each test adds entries or edits fixture records, then query writes the
 * data into the store and calls the endpoint, so every edit must come before query. Rows and
 * statistics are reduced to short strings, and failures are checked by error code and message
 * text.
 */
package kd.mmc.mrp.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.openapi.common.result.CustomApiResult;
import kd.mmc.mrp.webapi.model.MPSSupplyAssQueryParam;
import kd.mmc.mrp.webapi.model.MPSSupplyAssQueryResult;
import kd.mmc.mrp.webapi.model.MPSSupplyAssQueryResult.KittingStatistic;
import kd.mmc.mrp.webapi.model.MPSSupplyAssQueryResult.RowData;
import kd.mmc.mrp.webapi.model.PlanPeriodParam;

class MPSSupplyAssOpenApiServiceTest extends StoreFixture {
    private static final String WEEK1 = "W1,2027-01-04,2027-01-10";

    /** Periods as "name,startDate,endDate[,showType]". */
    private static MPSSupplyAssQueryParam param(String... periods) {
        MPSSupplyAssQueryParam param = new MPSSupplyAssQueryParam();
        param.setPlanDate("2027-01-04");
        List<PlanPeriodParam> list = new ArrayList<>();
        for (String period : periods) {
            // The limit -1 keeps trailing empty fields, so a spec ending in a comma still has f[2]
            // and does not fail on the index.
            String[] f = period.split(",", -1);
            PlanPeriodParam p = new PlanPeriodParam();
            p.setName(f[0]);
            p.setStartDate(f[1]);
            p.setEndDate(f[2]);
            p.setShowType(f.length > 3 ? f[3] : null);
            list.add(p);
        }
        param.setPlanPeriods(list);
        return param;
    }

    /**
     * Calls load each time, so each call sees the data as edited up to that moment.
     */
    private CustomApiResult<MPSSupplyAssQueryResult> query(MPSSupplyAssQueryParam param) throws Exception {
        load();
        return new MPSSupplyAssOpenApiService().querySupplyAssessment(param);
    }

    /**
     * Asserts success first, showing the service message if it failed, then gives "materialId+type
     * total periodValues" for each row.
     */
    private static List<String> rows(CustomApiResult<MPSSupplyAssQueryResult> result) {
        assertTrue(result.getStatus(), result.getMessage());
        return result.getData().getRows().stream()
                .map(r -> r.getMaterialId() + r.getType() + " " + r.getTotal() + " " + r.getPeriodValues())
                .collect(Collectors.toList());
    }

    /** Material ids of the demand rows, one per entry, in answer order. */
    private List<String> materials(MPSSupplyAssQueryParam param) throws Exception {
        // Keeps only type A rows, which gives one material id per entry in the order the answer
        // sorts them.
        return query(param).getData().getRows().stream().filter(r -> "A".equals(r.getType()))
                .map(RowData::getMaterialId).collect(Collectors.toList());
    }

    private static String stat(KittingStatistic s) {
        return s.getTotal() + "/" + s.getSatisfied() + "/" + s.getShortage() + "/" + s.getPercent();
    }

    @Test
    void answersColumnsAndRowsOfTheNewestAssessment() throws Exception {
        add("bd_material", "id", 10, "number", "P-10", "name", "Bike");
        add("bd_material", "id", 20, "number", "M-20", "name", "Wheel");
        entry(2, 10, 20, "10040", "[[1,3,5,2]]");
        entry(1, 10, 10, "10030", "[[0,10,4,-6],[8,0,6,0]]");
        CustomApiResult<MPSSupplyAssQueryResult> result = query(param(WEEK1, "W2,2027-01-11,2027-01-17"));

        // Entry 1's seq 8 is 2027-01-12, in W2. That gives A 10/0 and B 4/6, and C the cumulative
        // shortage at each period end, -6 then 0. Entry 2's C of 2 carries into W2 with no stored
        // day.
        assertEquals(Arrays.asList(
                "10A 10 {period_1=10, period_2=0}", "10B 10 {period_1=4, period_2=6}",
                "10C 0 {period_1=-6, period_2=0}", "20A 3 {period_1=3, period_2=0}",
                "20B 5 {period_1=5, period_2=0}", "20C 2 {period_1=2, period_2=2}"), rows(result));
        // No show type was given, yet the column reports A.
        MPSSupplyAssQueryResult.ColumnInfo column = result.getData().getColumns().get(1);
        assertEquals("period_2 W2 2027-01-11 2027-01-17 A", column.getFieldKey() + " " + column.getName() + " "
                + column.getStartDate() + " " + column.getEndDate() + " " + column.getShowType());
        // Row 3 is 20A. Products, materials and orgs show as "number | name".
        RowData row = result.getData().getRows().get(3);
        assertEquals("P-10 | Bike, ORG1 | Org One, M-20 | Wheel, ORG1 | Org One", row.getProductDisplay() + ", "
                + row.getProductRequireOrgDisplay() + ", " + row.getMaterialDisplay() + ", " + row.getRequireOrgDisplay());
        // Entry 2 ends at +2 and is satisfied, while entry 1 is short, so 1 of 2 gives 50 percent.
        assertEquals("2/1/1/50", stat(result.getData().getMaterialSatisfy()));
    }

    @Test
    void refusesCallersAndRequestsBeforeReadingTheScheme() throws Exception {
        // Grant 0 is SUPPLYASS, so the permission error comes even before the null request is
        // checked.
        list("grants").remove(0);
        assertFail("mrp.300000", "权限", query(null));
        // Puts the fixture back so that later checks pass the permission step.
        standardData();
        assertFail("mrp.300001", "请输入查询参数", query(null));
        // The blank start date is named by its 1-based period position.
        assertFail("mrp.300001", "第2个计划展示期的startDate", query(param(WEEK1, "W2, ,2027-01-17")));
        assertFail("mrp.300001", "日期格式错误", query(param("W1,04.01.2027,2027-01-10")));
    }

    @Test
    void failsAlongTheWayFromSchemeToAssessmentLog() throws Exception {
        MPSSupplyAssQueryParam param = param(WEEK1);
        param.setMpsSchemeNumber("X9");
        assertFail("mrp.300002", "X9", query(param));
        // Calc log 70 is no longer status A, so scheme 901 has no finished calc log, and the
        // message names the scheme number.
        first("mps_plancaculate_log").put("calculatestatus", "B");
        assertFail("mrp.300003", "901", query(param(WEEK1)));
        first("mps_plancaculate_log").put("calculatestatus", "A");
        first("mps_plancaculate_log").remove("supply_asslog");
        assertFail("mrp.300004", "未关联", query(param(WEEK1)));
        first("mps_plancaculate_log").put("supply_asslog", 80);
        first("mrp_assmaterial_log").put("calculatestatus", "C");
        // The message shows the log number and the name of status C.
        assertFail("mrp.300005", "（ASS-80）尚未正常结束（当前状态：手工终止）", query(param(WEEK1)));
    }

    @Test
    void sortsByProductShortageThenOwnRowThenMaterialShortage() throws Exception {
        entry(1, 10, 11, "10040", "[[0,2,0,-2]]");
        entry(2, 20, 21, "10040", "[[0,1,0,-1]]");
        entry(3, 10, 10, "10030", "[[0,1,1,0]]");
        entry(4, 10, 12, "10040", "[[0,5,0,-5]]");
        entry(5, 30, 30, "10030", "[[0,9,0,-9]]");
        // Product 30 (-9) comes first. Product 10 follows: its own material 10 leads, then 12
        // (-5), then 11 (-2). Product 20 comes last.
        assertEquals(Arrays.asList("30", "10", "12", "11", "21"), materials(param(WEEK1)));
    }

    @Test
    void sumsEachPeriodAndCarriesTheCumulativeShortage() throws Exception {
        entry(1, 10, 10, "10030", "[[0,4,0,-4],[2,1,3,-2],[9,0,5,3]]");
        List<String> rows = rows(query(param("overlap1,2027-01-04,2027-01-06", "overlap2,2027-01-06,2027-01-08",
                "empty,2027-01-07,2027-01-12", "total,2027-01-13,2027-01-13,B")));
        // Day seq 2 (2027-01-06) falls in both overlap periods, yet total A is 5 = 4 + 1, not 6.
        // The empty period holds no stored day, so C carries -2. In the show type B period, C is 5
        // although the stored cumulative shortage is 3.
        assertEquals(Arrays.asList("10A 5 {period_1=5, period_2=1, period_3=0, period_4=0}",
                "10B 8 {period_1=3, period_2=3, period_3=0, period_4=5}",
                "10C 3 {period_1=-2, period_2=-2, period_3=-2, period_4=5}"), rows);
        // Months and days written with one digit are accepted and give the same first period.
        assertEquals("10A 5 {period_1=5}", rows(query(param("one-digit,2027-1-4,2027-1-6"))).get(0));
    }

    @Test
    void showDataAKeepsShortEntriesButCountsAllInStatistics() throws Exception {
        entry(1, 10, 10, "10030", "[[0,5,2,-3]]");
        entry(2, 10, 11, "10040", "[[0,1,1,0]]");
        entry(3, 10, 12, "10040", "[[20,4,0,-4]]");
        MPSSupplyAssQueryParam param = param(WEEK1);
        param.setShowData("A");
        CustomApiResult<MPSSupplyAssQueryResult> result = query(param);
        // Entry 11 is dropped as satisfied. Entry 12 is kept, though its shortage lies at seq 20,
        // after W1.
        assertEquals(Arrays.asList("10A", "10B", "10C", "12A", "12B", "12C"),
                rows(result).stream().map(r -> r.split(" ")[0]).collect(Collectors.toList()));
        // Entries 11 and 12 both count as satisfied inside W1, so 2 of 3 gives 66: the percent is
        // truncated, not rounded.
        assertEquals("3/2/1/66", stat(result.getData().getMaterialSatisfy()));
    }

    @Test
    void filtersByProductMaterialAndAttribute() throws Exception {
        entry(1, 10, 10, "10030", "[[0,1,1,0]]");
        entry(2, 10, 11, "10040", "[[0,1,1,0]]");
        entry(3, 20, 20, "10030", "[[0,1,1,0]]");
        MPSSupplyAssQueryParam param = param(WEEK1);
        param.setProductIds(Collections.singletonList(20L));
        assertEquals(Collections.singletonList("20"), materials(param));
        param.setProductIds(null);
        param.setMaterialIds(Collections.singletonList(11L));
        assertEquals(Collections.singletonList("11"), materials(param));
        // An empty material list filters nothing; only the attribute 10030 filter applies, keeping
        // entries 1 and 3.
        param.setMaterialIds(Collections.emptyList());
        param.setMaterialAttrs(Collections.singletonList("10030"));
        assertEquals(Arrays.asList("10", "20"), materials(param));
    }

    @Test
    void countsProductsAndMaterialsShortInsideThePeriods() throws Exception {
        entry(1, 10, 10, "10030", "[[0,3,1,-2]]");
        entry(2, 20, 20, "10030", "[[0,1,1,0]]");
        entry(3, 30, 30, "10030", "[[20,2,0,-2]]");
        entry(4, 30, 31, "10040", "[[6,2,2,0]]");
        MPSSupplyAssQueryResult result = query(param(WEEK1)).getData();
        // Only product 10 is short inside W1. Product 30's shortage falls at seq 20, outside the
        // period, so 2 of 3 products are kitted.
        assertEquals("3/2/1/66", stat(result.getMpsKitting()));
        assertEquals("4/3/1/75", stat(result.getMaterialSatisfy()));
        assertEquals("3/2/1/66", stat(query(param("W1,2027-1-4,2027-1-10")).getData().getMpsKitting()));

        MPSSupplyAssQueryParam none = param(WEEK1, "W2,2027-01-11,2027-01-17");
        none.setProductIds(Collections.singletonList(99L));
        result = query(none).getData();
        assertEquals(0, result.getRows().size());
        // When no entry matches, the columns are still answered, and all statistics are 0, with no
        // division for the percent.
        assertEquals(2, result.getColumns().size());
        assertEquals("0/0/0/0", stat(result.getMpsKitting()));
    }
}
