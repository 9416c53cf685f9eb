/*
 * Fills a detail card for a route item entirely in the constructor: a type label and icon, the
 * distance as a rounded number with its unit, the item's title and commentary, and, for service
 * areas, a block of opening hours and fuel prices. getTitle, getIcon and isSharedItem each pick
 * their result with an instanceof chain where the first matching check wins, so the order of
 * checks decides the result for an item that matches several types. TomTom items get their
 * commentary built from their TomTomInfo instead of the item's own commentary. The share button is
 * wired only for the types isSharedItem accepts and is hidden otherwise.
 */
package com.belsator.abertis.aae.Dialog;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsator.abertis.aae.Model.EnRutaItems.Accident;
import com.belsator.abertis.aae.Model.EnRutaItems.AreaServei;
import com.belsator.abertis.aae.Model.EnRutaItems.Incidencia;
import com.belsator.abertis.aae.Model.EnRutaItems.IncidenciaMeteorologica;
import com.belsator.abertis.aae.Model.EnRutaItems.IncidenciaObjecte;
import com.belsator.abertis.aae.Model.EnRutaItems.IncidenciaVehicleVorera;
import com.belsator.abertis.aae.Model.EnRutaItems.Item;
import com.belsator.abertis.aae.Model.EnRutaItems.Obra;
import com.belsator.abertis.aae.Model.EnRutaItems.PanellInformacio;
import com.belsator.abertis.aae.Model.EnRutaItems.RadarEnRuta;
import com.belsator.abertis.aae.Model.EnRutaItems.Retencio;
import com.belsator.abertis.aae.Model.EnRutaItems.Sortida;
import com.belsator.abertis.aae.Model.EnRutaItems.TomTomAccident;
import com.belsator.abertis.aae.Model.EnRutaItems.TomTomGestioViaria;
import com.belsator.abertis.aae.Model.EnRutaItems.TomTomIncidencia;
import com.belsator.abertis.aae.Model.EnRutaItems.TomTomItem;
import com.belsator.abertis.aae.Model.EnRutaItems.TomTomRetencio;
import com.belsator.abertis.aae.Model.EnRutaItems.TruckPark;
import com.belsator.abertis.aae.Model.TomTomInfo;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.share.Share;
import com.belsator.abertis.aae.utils.StringUtils;

public class DetailsItemDialog extends StylingDialog {
    private static final String TAG = "DetailsItemDialog";
    private final Item item;
    Context context;

    public DetailsItemDialog(Context context, Item item) {
        super(context, R.layout.dialog_details_item);

        this.context = context;
        this.item = item;

        setCancelable(true);

        TextView nombreItem = (TextView)findViewById(R.id.name_item);
        // This is the private getTitle below, a label chosen by item type, not the item's own
        // title.
        nombreItem.setText(getTitle());

        int resourceIconId = getIcon();
        // getIcon returns -1 when no type matches; INVISIBLE keeps the icon's space so the rest of
        // the card does not shift.
        if(resourceIconId > 0){
            ImageView iconItem = (ImageView)findViewById(R.id.icon_item);
            iconItem.setImageDrawable(context.getResources().getDrawable(resourceIconId));
        } else {
            findViewById(R.id.icon_item).setVisibility(View.INVISIBLE);
        }

        // makeTextDistance and getTextDistance both switch to kilometres at the same 1000
        // threshold on the item's distance, so the number and its unit always agree.
        String dataDistanciaFinal = makeTextDistance(item.getDistancia());
        TextView distanceItem = (TextView)findViewById(R.id.distance_item);
        distanceItem.setText(dataDistanciaFinal);

        String textDistanceFinal = getTextDistance();
        TextView distanceItemText = (TextView)findViewById(R.id.distance_item_text);
        distanceItemText.setText(textDistanceFinal);

        TextView titleItem = (TextView)findViewById(R.id.title_item);

        String title = item.getTitle();
        String comentary;
        if(item instanceof TomTomItem){
            comentary = getTomTomDescription((TomTomItem) item);
        }else{
            comentary = item.getComentary();
        }

        // With no commentary, the title view is hidden and the item title is moved into the
        // commentary view; getTomTomDescription gives an empty string when no info fields are set
        // and null if building it threw.
        if(StringUtils.isEmpty(comentary)){
            titleItem.setVisibility(View.GONE);
            TextView commentaryItem  = (TextView)findViewById(R.id.commentary_item);
            commentaryItem.setText(title);
        }else{
            titleItem.setText(title);
            TextView commentaryItem  = (TextView)findViewById(R.id.commentary_item);
            commentaryItem.setText(comentary);
        }

        // The service-area block needs the details flag and a non-empty road; every other case
        // hides the container entirely.
        if(item instanceof AreaServei && ((AreaServei) item).isAreaServeiDetails() &&
                item.getRoad() != null && !item.getRoad().isEmpty()) {
            findViewById(R.id.container_area_servicio).setVisibility(View.VISIBLE);
            setUpAreaServei((AreaServei) item);
        } else {
            findViewById(R.id.container_area_servicio).setVisibility(View.GONE);
        }

        if(isSharedItem()){
            initShareButton(context, title, comentary);
        } else {
            findViewById(R.id.btn_share).setVisibility(View.GONE);
        }
    }

    /**
     * Appends one "label: value" line for each non-blank length and average speed, then the delay
     * converted from seconds, e.g. 125 gives "2 min 5 s", 120 gives "2 min " and 45 gives "45 s".
     * The delay part has no trailing newline. Any exception returns null rather than a partial
     * text.
     */
    private String getTomTomDescription(TomTomItem tomTomItem){
        try{
            StringBuffer comentaryBuff = new StringBuffer();
            TomTomInfo tomTomInfo = tomTomItem.getTomTomInfo();

            if(tomTomInfo != null){
                //retencion
                if(tomTomInfo.getLongitud() != null && tomTomInfo.getLongitud().trim().length() > 0){
                    comentaryBuff.append(context.getResources().getString(R.string.longitud));
                    comentaryBuff.append(": ");
                    comentaryBuff.append(tomTomInfo.getLongitud());
                    comentaryBuff.append("\n");
                }

                if(tomTomInfo.getvMitjana() != null && tomTomInfo.getvMitjana().trim().length() > 0){
                    comentaryBuff.append(context.getResources().getString(R.string.average_speed));
                    comentaryBuff.append(": ");
                    comentaryBuff.append(tomTomInfo.getvMitjana());
                    comentaryBuff.append("\n");
                }


                // The positive-delay guard ensures at least one of the minute or second parts is
                // non-empty.
                if(tomTomInfo.getDelay() != null && tomTomInfo.getDelay() > 0){
                    Integer delay = tomTomInfo.getDelay();
                    int minutes = delay/60;
                    int seconds = delay%60;


                    String minutesString = minutes > 0? minutes + " min ": "";
                    String secondsString = seconds > 0? seconds + " s": "";
                    String text = minutesString + secondsString;

                    comentaryBuff.append(context.getResources().getString(R.string.delay_time_value));
                    comentaryBuff.append(": ");
                    comentaryBuff.append(text);
                }
            }

            return comentaryBuff.toString();
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The service icons are laid out from the container's width, which is 0 until the first layout
     * pass, so drawing waits in a global-layout listener. The listener removes itself on the first
     * pass with a non-zero width, so the icons are added once.
     */
    private void setUpAreaServei(final AreaServei areaServei) {
        final ViewGroup viewGroup = (ViewGroup)  findViewById(R.id.container_area_servicio_services);

        viewGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    if (viewGroup.getWidth() != 0){
                        // removeOnGlobalLayoutListener exists from API 16; older releases only
                        // have the removeGlobalOnLayoutListener name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            viewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            viewGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        areaServei.setUpImageServices(context,
                                viewGroup,
                                viewGroup.getWidth(),
                                context.getResources().getDimensionPixelSize(R.dimen.area_servei_size),
                                context.getResources().getDimensionPixelSize(R.dimen.area_servei_margin));
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        String textH_Cafeteria = "-";
        // Opening hours are shown only when present and shorter than 20 characters; null, empty or
        // longer text shows "-". The same rule applies to the next three fields.
        if(areaServei.gethCafet() != null && areaServei.gethCafet().length() > 0 && areaServei.gethCafet().length() < 20) {
            textH_Cafeteria = areaServei.gethCafet().toString();
        }
        TextView hCfeteria = ((TextView) findViewById(R.id.horario_caferia));
        hCfeteria.setText(textH_Cafeteria);

        String textH_Restaurante = "-";
        if(areaServei.gethRest() != null && areaServei.gethRest().length() > 0 && areaServei.gethRest().length() < 20) {
            textH_Restaurante = areaServei.gethRest().toString();
        }
        TextView hRestaurante = ((TextView) findViewById(R.id.horario_restaurante));
        hRestaurante.setText(textH_Restaurante);

        String textH_Tienda = "-";
        if(areaServei.gethTienda() != null && areaServei.gethTienda().length() > 0 && areaServei.gethTienda().length() < 20) {
            textH_Tienda = areaServei.gethTienda().toString();
        }
        TextView hTienda = ((TextView) findViewById(R.id.horario_tienda));
        hTienda.setText(textH_Tienda);

        String textH_Gasolinera = "-";
        if(areaServei.gethGasol() != null && areaServei.gethGasol().length() > 0 && areaServei.gethGasol().length() < 20) {
            textH_Gasolinera = areaServei.gethGasol().toString();
        }
        TextView hGasolinera = ((TextView) findViewById(R.id.horario_gasolinera));
        hGasolinera.setText(textH_Gasolinera);

        String textPrecio_Gas95 = "-";
        // Prices are shown only when present and above zero, so null or 0.0 shows "-"; a positive
        // Double prints as its toString form, e.g. 1.459. The same rule applies to the other three
        // fuels.
        if(areaServei.getPreu95() != null && areaServei.getPreu95() > 0.0) {
            textPrecio_Gas95 = areaServei.getPreu95().toString();
        }
        TextView pGas95 = ((TextView) findViewById(R.id.precio_gasolina_95));
        pGas95.setText(textPrecio_Gas95);

        String textPrecio_Gas98 = "-";
        if(areaServei.getPreu98() != null && areaServei.getPreu98() > 0.0) {
            textPrecio_Gas98 = areaServei.getPreu98().toString();
        }
        TextView pGas98 = ((TextView) findViewById(R.id.precio_gasolina_98));
        pGas98.setText(textPrecio_Gas98);

        String textPrecio_Gas = "-";
        if(areaServei.getPreuGas() != null && areaServei.getPreuGas() > 0.0) {
            textPrecio_Gas = areaServei.getPreuGas().toString();
        }
        TextView pGas = ((TextView) findViewById(R.id.precio_diesel_a));
        pGas.setText(textPrecio_Gas);

        String textPrecio_GasPlus = "-";
        if(areaServei.getPreuGasplus() != null && areaServei.getPreuGasplus() > 0.0) {
            textPrecio_GasPlus = areaServei.getPreuGasplus().toString();
        }
        TextView pGasPlus = ((TextView) findViewById(R.id.precio_diesel_a_plus));
        pGasPlus.setText(textPrecio_GasPlus);
    }

    /**
     * Types that match no branch returning true fall through to false. isAbertis always returns
     * true, so the guarded branches depend only on the item's type.
     */
    private boolean isSharedItem(){
        Log.i(TAG, "id: " + item.getId());

        if(item instanceof Accident && isAbertis()){
            return true;
        }else if(item instanceof AreaServei){
            return false;
        }else if(item instanceof IncidenciaMeteorologica){
            return true;
        }else if(item instanceof IncidenciaObjecte){
            return true;
        }else if(item instanceof IncidenciaVehicleVorera){
            return true;
        }else if(item instanceof Incidencia && isAbertis()){
            return true;
        }else if(item instanceof Obra && isAbertis()){
            return true;
        }else if(item instanceof PanellInformacio){
            return  false;
        }else if(item instanceof RadarEnRuta){
            return false;
        }else if(item instanceof Retencio && isAbertis()){
            return true;
        }else if(item instanceof Sortida){
            return false;
        }else if(item instanceof TruckPark){

        }

        return false;
    }

    private void initShareButton(final Context context, final String title, final String comentary){
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The share text joins title and commentary with one space, and the same title and
                // commentary are also passed as separate arguments.
                Share.shareContet(context, title, comentary, title + " " + comentary);
            }
        });
    }

    /**
     * Returns an empty string when the item matches none of the listed types.
     */
    private String getTitle(){
        if(item instanceof Accident){
            return  context.getString(R.string.accidente);
        }else if(item instanceof AreaServei){
            return  context.getString(R.string.area_de_servicio);
        }else if(item instanceof IncidenciaMeteorologica){
            return  context.getString(R.string.incidencia_meteorologica);
        }else if(item instanceof IncidenciaObjecte){
            return  context.getString(R.string.objeto_en_la_calzada);
        }else if(item instanceof IncidenciaVehicleVorera){
            return  context.getString(R.string.vehiculo_en_arcen);
        }else if(item instanceof Incidencia){
            return  context.getString(R.string.incidencia);
        }else if(item instanceof Obra){
            return  context.getString(R.string.obras);
        }else if(item instanceof PanellInformacio){
            return  context.getString(R.string.panel_informacion);
        }else if(item instanceof RadarEnRuta){
            return  context.getString(R.string.radar);
        }else if(item instanceof Retencio){
            return  context.getString(R.string.retenciones);
        }else if(item instanceof Sortida){
            return  context.getString(R.string.salida);
        }else if(item instanceof TruckPark){
            return  context.getString(R.string.truck_park);
        }else if(item instanceof TomTomAccident){
            return  context.getString(R.string.accident);
        }else if(item instanceof TomTomGestioViaria){
            return  context.getString(R.string.noThroughTraffic);
        }else if(item instanceof TomTomIncidencia){
            return  context.getString(R.string.incidencia);
        }else if(item instanceof TomTomRetencio){
            return  context.getString(R.string.retenciones);
        }

        return "";
    }

    /**
     * -1 is the no-icon value that the constructor checks with > 0.
     */
    private int getIcon(){
        if(item instanceof Accident){
            return  R.drawable.ic_accidentes;
        }else if(item instanceof AreaServei){
            return  R.drawable.ic_gasolineras;
        }else if(item instanceof IncidenciaMeteorologica){
            return  R.drawable.ic_vehiculo_arcen;
        }else if(item instanceof IncidenciaObjecte){
            return  R.drawable.ic_objeto_calzada;
        }else if(item instanceof IncidenciaVehicleVorera){
            return  R.drawable.ic_vehiculo_arcen;
        }else if(item instanceof Incidencia){
            return  R.drawable.ic_incidentes;
        }else if(item instanceof Obra){
            return  R.drawable.ic_obras;
        }else if(item instanceof PanellInformacio){
            return  R.drawable.ic_paneles;
        }else if(item instanceof RadarEnRuta){
            return  R.drawable.ic_radares;
        }else if(item instanceof Retencio){
            return  R.drawable.ic_retencions;
        }else if(item instanceof Sortida){
            return  R.drawable.ic_salida;
        }else if(item instanceof TruckPark){
            return  R.drawable.ic_truck;
        }else if(item instanceof TomTomAccident){
            return  R.drawable.ic_accidentes;
        }else if(item instanceof TomTomGestioViaria){
            return  R.drawable.ic_incidentes;
        }else if(item instanceof TomTomIncidencia){
            return  R.drawable.ic_incidentes;
        }else if(item instanceof TomTomRetencio){
            return  R.drawable.ic_retencions;
        }

        return -1;
    }

    /**
     * Under 1000 the value is rounded down to a multiple of 50, e.g. 735.9 shows 700. From 1000 up
     * it shows whole kilometres, rounding a remainder of 500 or more up, e.g. 1499 shows 1, 1500
     * shows 2 and 2600 shows 3. The unit test uses the item's distance, not the argument; the one
     * caller passes the same value.
     */
    private String makeTextDistance(float distance){

        String dataDistanciaFinal;

        boolean isUnitKMs = (this.item.getDistancia() >= 1000);
        if (!isUnitKMs) {
            dataDistanciaFinal = new Integer(formatMetersToShow(distance)).toString();
        } else {
            Integer integerPart = (int) (distance / 1000);
            Integer decimalPart = (int) (((distance % 1000) < 500) ? 0 : 1);
            dataDistanciaFinal = new Integer((integerPart == 0) ? 1 : integerPart + decimalPart).toString();
        }

        return dataDistanciaFinal;
    }

    private String getTextDistance(){
        boolean isUnitKMs = (this.item.getDistancia() >= 1000);
        String textDistanciaFinal;
        if (!isUnitKMs){
            textDistanciaFinal = " " + getContext().getResources().getString(R.string.metros_abreviado);
        } else {
            textDistanciaFinal = " " + getContext().getResources().getString(R.string.km);
        }

        return textDistanciaFinal;
    }

    //Redondeig a la baixa, arrodonia les unitats a multiples de 50
    private int formatMetersToShow(float meters) {

        int valIn50m;
        int divisorUnits = 50;

        // The cast drops the fraction before the integer division, e.g. 149.9 becomes 149, then 2,
        // then 100.
        valIn50m = ((int) meters) / divisorUnits;

        return valIn50m * divisorUnits;
    }

    private boolean isAbertis(){
        return true;
    }
}
