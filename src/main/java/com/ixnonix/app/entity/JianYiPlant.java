package com.ixnonix.app.entity;

// One host plant row of the potato beetle survey. Strings default to empty.
public class JianYiPlant {

    public String PlantName = "";
    public String IArea = "";
    public String ILand = "";
    public String DArea = "";
    public String Adult = "";
    public String Larva = "";
}
