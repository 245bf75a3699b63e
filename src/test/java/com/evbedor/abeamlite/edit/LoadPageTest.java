/*
 * A single test walks the edit screen's Load page through adding, editing, retyping, moving and
 * deleting loads. It reads the stored beam after each step. Loads are stored scaled: point values
 * by kPoint, distributed values by kDistributed, positions by kX. Each change re-runs the
 * analysis, seen in the sum of the stored reactions.
 */
package com.evbedor.abeamlite.edit;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.Spinner;

import com.evbedor.abeamlite.ActivitiesBridge;
import com.evbedor.abeamlite.Beam;
import com.evbedor.abeamlite.R;
import com.evbedor.abeamlite.data.DatabaseManager;
import com.evbedor.abeamlite.data.KTable;
import com.evbedor.abeamlite.object.Load;
import com.evbedor.abeamlite.object.Support;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoadPageTest {

    @After
    public void resetDatabase() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "INSTANCE", null);
    }

    @Test
    public void addsEditsAndDeletesLoadsAndTheReactionsFollow() {
        EditScreen s = new EditScreen();
        s.page(R.id.edit_span);
        s.click(R.id.btnAddSpan);                                  // spans 1 and 2, each 1 long
        s.page(R.id.edit_load);
        // Opening the Load page switches the shared current mode to MODE_LOAD.
        assertEquals(KTable.MODE_LOAD, ActivitiesBridge.getCurMode());

        // With no load, delete shows a toast and opens no dialog.
        s.click(R.id.load_delete);
        assertEquals("No current load to be deleted.", ShadowToast.getTextOfLatestToast());

        s.click(R.id.load_add);                                    // a unit point load at mid-span
        Beam beam = s.stored();
        Load load = beam.getLoads().get(0);
        assertEquals(KTable.LOAD_POINT, load.loadType);
        assertEquals(1, load.atSpan);
        assertEquals(1f * beam.kPoint, load.loadValue, 1e-6);
        assertEquals(0.5f * beam.kX, load.atLeft, 1e-6);
        assertEquals(1f * beam.kPoint, reactions(s), 1e-3);             // adding re-runs the analysis

        s.click(R.id.load_add);                                    // the next one goes on the next span
        assertEquals(2, s.stored().getLoads().get(1).atSpan);
        s.click(R.id.load_next);                                   // wraps to load 1
        s.touch(R.id.txt_load_value);                              // typed, then left by touching another field
        s.type(R.id.txt_load_value, "10");
        s.touch(R.id.load_at_left);
        s.enter(R.id.load_at_left, "0.25");
        load = s.stored().getLoads().get(0);
        assertEquals(10f * beam.kPoint, load.loadValue, 1e-4);
        assertEquals(0.25f * beam.kX, load.atLeft, 1e-6);
        // atRight is the span length minus atLeft: 1 − 0.25 = 0.75.
        assertEquals(0.75f * beam.kX, load.atRight, 1e-6);
        assertEquals(11f * beam.kPoint, reactions(s), 1e-3);            // 10 at 0.25 and 1 at 1.5

        // Switching to uniform keeps the number 10 but rescales it by kDistributed and resets
        // atLeft to 0.
        s.click(R.id.btn_uniform);
        s.enter(R.id.load_at_right, "0.5");
        ((Spinner) s.view(R.id.load_atSpan)).setSelection(1);
        load = s.stored().getLoads().get(0);
        assertEquals(KTable.LOAD_UNIFORM, load.loadType);
        assertEquals(10f * beam.kDistributed, load.loadValue, 1e-4);
        assertEquals(0f, load.atLeft, 0f);
        assertEquals(0.5f * beam.kX, load.atRight, 1e-6);
        assertEquals(2, load.atSpan);

        s.click(R.id.load_delete);
        // After a confirmed delete one load, the unit point load on span 2, remains. The reactions
        // sum to 1.
        EditScreen.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, s.stored().getLoads().size());
        assertEquals(1f * beam.kPoint, reactions(s), 1e-3);             // so does deleting
    }

    private static float reactions(EditScreen s) {
        float sum = 0;
        // The sum is left in stored units, scaled by kPoint, so it is compared with n * kPoint. No
        // load moments act, so it equals the total load.
        for (Support support : s.stored().getSupports()) sum += support.supportR;
        return sum;
    }
}
