/*
 * Drives BeamSetting from an edit screen's Property page, changing the beam-length unit through
 * the list's unit dialog. Then OK or Cancel is pressed, and the beam the database holds plus the
 * "XUnit" and "XDec" preferences are checked. The toggle decides whether OK converts the stored
 * values and makes the units the defaults.
 */
package com.evbedor.abeamlite.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evbedor.abeamlite.ActivitiesBridge;
import com.evbedor.abeamlite.Beam;
import com.evbedor.abeamlite.R;
import com.evbedor.abeamlite.data.DatabaseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BeamSettingTest {

    @After
    public void resetDatabase() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "INSTANCE", null);
    }

    /** Opens BeamSetting from the Property page and sets Beam Length to ft with 3 decimals in the unit dialog. */
    private static BeamSetting beamLengthInFeet(EditScreen s) {
        s.page(R.id.edit_property);
        s.click(R.id.property_btnSetting);
        BeamSetting setting = Robolectric.buildActivity(BeamSetting.class, shadowOf(s.edit).getNextStartedActivity())
                .setup().get();
        ((ListView) setting.findViewById(R.id.beamSettingLV)).performItemClick(null, 5, 5);
        AlertDialog unitDialog = EditScreen.dialog();
        ((Spinner) unitDialog.findViewById(R.id.spinnerUnit)).setSelection(4);
        ((Spinner) unitDialog.findViewById(R.id.spinnerDecimal)).setSelection(3);
        EditScreen.answer(DialogInterface.BUTTON_POSITIVE);
        return setting;
    }

    /** Taps OK and waits for its background save to finish the screen. */
    private static void ok(BeamSetting setting) throws InterruptedException {
        // OK saves in the background. The loop polls isFinishing for at most 500 × 10 ms = 5 s,
        // then runs what the save posted to the main looper. If it is still not finishing, the
        // assertion fails.
        setting.findViewById(R.id.btnBeamSettingOk).performClick();
        for (int i = 0; i < 500 && !setting.isFinishing(); i++) {
            Thread.sleep(10);
        }
        EditScreen.idle();
        assertTrue(setting.isFinishing());
    }

    private static SharedPreferences prefs(BeamSetting setting) {
        return setting.getSharedPreferences("AbeamLite", 0);
    }

    @Test
    public void okWithTheToggleOnConvertsTheStoredValuesAndMakesTheUnitsDefault() throws Exception {
        EditScreen s = new EditScreen();
        s.page(R.id.edit_load);
        s.click(R.id.load_add);                                   // a unit point load at 0.5 m
        BeamSetting setting = beamLengthInFeet(s);
        setting.findViewById(R.id.toggleData).performClick();
        TextView told = setting.findViewById(R.id.txtPersistData);
        assertTrue(told.getText().toString().endsWith("but the value of the data will remain unchanged."));
        // The toggle is on here, so OK both converts and saves the defaults.
        ok(setting);

        Beam beam = s.stored();
        assertEquals("ft", beam.unitX);
        assertEquals(3, beam.decX);
        assertEquals(1f * 0.3048f, beam.getSupports().get(1).supportX, 1e-6);   // 1 m becomes 1 ft
        assertEquals(0.5f * 0.3048f, beam.getLoads().get(0).atLeft, 1e-6);
        // The chosen unit and decimals become the defaults.
        assertEquals("ft", prefs(setting).getString("XUnit", null));
        assertEquals(3, prefs(setting).getInt("XDec", 0));
    }

    /**
     * Row 1 renames the beam, and that rename is saved with the unit change.
     */
    @Test
    public void okWithTheToggleOffKeepsTheStoredValuesAndTheDefaults() throws Exception {
        EditScreen s = new EditScreen();
        BeamSetting setting = beamLengthInFeet(s);
        ((ListView) setting.findViewById(R.id.beamSettingLV)).performItemClick(null, 1, 1);
        ((EditText) shadowOf(EditScreen.dialog()).getView()).setText("Girder");
        EditScreen.answer(DialogInterface.BUTTON_POSITIVE);
        ok(setting);

        Beam beam = s.stored();
        assertEquals("Girder", beam.beamName);
        assertEquals("ft", beam.unitX);
        assertEquals(1f, beam.getSupports().get(1).supportX, 1e-6);             // still 1 m, shown as 3.281 ft
        // With the toggle off the default stays "m".
        assertEquals("m", prefs(setting).getString("XUnit", null));
    }

    /**
     * Row 7's dialog shows the distributed-load unit, "kN/m", which the earlier length change left
     * alone.
     */
    @Test
    public void cancelLeavesTheBeamAsItWas() {
        EditScreen s = new EditScreen();
        BeamSetting setting = beamLengthInFeet(s);
        ((ListView) setting.findViewById(R.id.beamSettingLV)).performItemClick(null, 7, 7);
        Spinner unit = EditScreen.dialog().findViewById(R.id.spinnerUnit);  // Distributed Load opens on the beam's unit
        assertEquals("kN/m", unit.getSelectedItem());
        setting.findViewById(R.id.btnBeamSettingCancel).performClick();

        // Cancel finishes the screen without saving. Both the in-memory current beam and the
        // stored beam keep "m" and the support at 1.
        assertTrue(setting.isFinishing());
        assertEquals("m", ActivitiesBridge.getCurBeam().unitX);         // the edit screen's beam too
        assertEquals("m", s.stored().unitX);
        assertEquals(1f, s.stored().getSupports().get(1).supportX, 1e-6);
    }
}
