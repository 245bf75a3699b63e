/*
 * Holds a distance with separate left and right rotations, all starting at zero.
 */
package com.evbedor.abeamlite.calculate;

public class NodeDisplacement {
    public double distance = 0;
    public double rotationL = 0;
    public double rotationR = 0;
}
