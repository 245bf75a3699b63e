/*
 * Robolectric tests that drive the span page of the edit screen through its widgets and check the
 * beam that `s.stored()` returns after each step. Typed values are expected to be stored
 * multiplied by the beam's unit factors (`kE`, `kX`, `kI`, `kDistributed`). Across the tests that
 * covers the support spinner, span adding, wrap-around paging, deleting and merging spans with
 * their loads, and the red selection box drawn by the beam view. Each test builds its own
 * `EditScreen`, and `@After` drops the database singleton between tests.
 */
package com.evbedor.abeamlite.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.EditText;
import android.widget.Spinner;

import com.evbedor.abeamlite.ActivitiesBridge;
import com.evbedor.abeamlite.Beam;
import com.evbedor.abeamlite.R;
import com.evbedor.abeamlite.data.DatabaseManager;
import com.evbedor.abeamlite.data.KTable;
import com.evbedor.abeamlite.object.Load;
import com.evbedor.abeamlite.object.Span;
import com.evbedor.abeamlite.object.Support;
import com.evbedor.abeamlite.view.BeamListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpanPageTest {

    @After
    public void resetDatabase() {
        // Clears the static `INSTANCE` field by reflection after each test, so the database
        // singleton used here is not carried into the next test.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "INSTANCE", null);
    }

    /**
     * Opens a fresh edit screen on the span page, the starting point of each test in this class.
     */
    private static EditScreen spans() {
        EditScreen s = new EditScreen();
        s.page(R.id.edit_span);
        return s;
    }

    private static String spanNo(EditScreen s) {
        return ((EditText) s.view(R.id.txtSpanNo)).getText().toString();
    }

    @Test
    public void editsEPositionsSupportTypeAndSpringAndAddsAndWrapsSpans() {
        EditScreen s = spans();
        assertEquals(KTable.MODE_SPAN, ActivitiesBridge.getCurMode());
        Beam beam = s.stored();

        s.enter(R.id.txtSpanE, "200");
        s.enter(R.id.txtSpanRight, "4");
        // The spring stiffness field stays disabled until the right support's type is spring.
        assertFalse(s.view(R.id.txtKSpringRight).isEnabled());
        ((Spinner) s.view(R.id.spinnerRight)).setSelection(KTable.SUPPORT_SPRING);
        // Lets the spinner's selection be handled before the enabled state is checked.
        EditScreen.idle();
        assertTrue(s.view(R.id.txtKSpringRight).isEnabled());   // spring supports only
        s.enter(R.id.txtKSpringRight, "300");

        // Entered 200 is expected back as 200 × `kE`; every stored value here is the typed value
        // times the beam's factor.
        assertEquals(200f * beam.kE, s.stored().getSpans().get(0).spanE, 1e-3);
        Support right = s.stored().getSupports().get(1);
        assertEquals(4f * beam.kX, right.supportX, 1e-6);
        assertEquals(KTable.SUPPORT_SPRING, right.supportType);
        assertEquals(300f * beam.kDistributed, right.supportK, 1e-3);
        ((Spinner) s.view(R.id.spinnerRight)).setSelection(KTable.SUPPORT_HINGE);
        right = s.stored().getSupports().get(1);
        assertEquals(KTable.SUPPORT_HINGE, right.supportType);
        // Switching from spring to hinge must zero the stiffness exactly, hence the zero
        // tolerance.
        assertEquals(0f, right.supportK, 0f);

        // Adding a span appends one span and one support and moves the page to the new span, so 2
        // spans, 3 supports and "2" shown.
        s.click(R.id.btnAddSpan);
        assertEquals(2, s.stored().getSpans().size());
        assertEquals(3, s.stored().getSupports().size());
        assertEquals("2", spanNo(s));
        s.click(R.id.btnNextSpan);                                 // wraps to the first
        assertEquals("1", spanNo(s));
        s.click(R.id.btnBackSpan);                                 // wraps to the last
        assertEquals("2", spanNo(s));
    }

    @Test
    public void iTakesBxdAndTheFirstSupportStaysAtZero() {
        EditScreen s = spans();
        Beam beam = s.stored();

        s.enter(R.id.txtSpanI, "0.5");
        assertEquals(0.5f * beam.kI, s.stored().getSpans().get(0).spanI, 1e-6);
        s.enter(R.id.txtSpanI, "0.3x0.6");                         // b·d³/12
        // For 0.3x0.6: 0.3 × 0.6³ / 12 = 0.3 × 0.216 / 12 = 0.0054, then times `kI`.
        assertEquals(0.3f * 0.6f * 0.6f * 0.6f / 12f * beam.kI, s.stored().getSpans().get(0).spanI, 1e-6);

        // Moving the first support off 0 is refused with a toast, and its position stays exactly
        // 0.
        s.enter(R.id.txtSpanLeft, "0.5");
        assertEquals("The first support must be located at 0.00 " + beam.unitX, ShadowToast.getTextOfLatestToast());
        assertEquals(0f, s.stored().getSupports().get(0).supportX, 0f);
    }

    @Test
    public void deleteDropsTheFirstSpanOrMergesALaterOneAndKeepsTheLastSpan() {
        EditScreen s = spans();
        s.click(R.id.btnAddSpan);
        s.click(R.id.btnAddSpan);                                  // spans 1-3 on supports at 0, 1, 2, 3
        s.enter(R.id.txtSpanE, "3");
        s.click(R.id.btnBackSpan);
        s.enter(R.id.txtSpanE, "2");
        Beam beam = s.stored();
        DatabaseManager db = DatabaseManager.getInstance(s.edit);
        db.addLoad(beam, new Load(beam.beamID, 1, 2, KTable.LOAD_POINT, 1, 0.25f * beam.kX, 0));
        db.addLoad(beam, new Load(beam.beamID, 2, 3, KTable.LOAD_POINT, 1, 0.5f * beam.kX, 0));
        db.addLoad(beam, new Load(beam.beamID, 3, 1, KTable.LOAD_POINT, 1, 0.25f * beam.kX, 0));

        // Deleting span 2 joins it into span 1, which then runs from 0 to 2; old span 3 becomes
        // span 2 with its E of 3, and the second support keeps its label "R3".
        s.click(R.id.btnDeleteSpan);                               // span 2 merges into span 1
        EditScreen.answer(DialogInterface.BUTTON_POSITIVE);
        List<Span> spans = s.stored().getSpans();
        List<Support> supports = s.stored().getSupports();
        assertEquals(2, spans.size());
        assertEquals(1, spans.get(0).spanNo);
        assertEquals(1f * beam.kE, spans.get(0).spanE, 1e-3);
        assertEquals(2, spans.get(1).spanNo);
        assertEquals(3f * beam.kE, spans.get(1).spanE, 1e-3);
        assertEquals(2f * beam.kX, spans.get(0).spanLength(), 1e-6);
        assertEquals("R3", supports.get(1).supportNo);
        // Worked through the asserts: a load 0.25 into old span 2 (which began at 1) sits 1.25
        // from merged span 1's left, and a load 0.25 from span 1's left sits 2 − 0.25 = 1.75 from
        // its new right end.
        List<Load> loads = s.stored().getLoads();                  // the loads keep their places on the beam
        assertEquals(1, loads.get(0).atSpan);
        assertEquals(1.25f * beam.kX, loads.get(0).atLeft, 1e-6);
        assertEquals(2, loads.get(1).atSpan);
        assertEquals(0.5f * beam.kX, loads.get(1).atLeft, 1e-6);
        assertEquals(1, loads.get(2).atSpan);
        assertEquals(1.75f * beam.kX, loads.get(2).atRight, 1e-6);

        assertEquals("1", spanNo(s));
        // Deleting span 1 removes it and its load, and the old span 3 (2 to 3) shifts to 0 to 1
        // while its load stays 0.5 from the span's left.
        s.click(R.id.btnDeleteSpan);                               // the first span goes, the rest moves to 0
        EditScreen.answer(DialogInterface.BUTTON_POSITIVE);
        spans = s.stored().getSpans();
        supports = s.stored().getSupports();
        assertEquals(1, spans.size());
        assertEquals(1, spans.get(0).spanNo);
        assertEquals(3f * beam.kE, spans.get(0).spanE, 1e-3);
        assertEquals(0f, supports.get(0).supportX, 0f);
        assertEquals(1f * beam.kX, supports.get(1).supportX, 1e-6);
        loads = s.stored().getLoads();                             // the first span's load goes with it
        assertEquals(1, loads.size());
        assertEquals(1, loads.get(0).atSpan);
        assertEquals(0.5f * beam.kX, loads.get(0).atLeft, 1e-6);

        // With one span left the delete is refused with a toast and no confirmation dialog is
        // answered.
        s.click(R.id.btnDeleteSpan);                               // a one-span beam keeps its span
        assertEquals("A beam must have at least one span.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, s.stored().getSpans().size());
    }

    /** The red boxes the view draws around a selected span. */
    private static List<RectF> redBoxes(BeamListView view) {
        // Draws the view onto a throwaway bitmap through a canvas that records the view's red
        // `drawRect(RectF, Paint)` calls instead of painting them; other draw calls go to the
        // bitmap as usual.
        final List<RectF> boxes = new ArrayList<RectF>();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                // Each rectangle is copied so later changes to the passed object cannot alter the
                // recorded box.
                if (paint.getColor() == Color.RED) boxes.add(new RectF(rect));
            }
        });
        return boxes;
    }

    @Test
    public void aClearedSpanSelectionLeavesNoRedBox() {
        EditScreen s = spans();
        BeamListView beamView = s.view(R.id.spanBeamLV);
        // On opening, span 1 is selected and exactly one red box is drawn; nulling `curSpan` must
        // remove it without any other change.
        assertEquals(1, redBoxes(beamView).size());                // span 1 selected
        beamView.curSpan = null;                                   // the selection cleared
        assertEquals(0, redBoxes(beamView).size());
    }
}
