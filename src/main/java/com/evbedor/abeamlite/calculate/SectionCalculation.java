/*
 * Finds the shear, moment and deflection at one position of a span with a stiffness-matrix method.
 * The constructor stores each span's section positions in spanData and counts them in
 * totalSections. startCalculation scales the global stiffness by the ratio of the smallest span EI
 * to the base kE·kI. It solves the reduced system for the free displacements, writes them back
 * into the supports, then rebuilds the section span's end forces from its local stiffness. The
 * count field makes the unscaled matrix be logged only on the first call.
 */
package com.evbedor.abeamlite.calculate;

import android.content.Context;
import android.util.Log;

import com.evbedor.abeamlite.Beam;
import com.evbedor.abeamlite.data.KTable;
import com.evbedor.abeamlite.object.BeamObj;
import com.evbedor.abeamlite.object.Load;
import com.evbedor.abeamlite.object.Span;
import com.evbedor.abeamlite.object.SupportObj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * SectionCalculation
 * -> startCalculation(): determine shear, moment and deflection at a section of the given span
 */

public class SectionCalculation {
    Beam curBeam;
    ArrayList<FixedEndForce> memberData;
    Context context;
    /**
     * One list of section positions per span, in the order returned by getSpans.
     */
    public ArrayList<ArrayList<Double>> spanData;
    public int totalSections = 0;
    /**
     * Base scale factors used to normalise stiffness, forces and settlement.
     */
    public BaseK baseK;
    public SectionCalculation(Beam beam,
                              ArrayList<FixedEndForce> mData,
                              Context c){
        curBeam = beam;
        memberData = mData;
        context = c;
        spanData = new ArrayList<>();//distance of each member

        baseK = new BaseK(curBeam);
        ArrayList<Span> spans = curBeam.getSpans();
        for (Span sp : spans) {
            ArrayList<Double> sps = sp.sections();
            spanData.add(sps);
            totalSections += sps.size();
        }
    }
    public BeamSection startCalculation(Span span, double position){
        BeamObj beamObj = new BeamObj(curBeam, span, position);
        double minEI = beamObj.minSpanEI();
        BeamSection section = new BeamSection(position, 0.0, 0.0, 0.0, false);
        double sMatrix [][] = beamObj.reducedQ();
        double kMatrix [][] = beamObj.globalK();
        // Every stiffness entry is multiplied by this ratio, e.g. minEI 2 with kE·kI 4 gives 0.5,
        // halving each entry.
        double rateEI = minEI / (baseK.kE * baseK.kI);
        for (int i = 0; i < kMatrix.length; i ++) {
            for (int j = 0; j < kMatrix[i].length ; j++) {
                kMatrix[i][j] *= rateEI;
            }
        }
        // Runs only while count is still zero; dividing by rateEI undoes the scaling so the raw
        // matrix is logged.
        if(count <= 0) {
            double contrast [][] = BF.matrixDotWithDouble(kMatrix, 1.0 / rateEI);
            BF.logMatrix(contrast);
            count++;
        }
        double rMatrix [][] = beamObj.reducedK(kMatrix);
        double fMatrix [][] = beamObj.reducedQF();
        double sMFMatrix [][] = new double[0][0];
        // Sums settlementK terms from supports that can settle and have a nonzero settlement; the
        // empty sMFMatrix marks that nothing has been added yet.
        for(SupportObj support : beamObj.supports){
            if (support.canSettlement() && Math.abs(support.settlement) > 0) {
                double sTemp[][] = support.settlementK(kMatrix);
                if (sMFMatrix.length != 0) {
                    sMFMatrix = BF.addMatrix(sMFMatrix,sTemp);
                } else { sMFMatrix = sTemp; }
            }
        }
        if(sMFMatrix.length > 0) {
            fMatrix = BF.addMatrix(fMatrix,sMFMatrix);
        }
        // Right-hand side: the first column of reducedQ minus the first column of the fixed-end
        // and settlement terms.
        double e [][] = new double [sMatrix.length][1];
        for (int i = 0; i < sMatrix.length ; i++) {
            e[i][0] = sMatrix[i][0] - fMatrix[i][0];
        }
        double rInverse [][] = BF.normalMatrix(rMatrix);
        int lastIndex = rMatrix.length-1;
        int i=0, j=0,k=0;
        // Gauss-Jordan elimination: each pivot row is divided by its diagonal, then removed from
        // every other row, so e ends as the solution. For example, [[2,0],[0,4]] with e [6,8]
        // gives [3,2]. A zero diagonal is only logged and that row is skipped; rows are never
        // exchanged.
        for(i=0;i <= lastIndex;i++) {
            if (rMatrix[i][i] == 0) {
                Log.e("AR", String.format("i%d = %f", i, rMatrix[i][i]));
                continue;
            } else {
                double div = rMatrix[i][i];
                e[i][0] /= div;
                for (j = 0; j <= lastIndex; j++) {
                    rMatrix[i][j] /= div;
                    rInverse[i][j] /= div;
                }
            }
            for (j=0; j <= lastIndex; j++) {
                if (j != i) {
                    double over = -rMatrix[j][i];
                    e[j][0] += e[i][0] * over;
                    for (k = 0; k <= lastIndex; k++) {
                        rMatrix[j][k] += rMatrix[i][k] * over;
                        rInverse[j][k] += rInverse[i][k] * over;
                    }
                }
            }
        }
        BF.logMatrix(e);
        // index walks e in the order of beamObj.supports. Hinge uses one unknown (a shared
        // rotation), fixed uses none, free and spring use two (deflection, shared rotation), and
        // gerber uses three (deflection, then separate left and right rotations). Hinge and fixed
        // take their deflection from the settlement divided by kX.
        int index = 0;
        for(SupportObj support : beamObj.supports){
            switch (support.supportType) {
                case KTable.SUPPORT_HINGE:
                    if (Math.abs(support.settlement) > 0){
                        support.sDef = -support.settlement / baseK.kX;
                    }
                    support.mLDef = e[index][0];
                    support.mRDef = e[index][0];
                    index++;
                    break;
                case KTable.SUPPORT_FIXED:
                    if (Math.abs(support.settlement) > 0){
                        support.sDef = -support.settlement / baseK.kX;
                    }
                    break;
                case KTable.SUPPORT_FREE:
                    support.sDef = e[index][0];
                    index++;
                    support.mLDef = e[index][0];
                    support.mRDef = e[index][0];
                    index++;
                    break;
                case KTable.SUPPORT_GERBER:
                    support.sDef = e[index][0];
                    index++;
                    support.mLDef = e[index][0];
                    index++;
                    support.mRDef = e[index][0];
                    index++;
                    break;
                case KTable.SUPPORT_SPRING:
                    support.sDef = e[index][0];
                    index++;
                    support.mLDef = e[index][0];
                    support.mRDef = e[index][0];
                    index++;
                    break;
            }
        }
        // The local stiffness is scaled by the same rateEI as the global matrix, so both stay
        // consistent.
        double kMatrixD [][] = beamObj.sectSpan.localK();
        for (int i0 = 0; i0 < kMatrixD.length; i0 ++){
            for (int j0 = 0; j0 < kMatrixD[i0].length; j0 ++){
                kMatrixD[i0][j0] = kMatrixD[i0][j0] * rateEI;
            }
        }
        SupportObj l, r;
        l = beamObj.sectSpan.leftSupport();
        r = beamObj.sectSpan.rightSupport();
        // End displacements: left deflection, the left support's right-side rotation, right
        // deflection, the right support's left-side rotation.
        double dMatrix [][] = new double [][] { { l.sDef } , { l.mRDef }, { r.sDef }, { r.mLDef } };
        FixedEndForce fixed = beamObj.sectSpan.loadFixedEndForce();
        // Fixed-end shears and moments are brought to the same base units by dividing by kF and
        // kM.
        double fRMatrix [][] = new double [][] { {fixed.fS1 / baseK.kF}, {fixed.fM1 / baseK.kM}, {fixed.fS2 / baseK.kF},{fixed.fM2 / baseK.kM}  };
        // End forces equal local stiffness times displacements plus fixed-end forces. Only the
        // second end's shear and moment (rows 2 and 3) are kept.
        double resultReaction [][] = BF.addMatrix(BF.dotMatrix(kMatrixD,dMatrix), fRMatrix);
        section.v = (float)resultReaction[2][0];
        section.m = (float)resultReaction[3][0];
        section.d = (float)beamObj.sectSupport.sDef;
        return section;
    }
    private int count = 0;
    /**
     * Collects load start and end positions that don't fall on the interval grid. An end is
     * skipped if it equals the start or lies at the span end. For example, with span 10, interval
     * 1 and a load at 2.5 from the left and 3 from the right, 2.5 is added but 7 is not. Matches
     * across loads are kept, then sorted ascending.
     */
    private ArrayList<Double> additionalPoints(Span span) {
        ArrayList<Load> lds = span.getLoads();
        double  span_length = span.spanLength();
        double interval = curBeam.interval;
        ArrayList<Double> doubles = new ArrayList<>();
        for (Load ld : lds){
            double p1 = ld.atLeft;
            double p2 = span_length - ld.atRight;
            if (p1 > KTable.arEpsilon){
                if (Math.abs(p1%interval) > KTable.arEpsilon){
                    doubles.add(p1);
                }
            }
            if (p2 > KTable.arEpsilon){
                if (Math.abs(p2%interval) > KTable.arEpsilon){
                    if (Math.abs(p1 - p2) > KTable.arEpsilon) {
                        if (Math.abs(span_length - p2) > KTable.arEpsilon)
                            doubles.add(p2);
                    }
                }
            }
        }
        Collections.sort(doubles, new Comparator<Double>() {
            @Override
            public int compare(Double d1, Double d2) {
                //Ascending type
                return Double.compare(d1, d2);
            }
        });
        return doubles;
    }
}
