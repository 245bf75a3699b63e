/*
 * Table and column names for the beams table, which SchemaHelper creates and drops; other tables
 * carry a beam_id column with no constraint to it.
 */
package com.evbedor.abeamlite.data;

public class BeamTable {
    public static final String TABLE_NAME = "beams";
    public static final String ID = "_id";
    public static final String NAME = "beam_name";
    public static final String DESCRIPTION = "beam_description";
    public static final String INTERVAL = "beam_interval";
    public static final String CREATED_DATE = "beam_date";
}
