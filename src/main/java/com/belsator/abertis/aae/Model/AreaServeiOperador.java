/*
 * Upper-case String constants; three repeat AreaServeiMarca values with identical text.
 */
package com.belsator.abertis.aae.Model;

public class AreaServeiOperador {

    public static final String REPSOL = "REPSOL";
    public static final String PETRONOR = "PETRONOR";
    public static final String CEPSA = "CEPSA";
    public static final String GALP = "GALP";
}
