/*
 * Reads a point of interest whose details are packed into the inherited info string as
 * pipe-separated fields. Each getter asks getInfoSplited for one position, named by the static
 * index constants, and gets that field or "-". getDirecion joins positions 1 to 4 into one address
 * and skips repeated parts.
 */
package com.belsator.abertis.aae.Model;

public class PoiGAS extends Poi{

    /**
     * The pipe is escaped because String.split takes a regular expression, where a bare pipe
     * matches the empty string and would split between every character.
     */
    public static final String PIPE_SPLIT = "\\|";
    /**
     * These are zero-based positions in the split info. getDirecion uses positions 1 to 4, and the
     * getters below use 6 to 16.
     */
    public static int HORARIO = 6;
    public static int TIPO_VENTA = 7;
    public static int PRECIO_GASOLINA_95 = 8;
    public static int PRECIO_GASOLEO_A = 9;
    public static int PRECIO_BIOETANOL = 10;
    public static int PRECIO_BIODIESEL = 11;
    public static int PRECIO_GAS_NATURAL = 12;
    public static int PRECIO_GASOLINA_98 = 13;
    public static int PRECIO_BIOALCOHOL = 14;
    public static int PRECIO_NUEVO_GASOLEO_A = 15;
    public static int ESTER_METALICO = 16;

    public PoiGAS(String id, String category, String title, String address, double latitude, double longitude) {
        super(id, category, title, address, latitude, longitude);
    }

    public PoiGAS(String id, String category, String title, String normalizedTitle, String address, double latitude, double longitude) {
        super(id, category, title, normalizedTitle, address, latitude, longitude);
    }

    public PoiGAS(String id, String category, String title, String normalizedTitle, double latitude, double longitude, int distance) {
        super(id, category, title, normalizedTitle, latitude, longitude, distance);
    }

    /**
     * getDistance() is unboxed with intValue, so the source poi must have a non-null distance.
     */
    public PoiGAS(Poi poi) {
        super(poi.getId(),poi.getCategory(),poi.getTitle(),poi.getInfo(),poi.getLatitude(),poi.getLongitude(),poi.getDistance().intValue());

    }

    public String getDirecion(){
        // Example: info "x|Main St|Town|Town|Region" first gives "Main St, Town". Position 3 adds
        // nothing because it equals position 2 ignoring case, and position 4 differs from 3,
        // giving "Main St, Town, Region".
        String direcion = getInfoSplited(1) +", "+getInfoSplited(2);
        direcion += (getInfoSplited(2).equalsIgnoreCase(getInfoSplited(3))?"":", "+getInfoSplited(3));

        direcion += (getInfoSplited(3).equalsIgnoreCase(getInfoSplited(4))?"":", "+getInfoSplited(4));
        return direcion;
    }

    public String getHorario() {
        return getInfoSplited(HORARIO);
    }

    public String getTipoVenta() {
        return getInfoSplited(TIPO_VENTA);
    }

    public String getPrecioGasolina95() {
        return getInfoSplited(PRECIO_GASOLINA_95);
    }

    public String getPrecioGasoleoA() {
        return getInfoSplited(PRECIO_GASOLEO_A);
    }

    public String getPrecioBioetanol() {
        return getInfoSplited(PRECIO_BIOETANOL);
    }

    public String getPrecioBiodiesel() {
        return getInfoSplited(PRECIO_BIODIESEL);
    }

    public String getPrecioGasNatural() {
        return getInfoSplited(PRECIO_GAS_NATURAL);
    }

    public String getPrecioGasolina98() {
        return getInfoSplited(PRECIO_GASOLINA_98);
    }

    public String getPrecioBioAlcohol() {
        return getInfoSplited(PRECIO_BIOALCOHOL);
    }

    public String getPrecioNuevoGasoleoA() {
        return getInfoSplited(PRECIO_NUEVO_GASOLEO_A);
    }

    public String getEsterMetalico() {
        return getInfoSplited(ESTER_METALICO);
    }

    // Returns the i-th pipe-separated field of the info, or "-" if missing
    private String getInfoSplited(int i){
        try {
            // split drops trailing empty strings, so an empty last field counts as missing and
            // yields "-". A null info throws here and is caught below.
            String coms[] = getInfo().split(PIPE_SPLIT);
            if(coms.length > i){
                return coms[i];
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "-";
    }

}
