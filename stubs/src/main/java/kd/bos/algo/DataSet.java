/* Stand-in for the host platform's class: a forward-only cursor over query rows held in memory. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class DataSet implements AutoCloseable {
    private final List<Row> rows;
    private int next;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    public boolean hasNext() {
        return next < rows.size();
    }

    public Row next() {
        return rows.get(next++);
    }

    /** The rows not yet read, each once, in their first order. */
    public DataSet distinct() {
        return new DataSet(new ArrayList<>(new LinkedHashSet<>(rows.subList(next, rows.size()))));
    }

    @Override
    public void close() {
    }
}
