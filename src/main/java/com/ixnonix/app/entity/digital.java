package com.ixnonix.app.entity;

// Morbidity summary figures (HTML strings) of getQueryMorbidityCountry.
public class digital {

    public String SumNumber;
    public String SurveyNumber;
    public String AllSuNumber;
    public String Disease;
    public String ANumber;
    public String SuNumber;
}
