/*
 * Picks one set of unit labels (length, force, moment, distributed load, modulus, second moment)
 * from the beam's unitPoint text, then asks BeamFunction.getK for a factor for each label; every
 * branch sets all six labels, so the initial values never survive construction.
 */
package com.evbedor.abeamlite.calculate;

import com.evbedor.abeamlite.Beam;
import com.evbedor.abeamlite.BeamFunction;

public class BaseK {
    public double kX = 1, kF = 1, kM = 1, kDL = 1, kE = 1, kI = 1;
    public String uX = "", uF = "", uM = "", uDL= "", uE= "", uI = "";
    public BaseK(Beam curBeam){
        // Matching is by substring and in order, so text containing "g" or "ton" takes the kg set
        // even if it also contains "N"; text matching neither falls through to kip and ft.
        if (curBeam.unitPoint.contains("g") || curBeam.unitPoint.contains("ton") ){
            // Metric
            uX = "m";
            uF = "kg";
            uM = "kg-m";
            uDL = "kg/m";
            uE = "kg/m\u00B2";
            uI = "m\u2074";
        }else if(curBeam.unitPoint.contains("N")){
            // SI
            uX = "m";
            uF = "kN";
            uM = "kN-m";
            uDL = "kN/m";
            uE = "kN/m\u00B2";
            uI = "m\u2074";
        }else {
            // Anglo
            uX = "ft";
            uF = "kip";
            uM = "kip-ft";
            uDL = "kip/ft";
            uE = "kip/ft\u00B2";
            uI = "ft\u2074";
        }
        BeamFunction beamFunction = new BeamFunction();
        kX = beamFunction.getK(uX);
        kF = beamFunction.getK(uF);
        kM = beamFunction.getK(uM);
        kDL = beamFunction.getK(uDL);
        kE = beamFunction.getK(uE);
        kI = beamFunction.getK(uI);
    }
}
