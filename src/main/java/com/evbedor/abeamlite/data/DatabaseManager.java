/*
 * Stores beams and their supports, spans, loads, unit names, decimal settings, scale factors and
 * templates in a local SQLite database through one shared writable handle. getInstance builds the
 * single manager on its first call, and the other methods read or write tables through that
 * handle, returning either Cursors the caller must close or objects built from them. Supports are
 * read ordered by support_x, so a support's cursor position is its order along the beam and span n
 * lies between positions n - 1 and n; the span-length and load-fitting helpers rely on this. New
 * beams take unit names and decimals from the default template and scale factors from appSettings,
 * and they write NextBeamNo back to appSettings.
 */
package com.evbedor.abeamlite.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evbedor.abeamlite.Beam;
import com.evbedor.abeamlite.BeamFunction;
import com.evbedor.abeamlite.calculate.BF;
import com.evbedor.abeamlite.object.Load;
import com.evbedor.abeamlite.object.Span;
import com.evbedor.abeamlite.object.Support;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Singleton database manager for Beam objects.
 * Executes the local SQLite CRUD operations for beams, supports, spans, loads, units and templates.
 */
public class DatabaseManager {

    /**
     * The single manager that getInstance returns; it is created once and never replaced in this
     * class.
     */
    private static DatabaseManager INSTANCE = null;
    /**
     * Kept from the first getInstance call; getDefaultTemplate hands it to BF.getDefaultTemplate
     * to get the current template name.
     */
    private Context context;
    /**
     * Writable handle opened in the constructor and shared by every query, insert, update and
     * delete below.
     */
    private SQLiteDatabase db;
    /**
     * Source of the unit names used for scale factors, and the place NextBeamNo is stored; nothing
     * in this class assigns it, so a caller must set it before addBeam, copyBeam, addK or
     * addSupport by beam id run.
     */
    public SharedPreferences appSettings;
    /**
     * Shared BeamFunction used for getK lookups in addBeam and addSupport by beam id; addK builds
     * its own.
     */
    private final BeamFunction bf = new BeamFunction();

    /**
     * Runs only on the first getInstance call, so SchemaHelper is asked for the writable database
     * once per manager.
     */
    private DatabaseManager(Context context) {
        SchemaHelper sql = new SchemaHelper(context);
        db = sql.getWritableDatabase();
        this.context = context;
    }

    /**
     * Builds the manager on the first call only; later calls return the same instance and ignore
     * their context argument, so the first context stays in use.
     */
    public static DatabaseManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new DatabaseManager(context);
        }
        return INSTANCE;
    }

    /**
     * Closes the one handle every other method uses, so none of them can work on this manager
     * afterwards.
     */
    public void closeDatabase() {
        this.db.close();
    }

    // Beams
    public Cursor getBeam(int id) {
        // Returns a cursor already moved to the matching beam row, or an empty one when the id
        // does not exist; the caller must close it.
        String where = "_id = ?";
        String[] whereArgs = {String.valueOf(id)};
        Cursor c = this.db.query("beams", null, where, whereArgs, null, null, null);
        c.moveToFirst();
        return c;
    }

    /**
     * Inserts a beam stamped with the current time, then gives it default child rows: hinged
     * supports R1 and R2, units and decimals from the default template, K factors from the
     * preferences, and span 1. The row id from insert serves as the beam id for all of them, and
     * the method returns that insert result.
     */
    public long addBeam(String beamName, String beamDesc) {
        long result;

        // The fixed US-locale pattern yields beam_date strings that sort correctly as text, which
        // the newest-first order of getAllBeams depends on.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date curDate = new Date();

        ContentValues cv = new ContentValues();
        cv.put("beam_name", beamName);
        cv.put("beam_description", beamDesc);
        cv.put("beam_date", df.format(curDate));

        result = this.db.insert("beams",
                "beam_name", cv);

        // Narrowed to int because supports, units, spans and NextBeamNo all key beams by int.
        int beamID = (int) result;

        Template tpl = getDefaultTemplate();
        // Ratio of the template's X-unit factor to the preference X-unit factor. addSupport
        // multiplies by the preference factor again, so R2 is stored at the template factor
        // itself; for example, factors 1000 and 1 give 1000 / 1 here and 1000 stored.
        float unitScaleX = this.bf.getK(tpl.unitX) / this.bf.getK(this.appSettings.getString("XUnit", null));

        // add support 1 and 2
        this.addSupport(beamID, "R1", 0, KTable.SUPPORT_HINGE);
        // R1 at 0 and R2 one template X unit away give the beam exactly one span between them.
        this.addSupport(beamID, "R2", unitScaleX, KTable.SUPPORT_HINGE);
        this.addUnit(beamID);
        this.addDecimal(beamID);
        this.addK(beamID);
        this.addSpan(beamID, 1, 1 * bf.getK(tpl.unitE), 1 * bf.getK(tpl.unitI));

        // NextBeamNo becomes one past the new row id; commit writes the preference synchronously.
        SharedPreferences.Editor editor = this.appSettings.edit();
        // Update NextBeamNo
        editor.putInt("NextBeamNo", beamID + 1);
        editor.commit();

        return result;
    }

    /**
     * @param sourceBeam the beam to copy from
     * @param beamName the changed name
     * @param beamDesc the changed description
     * Copy the beam information from the beam specified. Supports, loads, units, decimals,
     * factors and spans are kept the same. Beam name, beam description and date are updated.
     */
    public long copyBeam(Beam sourceBeam, String beamName, String beamDesc) {
        // Interval, units, decimals and K factors come from the in-memory sourceBeam fields, while
        // supports, loads and spans are re-read from the database under the source id.
        int beam_id = sourceBeam.beamID;
        long result;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date curDate = new Date();
        ContentValues cv = new ContentValues();

        cv.put("beam_name", beamName);
        cv.put("beam_description", beamDesc);
        cv.put("beam_interval", sourceBeam.interval);
        cv.put("beam_date", df.format(curDate));

        result = this.db.insert("beams",
                "beam_name", cv);
        // The new beam's id is taken as the _id of the first row of getAllBeams, which orders by
        // beam_date descending, so it is the row with the latest timestamp.
        Cursor c = getAllBeams();
        c.moveToFirst();
        int beamID = c.getInt(c.getColumnIndex("_id"));
        c.close();

        // copy support
        cv = new ContentValues();
        // One ContentValues is reused for every support; each pass overwrites the same five keys
        // before inserting, so only number, x, type and support_k are copied.
        Cursor supportCursor = getSupports(sourceBeam.beamID);
        while (supportCursor.moveToNext()) {
            cv.put("beam_id", beamID);
            cv.put("support_no", supportCursor.getString(supportCursor.getColumnIndex("support_no")));
            cv.put("support_x", supportCursor.getFloat(supportCursor.getColumnIndex("support_x")));
            cv.put("support_type", supportCursor.getInt(supportCursor.getColumnIndex("support_type")));
            cv.put("support_k", supportCursor.getFloat(supportCursor.getColumnIndex("support_k")));
            this.db.insert("supports", "support_no", cv);
        }
        supportCursor.close();

        // copy loads
        Cursor loadCursor = getLoads(beam_id);
        while (loadCursor.moveToNext()) {
            // Load(Cursor) reads the current row; only its number, span, type, value and both
            // distances are written to the copy.
            Load load = new Load(loadCursor);
            cv = new ContentValues();
            cv.put("beam_id", beamID);
            cv.put("load_no", load.loadNo);
            cv.put("load_span", load.atSpan);
            cv.put("load_type", load.loadType);
            cv.put("load_value", load.loadValue);
            cv.put("load_left", load.atLeft);
            cv.put("load_right", load.atRight);
            this.db.insert("loads", "load_no", cv);
        }
        loadCursor.close();

        // copy units
        cv = new ContentValues();
        cv.put("beam_id", beamID);
        cv.put("unit_bm", sourceBeam.unitBM);
        cv.put("unit_def", sourceBeam.unitDeflection);
        cv.put("unit_dist_load", sourceBeam.unitDistributed);
        cv.put("unit_e", sourceBeam.unitE);
        cv.put("unit_i", sourceBeam.unitI);
        cv.put("unit_moment_load", sourceBeam.unitMoment);
        cv.put("unit_point_load", sourceBeam.unitPoint);
        cv.put("unit_r", sourceBeam.unitR);
        cv.put("unit_shear", sourceBeam.unitShear);
        cv.put("unit_x", sourceBeam.unitX);
        this.db.insert("units", null, cv);

        // copy decimals
        cv = new ContentValues();
        cv.put("beam_id", beamID);
        cv.put("decimal_bm", sourceBeam.decBM);
        cv.put("decimal_def", sourceBeam.decDeflection);
        cv.put("decimal_dist_load", sourceBeam.decDistributed);
        cv.put("decimal_e", sourceBeam.decE);
        cv.put("decimal_i", sourceBeam.decI);
        cv.put("decimal_moment_load", sourceBeam.decMoment);
        cv.put("decimal_point_load", sourceBeam.decPoint);
        cv.put("decimal_r", sourceBeam.decR);
        cv.put("decimal_shear", sourceBeam.decShear);
        cv.put("decimal_x", sourceBeam.decX);
        this.db.insert("decimals", null, cv);

        // copy K factor
        cv = new ContentValues();
        cv.put("beam_id", beamID);
        cv.put("k_bm", sourceBeam.kBM);
        cv.put("k_def", sourceBeam.kDeflection);
        cv.put("k_dist_load", sourceBeam.kDistributed);
        cv.put("k_e", sourceBeam.kE);
        cv.put("k_i", sourceBeam.kI);
        cv.put("k_moment_load", sourceBeam.kMoment);
        cv.put("k_point_load", sourceBeam.kPoint);
        cv.put("k_r", sourceBeam.kR);
        cv.put("k_shear", sourceBeam.kShear);
        cv.put("k_x", sourceBeam.kX);
        this.db.insert("ks", null, cv);

        // copy span
        Cursor spanCursor = getSpans(beam_id);
        // addSpan skips a span number the new beam already has, so duplicate source span numbers
        // end up as one row.
        while (spanCursor.moveToNext()) {
            addSpan(beamID, spanCursor.getInt(spanCursor.getColumnIndex("span_no")),
                    spanCursor.getFloat(spanCursor.getColumnIndex("span_e")),
                    spanCursor.getFloat(spanCursor.getColumnIndex("span_i")));
        }
        spanCursor.close();

        // update app settings
        SharedPreferences.Editor editor = this.appSettings.edit();
        // Update NextBeamNo
        c = getAllBeams();
        c.moveToFirst();
        int beamID_ = c.getInt(c.getColumnIndex("_id"));
        c.close();
        editor.putInt("NextBeamNo", beamID_ + 1);
        editor.commit();

        // Returns the row id from insert rather than the id read back from getAllBeams.
        return result;
    }

    /**
     * Writes one text value into the named beams column for one beam; field is used as the column
     * name exactly as given.
     */
    public void updateBeam(int beam_id, String field, String value) {
        ContentValues cv = new ContentValues();

        cv.put(field, value);
        String where = "_id = " + beam_id;
        this.db.update("beams", cv, where, null);
    }

    /**
     * Stores the name, description and interval; beam_date keeps the creation time.
     */
    public void saveBeam(Beam beam) {
        ContentValues cv = new ContentValues();
        cv.put("beam_name", beam.beamName);
        cv.put("beam_description", beam.beamDescription);
        cv.put("beam_interval", beam.interval);
        String where = "_id = " + beam.beamID;
        this.db.update("beams", cv, where, null);
    }

    /**
     * Copies the default template's unit names into a new units row for the beam; addBeam calls it
     * once per new beam.
     */
    public void addUnit(int beam_id) {
        Template tpl = getDefaultTemplate();
        ContentValues cv = new ContentValues();
        cv.put("beam_id", beam_id);
        cv.put("unit_bm", tpl.unitBM);
        cv.put("unit_def", tpl.unitDeflection);
        cv.put("unit_dist_load", tpl.unitDistributed);
        cv.put("unit_e", tpl.unitE);
        cv.put("unit_i", tpl.unitI);
        cv.put("unit_moment_load", tpl.unitMoment);
        cv.put("unit_point_load", tpl.unitPoint);
        cv.put("unit_r", tpl.unitR);
        cv.put("unit_shear", tpl.unitShear);
        cv.put("unit_x", tpl.unitX);
        this.db.insert("units", null, cv);
    }

    public void addDecimal(int beam_id) {
        // get template decimal values and save to database
        Template tpl = getDefaultTemplate();
        ContentValues cv = new ContentValues();
        cv.put("beam_id", beam_id);
        cv.put("decimal_bm", tpl.decBM);
        cv.put("decimal_def", tpl.decDeflection);
        cv.put("decimal_dist_load", tpl.decDistributed);
        cv.put("decimal_e", tpl.decE);
        cv.put("decimal_i", tpl.decI);
        cv.put("decimal_moment_load", tpl.decMoment);
        cv.put("decimal_point_load", tpl.decPoint);
        cv.put("decimal_r", tpl.decR);
        cv.put("decimal_shear", tpl.decShear);
        cv.put("decimal_x", tpl.decX);
        this.db.insert("decimals", null, cv);
    }

    /**
     * Unlike addUnit and addDecimal, these factors come from the unit names currently held in
     * appSettings, not from the template.
     */
    public void addK(int beam_id) {
        BeamFunction bf = new BeamFunction();
        ContentValues cv = new ContentValues();
        cv.put("beam_id", beam_id);
        cv.put("k_bm", bf.getK(this.appSettings.getString("BendingMomentUnit", null)));
        cv.put("k_def", bf.getK(this.appSettings.getString("DeflectionUnit", null)));
        cv.put("k_dist_load", bf.getK(this.appSettings.getString("DistributedLoadUnit", null)));
        cv.put("k_e", bf.getK(this.appSettings.getString("EUnit", null)));
        cv.put("k_i", bf.getK(this.appSettings.getString("IUnit", null)));
        cv.put("k_moment_load", bf.getK(this.appSettings.getString("MomentLoadUnit", null)));
        cv.put("k_point_load", bf.getK(this.appSettings.getString("PointLoadUnit", null)));
        cv.put("k_r", bf.getK(this.appSettings.getString("ReactionUnit", null)));
        cv.put("k_shear", bf.getK(this.appSettings.getString("ShearUnit", null)));
        cv.put("k_x", bf.getK(this.appSettings.getString("XUnit", null)));
        this.db.insert("ks", null, cv);
    }

    /**
     * Newest beam_date first; copyBeam treats row 0 of this cursor as the most recent beam.
     */
    public Cursor getAllBeams() {
        return this.db.query("beams", null, null, null, null, null, "beam_date DESC");
    }

    /**
     * Deletes the beam's units, decimals, ks, spans, loads and supports before the beam row
     * itself, leaving no child rows under the id; each filter has one placeholder, so the same
     * argument array serves every delete.
     */
    public void deleteBeam(int id) {
        String where = "_id = ?";
        String[] whereArgs = {String.valueOf(id)};
        this.db.delete("units", "beam_id = ?",
                whereArgs);
        this.db.delete("decimals", "beam_id = ?",
                whereArgs);
        this.db.delete("ks", "beam_id = ?",
                whereArgs);
        this.db.delete("spans", "beam_id = ?",
                whereArgs);
        this.db.delete("loads", "beam_id = ?",
                whereArgs);
        this.db.delete("supports", "beam_id = ?",
                whereArgs);
        this.db.delete("beams", where, whereArgs);
    }

    // Support Functions
    public void addNewSupport(Beam beam) {
        // Places a new hinge past the last support, at the same spacing as the last two, numbered
        // one past the support count. With supports at 0, 4 and 10 it adds R4 at 10 + (10 - 4) =
        // 16. The list needs at least two supports; no span is added here, since addNewSpan does
        // that.
        ArrayList<Support> supportList = beam.getSupports();
        Support s2 = supportList.get(supportList.size() - 2);
        Support s1 = supportList.get(supportList.size() - 1);
        float s3x = s1.supportX + (s1.supportX - s2.supportX);
        String sno = "R" + String.valueOf(supportList.size() + 1);

        ContentValues cv = new ContentValues();
        cv.put("beam_id", beam.beamID);
        cv.put("support_no", sno);
        cv.put("support_x", s3x);
        cv.put("support_type", KTable.SUPPORT_HINGE);
        this.db.insert("supports", "support_no", cv);
    }

    public void addNewSpan(Beam beam) {
        ArrayList<Span> spans = beam.getSpans();
        Span lastSpan = spans.get(spans.size() - 1);
        ContentValues cv;
        cv = new ContentValues();
        cv.put("beam_id", beam.beamID);
        cv.put("span_no", spans.size() + 1);
        cv.put("span_e", lastSpan.spanE);
        cv.put("span_i", lastSpan.spanI);
        this.db.insert("spans", null, cv);
    }

    /**
     * Create a support
     *
     * @param beam_id               int - unique beam Id
     * @param supportNo             String - support no (could be any string type, it fits everywhere)
     * @param supportX              float - distance of support along X-Axis
     * @param supportType           int - type of support given
     */
    public void addSupport(int beam_id, String supportNo, float supportX, int supportType) {
        // The stored x is supportX times the factor of the XUnit preference, so callers pass x
        // counted in that unit; addBeam passes 0 and unitScaleX.
        float k = this.bf.getK(this.appSettings.getString("XUnit", null));

        ContentValues cv = new ContentValues();
        cv.put("beam_id", beam_id);
        cv.put("support_no", supportNo);
        cv.put("support_x", supportX * k);
        cv.put("support_type", supportType);
        this.db.insert("supports", "support_no", cv);
    }

    /**
     *  Create a support
     *
     * @param beam Beam object
     * @param supportNo String - support number
     * @param supportX float - value
     * @param supportType int - type
     */
    public Support addSupport(Beam beam, String supportNo, float supportX, int supportType) {
        // Scales by the beam's own kX instead of the preferences. The returned Support keeps the
        // unscaled supportX and carries no database id.
        Support support;
        int beam_id = beam.beamID;
        float k = beam.kX;

        ContentValues cv = new ContentValues();
        cv.put("beam_id", beam_id);
        cv.put("support_no", supportNo);
        cv.put("support_x", supportX * k);
        cv.put("support_type", supportType);
        this.db.insert("supports", "support_no", cv);

        support = new Support(beam_id, supportNo, supportX, supportType);
        // Automatically add a span with the E and I of the last span
        Cursor c = getSpans(beam_id);
        if (c.moveToLast()) {
            float e = c.getFloat(c.getColumnIndex("span_e"));
            float i = c.getFloat(c.getColumnIndex("span_i"));
            int noSpan = c.getCount() + 1;
            addSpan(beam_id, noSpan, e, i);
        }
        c.close();
        return support;
    }

    /**
     * Removes a support while keeping spans and loads consistent with the supports that remain.
     * The repair depends on whether the support is first, interior or last in supportList,
     * compared by supportID, and the support row itself is deleted after whichever branch runs.
     */
    public void deleteSupport(Support support) {
         // FUNCTION FOR DELETION OF SUPPORT
        ArrayList<Support> supportList = support.beam.getSupports();
        ArrayList<Span> spanList = support.beam.getSpans();
        // SCENARIO 1: SUPPORT TO BE DELETED IS LEFT MOST SUPPORT
        // in this scenario, all span will be reduced by 1, starting 2nd span
        // loads on each span will be subsequently reduced by 1.
        // Since support 2 is used as datum, ALL support x value will subtracted by
        // support 2's value because support 2 becomes support 1.
        if (support.supportID == supportList.get(0).supportID) {
            // spanList.get(0) is span 1, the span to the right of the first support.
            Span s = spanList.get(0);
            deleteSpan(s); // Delete the span first, span 1 will be deleted

            // SUBSEQUENT SPAN
            ArrayList<Span> newSpanList = support.beam.getSpans();
            for (Span span : newSpanList) {
                span.spanNo--;
                updateSpan(span);
            }

            // Loads on span 1 are deleted, the remaining loads move down one span
            ArrayList<Load> loadList = support.beam.getLoads();
            // Loads are visited from the highest span number down.
            Collections.sort(loadList, new Comparator<Load>() {
                @Override
                public int compare(Load lhs, Load rhs) {
                    return Double.compare(rhs.atSpan, lhs.atSpan);
                }
            });
            for (Load load : loadList) {
                // Loads on the removed span are deleted; deleteLoad also renumbers load_no and
                // returns a cursor, which is closed at once.
                if (load.atSpan == 1) {
                    deleteLoad(load).close();
                } else {
                    // subsequently reduce all load's span by 1
                    load.atSpan--;
                    updateLoad(load.beamID, load.loadID, "load_span", load.atSpan);
                }
            }

            // SUBTRACTED SPAN X LOCATION
            float subVal = supportList.get(1).supportX; // subtract datum value from support 2's location
            for (Support s2 : supportList) {
                s2.supportX = s2.supportX - subVal;
                updateSupport(s2);
            }

        } else if (support.supportID != supportList.get(supportList.size() - 1).supportID) {
            // SCENARIO 2: SUPPORT TO BE DELETED IS MIDDLE SUPPORT (Not: First or Last)
            // in this scenario, the span right of the deleted support is deleted,
            // its loads are moved to the span on the left,
            // subsequent span numbers are reduced by 1

            // START WITH MATCHING SUPPORT INDEX AND SPAN INDEX
            int index = 0;
            // index is the deleted support's position in supportList; span k + 1 starts at support
            // k (0-based), so spanList.get(index) is the span to its right, which is merged into
            // the span on its left.
            for (Support s2 : supportList) {
                if (s2.supportID == support.supportID) {
                    index = supportList.indexOf(s2);
                    break;
                }
            }
            Span s = spanList.get(index);
            // spanNo is the number of the span being removed; each later span in the list is
            // renumbered down by one.
            int spanNo = s.spanNo;

            // SUBSEQUENT SPAN
            for (int i = index + 1; i < spanList.size(); i++) {
                Span span2 = spanList.get(i);
                span2.spanNo--;
                updateSpan(span2);
            }
            // SUBSEQUENT LOADS (the merged ones are measured from the left span's start and the right span's end)
            float leftLength = spanList.get(index - 1).spanLength();
            float rightLength = s.spanLength();
            // Every check reads the atSpan value loaded before any update, so a load on the
            // removed span is moved down one span only by the third check.
            for (Load load : support.beam.getLoads()) {
                if (load.atSpan == spanNo) {
                    updateLoad(load.beamID, load.loadID, "load_left", load.atLeft + leftLength);
                }
                if (load.atSpan == spanNo - 1) {
                    updateLoad(load.beamID, load.loadID, "load_right", load.atRight + rightLength);
                }
                if (load.atSpan >= spanNo) {
                    updateLoad(load.beamID, load.loadID, "load_span", load.atSpan - 1);
                }
            }
            // The span row is deleted only after its loads have been moved.
            deleteSpan(s);
        } else {
            // SCENARIO 3: SUPPORT TO BE DELETED IS LAST SUPPORT
            // SPAN DELETED AND ATTACHED LOADS TO LAST SUPPORT
            Span lastSpan = spanList.get(spanList.size()-1);
            for (Load load: lastSpan.getLoads()) {
                deleteLoad(load).close();
            }
            deleteSpan(lastSpan);
        }

        // The support row is removed by its _id whatever branch ran above.
        String[] whereArgs = {String.valueOf(support.supportID)};
        this.db.delete("supports", "_id = ?",
                whereArgs);
    }

    /**
     * Obtain support given its beam id
     *
     * @param beam_id    beam id
     * @return Cursor class where user can access the data
     */
    public Cursor getSupports(int beam_id) {
        // Ordering by support_x makes cursor position i the i-th support along the beam;
        // getLeftSupportX, getRightSupportX, getSpanLength and getBeamLength index into this
        // order.
        String[] whereArgs = {String.valueOf(beam_id)};
        return this.db.query("supports", null, "beam_id = ?",
                whereArgs, null, null, "support_x");
    }

    /**
     * Update support. Data integrity is not checked
     *
     * @param support Support object
     * Data will be saved to database
     */
    public void updateSupport(Support support) {

        // Filters on beam id and support _id together, so a row belonging to another beam is never
        // overwritten; every stored field is replaced from the object.
        int beam_id = support.beam.beamID;
        ContentValues cv = new ContentValues();
        cv.put("support_no", support.supportNo);
        cv.put("support_x", support.supportX);
        cv.put("support_type", support.supportType);
        cv.put("support_r", support.supportR);
        cv.put("support_setlement", support.settlement);
        cv.put("support_k", support.supportK);
        cv.put("support_r", support.supportR);
        cv.put("support_m", support.supportM);
        cv.put("support_d", support.supportDef);

        String where = "beam_id = " + beam_id + " AND " +
                "_id = " + support.supportID;
        this.db.update("supports", cv, where, null);
    }

    /**
     * Sets one named column to a float for one support, using the same beam-and-id filter.
     */
    public void updateSupport(int beamID, int supportID, String field, float value ) {
        ContentValues cv = new ContentValues();
        cv.put(field, value);

        String where = "beam_id = " + beamID + " AND " +
                "_id = " + supportID;
        this.db.update("supports", cv, where, null);
    }

    /**
     * Returns x of the support on the left of span span_no, which is cursor position span_no - 1.
     * It returns 0 when there are not more supports than span_no, or on any exception; with
     * supports at 0, 4 and 10, span 2 gives 4.
     */
    public float getLeftSupportX(int beam_id, int span_no) {
        // get left support
        float result = 0;
        Cursor supportsCursor = getSupports(beam_id);
        try {
            if (supportsCursor.getCount() > span_no) {
                supportsCursor.moveToPosition(span_no - 1);
                result = supportsCursor.getFloat(supportsCursor.getColumnIndex("support_x"));
            }
        } catch (Exception e) {

        } finally {
            if (supportsCursor != null) {
                supportsCursor.close();
            }
        }
        return result;
    }

    /**
     * The right support of span span_no sits at cursor position span_no; with supports at 0, 4 and
     * 10, span 2 gives 10, and span 3 gives 0 because a count of 3 is not above 3.
     */
    public float getRightSupportX(int beam_id, int span_no) {
        // get right support
        float result = 0;
        Cursor supportsCursor = getSupports(beam_id);
        try {
            if (supportsCursor.getCount() > span_no) {
                supportsCursor.moveToPosition(span_no);
                result = supportsCursor.getFloat(supportsCursor.getColumnIndex("support_x"));
            }
        } catch (Exception e) {

        } finally {
            if (supportsCursor != null) {
                supportsCursor.close();
            }
        }
        return result;
    }

    /**
     * Length is the difference in x between the span's two supports. An out-of-range span leaves
     * both at 0 and returns 0; supports at 0, 4 and 10 give span 2 a length of 10 - 4 = 6.
     */
    public float getSpanLength(int beamID, int noSpan) {
        float spanLength = 0;
        Cursor supportsCursor = getSupports(beamID);
        float l1 = 0, l2 = 0;
        try {
            if (supportsCursor.getCount() > noSpan) {
                supportsCursor.moveToPosition(noSpan - 1);
                l1 = supportsCursor.getFloat(supportsCursor.getColumnIndex("support_x"));
                supportsCursor.moveToPosition(noSpan);
                l2 = supportsCursor.getFloat(supportsCursor.getColumnIndex("support_x"));
            }
            spanLength =  l2 - l1;
        } catch (Exception e) {

        } finally {
            if (supportsCursor != null) {
                supportsCursor.close();
            }
        }
        return spanLength;
    }

    // LOAD FUNCTIONS
    public Cursor getLoads(int beam_id) {
        // Ordered by load_no, which renumberingLoads relies on to close gaps in sequence.
        String[] whereArgs = {String.valueOf(beam_id)};
        return this.db.query("loads", null, "beam_id= ?",
                whereArgs, null, null, "load_no");
    }

    /**
     * Loads on one span of the beam, ordered by load_no.
     */
    public Cursor getLoadsAtSpan(int beam_id, int noSpan) {
        String[] whereArgs = {String.valueOf(beam_id),String.valueOf(noSpan)};
        return this.db.query("loads", null, "beam_id= ? AND " +
                "load_span= ?",
                whereArgs, null, null, "load_no");
    }

    /**
     * All loads of the beam, ordered by span number instead of load number.
     */
    public Cursor getLoadsSortedBySpan(int beam_id) {
        String[] whereArgs = {String.valueOf(beam_id)};
        return this.db.query("loads", null, "beam_id= ?",
                whereArgs, null, null, "load_span");
    }

    public Cursor addLoad(Beam beam, Load load) {
        // for load types 0 and 4 the right distance is derived from the span length
        ContentValues cv = new ContentValues();
        cv.put("beam_id", beam.beamID);
        cv.put("load_no", load.loadNo);
        cv.put("load_span", load.atSpan);
        cv.put("load_type", load.loadType);
        cv.put("load_value", load.loadValue);
        cv.put("load_left", load.atLeft);
        if (load.loadType == KTable.LOAD_POINT || load.loadType == KTable.LOAD_MOMENT) {
            float spanLength = getSpanLength(beam.beamID, load.atSpan);
            cv.put("load_right", spanLength - load.atLeft);
        } else {
            cv.put("load_right", load.atRight);
        }
        this.db.insert("loads", "load_no", cv);

        String[] whereArgs = {String.valueOf(beam.beamID)};
        return this.db.query("loads", null, "beam_id= ?",
                whereArgs, null, null, "load_no");
    }

    /**
     * Deletes by load _id, renumbers the beam's remaining loads so load_no runs from 1 again, and
     * returns an open cursor over them.
     */
    public Cursor deleteLoad(Load load) {
        int beam_id = load.beamID;
        String[] whereArgs = {String.valueOf(load.loadID)};
        this.db.delete("loads", "_id = ?", whereArgs);
        renumberingLoads(beam_id);
        return getLoads(beam_id);
    }

    /**
     * Walks loads in load_no order and rewrites only those whose number differs from their
     * position; numbers 1, 3 and 4 become 1, 2 and 3.
     */
    private void renumberingLoads(int beam_id) {
        Cursor c = getLoads(beam_id);
        int i = 1;
        while (c.moveToNext()) {
            if (c.getInt(c.getColumnIndex("load_no")) != i) {
                ContentValues cv = new ContentValues();
                cv.put("load_no", i);
                String where = "beam_id = " + beam_id + " AND " +
                        "_id = " +
                        c.getInt(c.getColumnIndex("_id"));
                this.db.update("loads", cv, where, null);
            }
            i++;
        }
        c.close();
    }

    public void updateLoad(Load load) {
        // Keep the load position inside its span before saving

        // get span
        float spanLength = load.span().spanLength();
        if (load.isConcentratedLoad()) {
            if (Math.abs(load.atLeft+load.atRight-spanLength) > KTable.arEpsilon) {
                if (load.atLeft < 0 || load.atLeft > spanLength) {
                    load.atLeft = spanLength/2;
                }
                load.atRight = spanLength - load.atLeft;
            }
        } else {
            if (load.atLeft < 0  || load.atLeft > spanLength) {
                load.atLeft = 0;
            }
            if (load.atRight < 0 || load.atRight > spanLength) {
                load.atRight = 0;
            }
            if ((spanLength-load.atLeft-load.atRight) < 0) {
                load.atLeft = 0;
                load.atRight = 0;
            }
        }

        ContentValues cv = new ContentValues();
        cv.put("load_no", load.loadNo);
        cv.put("load_type", load.loadType);
        cv.put("load_span", load.atSpan);
        cv.put("load_left", load.atLeft);
        cv.put("load_right", load.atRight);
        cv.put("load_value", load.loadValue);

        String where = "beam_id = " + load.beamID + " AND " +
                "_id = " + load.loadID;
        this.db.update("loads", cv, where, null);
    }

    /**
     * Sets one named column to a float for one load without the fitting done by updateLoad(Load);
     * deleteSupport uses it to shift span numbers and distances.
     */
    public void updateLoad(int beamID, int loadID, String field, float value ) {
        ContentValues cv = new ContentValues();
        cv.put(field, value);

        String where = "beam_id = " + beamID + " AND " +
                "_id = " + loadID;
        this.db.update("loads", cv, where, null);
    }

    /**
     * When span length is reduced, adjust load left and right to fit the span
     * automatically.
     *
     * @param beam_id beam id
     */
    public void adjustLoad(int beam_id) {
        // For each stored load, the span length is worked out from the supports. A distributed
        // load with no room left resets left to 0 if left is not below L, then resets right if
        // left + right is not below L; with L 5, left 3 and right 4, left stays 3 and right
        // becomes 0. A point or moment load whose distances are not exactly L moves left to L / 2
        // when left is not below L, and sets right = L - left.
        Cursor c = getLoads(beam_id);
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("_id"));
            int loadType = c.getInt(c.getColumnIndex("load_type"));
            int loadAtSpan = c.getInt(c.getColumnIndex("load_span"));
            float left = c.getFloat(c.getColumnIndex("load_left"));
            float right = c.getFloat(c.getColumnIndex("load_right"));
            float lengthSpan = getSpanLength(beam_id,loadAtSpan);
            if (loadType != KTable.LOAD_MOMENT && loadType != KTable.LOAD_POINT) {
                // distributed load
                if ((lengthSpan - left - right) <= 0) {
                    if (!(left < lengthSpan)) {
                        left = 0;
                    }
                    if (!(left + right < lengthSpan)) {
                        right = 0;
                    }
                    updateLoad(beam_id, id, "load_left", left);
                    updateLoad(beam_id, id, "load_right", right);
                }
            } else {
                // This is an exact float comparison, unlike the epsilon test in updateLoad(Load),
                // so tiny rounding differences also cause a rewrite.
                if (right+left != lengthSpan) {
                    if (!(left < lengthSpan)) {
                        left = lengthSpan/2;
                    }
                    right = lengthSpan-left;
                    updateLoad(beam_id, id, "load_left", left);
                    updateLoad(beam_id, id, "load_right", right);
                }
            }

        }
        c.close();
    }



    // Checking loads data integrity
    public void checkLoad(Beam beam) {
        // Deletes loads whose span number is not below the support count and fits the rest with
        // the same rules as adjustLoad. With three supports there are spans 1 and 2, so a load on
        // span 3 is deleted.
        int beam_id = beam.beamID;
        Cursor loadCursor = getLoads(beam_id);
        Cursor supportCursor = getSupports(beam_id);

        while (loadCursor.moveToNext()) {
            int load_id = loadCursor.getInt(loadCursor.getColumnIndex("_id"));
            // CHECK NO 1
            if (loadCursor.getInt(loadCursor.getColumnIndex("beam_id")) != beam.beamID) {
                ContentValues cv = new ContentValues();
                cv.put("beam_id", beam.beamID);
                String where = "beam_id = " +
                        loadCursor.getInt(loadCursor.getColumnIndex("beam_id")) +
                        " AND " + "_id = " + load_id;
                this.db.update("loads", cv, where, null);
            }

            // CHECK NO 2
            if (loadCursor.getInt(loadCursor.getColumnIndex("load_span"))
                    >= supportCursor.getCount()) {
                String where = "_id = ?";
                String[] whereArgs = {String.valueOf(load_id)};
                this.db.delete("loads", where, whereArgs);
            } else {

                int id = loadCursor.getInt(loadCursor.getColumnIndex("_id"));
                int loadType = loadCursor.getInt(loadCursor.getColumnIndex("load_type"));
                int loadAtSpan = loadCursor.getInt(loadCursor.getColumnIndex("load_span"));
                float left = loadCursor.getFloat(loadCursor.getColumnIndex("load_left"));
                float right = loadCursor.getFloat(loadCursor.getColumnIndex("load_right"));
                float lengthSpan = getSpanLength(beam_id,loadAtSpan);
                if (loadType != KTable.LOAD_MOMENT && loadType != KTable.LOAD_POINT) {
                    if ((lengthSpan - left - right) <= 0) {
                        if (!(left < lengthSpan)) {
                            left = 0;
                        }
                        if (!(left + right < lengthSpan)) {
                            right = 0;
                        }
                        updateLoad(beam_id, id, "load_left", left);
                        updateLoad(beam_id, id, "load_right", right);
                    }

                } else {
                    if (right+left != lengthSpan) {
                        if (!(left < lengthSpan)) {
                            left = lengthSpan/2;
                        }
                        right = lengthSpan-left;
                        updateLoad(beam_id, id, "load_left", left);
                        updateLoad(beam_id, id, "load_right", right);
                    }
                }
            }
        }
        loadCursor.close();
        supportCursor.close();
    }


    // Span Functions
    public void addSpan(int beam_id, int span_no, float spanE, float spanI) {
        // check whether span exists or not, if exists, return none.
        Cursor cs = getSpans(beam_id);
        while (cs.moveToNext()) {
            if (span_no == cs.getInt(cs.getColumnIndex("span_no"))) {
                cs.close();
                return;
            }
        }
        cs.close();
        // The insert runs only when no row with this span_no was found, so repeated calls for the
        // same number add it once.
        ContentValues cv = new ContentValues();
        cv.put("beam_id", beam_id);
        cv.put("span_no", span_no);
        cv.put("span_e", spanE);
        cv.put("span_i", spanI);
        this.db.insert("spans", null, cv);
    }

    /**
     * Ordered by span_no; addSpan, copyBeam, addSupport and getNextSpan scan or count spans in
     * this order.
     */
    public Cursor getSpans(int beam_id) {
        String[] whereArgs = {String.valueOf(beam_id)};
        return this.db.query("spans", null,
                "beam_id = ?", whereArgs, null, null, "span_no");
    }

    /**
     * With a single span, that span is returned. Otherwise the cursor stops on the row after span
     * no_span, or on no_span itself when it is the last, and Span(cSpan) is built from that row.
     */
    public Span getNextSpan(int beam_id, int no_span) {
        Span s = null;
        Cursor cSpan = getSpans(beam_id);
        if (cSpan.getCount() == 1) {
            cSpan.moveToFirst();
        } else {
            while (cSpan.moveToNext()) {
                if (cSpan.getInt(cSpan.getColumnIndex("span_no")) == no_span) {
                    if (!cSpan.isLast()) cSpan.moveToNext();
                    break;
                }
            }
        }
        s = new Span(cSpan);
        cSpan.close();
        return s;
    }

    /**
     * Sets one named column for one span row, filtered by beam and _id; checkSpan uses it to reset
     * E and I.
     */
    public void updateSpan(int beam_id, int span_id, String field, float value) {
        ContentValues cv = new ContentValues();
        cv.put(field, value);
        String where = "beam_id = " + beam_id +
                " AND " + "_id = " + span_id;
        this.db.update("spans", cv, where, null);
    }

    public void updateSpan(Span span) {
        ContentValues cv = new ContentValues();
        cv.put("span_no", span.spanNo);
        cv.put("span_e", span.spanE);
        cv.put("span_i", span.spanI);
        String where = "beam_id = " + span.beamID +
                " AND " + "_id = " + span.spanID;
        this.db.update("spans", cv, where, null);
    }

    /**
     * Deletes by span _id only; loads on that span are left for the caller to move or delete.
     */
    public void deleteSpan(Span span) {
        String[] whereArgs = {String.valueOf(span.spanID)};
        this.db.delete("spans", "_id = ?", whereArgs);
    }

    // Check Support Data Integrity
    public void checkSupport(Beam beam) {
        // Check support X of first support (Must be 0)
        Support supp = beam.getSupports().get(0);
        // Only the first support in getSupports order is forced to x = 0; the other supports are
        // left as they are.
        if (supp.supportX != 0) {
            supp.supportX = 0;
            updateSupport(supp);
        }
        // End Checking
    }

    // Check Span Data Integrity
    public void checkSpan(Beam beam) {
        ArrayList<Span> spans = beam.getSpans();
        ArrayList<Support> supports = beam.getSupports();
        // make sure no empty span
        if (spans.size() == 0) {
            for (int i = 1; i < supports.size(); i++) {
                addSpan(beam.beamID, i, 1 * beam.kE, 1 * beam.kI);
            }
        } else {
            // if not empty span, make sure no double span
            int spanNo = 0;
            // Walks spans in list order while remembering the previous number: a span that repeats
            // the previous number is deleted and the memory reset, and a non-positive number at
            // the start is deleted.
            for (Span span : spans) {
                if (spanNo > 0) {
                    if (spanNo == span.spanNo) {
                        String[] whereArgs = {String.valueOf(span.spanID)};
                        this.db.delete("spans", "_id = ?", whereArgs);

                        spanNo = 0;
                    } else {
                        spanNo = span.spanNo;
                    }
                } else {
                    if (span.spanNo <= 0) {
                        deleteSpan(span);
                        spanNo = 0;
                    } else {
                        spanNo = span.spanNo;
                    }
                }
            }

            // Deletes every row with a number above supports - 1 or at or below 0, matching on
            // beam and span_no, so all copies of that number go; with three supports, spans
            // numbered 3 are removed.
            for (Span span : beam.getSpans()) {
                int no = span.spanNo;
                if (no > supports.size()-1 || no <= 0) {
                    String where = "beam_id = ? AND span_no = ?";
                    String[] whereArgs = {String.valueOf(beam.beamID), String.valueOf(no)};
                    this.db.delete("spans", where, whereArgs);
                }
            }
            // make sure span no is matched with reaction number
            spans = beam.getSpans();
            // Adds each number from 1 to supports - 1 that is still missing, using kE and kI.
            for (int i=1; i < supports.size(); i++) {
                boolean found = false;

                for (Span span : spans) {
                    if (span.spanNo == i) {
                        found = true;
                        break;
                    }
                }

                if (!found) addSpan(beam.beamID, i, 1 * beam.kE, 1 * beam.kI);
            }
        }

        // check em and im data integrity
        for (Span span : spans) {
            int id = span.spanID;
            if (span.spanE <= 0) {
                updateSpan(beam.beamID, id, "span_e", 1);
            }
            if (span.spanI <= 0) {
                updateSpan(beam.beamID, id, "span_i", 1);
            }
        }
        // end checking
    }

    // getUnitsWithBeam
    public Cursor getUnits(int beam_id) {
        // Returns the beam's units rows unpositioned; the caller must move and close the cursor.
        String where = "beam_id= ?";
        String[] whereArgs = {String.valueOf(beam_id)};
        return this.db.query("units", null, where, whereArgs, null, null, null);
    }

    public Cursor getDecimals(int beam_id) {
        String where = "beam_id= ?";
        String[] whereArgs = {String.valueOf(beam_id)};
        return this.db.query("decimals", null, where, whereArgs, null, null, null);
    }

    // update unit and decimal settings
    public void updateUnitsandDecimals(Beam beam) {

        // Rewrites the beam's units and decimals rows from its in-memory fields; the ks factors
        // stay as stored.
        ContentValues cv;
        String where;
        cv = new ContentValues();
        cv.put("unit_bm", beam.unitBM);
        cv.put("unit_def", beam.unitDeflection);
        cv.put("unit_dist_load", beam.unitDistributed);
        cv.put("unit_e", beam.unitE);
        cv.put("unit_i", beam.unitI);
        cv.put("unit_moment_load", beam.unitMoment);
        cv.put("unit_point_load", beam.unitPoint);
        cv.put("unit_r", beam.unitR);
        cv.put("unit_shear", beam.unitShear);
        cv.put("unit_x", beam.unitX);
        where = "beam_id = " + beam.beamID;
        this.db.update("units", cv, where, null);

        cv = new ContentValues();
        cv.put("decimal_bm", beam.decBM);
        cv.put("decimal_def", beam.decDeflection);
        cv.put("decimal_dist_load", beam.decDistributed);
        cv.put("decimal_e", beam.decE);
        cv.put("decimal_i", beam.decI);
        cv.put("decimal_moment_load", beam.decMoment);
        cv.put("decimal_point_load", beam.decPoint);
        cv.put("decimal_r", beam.decR);
        cv.put("decimal_shear", beam.decShear);
        cv.put("decimal_x", beam.decX);
        where = "beam_id = " + beam.beamID;
        this.db.update("decimals", cv, where, null);
    }

    /**
     * Multiplies the smallest E by the smallest I, each found by its own ordered query, so the two
     * may come from different spans: spans (E 200, I 3) and (E 100, I 5) give 100 × 3 = 300. Each
     * value falls back to 1 when the beam has no spans.
     */
    public float getMinEI(Beam beam) {

        float e = 0, i = 0;
        String where = "beam_id= ?";
        String[] whereArgs = {String.valueOf(beam.beamID)};
        Cursor cSpans = this.db.query("spans", null, where, whereArgs, null, null, "span_e");
        if (cSpans.moveToFirst()) {
            e = cSpans.getFloat(cSpans.getColumnIndex("span_e"));
        } else {
            e = 1;
        }
        cSpans.close();

        cSpans = this.db.query("spans", null, where, whereArgs, null, null, "span_i");
        if (cSpans.moveToFirst()) {
            i = cSpans.getFloat(cSpans.getColumnIndex("span_i"));
        } else {
            i = 1;
        }
        cSpans.close();

        return e * i;
    }

    /**
     * Returns the span with the given span_no for the beam, or null when none exists; only the
     * first matching row is used.
     */
    public Span getSpan(Beam beam, int spanNo) {

        float eSpan, iSpan;
        Span span = null;
        Cursor cSpans;
        String where = "beam_id= ? and span_no=?";
        String[] whereArgs = {String.valueOf(beam.beamID), String.valueOf(spanNo)};
        cSpans = this.db.query("spans", null, where, whereArgs, null, null, null);
        if (cSpans.moveToFirst()) {
            eSpan = cSpans.getFloat(cSpans.getColumnIndex("span_e"));
            iSpan = cSpans.getFloat(cSpans.getColumnIndex("span_i"));
            int noSpan = cSpans.getInt(cSpans.getColumnIndex("span_no"));
            span = new Span(beam.beamID, spanNo, eSpan, iSpan);
            span.spanNo = noSpan;
        }
        cSpans.close();
        return span;
    }

    /**
     * Smallest span E taken from the first row of an ascending order, or 1 when there are no
     * spans.
     */
    public float getMinE(Beam beam) {

        float e = 0;
        String where = "beam_id= ?";
        String[] whereArgs = {String.valueOf(beam.beamID)};
        Cursor cSpans = this.db.query("spans", null, where, whereArgs, null, null, "span_e");
        if (cSpans.moveToFirst()) {
            e = cSpans.getFloat(cSpans.getColumnIndex("span_e"));
        } else {
            e = 1;
        }
        cSpans.close();
        return e;
    }

    public float getMinI(Beam beam) {

        float i = 0;
        String where = "beam_id= ?";
        String[] whereArgs = {String.valueOf(beam.beamID)};
        Cursor cSpans = this.db.query("spans", null, where, whereArgs, null, null, "span_i");
        if (cSpans.moveToFirst()) {
            i = cSpans.getFloat(cSpans.getColumnIndex("span_i"));
        } else {
            i = 1;
        }
        cSpans.close();
        return i;
    }

    /**
     * Largest E times largest I, found by scanning all spans; the spans from the getMinEI example
     * give 200 × 5 = 1000. With no spans both stay 0, so the result is 0.
     */
    public float getMaxEI(Beam beam) {

        float e = 0, i = 0;
        String where = "beam_id= ?";
        String[] whereArgs = {String.valueOf(beam.beamID)};
        Cursor cSpans = this.db.query("spans", null, where, whereArgs, null, null, "span_e");
        while (cSpans.moveToNext()) {
            e = Math.max(e,cSpans.getFloat(cSpans.getColumnIndex("span_e")));
        }
        cSpans.close();


        cSpans = this.db.query("spans", null, where, whereArgs, null, null, "span_i");
        while (cSpans.moveToNext()) {
            i = Math.max(i,cSpans.getFloat(cSpans.getColumnIndex("span_i")));
        }
        cSpans.close();

        return e * i;
    }

    /**
     * The length is the x of the last support in support_x order, or 0 with no supports; it equals
     * the span total only while the first support sits at 0, as checkSupport enforces.
     */
    public float getBeamLength(Beam beam) {
        float beamLength = 0;
        Cursor cSupport = getSupports(beam.beamID);
        if (cSupport.moveToLast()) {
            beamLength = cSupport.getFloat(cSupport.getColumnIndex("support_x"));
        }
        cSupport.close();
        return beamLength;
    }

    /**
     * Returns the n-th support (0-based) along the beam, or null when n is out of range; the
     * Support is built from number, x and type only.
     */
    public Support getSupport(Beam beam, int n) {
        String where = "beam_id=?";
        String[] whereArgs = {String.valueOf(beam.beamID)};
        Cursor cSupport = this.db.query("supports", null, where, whereArgs,
                null, null, "support_x");
        Support support = null;
        if (cSupport.moveToPosition(n)) {
            String sno = cSupport.getString(cSupport.getColumnIndex("support_no"));
            float supportX = cSupport.getFloat(cSupport.getColumnIndex("support_x"));
            int sType = cSupport.getInt(cSupport.getColumnIndex("support_type"));
            support = new Support(beam.beamID, sno, supportX, sType);
        }
        cSupport.close();
        return support;
    }

    /**
     * All templates, newest _id first.
     */
    public ArrayList<Template> getTemplates() {
        ArrayList<Template> templates = new ArrayList<Template>();
        Cursor cursor = this.db.query("template", null, null, null, null, null,
                "_id DESC");

        while (cursor.moveToNext()) {
            Template tpl = new Template(cursor);
            templates.add(tpl);
        }
        cursor.close();

        return templates;
    }

    public Template getDefaultTemplate() {

        // Finds the row whose template_name equals the name BF.getDefaultTemplate returns for the
        // stored context; returns null when no row has that name.
        String curTemplateName = BF.getDefaultTemplate(context);

        String where = "template_name = ? ";
        String[] whereArgs = {curTemplateName};
        Cursor cursor = this.db.query("template", null, where, whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            Template tpl = new Template(cursor);
            cursor.close();
            return tpl;
        } else {
            cursor.close();
            return null;
        }

    }

    /**
     * Inserts every unit name and decimal, including unit_a and decimal_a, which addUnit and
     * addDecimal do not write for beams.
     */
    public void addTemplate(Template tpl) {
        ContentValues cv = new ContentValues();
        cv.put("unit_bm", tpl.unitBM);
        cv.put("template_name", tpl.templateName);
        cv.put("unit_def", tpl.unitDeflection);
        cv.put("unit_dist_load", tpl.unitDistributed);
        cv.put("unit_e", tpl.unitE);
        cv.put("unit_i", tpl.unitI);
        cv.put("unit_moment_load", tpl.unitMoment);
        cv.put("unit_point_load", tpl.unitPoint);
        cv.put("unit_r", tpl.unitR);
        cv.put("unit_shear", tpl.unitShear);
        cv.put("unit_x", tpl.unitX);
        cv.put("unit_a", tpl.unitA);
        cv.put("decimal_bm", tpl.decBM);
        cv.put("decimal_def", tpl.decDeflection);
        cv.put("decimal_dist_load", tpl.decDistributed);
        cv.put("decimal_e", tpl.decE);
        cv.put("decimal_i", tpl.decI);
        cv.put("decimal_moment_load", tpl.decMoment);
        cv.put("decimal_point_load", tpl.decPoint);
        cv.put("decimal_r", tpl.decR);
        cv.put("decimal_shear", tpl.decShear);
        cv.put("decimal_x", tpl.decX);
        cv.put("decimal_a", tpl.decA);
        this.db.insert("template", null, cv);
    }

    public void copyTemplate(String templateName) {
        // Saves the current default template's units and decimals as a new row under templateName.
        Template tpl0 = getDefaultTemplate();
        Template tpl = new Template();

        tpl.templateName = templateName;
        tpl.unitBM = tpl0.unitBM;
        tpl.unitDeflection = tpl0.unitDeflection;
        tpl.unitDistributed = tpl0.unitDistributed;
        tpl.unitE = tpl0.unitE;
        tpl.unitI = tpl0.unitI;
        tpl.unitMoment = tpl0.unitMoment;
        tpl.unitPoint = tpl0.unitPoint;
        tpl.unitR = tpl0.unitR;
        tpl.unitShear = tpl0.unitShear;
        tpl.unitX = tpl0.unitX;
        tpl.unitA = tpl0.unitA;

        tpl.decA = tpl0.decA;
        tpl.decR = tpl0.decR;
        tpl.decDeflection = tpl0.decDeflection;
        tpl.decPoint = tpl0.decPoint;
        tpl.decMoment = tpl0.decMoment;
        tpl.decDistributed = tpl0.decDistributed;
        tpl.decI = tpl0.decI;
        tpl.decShear = tpl0.decShear;
        tpl.decBM = tpl0.decBM;
        tpl.decE = tpl0.decE;
        tpl.decX = tpl0.decX;
        addTemplate(tpl);
    }

    /**
     * Overwrites all fields, including the name, of the template row whose _id is templateId.
     */
    public void updateTemplate(Template tpl) {
        ContentValues cv = new ContentValues();
        cv.put("template_name", tpl.templateName);
        cv.put("unit_x", tpl.unitX);
        cv.put("unit_r", tpl.unitR);
        cv.put("unit_shear", tpl.unitShear);
        cv.put("unit_bm", tpl.unitBM);
        cv.put("unit_def", tpl.unitDeflection);
        cv.put("unit_point_load", tpl.unitPoint);
        cv.put("unit_dist_load", tpl.unitDistributed);
        cv.put("unit_moment_load", tpl.unitMoment);
        cv.put("unit_e", tpl.unitE);
        cv.put("unit_i", tpl.unitI);
        cv.put("unit_a", tpl.unitA);
        cv.put("decimal_x", tpl.decX);
        cv.put("decimal_r", tpl.decR);
        cv.put("decimal_shear", tpl.decShear);
        cv.put("decimal_bm", tpl.decBM);
        cv.put("decimal_def", tpl.decDeflection);
        cv.put("decimal_point_load", tpl.decPoint);
        cv.put("decimal_dist_load", tpl.decDistributed);
        cv.put("decimal_moment_load", tpl.decMoment);
        cv.put("decimal_e", tpl.decE);
        cv.put("decimal_i", tpl.decI);
        cv.put("decimal_a", tpl.decA);
        String where = "_id = " + tpl.templateId;
        this.db.update("template", cv, where, null);
    }

}
