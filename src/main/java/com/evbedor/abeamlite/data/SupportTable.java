/*
 * Table and column names for the supports table; SchemaHelper turns the SUPPORT_ constants into
 * one TEXT, one INTEGER and six FLOAT columns.
 */
package com.evbedor.abeamlite.data;

public class SupportTable {
    public static final String TABLE_NAME = "supports";
    public static final String ID = "_id";
    public static final String BEAM_ID = "beam_id";
    public static final String SUPPORT_NO = "support_no";
    public static final String SUPPORT_X = "support_x";
    public static final String SUPPORT_TYPE = "support_type";
    public static final String SUPPORT_K = "support_k";
    /**
     * Several constants are longer than the stored names, for example SUPPORT_REACTION is
     * support_r; queries must use the constants or these short strings.
     */
    public static final String SUPPORT_REACTION ="support_r";
    public static final String SUPPORT_MOMENT = "support_m";
    public static final String SUPPORT_SETLLEMENT = "support_setlement";
    public static final String SUPPORT_DEFLECTION = "support_d";
}
