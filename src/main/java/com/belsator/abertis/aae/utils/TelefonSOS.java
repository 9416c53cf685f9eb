package com.belsator.abertis.aae.utils;

/**
 * The SOS phone to call: by road and PK on the network, else the one the server gives, else the
 * general emergency number.
 */
public class TelefonSOS {

    public static class Telefon {
        public String telf;
        public String name;

        public Telefon(String telf, String name) {
            this.telf = telf;
            this.name = name;
        }
    }

    /**
     * General emergency number.
     */
    public static final String EMERGENCIES = "112";

    /**
     * Road, first PK, last PK, phone, name.
     */
    private static final Object[][] TELEFONS = {
            {"AP-7", 100, 120, EMERGENCIES, "SOS AP-7"},
    };

    /**
     * The phone of the road's stretch holding the PK; the general one for an unknown road or PK.
     */
    public static Telefon getTelf(String roadId, int pk) {
        for (Object[] t : TELEFONS) {
            if (((String) t[0]).equalsIgnoreCase(roadId) && pk >= (Integer) t[1] && pk <= (Integer) t[2]) {
                return new Telefon((String) t[3], (String) t[4]);
            }
        }
        return new Telefon(EMERGENCIES, EMERGENCIES);
    }

    /**
     * The given phone; the general one when it is blank.
     */
    public static Telefon getTelf(String phone) {
        if (StringUtils.isEmptyTrim(phone)) return new Telefon(EMERGENCIES, EMERGENCIES);
        return new Telefon(phone.trim(), phone.trim());
    }
}
