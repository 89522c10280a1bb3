/*
 * Response body for the report. Each ColumnInfo's fieldKey names one period column, and each
 * RowData's periodValues map uses those same keys, so a client fills a row cell by looking up the
 * column's fieldKey in that row's map. Two KittingStatistic objects carry summary counts beside
 * the rows. All classes here are plain serializable beans with no logic. The two-argument
 * constructor fills only columns and rows, so both statistics stay null until their setters are
 * called.
 */
package kd.mmc.mrp.webapi.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * MPS任务供应结合报表查询结果
 */
@ApiModel
public class MPSSupplyAssQueryResult implements Serializable {

    /**
     * Fixed serial version; changing it breaks reading instances serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    @ApiParam("动态列定义")
    private List<ColumnInfo> columns;

    @ApiParam("报表数据行")
    private List<RowData> rows;

    @ApiParam("MPS件齐套率统计")
    private KittingStatistic mpsKitting;

    @ApiParam("物料满足率统计")
    private KittingStatistic materialSatisfy;

    /**
     * Needed because declaring the two-argument constructor removes the implicit no-argument one,
     * and an empty bean filled through setters must still be creatable.
     */
    public MPSSupplyAssQueryResult() {
    }

    /**
     * Leaves mpsKitting and materialSatisfy null; set them separately when statistics are wanted.
     */
    public MPSSupplyAssQueryResult(List<ColumnInfo> columns, List<RowData> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public List<ColumnInfo> getColumns() {
        return columns;
    }

    public void setColumns(List<ColumnInfo> columns) {
        this.columns = columns;
    }

    public List<RowData> getRows() {
        return rows;
    }

    public void setRows(List<RowData> rows) {
        this.rows = rows;
    }

    public KittingStatistic getMpsKitting() {
        return mpsKitting;
    }

    public void setMpsKitting(KittingStatistic mpsKitting) {
        this.mpsKitting = mpsKitting;
    }

    public KittingStatistic getMaterialSatisfy() {
        return materialSatisfy;
    }

    public void setMaterialSatisfy(KittingStatistic materialSatisfy) {
        this.materialSatisfy = materialSatisfy;
    }

    /**
     * 齐套/满足统计
     */
    @ApiModel
    public static class KittingStatistic implements Serializable {

        /**
         * Nested classes declare their own serial version because each is serialized as a separate
         * class.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Counts are primitive int, so an unset statistic reads as zero, not null.
         */
        @ApiParam("总数")
        private int total;

        @ApiParam("齐套/满足数")
        private int satisfied;

        @ApiParam("短缺/不满足数")
        private int shortage;

        /**
         * Nothing ties percent to the other fields; for total 4, satisfied 3 and shortage 1, a
         * caller would set 75, and any fraction is lost because the field is an int.
         */
        @ApiParam("齐套率/满足率（百分比整数，如75表示75%）")
        private int percent;

        public KittingStatistic() {
        }

        /**
         * Takes the four values as given, with no check that satisfied plus shortage equals total
         * or that percent lies between 0 and 100.
         */
        public KittingStatistic(int total, int satisfied, int shortage, int percent) {
            this.total = total;
            this.satisfied = satisfied;
            this.shortage = shortage;
            this.percent = percent;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getSatisfied() {
            return satisfied;
        }

        public void setSatisfied(int satisfied) {
            this.satisfied = satisfied;
        }

        public int getShortage() {
            return shortage;
        }

        public void setShortage(int shortage) {
            this.shortage = shortage;
        }

        public int getPercent() {
            return percent;
        }

        public void setPercent(int percent) {
            this.percent = percent;
        }
    }

    /**
     * 动态列信息
     */
    @ApiModel
    public static class ColumnInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * A row has a value for this column only when its periodValues map contains this exact
         * key, for example period_1.
         */
        @ApiParam("列标识，如period_1")
        private String fieldKey;

        @ApiParam("列显示名")
        private String name;

        /**
         * Dates are plain strings; neither their format nor start-before-end ordering is checked
         * here.
         */
        @ApiParam("期间开始日期")
        private String startDate;

        @ApiParam("期间结束日期")
        private String endDate;

        /**
         * Free text; nothing restricts it to particular codes or supplies a default, so it may be
         * null.
         */
        @ApiParam("展示类型")
        private String showType;

        public ColumnInfo() {
        }

        /**
         * The two dates are both Strings, so swapping startDate and endDate in a call still
         * compiles; keep the order fieldKey, name, startDate, endDate, showType.
         */
        public ColumnInfo(String fieldKey, String name, String startDate, String endDate, String showType) {
            this.fieldKey = fieldKey;
            this.name = name;
            this.startDate = startDate;
            this.endDate = endDate;
            this.showType = showType;
        }

        public String getFieldKey() {
            return fieldKey;
        }

        public void setFieldKey(String fieldKey) {
            this.fieldKey = fieldKey;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public String getShowType() {
            return showType;
        }

        public void setShowType(String showType) {
            this.showType = showType;
        }
    }

    /**
     * 报表行数据
     */
    @ApiModel
    public static class RowData implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * IDs are Strings here, unlike the Long IDs in the query parameters, so code moving
         * between the two must format or parse them.
         */
        @ApiParam("MPS件物料ID")
        private String productId;

        /**
         * Each ID field has a separate display field; setting one never updates the other, so both
         * must be filled together.
         */
        @ApiParam("MPS件物料显示值（编码 | 名称）")
        private String productDisplay;

        @ApiParam("MPS件需求组织ID")
        private String productRequireOrgId;

        @ApiParam("MPS件需求组织显示值（编码 | 名称）")
        private String productRequireOrgDisplay;

        @ApiParam("子项需求组织ID")
        private String requireOrgId;

        @ApiParam("子项需求组织显示值（编码 | 名称）")
        private String requireOrgDisplay;

        @ApiParam("子项物料ID")
        private String materialId;

        @ApiParam("子项物料显示值（编码 | 名称）")
        private String materialDisplay;

        @ApiParam("物料属性")
        private String materialAttr;

        /**
         * One code per row; the class does not group rows, so the demand, supply and gap rows for
         * one item are separate objects linked only by their matching ID fields.
         */
        @ApiParam("行类型：A=需求, B=供应, C=缺口")
        private String type;

        /**
         * BigDecimal keeps quantities exact. total is stored separately and not derived from
         * periodValues, so with period values 10 and 5 the caller must set 15 itself.
         */
        @ApiParam("合计数量")
        private BigDecimal total;

        /**
         * A period absent from the map differs from zero: Map.get returns null for a missing key,
         * so readers must handle null.
         */
        @ApiParam("各期间数据，key为period_1~period_N")
        private Map<String, BigDecimal> periodValues;

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getProductDisplay() {
            return productDisplay;
        }

        public void setProductDisplay(String productDisplay) {
            this.productDisplay = productDisplay;
        }

        public String getProductRequireOrgId() {
            return productRequireOrgId;
        }

        public void setProductRequireOrgId(String productRequireOrgId) {
            this.productRequireOrgId = productRequireOrgId;
        }

        public String getProductRequireOrgDisplay() {
            return productRequireOrgDisplay;
        }

        public void setProductRequireOrgDisplay(String productRequireOrgDisplay) {
            this.productRequireOrgDisplay = productRequireOrgDisplay;
        }

        public String getRequireOrgId() {
            return requireOrgId;
        }

        public void setRequireOrgId(String requireOrgId) {
            this.requireOrgId = requireOrgId;
        }

        public String getRequireOrgDisplay() {
            return requireOrgDisplay;
        }

        public void setRequireOrgDisplay(String requireOrgDisplay) {
            this.requireOrgDisplay = requireOrgDisplay;
        }

        public String getMaterialId() {
            return materialId;
        }

        public void setMaterialId(String materialId) {
            this.materialId = materialId;
        }

        public String getMaterialDisplay() {
            return materialDisplay;
        }

        public void setMaterialDisplay(String materialDisplay) {
            this.materialDisplay = materialDisplay;
        }

        public String getMaterialAttr() {
            return materialAttr;
        }

        public void setMaterialAttr(String materialAttr) {
            this.materialAttr = materialAttr;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public BigDecimal getTotal() {
            return total;
        }

        public void setTotal(BigDecimal total) {
            this.total = total;
        }

        public Map<String, BigDecimal> getPeriodValues() {
            return periodValues;
        }

        /**
         * Stores the caller's map itself, not a copy, so later changes to that map show through.
         */
        public void setPeriodValues(Map<String, BigDecimal> periodValues) {
            this.periodValues = periodValues;
        }
    }
}
