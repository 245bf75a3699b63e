/*
 * Sets up app-wide state when the process starts. It binds the DatabaseManager singleton to the
 * "AbeamLite" shared preferences and seeds three unit-system templates when the database has none.
 * On the first run it also copies the default template's units and decimal counts into
 * preferences. The template helper builds the seed records, and the manager and a BeamData list
 * are held here for other components to fetch through the getters.
 */
package com.evbedor.abeamlite;

import android.app.Application;

import com.evbedor.abeamlite.data.DatabaseManager;
import com.evbedor.abeamlite.data.Template;

import java.util.ArrayList;

public class AbeamApp extends Application
{
    private DatabaseManager db;

    private ArrayList<BeamData> data;

    @Override
    public void onCreate() {
        super.onCreate();
        db = DatabaseManager.getInstance(this);
        db.appSettings = getSharedPreferences("AbeamLite", 0);
        // First run: a template for each unit system that BaseK knows, "SI" being the default one
        if (db.getTemplates().isEmpty()) {
            db.addTemplate(template("Imperial", "ft", "kip", "kip/ft", "kip-ft", "in", "ksi", "in\u2074", "in\u00B2"));
            db.addTemplate(template("Metric", "m", "ton", "ton/m", "ton-m", "cm", "kg/cm\u00B2", "cm\u2074", "cm\u00B2"));
            db.addTemplate(template("SI", "m", "kN", "kN/m", "kN-m", "mm", "kN/m\u00B2", "m\u2074", "m\u00B2"));
        }
        // BEAM_PREFIX is the marker that defaults were already written. This block runs after
        // seeding so getDefaultTemplate has templates to choose from, and commit writes
        // synchronously, so the values are stored before onCreate returns.
        if (!db.appSettings.contains(DefaultKeys.BEAM_PREFIX)) {
            Template tpl = db.getDefaultTemplate();
            db.appSettings.edit()
                    .putString(DefaultKeys.BEAM_PREFIX, "Beam")
                    .putInt(DefaultKeys.NEXT_BEAM_NO, 1)
                    .putInt(DefaultKeys.PLOTTING_POINTS, 50)
                    .putString(DefaultKeys.UNIT_X, tpl.unitX).putInt(DefaultKeys.DEC_X, tpl.decX)
                    .putString(DefaultKeys.UNIT_POINT_LOAD, tpl.unitPoint).putInt(DefaultKeys.DEC_POINT_LOAD, tpl.decPoint)
                    .putString(DefaultKeys.UNIT_DISTRIBUTED_LOAD, tpl.unitDistributed).putInt(DefaultKeys.DEC_DISTRIBUTED_LOAD, tpl.decDistributed)
                    .putString(DefaultKeys.UNIT_MOMENT, tpl.unitMoment).putInt(DefaultKeys.DEC_MOMENT, tpl.decMoment)
                    .putString(DefaultKeys.UNIT_REACTION, tpl.unitR).putInt(DefaultKeys.DEC_REACTION, tpl.decR)
                    .putString(DefaultKeys.UNIT_SHEAR, tpl.unitShear).putInt(DefaultKeys.DEC_SHEAR, tpl.decShear)
                    .putString(DefaultKeys.UNIT_BM, tpl.unitBM).putInt(DefaultKeys.DEC_BM, tpl.decBM)
                    .putString(DefaultKeys.UNIT_DEFLECTION, tpl.unitDeflection).putInt(DefaultKeys.DEC_DEFLECTION, tpl.decDeflection)
                    .putString(DefaultKeys.UNIT_E, tpl.unitE).putInt(DefaultKeys.DEC_E, tpl.decE)
                    .putString(DefaultKeys.UNIT_I, tpl.unitI).putInt(DefaultKeys.DEC_I, tpl.decI)
                    .commit();
        }
    }

    /**
     * One force unit fills point load, reaction and shear, and one moment unit fills both moment
     * and bending moment. Decimal counts stay as Template sets them, and the area unit is kept
     * only in the template, since onCreate copies no area setting into preferences.
     */
    private static Template template(String name, String x, String force, String distributed, String moment,
                                     String deflection, String e, String i, String a) {
        Template tpl = new Template();
        tpl.templateName = name;
        tpl.unitX = x;
        tpl.unitPoint = force;
        tpl.unitR = force;
        tpl.unitShear = force;
        tpl.unitDistributed = distributed;
        tpl.unitMoment = moment;
        tpl.unitBM = moment;
        tpl.unitDeflection = deflection;
        tpl.unitE = e;
        tpl.unitI = i;
        tpl.unitA = a;
        return tpl;
    }

    public DatabaseManager getDB() {
        return db;
    }

    public void setDB(DatabaseManager db) {
        this.db = db;
    }

    /**
     * Stays null until a caller stores a list with setData.
     */
    public ArrayList<BeamData> getData() {
        return data;
    }

    public void setData(ArrayList<BeamData> data) {
        this.data = data;
    }
}
