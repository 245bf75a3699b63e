/*
 * Column names for the decimals table: eleven INTEGER values per row, keyed by a beam_id.
 */
package com.evbedor.abeamlite.data;

public class DecimalTable {
    public static final String TABLE_NAME = "decimals";
    public static final String ID = "_id";
    /**
     * beam_id is a plain INTEGER column with no REFERENCES clause, so nothing in the schema ties
     * it to an existing beams _id.
     */
    public static final String BEAM_ID = "beam_id";
    /**
     * These DECIMAL_ strings are identical to TemplateTable's, so the same name reaches the
     * matching column in either table.
     */
    public static final String DECIMAL_X = "decimal_x";
    public static final String DECIMAL_POINT_LOAD = "decimal_point_load";
    public static final String DECIMAL_DIST_LOAD = "decimal_dist_load";
    public static final String DECIMAL_MOMENT_LOAD = "decimal_moment_load";
    public static final String DECIMAL_DEF = "decimal_def";
    public static final String DECIMAL_R = "decimal_r";
    public static final String DECIMAL_SHEAR = "decimal_shear";
    public static final String DECIMAL_BM = "decimal_bm";
    public static final String DECIMAL_E = "decimal_e";
    public static final String DECIMAL_I = "decimal_i";
    public static final String DECIMAL_A = "decimal_a";
}
