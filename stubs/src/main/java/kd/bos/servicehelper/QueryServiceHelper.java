/* Stand-in for the host platform's class: read-only queries on the stand-in's in-memory store. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.MemoryStore;

/**
 * Reads via MemoryStore.select: queryOne gives the first match or null, query wraps each row as a
 * DynamicObject, queryDataSet wraps ordered rows, cut by top, in a DataSet.
 */
public final class QueryServiceHelper {
    private QueryServiceHelper() {
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        List<Map<String, Object>> rows = MemoryStore.select(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : new DynamicObject(entityName, rows.get(0));
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (Map<String, Object> row : MemoryStore.select(entityName, selectFields, filters, null, 0)) {
            result.add(new DynamicObject(entityName, row));
        }
        return result;
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields,
                                       QFilter[] filters, String orderBy) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBy, 0);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields,
                                       QFilter[] filters, String orderBy, int top) {
        List<Row> rows = new ArrayList<>();
        for (Map<String, Object> row : MemoryStore.select(entityName, selectFields, filters, orderBy, top)) {
            rows.add(new Row(row));
        }
        return new DataSet(rows);
    }
}
