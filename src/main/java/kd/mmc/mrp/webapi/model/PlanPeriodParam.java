/*
 * One display period in a query request, made of a name, a date range and optional display,
 * period-type and completeness settings. All values are held as plain strings and a boxed Boolean,
 * with no parsing and no defaults applied here.
 */
package kd.mmc.mrp.webapi.model;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 计划展示期参数
 */
@ApiModel
public class PlanPeriodParam implements Serializable {

    /**
     * Fixed serial version; changing it breaks reading instances serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 期间名称
     */
    @ApiParam(value = "期间名称", required = true)
    private String name;

    /**
     * 开始日期（yyyy-MM-dd）
     */
    @ApiParam(value = "开始日期，格式yyyy-MM-dd", required = true)
    private String startDate;

    /**
     * 结束日期（yyyy-MM-dd）
     */
    @ApiParam(value = "结束日期，格式yyyy-MM-dd", required = true)
    private String endDate;

    /**
     * 展示类型：A=按期间, B=按合计
     */
    @ApiParam("展示类型：A=按期间(默认)，B=按合计")
    private String showType;

    /**
     * 期间类型：year/quarter/month/week/planweek/day
     */
    @ApiParam("期间类型：year/quarter/month/week/planweek/day")
    private String periodType;

    /**
     * 是否完整期间，默认true
     */
    @ApiParam("是否完整期间，默认true")
    private Boolean complete;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartDate() {
        return startDate;
    }

    /**
     * startDate and endDate are plain text; nothing checks their format or that start is not after
     * end.
     */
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

    /**
     * Stored as given; a null is kept, and the default A is not applied here.
     */
    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getPeriodType() {
        return periodType;
    }

    /**
     * Free text; values outside the listed set are accepted unchanged.
     */
    public void setPeriodType(String periodType) {
        this.periodType = periodType;
    }

    /**
     * Returns the boxed value as stored, so it is null when unset although the annotation says
     * true; unboxing it straight into a boolean would throw NullPointerException.
     */
    public Boolean getComplete() {
        return complete;
    }

    public void setComplete(Boolean complete) {
        this.complete = complete;
    }
}
