/*
 * Request body for a report recalculation, carrying only the organisation and scheme selectors.
 * Values are stored as given with no validation, so orgId and orgNumber may both be set or both be
 * null.
 */
package kd.mmc.mrp.webapi.model;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * MPS任务供应结合报表重算参数
 */
@ApiModel
public class MPSSupplyAssRecalcParam implements Serializable {

    /**
     * Fixed serial version; changing it breaks reading instances serialized earlier.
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
     * MPS计划方案编码（非必录），传入时按该编码查找方案；不传时默认使用编码901的预制方案
     */
    @ApiParam("MPS计划方案编码（非必录），传入时按该编码查找方案；不传时默认使用编码901的预制方案")
    private String mpsSchemeNumber;

    public Long getOrgId() {
        return orgId;
    }

    /**
     * Setting orgId never clears orgNumber; both travel together and the reader decides which
     * wins.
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
}
