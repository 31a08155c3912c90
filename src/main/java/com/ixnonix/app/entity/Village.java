package com.ixnonix.app.entity;

import java.util.ArrayList;
import java.util.List;

// A village with its planted crops (SubmitPlantActivity).
public class Village {

    public String villageName;
    public boolean isComplete;
    public List<Crop> crops = new ArrayList<>();
}
