package com.ixnonix.app.entity;

import java.io.Serializable;

// A pest or disease reference photo (mListSickPetPhoto). Strings default to empty.
public class SickPetPhoto implements Serializable {

    public String PhotoPath = "";
    public String SickName = "";
    public String Note = "";
    public String description = "";
}
