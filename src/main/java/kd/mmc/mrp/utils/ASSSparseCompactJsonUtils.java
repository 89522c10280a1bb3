/*
 * Decodes the dailydata_tag text of a supply-assessment entry, which holds only the days that carry
 * a figure: {"start":"2027-01-04","days":[[0,10,0,-10],[3,0,8,-2]]}. Each day is
 * [seq, demand, supply, shortage], where seq counts days from the start (0 is the start day) and
 * shortage is the cumulative shortage at the end of that day, negative when short.
 */
package kd.mmc.mrp.utils;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Map;
import java.util.TreeMap;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 物料供应评估日度数据稀疏压缩格式解析工具
 */
public final class ASSSparseCompactJsonUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);

    private ASSSparseCompactJsonUtils() {
    }

    /**
     * 解析日度数据.
     *
     * @param text     dailydata_tag 文本，null 或空白时返回空集合.
     * @param fillGaps true 时补齐 0 至最后一个 seq 之间缺失的日期：需求、供应为 0，累计短缺沿用前一天（首日前为 0）.
     * @return seq → 日度数据，按 seq 升序.
     * @throws IllegalArgumentException 文本不符合格式.
     */
    public static Map<Integer, PeriodData> decompress(String text, boolean fillGaps) {
        TreeMap<Integer, PeriodData> result = new TreeMap<>();
        if (text == null || text.trim().isEmpty()) {
            return result;
        }
        JsonNode root;
        try {
            root = MAPPER.readTree(text);
        } catch (IOException e) {
            throw new IllegalArgumentException("dailydata_tag is not JSON: " + text, e);
        }
        JsonNode start = root.get("start");
        JsonNode days = root.get("days");
        if (start == null || !start.isTextual() || days == null || !days.isArray()) {
            throw new IllegalArgumentException("dailydata_tag needs a start date and a days array: " + text);
        }
        LocalDate startDate = LocalDate.parse(start.asText());
        for (JsonNode day : days) {
            if (!day.isArray() || day.size() != 4 || !day.get(0).isIntegralNumber()
                    || !day.get(1).isNumber() || !day.get(2).isNumber() || !day.get(3).isNumber()) {
                throw new IllegalArgumentException("a day must be [seq, demand, supply, shortage]: " + day);
            }
            int seq = day.get(0).intValue();
            result.put(seq, new PeriodData(seq, startDate.plusDays(seq).toString(),
                    day.get(1).decimalValue(), day.get(2).decimalValue(), day.get(3).decimalValue()));
        }
        if (fillGaps && !result.isEmpty()) {
            BigDecimal shortage = BigDecimal.ZERO;
            for (int seq = 0; seq <= result.lastKey(); seq++) {
                PeriodData pd = result.get(seq);
                if (pd != null) {
                    shortage = pd.getShortage();
                } else {
                    result.put(seq, new PeriodData(seq, startDate.plusDays(seq).toString(),
                            BigDecimal.ZERO, BigDecimal.ZERO, shortage));
                }
            }
        }
        return result;
    }

    /** 单日数据 */
    public static class PeriodData {
        private final int seq;
        /** yyyy-MM-dd */
        private final String date;
        private final BigDecimal demand;
        private final BigDecimal supply;
        /** 当日结束时的累计短缺，负数为缺料 */
        private final BigDecimal shortage;

        public PeriodData(int seq, String date, BigDecimal demand, BigDecimal supply, BigDecimal shortage) {
            this.seq = seq;
            this.date = date;
            this.demand = demand;
            this.supply = supply;
            this.shortage = shortage;
        }

        public int getSeq() {
            return seq;
        }

        public String getDate() {
            return date;
        }

        public BigDecimal getDemand() {
            return demand;
        }

        public BigDecimal getSupply() {
            return supply;
        }

        public BigDecimal getShortage() {
            return shortage;
        }
    }
}
