/*
 * Holds a shear and a moment for each of two ends, suffixes 1 and 2, set by the constructor.
 */
package com.evbedor.abeamlite.calculate;

public class FixedEndForce {
    public double fS1 = 0;
    public double fM1 = 0;

    public double fS2 = 0;
    public double fM2 = 0;

    public FixedEndForce(double fs1, double fm1, double fs2, double fm2){
        this.fS1 = fs1;
        this.fS2 = fs2;
        this.fM1 = fm1;
        this.fM2 = fm2;
    }
}
