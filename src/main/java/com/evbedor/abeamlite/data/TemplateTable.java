/*
 * Column names for the template table, used by SchemaHelper to build it and by Template's Cursor
 * constructor to find each value. The UNIT_ constants name TEXT columns and the DECIMAL_ ones
 * INTEGER columns; the DECIMAL_ strings equal DecimalTable's, so one name reaches the matching
 * column in both tables.
 */
package com.evbedor.abeamlite.data;

public class TemplateTable {
    /**
     * Singular, unlike the other table names; it matches the literal in SchemaHelper's CREATE
     * statement.
     */
    public static final String TABLE_NAME = "template";
    public static final String ID = "_id";
    public static final String TEMPLATE_NAME = "template_name";
    /**
     * Two groups of eleven cover the same quantities in the same order, from UNIT_X with DECIMAL_X
     * through UNIT_A with DECIMAL_A.
     */
    public static final String UNIT_X = "unit_x";
    public static final String UNIT_POINT_LOAD = "unit_point_load";
    public static final String UNIT_DIST_LOAD = "unit_dist_load";
    public static final String UNIT_MOMENT_LOAD = "unit_moment_load";
    public static final String UNIT_DEF = "unit_def";
    public static final String UNIT_R = "unit_r";
    public static final String UNIT_SHEAR = "unit_shear";
    public static final String UNIT_BM = "unit_bm";
    public static final String UNIT_E = "unit_e";
    public static final String UNIT_I = "unit_i";
    public static final String UNIT_A = "unit_a";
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
