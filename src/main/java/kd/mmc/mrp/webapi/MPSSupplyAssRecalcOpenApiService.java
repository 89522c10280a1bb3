/*
 * Exposes an open API POST endpoint that restarts the material supply assessment for an MPS plan
 * scheme. It checks the caller's permission through PermissionHelper, then resolves the
 * organization and scheme through MpsSchemeHelper. It verifies that the scheme has supply
 * assessment enabled with both plans set and finds the scheme's newest finished calculation log.
 * It then dispatches the assessment runner, writes the returned assessment log id onto that
 * calculation log, and looks up the log number for the response. Each failed check returns its own
 * error code, and any exception becomes a generic failure, so the endpoint never throws.
 */
package kd.mmc.mrp.webapi;

import java.io.Serializable;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.mrp.webapi.model.MPSSupplyAssRecalcParam;
import kd.mmc.mrp.webapi.model.MPSSupplyAssRecalcResult;

/**
 * 主生产计划-物料供应评估重算开放接口.
 * <p>
 * 基于MPS计划方案最近一次正常结束的运算记录，触发物料供应评估运算，并将评估日志回写到该运算记录。
 * </p>
 */
@ApiController(desc = "主生产计划物料供应评估重算接口", value = "mrp")
public class MPSSupplyAssRecalcOpenApiService implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Log logger = LogFactory.getLog(MPSSupplyAssRecalcOpenApiService.class);
    /**
     * Permission item number; PermissionHelper resolves it to an item id before the platform
     * check.
     */
    private static final String PERM_ITEM_RECALC_ASS = "RECALCASS";

    /**
     * 执行物料供应评估重算.
     *
     * @param param 重算参数（组织、方案编码）.
     * @return 接口调用结果.
     */
    @ApiPostMapping(value = "recalcSupplyAssessment", desc = "执行主生产计划物料供应评估重算")
    public CustomApiResult<MPSSupplyAssRecalcResult> recalcSupplyAssessment(
            @ApiParam("重算参数") MPSSupplyAssRecalcParam param) {
        // Wraps the whole body so that exceptions from queries, dispatch or save become code
        // mrp.400099 instead of reaching the API layer.
        try {
            // ==================== 1. 校验权限 ====================
            if (!PermissionHelper.checkPermission(PermissionHelper.FORM_MPS_PLANWORKBENCH, PERM_ITEM_RECALC_ASS)) {
                // Permission is checked before param is read, so an unauthorized caller with a
                // null param still gets this failure.
                return CustomApiResult.fail("mrp.400000",
                        ResManager.loadKDString("没有主生产计划工作台的物料供应评估重算权限，请联系管理员授权。", "MPSSupplyAssRecalcOpenApiService_9", "mmc-mrp-webapi"));
            }

            // ==================== 2. 解析组织ID ====================
            Long orgId = MpsSchemeHelper.resolveOrgId(param != null ? param.getOrgId() : null,
                    param != null ? param.getOrgNumber() : null);

            // ==================== 3. 查询MPS计划方案（跳过MPS状态校验） ====================
            String mpsSchemeNumber = MpsSchemeHelper.resolveSchemeNumber(
                    param != null ? param.getMpsSchemeNumber() : null);
            // The lookup filters on both the scheme number and createorg, so a number that exists
            // only under another organization yields null. Because resolveOrgId falls back to a
            // default organization, an unknown org searches that default org.
            Long mpsSchemeId = MpsSchemeHelper.queryMpsSchemeId(orgId, mpsSchemeNumber);
            if (mpsSchemeId == null) {
                return CustomApiResult.fail("mrp.400001",
                        String.format(ResManager.loadKDString("未找到编码为%s的MPS计划方案，请检查方案编码与组织是否正确。", "MPSSupplyAssRecalcOpenApiService_0", "mmc-mrp-webapi"), mpsSchemeNumber));
            }

            // ==================== 4. 校验供应评估设置 ====================
            DynamicObject mpsScheme = QueryServiceHelper.queryOne(
                    MpsSchemeHelper.ENTITY_MPS_SCHEME,
                    "id,issupply_assessment,supply_assplan,supply_assbiz",
                    new QFilter[]{new QFilter("id", QCP.equals, mpsSchemeId)});

            // Guards the re-query by id and reuses the not-found code mrp.400001.
            if (mpsScheme == null) {
                return CustomApiResult.fail("mrp.400001",
                        String.format(ResManager.loadKDString("未找到编码为%s的MPS计划方案，请检查方案编码与组织是否正确。", "MPSSupplyAssRecalcOpenApiService_0", "mmc-mrp-webapi"), mpsSchemeNumber));
            }

            // Assessment must be switched on in the scheme before the plan fields are even
            // considered.
            if (!mpsScheme.getBoolean("issupply_assessment")) {
                return CustomApiResult.fail("mrp.400002",
                        String.format(ResManager.loadKDString("MPS计划方案%s未设置物料供应评估，请先在方案中启用。", "MPSSupplyAssRecalcOpenApiService_1", "mmc-mrp-webapi"), mpsSchemeNumber));
            }

            // Both reference fields count as unset when not positive, so a missing plan or a
            // missing business plan gives mrp.400003.
            long planId = mpsScheme.getLong("supply_assplan");
            long bizPlanId = mpsScheme.getLong("supply_assbiz");
            if (planId <= 0 || bizPlanId <= 0) {
                return CustomApiResult.fail("mrp.400003",
                        String.format(ResManager.loadKDString("MPS计划方案%s的物料供应评估方案或评估业务方案未设置，请先在方案中配置。", "MPSSupplyAssRecalcOpenApiService_2", "mmc-mrp-webapi"), mpsSchemeNumber));
            }

            // ==================== 5. 查询最近一次正常结束的MPS运算记录 ====================
            Long mpsCalcLogId = MpsSchemeHelper.queryLatestMpsCalcLogId(mpsSchemeId);
            // The calculation log must exist before dispatch, because the assessment log id is
            // written back onto it after the run starts.
            if (mpsCalcLogId == null) {
                return CustomApiResult.fail("mrp.400004",
                        String.format(ResManager.loadKDString("未找到MPS计划方案%s正常结束的运算记录，请先执行MPS运算。", "MPSSupplyAssRecalcOpenApiService_3", "mmc-mrp-webapi"), mpsSchemeNumber));
            }

            // ==================== 6. 触发物料供应评估运算 ====================
            @SuppressWarnings("unchecked")
            Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService(
                    "mmc", "mrp", "IAssRunnerService", "assStarter",
                    new Object[]{orgId, planId, 0L, bizPlanId});

            // A null map from the dispatched assStarter means nothing was started; it is reported
            // as mrp.400005.
            if (result == null) {
                return CustomApiResult.fail("mrp.400005",
                        ResManager.loadKDString("物料供应评估运算启动失败，未返回结果。", "MPSSupplyAssRecalcOpenApiService_4", "mmc-mrp-webapi"));
            }

            // 判断是否启动失败
            if ("B".equals(result.get("status"))) {
                // errorMsg may be absent; substituting an empty string keeps the formatted message
                // free of "null".
                String errorMsg = result.get("errorMsg") != null ? result.get("errorMsg").toString() : "";
                return CustomApiResult.fail("mrp.400006",
                        String.format(ResManager.loadKDString("物料供应评估运算启动失败：%s", "MPSSupplyAssRecalcOpenApiService_5", "mmc-mrp-webapi"), errorMsg));
            }

            // logId stays an Object and is passed as-is to the write-back and the number query; it
            // is stringified only for the result.
            Object logId = result.get("logId");
            if (logId == null) {
                return CustomApiResult.fail("mrp.400007",
                        ResManager.loadKDString("物料供应评估运算启动异常：未返回运算日志ID。", "MPSSupplyAssRecalcOpenApiService_6", "mmc-mrp-webapi"));
            }

            // ==================== 7. 回写评估日志到MPS运算记录 ====================
            writeAsslogToCalcLog(mpsCalcLogId, logId);

            // ==================== 8. 返回成功 ====================
            String logNumber = queryAssLogNumber(logId);
            // Success means only that the run was started. The result carries the log id as a
            // string, the log number (empty if not found) and a message.
            return CustomApiResult.success(new MPSSupplyAssRecalcResult(
                    String.valueOf(logId),
                    logNumber,
                    ResManager.loadKDString("物料供应评估运算已启动，请稍后通过查询接口获取结果。", "MPSSupplyAssRecalcOpenApiService_7", "mmc-mrp-webapi")));

        } catch (Exception e) {
            // The stack trace goes to the log, while the caller sees only e.getMessage(), which
            // prints as "null" when the exception has no message.
            logger.error("recalcSupplyAssessment exception", e);
            return CustomApiResult.fail("mrp.400099",
                    String.format(ResManager.loadKDString("系统异常：%s", "MPSSupplyAssRecalcOpenApiService_8", "mmc-mrp-webapi"), e.getMessage()));
        }
    }

    /**
     * 将评估日志回写到MPS运算记录.
     */
    private void writeAsslogToCalcLog(Long mpsCalcLogId, Object logId) {
        // If the calculation log vanished after it was queried, the write-back is skipped silently
        // and the endpoint still reports success.
        DynamicObject calcLog = BusinessDataServiceHelper.loadSingle(
                mpsCalcLogId, MpsSchemeHelper.ENTITY_CACULATE_LOG);
        if (calcLog != null) {
            calcLog.set("supply_asslog", logId);
            // Saves just this one object, after the run has already started, so a save failure
            // surfaces as mrp.400099 even though the assessment is running.
            SaveServiceHelper.update(new DynamicObject[]{calcLog});
        }
    }

    /**
     * 查询评估日志编码.
     */
    private String queryAssLogNumber(Object logId) {
        // The caller already returns earlier when logId is null; this guard makes the method
        // answer empty instead of running a query.
        if (logId == null) {
            return "";
        }
        DynamicObject assLog = QueryServiceHelper.queryOne(
                "mrp_assmaterial_log", "number",
                new QFilter[]{new QFilter("id", QCP.equals, logId)});
        // A missing log row gives an empty string rather than null, so the result never carries a
        // null number.
        return assLog != null ? assLog.getString("number") : "";
    }
}
