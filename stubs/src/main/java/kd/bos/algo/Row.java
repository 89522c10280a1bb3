/* Stand-in for the host platform's class: one row of a DataSet, keyed by the select list's aliases. */
package kd.bos.algo;

import java.util.Map;

public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String field) {
        return values.get(field);
    }

    public String getString(String field) {
        Object value = values.get(field);
        return value != null ? value.toString() : null;
    }

    public Long getLong(String field) {
        Object value = values.get(field);
        return value != null ? Long.valueOf(value.toString()) : null;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Row && values.equals(((Row) other).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
