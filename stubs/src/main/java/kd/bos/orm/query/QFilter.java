/*
 * Stand-in for the host platform's class: one condition, property cp value. The stand-in's store
 * tests "=" and "in" (the value a collection); a property entryentity.x tests an entry row.
 */
package kd.bos.orm.query;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public String getCp() {
        return cp;
    }

    public Object getValue() {
        return value;
    }
}
