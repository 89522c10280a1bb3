/* Stand-in for the host platform's class: filter comparison operators. */
package kd.bos.orm.query;

public final class QCP {
    public static final String equals = "=";

    private QCP() {
    }
}
