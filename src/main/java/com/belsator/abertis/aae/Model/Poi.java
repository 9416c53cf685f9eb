/*
 * Models a map point with a category code, optional subcategory, title, info text, coordinates, a
 * draw rank and an optional distance, and turns its codes into Google Maps marker descriptors and
 * drawable ids. The constructors store the fields, derive zIndex from the category (the distance
 * constructor uses 0 instead) and then strip the title prefix from info, so the colour checks read
 * info that is already trimmed. The marker, CDM marker, icon and rank lookups each walk an ordered
 * chain of category tests where the first match wins. Static category predicates are shared by the
 * instance methods and the static icon lookup. Points sort by distance, with those lacking one
 * placed last.
 */
package com.belsator.abertis.aae.Model;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belsator.abertis.aae.R;

import java.io.Serializable;

/**
 * Serializable works because every field is a String, a primitive or an Integer; any new field
 * must also be serializable or writing the object will fail.
 */
public class Poi implements Serializable, Comparable<Poi> {

    private String id;
    private String category;
    private String subcategory;
    private String title;
    private String info;
    private double latitude;
    private double longitude;
    /**
     * Rank used for drawing order. calculatezIndex sets it from the category in two of the
     * constructors, and it is not recomputed when setCategory later changes the category.
     */
    private int zIndex;

    /**
     * Returns null until the distance constructor or setDistance supplies a value, so callers that
     * unbox the result must check for null first.
     */
    public Integer getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * Boxed so that null can mean "no distance"; compareTo relies on this to sort such points
     * after all others.
     */
    private Integer distance;


    /**
     * Leaves subcategory and distance null. category must be non-null before calculatezIndex runs,
     * because every test there calls category.equals. info must be non-null for modifyInfo unless
     * category is "U".
     */
    public Poi(String id, String category, String title, String info, double latitude, double longitude) {
        this.id = id;
        this.category = category;
        this.title = title;
        this.info = info;
        this.latitude = latitude;
        this.longitude = longitude;
        // zIndex is derived from category, so it can only be computed after category has been
        // assigned.
        this.zIndex = calculatezIndex();

        // Runs last because it reads title, category and info, and it rewrites info.
        modifyInfo();
    }

    /**
     * Same as the first constructor but also keeps subcategory. calculateMarker reads subcategory
     * for "TOMRET", "U" and "METEO" points, and calculateMarkerMeteo reads it directly.
     */
    public Poi(String id, String category, String subcategory, String title, String info, double latitude, double longitude) {
        this.id = id;
        this.category = category;
        this.subcategory = subcategory;
        this.title = title;
        this.info = info;
        this.latitude = latitude;
        this.longitude = longitude;
        this.zIndex = calculatezIndex();

        modifyInfo();
    }

    /**
     * Skips calculatezIndex and sets zIndex to 0, the same value calculatezIndex gives unlisted
     * categories, so these points share that rank whatever their category. subcategory stays null.
     */
    public Poi(String id, String category, String title, String info, double latitude, double longitude, int distance) {
        this.id = id;
        this.category = category;
        this.title = title;
        this.info = info;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance =distance;
        this.zIndex = 0;

        modifyInfo();
    }

    /**
     * For any category other than "U", cuts info down to the text after the first occurrence of
     * the title followed by ". ". Example: title "Area Nord" and info "Area Nord. Open 24h" give
     * "Open 24h"; if that text is absent, info is kept as is. A null category also takes this
     * branch. Calling it again cuts once more if the remaining text still holds the prefix.
     */
    public void modifyInfo() {
        if (!"U".equals(category)) {
            String cat = title + ". ";
            // indexOf is case-sensitive and finds only the first match. Everything before that
            // match is dropped, not just the title: "Km 12 Area Nord. Open" also becomes "Open".
            int indexOf = info.indexOf(cat);

            if (indexOf >= 0) {
                // indexOf + cat.length() is at most info.length(), so the substring stays in
                // range. The result is empty when info ends with the prefix.
                info = info.substring(indexOf + cat.length(), info.length());
            }
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    /**
     * A later category change does not update zIndex or re-run modifyInfo. Markers and icons are
     * computed on each call, so they do follow the new value.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Builds a new descriptor on every call from the current category, subcategory and info;
     * nothing is cached.
     */
    public BitmapDescriptor getMarker() {
        return calculateMarker();
    }

    /**
     * active picks the "_high" drawable for the categories that have one. For the other categories
     * both states return the same default marker.
     */
    public BitmapDescriptor getMarkerCDM(boolean active) {
        return calculateMarkerCDM(active);
    }

    public int getzIndex() {
        return zIndex;
    }

    public void setzIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public String getInfo() {
        return info;
    }

    /**
     * Stores the text as given, without the title stripping the constructors apply; the colour
     * checks in calculateMarker read it directly.
     */
    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Returns a drawable resource id, or 0 when the category has none, so callers must check for 0
     * before using it as a resource.
     */
    public int getIcon() {
        return calculateIcon();
    }

    /**
     * Inclusive on all four edges, so a point lying exactly on a corner counts as inside.
     * Longitude is tested as a plain range from southwest to northeast, so a box whose southwest
     * longitude is greater than its northeast longitude contains no point.
     */
    public boolean isInsideBbox(LatLngBounds latLngBounds){
        if((latLngBounds.southwest.longitude <= this.longitude) && (this.longitude <= latLngBounds.northeast.longitude)) {
            if((latLngBounds.southwest.latitude <= this.latitude) && (this.latitude <= latLngBounds.northeast.latitude)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests categories in the same order as calculateMarker, and the first match wins. The groups
     * matched by "D00CAM", isRadar, the code list below, isObres, isAccident and isIncidencia
     * return defaultMarker(0) for both states, as do "C017" and "9CUEPL".
     */
    private BitmapDescriptor calculateMarkerCDM(boolean active) {
        if (category.equals("D00CAM")) {
            if (active) {
                return BitmapDescriptorFactory.defaultMarker(0);
            } else {
                return BitmapDescriptorFactory.defaultMarker(0);
            }
        }
        if (isRadar()) {
            if (active) {
                return BitmapDescriptorFactory.defaultMarker(0);
            } else {
                return BitmapDescriptorFactory.defaultMarker(0);
            }
        }
        // This list is isRetencio's three codes plus "TOMRET", so all four share one branch here,
        // unlike in calculateMarker.
        if (category.equals("9CURET") || category.equals("D00A2") || category.equals("082A2") || category.equals("TOMRET")) {
            if (active) {
                return BitmapDescriptorFactory.defaultMarker(0);
            } else {
                return BitmapDescriptorFactory.defaultMarker(0);
            }
        }
        if (isObres()) {
            if (active) {
                return BitmapDescriptorFactory.defaultMarker(0);
            } else {
                return BitmapDescriptorFactory.defaultMarker(0);
            }
        }

        if (isAccident()) {
            if (active) {
                return BitmapDescriptorFactory.defaultMarker(0);
            } else {
                return BitmapDescriptorFactory.defaultMarker(0);
            }
        }

        if (isIncidencia()) {
            if (active) {
                return BitmapDescriptorFactory.defaultMarker(0);
            } else {
                return BitmapDescriptorFactory.defaultMarker(0);
            }
        }

        // From here on, each category with its own drawables has a plain version and a "_high"
        // version, and active selects the "_high" one.
        if (category.equals("9CUASE")) {
            if (active){
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_cerca_area_servicio_high);
            }
            else{
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_cerca_area_servicio);
            }
        }

        if (category.equals("C001") || category.equals("D00GAS")) {
            if (active){
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_cerca_gasolineres_high);
            }
            else{
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_cerca_gasolineres);
            }
        }

        if (category.equals("C028")) {
            if (active){
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_cerca_taller_high);
            }
            else{
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_cerca_taller);
            }
        }

        if (category.equals("C017")) {
            if (active){
                return BitmapDescriptorFactory.defaultMarker(0);
            }
            else{
                return BitmapDescriptorFactory.defaultMarker(0);
            }
        }

        if (category.equals("9CUTRP")) {
            if (active){
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_cerca_truckpark_high);
            }
            else{
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_cerca_truckpark);
            }
        }

        if (category.equals("9CUEPL")) {
            if (active){
                return BitmapDescriptorFactory.defaultMarker(0);
            }
            else{
                return BitmapDescriptorFactory.defaultMarker(0);
            }
        }

        if (category.equals("C037")) {
            if (active){
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_cerca_punto_interes_high);
            }
            else{
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_cerca_punto_interes);
            }
        }

        if (category.equals("C014")) {
            if (active){
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_cerca_restaurantes_high);
            }
            else{
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_cerca_restaurantes);
            }
        }

        if (category.equals("C013")) {
            if (active){
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_cerca_hoteles_high);
            }
            else{
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_cerca_hoteles);
            }
        }

        if (category.equals("C022")) {
            if (active){
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_cerca_playas_high);
            }
            else{
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_cerca_playas);
            }
        }

        if (category.equals("9CUESQ")) {
            if (active){
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_cerca_esqui_high);
            }
            else{
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_cerca_esqui);
            }
        }

        if (category.equals("C029")) {
            if (active){
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_cerca_oficinas_turismo_high);
            }
            else{
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_cerca_oficinas_turismo);
            }
        }

        if (category.equals("9CULLO")) {
            if (active){
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_cerca_alquiler_vehiculos_high);
            }
            else{
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_cerca_alquiler_vehiculos);
            }
        }

        if (category.equals("C045")) {
            if (active){
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_cerca_parque_atracciones_high);
            }
            else{
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_cerca_parque_atracciones);
            }
        }

        // Any category not tested above gets the default hue-0 marker, including "D00PLA", "METEO"
        // and "U", which do have markers in calculateMarker.
        return BitmapDescriptorFactory.defaultMarker(0);
    }


    /**
     * An ordered chain where the first matching test wins, so a code that matches an earlier test
     * never reaches later ones. Only the "TOMOBS", "TOMCLO" and "TOMACC" tests ignore case; all
     * other category tests are exact.
     */
    private BitmapDescriptor calculateMarker() {
        if (category.equals("D00CAM")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.marker_camares);
        }

        if (isRadar()) {
            return BitmapDescriptorFactory.fromResource(R.drawable.marker_radars);
        }

        if (category.equalsIgnoreCase("TOMOBS")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.ic_obstruccion_tomtom);
        }

        if (category.equalsIgnoreCase("TOMCLO")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.ic_prohibido_tomtom);
        }

        if (category.equalsIgnoreCase("TOMACC")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.marker_accidents_small_red);
        }

        // isRetencio points are coloured from text in info, tested yellow, orange, red, then
        // black. Example: info holding both "Nivel VERDE" and "Nivel ROJO" yields the yellow
        // marker because isYellowIcon is tried first. Info with none of the phrases falls back to
        // red.
        if (isRetencio()) {
            if (isYellowIcon()) {
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_retencions_small_yellow);
            }

            if (isOrangeIcon()) {
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_retencions_small_orange);
            }

            if (isRedIcon()) {
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_retencions_small_red);
            }

            if (isBlackIcon()) {
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_retencions_small_black);
            }

            return BitmapDescriptorFactory.fromResource(R.drawable.marker_retencions_small_red);
        }

        // "TOMRET" is not in isRetencio, so it arrives here and is coloured by subcategory
        // instead, compared ignoring case; any other subcategory gives red. subcategory must be
        // non-null by this point.
        if (category.equals("TOMRET")) {
            if (subcategory.equalsIgnoreCase("queueingTraffic")){
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_retencions_small_orange);
            }
            if (subcategory.equalsIgnoreCase("slowTraffic")){
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_retencions_small_yellow);
            }
            return BitmapDescriptorFactory.fromResource(R.drawable.marker_retencions_small_red);
        }

        if (isObres()) {
            return BitmapDescriptorFactory.fromResource(R.drawable.marker_obres_small_red);
        }

        if (isAccident()) {
            return BitmapDescriptorFactory.fromResource(R.drawable.marker_accidents_small_red);
        }

        if (isIncidencia()) {
            return BitmapDescriptorFactory.fromResource(R.drawable.marker_incidencia_small_red);
        }

        if (category.equals("9CUASE")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.marker_area_servei);
        }

        if (category.equals("C001") || category.equals("D00GAS")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.marker_gasolineras);
        }

        if (category.equals("C028")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.marker_taller);
        }

        if (category.equals("C017")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.marker_puertos_montana);
        }

        if (category.equals("9CUTRP")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.marker_truckpark);
        }

        if (category.equals("9CUEPL")) {
            return BitmapDescriptorFactory.defaultMarker(0);
        }

        if (category.equals("C037")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.marker_punto_interes);
        }

        if (category.equals("C014")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.marker_restaurantes);
        }

        if (category.equals("C013")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.marker_hoteles);
        }

        if (category.equals("D00PLA")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.marker_playas);
        }

        if (category.equals("C022")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.marker_playas2);
        }

        if (category.equals("9CUESQ")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.marker_esqui);
        }

        if (category.equals("C029")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.marker_oficinas_turismo);
        }

        if (category.equals("9CULLO")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.marker_alquiler_vehiculos);
        }

        if (category.equals("C045")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.marker_parque_atracciones);
        }

        // Delegates to calculateMarkerMeteo, which picks the drawable from subcategory.
        if (category.equals("METEO")) {
            return calculateMarkerMeteo();
        }

        // For "U" points the subcategory code picks the marker, ignoring case. Several codes share
        // a drawable: "R" and "RM" give yellow, and "A", "AL" and "AG" all give the red accident
        // marker.
        if (category.equals("U")) {
            if (subcategory.equalsIgnoreCase("D")) {
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_animal_calzada);
            }

            if (subcategory.equalsIgnoreCase("C")) {
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_objeto_calzada);
            }

            if (subcategory.equalsIgnoreCase("V")) {
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_averia_vehiculo);
            }

            if (subcategory.equalsIgnoreCase("R") || subcategory.equalsIgnoreCase("RM")) {
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_retencions_small_yellow);
            }

            if (subcategory.equalsIgnoreCase("RI")) {
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_retencions_small_orange);
            }

            if (subcategory.equalsIgnoreCase("RP")) {
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_retencions_small_red);
            }

            if (subcategory.equalsIgnoreCase("A") || subcategory.equalsIgnoreCase("AL")) {
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_accidents_small_red);
            }

            if (subcategory.equalsIgnoreCase("AG")) {
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_accidents_small_red);
            }

            if (subcategory.equalsIgnoreCase("X")) {
                return BitmapDescriptorFactory.fromResource(R.drawable.marker_radars);
            }

            BitmapDescriptorFactory.defaultMarker(0);
        }
        // Reached by any category with no test above, and by "U" points whose subcategory matched
        // none of the codes.
        return BitmapDescriptorFactory.defaultMarker(0);
    }

    public boolean isIncidencia() {
        return isIncidencia(category);
    }

    /**
     * The static form lets callers test a category string without a Poi; calculateIcon uses it
     * this way. A null category throws NullPointerException because equals is called on it.
     */
    public static boolean isIncidencia(String category) {
        return category.equals("9CUINC") || category.equals("D00A5") || category.equals("082A5");
    }

    public boolean isAccident() {
        return isAccident(category);
    }

    public static boolean isAccident(String category) {
        return category.equals("9CUACC");
    }

    public boolean isRadar() {
        return isRadar(category);
    }

    public static boolean isRadar(String category) {
        return category.equals("D00RAD");
    }

    public boolean isObres() {
        return isObres(category);
    }

    /**
     * Same four codes that calculatezIndex and calculateIcon list inline for their rank 7 and
     * ic_obras branches.
     */
    public static boolean isObres(String category) {
        return category.equals("9CUOBR") || category.equals("D00A3") || category.equals("082A3") || category.equals("TOMOBR");
    }

    public boolean isRetencio() {
        return isRetencio(category);
    }

    /**
     * Does not include "TOMRET", unlike the matching lists in calculateMarkerCDM, calculatezIndex
     * and calculateIcon. That is why TOMRET points get subcategory-based colours in
     * calculateMarker.
     */
    public static boolean isRetencio(String category) {
        return category.equals("9CURET") || category.equals("D00A2") || category.equals("082A2");
    }

    /**
     * The colour checks are case-sensitive substring searches over info. Because modifyInfo has
     * already trimmed info, a phrase that appeared only before the title prefix is not seen. A
     * null info throws NullPointerException.
     */
    public boolean isBlackIcon() {
        return info.indexOf("Nivel NEGRO") > -1 || info.indexOf("Nivell NEGRE") > -1 || info.indexOf("CALÇADA TALLADA") > -1;
    }

    /**
     * calculateMarker tries this after isYellowIcon and isOrangeIcon, so it only decides the
     * colour when neither of those matched.
     */
    public boolean isRedIcon() {
        return info.indexOf("Nivel ROJO") > -1 || info.indexOf("Nivell VERMELL") > -1 || info.indexOf("Nivell CONGESTIÓ") > -1;
    }

    public boolean isOrangeIcon() {
        return info.indexOf("Nivel AMARILLO") > -1 || info.indexOf("Nivell GROC") > -1 ||
                info.indexOf("Nivell RETENCIONS") > -1 || info.indexOf("Nivell RETENCIONS") > -1;
    }

    /**
     * calculateMarker tries this first, so its phrases win over any other level phrases present in
     * the same text.
     */
    public boolean isYellowIcon() {
        return info.indexOf("Nivel VERDE") > -1 || info.indexOf("Nivell VERD") > -1 ||
                info.indexOf("Nivel INTENSO") > -1 || info.indexOf("Nivell INTENS") > -1;
    }

    /**
     * Maps each listed subcategory code to the meteo_ drawable with the same digits. The
     * comparison is by text, so "11" does not match "011", and any unlisted code gets the default
     * marker. subcategory must be non-null.
     */
    private BitmapDescriptor calculateMarkerMeteo() {
        if (subcategory.equalsIgnoreCase("011")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_011);
        }

        if (subcategory.equalsIgnoreCase("012")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_012);
        }

        if (subcategory.equalsIgnoreCase("013")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_013);
        }

        if (subcategory.equalsIgnoreCase("014")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_014);
        }

        if (subcategory.equalsIgnoreCase("015")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_015);
        }

        if (subcategory.equalsIgnoreCase("016")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_016);
        }

        if (subcategory.equalsIgnoreCase("017")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_017);
        }

        if (subcategory.equalsIgnoreCase("023")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_023);
        }

        if (subcategory.equalsIgnoreCase("024")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_024);
        }

        if (subcategory.equalsIgnoreCase("025")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_025);
        }

        if (subcategory.equalsIgnoreCase("026")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_026);
        }

        if (subcategory.equalsIgnoreCase("033")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_033);
        }

        if (subcategory.equalsIgnoreCase("034")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_034);
        }

        if (subcategory.equalsIgnoreCase("035")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_035);
        }

        if (subcategory.equalsIgnoreCase("036")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_036);
        }

        if (subcategory.equalsIgnoreCase("043")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_043);
        }

        if (subcategory.equalsIgnoreCase("044")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_044);
        }

        if (subcategory.equalsIgnoreCase("045")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_045);
        }

        if (subcategory.equalsIgnoreCase("046")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_046);
        }

        if (subcategory.equalsIgnoreCase("051")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_051);
        }

        if (subcategory.equalsIgnoreCase("052")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_052);
        }

        if (subcategory.equalsIgnoreCase("053")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_053);
        }

        if (subcategory.equalsIgnoreCase("054")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_054);
        }

        if (subcategory.equalsIgnoreCase("061")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_061);
        }

        if (subcategory.equalsIgnoreCase("062")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_062);
        }

        if (subcategory.equalsIgnoreCase("063")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_063);
        }

        if (subcategory.equalsIgnoreCase("064")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_064);
        }

        if (subcategory.equalsIgnoreCase("071")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_071);
        }

        if (subcategory.equalsIgnoreCase("072")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_072);
        }

        if (subcategory.equalsIgnoreCase("073")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_073);
        }

        if (subcategory.equalsIgnoreCase("074")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.meteo_074);
        }

        return BitmapDescriptorFactory.defaultMarker(0);
    }

    /**
     * Ranks categories for draw order, first match wins: isRetencio codes plus "TOMRET" 10,
     * isAccident 9, isIncidencia 8, isObres codes 7, isRadar 6, "D00CAM" 5, then 4, 3, 2 and 1 for
     * the next four tests, and 0 otherwise. If used as a Google Maps marker zIndex, higher values
     * draw on top.
     */
    private int calculatezIndex() {
        if (category.equals("D00CAM")) {
            return 5;
        }

        if (isRadar()) {
            return 6;
        }

        if (category.equals("9CURET") || category.equals("D00A2") || category.equals("082A2") || category.equals("TOMRET")) {
            return 10;
        }

        if (category.equals("9CUOBR") || category.equals("D00A3") || category.equals("082A3") || category.equals("TOMOBR")) {
            return 7;
        }

        if (isAccident()) {
            return 9;
        }

        if (isIncidencia()) {
            return 8;
        }

        if (category.equals("9CUASE")) {
            return 4;
        }

        if (category.equals("C001") || category.equals("D00GAS")) {
            return 3;
        }

        if (category.equals("C028")) {
            return 2;
        }

        if (category.equals("C017")) {
            return 1;
        }

        return 0;
    }

    private int calculateIcon() {
        return calculateIcon(category);
    }

    /**
     * Returns an Android drawable resource id chosen by category, with the first match winning. It
     * returns 0 for "9CUEPL" and for any unlisted category; 0 is never a valid resource id, so
     * callers can treat it as "no icon".
     */
    public static int calculateIcon(String category) {
        if (category.equals("D00CAM")) {
            return R.drawable.ic_camaras;
        }

        // Only these three tests ignore case. "TOMACC" reuses the red accident marker drawable
        // rather than an ic_ icon.
        if(category.equalsIgnoreCase("TOMOBS")){
            return R.drawable.ic_obstruccion_tomtom;
        }

        if(category.equalsIgnoreCase("TOMCLO")){
            return R.drawable.ic_prohibido_tomtom;
        }

        if(category.equalsIgnoreCase("TOMACC")){
            return R.drawable.marker_accidents_small_red;
        }

        if (isRadar(category)) {
            return R.drawable.ic_radares;
        }

        if (category.equals("9CURET") || category.equals("D00A2") || category.equals("082A2") || category.equals("TOMRET")) {
            return R.drawable.ic_retencions;
        }

        if (category.equals("9CUOBR") || category.equals("D00A3") || category.equals("082A3") || category.equals("TOMOBR")) {
            return R.drawable.ic_obras;
        }

        if (isAccident(category)) {
            return R.drawable.ic_accidentes;
        }

        if (isIncidencia(category)) {
            return R.drawable.ic_incidentes;
        }

        if (category.equals("9CUASE")) {
            return R.drawable.ic_areas_servicio;
        }

        if (category.equals("C001") || category.equals("D00GAS")) {
            return R.drawable.ic_gasolineras;
        }

        if (category.equals("C028")) {
            return R.drawable.ic_talleres;
        }

        if (category.equals("C017")) {
            return R.drawable.ic_montana;
        }

        if (category.equals("9CUTRP")) {
            return R.drawable.ic_truck;
        }

        if (category.equals("9CUEPL")) {
            return 0;
        }

        if (category.equals("C037")) {
            return R.drawable.ic_turismo_header;
        }

        if (category.equals("C014")) {
            return R.drawable.ic_restaurantes;
        }

        if (category.equals("C013")) {
            return R.drawable.ic_hoteles;
        }

        // "D00PLA" and "C022" share ic_playas here, although calculateMarker gives them different
        // markers.
        if (category.equals("D00PLA")) {
            return R.drawable.ic_playas;
        }

        if (category.equals("C022")) {
            return R.drawable.ic_playas;
        }

        if (category.equals("9CUESQ")) {
            return R.drawable.ic_esqui;
        }

        if (category.equals("C029")) {
            return R.drawable.ic_oficinas;
        }

        if (category.equals("9CULLO")) {
            return R.drawable.ic_alquiler;
        }

        if (category.equals("C045")) {
            return R.drawable.ic_parques;
        }

        return 0;
    }

    /**
     * Sorts by ascending distance. Points without a distance sort after those with one and
     * compare as equal to each other.
     */
    @Override
    public int compareTo(Poi poi) {
        // Example: distances 300, null and 120 sort to 120, 300, null.
        if (this.distance == null)
            return poi.getDistance() == null ? 0 : 1;
        if (poi.getDistance() == null)
            return -1;

        // Integer.compareTo compares numerically without subtracting, so large or negative
        // distances cannot overflow the result.
        return this.distance.compareTo(poi.getDistance());
    }

}
