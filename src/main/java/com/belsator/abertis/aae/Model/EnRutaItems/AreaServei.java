/*
 * Holds the details of a service area on the route, extending Item with the shared code,
 * coordinates, title, dates and distance views, and adds brand names, service flags, counts,
 * opening-hour strings and fuel prices. Apart from areaServeiDetails, which is fixed at
 * construction, every field has a getter and setter. setUpImageServices passes the current field
 * values to the static setUpImagesAreaServei, which turns the operator, brands and services into
 * icon ImageViews and lays them into rows of horizontal LinearLayouts inside a given container,
 * starting a new row when the next icon would not fit the width limit.
 */
package com.belsator.abertis.aae.Model.EnRutaItems;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.layout.TextViewDistancia;
import com.belsator.abertis.aae.utils.AndroidUtils.ImageViewFactory;
import com.belsator.abertis.aae.utils.AndroidUtils.LinearLayoutFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AreaServei extends Item implements Serializable {

    /**
     * Drawable handed to Item as this item's icon; being static it can be read without an
     * instance.
     */
    public static final int ICON = R.drawable.ic_gasolineras;
    /**
     * Final, so it is fixed by the constructor and has a getter but no setter.
     */
    private final boolean areaServeiDetails;

    /**
     * Up to three brand names; in setUpImagesAreaServei each non-null one gets a logo only when it
     * differs from the operator, ignoring case, and matches a name known to getImageViewMarca.
     */
    private String marca1;
    private String marca2;
    private String marca3;
    /**
     * Service flags; the constructor sets every one, and in setUpImagesAreaServei each true flag
     * adds one service icon in the order they are tested there.
     */
    private boolean restau = false;
    private boolean cafete = false;
    private boolean tienda = false;
    private boolean nursery = false;
    /**
     * Held as Double and nullable; the matching icons appear only for a non-null value above zero,
     * so both null and 0 hide them.
     */
    private Double wc;
    private Double ducha;
    private boolean wifi = false;
    private boolean hotel = false;
    private String operador;
    private boolean truckpar = false;
    private boolean picnic = false;
    private boolean juegoext = false;
    private Double nplazasl;
    private Double nplazasp;
    private String hRest;
    private String hCafet;
    private String hTienda;
    private String hGasol;
    private String cercaliaInfo;
    private Double preu95;
    private Double preu98;
    private Double preuGas;
    private Double preuGasplus;

    /**
     * Passes location, text and distance views to Item with ICON as the icon, then copies every
     * remaining argument into its field as given, nulls included, with no checks.
     */
    public AreaServei(String codi, Double x, Double y, Integer id, String title, String descTrams, String datainici,
                      String datafi, TextViewDistancia distancia, LinearLayout layoutDistancia,
                      TextViewDistancia distanciaFita, LinearLayout layoutDistanciaFita,
                      boolean areaServeiDetails, String marca1, String marca2, String marca3, boolean restau, boolean cafete,
                      boolean tienda, boolean nursery, Double wc, Double ducha, boolean wifi, boolean hotel, String operador,
                      boolean truckpar, boolean picnic, boolean juegoext, Double nplazasl, Double nplazasp, String hRest,
                      String hCafet, String hTienda, String hGasol,
                      String cercaliaInfo, Double preu95, Double preu98, Double preuGas, Double preuGasplus) {
        super(codi, ICON, x, y, id, title, descTrams, datainici, datafi, distancia, layoutDistancia,
                distanciaFita, layoutDistanciaFita);

        this.areaServeiDetails = areaServeiDetails;
        this.marca1 = marca1;
        this.marca2 = marca2;
        this.marca3 = marca3;
        this.restau = restau;
        this.cafete = cafete;
        this.tienda = tienda;
        this.nursery = nursery;
        this.wc = wc;
        this.ducha = ducha;
        this.wifi = wifi;
        this.hotel = hotel;
        this.operador = operador;
        this.truckpar = truckpar;
        this.picnic = picnic;
        this.juegoext = juegoext;
        this.nplazasl = nplazasl;
        this.nplazasp = nplazasp;
        this.hRest = hRest;
        this.hCafet = hCafet;
        this.hTienda = hTienda;
        this.hGasol = hGasol;
        this.cercaliaInfo = cercaliaInfo;
        this.preu95 = preu95;
        this.preu98 = preu98;
        this.preuGas = preuGas;
        this.preuGasplus = preuGasplus;
    }

    /**
     * Returns false for anything that is not an AreaServei; otherwise the inherited comparison
     * decides, and the fields declared in this class are not compared here.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof AreaServei) {
            return (super.equals(o));
        } else {
            return false;
        }
    }

    public boolean isAreaServeiDetails() {
        return areaServeiDetails;
    }

    public String getMarca1() {
        return marca1;
    }

    public void setMarca1(String marca1) {
        this.marca1 = marca1;
    }

    public String getMarca2() {
        return marca2;
    }

    public void setMarca2(String marca2) {
        this.marca2 = marca2;
    }

    public String getMarca3() {
        return marca3;
    }

    public void setMarca3(String marca3) {
        this.marca3 = marca3;
    }

    public boolean isRestau() {
        return restau;
    }

    public void setRestau(boolean restau) {
        this.restau = restau;
    }

    public boolean isCafete() {
        return cafete;
    }

    public void setCafete(boolean cafete) {
        this.cafete = cafete;
    }

    public boolean isTienda() {
        return tienda;
    }

    public void setTienda(boolean tienda) {
        this.tienda = tienda;
    }

    public boolean isNursery() {
        return nursery;
    }

    public void setNursery(boolean nursery) {
        this.nursery = nursery;
    }

    public Double getWc() {
        return wc;
    }

    public void setWc(Double wc) {
        this.wc = wc;
    }

    public Double getDucha() {
        return ducha;
    }

    public void setDucha(Double ducha) {
        this.ducha = ducha;
    }

    public boolean isWifi() {
        return wifi;
    }

    public void setWifi(boolean wifi) {
        this.wifi = wifi;
    }

    public boolean isHotel() {
        return hotel;
    }

    public void setHotel(boolean hotel) {
        this.hotel = hotel;
    }

    public String getOperador() {
        return operador;
    }

    public void setOperador(String operador) {
        this.operador = operador;
    }

    public boolean isTruckpar() {
        return truckpar;
    }

    public void setTruckpar(boolean truckpar) {
        this.truckpar = truckpar;
    }

    public boolean isPicnic() {
        return picnic;
    }

    public void setPicnic(boolean picnic) {
        this.picnic = picnic;
    }

    public boolean isJuegoext() {
        return juegoext;
    }

    public void setJuegoext(boolean juegoext) {
        this.juegoext = juegoext;
    }

    public Double getNplazasl() {
        return nplazasl;
    }

    public void setNplazasl(Double nplazasl) {
        this.nplazasl = nplazasl;
    }

    public Double getNplazasp() {
        return nplazasp;
    }

    public void setNplazasp(Double nplazasp) {
        this.nplazasp = nplazasp;
    }

    public String gethRest() {
        return hRest;
    }

    public void sethRest(String hRest) {
        this.hRest = hRest;
    }

    public String gethCafet() {
        return hCafet;
    }

    public void sethCafet(String hCafet) {
        this.hCafet = hCafet;
    }

    public String gethTienda() {
        return hTienda;
    }

    public void sethTienda(String hTienda) {
        this.hTienda = hTienda;
    }

    public String gethGasol() {
        return hGasol;
    }

    public void sethGasol(String hGasol) {
        this.hGasol = hGasol;
    }

    public String getCercaliaInfo() {
        return cercaliaInfo;
    }

    public void setCercaliaInfo(String cercaliaInfo) {
        this.cercaliaInfo = cercaliaInfo;
    }

    public Double getPreu95() {
        return preu95;
    }

    public void setPreu95(Double preu95) {
        this.preu95 = preu95;
    }

    public Double getPreu98() {
        return preu98;
    }

    public void setPreu98(Double preu98) {
        this.preu98 = preu98;
    }

    public Double getPreuGas() {
        return preuGas;
    }

    public void setPreuGas(Double preuGas) {
        this.preuGas = preuGas;
    }

    public Double getPreuGasplus() {
        return preuGasplus;
    }

    public void setPreuGasplus(Double preuGasplus) {
        this.preuGasplus = preuGasplus;
    }

    /**
     * Reads each field through its getter and forwards it with the layout sizes to the static
     * builder; prices, hours, the two nplazas counts, cercaliaInfo and areaServeiDetails are not
     * passed, so they never affect the icons.
     */
    public void setUpImageServices(Context context, ViewGroup id, int maxWidth, int imageWidth, int imageMargin) {
        AreaServei.setUpImagesAreaServei(context, id, maxWidth, imageWidth, imageMargin,
                getOperador(), getMarca1(), getMarca2(), getMarca3(), isRestau(), isCafete(), isTienda(), isNursery(),
                isWifi(), isHotel(), isTruckpar(), isPicnic(), isJuegoext(), getWc(), getDucha());
    }

    /**
     * Static so callers can build the icon rows from raw values without an AreaServei. Icons are
     * gathered in a fixed order: operator logo, up to three brand logos, then the service icons
     * from restaurant through shower, and are added to rows in that order.
     */
    public static void setUpImagesAreaServei(Context context, ViewGroup id, int maxWidth, int imageWidth, int imageMargin,
                                             String operador, String marca1, String marca2, String marca3, boolean restau,
                                             boolean cafete, boolean tienda, boolean nursery, boolean wifi, boolean hotel, boolean truckpar,
                                             boolean picnic, boolean juegoext, Double wc, Double ducha) {
        LinearLayout linearLayout;
        // Any existing child counts as already built, so a second call on a filled container does
        // nothing and the container must be cleared to rebuild.
        if (id.getChildCount() == 0) {//no se ha calculado anteriormente
            List<ImageView> imagenes = new ArrayList<ImageView>();
            // The operator logo comes first; an unknown name makes the lookup return null and
            // nothing is added.
            if (operador != null) {
                ImageView logo = (ImageView) getImageViewOperator(context, operador);
                if (logo != null) {
                    imagenes.add(logo);
                }
            }
            // A brand equal to the operator, ignoring case, is skipped so the same logo is not
            // shown twice; with a null operator every non-null brand is tried, and two brands
            // equal to each other are both added.
            if (marca1 != null && (operador == null || !marca1.equalsIgnoreCase(operador))) {
                ImageView logo = getImageViewMarca(context, marca1);
                if (logo != null) {
                    imagenes.add(logo);
                }
            }
            if (marca2 != null && (operador == null || !marca2.equalsIgnoreCase(operador))) {
                ImageView logo = getImageViewMarca(context, marca2);
                if (logo != null) {
                    imagenes.add(logo);
                }
            }
            if (marca3 != null && (operador == null || !marca3.equalsIgnoreCase(operador))) {
                ImageView logo = getImageViewMarca(context, marca3);
                if (logo != null) {
                    imagenes.add(logo);
                }
            }
            // Each true flag adds a fixed drawable sized to imageWidth, with imageMargin passed in
            // the same margin slot the logo lookups use for their own margin.
            if (restau) {
                ImageView logo = ImageViewFactory.create(context, R.drawable.aass_restaurant, imageWidth);
                ImageViewFactory.setMarginPX(context, logo, 0, 0, imageMargin, 0);
                imagenes.add(logo);
            }
            if (cafete) {
                ImageView logo = ImageViewFactory.create(context, R.drawable.aass_cafeteria, imageWidth);
                ImageViewFactory.setMarginPX(context, logo, 0, 0, imageMargin, 0);
                imagenes.add(logo);
            }
            if (tienda) {
                ImageView logo = ImageViewFactory.create(context, R.drawable.aass_tienda, imageWidth);
                ImageViewFactory.setMarginPX(context, logo, 0, 0, imageMargin, 0);
                imagenes.add(logo);
            }
            if (nursery) {
                ImageView logo = ImageViewFactory.create(context, R.drawable.aass_guarderia, imageWidth);
                ImageViewFactory.setMarginPX(context, logo, 0, 0, imageMargin, 0);
                imagenes.add(logo);
            }
            if (wifi) {
                ImageView logo = ImageViewFactory.create(context, R.drawable.aass_wifi, imageWidth);
                ImageViewFactory.setMarginPX(context, logo, 0, 0, imageMargin, 0);
                imagenes.add(logo);
            }
            if (hotel) {
                ImageView logo = ImageViewFactory.create(context, R.drawable.aass_hotel, imageWidth);
                ImageViewFactory.setMarginPX(context, logo, 0, 0, imageMargin, 0);
                imagenes.add(logo);
            }
            if (truckpar) {
                ImageView logo = ImageViewFactory.create(context, R.drawable.aass_truckpark, imageWidth);
                ImageViewFactory.setMarginPX(context, logo, 0, 0, imageMargin, 0);
                imagenes.add(logo);
            }
            if (picnic) {
                ImageView logo = ImageViewFactory.create(context, R.drawable.aass_picnic, imageWidth);
                ImageViewFactory.setMarginPX(context, logo, 0, 0, imageMargin, 0);
                imagenes.add(logo);
            }
            if (juegoext) {
                ImageView logo = ImageViewFactory.create(context, R.drawable.aass_juegos, imageWidth);
                ImageViewFactory.setMarginPX(context, logo, 0, 0, imageMargin, 0);
                imagenes.add(logo);
            }
            // The null check must come first, since unboxing a null Double in the comparison would
            // throw NullPointerException.
            if (wc != null && wc > 0) {
                ImageView logo = ImageViewFactory.create(context, R.drawable.aass_wc, imageWidth);
                ImageViewFactory.setMarginPX(context, logo, 0, 0, imageMargin, 0);
                imagenes.add(logo);
            }
            if (ducha != null && ducha > 0) {
                ImageView logo = ImageViewFactory.create(context, R.drawable.aass_dutxa, imageWidth);
                ImageViewFactory.setMarginPX(context, logo, 0, 0, imageMargin, 0);
                imagenes.add(logo);
            }
            // The first row is attached before the loop, so even with no icons the container gains
            // one empty row, which also makes later calls skip rebuilding.
            linearLayout = LinearLayoutFactory.createInPixels(context, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 0);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            id.addView(linearLayout);
            // Width already used in the current row, reset to 0 whenever a new row starts.
            int currentSize = 0;
            for (ImageView imagen : imagenes) {
                // Wraps before adding when the icon would pass maxWidth: with maxWidth 100,
                // imageWidth 30 and imageMargin 5 the third icon sees 70 + 35 = 105 > 100 and
                // starts a new row, so rows hold two icons. If imageWidth + imageMargin alone
                // exceeds maxWidth, the first row stays empty and each icon gets its own row.
                if (currentSize + imageWidth + imageMargin > maxWidth) {
                    linearLayout = LinearLayoutFactory.createInPixels(context, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 0);
                    linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                    id.addView(linearLayout);
                    currentSize = 0;
                }
                linearLayout.addView(imagen);
                // Every icon is counted as imageWidth + imageMargin, including operator and brand
                // logos, whose size comes from dimension resources instead of these parameters.
                currentSize += imageWidth + imageMargin;
            }
        }
    }

    /**
     * Maps the operator name, ignoring case, to one of four logo drawables; for any other name
     * operadorLogo stays 0 and null is returned, which the caller skips. Width and margin come
     * from the area_servei_size and area_servei_margin dimensions, not from the caller's sizes.
     * operador must be non-null; the caller checks this before calling.
     */
    private static ImageView getImageViewOperator(Context context, String operador) {
        int width = context.getResources().getDimensionPixelSize(R.dimen.area_servei_size);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.area_servei_margin);
        int operadorLogo = 0;
        if (operador.equalsIgnoreCase("CEPSA")) {
            operadorLogo = R.drawable.aass_cepsa;
        } else if (operador.equalsIgnoreCase("PETRONOR")) {
            operadorLogo = R.drawable.aass_petronor;
        } else if (operador.equalsIgnoreCase("GALP")) {
            operadorLogo = R.drawable.aass_galp;
        } else if (operador.equalsIgnoreCase("REPSOL")) {
            operadorLogo = R.drawable.aass_repsol;
        }
        // 0 marks that no name matched, as no drawable was chosen.
        if (operadorLogo != 0) {
            ImageView logoOperadorImageView = ImageViewFactory.create(context, operadorLogo, width);
            ImageViewFactory.setMarginPX(context, logoOperadorImageView, 0, 0, margin, 0);
            return logoOperadorImageView;
        }
        return null;
    }

    /**
     * Same lookup pattern as getImageViewOperator with a longer list: it knows three of the four
     * operator names plus further brand names, and returns null for anything else.
     * equalsIgnoreCase ignores only case, so spaces and hyphens in the incoming name must match
     * the listed names exactly.
     */
    private static ImageView getImageViewMarca(Context context, String marca) {
        int width = context.getResources().getDimensionPixelSize(R.dimen.area_servei_size);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.area_servei_margin);
        int operadorLogo = 0;
        if (marca.equalsIgnoreCase("CEPSA")) {
            operadorLogo = R.drawable.aass_cepsa;
        } else if (marca.equalsIgnoreCase("PETRONOR")) {
            operadorLogo = R.drawable.aass_petronor;
        } else if (marca.equalsIgnoreCase("REPSOL")) {
            operadorLogo = R.drawable.aass_repsol;
        } else if (marca.equalsIgnoreCase("AIREA")) {
            operadorLogo = R.drawable.aass_airea;
        } else if (marca.equalsIgnoreCase("ARS")) {
            operadorLogo = R.drawable.aass_ars;
        } else if (marca.equalsIgnoreCase("AUTOGRILL")) {
            operadorLogo = R.drawable.aass_autogrill;
        } else if (marca.equalsIgnoreCase("BURGERKING")) {
            operadorLogo = R.drawable.aass_burger_king;
        } else if (marca.equalsIgnoreCase("CAFECAFE")) {
            operadorLogo = R.drawable.aass_cafe_cafe;
        } else if (marca.equalsIgnoreCase("CIAO")) {
            operadorLogo = R.drawable.aass_autogrill_ciao;
        } else if (marca.equalsIgnoreCase("COMO")) {
            operadorLogo = R.drawable.aass_como;
        } else if (marca.equalsIgnoreCase("MEDAS")) {
            operadorLogo = R.drawable.aass_medas;
        } else if (marca.equalsIgnoreCase("OXIGENO")) {
            operadorLogo = R.drawable.aass_oxigeno;
        } else if (marca.equalsIgnoreCase("PAUSA")) {
            operadorLogo = R.drawable.aass_la_pausa;
        } else if (marca.equalsIgnoreCase("SELF-SERVICES")) {
            operadorLogo = R.drawable.aass_areas;
        } else if (marca.equalsIgnoreCase("THE MARKET")) {
            operadorLogo = R.drawable.aass_the_market;
        } else if (marca.equalsIgnoreCase("CAFEDIROMA")) {
            operadorLogo = R.drawable.aass_cafe_di_roma;
        }
        // A match yields a new ImageView on each call, so each caller gets its own view to attach.
        if (operadorLogo != 0) {
            ImageView logoOperadorImageView = ImageViewFactory.create(context, operadorLogo, width);
            ImageViewFactory.setMarginPX(context, logoOperadorImageView, 0, 0, margin, 0);
            return logoOperadorImageView;
        }
        return null;
    }
}
