/*
 * Builds beams through the real edit screens via EditScreen and opens the results and the
 * calculation sheet through the edit menu. It checks the values drawn on the diagram and sheet
 * views, read with a Canvas that records drawText calls, and the rows of the section-force list.
 * It also checks that double-tap tracing on a diagram stops the pager from swiping, including
 * after a recreate. Further checks cover the sheet growing to hold its last line and the house
 * interstitial that the results screen starts. Every test calls newBeam first, which sets main,
 * screen and edit for the later steps.
 */
package com.evbedor.abeamlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evbedor.abeamlite.calculate.BeamSection;
import com.evbedor.abeamlite.calculate.Calculation;
import com.evbedor.abeamlite.data.DatabaseManager;
import com.evbedor.abeamlite.edit.BeamEditActivity;
import com.evbedor.abeamlite.edit.EditScreen;
import com.evbedor.abeamlite.result.InterstitialActivity;
import com.evbedor.abeamlite.result.ResultActivity;
import com.evbedor.abeamlite.view.BeamResultView;
import com.evbedor.abeamlite.view.CalculationSheet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Results, the calculation sheet and the house interstitial, for beams made through the app (SI: m, kN, mm). */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    private MainActivity main;
    private EditScreen screen;
    private BeamEditActivity edit;

    @After
    public void resetDatabase() {
        // Clearing the singleton makes the next test open a new database instead of reusing this
        // test's beams.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "INSTANCE", null);
    }

    /** From the launcher: a new beam (supports at 0 and 1 m), its edit screen, more supports added on its Supports page. */
    private Beam newBeam(int more) {
        screen = new EditScreen();
        main = screen.main.get();
        edit = screen.edit;
        screen.page(R.id.edit_support);
        // Each tap adds one support, so more = 1 gives three supports and two spans, and more = 3
        // gives five supports and four spans.
        for (int i = 0; i < more; i++) screen.click(R.id.support_add);
        return ActivitiesBridge.getCurBeam();
    }

    /** On the Loads page: a new load on the next span, made uniform, w in kN/m. */
    private void uniformLoad(float w) {
        screen.page(R.id.edit_load);
        // Each call adds one load, so two calls load the first and second spans in turn.
        screen.click(R.id.load_add);
        screen.click(R.id.btn_uniform);
        screen.enter(R.id.txt_load_value, String.valueOf(w));
    }

    /** The edit screen's menu item "Results" or "Calculation Sheet", and the screen it starts. */
    static <T extends Activity> T open(Activity edit, Class<T> screen) {
        // Any class other than ResultActivity taps Calculation Sheet.
        MainActivityTest.tapMenu(edit, screen == ResultActivity.class ? "Results" : "Calculation Sheet");
        // Under Robolectric the tap only records the started Intent, so the target activity is
        // built from that Intent and set up here.
        return Robolectric.buildActivity(screen, shadowOf(edit).getNextStartedActivity()).setup().get();
    }

    /** A canvas that keeps the texts drawn on it. */
    static class TextCanvas extends Canvas {
        /**
         * The texts are kept in drawing order, and the tests rely on the last one being the final
         * reaction line.
         */
        final List<String> texts = new ArrayList<String>();
        float lastY;   // where the last text stands in the view

        TextCanvas(View view) {
            // Bitmap.createBitmap rejects a zero size, so a view not yet laid out still gets a 1
            // by 1 bitmap.
            super(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // The text is only recorded and not painted, so no glyphs reach the bitmap.
            texts.add(text);
            float[] matrix = new float[9];
            getMatrix().getValues(matrix);
            // The canvas translation is added to the text's y, so lastY is measured in the view's
            // own coordinates and can be compared with its height.
            lastY = y + matrix[Matrix.MTRANS_Y];
        }
    }

    private static List<String> draw(View view) {
        TextCanvas canvas = new TextCanvas(view);
        view.draw(canvas);
        return canvas.texts;
    }

    /** The views of this type in the view, at any depth. */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        // A view that matches is not searched further, so a match nested inside another match is
        // not collected.
        if (type.isInstance(view)) found.add(type.cast(view));
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, found);
        return found;
    }

    /** Draws the diagrams, then the sheet, now in the pager's pages; the texts drawn. */
    private static List<String> drawPages(View pager) {
        List<String> texts = new ArrayList<String>();
        // The diagrams are drawn before the sheets, so when a sheet is present the last text comes
        // from it.
        for (View view : find(pager, BeamResultView.class, new ArrayList<BeamResultView>())) texts.addAll(draw(view));
        for (View view : find(pager, CalculationSheet.class, new ArrayList<CalculationSheet>())) texts.addAll(draw(view));
        return texts;
    }

    /** Distance, shear, moment and deflection of a section-list row, as shown. */
    private static float[] row(ListView list, int position) {
        // Passing no convertView makes the adapter build a fresh row view for this position.
        View row = list.getAdapter().getView(position, null, list);
        int[] ids = {R.id.textDist, R.id.textShear, R.id.textMoment, R.id.textDeflection};
        float[] values = new float[ids.length];
        for (int i = 0; i < ids.length; i++)
            values[i] = Float.parseFloat(((TextView) row.findViewById(ids[i])).getText().toString().replace(",", ""));
        return values;
    }

    private static void idle() {
        // This runs the work waiting on the main looper, such as page changes posted after a menu
        // tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resultsPagesOfASimplySupportedSpanUnderUniformLoad() {
        newBeam(0);
        // Sets the second support to x = 2, giving L = 2 m.
        screen.enter(R.id.txtSupportX, "2");   // L = 2 m
        uniformLoad(10);                       // w = 10 kN/m, EI = 1 kN-m²
        ResultActivity results = open(edit, ResultActivity.class);
        CustomViewPager pager = (CustomViewPager) results.findViewById(R.id.container);

        String[] pages = {"SFD & BMD", "Deflection", "Section Forces", "Stiffness Matrix"};
        // With w = 10 and L = 2: end shears wL/2 = 10, the largest moment wL²/8 = 10·4/8 = 5, and
        // the deflection 5wL⁴/384EI = 5·10·16/384 = 2.0833 m, shown as -2,083.33 mm.
        String[][] shown = {{"10.00", "-10.00", "5.00"}, {"-2,083.33"}, {}, {}};   // end shears, largest moment
        List<String> texts = null;
        for (int i = 0; i < pages.length; i++) {
            MainActivityTest.tapMenu(results, pages[i]);
            idle();
            // Menu item i must bring page i to the front of the pager.
            assertEquals(i, pager.getCurrentItem());
            texts = drawPages(pager);
            assertTrue(texts.toString(), texts.containsAll(Arrays.asList(shown[i])));
        }
        // After the loop, texts holds the Stiffness Matrix page, which must end with the reaction
        // wL/2 = 10.
        assertEquals("R2 = 10.00kN", texts.get(texts.size() - 1));   // the stiffness sheet drew to its reactions
        MainActivityTest.tapMenu(results, "Section Forces");
        idle();
        ListView list = (ListView) results.findViewById(R.id.lstViewSectionForce);
        // header, then x = 0, 0.02, ... 2: end shears ±wL/2, midspan wL²/8 and 5wL⁴/384EI (in mm)
        assertEquals(1 + 101, list.getAdapter().getCount());
        assertArrayEquals(new float[]{0, 10, 0, 0}, row(list, 1), 0.005f);
        // Row 51 is the 51st section, x = 50 · 0.02 = 1 m, which is midspan.
        assertArrayEquals(new float[]{1, 0, 5, -2083.33f}, row(list, 51), 0.005f);
        assertArrayEquals(new float[]{2, -10, 0, 0}, row(list, 101), 0.005f);

        // The home (up) item finishes the results screen.
        results.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(results.isFinishing());
    }

    @Test
    public void twoSpanContinuousBeamShowsTheMiddleSupportMoment() {
        Beam beam = newBeam(1);
        uniformLoad(10);
        uniformLoad(10);
        ResultActivity results = open(edit, ResultActivity.class);
        MainActivityTest.tapMenu(results, "Section Forces");
        idle();
        ListView list = (ListView) results.findViewById(R.id.lstViewSectionForce);
        // Row 0 is span 1's header and rows 1..n are its sections, so row n is span 1's right end,
        // row n+1 is span 2's header and row n+2 is its left end.
        int n = beam.dataSect.get(0).size();
        // wL²/8 at the right end of span 1 and the left end of span 2 (rows after the span headers)
        assertEquals(-1.25f, row(list, n)[2], 0.005f);
        assertEquals(-1.25f, row(list, n + 2)[2], 0.005f);
    }

    @Test
    public void sectionsAtTheSpanEndsMatchTheirNeighbours() {
        Beam beam = newBeam(1);   // fixed at 0, hinge at 1 m, free end at 2 m
        screen.click(R.id.btn_free);
        screen.click(R.id.support_next);
        screen.click(R.id.btn_fixed);
        uniformLoad(10);
        uniformLoad(10);
        open(edit, ResultActivity.class);
        // each end (from the member forces) on the line through the two sections next to it
        for (ArrayList<BeamSection> span : beam.dataSect) {
            // Only the first and last sections of each span are checked.
            for (int end : new int[]{0, span.size() - 1}) {
                // The step walks inward from the checked end, so s1 and s2 are the next two
                // sections into the span.
                int step = end == 0 ? 1 : -1;
                BeamSection s0 = span.get(end), s1 = span.get(end + step), s2 = span.get(end + 2 * step);
                // An end section is marked with tickSF, and the section beside it is not.
                assertTrue(s0.tickSF && !s1.tickSF);
                // The end value must lie on the straight line through its two neighbours, s0 =
                // 2·s1 − s2; e.g. s1 = 4 and s2 = 5 give 3.
                assertEquals(2 * s1.v - s2.v, s0.v, 5e-3);
                assertEquals(2 * s1.m - s2.m, s0.m, 5e-3);
                assertEquals(2 * s1.d - s2.d, s0.d, 5e-3);
            }
        }
    }

    @Test
    public void doubleTapOnTheDeflectionTracesItAndStopsPaging() {
        newBeam(0);
        uniformLoad(10);
        ResultActivity results = open(edit, ResultActivity.class);
        CustomViewPager pager = (CustomViewPager) results.findViewById(R.id.container);
        MainActivityTest.tapMenu(results, "Deflection");
        idle();
        BeamResultView deflection = null;
        for (BeamResultView view : find(pager, BeamResultView.class, new ArrayList<BeamResultView>()))
            if (view.viewMode == 1) deflection = view;
        draw(deflection);
        // All taps land halfway down the view.
        float y = deflection.getHeight() / 2f;

        doubleTap(deflection, y);                                   // tracing on
        assertTrue(deflection.isTrace);
        // While tracing, the pager refuses touches, because CustomViewPager returns false while
        // paging is disabled.
        assertFalse(pager.onTouchEvent(event(0, MotionEvent.ACTION_DOWN, 100, y)));

        float traceX = deflection.traceX;
        // This down at 500 ms comes 390 ms after the last up at 110 ms, so it stands apart from
        // the double tap that started tracing.
        touch(deflection, 500, MotionEvent.ACTION_DOWN, traceX + 50, y);   // a tap right of the trace moves it on
        touch(deflection, 510, MotionEvent.ACTION_UP, traceX + 50, y);
        assertTrue(deflection.traceX > traceX);

        // This down at 600 ms comes 90 ms after the up at 510 ms, so with the tap before it the
        // two form a double tap.
        touch(deflection, 600, MotionEvent.ACTION_DOWN, traceX + 50, y);   // double tap again: tracing off
        touch(deflection, 610, MotionEvent.ACTION_UP, traceX + 50, y);
        assertFalse(deflection.isTrace);
        // Once tracing is off, the pager takes touches again.
        assertTrue(pager.onTouchEvent(event(1000, MotionEvent.ACTION_DOWN, 100, y)));
    }

    @Test
    public void afterTheScreenTurnsADoubleTapStillStopsPaging() {
        newBeam(0);
        uniformLoad(10);
        MainActivityTest.tapMenu(edit, "Results");
        ActivityController<ResultActivity> results =
                Robolectric.buildActivity(ResultActivity.class, shadowOf(edit).getNextStartedActivity()).setup();
        // The pager's pages come back from saved state rather than from a fresh start, and they
        // too must turn paging off.
        results.recreate();                                        // the pages come back from the saved state
        idle();
        CustomViewPager pager = (CustomViewPager) results.get().findViewById(R.id.container);
        // The first diagram view found is traced.
        BeamResultView diagrams = find(pager, BeamResultView.class, new ArrayList<BeamResultView>()).get(0);
        draw(diagrams);
        float y = diagrams.getHeight() / 2f;
        doubleTap(diagrams, y);                                   // tracing on
        assertTrue(diagrams.isTrace);
        assertFalse(pager.onTouchEvent(event(0, MotionEvent.ACTION_DOWN, 100, y)));
    }

    private static MotionEvent event(long time, int action, float x, float y) {
        return MotionEvent.obtain(0, time, action, x, y, 0);
    }

    private static void touch(View view, long time, int action, float x, float y) {
        view.dispatchTouchEvent(event(time, action, x, y));
    }

    private static void doubleTap(View view, float y) {
        touch(view, 0, MotionEvent.ACTION_DOWN, 100, y);
        touch(view, 10, MotionEvent.ACTION_UP, 100, y);
        touch(view, 100, MotionEvent.ACTION_DOWN, 100, y);
        touch(view, 110, MotionEvent.ACTION_UP, 100, y);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void calculationSheetScreenGrowsToHoldItsReactions() {
        newBeam(3);                                                 // five supports, four spans
        uniformLoad(10);
        ResultActivity results = open(edit, ResultActivity.class);
        MainActivityTest.tapMenu(results, "Stiffness Matrix");     // its page sets the sheet's resize listener too
        idle();
        BeamCalculationSheet sheetScreen = open(edit, BeamCalculationSheet.class);
        CalculationSheet sheet = (CalculationSheet) sheetScreen.findViewById(R.id.calculationSheet);
        draw(sheet);                                                // the first drawing resizes the view
        // This runs the work left on the main looper by the first drawing before the sheet is
        // drawn again.
        idle();
        TextCanvas canvas = new TextCanvas(sheet);
        sheet.draw(canvas);
        assertTrue(canvas.texts.get(canvas.texts.size() - 1).startsWith("R5 = "));   // the reactions, drawn last
        // The last line's y must fall inside the view's height, so the grown sheet shows its
        // reactions.
        assertTrue(canvas.lastY + " in " + sheet.getHeight(), canvas.lastY < sheet.getHeight());
    }

    @Test
    public void sheetAfterAnEditShowsTheNewNodalDisplacements() {
        newBeam(0);
        uniformLoad(10);   // end rotations wL³/24EI = 0.4167
        open(edit, BeamCalculationSheet.class);
        screen.enter(R.id.txt_load_value, "30");   // now 1.25
        BeamCalculationSheet sheetScreen = open(edit, BeamCalculationSheet.class);
        List<String> texts = draw(sheetScreen.findViewById(R.id.calculationSheet));
        // Either sign is accepted, as only the size of the rotation is checked.
        assertTrue(texts.toString(), texts.contains("1.2500") || texts.contains("-1.2500"));
        // No value from the sheet opened before the edit may remain.
        for (String text : texts) assertFalse(text, text.contains("0.4167"));
        // The reaction is now wL/2 = 30·1/2 = 15.
        assertEquals("R2 = 15.00kN", texts.get(texts.size() - 1));
    }

    @Test
    public void sheetMadeWithItsBeamDraws() {
        newBeam(0);
        uniformLoad(10);
        ReflectionHelpers.setStaticField(CalculationSheet.class, "isAdjusted", null);   // as in a fresh start
        CalculationSheet sheet = new CalculationSheet(edit, ActivitiesBridge.getCurBeam());
        sheet.dbManager = DatabaseManager.getInstance(edit);
        // Laying out gives the view a 1000 by 1000 size before it is drawn.
        sheet.layout(0, 0, 1000, 1000);
        List<String> texts = draw(sheet);
        // The reaction is wL/2 = 10·1/2 = 5.
        assertEquals("R2 = 5.00kN", texts.get(texts.size() - 1));   // drawn to its reactions
    }

    @Test
    public void resultsOpenTheHouseInterstitialWhichClosesOnATapOrBack() {
        newBeam(0);
        uniformLoad(10);
        ResultActivity results = open(edit, ResultActivity.class);
        Intent shown = shadowOf(results).getNextStartedActivity();
        // The results screen's first started activity must be the house interstitial.
        assertEquals(InterstitialActivity.class.getName(), shown.getComponent().getClassName());

        InterstitialActivity interstitial = Robolectric.buildActivity(InterstitialActivity.class, shown).setup().get();
        ((ViewGroup) interstitial.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(interstitial.isFinishing());
        // A second instance is built from the same Intent so that Back is tested on its own.
        interstitial = Robolectric.buildActivity(InterstitialActivity.class, shown).setup().get();
        interstitial.onBackPressed();
        assertTrue(interstitial.isFinishing());
        // Closing the interstitial leaves the results screen running.
        assertFalse(results.isFinishing());
    }
}
