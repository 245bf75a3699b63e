/*
 * Two tests on the edit screen's Property page. The first checks that name, description and
 * interval are saved on Enter or on touching another field. It also checks that the settings
 * button and the settings menu item both start BeamSetting, and that copy only shows a demo toast.
 * The second checks that a confirmed delete finishes the screen and removes the beam from the
 * launcher's list.
 */
package com.evbedor.abeamlite.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.evbedor.abeamlite.ActivitiesBridge;
import com.evbedor.abeamlite.Beam;
import com.evbedor.abeamlite.R;
import com.evbedor.abeamlite.data.DatabaseManager;
import com.evbedor.abeamlite.data.KTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PropertyPageTest {

    @After
    public void resetDatabase() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "INSTANCE", null);
    }

    @Test
    public void savesNameDescriptionAndIntervalOpensSettingsAndCopyIsDemoOnly() {
        EditScreen s = new EditScreen();
        // A new edit screen opens on the Property page.
        assertEquals(KTable.MODE_PROPERTY, ActivitiesBridge.getCurMode());

        s.enter(R.id.property_beamName, "Girder");           // saved on Enter
        s.touch(R.id.property_beamDescription);
        s.type(R.id.property_beamDescription, "Main span");
        s.touch(R.id.property_interval);                     // saved on touching another field
        s.enter(R.id.property_interval, "0.25");
        Beam beam = s.stored();
        assertEquals("Girder", beam.beamName);
        assertEquals("Main span", beam.beamDescription);
        // The interval is stored as typed, 0.25, with no kX factor applied in this check.
        assertEquals(0.25f, beam.interval, 1e-6);

        s.click(R.id.property_btnSetting);
        // getNextStartedActivity consumes the intent, so the next check sees only the menu item's
        // own start.
        assertEquals(BeamSetting.class.getName(), shadowOf(s.edit).getNextStartedActivity().getComponent().getClassName());
        shadowOf(s.edit).clickMenuItem(R.id.menu_beam_settings);
        assertEquals(BeamSetting.class.getName(), shadowOf(s.edit).getNextStartedActivity().getComponent().getClassName());

        shadowOf(s.edit).clickMenuItem(R.id.menu_beam_copy);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("demo version"));
        // Copy adds no beam: the launcher still lists one.
        assertEquals(1, s.list.getAdapter().getCount());
    }

    @Test
    public void deleteAsksThenReturnsToTheListWithoutTheBeam() {
        EditScreen s = new EditScreen();
        shadowOf(s.edit).clickMenuItem(R.id.menu_beam_delete);
        EditScreen.answer(DialogInterface.BUTTON_POSITIVE);

        assertTrue(s.edit.isFinishing());
        // The launcher reloads its list only on resume, so it is paused and resumed before
        // counting.
        s.main.pause().resume();
        assertEquals(0, s.list.getAdapter().getCount());
    }
}
