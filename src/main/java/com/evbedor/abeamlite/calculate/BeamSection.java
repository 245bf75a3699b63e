/*
 * Stores shear, moment and deflection at position x, narrowed from double to float, plus three
 * tick flags.
 */
package com.evbedor.abeamlite.calculate;

public class BeamSection {
    public float xVal = 0;
    public float x = 0;
    public float v = 0;
    public float m = 0;
    public float d = 0;
    public Boolean tickSF = false;
    public Boolean tickBM = false;
    public Boolean tickDEF = false;

    /**
     * Only x, v, m, d and tickSF are assigned here; xVal, tickBM and tickDEF keep their defaults
     * of 0 and false.
     */
    public BeamSection(double x, double shear, double moment, double deflection, Boolean tickSF){
        this.x = (float) x;this.v = (float) shear;
        this.m = (float) moment;this.d = (float) deflection;
        this.tickSF = tickSF;
    }
}
