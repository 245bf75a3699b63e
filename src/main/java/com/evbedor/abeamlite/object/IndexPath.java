package com.evbedor.abeamlite.object;

/** A row of a sectioned list: the section (span) and the row in it (-1 for the section's header). */
public class IndexPath {
    public int section;
    public int row;

    public IndexPath(int section, int row) {
        this.section = section;
        this.row = row;
    }
}
