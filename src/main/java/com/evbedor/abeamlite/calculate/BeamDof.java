/*
 * Holds an int num and a Boolean res, both set by the constructor.
 */
package com.evbedor.abeamlite.calculate;

public class BeamDof {
    public int num =0;
    public Boolean res = false;
    public BeamDof(int num, Boolean res){
        this.num = num;
        this.res = res;
    }
}
