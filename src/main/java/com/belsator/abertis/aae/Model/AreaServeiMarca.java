/*
 * Holds public static String constants in upper case, with no behaviour of its own.
 */
package com.belsator.abertis.aae.Model;

public class AreaServeiMarca {

    public static final String REPSOL = "REPSOL";
    public static final String CAFECAFE = "CAFECAFE";
    /**
     * Two constant names differ from their values: SELF_SERVICES holds a hyphen and THE_MARKET a
     * space, so matching text must use the value, not the name. Three values repeat ones in
     * AreaServeiOperador.
     */
    public static final String SELF_SERVICES = "SELF-SERVICES";
    public static final String OXIGENO = "OXIGENO";
    public static final String CAFEDIROMA = "CAFEDIROMA";
    public static final String PETRONOR = "PETRONOR";
    public static final String PAUSA = "PAUSA";
    public static final String AIREA = "AIREA";
    public static final String AUTOGRILL = "AUTOGRILL";
    public static final String COMO = "COMO";
    public static final String CIAO = "CIAO";
    public static final String ARS = "ARS";
    public static final String BURGERKING = "BURGERKING";
    public static final String CEPSA = "CEPSA";
    public static final String MEDAS = "MEDAS";
    public static final String THE_MARKET = "THE MARKET";
}
