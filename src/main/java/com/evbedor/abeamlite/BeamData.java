/*
 * Plain mutable record for one position x along the beam, with public values, flags, support data
 * and a screen Rect.
 */
package com.evbedor.abeamlite;

import android.graphics.Rect;

public class BeamData{
	public double x,deflection,moment,shear,adjReaction,adjMoment,adjShear;
	public String supportNo;
	public boolean isReaction, isMaxMoment, isExtra, isMoment, isLoad;
	public int supportType, atSpan;
	public Rect rectText;
	public BeamData(double x){
		this.x = x;
	}
	public BeamData(){
		
	}
}
