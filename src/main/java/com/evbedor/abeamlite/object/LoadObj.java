/*
 * Copies a Load's span index, left and right distances, number, type and value into public fields,
 * and keeps a reference to the BeamObj it belongs to.
 */
package com.evbedor.abeamlite.object;

public class LoadObj {

    public int atSpan;
    public double loadDistLeft;
    public double loadDistRight;
    public int loadNo;
    public int loadType;
    public double loadValue;

    public BeamObj beam;

    public LoadObj(Load curLoad, BeamObj beam) {
        this.atSpan = curLoad.atSpan;
        this.loadDistLeft = curLoad.atLeft;
        this.loadDistRight = curLoad.atRight;
        this.loadNo = curLoad.loadNo;
        this.loadType = curLoad.loadType;
        this.loadValue = curLoad.loadValue;

        // Only the reference is stored, so this object and its caller share the same BeamObj.
        this.beam = beam;
    }
}
