/*
 * In-memory copy of one row of the template table: eleven unit strings and eleven integer counts,
 * plus the row's id and name. The no-arg constructor gives an empty template whose counts default
 * to 2; the Cursor constructor fills every field from the current row, looking up each column by
 * its TemplateTable name.
 */
package com.evbedor.abeamlite.data;

import android.database.Cursor;

public class Template {
    /**
     * Holds the row's AUTOINCREMENT _id; stays 0 for a template built with the no-arg constructor.
     */
    public int templateId;
    public String templateName;
    public String unitX;
    public String unitPoint;
    public String unitDistributed;
    public String unitMoment;
    public String unitDeflection;
    public String unitR;
    public String unitShear;
    public String unitBM;
    public String unitE;
    public String unitI;
    public String unitA;

    /**
     * These defaults of 2 only last under the no-arg constructor; the Cursor constructor
     * overwrites all eleven.
     */
    public int decX = 2;
    public int decPoint = 2;
    public int decDistributed = 2;
    public int decMoment = 2;
    public int decDeflection = 2;
    public int decR = 2;
    public int decShear = 2;
    public int decBM = 2;
    public int decE = 2;
    public int decI = 2;
    public int decA = 2;

    public Template() {
    }
    /**
     * Reads the row the cursor already points at and never moves it, so the caller must position
     * it first, for example with moveToFirst; the cursor's projection must include every
     * TemplateTable column, since each lookup goes by name.
     */
    public Template(Cursor cursor) {
        templateId = cursor.getInt(cursor.getColumnIndex(TemplateTable.ID));
        templateName = cursor.getString(cursor.getColumnIndex(TemplateTable.TEMPLATE_NAME));
        // Several field names differ from their columns: unitPoint reads unit_point_load,
        // unitDistributed reads unit_dist_load and unitDeflection reads unit_def.
        unitX = cursor.getString(cursor.getColumnIndex(TemplateTable.UNIT_X));
        unitPoint = cursor.getString(cursor.getColumnIndex(TemplateTable.UNIT_POINT_LOAD));
        unitDistributed = cursor.getString(cursor.getColumnIndex(TemplateTable.UNIT_DIST_LOAD));
        unitMoment = cursor.getString(cursor.getColumnIndex(TemplateTable.UNIT_MOMENT_LOAD));
        unitDeflection = cursor.getString(cursor.getColumnIndex(TemplateTable.UNIT_DEF));
        unitR = cursor.getString(cursor.getColumnIndex(TemplateTable.UNIT_R));
        unitShear = cursor.getString(cursor.getColumnIndex(TemplateTable.UNIT_SHEAR));
        unitBM = cursor.getString(cursor.getColumnIndex(TemplateTable.UNIT_BM));
        unitE = cursor.getString(cursor.getColumnIndex(TemplateTable.UNIT_E));
        unitI = cursor.getString(cursor.getColumnIndex(TemplateTable.UNIT_I));
        unitA = cursor.getString(cursor.getColumnIndex(TemplateTable.UNIT_A));

        // The dec fields follow the same pairing with the DECIMAL_ columns, for example
        // decDeflection reads decimal_def.
        decX = cursor.getInt(cursor.getColumnIndex(TemplateTable.DECIMAL_X));
        decPoint = cursor.getInt(cursor.getColumnIndex(TemplateTable.DECIMAL_POINT_LOAD));
        decDistributed = cursor.getInt(cursor.getColumnIndex(TemplateTable.DECIMAL_DIST_LOAD));
        decMoment = cursor.getInt(cursor.getColumnIndex(TemplateTable.DECIMAL_MOMENT_LOAD));
        decDeflection = cursor.getInt(cursor.getColumnIndex(TemplateTable.DECIMAL_DEF));
        decR = cursor.getInt(cursor.getColumnIndex(TemplateTable.DECIMAL_R));
        decShear = cursor.getInt(cursor.getColumnIndex(TemplateTable.DECIMAL_SHEAR));
        decBM = cursor.getInt(cursor.getColumnIndex(TemplateTable.DECIMAL_BM));
        decE = cursor.getInt(cursor.getColumnIndex(TemplateTable.DECIMAL_E));
        decI = cursor.getInt(cursor.getColumnIndex(TemplateTable.DECIMAL_I));
        decA = cursor.getInt(cursor.getColumnIndex(TemplateTable.DECIMAL_A));



    }
}
