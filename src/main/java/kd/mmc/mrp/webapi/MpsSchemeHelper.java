/*
 * Static lookups shared by the recalculation endpoint: an organization id with fallback, a scheme
 * number with a default, a scheme id by number and creating org, and a scheme's newest finished
 * calculation log. Both resolve methods substitute constants instead of returning null, so the
 * later queries always get a value.
 */
package kd.mmc.mrp.webapi;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * MPS计划方案查询工具类.
 */
public class MpsSchemeHelper {

    public static final String ENTITY_MPS_SCHEME = "mps_planprogram";
    public static final String ENTITY_CACULATE_LOG = "mps_plancaculate_log";
    /**
     * Default scheme number, used by resolveSchemeNumber for blank input and by the one-argument
     * queryMpsSchemeId.
     */
    public static final String MPS_SCHEME_NUMBER = "901";
    /**
     * Returned by resolveOrgId when neither the id nor the number matches an existing bos_org row.
     */
    public static final Long DEFAULT_ORG_ID = 100000L;
    /**
     * Only logs with this calculatestatus count as finished: calculation logs in
     * queryLatestMpsCalcLogId, and the linked assessment log that the report query follows.
     */
    public static final String CALC_STATUS_FINISH = "A";

    private MpsSchemeHelper() {
    }

    /**
     * 解析组织ID.
     *
     * @param orgId     组织ID.
     * @param orgNumber 组织编码.
     * @return 解析后的组织ID.
     */
    public static Long resolveOrgId(Long orgId, String orgNumber) {
        // A positive existing id wins over the number. For example, id 5 absent from bos_org
        // together with an existing number "X" falls through to the number lookup and returns X's
        // id.
        if (orgId != null && orgId > 0) {
            DynamicObject org = QueryServiceHelper.queryOne("bos_org", "id",
                    new QFilter("id", QCP.equals, orgId).toArray());
            if (org != null) {
                return orgId;
            }
        }
        // The number is trimmed before querying, so " X " matches "X".
        if (orgNumber != null && !orgNumber.trim().isEmpty()) {
            DynamicObject org = QueryServiceHelper.queryOne("bos_org", "id",
                    new QFilter("number", QCP.equals, orgNumber.trim()).toArray());
            if (org != null) {
                return org.getLong("id");
            }
        }
        // When nothing matches, the default id is returned and no error is raised.
        return DEFAULT_ORG_ID;
    }

    /**
     * 根据组织ID查询MPS计划方案ID.
     *
     * @param orgId 组织ID.
     * @return MPS计划方案ID，未找到返回null.
     */
    public static Long queryMpsSchemeId(Long orgId) {
        return queryMpsSchemeId(orgId, MPS_SCHEME_NUMBER);
    }

    /**
     * 根据组织ID和方案编码查询MPS计划方案ID.
     *
     * @param orgId        组织ID.
     * @param schemeNumber 方案编码.
     * @return MPS计划方案ID，未找到返回null.
     */
    public static Long queryMpsSchemeId(Long orgId, String schemeNumber) {
        QFilter numberFilter = new QFilter("number", QCP.equals, schemeNumber);
        QFilter orgFilter = new QFilter("createorg", QCP.equals, orgId);
        DynamicObject scheme = QueryServiceHelper.queryOne(ENTITY_MPS_SCHEME, "id",
                new QFilter[]{numberFilter, orgFilter});
        return scheme != null ? scheme.getLong("id") : null;
    }

    /**
     * 解析方案编码，为空时使用默认值.
     *
     * @param schemeNumber 入参方案编码（可为null）.
     * @return 有效的方案编码.
     */
    public static String resolveSchemeNumber(String schemeNumber) {
        // Whitespace-only input counts as absent; for example, "  " becomes "901" and " A1 "
        // becomes "A1".
        return (schemeNumber != null && !schemeNumber.trim().isEmpty())
                ? schemeNumber.trim() : MPS_SCHEME_NUMBER;
    }

    /**
     * 查询MPS计划方案最近一次正常结束的运算记录ID.
     * <p>按开始时间降序取第一条 calculatestatus='A' 的运算记录.
     *
     * @param mpsSchemeId MPS计划方案数据的ID.
     * @return 运算记录ID，未找到返回null.
     */
    public static Long queryLatestMpsCalcLogId(Long mpsSchemeId) {
        // plangram links a calculation log to its scheme.
        QFilter schemeFilter = new QFilter("plangram", QCP.equals, mpsSchemeId);
        QFilter statusFilter = new QFilter("calculatestatus", QCP.equals, CALC_STATUS_FINISH);
        // Sorting by startdate descending with a limit of 1 makes the single returned row the
        // newest finished run.
        DataSet ds = QueryServiceHelper.queryDataSet(MpsSchemeHelper.class.getName(),
                ENTITY_CACULATE_LOG, "id",
                new QFilter[]{schemeFilter, statusFilter},
                "startdate desc", 1);
        // The finally block closes the DataSet on both the found and not-found paths.
        try {
            if (ds.hasNext()) {
                Row row = ds.next();
                Object id = row.get("id");
                // Converting through toString accepts whatever numeric type the row yields for id.
                return id != null ? Long.valueOf(id.toString()) : null;
            }
        } finally {
            ds.close();
        }
        return null;
    }
}
