/*
 * Plain mutable record of one plot point: coordinates plus public flags, type codes and a note.
 */
package com.evbedor.abeamlite;

public class PlotData {

    public float x;
    public float y;
    public boolean isLabelShear;
    public int loadType;
    public boolean isReaction;
    public boolean isAdjustLoad;
    public boolean isLoad;
    public boolean isExtra;
    public int supportType;
    public String strNote;

}
