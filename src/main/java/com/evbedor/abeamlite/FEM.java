package com.evbedor.abeamlite;

public class FEM {

    // Left and Right Fixed End Moments
    public float left;
    public float right;
    // Left and Right Fixed End Reactions
    public float leftR;
    public float rightR;

}
