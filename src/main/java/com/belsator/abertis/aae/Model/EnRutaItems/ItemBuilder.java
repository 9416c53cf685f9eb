/*
 * Turns server and local data (road exits, incidents, service areas, information panels, truck
 * parks and radars) into Item objects placed by coordinates along a route. Each builder creates
 * two TextViewDistancia views, a main one and a menu copy, from the item's x/y and the current
 * Location. It wraps each view in a layout with an icon and label, then hands the text,
 * coordinates and all four views to the item's constructor. The list builders return an empty list
 * for null input, and several of them skip entries whose name, title or first message is blank.
 * The two incident lists are merged first, then sent by type code to the local or TomTom-style
 * builder.
 */
package com.belsator.abertis.aae.Model.EnRutaItems;

import android.content.Context;
import android.location.Location;
import android.view.Gravity;

import com.belsator.abertis.aae.Model.Acces;
import com.belsator.abertis.aae.Model.AreaServeiId;
import com.belsator.abertis.aae.Model.Equipament;
import com.belsator.abertis.aae.Model.RadarResponse;
import com.belsator.abertis.aae.Model.TomTomInfo;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.layout.AltresItemsVSLayout;
import com.belsator.abertis.aae.layout.EventLayout;
import com.belsator.abertis.aae.layout.IncidenciaGeneralVSLayout;
import com.belsator.abertis.aae.layout.PanellLayout;
import com.belsator.abertis.aae.layout.PanellsVSLayout;
import com.belsator.abertis.aae.layout.RadarVCLayout;
import com.belsator.abertis.aae.layout.RadarVSLayout;
import com.belsator.abertis.aae.layout.SortidaVSLayout;
import com.belsator.abertis.aae.layout.TextViewDistancia;
import com.belsator.abertis.aae.services.GPS.DetectarRadar;
import com.belsator.abertis.aae.sqlite.models.Radar;
import com.belsator.abertis.aae.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Every member is static and the class keeps no state between calls, so each call builds fresh
 * views bound to the Context it is given, and the caller owns the returned lists.
 */
public class ItemBuilder {

    /**
     * These are dimension resource ids, not sizes; they are turned into pixel sizes by
     * getResources().getDimension when a view is created. MITJANA sizes the main distance view of
     * most item kinds, and the smaller sizes go to menu views.
     */
    public static final int DIMEN_TEXT_DISTANCIA_MITJANA = R.dimen.lletra_mitjana_vs_sp;
    public static final int DIMEN_TEXT_DISTANCIA_MITJANA_NORMAL = R.dimen.lletra_mitjana_normal_vs_sp;
    public static final int DIMEN_TEXT_DISTANCIA_NORMAL = R.dimen.lletra_normal_vs_sp;
    public static final int DIMEN_TEXT_DISTANCIA_EXTRA_PETITA = R.dimen.lletra_extra_petita_vs_sp;
    /**
     * lletra_petita_vs_sp is also read directly by both processarRadar overloads to size the main
     * radar view.
     */
    public static final int DIMEN_TEXT_DISTANCIA_PETITA = R.dimen.lletra_petita_vs_sp;


    /**
     * Builds one Sortida per Acces. A null list gives an empty list, and no entry is skipped, so
     * an Acces with an empty name still produces an item.
     */
    public static List<Item> processarSortides(Context context,  List<Acces> llista, Location location) {
        //Create new items from Acces list
        List<Item> items = new LinkedList<>();

        if(llista == null){
            return items;
        }

        for (Acces acces : llista) {
            //Create textviews of event item
            String title = context.getResources().getString(R.string.salida) + (StringUtils.isNotEmptyTrim(acces.getNum()) ? " " + acces.getNum() : "")  + " " + acces.getNom();
            // The main view uses medium text, and x, y and the current location let it show the
            // distance to the exit.
            TextViewDistancia tvPrincipal = new TextViewDistancia(context, title, context.getResources().getDimension(DIMEN_TEXT_DISTANCIA_MITJANA), acces.getX(), acces.getY(), location);
            // The menu copy uses the extra-small size and the constructor with the trailing false
            // flag, as the menu views of the other non-radar builders do.
            TextViewDistancia tvMenu = new TextViewDistancia(context, title, context.getResources().getDimension(DIMEN_TEXT_DISTANCIA_EXTRA_PETITA), acces.getX(), acces.getY(), location, false);
            // Of all the views built in this class, only the exit menu view gets this size
            // increment of 25.
            tvMenu.setIncrementSizeNumber(25);
            //Create layout of event item
            EventLayout textviewLayout = new EventLayout(context);
            // The description is null, so the main layout carries only icon, title and distance
            // view.
            textviewLayout.setUp(R.drawable.ic_salida, title, null, tvPrincipal);
            SortidaVSLayout tvLayoutMenu = new SortidaVSLayout(context);
            // The menu layout receives number and name separately rather than the combined title.
            tvLayoutMenu.setUp(acces.getNum(), acces.getNom(), tvMenu);

            //Create event
            Sortida event = new Sortida(acces.getId() != null && acces.getId().getId() != null ? ""+acces.getId().getId() : "", acces.getX(), acces.getY(), acces.getPk(), acces.getRoad(), acces.getDirection(),
                    title, null, tvPrincipal, textviewLayout, tvMenu, tvLayoutMenu);
            // The item id is the inner id of the Acces id object as text, or an empty string when
            // either level is null, so several exits can share the empty id.
            items.add(event);
        }

        return items;
    }


    /**
     * Merges both incident lists, converts each entry with getItem and drops the entries that come
     * back null. The result is empty when both lists are null.
     */
    public static List<Item> processarIncidencies(Context context, List<com.belsator.abertis.aae.Model.Incidencia> inc1,
                                                  List<com.belsator.abertis.aae.Model.Incidencia> inc2, Location location) {
        //Create new item from Incidencia response
        List<Item> items = new LinkedList<>();
        // unirLlistes appends inc2 into inc1 itself when both are non-null, so the caller's inc1
        // holds inc2's elements as well after this call.
        List<com.belsator.abertis.aae.Model.Incidencia> llistaIncidencies = unirLlistes(inc1, inc2);
        if(llistaIncidencies == null){
            return items;
        }

        for (com.belsator.abertis.aae.Model.Incidencia incidencia : llistaIncidencies) {
            // getItem returns null for a blank title or an unknown code in its generic branch, and
            // for a TomTom name that has no case.
            Item item = getItem(context, incidencia, location);
            if(item!=null) {
                items.add(item);
            }
        }
        return items;
    }


    /**
     * Builds one AreaServei item per entry through the longer getAreaServei overloads, forwarding
     * every brand, amenity, schedule and price field.
     */
    public static List<Item> processarAreasServei(Context context, List<com.belsator.abertis.aae.Model.AreaServei> llista, Location location) {
        //Create new item from AreasServei response
        List<Item> items = new LinkedList<>();
        if(llista == null){
            return items;
        }
        for (com.belsator.abertis.aae.Model.AreaServei servei : llista) {

            // pk and subtram fall back to -1, and tipus falls back to an empty string, when the id
            // object or that field is null.
            int pk = servei.getId()!=null && servei.getId().getPk()!=null?servei.getId().getPk():-1;
            int subTramId = servei.getId()!=null && servei.getId().getSubtramId()!=null?servei.getId().getSubtramId():-1;
            String tipus = servei.getId()!=null && servei.getId().getTipus()!=null?servei.getId().getTipus():"";

            // The id is pk + "_" + subtram + "_ " + tipus, so pk 12, subtram 3 and tipus "A" give
            // "12_3_ A", and a null id object gives "-1_-1_ ". Yes/no fields become true only for
            // "Si" in any letter case; null or other text gives false. With null then true after
            // direction this resolves to the overload without prefixInfo: showInMeters is null and
            // destacat is true.
            AreaServei areaServei = getAreaServei(context, location, pk + "_" +subTramId+"_ "+tipus,
                    servei.getNom(), servei.getInfo(),  servei.getX(), servei.getY(), pk, subTramId, tipus,
                    servei.getRoad(), servei.getDirection(), null, true, servei.getMarca1(), servei.getMarca2(),
                    servei.getMarca3(), servei.getRestau() != null ? servei.getRestau().equalsIgnoreCase("Si"):false, servei.getCafete()!=null?servei.getCafete().equalsIgnoreCase("Si"):false,
                    servei.getTienda()!=null?servei.getTienda().equalsIgnoreCase("Si"):false, servei.getNursery()!=null?servei.getNursery().equalsIgnoreCase("Si"):false,
                    servei.getWc(), servei.getDucha(), servei.getWifi()!=null?servei.getWifi().equalsIgnoreCase("Si"):false, servei.getHotel()!=null?servei.getHotel().equalsIgnoreCase("Si"):false,
                    servei.getOperador(), servei.getTruckpar()!=null?servei.getTruckpar().equalsIgnoreCase("Si"):false, servei.getPicnic()!=null?servei.getPicnic().equalsIgnoreCase("Si"):false,
                    servei.getJuegoext()!=null?servei.getJuegoext().equalsIgnoreCase("Si"):false, servei.getNplazasl(), servei.getNplazasp(), servei.gethRest(), servei.gethCafet(), servei.gethTienda(),
                    servei.gethGasol(), servei.getCercaliaInfo(), servei.getPreu95(), servei.getPreu98(), servei.getPreuGas(), servei.getPreuGasplus());
            // getAreaServei returns null for a blank name, so nameless areas are left out.
            if(areaServei!=null) {
                items.add(areaServei);
            }
        }
        return items;
    }

    /**
     * Short form for callers that have only the basic data. A null prefixInfo becomes false
     * through Boolean.TRUE.equals, and every brand, amenity, schedule and price argument is passed
     * as null or false.
     */
    public static AreaServei getAreaServei(Context context, Location location, String id, String nom, String info, double x, double y, Integer pk, int subtramId, String tipusTram, String road, String direction, Boolean showInMeters, Boolean prefixInfo, boolean destacat){
        return getAreaServei(context, location, id, nom, info,  x, y, pk, subtramId, tipusTram, road, direction, showInMeters, Boolean.TRUE.equals(prefixInfo), destacat,
                null, null, null, false, false, false,
                false, null, null, false, false, null,
                false, false, false, null, null, null,
                null, null, null, null, null, null, null, null);
    }
    /**
     * Form without a prefixInfo parameter. It forwards prefixInfo as false, so the menu title is
     * the bare name.
     */
    public static AreaServei getAreaServei(Context context, Location location, String id, String nom, String info, double x, double y, Integer pk, int subtramId, String tipusTram, String road, String direction, Boolean showInMeters, boolean destacat,
                                           String marca1, String marca2, String marca3, boolean restau, boolean cafete, boolean tienda, boolean nursery, Double wc, Double ducha,
                                           boolean wifi, boolean hotel, String operador, boolean truckpark, boolean picnic, boolean juegoext, Double nplazasl, Double nplazasp,
                                           String hRest, String hCafet, String hTienda, String hGasol, String cercaliaInfo, Double preu95, Double preu98, Double preuGas, Double preuGasplus){
        return getAreaServei(context, location, id, nom, info,  x, y, pk, subtramId, tipusTram, road, direction, showInMeters, false, destacat,
                marca1, marca2, marca3, restau, cafete, tienda,
                nursery, wc, ducha, wifi, hotel, operador,
                truckpark, picnic, juegoext, nplazasl, nplazasp, hRest,
                hCafet, hTienda, hGasol, cercaliaInfo, preu95, preu98, preuGas, preuGasplus);
    }
    /**
     * Main builder. It always creates both views and both layouts, but it creates an item only
     * when nom has non-blank text and otherwise returns null.
     */
    public static  AreaServei getAreaServei(Context context, Location location, String id, String nom, String info, double x, double y, Integer pk, int subtramId, String tipusTram, String road, String direction, Boolean showInMeters, Boolean prefixInfo, boolean destacat,
                                            String marca1, String marca2, String marca3, boolean restau, boolean cafete, boolean tienda, boolean nursery, Double wc, Double ducha,
                                            boolean wifi, boolean hotel, String operador, boolean truckpark, boolean picnic, boolean juegoext, Double nplazasl, Double nplazasp,
                                            String hRest, String hCafet, String hTienda, String hGasol, String cercaliaInfo, Double preu95, Double preu98, Double preuGas, Double preuGasplus) {

        //Create textviews of event item
        TextViewDistancia tvPrincipal = new TextViewDistancia(context, nom, context.getResources().getDimension(DIMEN_TEXT_DISTANCIA_MITJANA), x, y, location);
        // Unlike the other builders, this menu view uses the same medium size as the main view.
        TextViewDistancia tvMenu = new TextViewDistancia(context, nom, context.getResources().getDimension(DIMEN_TEXT_DISTANCIA_MITJANA), x, y, location, false);

        //Create layout of event item
        EventLayout textviewLayout = new EventLayout(context);
        // The main layout shows both name and info under the fuel-station icon.
        textviewLayout.setUp(R.drawable.ic_gasolineras, nom, info, tvPrincipal);

        // prefixInfo is unboxed here, so it must not be null; the two shorter overloads always
        // pass a definite value. With prefixInfo true, info "A-2" and name "Nord" give "A-2 -
        // Nord"; blank info or prefixInfo false gives "Nord".
        String titol =  prefixInfo?(StringUtils.isNotEmptyTrim(info)?info+" - ":"")+nom:nom;
        AltresItemsVSLayout tvMarcador = new AltresItemsVSLayout(context);
        tvMarcador.setUp(R.drawable.ic_gasolineras, context.getString(R.string.area_de_servicio), titol, tvMenu);

        AreaServei event = null;
        if(StringUtils.isNotEmptyTrim(nom)) {
            event = new AreaServei(id, x, y, pk, road, direction, nom, info, tvPrincipal, textviewLayout, tvMenu, tvMarcador, destacat, marca1, marca2, marca3, restau, cafete, tienda, nursery, wc, ducha,
                    wifi, hotel, operador, truckpark, picnic, juegoext, nplazasl, nplazasp, hRest, hCafet, hTienda, hGasol, cercaliaInfo, preu95, preu98, preuGas, preuGasplus);
        }
        if(event != null){
            // A null showInMeters counts as false. When it is true, the item and both views are
            // forced to metre display, with the short form on the views. Otherwise only the item
            // flag is cleared and the views keep their own defaults.
            if(showInMeters != null && showInMeters == true){
                event.setForceShowInMeters(true);
                tvMenu.setForceShowInMetersShort(true);
                tvPrincipal.setForceShowInMetersShort(true);
            } else {
                event.setForceShowInMeters(false);
            }
        }

        return  event;
    }

    /**
     * Dispatches on the incident type code. I, M, C and V go to getItemIncidencia, six named
     * TomTom-style kinds go to getItemIncidenciaTomTom, and O, A, R and N are built inline.
     */
    private static Item getItem(Context context, com.belsator.abertis.aae.Model.Incidencia incidencia, Location location){
        Item item = null;
        String tipus = incidencia.getTipus();


        // The literal is the receiver of equals, so a null tipus matches nothing here and falls
        // through to the inline branch, which yields null for it.
        if("I".equals(tipus) || "M".equals(tipus) || "C".equals(tipus) || "V".equals(tipus)){
            item = getItemIncidencia(context, incidencia, location);
        }else if("NetworkManagement".equals(tipus) || "AbnormalTraffic".equals(tipus) ||
                "VehicleObstruction".equals(tipus) || "EnvirontmentalObstruction".equals(tipus) ||
                "GeneralObstruction".equals(tipus) || "Accident".equals(tipus)){
            item = getItemIncidenciaTomTom(context, incidencia, location);
        }else{

            String title = incidencia.getTitle();
            String desc = incidencia.getDesc();
            String id = incidencia.getId();

            TextViewDistancia tvPrincipal = new TextViewDistancia(context, title, context.getResources().getDimension(DIMEN_TEXT_DISTANCIA_MITJANA), incidencia.getX(), incidencia.getY(), location);
            TextViewDistancia tvMenu = new TextViewDistancia(context, title, context.getResources().getDimension(DIMEN_TEXT_DISTANCIA_MITJANA_NORMAL), incidencia.getX(), incidencia.getY(), location, false);

            EventLayout textviewLayout = new EventLayout(context);
            IncidenciaGeneralVSLayout tvLayoutMarcador = new IncidenciaGeneralVSLayout(context);
            // The central text of the menu marker is the road, or an empty string when the road is
            // null or empty.
            String descCentral = (incidencia.getRoad() != null && !incidencia.getRoad().isEmpty()) ? incidencia.getRoad() : "";
            // A blank title is rejected after the views are created; those views are simply
            // discarded.
            if(StringUtils.isEmptyTrim(title)){
                return null;
            }
            // Any code other than O, A, R or N leaves item null, which processarIncidencies then
            // drops.
            if("O".equals(tipus)){
                textviewLayout.setUp(R.drawable.ic_obras, title, desc, tvPrincipal);
                tvLayoutMarcador.setUp(R.drawable.ic_obras, context.getString(R.string.obras), descCentral, tvMenu);
                item = new Obra(id, incidencia.getX(), incidencia.getY(), incidencia.getPk(), incidencia.getRoad(), incidencia.getDirection(),
                        title, desc, tvPrincipal, textviewLayout, tvMenu, tvLayoutMarcador);
            }else if("A".equals(tipus)){
                textviewLayout.setUp(R.drawable.ic_accidentes, title, desc, tvPrincipal);
                tvLayoutMarcador.setUp(R.drawable.ic_accidentes, context.getString(R.string.accidente), descCentral, tvMenu);
                item = new Accident(id, incidencia.getX(), incidencia.getY(), incidencia.getPk(), incidencia.getRoad(), incidencia.getDirection(), title, desc, tvPrincipal, textviewLayout, tvMenu, tvLayoutMarcador);
            }else if("R".equals(tipus) || "N".equals(tipus)){
                    textviewLayout.setUp(R.drawable.ic_retencions, title, desc, tvPrincipal);
                    tvLayoutMarcador.setUp(R.drawable.ic_retencions, context.getString(R.string.retenciones), descCentral, tvMenu);
                    item = new Retencio(id, incidencia.getX(), incidencia.getY(), incidencia.getPk(), incidencia.getRoad(), incidencia.getDirection(), title, desc, tvPrincipal, textviewLayout, tvMenu, tvLayoutMarcador);
                }
            }
        return item;
    }

    /**
     * Builds one PanellInformacio per equipment. message1 is the main text, and message2 is the
     * second line in both layouts. A null list gives an empty list.
     */
    public static List<Item> processarPanell(Context context, List<Equipament> equipaments, Location location){
        List<Item> items = new LinkedList<>();
        if(equipaments == null){
            return items;
        }
        for (Equipament equipament : equipaments) {

            String message1 = equipament.getMessage1();
            String message2 = equipament.getMessage2();

            //Create textviews of event item
            TextViewDistancia tvPrincipal = new TextViewDistancia(context, message1, context.getResources().getDimension(DIMEN_TEXT_DISTANCIA_MITJANA), equipament.getX(), equipament.getY(), location);
            // The panel menu view uses the normal text size, larger than the menu views of the
            // exit builder.
            TextViewDistancia tvMenu = new TextViewDistancia(context, message1, context.getResources().getDimension(DIMEN_TEXT_DISTANCIA_NORMAL), equipament.getX(), equipament.getY(), location, false);

            //Create layout of event item
            PanellLayout textviewLayout = new PanellLayout(context);
            textviewLayout.setUp(message1, message2, tvPrincipal);
            PanellsVSLayout tvLayoutMarcador = new PanellsVSLayout(context);
            tvLayoutMarcador.setUp(R.drawable.ic_paneles, context.getString(R.string.panel_informacion), message1, message2, tvMenu);

            String id = equipament.getId();

            // Panels whose first message is blank are skipped after their views have been built.
            if(StringUtils.isNotEmptyTrim(message1)) {
                PanellInformacio panel = new PanellInformacio(id, equipament.getX(), equipament.getY(), equipament.getPk(),
                        equipament.getRoad(), equipament.getDirection(), message1, message2, tvPrincipal, textviewLayout, tvMenu, tvLayoutMarcador);
                items.add(panel);
            }
        }
        return items;
    }

    /**
     * Truck parks come from the same AreaServei model but are built directly as TruckPark items
     * with the truck icon, not through getAreaServei.
     */
    public static List<Item> processarTruckPark(Context context, List<com.belsator.abertis.aae.Model.AreaServei> llista, Location location) {
        //Create new item from AreasServei response
        List<Item> items = new LinkedList<>();
        if(llista == null){
            return items;
        }
        for (com.belsator.abertis.aae.Model.AreaServei truckpark : llista) {

            String nom = truckpark.getNom();
            String info = truckpark.getInfo();

            //Create textviews of event item
            TextViewDistancia tvPrincipal = new TextViewDistancia(context, nom, context.getResources().getDimension(DIMEN_TEXT_DISTANCIA_MITJANA), truckpark.getX(), truckpark.getY(), location);
            TextViewDistancia tvMenu = new TextViewDistancia(context, nom, context.getResources().getDimension(DIMEN_TEXT_DISTANCIA_MITJANA), truckpark.getX(), truckpark.getY(), location, false);

            //Create layout of event item
            EventLayout textviewLayout = new EventLayout(context);
            textviewLayout.setUp(R.drawable.ic_truck, nom, info, tvPrincipal);
            AltresItemsVSLayout tvMarcador = new AltresItemsVSLayout(context);
            tvMarcador.setUp(R.drawable.ic_truck, context.getString(R.string.truck_park), nom, tvMenu);

            AreaServeiId areaId = truckpark.getId();
            // Same fallbacks as the service areas: -1 for a missing pk or subtram and an empty
            // tipus. areaId guards the null check, and getId() is called again to read each field.
            int pk = areaId!=null && truckpark.getId().getPk()!=null?truckpark.getId().getPk():-1;
            int subTramId = areaId!=null && truckpark.getId().getSubtramId()!=null?truckpark.getId().getSubtramId():-1;
            String tipus = areaId!=null && truckpark.getId().getTipus()!=null?truckpark.getId().getTipus():"";

            // The id has the same "pk_subtram_ tipus" shape as the service areas, so a truck park
            // and an area with equal id fields get equal id strings.
            if(StringUtils.isNotEmptyTrim(nom)) {
                //Create event
                TruckPark event = new TruckPark(pk + "_" +subTramId+"_ "+tipus, truckpark.getX(), truckpark.getY(), pk, truckpark.getRoad(), truckpark.getDirection(),
                        nom, info, tvPrincipal, textviewLayout, tvMenu, tvMarcador);
                items.add(event);
            }
        }
        return items;
    }

    private static Item getItemIncidencia(Context context, com.belsator.abertis.aae.Model.Incidencia incidencia, Location location){
        String title = incidencia.getTitle();
        String desc = incidencia.getDesc();

        TextViewDistancia tvPrincipal = new TextViewDistancia(context, title, context.getResources().getDimension(DIMEN_TEXT_DISTANCIA_MITJANA), incidencia.getX(), incidencia.getY(), location);
        TextViewDistancia tvMenu = new TextViewDistancia(context, title, context.getResources().getDimension(DIMEN_TEXT_DISTANCIA_MITJANA_NORMAL), incidencia.getX(), incidencia.getY(), location, false);

        EventLayout textviewLayout = new EventLayout(context);
        IncidenciaGeneralVSLayout tvLayoutMarcador = new IncidenciaGeneralVSLayout(context);
        String tipus = incidencia.getTipus();
        String road = incidencia.getRoad();
        String id = incidencia.getId();

        Item event = null;

        // Vehicle en el arcen
        if("V".equals(tipus)){
            // The road is passed to the menu marker as given, with no null check, unlike the
            // inline branch of getItem.
            textviewLayout.setUp(R.drawable.ic_vehiculo_arcen, title, desc, tvPrincipal);
            tvLayoutMarcador.setUp(R.drawable.ic_vehiculo_arcen, context.getString(R.string.vehiculo_en_arcen), road, tvMenu);
            event = new IncidenciaVehicleVorera(id, incidencia.getX(), incidencia.getY(), incidencia.getPk(), incidencia.getRoad(), incidencia.getDirection(),
                    title, desc, tvPrincipal, textviewLayout, tvMenu, tvLayoutMarcador);
            // incidencia meteorologica
        }else if ("M".equals(tipus)){
            // The meteorological case uses the same vehicle-on-shoulder drawable as V; only the
            // label string and item class differ.
            textviewLayout.setUp(R.drawable.ic_vehiculo_arcen, title, desc, tvPrincipal);
            tvLayoutMarcador.setUp(R.drawable.ic_vehiculo_arcen, context.getString(R.string.incidencia_meteorologica), road, tvMenu);
            event = new IncidenciaMeteorologica(id, incidencia.getX(), incidencia.getY(), incidencia.getPk(), incidencia.getRoad(), incidencia.getDirection(),
                    title, desc, tvPrincipal, textviewLayout, tvMenu, tvLayoutMarcador);
            // Objecte en la calzada (c)
        }else if("C".equals(tipus)) {
            textviewLayout.setUp(R.drawable.ic_objeto_calzada, title, desc, tvPrincipal);
            tvLayoutMarcador.setUp(R.drawable.ic_objeto_calzada, context.getString(R.string.objeto_en_la_calzada), road, tvMenu);
            event = new IncidenciaObjecte(id, incidencia.getX(), incidencia.getY(), incidencia.getPk(), incidencia.getRoad(), incidencia.getDirection(),
                    title, desc, tvPrincipal, textviewLayout, tvMenu, tvLayoutMarcador);
        }else{
            textviewLayout.setUp(R.drawable.ic_incidentes, title, desc, tvPrincipal);
            tvLayoutMarcador.setUp(R.drawable.ic_incidentes, context.getString(R.string.incidencias), road, tvMenu);
            event = new Incidencia(id, incidencia.getX(), incidencia.getY(), incidencia.getPk(), incidencia.getRoad(), incidencia.getDirection(),
                    title, desc, tvPrincipal, textviewLayout, tvMenu, tvLayoutMarcador);
        }
        return event;
    }

    /**
     * Returns i1 itself with i2 appended when both are present, i2 when i1 is null, and null when
     * both are null. When i2 is non-null, i1 must accept addAll, because it is changed in place.
     */
    private static List<com.belsator.abertis.aae.Model.Incidencia> unirLlistes(List<com.belsator.abertis.aae.Model.Incidencia> i1,
                                                                              List<com.belsator.abertis.aae.Model.Incidencia> i2){
        List<com.belsator.abertis.aae.Model.Incidencia> llistaIncidencies = i1;

        if(llistaIncidencies == null){
            llistaIncidencies = i2;
        }else if(i2 != null){
            llistaIncidencies.addAll(i2);
        }
        return llistaIncidencies;
    }

    //Radars en ruta
    public static List<RadarEnRuta> processarRadars(Context context, List<RadarResponse> llista, Location location) {
        //Create new item from Radar response
        List<RadarEnRuta> items = new ArrayList<>();

        // Any exception is printed and ends the loop, and the items built before it are still
        // returned. A null list throws on iteration at once, so it gives an empty list.
        try {
            for (RadarResponse radar : llista) {
                RadarEnRuta item = processarRadar(context, radar, location);
                if(item!=null){

                    items.add(item);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Builds a mobile radar item from a remote response. The item has no pk, road or direction of
     * its own; the road appears only in the texts.
     */
    public static RadarEnRuta processarRadar(Context context, RadarResponse response, Location location) {

        float lletraPetita = context.getResources().getDimension(R.dimen.lletra_petita_vs_sp);
        // The title is "<radar_movil> - road", so road "AP-7" gives "<radar_movil> - AP-7"; a null
        // road is appended as the text "null".
        String title = context.getString(R.string.radar_movil) + " - " + response.getRoad();
        String tipusRadar = context.getString(R.string.radar_movil);
        // The speed limit as an int, or -1 when it is missing or not positive; 120 stays 120,
        // while 0 or null becomes -1.
        Integer velocitat = response.getVelocitatMaxima() != null && response.getVelocitatMaxima().intValue() > 0 ? response.getVelocitatMaxima().intValue() : -1;

        // The distance views show "<radar_movil> road" without the dash, while both layouts get
        // the dashed title.
        tipusRadar = tipusRadar + " " + response.getRoad();

        TextViewDistancia tvPrincipal = new TextViewDistancia(context, tipusRadar, lletraPetita, response.getX(), response.getY(), location);
        // Radar distances are shown in metres, and the main view's text is aligned to the start
        // and centred vertically.
        tvPrincipal.setShowInMeters(true);
        tvPrincipal.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // The radar menu view uses the constructor without the trailing false flag that the
        // non-radar menu views pass.
        TextViewDistancia tvMenu = new TextViewDistancia(context, tipusRadar,
                context.getResources().getDimension(DIMEN_TEXT_DISTANCIA_MITJANA_NORMAL), response.getX(), response.getY(), location);
        tvMenu.setShowInMeters(true);
        tvMenu.setForceShowInMetersShort(true);

        RadarVCLayout textviewLayout = new RadarVCLayout(context);
        textviewLayout.setUp(velocitat, title, tvPrincipal);

        RadarVSLayout tvLayoutMarcador = new RadarVSLayout(context);
        tvLayoutMarcador.setUp(velocitat, title, tvMenu);

        // The id joins title, x and y, so title "T", x 2.1 and y 41.3 give "T2.141.3"; radars with
        // the same title and coordinates share an id.
        String id = title + response.getX() + response.getY();

        RadarEnRuta radarEnRuta = new RadarEnRuta(id, response.getX(), response.getY(), null, null, null,
                title, null, velocitat, tvPrincipal, textviewLayout, tvMenu, tvLayoutMarcador);
        return radarEnRuta;
    }

    /**
     * Same steps as the response overload, but for a locally stored Radar whose kind is decided by
     * DetectarRadar.
     */
    public static RadarEnRuta processarRadar(Context context, Radar radar, Location location) {
        String title;
        String tipusRadar;
        float lletraPetita = context.getResources().getDimension(R.dimen.lletra_petita_vs_sp);
        String via = radar.getVia();
        // A section radar is labelled as a section end when isFiRadarTram holds and as a section
        // radar otherwise; any other radar is labelled fixed.
        if(DetectarRadar.isRadarTram(radar)){
            if(DetectarRadar.isFiRadarTram(radar)){
                // These titles put the road first, as in "AP-7 - <final_radar_tramo>", the reverse
                // of the mobile radar title.
                title = via + " - " + context.getString(R.string.final_radar_tramo);
                tipusRadar = context.getString(R.string.final_radar_tramo);
            }else{
                title = via + " - " + context.getString(R.string.radar_tramo);
                tipusRadar = context.getString(R.string.radar_tramo);
            }
        }else{
            title = via + " - " + context.getString(R.string.radar_fijo);
            tipusRadar = context.getString(R.string.radar_fijo);
        }
        // The speed is tested as a float but stored through intValue, so 80.0 gives 80, and null
        // or a non-positive value gives -1.
        Integer velocitat = radar.getVelocitat() != null && radar.getVelocitat().floatValue() > 0 ? radar.getVelocitat().intValue() : -1;

        tipusRadar = tipusRadar + " " + radar.getVia();

        // Longitude fills the x slot and latitude the y slot, the same order
        // getItemIncidenciaTomTom uses with getLon and getLat.
        TextViewDistancia tvPrincipal = new TextViewDistancia(context, tipusRadar, lletraPetita, radar.getLongitude(), radar.getLatitude(), location);
        tvPrincipal.setShowInMeters(true);
        tvPrincipal.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        TextViewDistancia tvMenu = new TextViewDistancia(context, tipusRadar, context.getResources().getDimension(DIMEN_TEXT_DISTANCIA_MITJANA_NORMAL), radar.getLongitude(), radar.getLatitude(), location);
        tvMenu.setShowInMeters(true);
        tvMenu.setForceShowInMetersShort(true);

        RadarVCLayout textviewLayout = new RadarVCLayout(context);
        textviewLayout.setUp(velocitat, title, tvPrincipal);

        RadarVSLayout tvLayoutMarcador = new RadarVSLayout(context);
        tvLayoutMarcador.setUp(velocitat, title, tvMenu);

        // The id is the title followed by longitude and then latitude, built the same way as for
        // mobile radars.
        String id = title + radar.getLongitude() + radar.getLatitude();

        RadarEnRuta radarEnRuta = new RadarEnRuta(id, radar.getLongitude(), radar.getLatitude(), null, null, null,
                title, null, velocitat, tvPrincipal, textviewLayout, tvMenu, tvLayoutMarcador);
        return radarEnRuta;
    }

    /**
     * Builds items for the TomTom-style kinds. Each item keeps the TomTomInfo and gets null pk,
     * direction and description.
     */
    private static Item getItemIncidenciaTomTom(Context context, com.belsator.abertis.aae.Model.Incidencia incidencia, Location location){
        String title = incidencia.getTitle();
        String id = incidencia.getId();
        String road = incidencia.getRoad();
        TomTomInfo tomTomInfo = incidencia.getTomTomInfo();

        // A closure interval (priority 2 with start and end) is positioned at its end point
        boolean isIntervalCorte=false;
        Double x;
        Double y;
        if(tomTomInfo !=null && tomTomInfo.getPriority()==2 && tomTomInfo.getXyInicial()!=null && tomTomInfo.getXyFinal()!=null){
            isIntervalCorte = true;
            x = tomTomInfo !=null && tomTomInfo.getXyInicial()!=null?tomTomInfo.getXyFinal().getLon():incidencia.getX();
            y = tomTomInfo !=null && tomTomInfo.getXyInicial()!=null?tomTomInfo.getXyFinal().getLat():incidencia.getY();
        }else{
            // Without a closure interval, the start point is used when present. With no TomTomInfo
            // or no start point, the incident's own x and y are used.
            x = tomTomInfo !=null && tomTomInfo.getXyInicial()!=null?tomTomInfo.getXyInicial().getLon():incidencia.getX();
            y = tomTomInfo !=null && tomTomInfo.getXyInicial()!=null?tomTomInfo.getXyInicial().getLat():incidencia.getY();
        }


        TextViewDistancia tvPrincipal = new TextViewDistancia(context, title, context.getResources().getDimension(DIMEN_TEXT_DISTANCIA_MITJANA), x, y, location);
        TextViewDistancia tvMenu = new TextViewDistancia(context, title, context.getResources().getDimension(DIMEN_TEXT_DISTANCIA_MITJANA_NORMAL), x, y, location, false);


        // isIntervalCorte is given to both layouts at construction, before setUp runs.
        EventLayout textviewLayout = new EventLayout(context,isIntervalCorte);
        IncidenciaGeneralVSLayout tvLayoutMarcador = new IncidenciaGeneralVSLayout(context,isIntervalCorte);
        // All TomTom distances are shown in metres, with the short metre form on the menu view.
        tvPrincipal.setShowInMeters(true);
        tvMenu.setShowInMeters(true);
        tvMenu.setForceShowInMetersShort(true);

        String tipus = incidencia.getTipus();

        Item event = null;

        // The main layout gets a null description, so it shows only the title and distance.
        if("AbnormalTraffic".equals(tipus)){
            textviewLayout.setUp(R.drawable.ic_retencions, title, null, tvPrincipal);
            tvLayoutMarcador.setUp(R.drawable.ic_retencions, context.getString(R.string.retenciones), road, tvMenu);
            event = new TomTomRetencio(id, x, y, null, road, null,
                    title, null, tomTomInfo, tvPrincipal, textviewLayout, tvMenu, tvLayoutMarcador);
        }else if("NetworkManagement".equals(tipus)){
            textviewLayout.setUp(R.drawable.ic_incidentes, title, null, tvPrincipal);
            // Network management items use the general incident icon with the no-through-traffic
            // label.
            tvLayoutMarcador.setUp(R.drawable.ic_incidentes, context.getString(R.string.noThroughTraffic), road, tvMenu);
            event = new TomTomGestioViaria(id, x, y, null, road, null,
                    title, null, tomTomInfo, tvPrincipal, textviewLayout, tvMenu, tvLayoutMarcador);
        }else if("Accident".equals(tipus)) {
            textviewLayout.setUp(R.drawable.ic_accidentes, title, null, tvPrincipal);
            tvLayoutMarcador.setUp(R.drawable.ic_accidentes, context.getString(R.string.accident), road, tvMenu);
            event = new TomTomAccident(id, x, y, null, road, null,
                    title, null, tomTomInfo, tvPrincipal, textviewLayout, tvMenu, tvLayoutMarcador);

        }else if("VehicleObstruction".equals(tipus) || "EnvirontmentalObstruction".equals(tipus) || "GeneralObstruction".equals(tipus)){
            // The three obstruction kinds share one TomTomIncidencia item with the general
            // incident icon and label.
            textviewLayout.setUp(R.drawable.ic_incidentes, title, null, tvPrincipal);
            tvLayoutMarcador.setUp(R.drawable.ic_incidentes, context.getString(R.string.incidencia), road, tvMenu);
            event = new TomTomIncidencia(id, x, y, null, road, null,
                    title, null, tomTomInfo, tvPrincipal, textviewLayout, tvMenu, tvLayoutMarcador);
        }else{
            // Any other type yields null, which processarIncidencies drops.
            return null;
        }

        return event;
    }

}
