/*
 * Response body for a recalculation: the id and number of the assessment log that the started run
 * writes, and a message for the caller. Success means only that the run was started.
 */
package kd.mmc.mrp.webapi.model;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * MPS任务供应结合报表重算结果
 */
@ApiModel
public class MPSSupplyAssRecalcResult implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiParam("物料供应评估运算日志ID")
    private String logId;

    @ApiParam("物料供应评估运算日志编码")
    private String logNumber;

    @ApiParam("提示信息")
    private String message;

    public MPSSupplyAssRecalcResult(String logId, String logNumber, String message) {
        this.logId = logId;
        this.logNumber = logNumber;
        this.message = message;
    }

    public String getLogId() {
        return logId;
    }

    public String getLogNumber() {
        return logNumber;
    }

    public String getMessage() {
        return message;
    }
}
