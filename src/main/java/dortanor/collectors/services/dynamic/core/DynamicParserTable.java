/*
 * Holds rows appended one at a time as arrays of columnCount nulls, which setCell then fills by
 * row and column index. An index outside the rows or columns throws from the list or the array,
 * and getRowCount counts only the rows appended so far.
 */
package dortanor.collectors.services.dynamic.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A named table of rows, each with a fixed number of cells.
 */
public class DynamicParserTable {
    private String name;
    private int columnCount;
    private List rows = new ArrayList();

    public DynamicParserTable(String name, int columnCount) {
        this.name = name;
        this.columnCount = columnCount;
    }

    public void appendRow() {
        rows.add(new Object[columnCount]);
    }

    public int getRowCount() {
        return rows.size();
    }

    public void setCell(int row, int column, Object value) {
        ((Object[]) rows.get(row))[column] = value;
    }

    public Object getCell(int row, int column) {
        return ((Object[]) rows.get(row))[column];
    }
}
