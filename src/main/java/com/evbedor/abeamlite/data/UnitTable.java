/*
 * Defines the name of the units table and one string constant per column, so code that builds or
 * queries that table can share the same literal names.
 */
package com.evbedor.abeamlite.data;

public class UnitTable {

	public static final String TABLE_NAME = "units";
	/**
	 * Name of the row identifier column; the constants after it name data columns.
	 */
	public static final String ID = "_id";
	public static final String BEAM_ID = "beam_id";
	public static final String UNIT_X = "unit_x";
	public static final String UNIT_POINT_LOAD = "unit_point_load";
	public static final String UNIT_DIST_LOAD = "unit_dist_load";
	public static final String UNIT_MOMENT_LOAD = "unit_moment_load";
	public static final String UNIT_R = "unit_r";
	public static final String UNIT_SHEAR = "unit_shear";
	public static final String UNIT_BM = "unit_bm";
	public static final String UNIT_DEF = "unit_def";
	public static final String UNIT_E = "unit_e";
	public static final String UNIT_I = "unit_i";
	public static final String UNIT_A = "unit_a";

}
