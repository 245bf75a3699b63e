/*
 * Shared constants: column names for the ks table and the integer codes for support types, load
 * types and editing modes. It also defines the tolerance used when comparing positions.
 */
package com.evbedor.abeamlite.data;

public class KTable {
    public static final String TABLE_NAME = "ks";
    public static final String ID = "_id";
    public static final String BEAM_ID = "beam_id";
    public static final String K_X = "k_x";
    public static final String K_POINT_LOAD = "k_point_load";
    public static final String K_DIST_LOAD = "k_dist_load";
    public static final String K_MOMENT_LOAD = "k_moment_load";
    public static final String K_DEF = "k_def";
    public static final String K_R = "k_r";
    public static final String K_SHEAR = "k_shear";
    public static final String K_BM = "k_bm";
    public static final String K_E = "k_e";
    public static final String K_I = "k_i";
    public static final String K_A = "k_a";

    /**
     * Support codes checked in SectionCalculation's switch; each code decides how many solved
     * unknowns a support takes.
     */
    public static final int SUPPORT_HINGE = 0;
    public static final int SUPPORT_FIXED = 1;
    public static final int SUPPORT_FREE = 2;
    public static final int SUPPORT_GERBER = 3;
    public static final int SUPPORT_SPRING = 4;

    /**
     * Load shape codes, distinct within this group.
     */
    public static final int LOAD_POINT = 0;
    public static final int LOAD_UNIFORM = 1;
    public static final int LOAD_TRIANGLE_R = 2;
    public static final int LOAD_TRIANGLE_L = 3;
    public static final int LOAD_MOMENT = 4;

    public static final int MODE_LIST = 0;
    public static final int MODE_PROPERTY = 1;
    public static final int MODE_SUPPORT = 2;
    public static final int MODE_SPAN = 3;
    public static final int MODE_LOAD = 4;
    /**
     * The float literal 1E-5f is widened to double, so the tolerance is near but not exactly 1e-5.
     */
    public static final double arEpsilon = 1E-5f;
}
