/*
 * Holds one load on a beam, filled either from explicit values or from the current row of a
 * database cursor, read by column name. The remaining methods read settings from the attached
 * beam, chosen by load type: point and moment loads have their own scale factor, unit and decimal
 * count, and every other type uses the distributed ones.
 */
package com.evbedor.abeamlite.object;

import android.database.Cursor;

import com.evbedor.abeamlite.Beam;
import com.evbedor.abeamlite.data.KTable;

import java.util.ArrayList;

public class Load {
    public int loadID;
    public int beamID;

    public int loadNo;
    public int atSpan;
    public int loadType;
    public float loadValue;
    public float atLeft;
    public float atRight;

    /**
     * Neither constructor sets this field, yet getK, span, loadUnit and loadDec dereference it, so
     * it must be assigned first.
     */
    public Beam beam;

    public Load(int beamID, int loadNo, int atSpan, int loadType, float loadValue, float atLeft, float atRight) {
        this.beamID = beamID;
        this.loadNo = loadNo;
        this.atSpan = atSpan;
        this.loadType = loadType;
        this.loadValue = loadValue;
        this.atLeft = atLeft;
        this.atRight = atRight;
    }

    /**
     * The cursor must already be positioned on a load row.
     */
    public Load(Cursor cursor) {
        beamID = cursor.getInt(cursor.getColumnIndex("beam_id"));
        loadID = cursor.getInt(cursor.getColumnIndex("_id"));
        loadNo = cursor.getInt(cursor.getColumnIndex("load_no"));
        atSpan = cursor.getInt(cursor.getColumnIndex("load_span"));
        loadType = cursor.getInt(cursor.getColumnIndex("load_type"));
        loadValue = cursor.getFloat(cursor.getColumnIndex("load_value"));
        atLeft = cursor.getFloat(cursor.getColumnIndex("load_left"));
        atRight = cursor.getFloat(cursor.getColumnIndex("load_right"));
    }

    /**
     * BeamObj.loadSplit uses this to tell loads at the single position atLeft apart from loads
     * spread between atLeft and atRight.
     */
    public Boolean isConcentratedLoad() {
        return this.loadType == KTable.LOAD_POINT || this.loadType == KTable.LOAD_MOMENT;
    }

    public float getK() {
        switch (this.loadType) {
            case KTable.LOAD_POINT:
                return beam.kPoint;
            case KTable.LOAD_MOMENT:
                return beam.kMoment;
            default:
                return beam.kDistributed;
        }
    }

    /**
     * atSpan is 1-based. A zero, negative or too-large value is rewritten to 1 on the load itself
     * before the lookup; an empty span list still throws IndexOutOfBoundsException.
     */
    public Span span() {
        ArrayList<Span> spans = this.beam.getSpans();

        if ( this.atSpan > spans.size() || this.atSpan <= 0) {
            this.atSpan = 1;
        }

        return spans.get(this.atSpan-1);
    }

    public String loadUnit() {
        switch (this.loadType) {
            case KTable.LOAD_POINT:
                return beam.unitPoint;
            case KTable.LOAD_MOMENT:
                return beam.unitMoment;
            default:
                return beam.unitDistributed;
        }
    }

    public int loadDec() {
        switch (this.loadType) {
            case KTable.LOAD_POINT:
                return beam.decPoint;
            case KTable.LOAD_MOMENT:
                return beam.decMoment;
            default:
                return beam.decDistributed;
        }
    }
}
