/*
 * Names for the spans table, whose rows hold span_e and span_i for a span_no of a beam.
 */
package com.evbedor.abeamlite.data;

public class SpanTable {
    public static final String TABLE_NAME = "spans";
    public static final String ID = "_id";
    public static final String BEAM_ID = "beam_id";
    public static final String SPAN_NO = "span_no";
    public static final String SPAN_E = "span_e";
    public static final String SPAN_I = "span_i";

}
