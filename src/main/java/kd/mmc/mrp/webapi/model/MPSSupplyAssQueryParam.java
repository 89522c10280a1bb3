/*
 * Request body for the report query, held as a mutable bean whose setters store each value as
 * given, with no parsing, defaulting or copying. The required flags, the yyyy-MM-dd format and the
 * orgId/orgNumber choice appear only in annotations, so this class enforces none of them. Period
 * ranges arrive as nested PlanPeriodParam objects, while the filter lists and showData travel
 * beside them unchanged.
 */
package kd.mmc.mrp.webapi.model;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * MPS任务供应结合报表查询参数
 */
@ApiModel
public class MPSSupplyAssQueryParam implements Serializable {

    /**
     * Fixed serial version; changing it makes instances serialized earlier unreadable by this
     * class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 计划组织ID（与orgNumber二选一，orgId优先）
     */
    @ApiParam("计划组织ID（与orgNumber二选一，orgId优先）")
    private Long orgId;

    /**
     * 计划组织编码（与orgId二选一）
     */
    @ApiParam("计划组织编码（与orgId二选一）")
    private String orgNumber;

    /**
     * MPS计划方案编码（非必录），传入时按该编码查找方案及最新运算号；不传时默认使用编码901的预制方案
     */
    @ApiParam("MPS计划方案编码（非必录），传入时按该编码查找方案及最新运算号；不传时默认使用编码901的预制方案")
    private String mpsSchemeNumber;

    /**
     * 计划展示期列表
     */
    @ApiParam(value = "计划展示期列表", required = true)
    private List<PlanPeriodParam> planPeriods;

    /**
     * 计划日期（yyyy-MM-dd）
     */
    @ApiParam(value = "计划日期，格式yyyy-MM-dd", required = true)
    private String planDate;

    /**
     * MPS件物料ID列表
     */
    @ApiParam("MPS件物料ID列表")
    private List<Long> productIds;

    /**
     * 子项物料ID列表
     */
    @ApiParam("子项物料ID列表")
    private List<Long> materialIds;

    /**
     * 物料属性列表
     */
    @ApiParam("物料属性列表")
    private List<String> materialAttrs;

    /**
     * 数据显示模式：空=全部，A=仅显示短缺
     */
    @ApiParam("数据显示模式：空=全部，A=仅显示短缺")
    private String showData;

    public Long getOrgId() {
        return orgId;
    }

    /**
     * Both orgId and orgNumber can hold values at once; setting one never clears the other, so any
     * precedence between them is decided by whoever reads this object.
     */
    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getOrgNumber() {
        return orgNumber;
    }

    public void setOrgNumber(String orgNumber) {
        this.orgNumber = orgNumber;
    }

    public String getMpsSchemeNumber() {
        return mpsSchemeNumber;
    }

    public void setMpsSchemeNumber(String mpsSchemeNumber) {
        this.mpsSchemeNumber = mpsSchemeNumber;
    }

    public List<PlanPeriodParam> getPlanPeriods() {
        return planPeriods;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * through getPlanPeriods; null or empty is accepted despite the required flag.
     */
    public void setPlanPeriods(List<PlanPeriodParam> planPeriods) {
        this.planPeriods = planPeriods;
    }

    public String getPlanDate() {
        return planDate;
    }

    /**
     * Stored as raw text; no date parsing or format check happens here.
     */
    public void setPlanDate(String planDate) {
        this.planDate = planDate;
    }

    public List<Long> getProductIds() {
        return productIds;
    }

    /**
     * productIds and materialIds are independent filters; null and an empty list are both stored
     * as given and are not told apart here.
     */
    public void setProductIds(List<Long> productIds) {
        this.productIds = productIds;
    }

    public List<Long> getMaterialIds() {
        return materialIds;
    }

    public void setMaterialIds(List<Long> materialIds) {
        this.materialIds = materialIds;
    }

    public List<String> getMaterialAttrs() {
        return materialAttrs;
    }

    public void setMaterialAttrs(List<String> materialAttrs) {
        this.materialAttrs = materialAttrs;
    }

    public String getShowData() {
        return showData;
    }

    /**
     * Any value, including ones other than empty or A, is stored unchanged; nothing in this class
     * compares it.
     */
    public void setShowData(String showData) {
        this.showData = showData;
    }
}
