/*
 * Table and column names for the loads table; SchemaHelper declares load_no, load_type and
 * load_span INTEGER and the other three values FLOAT.
 */
package com.evbedor.abeamlite.data;

public class LoadTable {
    public static final String TABLE_NAME = "loads";
    public static final String ID = "_id";
    public static final String BEAM_ID = "beam_id";
    /**
     * load_no is its own column, independent of the AUTOINCREMENT _id.
     */
    public static final String LOAD_NO = "load_no";
    public static final String LOAD_TYPE = "load_type";
    public static final String LOAD_VALUE = "load_value";
    public static final String LOAD_LEFT = "load_left";
    public static final String LOAD_RIGHT = "load_right";
    public static final String LOAD_SPAN = "load_span";
}
