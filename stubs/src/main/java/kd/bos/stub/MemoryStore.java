/*
 * Stand-in for the host platform's data layer, which the helpers in kd.bos.servicehelper read and
 * write: one in-memory store loaded from a JSON data file. The file is an object whose keys are
 * entity names and whose values are arrays of records (field to value); a record of
 * mrp_mpssupplyass holds its entry rows in an entryentity array. The stand-in's own sections,
 * context {userId, orgId}, apps [{id, number}] and grants [{userId, orgId, appId, formId,
 * permItemId}], lie in the same file. Whole numbers are kept as Long.
 */
package kd.bos.stub;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.orm.query.QFilter;

public final class MemoryStore {
    private static final String ENTRY = "entryentity.";
    private static final ObjectMapper MAPPER = new ObjectMapper().enable(DeserializationFeature.USE_LONG_FOR_INTS);
    private static Map<String, Object> data = new HashMap<>();

    private MemoryStore() {
    }

    /** Replaces the whole store with the data file's content. */
    public static void load(String json) throws IOException {
        data = MAPPER.readValue(json, new TypeReference<Map<String, Object>>() { });
    }

    /** The records of an entity or of a list section; an empty list, kept, where the file has none. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> records(String entity) {
        return (List<Map<String, Object>>) data.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> context() {
        return (Map<String, Object>) data.computeIfAbsent("context", k -> new HashMap<>());
    }

    /** The record of an entity whose id equals the given one, or null. */
    public static Map<String, Object> find(String entity, Object id) {
        for (Map<String, Object> record : records(entity)) {
            if (same(record.get("id"), id)) {
                return record;
            }
        }
        return null;
    }

    public static long nextId(String entity) {
        long max = 0;
        for (Map<String, Object> record : records(entity)) {
            max = Math.max(max, ((Number) record.get("id")).longValue());
        }
        return max + 1;
    }

    /**
     * One row for each record that all filters match or, where the select list names entryentity.x
     * fields, for each matching entry row of such a record. A select item is "field" or
     * "field alias"; orderBy is "field desc", "field asc" or null; top cuts the rows where positive.
     */
    public static List<Map<String, Object>> select(String entity, String fields, QFilter[] filters,
                                                   String orderBy, int top) {
        boolean perEntry = fields.contains(ENTRY);
        List<Map<String, Object>[]> found = new ArrayList<>();
        for (Map<String, Object> record : records(entity)) {
            for (Map<String, Object> entry : perEntry ? entries(record) : Collections.singletonList(
                    (Map<String, Object>) null)) {
                if (matches(record, entry, filters)) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object>[] pair = new Map[]{record, entry};
                    found.add(pair);
                }
            }
        }
        if (orderBy != null) {
            String[] order = orderBy.trim().split("\\s+");
            Comparator<Map<String, Object>[]> byField = (a, b) ->
                    compare(value(a[0], a[1], order[0]), value(b[0], b[1], order[0]));
            found.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? byField.reversed() : byField);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object>[] pair : found) {
            if (top > 0 && rows.size() == top) {
                break;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            for (String item : fields.split(",")) {
                String[] parts = item.trim().split("\\s+");
                row.put(parts[parts.length - 1], value(pair[0], pair[1], parts[0]));
            }
            rows.add(row);
        }
        return rows;
    }

    /** "=" tests numbers by value. */
    public static boolean same(Object a, Object b) {
        return a instanceof Number && b instanceof Number ? compare(a, b) == 0 : Objects.equals(a, b);
    }

    /** An entry filter on a record row (entry null) asks for any entry row that it matches. */
    private static boolean matches(Map<String, Object> record, Map<String, Object> entry, QFilter[] filters) {
        for (QFilter filter : filters) {
            boolean match = false;
            if (entry == null && filter.getProperty().startsWith(ENTRY)) {
                for (Map<String, Object> any : entries(record)) {
                    match = match || test(filter, value(record, any, filter.getProperty()));
                }
            } else {
                match = test(filter, value(record, entry, filter.getProperty()));
            }
            if (!match) {
                return false;
            }
        }
        return true;
    }

    private static boolean test(QFilter filter, Object value) {
        if ("=".equals(filter.getCp())) {
            return same(value, filter.getValue());
        }
        if ("in".equals(filter.getCp())) {
            for (Object candidate : (Collection<?>) filter.getValue()) {
                if (same(value, candidate)) {
                    return true;
                }
            }
            return false;
        }
        throw new UnsupportedOperationException("the stand-in tests = and in only, not " + filter.getCp());
    }

    private static Object value(Map<String, Object> record, Map<String, Object> entry, String property) {
        return property.startsWith(ENTRY) ? entry.get(property.substring(ENTRY.length())) : record.get(property);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> entries(Map<String, Object> record) {
        return (List<Map<String, Object>>) record.getOrDefault("entryentity", Collections.emptyList());
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return a.toString().compareTo(b.toString());
    }
}
