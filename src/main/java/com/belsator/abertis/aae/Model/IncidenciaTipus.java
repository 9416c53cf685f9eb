/*
 * Holds two sets of string constants naming incident kinds, with no state or methods of its own.
 */
package com.belsator.abertis.aae.Model;

public class IncidenciaTipus {
    /**
     * The first set uses one-letter codes, each distinct, so a single character identifies the
     * kind.
     */
    public static final String ACCIDENTS = "A";
    public static final String INCIDENCIA_METEOROLOGICA = "M";
    public static final String INCIDENCIA_OBJECTE = "C";
    public static final String VEHICLE_VORERA = "V";
    public static final String OBRES = "O";
    public static final String RETENCIONS = "R";
    public static final String INCIDENCIES = "I";
    public static final String NIVELL_SERVEI = "N";

    /**
     * The second set uses word values, and each constant's name matches its value exactly.
     */
    public static final String Accident = "Accident";
    public static final String AbnormalTraffic = "AbnormalTraffic";
    public static final String VehicleObstruction = "VehicleObstruction";
    public static final String EnvirontmentalObstruction = "EnvirontmentalObstruction";
    public static final String GeneralObstruction = "GeneralObstruction";
    public static final String NetworkManagement = "NetworkManagement";

}
