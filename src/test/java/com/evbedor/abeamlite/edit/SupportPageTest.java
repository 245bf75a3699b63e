/*
 * Robolectric tests for the support page of the edit screen, checking the stored beam after each
 * widget action. They cover adding a support, which also adds a span, and wrap-around paging
 * between supports. They also cover editing type, position, settlement and spring stiffness, with
 * each value stored times the beam's unit factors. Deleting is tested too: it asks for
 * confirmation that survives a recreated screen, and a two-support beam only gets a notice.
 */
package com.evbedor.abeamlite.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.evbedor.abeamlite.ActivitiesBridge;
import com.evbedor.abeamlite.Beam;
import com.evbedor.abeamlite.R;
import com.evbedor.abeamlite.data.DatabaseManager;
import com.evbedor.abeamlite.data.KTable;
import com.evbedor.abeamlite.object.Support;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SupportPageTest {

    @After
    public void resetDatabase() {
        // Clears the static database singleton by reflection after each test, so the next test
        // does not start from the one this test left.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "INSTANCE", null);
    }

    private static String text(EditScreen s, int id) {
        return ((EditText) s.view(id)).getText().toString();
    }

    @Test
    public void addsNavigatesAndEditsTypePositionSettlementAndSpring() {
        EditScreen s = new EditScreen();
        s.page(R.id.edit_support);
        assertEquals(KTable.MODE_SUPPORT, ActivitiesBridge.getCurMode());
        assertEquals("R2", text(s, R.id.txtSupportNo));

        // Adding a support also adds a span, giving 3 supports and 2 spans, and shows the new
        // support R3.
        s.click(R.id.support_add);                            // a new last support and span
        Beam beam = s.stored();
        assertEquals(3, beam.getSupports().size());
        assertEquals(2, beam.getSpans().size());
        assertEquals("R3", text(s, R.id.txtSupportNo));
        s.click(R.id.support_next);                           // wraps to the first
        assertEquals("R1", text(s, R.id.txtSupportNo));
        s.click(R.id.support_back);                           // wraps to the last
        assertEquals("R3", text(s, R.id.txtSupportNo));

        s.click(R.id.btn_fixed);
        // The position is typed and then left by touching the settlement field; the stored x is
        // checked only after focus has moved away.
        s.touch(R.id.txtSupportX);                            // typed, then left by touching another field
        s.type(R.id.txtSupportX, "2.5");
        s.touch(R.id.txtSettlement);
        assertEquals(2.5f * beam.kX, s.stored().getSupports().get(2).supportX, 1e-6);
        s.enter(R.id.txtSettlement, "0.01");
        Support r3 = s.stored().getSupports().get(2);
        assertEquals(KTable.SUPPORT_FIXED, r3.supportType);
        assertEquals(0.01f * beam.kX, r3.settlement, 1e-6);

        // Choosing spring disables settlement and enables stiffness; 500 is stored as 500 ×
        // `kDistributed`.
        s.click(R.id.btn_spring);                             // settlement for hinge and fixed only
        assertFalse(s.view(R.id.txtSettlement).isEnabled());
        assertTrue(s.view(R.id.txtSpringK).isEnabled());
        s.enter(R.id.txtSpringK, "500");
        r3 = s.stored().getSupports().get(2);
        assertEquals(KTable.SUPPORT_SPRING, r3.supportType);
        assertEquals(500f * beam.kDistributed, r3.supportK, 1e-3);
    }

    @Test
    public void deleteAsksFirstAndIsRefusedOnATwoSupportBeam() {
        EditScreen s = new EditScreen();
        s.page(R.id.edit_support);
        s.click(R.id.support_add);

        s.click(R.id.support_delete);
        // The screen is recreated while the confirmation is open; the dialog must still be there
        // to answer.
        s.recreate();                                         // the screen turns while it asks
        assertTrue(shadowOf(EditScreen.dialog()).getMessage().toString().startsWith("Confirm"));
        EditScreen.answer(DialogInterface.BUTTON_POSITIVE);
        // After confirming, two supports and one span remain, and the second support is labelled
        // "R2".
        List<Support> supports = s.stored().getSupports();
        assertEquals(2, supports.size());
        assertEquals("R2", supports.get(1).supportNo);
        assertEquals(1, s.stored().getSpans().size());

        // With two supports left, delete shows a notice without a negative button, and answering
        // it removes nothing.
        s.click(R.id.support_delete);                         // two supports: it only says so
        assertTrue(shadowOf(EditScreen.dialog()).getMessage().toString().contains("at least two supports"));
        assertEquals(View.GONE, EditScreen.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        EditScreen.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, s.stored().getSupports().size());
    }
}
