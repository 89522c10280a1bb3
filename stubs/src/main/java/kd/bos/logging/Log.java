/* Stand-in for the host platform's class: writes to standard error. */
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void error(String message, Throwable e) {
        System.err.println("ERROR " + name + " " + message);
        e.printStackTrace();
    }

    public void warn(String format, Object arg) {
        System.err.println("WARN " + name + " " + format.replace("{}", String.valueOf(arg)));
    }
}
