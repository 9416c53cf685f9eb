package com.belsator.abertis.aae.utils;

/**
 * ISO 639-1 language codes, as Locale.getLanguage() gives them.
 */
public class ISO639_1 {

    public static final String Catalan = "ca";
    public static final String Spanish = "es";
    public static final String English = "en";
}
