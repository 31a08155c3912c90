package com.ixnonix.app.entity;

// A map overlay in the layer list.
public class Layer {

    public String layerName;
    public int legend;
    public boolean selected;
}
