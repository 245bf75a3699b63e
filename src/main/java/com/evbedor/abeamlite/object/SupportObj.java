/*
 * Analysis-time copy of a Support, using doubles and linked to a BeamObj rather than a Beam. Its
 * dof() finds the same DOF pair as Support.dof() from the BeamObj's support list. settlementK()
 * uses that pair to turn a prescribed settlement into a load column: it takes the beam stiffness
 * column of this support's first DOF, keeps only the rows of unrestrained DOFs and multiplies them
 * by the scaled settlement.
 */
package com.evbedor.abeamlite.object;

import com.evbedor.abeamlite.calculate.BF;
import com.evbedor.abeamlite.calculate.BaseK;
import com.evbedor.abeamlite.calculate.BeamDof;
import com.evbedor.abeamlite.data.KTable;

import java.util.ArrayList;
import java.util.Arrays;

public class SupportObj {

    //<editor-fold desc="Class variables">
    public double supportX;
    /**
     * These three start at zero and are not set anywhere in this class.
     */
    public double sDef = 0.0;
    public double mLDef = 0.0;
    public double mRDef = 0.0;
    public double supportDeflection;
    public double supportMoment;
    public double supportReaction;
    public double supportK;
    public double settlement;
    public int supportType;
    public String supportNo;
    public BeamObj beam;
    //</editor-fold>

    //<editor-fold desc="Constructor">

    public SupportObj(Support newSupport, BeamObj beam) {
        this.beam = beam;
        this.supportDeflection = newSupport.supportDef;
        this.settlement = newSupport.settlement;
        this.supportK = newSupport.supportK;
        this.supportMoment = newSupport.supportM;
        this.supportNo = newSupport.supportNo;
        this.supportReaction = newSupport.supportR;
        this.supportType = newSupport.supportType;
        this.supportX = newSupport.supportX;
    }

    //</editor-fold>

    //<editor-fold desc="Methods">
    public Boolean canSettlement() {
        if (this.supportType == KTable.SUPPORT_HINGE || this.supportType == KTable.SUPPORT_FIXED) {
            return true;
        } else {
            return false;
        }
    }

    public ArrayList<BeamDof> dof() {
        ArrayList<BeamDof> dof;

        ArrayList<ArrayList<Integer>> spanDOF;
        spanDOF = this.beam.spanDof();

        // SupportObj does not override equals, so indexOf matches by identity: this exact instance
        // must be in beam.supports, otherwise it returns -1 and span -2 is requested.
        int spanNo = this.beam.supports.indexOf(this);

        if (spanNo == 0) {

            BeamDof a = new BeamDof(spanDOF.get(0).get(0), this.supportType == KTable.SUPPORT_FIXED || this.supportType == KTable.SUPPORT_HINGE);
            BeamDof b = new BeamDof((spanDOF.get(0).get(1)), this.supportType == KTable.SUPPORT_FIXED);
            dof = new ArrayList<>(Arrays.asList(a, b));

        } else {

            BeamDof a = new BeamDof(spanDOF.get(spanNo - 1).get(2), this.supportType == KTable.SUPPORT_FIXED || this.supportType == KTable.SUPPORT_HINGE);
            BeamDof b = new BeamDof(spanDOF.get(spanNo - 1).get(3), this.supportType == KTable.SUPPORT_FIXED);
            dof = new ArrayList<>(Arrays.asList(a, b));

        }

        return dof;
    }

    /**
     * Result has one row per unrestrained beam DOF, in beamDof() order. For example, settlement
     * 0.01 with kX = 1 gives the factor -0.01, so kept column entries 12 and -6 become -0.12 and
     * 0.06.
     */
    public double[][] settlementK(double[][] beamK) {
        BaseK baseK = new BaseK(beam.curBeam);

        double[][] setlementVector = new double[][]{
                {-settlement / baseK.kX
                }};

        int dofNum = dof().get(0).num;

        ArrayList<ArrayList<Double>> newK = new ArrayList();
        ArrayList<BeamDof> beamDOFs = this.beam.beamDof();

        for (BeamDof _dof: beamDOFs) {
            // indexOf returns the first matching entry, which is this DOF's column in beamK.
            int colNum = beamDOFs.indexOf(_dof);
            if (_dof.num == dofNum) {
                for (int i = 0; i < beamK.length; i++) {
                    // Row i is looked up in beamDOFs, so beamK rows and columns must follow the
                    // same order as beamDof().
                    if (beamDOFs.get(i).res == false) {
                        newK.add(new ArrayList(Arrays.asList(beamK[i][colNum])));
                    }
                }
            }
        }

        double[][] tempK = BF.toArray(newK);

        return BF.dotMatrix(tempK, setlementVector);
    }
    //</editor-fold>

}
