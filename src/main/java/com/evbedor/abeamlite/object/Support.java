/*
 * Holds one beam support's position, type, stiffness and stored results, filled either from
 * explicit values or from a database cursor row, and tied to its owning Beam through the public
 * beam field. dof() finds this support's place among the beam's supports and returns the two
 * degrees of freedom at that point with their restraint flags. springK() turns the support
 * stiffness into a scaled 4x4 spring matrix. Both methods read beam, so it must be assigned before
 * either is called.
 */
package com.evbedor.abeamlite.object;

import android.database.Cursor;

import com.evbedor.abeamlite.Beam;
import com.evbedor.abeamlite.calculate.BF;
import com.evbedor.abeamlite.calculate.BaseK;
import com.evbedor.abeamlite.calculate.BeamDof;
import com.evbedor.abeamlite.data.KTable;

import java.util.ArrayList;

public class Support {

    //<editor-fold desc="Class variables">
    public int beamID;
    public int supportID;
    public String supportNo;
    public float supportX;
    public int supportType;
    public float supportR;
    public float supportM;
    public float supportDef;
    public float settlement;
    public float supportK;
    public Beam beam;
    //</editor-fold>

    //<editor-fold desc="Constructor">
    public Support(int beamID, String supportNo, float supportX, int supportType) {
        this.beamID = beamID;
        this.supportNo = supportNo;
        this.supportX = supportX;
        this.supportType = supportType;
    }

    /**
     * The cursor must already sit on a row and select every column read here; getColumnIndex
     * returns -1 for an absent column and the getter then fails.
     */
    public Support(Cursor curSupport) {
        this.beamID = curSupport.getInt(curSupport.getColumnIndex("beam_id"));
        this.supportID = curSupport.getInt(curSupport.getColumnIndex("_id"));
        this.supportNo = curSupport.getString(curSupport.getColumnIndex("support_no"));
        this.supportX = curSupport.getFloat(curSupport.getColumnIndex("support_x"));
        this.supportType = curSupport.getInt(curSupport.getColumnIndex("support_type"));
        this.supportR = curSupport.getFloat(curSupport.getColumnIndex("support_r"));
        this.supportM = curSupport.getFloat(curSupport.getColumnIndex("support_m"));
        this.supportDef = curSupport.getFloat(curSupport.getColumnIndex("support_d"));
        this.settlement = curSupport.getFloat(curSupport.getColumnIndex("support_setlement"));
        this.supportK = curSupport.getFloat(curSupport.getColumnIndex("support_k"));
    }
    //</editor-fold>

    //<editor-fold desc="Methods">
    public Boolean canSettlement() {
        // Only hinge and fixed supports accept a settlement; every other type returns false.
        if (supportType == KTable.SUPPORT_HINGE || supportType == KTable.SUPPORT_FIXED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * spanDof() gives four DOF numbers per span, entries 0 and 1 at its left end and 2 and 3 at
     * its right end. The first support takes the left pair of span 0, and support k > 0 takes the
     * right pair of span k-1. For example, the third support (index 2) reads entries 2 and 3 of
     * span 1.
     */
    public BeamDof[] dof() {
        int a,b;
        BeamDof[] dof = new BeamDof[2];
        ArrayList<ArrayList<Integer>> spanDOF = this.beam.spanDof();
        int spanNo = BF.findIndex(this.beam.getSupports(), this);

        if (spanNo == 0) {
            a = spanDOF.get(0).get(0);
            b = spanDOF.get(0).get(1);
            // The first DOF is restrained for fixed or hinge supports, the second only for fixed
            // ones.
            dof[0] = new BeamDof(a, this.supportType == KTable.SUPPORT_FIXED || this.supportType == KTable.SUPPORT_HINGE);
            dof[1] = new BeamDof(b, this.supportType == KTable.SUPPORT_FIXED);
        } else {
            a = spanDOF.get(spanNo - 1).get(2);
            b = spanDOF.get(spanNo - 1).get(3);
            dof[0] = new BeamDof(a, this.supportType == KTable.SUPPORT_FIXED || this.supportType == KTable.SUPPORT_HINGE);
            dof[1] = new BeamDof(b, this.supportType == KTable.SUPPORT_FIXED);
        }

        return dof;
    }

    public double[][] springK() {
        BaseK kBase = new BaseK(this.beam);
        double k = beam.minSpanEI() / (kBase.kE * kBase.kI);
        double k11 = this.supportK / kBase.kDL / k;
        return new double[][]{
                {k11, 0, - k11, 0},
                {0, 0, 0, 0},
                {- k11, 0, k11, 0},
                {0, 0, 0, 0}};
    }
    //</editor-fold>

}
