/*
 * Creates and versions the app's SQLite database file through Android's SQLiteOpenHelper: the
 * constructor fixes the file name and schema version, and the framework calls onCreate when the
 * file is new and onUpgrade when the stored version is lower than this one. Each CREATE statement
 * is built once from the column constants of the table classes. onUpgrade keeps no data: it drops
 * all eight tables and rebuilds them by calling onCreate, so the two methods must list the same
 * tables.
 */
package com.evbedor.abeamlite.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SchemaHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the next open of an older file run onUpgrade, which wipes every
     * table; a file stored with a higher number goes to the base class's onDowngrade, which is not
     * overridden here.
     */
    private static final int DATABASE_VERSION = 12;
    private static final String DATABASE_NAME = "abeamlite.db";
    /**
     * Nothing is opened or created here; the first getWritableDatabase or getReadableDatabase call
     * runs onCreate or onUpgrade as needed. The null argument selects the default cursor factory.
     */
    public SchemaHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    /**
     * The table name in each CREATE string is a literal, while onUpgrade drops by TABLE_NAME; for
     * template, beams, decimals, loads, supports and spans the two spellings currently match, and
     * renaming only one would leave the old table behind.
     */
    private static final String CREATE_TEMPLATE_TABLE = "CREATE TABLE template ("
            + TemplateTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + TemplateTable.TEMPLATE_NAME + " TEXT,"
            + TemplateTable.UNIT_A + " TEXT,"
            + TemplateTable.UNIT_BM + " TEXT,"
            + TemplateTable.UNIT_DEF + " TEXT,"
            + TemplateTable.UNIT_DIST_LOAD + " TEXT,"
            + TemplateTable.UNIT_E + " TEXT,"
            + TemplateTable.UNIT_I + " TEXT,"
            + TemplateTable.UNIT_MOMENT_LOAD + " TEXT,"
            + TemplateTable.UNIT_POINT_LOAD + " TEXT,"
            + TemplateTable.UNIT_R + " TEXT,"
            + TemplateTable.UNIT_SHEAR + " TEXT,"
            + TemplateTable.UNIT_X + " TEXT,"
            + TemplateTable.DECIMAL_A + " INTEGER,"
            + TemplateTable.DECIMAL_BM + " INTEGER,"
            + TemplateTable.DECIMAL_DEF + " INTEGER,"
            + TemplateTable.DECIMAL_DIST_LOAD + " INTEGER,"
            + TemplateTable.DECIMAL_E + " INTEGER,"
            + TemplateTable.DECIMAL_I + " INTEGER,"
            + TemplateTable.DECIMAL_MOMENT_LOAD + " INTEGER,"
            + TemplateTable.DECIMAL_POINT_LOAD + " INTEGER,"
            + TemplateTable.DECIMAL_R + " INTEGER,"
            + TemplateTable.DECIMAL_SHEAR + " INTEGER,"
            + TemplateTable.DECIMAL_X + " INTEGER);";
    /**
     * SQLite maps the declared FLOAT type to REAL affinity and DATE to NUMERIC affinity; neither
     * enforces a value format.
     */
    private static final String CREATE_BEAM_TABLE = "CREATE TABLE beams ("
            + BeamTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + BeamTable.NAME + " TEXT,"
            + BeamTable.DESCRIPTION + " TEXT,"
            + BeamTable.INTERVAL + " FLOAT,"
            + BeamTable.CREATED_DATE + " DATE"
            + ");";
    /**
     * beam_id here, as in the other per-beam tables, has no REFERENCES clause, so nothing in the
     * schema removes these rows when a beam is deleted.
     */
    private static final String CREATE_K_TABLE = "CREATE TABLE ks ("
            + KTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KTable.BEAM_ID + " INTEGER,"
            + KTable.K_A + " FLOAT,"
            + KTable.K_BM + " FLOAT,"
            + KTable.K_DEF + " FLOAT,"
            + KTable.K_DIST_LOAD + " FLOAT,"
            + KTable.K_E + " FLOAT,"
            + KTable.K_I + " FLOAT,"
            + KTable.K_MOMENT_LOAD + " FLOAT,"
            + KTable.K_POINT_LOAD + " FLOAT,"
            + KTable.K_R + " FLOAT,"
            + KTable.K_SHEAR + " FLOAT,"
            + KTable.K_X + " FLOAT"
            + ");";
    /**
     * Has the same eleven INTEGER columns, under the same names, as the template table, plus
     * beam_id; no UNIQUE constraint limits a beam to one row.
     */
    private static final String CREATE_DECIMAL_TABLE = "CREATE TABLE decimals ("
            + DecimalTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + DecimalTable.BEAM_ID + " INTEGER,"
            + DecimalTable.DECIMAL_A + " INTEGER,"
            + DecimalTable.DECIMAL_BM + " INTEGER,"
            + DecimalTable.DECIMAL_DEF + " INTEGER,"
            + DecimalTable.DECIMAL_DIST_LOAD + " INTEGER,"
            + DecimalTable.DECIMAL_E + " INTEGER,"
            + DecimalTable.DECIMAL_I + " INTEGER,"
            + DecimalTable.DECIMAL_MOMENT_LOAD + " INTEGER,"
            + DecimalTable.DECIMAL_POINT_LOAD + " INTEGER,"
            + DecimalTable.DECIMAL_R + " INTEGER,"
            + DecimalTable.DECIMAL_SHEAR + " INTEGER,"
            + DecimalTable.DECIMAL_X + " INTEGER);";
    /**
     * Text counterpart of the decimals table: eleven TEXT columns plus beam_id, again with no
     * uniqueness on beam_id.
     */
    private static final String CREATE_UNIT_TABLE = "CREATE TABLE units ("
            + UnitTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + UnitTable.BEAM_ID + " INTEGER,"
            + UnitTable.UNIT_A + " TEXT,"
            + UnitTable.UNIT_BM + " TEXT,"
            + UnitTable.UNIT_DEF + " TEXT,"
            + UnitTable.UNIT_DIST_LOAD + " TEXT,"
            + UnitTable.UNIT_E + " TEXT,"
            + UnitTable.UNIT_I + " TEXT,"
            + UnitTable.UNIT_MOMENT_LOAD + " TEXT,"
            + UnitTable.UNIT_POINT_LOAD + " TEXT,"
            + UnitTable.UNIT_R + " TEXT,"
            + UnitTable.UNIT_SHEAR + " TEXT,"
            + UnitTable.UNIT_X + " TEXT);";

    /**
     * load_value, load_left and load_right get REAL affinity; load_no, load_type and load_span are
     * stored as integers.
     */
    private static final String CREATE_LOAD_TABLE = "CREATE TABLE loads ("
            + LoadTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + LoadTable.BEAM_ID + " INTEGER,"
            + LoadTable.LOAD_NO + " INTEGER,"
            + LoadTable.LOAD_TYPE + " INTEGER,"
            + LoadTable.LOAD_VALUE + " FLOAT,"
            + LoadTable.LOAD_LEFT + " FLOAT,"
            + LoadTable.LOAD_RIGHT + " FLOAT,"
            + LoadTable.LOAD_SPAN + " INTEGER"
            +");";
    /**
     * support_no is declared TEXT, unlike load_no and span_no, so its values compare and sort as
     * strings: for example '10' sorts before '2'.
     */
    private static final String CREATE_SUPPORT_TABLE = "CREATE TABLE supports ("
            + SupportTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + SupportTable.BEAM_ID + " INTEGER,"
            + SupportTable.SUPPORT_NO + " TEXT,"
            + SupportTable.SUPPORT_X + " FLOAT,"
            + SupportTable.SUPPORT_TYPE + " INTEGER,"
            + SupportTable.SUPPORT_K + " FLOAT,"
            + SupportTable.SUPPORT_REACTION + " FLOAT,"
            + SupportTable.SUPPORT_MOMENT + " FLOAT,"
            + SupportTable.SUPPORT_SETLLEMENT + " FLOAT,"
            + SupportTable.SUPPORT_DEFLECTION + " FLOAT"
            + ");";
    /**
     * Each row carries span_e and span_i for one span_no of a beam.
     */
    private static final String CREATE_SPAN_TABLE = "CREATE TABLE spans ("
            + SpanTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + SpanTable.BEAM_ID + " INTEGER,"
            + SpanTable.SPAN_NO + " INTEGER,"
            + SpanTable.SPAN_E + " FLOAT,"
            + SpanTable.SPAN_I + " FLOAT"
            + ");";
    /**
     * The framework runs this once for a new file, inside a transaction; with no foreign keys
     * anywhere, the order of these CREATE calls does not affect success.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(CREATE_BEAM_TABLE);
        db.execSQL(CREATE_SUPPORT_TABLE);
        db.execSQL(CREATE_LOAD_TABLE);
        db.execSQL(CREATE_SPAN_TABLE);
        db.execSQL(CREATE_UNIT_TABLE);
        db.execSQL(CREATE_DECIMAL_TABLE);
        db.execSQL(CREATE_K_TABLE);
        db.execSQL(CREATE_TEMPLATE_TABLE);
    }

    /**
     * Runs for any step up to version 12 whatever oldVersion is; every beam, load and template row
     * is lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("LOG_TAG", "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // IF EXISTS lets each drop succeed even when the file being upgraded never had that table.
        db.execSQL("DROP TABLE IF EXISTS " + BeamTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SupportTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + LoadTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SpanTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + UnitTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DecimalTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + KTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TemplateTable.TABLE_NAME);
        // Rebuilding through onCreate keeps one definition of the schema; a table added to
        // onCreate also needs a DROP line above, or its CREATE TABLE fails on upgrade because the
        // table is already present.
        onCreate(db);
    }
}
