/*
 * Stand-in for the host platform's class: loads records of the stand-in's in-memory store as
 * objects that SaveServiceHelper.update writes back.
 */
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.MemoryStore;

public final class BusinessDataServiceHelper {
    private BusinessDataServiceHelper() {
    }

    /** A copy of the whole record, or null. */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        Map<String, Object> record = MemoryStore.find(entityName, pk);
        return record != null ? new DynamicObject(entityName, new LinkedHashMap<>(record)) : null;
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        return QueryServiceHelper.queryOne(entityName, selectProperties, filters);
    }
}
