/*
 * Builds beams straight in the database, adds supports and loads, runs Calculation and compares
 * the results with hand-worked beam formulas. Values go into storage multiplied by the beam's k
 * factors (for example w * kDistributed) and come back divided by them. With these factors L = 1 m
 * throughout. Each run writes its results into the beam's Support objects and into
 * calculation.memberForce, which the tests then read.
 */
package com.evbedor.abeamlite.calculate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evbedor.abeamlite.AbeamApp;
import com.evbedor.abeamlite.Beam;
import com.evbedor.abeamlite.data.DatabaseManager;
import com.evbedor.abeamlite.data.KTable;
import com.evbedor.abeamlite.object.Load;
import com.evbedor.abeamlite.object.Support;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** The stiffness-method analysis on beams built through DatabaseManager (SI template: m, kN). */
@RunWith(RobolectricTestRunner.class)
public class CalculationTest {

    private final AbeamApp app = (AbeamApp) RuntimeEnvironment.getApplication();
    private final DatabaseManager db = app.getDB();

    @After
    public void resetDatabase() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "INSTANCE", null);
    }

    /** A new beam (supports at 0 and 1 m), with its supports' types set and more supports added at x (m). */
    private Beam beam(int[] types, float... x) {
        // addBeam returns a long row id, narrowed to int to read the beam back. The interval is
        // set only on this object and is not saved.
        Beam beam = new Beam(db.getBeam((int) db.addBeam("B", "")), app);
        beam.interval = 0.1f;
        for (float xi : x) db.addSupport(beam, "R", xi, 0);
        ArrayList<Support> supports = beam.getSupports();
        // types[i] goes to the i-th support in getSupports order. Supports past types.length keep
        // their type, so new int[0] leaves every support unchanged.
        for (int i = 0; i < types.length; i++) {
            supports.get(i).supportType = types[i];
            db.updateSupport(supports.get(i));
        }
        return beam;
    }

    private void load(Beam beam, int span, int type, float value, float left, float right) {
        // The load number is the current count plus one. The span is counted from 1.
        db.addLoad(beam, new Load(beam.beamID, beam.getLoads().size() + 1, span, type, value, left, right));
    }

    private float[] reactions(Beam beam) {
        return reactions(beam, new Calculation(app, beam));
    }

    private float[] reactions(Beam beam, Calculation calculation) {
        calculation.startCalculation();
        ArrayList<Support> supports = beam.getSupports();
        float[] r = new float[supports.size()];
        // supportR is divided by kR to return it in kN.
        for (int i = 0; i < r.length; i++) r[i] = supports.get(i).supportR / beam.kR;
        return r;
    }

    /**
     * Two 1 m spans under w = 10. The reactions should be 3wL/8 = 3.75, 10wL/8 = 12.5 and 3.75,
     * summing to 2wL = 20.
     */
    @Test
    public void twoSpanContinuousBeamUnderUniformLoad() {
        Beam beam = beam(new int[0], 2);
        float w = 10;
        load(beam, 1, KTable.LOAD_UNIFORM, w * beam.kDistributed, 0, 0);
        load(beam, 2, KTable.LOAD_UNIFORM, w * beam.kDistributed, 0, 0);
        Calculation calculation = new Calculation(app, beam);
        assertArrayEquals(new float[]{3 * w / 8, 10 * w / 8, 3 * w / 8}, reactions(beam, calculation), 1e-3f);
        // the moment over the middle support, wL²/8, at the right end of span 1 and the left end of span 2
        assertEquals(w / 8, Math.abs(calculation.memberForce.get(0).fM2), 1e-3f);
        // The two members meet at the middle support, so their end moments there are equal and of
        // opposite sign.
        assertEquals(-calculation.memberForce.get(0).fM2, calculation.memberForce.get(1).fM1, 1e-3f);
    }

    /**
     * A 1 m simple span under w = 12. At 0.5 m the moment is wL²/8 = 1.5 and the shear is 0.
     */
    @Test
    public void sectionMomentAtMidspanOfSimplySupportedSpan() {
        Beam beam = beam(new int[0]);
        float w = 12;
        load(beam, 1, KTable.LOAD_UNIFORM, w * beam.kDistributed, 0, 0);
        Calculation calculation = new Calculation(app, beam);
        calculation.startCalculation();
        BeamSection mid = new SectionCalculation(beam, calculation.memberForce, app)
                .startCalculation(beam.getSpans().get(0), 0.5);
        assertEquals(w / 8, Math.abs(mid.m), 1e-3f);
        assertEquals(0, mid.v, 1e-3f);
    }

    @Test
    public void degreesOfFreedomOfEachSupportType() {
        // hinge: rotation free; fixed: none free; free: deflection and rotation; gerber: deflection and two rotations
        Beam beam = beam(new int[]{KTable.SUPPORT_HINGE, KTable.SUPPORT_FIXED, KTable.SUPPORT_FREE, KTable.SUPPORT_GERBER},
                2, 3);
        ArrayList<BeamDof> dofs = beam.beamDof();
        // Degrees of freedom per support: hinge 2 (1, 2), fixed 2 (3, 4), free 2 (5, 6), gerber 3
        // (7, 8, 9). That is 9 in all, 6 of them free.
        boolean[] restrained = {true, false, true, true, false, false, false, false, false};
        assertEquals(restrained.length, dofs.size());
        for (int i = 0; i < restrained.length; i++) {
            assertEquals(i + 1, dofs.get(i).num);
            assertEquals("dof " + (i + 1), restrained[i], dofs.get(i).res);
        }
        // the reduced stiffness matrix and fixed-end forces keep the six free rows and columns only
        double[][] k = beam.globalK();
        double[][] kr = beam.reducedK(k);
        assertEquals(6, kr.length);
        assertEquals(6, kr[5].length);
        // The last free dof, 9 (index 8), becomes the last row and column, index 5, of the reduced
        // matrix.
        assertEquals(k[8][8], kr[5][5], 0);
        assertEquals(6, beam.reduceQF().length);
        // a spring: deflection and rotation free, plus its own two restrained ends
        Support spring = beam.getSupports().get(3);
        spring.supportType = KTable.SUPPORT_SPRING;
        db.updateSupport(spring);
        dofs = beam.beamDof();
        // The spring replaces gerber's 3 dofs with 4. Index 6 is its free deflection, and indices
        // 8 and 9 are its restrained ends.
        assertEquals(10, dofs.size());
        assertEquals(false, dofs.get(6).res);
        assertEquals(true, dofs.get(8).res);
        assertEquals(true, dofs.get(9).res);
    }

    /**
     * A hinge plus a spring under p = 8 at mid-span is statically determinate, so each support
     * takes 4. The spring deflects 4 / 50 = 0.08 m.
     */
    @Test
    public void springSupportCarriesItsShareAndDeflectsByReactionOverK() {
        Beam beam = beam(new int[]{KTable.SUPPORT_HINGE, KTable.SUPPORT_SPRING});
        Support spring = beam.getSupports().get(1);
        float k = 50;
        spring.supportK = k * beam.kDistributed;
        db.updateSupport(spring);
        float p = 8;
        load(beam, 1, KTable.LOAD_POINT, p * beam.kPoint, 0.5f, 0.5f);
        assertArrayEquals(new float[]{p / 2, p / 2}, reactions(beam), 1e-3f);
        assertEquals(p / 2 / k, Math.abs(beam.getSupports().get(1).supportDef / beam.kX), 1e-4f);
    }

    @Test
    public void settlementOfMiddleSupportOfTwoSpanBeam() {
        Beam beam = beam(new int[0], 2);
        Support middle = beam.getSupports().get(1);
        float delta = 0.01f;
        middle.settlement = delta * beam.kX;
        db.updateSupport(middle);
        float[] r = reactions(beam);
        // E = 1 kN/m², I = 1 m⁴, L = 1 m: the middle support takes 6EIδ/L³, the ends half of it the other way
        assertEquals(6 * delta, Math.abs(r[1]), 1e-4f);
        // No load acts, so the reactions sum to zero. With δ = 0.01 the middle takes 0.06 and each
        // end takes -0.03.
        assertEquals(-r[1] / 2, r[0], 1e-4f);
        assertEquals(r[0], r[2], 1e-4f);
    }

    /**
     * A 1 m cantilever, fixed at 0 and free at 1. A point load p = 5 at 1 m gives reaction 5 and
     * fixed-end moment pL = 5. A moment of 7 alone gives no reaction and a fixed-end moment of 7.
     */
    @Test
    public void pointAndMomentLoadsAtTheFreeEndOfACantilever() {
        Beam beam = beam(new int[]{KTable.SUPPORT_FIXED, KTable.SUPPORT_FREE});
        float p = 5;
        load(beam, 1, KTable.LOAD_POINT, p * beam.kPoint, 1, 0);
        assertEquals(p, reactions(beam)[0], 1e-3f);
        assertEquals(p, Math.abs(beam.getSupports().get(0).supportM / beam.kBM), 1e-3f);

        db.deleteLoad(beam.getLoads().get(0));
        float m = 7;
        load(beam, 1, KTable.LOAD_MOMENT, m * beam.kMoment, 1, 0);
        assertEquals(0, reactions(beam)[0], 1e-3f);
        assertEquals(m, Math.abs(beam.getSupports().get(0).supportM / beam.kBM), 1e-3f);
    }
}
