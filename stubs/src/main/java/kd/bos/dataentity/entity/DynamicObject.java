/*
 * Stand-in for the host platform's class: the fields of one record of an entity. An object that
 * BusinessDataServiceHelper.loadSingle answers is written back by SaveServiceHelper.update.
 */
package kd.bos.dataentity.entity;

import java.util.Map;

public class DynamicObject {
    private final String entityName;
    private final Map<String, Object> values;

    public DynamicObject(String entityName, Map<String, Object> values) {
        this.entityName = entityName;
        this.values = values;
    }

    public Object get(String field) {
        return values.get(field);
    }

    public String getString(String field) {
        Object value = values.get(field);
        return value != null ? value.toString() : null;
    }

    public long getLong(String field) {
        Object value = values.get(field);
        return value != null ? Long.parseLong(value.toString()) : 0L;
    }

    public boolean getBoolean(String field) {
        Object value = values.get(field);
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public void set(String field, Object value) {
        values.put(field, value);
    }

    public String getEntityName() {
        return entityName;
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
