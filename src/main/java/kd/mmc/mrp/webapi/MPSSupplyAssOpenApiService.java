/*
 * Serves an OpenAPI POST endpoint that returns the supply-assessment report for the latest MPS run
 * of one scheme. It checks permission and input, then walks from the scheme to its MPS calculation
 * log and on to the linked assessment log, whose id becomes the runlog filter. Entries of
 * mrp_mpssupplyass are read twice: querySortedEntries ranks them and flags in-period shortage, and
 * queryAndAggregate turns each chosen id into demand, supply and gap rows with one value per
 * period. The entry arrays [entryId, productKey, shortage, materialKey, periodShortageFlag] are
 * shared by sorting, aggregation and computeStatistics, so their index layout must stay in step.
 */
package kd.mmc.mrp.webapi;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.mrp.utils.ASSSparseCompactJsonUtils;
import kd.mmc.mrp.webapi.model.MPSSupplyAssQueryParam;
import kd.mmc.mrp.webapi.model.MPSSupplyAssQueryResult;
import kd.mmc.mrp.webapi.model.PlanPeriodParam;

/**
 * 主生产计划供应分析报表查询 OpenAPI 服务
 * <p>
 * 核心逻辑：
 * <ol>
 *   <li>在本接口内查询当前用户是否拥有主生产计划工作台 SUPPLYASS 物料供应评估权限，无权限返回错误</li>
 *   <li>根据 MPS 方案编码/组织编号定位最新的 MPS 运算记录，通过 mps_plancaculate_log 的 supply_asslog
 *       关联物料供应评估运算记录（mrp_assmaterial_log），获取本次运算的 runlogId</li>
 *   <li>校验物料供应评估运算状态：仅状态为「A=已完成」时才可查询报表</li>
 *   <li>查询 mrp_mpssupplyass 分录数据并去重</li>
 *   <li>对分录排序：
 *       <ul>
 *         <li>按产品缺料数量降序</li>
 *         <li>同一产品内，产品自身对应的物料优先</li>
 *         <li>按物料自身缺料数量降序</li>
 *       </ul>
 *   </li>
 *   <li>查询被选中的 entryid 的日度数据，解析稀疏数组压缩格式</li>
 *   <li>按入参的各时间段聚合统计需求、供应、累计短缺</li>
 *   <li>分期聚合时，对超出时间段的日度数据直接忽略</li>
 *   <li>每个 entryid 输出 3 类数据行：需求、供应、累计短缺</li>
 *   <li>计算并返回物料齐套统计和物料满足统计</li>
 * </ol>
 */
@ApiController(value = "mrp", desc = "主生产计划供应分析报表查询接口")
public class MPSSupplyAssOpenApiService implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Log logger = LogFactory.getLog(MPSSupplyAssOpenApiService.class);

    /**
     * Parsed period dates are formatted back with this pattern, both for the text compared against
     * daily-record dates and for the column headers.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Permission item code, checked together with the mps_planworkbench form id.
     */
    private static final String PERM_ITEM_SUPPLY_ASS = "SUPPLYASS";
    private static final String ENTITY_ASS_LOG = "mrp_assmaterial_log";
    private static final String ENTITY_MPS_SUPPLY_ASS = "mrp_mpssupplyass";
    /**
     * Row type for demand.
     */
    private static final String TYPE_DEMAND = "A";
    /**
     * Row type for supply.
     */
    private static final String TYPE_SUPPLY = "B";
    /**
     * Row type for the gap, whose total is total supply minus total demand, so a negative value
     * means shortage.
     */
    private static final String TYPE_GAP = "C";
    /**
     * Column keys are period_1, period_2 and so on, in request-list order. queryAndAggregate and
     * buildColumnInfos must build identical keys, or the values would not line up with their
     * columns.
     */
    private static final String PERIOD_PREFIX = "period_";
    /**
     * Period showType that makes the gap column the period's own supply minus demand. Any other
     * value, including the default "A" set in parsePlanPeriods, shows the carried cumulative
     * shortage instead.
     */
    private static final String SHOW_TYPE_TOTAL = "B";
    /**
     * Joins number and name in display texts, giving "number | name".
     */
    private static final String DISPLAY_SEPARATOR = " | ";

    @ApiPostMapping(value = "querySupplyAssessment", desc = "查询主生产计划供应分析报表数据")
    public CustomApiResult<MPSSupplyAssQueryResult> querySupplyAssessment(
            @ApiParam(value = "查询参数") MPSSupplyAssQueryParam param) {

        // Every failure comes back as CustomApiResult.fail with a code instead of a thrown
        // exception. A ParseException from parsePlanPeriods gets its own date-format message.
        // Anything else maps to mrp.300099 with the exception message appended.
        try {
            // 1. 权限校验：当前用户是否拥有「主生产计划工作台」的「物料供应评估」权限
            boolean hasPerm = PermissionHelper.checkPermission(
                    PermissionHelper.FORM_MPS_PLANWORKBENCH, PERM_ITEM_SUPPLY_ASS);
            // Permission is checked before the parameters, so a caller without the right gets
            // mrp.300000 even for an empty request.
            if (!hasPerm) {
                return CustomApiResult.fail("mrp.300000", ResManager.loadKDString(
                        "没有主生产计划工作台的物料供应评估权限，请联系管理员授权。",
                        "MPSSupplyAssOpenApiService_16", "mmc-mrp-webapi"));
            }

            // 2. 参数校验
            String validateMsg = validateParam(param);
            // validateParam returns the first problem found as a localized message, or null when
            // all required fields are present.
            if (validateMsg != null) {
                return CustomApiResult.fail("mrp.300001", validateMsg);
            }

            // 3. 解析时间段参数
            List<PeriodInfo> periodInfos = parsePlanPeriods(param.getPlanPeriods());

            // 4. 根据组织+方案编号获取方案ID
            Long orgId = MpsSchemeHelper.resolveOrgId(param.getOrgId(), param.getOrgNumber());
            // The org and scheme number are resolved through MpsSchemeHelper before the id lookup.
            // A null id ends the call with mrp.300002, naming the number that was searched.
            String mpsSchemeNumber = MpsSchemeHelper.resolveSchemeNumber(param.getMpsSchemeNumber());
            Long mpsSchemeId = MpsSchemeHelper.queryMpsSchemeId(orgId, mpsSchemeNumber);
            if (mpsSchemeId == null) {
                return CustomApiResult.fail("mrp.300002", String.format(ResManager.loadKDString(
                        "未找到编码为%s的MPS计划方案，请检查方案编码与组织是否正确。",
                        "MPSSupplyAssOpenApiService_0", "mmc-mrp-webapi"), mpsSchemeNumber));
            }

            // 5. 根据MPS方案查询最新一条正常结束的 MPS 运算记录
            Long mpsCalcLogId = MpsSchemeHelper.queryLatestMpsCalcLogId(mpsSchemeId);
            // Without a finished MPS run there is no assessment log to follow, so the call stops
            // with mrp.300003.
            if (mpsCalcLogId == null) {
                return CustomApiResult.fail("mrp.300003", String.format(ResManager.loadKDString(
                        "未找到MPS计划方案%s正常结束的运算记录，请先执行MPS运算。",
                        "MPSSupplyAssOpenApiService_1", "mmc-mrp-webapi"), mpsSchemeNumber));
            }

            // 6. 通过 mps_plancaculate_log 的 supply_asslog 关联物料供应评估运算记录（mrp_assmaterial_log）
            //    在同一查询中同时获取 id 和 calculatestatus，避免重复查询
            String[] assLogResult = querySupplyAssLogIdWithDetail(mpsCalcLogId);
            // The helper returns one of three shapes. Null means no link or a missing log record,
            // reported as mrp.300004.
            if (assLogResult == null) {
                return CustomApiResult.fail("mrp.300004", ResManager.loadKDString(
                        "当前MPS运算号未关联物料供应评估运算记录，请先执行物料供应评估运算后重试。",
                        "MPSSupplyAssOpenApiService_2", "mmc-mrp-webapi"));
            }
            // The sentinel must be tested before Long.valueOf below. Parsing "NOT_FINISHED" would
            // throw NumberFormatException and fall into the generic mrp.300099 branch instead of
            // this status message.
            if ("NOT_FINISHED".equals(assLogResult[0])) {
                // assLogResult = [标识, 单据编号, 状态名称]
                return CustomApiResult.fail("mrp.300005", String.format(ResManager.loadKDString(
                        "物料供应评估运算（%1$s）尚未正常结束（当前状态：%2$s），请稍后查看或重新运算。",
                        "MPSSupplyAssOpenApiService_11", "mmc-mrp-webapi"),
                        assLogResult[1], assLogResult[2]));
            }
            // Reached only when the array holds the single numeric log id.
            Long runlogId = Long.valueOf(assLogResult[0]);

            // 7. 构建基础过滤条件
            List<QFilter> filterList = buildQueryFilters(runlogId, param);

            // 8. 查询所有 mrp_mpssupplyass 分录（去重后排序）
            //    同时判断每条分录是否在 planPeriods 时间段内存在缺料
            List<Object[]> sortedEntries = querySortedEntries(filterList, periodInfos);
            // With no matching entries the response still carries the period columns, and
            // computeStatistics on the empty list yields totals and percentages of 0. The second
            // entry query is skipped.
            if (sortedEntries.isEmpty()) {
                MPSSupplyAssQueryResult emptyResult = new MPSSupplyAssQueryResult(
                        buildColumnInfos(periodInfos), Collections.emptyList());
                computeStatistics(emptyResult, sortedEntries);
                return CustomApiResult.success(emptyResult);
            }

            // 9. 按排序结果聚合各分录的数据行，showData="A" 只显示缺料物料
            List<MPSSupplyAssQueryResult.RowData> rows = queryAndAggregate(sortedEntries, runlogId, periodInfos,
                    "A".equals(param.getShowData()));
            // Display enrichment must run after aggregation, because it reads the id strings that
            // buildRowData wrote into each row.
            enrichDisplayValues(rows);

            // 10. 构建返回结果
            MPSSupplyAssQueryResult queryResult = new MPSSupplyAssQueryResult(
                    buildColumnInfos(periodInfos), rows);
            // Statistics are built from sortedEntries, not from the filtered rows, so they cover
            // every entry even when showData is "A" and fewer rows are returned.
            computeStatistics(queryResult, sortedEntries);

            return CustomApiResult.success(queryResult);

        } catch (ParseException e) {
            logger.error("querySupplyAssessment date parse error", e);
            return CustomApiResult.fail("mrp.300001", ResManager.loadKDString(
                    "日期格式错误，请使用yyyy-MM-dd格式。",
                    "MPSSupplyAssOpenApiService_3", "mmc-mrp-webapi"));
        } catch (Exception e) {
            logger.error("querySupplyAssessment exception", e);
            return CustomApiResult.fail("mrp.300099", String.format(ResManager.loadKDString(
                    "系统异常：%s",
                    "MPSSupplyAssOpenApiService_4", "mmc-mrp-webapi"), e.getMessage()));
        }
    }

    /**
     * 参数校验
     */
    private String validateParam(MPSSupplyAssQueryParam param) {
        // Checked first because every later check dereferences param.
        if (param == null) {
            return ResManager.loadKDString("请输入查询参数。",
                    "MPSSupplyAssOpenApiService_5", "mmc-mrp-webapi");
        }
        if (param.getPlanPeriods() == null || param.getPlanPeriods().isEmpty()) {
            return ResManager.loadKDString("计划展示期列表不能为空。",
                    "MPSSupplyAssOpenApiService_6", "mmc-mrp-webapi");
        }
        // planDate is only required to be non-blank; nothing in this class reads it afterwards.
        if (param.getPlanDate() == null || param.getPlanDate().trim().isEmpty()) {
            return ResManager.loadKDString("计划日期不能为空。",
                    "MPSSupplyAssOpenApiService_7", "mmc-mrp-webapi");
        }
        // Positions in messages are 1-based (i + 1) to match the caller's list. Only presence is
        // checked here: a malformed date surfaces as ParseException in parsePlanPeriods, and
        // start/end order is never checked.
        for (int i = 0; i < param.getPlanPeriods().size(); i++) {
            PlanPeriodParam pp = param.getPlanPeriods().get(i);
            if (pp.getName() == null || pp.getName().trim().isEmpty()) {
                return String.format(ResManager.loadKDString(
                        "第%d个计划展示期的name不能为空。"
                        , "MPSSupplyAssOpenApiService_8", "mmc-mrp-webapi"), i + 1);
            }
            if (pp.getStartDate() == null || pp.getStartDate().trim().isEmpty()) {
                return String.format(ResManager.loadKDString(
                        "第%d个计划展示期的startDate不能为空。"
                        , "MPSSupplyAssOpenApiService_9", "mmc-mrp-webapi"), i + 1);
            }
            if (pp.getEndDate() == null || pp.getEndDate().trim().isEmpty()) {
                return String.format(ResManager.loadKDString(
                        "第%d个计划展示期的endDate不能为空。"
                        , "MPSSupplyAssOpenApiService_10", "mmc-mrp-webapi"), i + 1);
            }
        }
        return null;
    }

    /**
     * 根据 MPS 运算记录的 id，查询关联的 mrp_assmaterial_log 的 id 和 calculatestatus
     * <p>
     * mps_plancaculate_log 的 supply_asslog 字段值为 mrp_assmaterial_log 的 id。
     * <p>
     * 返回值：
     * <ul>
     *   <li>null → supply_asslog 为空或 log 记录不存在</li>
     *   <li>["NOT_FINISHED", number, statusName] → 存在关联但状态不为 A（已完成）</li>
     *   <li>[id] → 存在关联且状态为 A（已完成），可正常查询</li>
     * </ul>
     *
     * @param mpsCalcLogId mps_plancaculate_log 的 id
     * @return 判断结果，null 表示未关联
     */
    private String[] querySupplyAssLogIdWithDetail(Long mpsCalcLogId) {
        // 通过 supply_asslog 字段获取关联的 mrp_assmaterial_log id
        DynamicObject calcLog = QueryServiceHelper.queryOne(MpsSchemeHelper.ENTITY_CACULATE_LOG,
                "id,supply_asslog",
                new QFilter[]{new QFilter("id", "=", mpsCalcLogId)});
        // A missing calculation log is reported the same way as a missing link.
        if (calcLog == null) {
            return null;
        }
        long assLogId = calcLog.getLong("supply_asslog");
        // A zero or negative supply_asslog value is treated as no link.
        if (assLogId <= 0) {
            return null;
        }

        // 查询 mrp_assmaterial_log 记录：获取单据编号、calculatestatus
        DynamicObject assLogStatus = QueryServiceHelper.queryOne(ENTITY_ASS_LOG,
                "id,number,calculatestatus",
                new QFilter[]{new QFilter("id", "=", assLogId)});
        // The link can point at a log record that no longer exists. That also yields null, so the
        // caller cannot tell these cases apart.
        if (assLogStatus == null) {
            return null;
        }

        // Only the finished status counts. Any other value, null included, counts as not finished.
        String calcStatus = assLogStatus.getString("calculatestatus");
        // 状态不为"已完成"（A），即为未正常结束
        if (!MpsSchemeHelper.CALC_STATUS_FINISH.equals(calcStatus)) {
            String logNumber = assLogStatus.getString("number");
            String statusName = getCalcStatusName(calcStatus);
            // The number defaults to an empty string so the caller's message format always
            // receives text.
            return new String[]{"NOT_FINISHED", logNumber != null ? logNumber : "", statusName};
        }
        // The id travels as a string, and the caller parses it back with Long.valueOf.
        return new String[]{String.valueOf(assLogId)};
    }

    /**
     * 获取运算状态的中文名称
     *
     * @param calcStatus 运算状态编码
     * @return 中文状态名称
     */
    private String getCalcStatusName(String calcStatus) {
        // Maps status codes D, A, B and C to localized names for the not-finished message.
        if ("D".equals(calcStatus)) {
            return ResManager.loadKDString("运行中",
                    "MPSSupplyAssOpenApiService_12", "mmc-mrp-webapi");
        } else if ("A".equals(calcStatus)) {
            return ResManager.loadKDString("已完成",
                    "MPSSupplyAssOpenApiService_13", "mmc-mrp-webapi");
        } else if ("B".equals(calcStatus)) {
            return ResManager.loadKDString("异常终止",
                    "MPSSupplyAssOpenApiService_14", "mmc-mrp-webapi");
        } else if ("C".equals(calcStatus)) {
            return ResManager.loadKDString("手工终止",
                    "MPSSupplyAssOpenApiService_15", "mmc-mrp-webapi");
        }
        // An unknown code is shown as it is, and a null code as an empty string.
        return calcStatus != null ? calcStatus : "";
    }

    /**
     * 构建查询过滤条件（仅基于基础条件，不含排序相关条件）
     */
    private List<QFilter> buildQueryFilters(Long runlogId, MPSSupplyAssQueryParam param) {
        // The runlog filter is always present and ties every row to one assessment run.
        List<QFilter> filterList = new ArrayList<>(8);
        filterList.add(new QFilter("runlog", "=", runlogId));
        // Each optional list adds an "in" filter only when non-empty, so null and empty lists both
        // mean no restriction on that field.
        if (param.getProductIds() != null && !param.getProductIds().isEmpty()) {
            filterList.add(new QFilter("entryentity.product", "in", param.getProductIds()));
        }
        if (param.getMaterialIds() != null && !param.getMaterialIds().isEmpty()) {
            filterList.add(new QFilter("entryentity.material", "in", param.getMaterialIds()));
        }
        if (param.getMaterialAttrs() != null && !param.getMaterialAttrs().isEmpty()) {
            filterList.add(new QFilter("entryentity.materialattr", "in", param.getMaterialAttrs()));
        }
        return filterList;
    }

    /**
     * 查询所有去重后的分录行（product,prequireorg,material,requireorg），
     * 判断是否在入参时间段内存在缺料，并按以下优先级排序：
     * <ol>
     *   <li>按产品（product#prequireorg）缺料数量合计降序</li>
     *   <li>同一产品缺料数量下，物料即产品自身的行优先</li>
     *   <li>按物料自身缺料数量降序</li>
     * </ol>
     *
     * @param filterList  查询过滤条件
     * @param periodInfos 解析后的计划展示期列表，用于判断时间段内是否缺料
     * @return 排序后的行列表，每项为 [entryId, productKey, materialShortage, materialKey, hasPeriodShortage]
     */
    private List<Object[]> querySortedEntries(List<QFilter> filterList,
                                              List<PeriodInfo> periodInfos) {
        // Only identity fields and the compressed daily tag are selected, so distinct() below
        // collapses repeated rows to one per entry.
        String selectFields = "entryentity.id entryid,"
                + "entryentity.product product,"
                + "entryentity.prequireorg prequireorg,"
                + "entryentity.material material,"
                + "entryentity.requireorg requireorg,"
                + "entryentity.dailydata_tag datatag";

        // 收集所有去重后的行及其缺料数量
        List<Object[]> entries = new ArrayList<>(64);
        // 中间结果：productKey -> 产品级缺料数量
        Map<String, BigDecimal> productShortageMap = new HashMap<>(32);

        // try-with-resources closes the DataSet even if decoding a row throws.
        try (DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                ENTITY_MPS_SUPPLY_ASS, selectFields,
                filterList.toArray(new QFilter[0]), null)) {
            // 先 distinct 去重，避免相同数据多次出现
            DataSet distinctDs = ds.distinct();
            // Each row is decoded once and reduced to the five-element entry array, while product
            // totals accumulate in productShortageMap.
            while (distinctDs.hasNext()) {
                Row row = distinctDs.next();
                Object entryid = row.get("entryid");
                Object product = row.get("product");
                Object prequireorg = row.get("prequireorg");
                Object material = row.get("material");
                Object requireorg = row.get("requireorg");
                String datatag = row.getString("datatag");

                // Keys join id and org with "#", so the same material under two orgs gives two
                // keys. A null part becomes the text "null".
                String productKey = String.valueOf(product) + "#" + String.valueOf(prequireorg);
                String materialKey = String.valueOf(material) + "#" + String.valueOf(requireorg);

                Map<Integer, ASSSparseCompactJsonUtils.PeriodData> dailyDataMap =
                        ASSSparseCompactJsonUtils.decompress(datatag, false);

                // 缺料数量：总需求超出总供应的部分，无缺口时为 0
                BigDecimal totalDemand = BigDecimal.ZERO;
                BigDecimal totalSupply = BigDecimal.ZERO;
                for (ASSSparseCompactJsonUtils.PeriodData pd : dailyDataMap.values()) {
                    totalDemand = totalDemand.add(pd.getDemand() != null ? pd.getDemand() : BigDecimal.ZERO);
                    totalSupply = totalSupply.add(pd.getSupply() != null ? pd.getSupply() : BigDecimal.ZERO);
                }
                // Shortage here spans all days, not just the requested periods. Example: demand 10
                // and 5 against supply 8 gives a gap of -7 and a shortage of 7; a surplus gives 0.
                BigDecimal totalGap = totalSupply.subtract(totalDemand);
                BigDecimal shortageAmount = totalGap.compareTo(BigDecimal.ZERO) < 0
                        ? totalGap.negate() : BigDecimal.ZERO;

                // 判断该行是否在入参时间段内存在缺料（shortage < 0）
                boolean periodShortage = hasShortageInPlanPeriods(dailyDataMap, periodInfos);

                // Index 0 is read by queryAndAggregate, indexes 1 to 3 by the comparator, and 1, 3
                // and 4 by computeStatistics.
                entries.add(new Object[]{entryid, productKey, shortageAmount, materialKey, periodShortage});

                // 累计产品级缺料数量
                productShortageMap.merge(productKey, shortageAmount, BigDecimal::add);
            }
        }

        // Product totals always exist in the map, because every key was merged in the loop above.
        // Example: P1 totals 12 (self row 7, component 5) and P2 totals 3. The order is P1 self,
        // then P1 component, then P2's rows.
        entries.sort((a, b) -> {
            BigDecimal psA = productShortageMap.get(a[1]);
            BigDecimal psB = productShortageMap.get(b[1]);
            // 按产品缺料数量降序
            int cmp = psB.compareTo(psA);
            if (cmp != 0) {
                return cmp;
            }
            // 物料即产品自身的行排在前面
            boolean isSelfA = a[1].equals(a[3]);
            boolean isSelfB = b[1].equals(b[3]);
            if (isSelfA && !isSelfB) {
                return -1;
            }
            if (!isSelfA && isSelfB) {
                return 1;
            }
            // 其余按自身缺料数量降序
            BigDecimal msA = (BigDecimal) a[2];
            BigDecimal msB = (BigDecimal) b[2];
            return msB.compareTo(msA);
        });

        return entries;
    }

    /**
     * 按唯一 entryid 查询日度数据，并按行聚合需求、供应、累计短缺
     * 依次遍历 entryid，将各期间段的聚合数值填入所属行。
     *
     * @param sortedEntries  已排序的条目列表 [entryId, productKey, materialShortage, materialKey, hasPeriodShortage]
     * @param runlogId       当前有效 runlog
     * @param periodInfos    解析后的计划展示期列表
     * @param onlyShortage   是否只输出存在缺料的条目
     * @return 展开后的行列表（以实体顺序为外层，类型顺序 A/B/C 为内层）
     */
    private List<MPSSupplyAssQueryResult.RowData> queryAndAggregate(
            List<Object[]> sortedEntries,
            Long runlogId,
            List<PeriodInfo> periodInfos,
            boolean onlyShortage ) {

        // 所有排序后 entry 的 ID 列表
        List<Long> orderedEntryIds = new ArrayList<>(sortedEntries.size());
        // The ids keep the sorted order and are also used as the "in" list of the second query.
        for (Object[] entry : sortedEntries) {
            orderedEntryIds.add(Long.valueOf(entry[0].toString()));
        }

        // 构建 runlog + entryid in(...) 的过滤条件
        List<QFilter> queryFilters = new ArrayList<>(2);
        queryFilters.add(new QFilter("runlog", "=", runlogId));
        // The runlog filter is repeated because entry ids alone are not tied to one run in this
        // query.
        queryFilters.add(new QFilter("entryentity.id", "in", orderedEntryIds));
        String selectFields = "entryentity.id entryid,"
                + "entryentity.product product,"
                + "entryentity.prequireorg prequireorg,"
                + "entryentity.requireorg requireorg,"
                + "entryentity.material material,"
                + "entryentity.materialattr materialattr,"
                + "entryentity.dailydata_tag datatag";

        // 1. 查询所有相关日度数据，聚合每条 entryid 对应的 3 个类型行
        Map<Long, List<MPSSupplyAssQueryResult.RowData>> entryDataMap = new LinkedHashMap<>(orderedEntryIds.size());

        try (DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                ENTITY_MPS_SUPPLY_ASS, selectFields, queryFilters.toArray(new QFilter[0]), null)) {

            // Each returned entry is decoded again, since the first pass kept only the ranking
            // data.
            while (ds.hasNext()) {
                Row row = ds.next();
                Long entryId = row.getLong("entryid");
                Object product = row.get("product");
                Object prequireorg = row.get("prequireorg");
                Object requireorg = row.get("requireorg");
                Object material = row.get("material");
                String materialattrVal = row.getString("materialattr");
                String dataTag = row.getString("datatag");

                // 解析日度数据
                Map<Integer, ASSSparseCompactJsonUtils.PeriodData> dailyDataMap =
                        ASSSparseCompactJsonUtils.decompress(dataTag, false);

                // 当 showData="A"（只显示缺料物料）时，跳过无缺料的 entryid，
                // 不参与总量也不生成分期数据
                if (onlyShortage) {
                    // This test counts any negative daily shortage over all days. The
                    // periodShortage flag from querySortedEntries only counts days inside the
                    // requested periods. Skipped entries leave no map entry, so they produce no
                    // rows.
                    boolean hasShortage = dailyDataMap.values().stream()
                            .anyMatch(pd -> pd.getShortage() != null && pd.getShortage().compareTo(BigDecimal.ZERO) < 0);
                    if (!hasShortage) {
                        continue;
                    }
                }

                // 合计：遍历全量 dailyDataMap（忽略时间段过滤），计算总需求、总供应
                BigDecimal totalDemand = BigDecimal.ZERO;
                BigDecimal totalSupply = BigDecimal.ZERO;
                // Totals span every day, so a row's total can differ from the sum of its period
                // values when some days fall outside all periods.
                for (ASSSparseCompactJsonUtils.PeriodData pd : dailyDataMap.values()) {
                    totalDemand = totalDemand.add(pd.getDemand() != null ? pd.getDemand() : BigDecimal.ZERO);
                    totalSupply = totalSupply.add(pd.getSupply() != null ? pd.getSupply() : BigDecimal.ZERO);
                }

                // 构建 3 行：A=需求、B=供应、C=缺口(总供应-总需求)
                MPSSupplyAssQueryResult.RowData demandRow = buildRowData(product, prequireorg, requireorg,
                        material, materialattrVal, TYPE_DEMAND, totalDemand);
                MPSSupplyAssQueryResult.RowData supplyRow = buildRowData(product, prequireorg, requireorg,
                        material, materialattrVal, TYPE_SUPPLY, totalSupply);
                // Gap total is supply minus demand. For example, supply 8 and demand 15 give -7.
                MPSSupplyAssQueryResult.RowData gapRow = buildRowData(product, prequireorg, requireorg,
                        material, materialattrVal, TYPE_GAP, totalSupply.subtract(totalDemand));

                // 2. 按各时间段聚合填充3行的数据
                Map<String, BigDecimal> demandPeriods = new LinkedHashMap<>(periodInfos.size());
                Map<String, BigDecimal> supplyPeriods = new LinkedHashMap<>(periodInfos.size());
                Map<String, BigDecimal> gapPeriods = new LinkedHashMap<>(periodInfos.size());

                // Reset for every entry and carried across periods in request order, not in date
                // order.
                BigDecimal runningShortage = BigDecimal.ZERO;

                for (int i = 0; i < periodInfos.size(); i++) {
                    PeriodInfo pi = periodInfos.get(i);
                    String colKey = PERIOD_PREFIX + (i + 1);
                    BigDecimal pDemand = BigDecimal.ZERO;
                    BigDecimal pSupply = BigDecimal.ZERO;
                    BigDecimal pShortage = BigDecimal.ZERO;
                    // -1 marks a period with no day in it. Any real seq is greater, so the first
                    // matching day always sets pShortage.
                    int periodMaxSeq = -1;

                    // 遍历日度集合，将在期间段内的数据分期累加，并通过 seq 取出本期末数据
                    for (ASSSparseCompactJsonUtils.PeriodData pd : dailyDataMap.values()) {
                        String d = pd.getDate();
                        // The range is inclusive at both ends, using string comparison. This
                        // matches date order only for zero-padded yyyy-MM-dd text on both sides.
                        // Days outside every period are ignored, and days in overlapping periods
                        // count in each one.
                        if (d == null || d.compareTo(pi.startDateStr) < 0 || d.compareTo(pi.endDateStr) > 0) {
                            continue;
                        }
                        pDemand = pDemand.add(pd.getDemand() != null ? pd.getDemand() : BigDecimal.ZERO);
                        pSupply = pSupply.add(pd.getSupply() != null ? pd.getSupply() : BigDecimal.ZERO);
                        // 取 seq 最大的数据作为本期累计短缺
                        if (pd.getSeq() > periodMaxSeq) {
                            periodMaxSeq = pd.getSeq();
                            pShortage = pd.getShortage() != null ? pd.getShortage() : BigDecimal.ZERO;
                        }
                    }

                    demandPeriods.put(colKey, pDemand);
                    supplyPeriods.put(colKey, pSupply);

                    // 缺口：showType=B 取分期供应减分期需求；其余取本期最后一条的累计短缺，本期无数据时沿用上一期的值
                    if (SHOW_TYPE_TOTAL.equals(pi.showType)) {
                        gapPeriods.put(colKey, pSupply.subtract(pDemand));
                    } else {
                        // Carry-forward: if period 1 ends at -4 and period 2 has no days, period 2
                        // shows -4. A later period with data replaces the value, and before any
                        // data the value is zero.
                        if (periodMaxSeq != -1) {
                            runningShortage = pShortage;
                        }
                        gapPeriods.put(colKey, runningShortage);
                    }
                }

                demandRow.setPeriodValues(demandPeriods);
                supplyRow.setPeriodValues(supplyPeriods);
                gapRow.setPeriodValues(gapPeriods);

                List<MPSSupplyAssQueryResult.RowData> rowList = new ArrayList<>(3);
                rowList.add(demandRow);
                rowList.add(supplyRow);
                rowList.add(gapRow);
                // If the same entry id is returned more than once, put keeps the rows built last.
                entryDataMap.put(entryId, rowList);
            }
        }

        // 按排序后的 entryid 顺序逐条输出（每条 entryid 对应 3 类数据行）
        List<MPSSupplyAssQueryResult.RowData> resultRows = new ArrayList<>(orderedEntryIds.size() * 3);
        // Output follows the sorted order, not query order. Ids without map entries, whether
        // skipped by onlyShortage or not returned, produce no rows.
        for (Long entryId : orderedEntryIds) {
            List<MPSSupplyAssQueryResult.RowData> rows = entryDataMap.get(entryId);
            if (rows != null) {
                resultRows.addAll(rows);
            }
        }
        return resultRows;
    }

    /**
     * 判断日度数据是否在用户入参的时间段内存在缺料（shortage < 0）。
     * 仅检查落在 periodInfos 任一时间段范围内的日度记录。
     *
     * @param dailyDataMap 解析后的日度数据
     * @param periodInfos  计划展示期列表
     * @return true=时间段内存在缺料，false=时间段内无缺料
     */
    private boolean hasShortageInPlanPeriods(Map<Integer, ASSSparseCompactJsonUtils.PeriodData> dailyDataMap,
                                              List<PeriodInfo> periodInfos) {
        // Returns true at the first day with negative shortage inside any period. Days with a null
        // date or null shortage never count, and zero is not a shortage.
        for (ASSSparseCompactJsonUtils.PeriodData pd : dailyDataMap.values()) {
            if (pd.getShortage() != null && pd.getShortage().compareTo(BigDecimal.ZERO) < 0) {
                String d = pd.getDate();
                if (d == null) {
                    continue;
                }
                for (PeriodInfo pi : periodInfos) {
                    if (d.compareTo(pi.startDateStr) >= 0 && d.compareTo(pi.endDateStr) <= 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 构建行数据 RowData
     */
    private MPSSupplyAssQueryResult.RowData buildRowData(Object product, Object prequireorg, Object requireorg,
            Object material, String materialattr, String type, BigDecimal total) {
        // String.valueOf turns a null id into "null". addLongId later skips that text, so its
        // display stays empty.
        MPSSupplyAssQueryResult.RowData row = new MPSSupplyAssQueryResult.RowData();
        row.setProductId(String.valueOf(product));
        row.setProductRequireOrgId(String.valueOf(prequireorg));
        row.setRequireOrgId(String.valueOf(requireorg));
        row.setMaterialId(String.valueOf(material));
        row.setMaterialAttr(materialattr);
        row.setType(type);
        row.setTotal(total);
        return row;
    }

    /**
     * 解析时间段参数
     */
    private List<PeriodInfo> parsePlanPeriods(List<PlanPeriodParam> params) throws ParseException {
        // A new formatter is created per call, because SimpleDateFormat is not meant for
        // concurrent use.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        List<PeriodInfo> result = new ArrayList<>(params.size());
        for (PlanPeriodParam p : params) {
            PeriodInfo pi = new PeriodInfo();
            pi.name = p.getName();
            // Text that does not fit the pattern throws ParseException, which the caller reports
            // as mrp.300001. Period filtering compares the parsed Date reformatted to the padded
            // pattern, the same text as the column headers and the daily dates.
            pi.startDate = sdf.parse(p.getStartDate().trim());
            pi.endDate = sdf.parse(p.getEndDate().trim());
            pi.startDateStr = sdf.format(pi.startDate);
            pi.endDateStr = sdf.format(pi.endDate);
            // A missing showType defaults to "A", the cumulative-shortage mode.
            pi.showType = p.getShowType() != null ? p.getShowType() : "A";
            result.add(pi);
        }
        return result;
    }

    /**
     * 构建列信息列表（period_1, period_2, ...）
     */
    private List<MPSSupplyAssQueryResult.ColumnInfo> buildColumnInfos(List<PeriodInfo> periodInfos) {
        // Keys follow the same PERIOD_PREFIX + (i + 1) rule as queryAndAggregate. Header dates are
        // reformatted from the parsed Date rather than copied from the input.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        List<MPSSupplyAssQueryResult.ColumnInfo> columns = new ArrayList<>(periodInfos.size());
        for (int i = 0; i < periodInfos.size(); i++) {
            PeriodInfo pi = periodInfos.get(i);
            columns.add(new MPSSupplyAssQueryResult.ColumnInfo(
                    PERIOD_PREFIX + (i + 1),
                    pi.name,
                    sdf.format(pi.startDate),
                    sdf.format(pi.endDate),
                    pi.showType));
        }
        return columns;
    }

    /**
     * 查询基础数据补充显示值：将 ID 类型的 String 字段转为 编码 + 名称显示
     * <p>
     * 字段：productId/productRequireOrgId/materialId/requireOrgId -> 对应 Display 字段
     * 格式："编码 | 名称"
     *
     * @param rows 待补充的数据列表
     */
    private void enrichDisplayValues(List<MPSSupplyAssQueryResult.RowData> rows) {
        if (rows == null || rows.isEmpty()) {
            return;
        }

        // 1. 收集所有需要查询的 ID（按实体分组收集，避免重复查询）
        Set<Long> materialIds = new HashSet<>(64);
        Set<Long> orgIds = new HashSet<>(32);

        for (MPSSupplyAssQueryResult.RowData row : rows) {
            addLongId(materialIds, row.getProductId());
            addLongId(materialIds, row.getMaterialId());
            addLongId(orgIds, row.getProductRequireOrgId());
            addLongId(orgIds, row.getRequireOrgId());
        }

        // 2. 分别批量查询各实体的 编码+名称
        Map<String, String> materialDisplayMap = batchQueryDisplay("bd_material", materialIds);
        Map<String, String> orgDisplayMap = batchQueryDisplay("bos_org", orgIds);

        // 3. 填充 Display 字段
        for (MPSSupplyAssQueryResult.RowData row : rows) {
            // An id with no match, or one skipped by addLongId, gets an empty display.
            row.setProductDisplay(materialDisplayMap.getOrDefault(row.getProductId(), ""));
            row.setMaterialDisplay(materialDisplayMap.getOrDefault(row.getMaterialId(), ""));
            row.setProductRequireOrgDisplay(orgDisplayMap.getOrDefault(row.getProductRequireOrgId(), ""));
            row.setRequireOrgDisplay(orgDisplayMap.getOrDefault(row.getRequireOrgId(), ""));
        }
    }

    /**
     * 批量查询实体的 编码 | 名称 映射
     *
     * @param entityName 实体编码
     * @param ids        去重后的ID集合
     * @return Map ID → "编码 | 名称"
     */
    private Map<String, String> batchQueryDisplay(String entityName, Set<Long> ids) {
        // Keys are String.valueOf of the id, so they match the string ids stored on RowData.
        Map<String, String> displayMap = new HashMap<>(ids.size());
        // An empty set returns at once, without sending a query with an empty "in" list.
        if (ids.isEmpty()) {
            return displayMap;
        }

        QFilter idFilter = new QFilter("id", "in", ids);
        DynamicObjectCollection dataCol = QueryServiceHelper.query(entityName, "id,number,name", new QFilter[]{idFilter});

        if (dataCol != null) {
            for (DynamicObject obj : dataCol) {
                String id = String.valueOf((Object) obj.get("id"));
                String number = obj.getString("number");
                Object nameObj = obj.get("name");
                String name = nameObj != null ? nameObj.toString() : "";
                // A null name becomes an empty string after the separator.
                displayMap.put(id, number + DISPLAY_SEPARATOR + name);
            }
        }
        return displayMap;
    }

    /**
     * Skipped silently: non-numeric text (including the "null" written by buildRowData), and zero
     * or negative ids.
     */
    private void addLongId(Set<Long> idSet, String idStr) {
        if (idStr == null || idStr.isEmpty()) {
            return;
        }
        try {
            long id = Long.parseLong(idStr);
            if (id > 0) {
                idSet.add(id);
            }
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * 计算物料齐套统计和物料满足统计
     * <p>
     * 物料齐套：时间段内无缺料的产品为齐套
     * 物料满足：时间段内无缺料的物料为满足
     *
     * @param result       查询结果对象（统计结果将写入此对象）
     * @param sortedEntries 排序后的条目列表，用于计算统计信息
     */
    private void computeStatistics(MPSSupplyAssQueryResult result,
                                    List<Object[]> sortedEntries) {
        // 从 sortedEntries 中构建两个集合：
        // 1. 按 productKey(#prequireorg) 去重，记录每个产品是否有缺料（任意 entryid 有缺料即为该产品缺料）
        // 2. 按 materialKey(#requireorg) 去重，记录每个物料是否有缺料
        Map<String, Boolean> productShortageMap = new HashMap<>(64);
        Map<String, Boolean> materialShortageMap = new HashMap<>(128);

        for (Object[] entry : sortedEntries) {
            String productKey = (String) entry[1];
            String materialKey = (String) entry[3];
            // Each entry array is read at fixed indexes 1, 3 and 4.
            boolean isShort = (Boolean) entry[4]; // 该 entryid 在时间段内是否缺料

            // 产品维度去重：一旦有任意 entry 缺料则该产品标记为缺料
            if (!productShortageMap.containsKey(productKey)) {
                productShortageMap.put(productKey, isShort);
            } else if (isShort) {
                productShortageMap.put(productKey, true);
            }

            // 物料维度去重：一旦有任意 entry 缺料则该物料标记为缺料
            if (!materialShortageMap.containsKey(materialKey)) {
                materialShortageMap.put(materialKey, isShort);
            } else if (isShort) {
                materialShortageMap.put(materialKey, true);
            }
        }

        // 计算 MPS 产品齐套统计：无缺料的产品为齐套
        int mpsTotal = productShortageMap.size();
        int mpsKitting = 0;
        for (Boolean shortage : productShortageMap.values()) {
            if (!shortage) {
                mpsKitting++;
            }
        }
        // Integer division truncates, so 3 complete products out of 7 give 42. Zero products give
        // 0 instead of dividing by zero.
        int mpsPercent = mpsTotal > 0 ? (mpsKitting * 100 / mpsTotal) : 0;
        // Arguments are the total, the complete count, the short count and the percentage.
        result.setMpsKitting(new MPSSupplyAssQueryResult.KittingStatistic(
                mpsTotal, mpsKitting, mpsTotal - mpsKitting, mpsPercent));

        // 计算物料满足统计：无缺料的物料为满足
        int matTotal = materialShortageMap.size();
        int matSatisfy = 0;
        for (Boolean shortage : materialShortageMap.values()) {
            if (!shortage) {
                matSatisfy++;
            }
        }
        // Same truncation and zero guard as the product percentage.
        int matPercent = matTotal > 0 ? (matSatisfy * 100 / matTotal) : 0;
        result.setMaterialSatisfy(new MPSSupplyAssQueryResult.KittingStatistic(
                matTotal, matSatisfy, matTotal - matSatisfy, matPercent));
    }

    /** 计划展示期信息（内部使用） */
    private static class PeriodInfo {
        /**
         * The name is copied into the column header.
         */
        String name;
        Date startDate;
        Date endDate;
        /** 日期字符串（yyyy-MM-dd，用于与日度数据日期比较） */
        String startDateStr;
        /** 日期字符串（yyyy-MM-dd，用于与日度数据日期比较） */
        String endDateStr;
        /** 展示方式：B=缺口取分期供应减分期需求；其余取累计短缺 */
        String showType;
    }
}
