/*
 * Builds custom map popups by reading each marker's title as a pipe-separated record: field 0 is a
 * category code, field 1 the title to show, field 2 an id, and later fields hold data specific to
 * that category. getInfoWindow maps the code to an enum through getCategory, then chooses a layout
 * and fills it by fixed field positions. Helpers convert dates, weather codes, wind speeds, prices
 * and Spanish weather words along the way. Service-area popups also read data that MapaFragment
 * looks up by id. The last full-record view is cached and returned again while that marker's
 * window is already open. An exception that escapes a branch makes getInfoWindow return null.
 */
package com.belsator.abertis.aae.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.belsator.abertis.aae.AsyncTask.DownloadImageTask;
import com.belsator.abertis.aae.Model.AreaServei;
import com.belsator.abertis.aae.Model.PoiGAS;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.fragment.MapaFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One adapter holds a single cached view shared by all markers, so the cache always reflects
 * whichever record of four or more fields was rendered last.
 */
public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	// "D00CAM|Camera Salou|blabla",

	public static final String PATTER_NAVIGATION = "NAV";

	public static final int TRANSPARENT_INFOWINDOW = R.color.transparent_white9;

	private static final String TAG = "CustomInfoWindowAdapter";

	/**
	 * Same object as activity, held as a Context for resource lookups, the service-area icons and
	 * the image task.
	 */
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Set only after a record of four or more fields is rendered; the NAV and single-field windows
	 * leave it untouched, so an already-open window of those kinds gets whatever record view was
	 * built before.
	 */
	private View lastInfoWindow;

	/**
	 * Used by parsePrice(String) to fetch the currency suffix.
	 */
	private final Activity activity;

	/**
	 * Needs a non-null Activity; the inflater is fetched once here and reused for every popup.
	 */
	public CustomInfoWindowAdapter(final Activity activity) {
		this.activity = activity;
		this.context = activity;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.lastInfoWindow = null;
	}

	/**
	 * The map calls this first for each popup; a non-null view replaces the whole window, and null
	 * makes the map fall back to getInfoContents.
	 */
	@Override
	public View getInfoWindow(final Marker marker) {
		// Everything runs inside one catch-all, so a null title, a record with too few fields or a
		// non-numeric field ends in the catch below and the method returns null.
		try {
			String markerTitle = marker.getTitle();
			if (markerTitle != null) {
				// Runs before splitting, so every field is affected, not just the title: "PK 12"
				// becomes "Km 12".
				markerTitle = markerTitle.replaceAll("PK", "Km");
			}
			// A null title skips the replace above and then throws here, which the outer catch
			// turns into a null result. "D00CAM|Cam|7|desc" splits into four fields.
			String[] markerElements=markerTitle.split("\\|");
			Log.d(TAG, "open iw = " + marker.isInfoWindowShown());

			// New views are built only while the window is not yet shown; once it is shown, the
			// cached view is handed back without inflating again or restarting an image download.
			if (!marker.isInfoWindowShown()) {
				// Only four fields are guaranteed here, so a branch that reads index 4 or higher
				// must get a long enough record or the read throws and the popup is null.
				if (markerElements.length >= 4) {
					View iwView = null;
					Log.w(TAG, markerTitle);
					String cat = markerElements[0];
					// A tilde stands for a pipe inside the title, since real pipes separate the
					// fields: "A~B" is shown as "A|B".
					String markerTitleToShow = markerElements[1].replace("~", "|");
					String id = markerElements[2];
					Log.d(TAG, "MARKER CAT = " + cat + " Num elements = " + markerElements.length);
					// The code match is case-insensitive, so "d00cam" and "D00CAM" give the same
					// category.
					final CATEGORIES category = getCategory(cat);
					if (category == CATEGORIES.GASOLINERAS_INFO) {
						Log.d("infowindow", "gasolineras info");
						// Fuel stations: fields from index 3 onward are joined back into one
						// string and handed to PoiGAS, and the texts come back from its getters.
						iwView = inflater.inflate(R.layout.infowindow_gasolineras_info, null);
						((TextView) iwView.findViewById(R.id.iw_title)).setText(markerTitleToShow);
						// With a null start, createInfo begins at index 3: fields "h1" and "1.2"
						// become "h1|1.2".
						String horario = createInfo(markerElements, null);
						// NOM |HORARIO |GASOLINA_95|GASOLINA_98|DIEZEL_A|DIESEL_PLUS
						PoiGAS poiGas = new PoiGAS(id, cat, markerTitleToShow, horario, marker.getPosition().latitude,
								marker.getPosition().longitude);
						// Each "; " separator becomes a line break, so "L-V 6-22; S 8-20" shows on
						// two lines.
						final String horario_gasolinera = poiGas.getHorario().replaceAll("; ", ";\n");

						((TextView) iwView.findViewById(R.id.iw_info)).setText(poiGas.getDirecion());
						((TextView) iwView.findViewById(R.id.horari_gas)).setText(horario_gasolinera);

						((TextView) iwView.findViewById(R.id.precio_diesel_a)).setText(parsePrice(poiGas.getPrecioGasoleoA()));
						((TextView) iwView.findViewById(R.id.precio_diesel_a_plus)).setText(parsePrice(poiGas.getPrecioNuevoGasoleoA()));
						((TextView) iwView.findViewById(R.id.precio_gasolina_98)).setText(parsePrice(poiGas.getPrecioGasolina98()));
						((TextView) iwView.findViewById(R.id.precio_gasolina_95)).setText(parsePrice(poiGas.getPrecioGasolina95()));
					} else if (category == CATEGORIES.ACCIDENTES) {
						// ACCIDENTE|MARKER_LABEL(0)|TYPE(1)|MARKER_TITULO(2)|DESC1(3)|DESC2(4)|DESC3(5)|DESC4(6)|DESC5(7)
						iwView = inflater.inflate(R.layout.infowindow_default, null);
						((TextView) iwView.findViewById(R.id.iw_title)).setText(markerTitleToShow); // MARKER_LABEL
						((TextView) iwView.findViewById(R.id.iw_info)).setText(markerElements[4]); // DESC1
						((TextView) iwView.findViewById(R.id.iw_info2)).setText(markerElements[5]); // DESC2
						((TextView) iwView.findViewById(R.id.iw_info3)).setText(markerElements[6]); // DESC3
						((TextView) iwView.findViewById(R.id.iw_info4)).setText(markerElements[7]); // DESC4
						// Only fields 4 to 7 are shown as info rows and field 3 is skipped, so an
						// accident record needs at least eight fields.
						iwView.findViewById(R.id.iw_info5).setVisibility(View.GONE); // DESC5 no existe en este caso
					} else if (category == CATEGORIES.RETENCIONESv1) {
						// Fields 3 to 5 are trimmed into three rows and rows 4 and 5 are hidden,
						// so this layout needs at least six fields.
						iwView = inflater.inflate(R.layout.infowindow_default, null);
						((TextView) iwView.findViewById(R.id.iw_title)).setText(markerTitleToShow);
						((TextView) iwView.findViewById(R.id.iw_info)).setText(markerElements[3].trim());
						((TextView) iwView.findViewById(R.id.iw_info2)).setText(markerElements[4].trim());
						((TextView) iwView.findViewById(R.id.iw_info3)).setText(markerElements[5].trim());
						iwView.findViewById(R.id.iw_info4).setVisibility(View.GONE);
						iwView.findViewById(R.id.iw_info5).setVisibility(View.GONE);
					} else if (category == CATEGORIES.RETENCIONESv2 || category == CATEGORIES.OBRASv2
							|| category == CATEGORIES.INCIDENCIASv2) {
						// Local catch so that a short record still returns, and is cached as, the
						// view filled up to the failing field.
						try {

							iwView = inflater.inflate(R.layout.infowindow_default, null);
							Log.d(TAG, "CAM RETENCIONES, OBRAS e INCIDENCIAS tipo 2");
							// CAT|MARKER_LABEL(0)|TYPE(1)|MARKER_TITULO(2)|DESC_INICIO(3)|DESC_IDMAT(4)|
							// DESC_LIDE(5)|DESC_COENDA(6)|DESC_MOD(7)

							// categoria,eti,msage,iniciPerInfo, idmat,av,coenda,modalit

							String iniciPerInfo = "--";
							// If parsing fails, the start time shows "--" while the other rows are
							// still filled.
							try {
								// Field 3 must carry milliseconds and a zone offset; the result is
								// formatted as dd-MM-yyyy HH:mm:ss in the device's default time
								// zone.
								SimpleDateFormat dateParse = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
								Date d = dateParse.parse(markerElements[3]);
								SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
								iniciPerInfo = dateFormat.format(d);

							} catch (Exception e) {
								e.printStackTrace();
							}

							((TextView) iwView.findViewById(R.id.iw_title)).setText(markerTitleToShow);
							((TextView) iwView.findViewById(R.id.iw_info)).setText(iniciPerInfo);
							((TextView) iwView.findViewById(R.id.iw_info2)).setText(markerElements[4]);
							((TextView) iwView.findViewById(R.id.iw_info3)).setText(markerElements[5]);
							((TextView) iwView.findViewById(R.id.iw_info4)).setText(markerElements[6]);
							((TextView) iwView.findViewById(R.id.iw_info5)).setText(markerElements[7]);
						} catch (Exception en) {
							// keeps whatever view was inflated before the failure
							Log.e(TAG, "Date format error" + en.getMessage());
						}
					} else if (category == CATEGORIES.CAMARAS_TRAFICO) {
						// Cameras: description in field 3, second info line in field 4, and an
						// image taken from field 6, so at least seven fields are needed.
						iwView = inflater.inflate(R.layout.infowindow_cam, null);
						Log.d(TAG, "CAM INFOVINDOW");
						// "D00CAM|Camera Salou|blabla",
						// 0|1|2|3
						// CAM|Camera Salou|Idesca|Tipus|Estat i previ|URL|DETECCIO|Estacions
						// 1|2(descripcio equipament)|3(observacions)|/DATA/JPG_DATOS/1/000027F6.jpg|
						String descEquip = markerElements[3];
						String info2 = markerElements[4];
						// When the two texts match ignoring case, the second row is blanked so the
						// same sentence is not shown twice.
						if (descEquip.equalsIgnoreCase(info2)) {
							info2 = "";
						}
						((TextView) iwView.findViewById(R.id.iw_cam_title)).setText(markerTitleToShow);
						// 2 info1 = estat cambra i previ meteorologica
						((TextView) iwView.findViewById(R.id.iw_cam_info)).setText(descEquip);
						((TextView) iwView.findViewById(R.id.iw_cam_info2)).setText(info2);
						// 6 url de la imatge (si la cambra esta operativa)
						ImageView image = (ImageView) iwView.findViewById(R.id.iw_cam_image);

						// AsyncTask.execute runs the work in the background, so this popup is
						// returned before the image arrives; the task gets the ImageView, the
						// marker and field 6.
						final DownloadImageTask downloadImageTask = new DownloadImageTask(context, image, marker);
						downloadImageTask.execute(markerElements[6]);
					} else if ((category == CATEGORIES.PIT) || category == CATEGORIES.RESTAURANTE
							|| category == CATEGORIES.HOTELES || category == CATEGORIES.PLAYAS || category == CATEGORIES.ESQUI
							|| category == CATEGORIES.OFICINAS || category == CATEGORIES.ALQUILER || category == CATEGORIES.PARQUES
							|| category == CATEGORIES.TALLERES_MECANICOS || category == CATEGORIES.GASOLINERAS) {
						// Tourism and services categories share one layout that shows only the
						// title and field 3.
						iwView = inflater.inflate(R.layout.infowindow_turisme, null);
						Log.d(TAG, "CAM TURISMO");
						((TextView) iwView.findViewById(R.id.iw_title)).setText(markerTitleToShow);
						((TextView) iwView.findViewById(R.id.iw_info)).setText(markerElements[3]);

					} else if (category == CATEGORIES.ESTADO_PLAYAS) {
						// Beach records start their data three fields after the base positions
						// used inside getViewEstatPlayas.
						iwView = getViewEstatPlayas(markerElements, markerTitleToShow, id, 3);
					} else if (category == CATEGORIES.AREAS_SERVICIO) {
						/*
						 * "CAT|CATCOD|CODMTO|con loc|DIT|
						 * HCAFET|HREST|HTIEND|HGASOL|PREU_95|PREU_98|PREU_GAS|PREU_GASPLUS|INST_TRCA|INST_TRPE|
						 * INST_AP|INST_LAV|INST_PR|INST_BAÑO|INST_AP_FECAL|INST_PAR_INF|INST_BAÑO_PERS|INST_REC_AB|INST_PICN|INST_JGINF"
						 */
						Log.d(TAG, "CAT AREAS_SERVICIO");

						// Service areas: field 3 is the description; hours, prices and icons come
						// from the AreaServei found by field 2, not from the title.
						iwView = inflater.inflate(R.layout.infowindow_areas_servicio_info, null);
						((TextView) iwView.findViewById(R.id.iw_title)).setText(markerTitleToShow);

						String descEquip = markerElements[3];
						((TextView) iwView.findViewById(R.id.iw_info)).setText(descEquip);

						// Static lookup by id. On null, the details block is hidden and only the
						// title and the full description remain.
						AreaServei as = MapaFragment.getAreaServei(id);
						View contentAreaServei = iwView.findViewById(R.id.content_area_servei_info);
						if (as != null) {
							contentAreaServei.setVisibility(View.VISIBLE);

							// Cuts the description at the first "Servicios": "Km 10 Servicios: WC"
							// becomes "Km 10 ". The cut happens only when the lookup succeeded.
							if (descEquip.contains("Servicios")) {
								final int to = descEquip.indexOf("Servicios");
								descEquip = descEquip.substring(0, to);
								((TextView) iwView.findViewById(R.id.iw_info)).setText(descEquip);

							}
							ViewGroup container = (ViewGroup) iwView.findViewById(R.id.container_area_servicio_services);

							// Icons go into the container, limited to 65% of the screen width and
							// sized and spaced by the two dimension resources.
							as.setUpImageServices(context, container, getMaxWidth(context), context.getResources()
									.getDimensionPixelSize(R.dimen.area_servei_size),
									context.getResources().getDimensionPixelSize(R.dimen.area_servei_margin));

							// Each opening-hours text is shown only if it is 1 to 19 characters
							// long; empty, null or longer values show "-". The same rule repeats
							// for the restaurant, shop and fuel-station hours.
							String hCafetery = "-";
							if (as.gethCafet() != null && as.gethCafet().length() > 0 && as.gethCafet().length() < 20) {
								hCafetery = as.gethCafet().toString();
							}
							((TextView) iwView.findViewById(R.id.horario_caferia)).setText(hCafetery);

							String hREst = "-";
							if (as.gethRest() != null && as.gethRest().length() > 0 && as.gethRest().length() < 20) {
								hREst = as.gethRest().toString();
							}
							((TextView) iwView.findViewById(R.id.horario_restaurante)).setText(hREst);

							String hTienda = "-";
							if (as.gethTienda() != null && as.gethTienda().length() > 0 && as.gethTienda().length() < 20) {
								hTienda = as.gethTienda().toString();
							}
							((TextView) iwView.findViewById(R.id.horario_tienda)).setText(hTienda);

							String hGasol = "-";
							if (as.gethGasol() != null && as.gethGasol().length() > 0 && as.gethGasol().length() < 20) {
								hGasol = as.gethGasol().toString();
							}
							((TextView) iwView.findViewById(R.id.horario_gasolinera)).setText(hGasol);

							// Prices are shown only when above zero; null or zero shows "-".
							// toString keeps the decimal point and adds no currency, unlike
							// parsePrice(String).
							String preu95 = "-";
							if (as.getPreu95() != null && as.getPreu95() > 0) {
								preu95 = as.getPreu95().toString();
							}
							String preu98 = "-";
							if (as.getPreu98() != null && as.getPreu98() > 0) {
								preu98 = as.getPreu98().toString();
							}
							String preuGas = "-";
							if (as.getPreuGas() != null && as.getPreuGas() > 0) {
								preuGas = as.getPreuGas().toString();
							}
							String preuGasPlus = "-";
							if (as.getPreuGasplus() != null && as.getPreuGasplus() > 0) {
								preuGasPlus = as.getPreuGasplus().toString();
							}
							((TextView) iwView.findViewById(R.id.precio_diesel_a)).setText(preuGas);
							((TextView) iwView.findViewById(R.id.precio_diesel_a_plus)).setText(preuGasPlus);
							((TextView) iwView.findViewById(R.id.precio_gasolina_98)).setText(preu98);
							((TextView) iwView.findViewById(R.id.precio_gasolina_95)).setText(preu95);

						} else {
							contentAreaServei.setVisibility(View.GONE);
						}

					} else if (category == CATEGORIES.METEO) {
						// "1 CAT|La Massana Pas de la Casa|AD10002|3270|2272125|26|81|81|0|0|81|81|14|
						// 27|0-0|24|25|scattered|NW|6|2|23|26|cloudy|NW|17|5|
						// 25|27|partly_cloudy|NE|6|2|23|26|cloudy|NW|17|5|
						// 27|0|3|cloudy|N|86|3|24|27|3|rain|S|22|20|24|24|33|50|9|73|
						// 3|4|5|6|7|8|9|10,11|12|13,14|15|16,17|18|19,20|21|22,23|24",
						Log.d(TAG, "CAM METEOROLOGIA");
						// Weather: day 1 reads fields 4 to 14 and day 2 fields 15 to 25, each with
						// two sky codes and a wind value; days 3 to 6 have one sky code each and
						// no wind.
						iwView = inflater.inflate(R.layout.infowindow_meteo, null);
						((TextView) iwView.findViewById(R.id.iw_title)).setText(markerTitleToShow); // LOCALIZACION

						// Ids starting with "D00GWM" count as non-AEMET. This flag sets the wind
						// unit, whether rain rows can show, and which credit view is visible.
						boolean aemet = true;

						if (!id.startsWith("D00GWM")) {
							aemet = true;
						} else {
							aemet = false;
						}
						// dia 1
						((TextView) iwView.findViewById(R.id.iw_day1)).setText(getDate(markerElements[4])); // Data
						((ImageView) iwView.findViewById(R.id.iw_day1MorningImg))
								.setImageResource(getResourceMeteo(markerElements[9])); // sky_code_1
						((ImageView) iwView.findViewById(R.id.iw_day1AfternoonImg))
								.setImageResource(getResourceMeteo(markerElements[10])); // sky_code_2
						((TextView) iwView.findViewById(R.id.iw_day1MaxTemp)).setText(markerElements[13] + "º"); // temp_max
						((TextView) iwView.findViewById(R.id.iw_day1MinTemp)).setText(markerElements[14] + "º"); // temp_may
						((ImageView) iwView.findViewById(R.id.iw_day1Wind))
								.setImageResource(getResourceWind(markerElements[11], aemet));
						// Rain shows only for AEMET records whose sky code is 23 to 46. Morning
						// code "25" shows field 5 plus "%"; otherwise an afternoon code in range
						// shows field 6; codes like "12" and "51" hide the row. Because &&
						// short-circuits, non-AEMET records never parse the codes, but on AEMET
						// records a non-numeric code throws and the popup is null.
						if (aemet && Integer.parseInt(markerElements[9]) >= 23 && Integer.parseInt(markerElements[9]) < 47) {
							((TextView) iwView.findViewById(R.id.iw_day1Rain)).setText(markerElements[5] + "%");
						} else if (aemet && Integer.parseInt(markerElements[10]) >= 23
								&& Integer.parseInt(markerElements[10]) < 47) {
							((TextView) iwView.findViewById(R.id.iw_day1Rain)).setText(markerElements[6] + "%");
						} else {
							iwView.findViewById(R.id.iw_day1RainView).setVisibility(View.GONE);
						}
						// dia 2
						((TextView) iwView.findViewById(R.id.iw_day2)).setText(getDate(markerElements[15])); // Data
						((ImageView) iwView.findViewById(R.id.iw_day2MorningImg))
								.setImageResource(getResourceMeteo(markerElements[20])); // sky_code_1
						((ImageView) iwView.findViewById(R.id.iw_day2AfternoonImg))
								.setImageResource(getResourceMeteo(markerElements[21])); // sky_code_2
						((TextView) iwView.findViewById(R.id.iw_day2MaxTemp)).setText(markerElements[24] + "º"); // temp_max
						((TextView) iwView.findViewById(R.id.iw_day2MinTemp)).setText(markerElements[25] + "º"); // temp_may
						((ImageView) iwView.findViewById(R.id.iw_day2Wind))
								.setImageResource(getResourceWind(markerElements[22], aemet));
						// Same rule for day 2: sky codes in fields 20 and 21 pick rain from field
						// 16 or 17.
						if (aemet && Integer.parseInt(markerElements[20]) >= 23 && Integer.parseInt(markerElements[20]) < 47) {
							((TextView) iwView.findViewById(R.id.iw_day2Rain)).setText(markerElements[16] + "%");
						} else if (aemet && Integer.parseInt(markerElements[21]) >= 23
								&& Integer.parseInt(markerElements[21]) < 47) {
							((TextView) iwView.findViewById(R.id.iw_day2Rain)).setText(markerElements[17] + "%");
						} else {
							iwView.findViewById(R.id.iw_day2RainView).setVisibility(View.GONE);
						}
						// dia 3
						((TextView) iwView.findViewById(R.id.iw_day3)).setText(getDate(markerElements[26])); // Data
						((ImageView) iwView.findViewById(R.id.iw_day3Img))
								.setImageResource(getResourceMeteo(markerElements[31])); // sky_code
						((TextView) iwView.findViewById(R.id.iw_day3MaxTemp)).setText(markerElements[33] + "º"); // temp_max
						((TextView) iwView.findViewById(R.id.iw_day3MinTemp)).setText(markerElements[34] + "º"); // temp_may
						// From day 3 there is one sky code per day, so only one rain field can be
						// chosen: field 27 when field 31 is 23 to 46.
						if (aemet && Integer.parseInt(markerElements[31]) >= 23 && Integer.parseInt(markerElements[31]) < 47) {
							((TextView) iwView.findViewById(R.id.iw_day3Rain)).setText(markerElements[27] + "%");
						} else {
							iwView.findViewById(R.id.iw_day3RainView).setVisibility(View.GONE);
						}
						// dia 4
						((TextView) iwView.findViewById(R.id.iw_day4)).setText(getDate(markerElements[35])); // Data
						((ImageView) iwView.findViewById(R.id.iw_day4Img))
								.setImageResource(getResourceMeteo(markerElements[38])); // sky_code
						((TextView) iwView.findViewById(R.id.iw_day4MaxTemp)).setText(markerElements[39] + "º"); // temp_max
						((TextView) iwView.findViewById(R.id.iw_day4MinTemp)).setText(markerElements[40] + "º"); // temp_may
						if (aemet && Integer.parseInt(markerElements[38]) >= 23 && Integer.parseInt(markerElements[38]) < 47) {
							((TextView) iwView.findViewById(R.id.iw_day4Rain)).setText(markerElements[36] + "%");
						} else {
							iwView.findViewById(R.id.iw_day4RainView).setVisibility(View.GONE);
						}
						// dia 5
						((TextView) iwView.findViewById(R.id.iw_day5)).setText(getDate(markerElements[41])); // Data
						((ImageView) iwView.findViewById(R.id.iw_day5Img))
								.setImageResource(getResourceMeteo(markerElements[44])); // sky_code
						((TextView) iwView.findViewById(R.id.iw_day5MaxTemp)).setText(markerElements[45] + "º"); // temp_max
						((TextView) iwView.findViewById(R.id.iw_day5MinTemp)).setText(markerElements[46] + "º"); // temp_may
						if (aemet && Integer.parseInt(markerElements[44]) >= 23 && Integer.parseInt(markerElements[44]) < 47) {
							((TextView) iwView.findViewById(R.id.iw_day5Rain)).setText(markerElements[42] + "%");
						} else {
							iwView.findViewById(R.id.iw_day5RainView).setVisibility(View.GONE);
						}
						// dia 6
						((TextView) iwView.findViewById(R.id.iw_day6)).setText(getDate(markerElements[47])); // Data
						((ImageView) iwView.findViewById(R.id.iw_day6Img))
								.setImageResource(getResourceMeteo(markerElements[50])); // sky_code
						((TextView) iwView.findViewById(R.id.iw_day6MaxTemp)).setText(markerElements[51] + "º"); // temp_max
						((TextView) iwView.findViewById(R.id.iw_day6MinTemp)).setText(markerElements[52] + "º"); // temp_may
						// Day 6 reads up to field 52, so a full weather record needs at least 53
						// fields.
						if (aemet && Integer.parseInt(markerElements[50]) >= 23 && Integer.parseInt(markerElements[50]) < 47) {
							((TextView) iwView.findViewById(R.id.iw_day6Rain)).setText(markerElements[48] + "%");
						} else {
							iwView.findViewById(R.id.iw_day6RainView).setVisibility(View.GONE);
						}
						// Only one of the two credit views stays visible, chosen by the same id
						// prefix.
						if (aemet) {
							iwView.findViewById(R.id.iw_aemet).setVisibility(View.VISIBLE);
							iwView.findViewById(R.id.iw_open).setVisibility(View.GONE);
						} else {
							iwView.findViewById(R.id.iw_aemet).setVisibility(View.GONE);
							iwView.findViewById(R.id.iw_open).setVisibility(View.VISIBLE);
						}

					} else {
						Log.d(TAG, "CAM DEFAULT");
						// Fallback layout for unknown codes and for categories with no branch of
						// their own, such as radars, truck parks or mountain passes.
						iwView = inflater.inflate(R.layout.infowindow_default, null);
						((TextView) iwView.findViewById(R.id.iw_title)).setText(markerTitleToShow);
						((TextView) iwView.findViewById(R.id.iw_info)).setText(markerElements[3]);

						// Index 4 is not guaranteed, since only four fields are, so its length is
						// checked before reading. A missing or blank field hides the second row.
						if (4 < markerElements.length && markerElements[4] != null && !markerElements[4].trim().isEmpty()) {
							((TextView) iwView.findViewById(R.id.iw_info2)).setText(markerElements[4]);
						} else {
							iwView.findViewById(R.id.iw_info2).setVisibility(View.GONE);
						}
						// The default layout never fills rows 3 to 5, so they are always hidden to
						// keep the popup compact.
						iwView.findViewById(R.id.iw_info3).setVisibility(View.GONE);
						iwView.findViewById(R.id.iw_info4).setVisibility(View.GONE);
						iwView.findViewById(R.id.iw_info5).setVisibility(View.GONE);

					}

					isShare(marker);

					// Cached just before returning, so an already-open window gets this same
					// instance on the next call.
					lastInfoWindow = iwView;
					return setTransparentView(iwView);
				} else if (markerElements.length == 2 && markerElements[0].equals(PATTER_NAVIGATION)) {
					// Exactly two fields whose first is "NAV", compared case-sensitively unlike
					// the category codes: only field 1 is shown as the title.
					View iwView = inflater.inflate(R.layout.infowindow_default, null);
					((TextView) iwView.findViewById(R.id.iw_title)).setText(markerElements[1]);
					iwView.findViewById(R.id.iw_info).setVisibility(View.GONE);
					iwView.findViewById(R.id.iw_info2).setVisibility(View.GONE);
					iwView.findViewById(R.id.iw_info3).setVisibility(View.GONE);
					iwView.findViewById(R.id.iw_info4).setVisibility(View.GONE);
					iwView.findViewById(R.id.iw_info5).setVisibility(View.GONE);
					return setTransparentView(iwView);
				} else if (markerElements.length == 1) {
					// A title with no pipe at all is shown whole as the popup title with every
					// info row hidden.
					View iwView = inflater.inflate(R.layout.infowindow_default, null);
					((TextView) iwView.findViewById(R.id.iw_title)).setText(markerElements[0]);
					iwView.findViewById(R.id.iw_info).setVisibility(View.GONE);
					iwView.findViewById(R.id.iw_info2).setVisibility(View.GONE);
					iwView.findViewById(R.id.iw_info3).setVisibility(View.GONE);
					iwView.findViewById(R.id.iw_info4).setVisibility(View.GONE);
					iwView.findViewById(R.id.iw_info5).setVisibility(View.GONE);
					return setTransparentView(iwView);
				}
			} else {
				// show the last infowindow or hide the window
				return (lastInfoWindow != null ? lastInfoWindow : null);
			}
			// Reached for three fields, or two fields without "NAV"; null here lets the map use
			// getInfoContents and then its default window.
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 65% of the default display width in pixels: a 1080-pixel-wide screen gives 702.
	 */
	private int getMaxWidth(final Context context) {
		int width = 0;
		final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		final Point size = new Point();
		display.getSize(size);
		width = (int) (size.x * 0.65);
		return width;
	}

	/**
	 * Joins fields from firstPosition (3 when null) to the end with "|":
	 * ["D00GAS","N","7","a","b"] gives "a|b". A start at or past the end returns null.
	 */
	private String createInfo(final String[] markerElements, final Integer firstPosition) {
		final int init = (firstPosition != null) ? firstPosition : 3;
		String horario = null;
		for (int i = init; i < markerElements.length; i++) {
			if (horario == null) {
				horario = markerElements[i];
			} else {
				horario += "|" + markerElements[i];
			}
		}
		return horario;
	}

	/**
	 * Splits the raw title, without the PK replacement, and asks MapaFragment about its category
	 * code; fewer than three fields returns false. A null title throws into the caller's catch.
	 */
	private boolean isShare(final Marker marker) {
		String[] markerElements = marker.getTitle().split("\\|");

		if (markerElements.length >= 3) {
			String cat = markerElements[0];
			return MapaFragment.isShare(cat);
		}
		return false;
	}

	/**
	 * Builds the two-day beach view. Fields after p come in day-1/day-2 pairs: dates at 4 and 5,
	 * sky codes 6 to 9, wind 10 to 13, waves 14 to 17, air temperature 18 and 19, feels-like 20
	 * and 21, water 22 and 23, UV 24 and 25. With p = 3 the last read is index 28, so 29 fields
	 * are needed.
	 */
	private View getViewEstatPlayas(String[] markerElements, String title, String id, int p) {
		Log.d(TAG, "CAM METEOROLOGIA");
		View iwView = inflater.inflate(R.layout.infowindow_playa, null);
		((TextView) iwView.findViewById(R.id.iw_title)).setText(title); // LOCALIZACION

		// Same D00GWM rule as the weather branch, used here only to choose the credit view.
		boolean aemet = true;

		if (!id.startsWith("D00GWM")) {
			aemet = true;
		} else {
			aemet = false;
		}
		// dia 1
		((TextView) iwView.findViewById(R.id.day1_date)).setText(refactorDateAMET(markerElements[4 + p])); // Data
		((ImageView) iwView.findViewById(R.id.cielo_day1_m)).setImageResource(getResourceMeteo(markerElements[6 + p])); // sky_code_1
		((ImageView) iwView.findViewById(R.id.cielo_day1_t)).setImageResource(getResourceMeteo(markerElements[7 + p])); // sky_code_2
		((TextView) iwView.findViewById(R.id.viento_day1_m)).setText(refactorStringAMET(markerElements[10 + p]));
		((TextView) iwView.findViewById(R.id.viento_day1_t)).setText(refactorStringAMET(markerElements[11 + p]));
		((TextView) iwView.findViewById(R.id.oleaje_day1_m)).setText(refactorStringAMET(markerElements[14 + p]));
		((TextView) iwView.findViewById(R.id.oleaje_day1_t)).setText(refactorStringAMET(markerElements[15 + p]));
		((TextView) iwView.findViewById(R.id.temp_day1)).setText(markerElements[18 + p] + "º");
		((TextView) iwView.findViewById(R.id.sens_day1)).setText(refactorStringAMET(refactorStringAMET(markerElements[20 + p])));
		((TextView) iwView.findViewById(R.id.agua_day1)).setText(markerElements[22 + p] + "º");
		((TextView) iwView.findViewById(R.id.uv_day1)).setText(markerElements[24 + p]);
		// dia 2
		((TextView) iwView.findViewById(R.id.day2_date)).setText(refactorDateAMET(markerElements[5 + p])); // Data
		((ImageView) iwView.findViewById(R.id.cielo_day2_m)).setImageResource(getResourceMeteo(markerElements[8 + p])); // sky_code_1
		((ImageView) iwView.findViewById(R.id.cielo_day2_t)).setImageResource(getResourceMeteo(markerElements[9 + p])); // sky_code_2
		((TextView) iwView.findViewById(R.id.viento_day2_m)).setText(refactorStringAMET(markerElements[12 + p]));
		((TextView) iwView.findViewById(R.id.viento_day2_t)).setText(refactorStringAMET(markerElements[13 + p]));
		((TextView) iwView.findViewById(R.id.oleaje_day2_m)).setText(refactorStringAMET(markerElements[16 + p]));
		((TextView) iwView.findViewById(R.id.oleaje_day2_t)).setText(refactorStringAMET(markerElements[17 + p]));
		((TextView) iwView.findViewById(R.id.temp_day2)).setText(markerElements[19 + p] + "º");
		((TextView) iwView.findViewById(R.id.sens_day2)).setText(refactorStringAMET(markerElements[21 + p]));
		((TextView) iwView.findViewById(R.id.agua_day2)).setText(markerElements[23 + p] + "º");
		((TextView) iwView.findViewById(R.id.uv_day2)).setText(markerElements[25 + p]);
		if (aemet) {
			iwView.findViewById(R.id.iw_aemet).setVisibility(View.VISIBLE);
			iwView.findViewById(R.id.iw_open).setVisibility(View.GONE);
		} else {
			iwView.findViewById(R.id.iw_aemet).setVisibility(View.GONE);
			iwView.findViewById(R.id.iw_open).setVisibility(View.VISIBLE);
		}
		return setTransparentView(iwView);
	}

	/**
	 * Maps known Spanish wind, wave and feels-like words to localized string resources; anything
	 * else, including null, comes back unchanged.
	 */
	private String refactorStringAMET(final String origen) {
		try {
			// While traduir is false, the input is returned as-is and no resource is read.
			if (!traduir) {
				return origen;
			}
			// Matching ignores case, so "FLOJO" and "flojo" both give the R.string.flojo text.
			if ("flojo".equalsIgnoreCase(origen)) {
				return context.getResources().getString(R.string.flojo);
			} else if ("moderado".equalsIgnoreCase(origen)) {
				return context.getResources().getString(R.string.moderado);
			} else if ("débil".equalsIgnoreCase(origen)) {
				return context.getResources().getString(R.string.débil);
			} else if ("calor agradable".equalsIgnoreCase(origen)) {
				return context.getResources().getString(R.string.calor_agradable);
			} else if ("suave".equalsIgnoreCase(origen)) {
				return context.getResources().getString(R.string.suave);
			} else if ("fuerte".equalsIgnoreCase(origen)) {
				return context.getResources().getString(R.string.fuerte);
			} else if ("fresco".equalsIgnoreCase(origen)) {
				return context.getResources().getString(R.string.fresco);
			} else if ("muy fresco".equalsIgnoreCase(origen)) {
				return context.getResources().getString(R.string.muy_fresco);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return origen;
	}

	/**
	 * Replaces Spanish weekday names inside a longer date text, in this fixed order and
	 * case-sensitively; while traduir is false the text is returned untouched.
	 */
	private String refactorDateAMET(String origen) {
		try {
			if (!traduir) {
				return origen;
			}

			origen = origen.replace("lunes", context.getResources().getString(R.string.lunes));
			origen = origen.replace("martes", context.getResources().getString(R.string.martes));
			// Both the accented and plain spellings map to the same resource, so either form in
			// the data is translated.
			origen = origen.replace("miércoles", context.getResources().getString(R.string.miercoles));
			origen = origen.replace("miercoles", context.getResources().getString(R.string.miercoles));
			origen = origen.replace("jueves", context.getResources().getString(R.string.jueves));
			origen = origen.replace("viernes", context.getResources().getString(R.string.viernes));
			origen = origen.replace("sabado", context.getResources().getString(R.string.sabado));
			origen = origen.replace("domingo", context.getResources().getString(R.string.domingo));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return origen;
	}

	/**
	 * Checks run top to bottom and the first match wins, so "D00PLA" gives ESTADO_PLAYAS.
	 * Unmatched codes give NO_CAT, which getInfoWindow renders with the default layout.
	 */
	private CATEGORIES getCategory(String cat) {
		if (cat.equalsIgnoreCase("D00CAM")) {
			return CATEGORIES.CAMARAS_TRAFICO;
		} else if (cat.equalsIgnoreCase("D00GAS")) {
			return CATEGORIES.GASOLINERAS_INFO;
		} else if (cat.equalsIgnoreCase("D00RAD")) {
			return CATEGORIES.RADARES;
		} else if (cat.equalsIgnoreCase("9CURET")) {
			return CATEGORIES.RETENCIONESv2;
		} else if (cat.equalsIgnoreCase("TOMRET")) {
			return CATEGORIES.RETENCIONESv1;
		} else if (cat.equalsIgnoreCase("9CUOBR")) {
			return CATEGORIES.OBRASv2;
		} else if (cat.equalsIgnoreCase("TOMOBR")) {
			return CATEGORIES.OBRASv1;
		} else if (cat.equalsIgnoreCase("9CUACC")) {
			return CATEGORIES.ACCIDENTES;
		} else if (cat.equalsIgnoreCase("9CUINC")) {
			return CATEGORIES.INCIDENCIASv2;
		} else if (cat.equalsIgnoreCase("D00A5")) {
			return CATEGORIES.INCIDENCIASv1;
		} else if (cat.equalsIgnoreCase("9CUASE")) {
			return CATEGORIES.AREAS_SERVICIO;
		} else if (cat.equalsIgnoreCase("9CUTRP")) {
			return CATEGORIES.TRUCK_PARK;
		} else if (cat.equalsIgnoreCase("C001")) {
			return CATEGORIES.GASOLINERAS;
		} else if (cat.equalsIgnoreCase("C028")) {
			return CATEGORIES.TALLERES_MECANICOS;
		} else if (cat.equalsIgnoreCase("C017")) {
			return CATEGORIES.PUERTO_MONTAÑA;
		} else if (cat.equalsIgnoreCase("METEO")) {
			return CATEGORIES.METEO;
		} else if (cat.equalsIgnoreCase("D00PLA")) {
			return CATEGORIES.ESTADO_PLAYAS;
		} else if (cat.equalsIgnoreCase("C037")) {
			return CATEGORIES.PIT;
		} else if (cat.equalsIgnoreCase("C014")) {
			return CATEGORIES.RESTAURANTE;
		} else if (cat.equalsIgnoreCase("C013")) {
			return CATEGORIES.HOTELES;
		} else if (cat.equalsIgnoreCase("C022")) {
			return CATEGORIES.PLAYAS;
		} else if (cat.equalsIgnoreCase("D00PLA")) {
			return CATEGORIES.PLAYAS;
		} else if (cat.equalsIgnoreCase("9CUESQ")) {
			return CATEGORIES.ESQUI;
		} else if (cat.equalsIgnoreCase("C029")) {
			return CATEGORIES.OFICINAS;
		} else if (cat.equalsIgnoreCase("9CULLO")) {
			return CATEGORIES.ALQUILER;
		} else if (cat.equalsIgnoreCase("C045")) {
			return CATEGORIES.PARQUES;
		} else {
			return CATEGORIES.NO_CAT;
		}
	}

	/**
	 * Only the categories tested in getInfoWindow's branches get their own layouts; the rest share
	 * the default one.
	 */
	private enum CATEGORIES {
		NO_CAT, CAMARAS_TRAFICO, RADARES, RETENCIONESv1, RETENCIONESv2, OBRASv1, OBRASv2, ACCIDENTES, INCIDENCIASv1, INCIDENCIASv2, AREAS_SERVICIO, GASOLINERAS, TALLERES_MECANICOS, PUERTO_MONTAÑA, TRUCK_PARK, METEO, ESTADO_PLAYAS, PIT, RESTAURANTE, HOTELES, PLAYAS, ESQUI, OFICINAS, ALQUILER, GASOLINERAS_INFO, PARQUES
	}

	/**
	 * Read by both refactor methods; while false, they pass text through unchanged.
	 */
	private boolean traduir = false;

	/**
	 * Returns a localized label for a category code, or "" for unknown codes. Some codes accepted
	 * here, such as "D00A2", "082A2", "D00A3" and "9CUEPL", are not known to getCategory.
	 */
	private String getCategoryName(final String cat) {
		if (cat.equalsIgnoreCase("D00CAM")) {
			return context.getResources().getString(R.string.camaras_de_trafico);
		} else if (cat.equalsIgnoreCase("D00RAD")) {
			return context.getResources().getString(R.string.radares);
		} else if (cat.equalsIgnoreCase("9CURET") || cat.equalsIgnoreCase("D00A2") || cat.equalsIgnoreCase("082A2")
				|| cat.equalsIgnoreCase("TOMRET")) {
			return context.getResources().getString(R.string.retenciones);
		} else if (cat.equalsIgnoreCase("9CUOBR") || cat.equalsIgnoreCase("D00A3")) {
			return context.getResources().getString(R.string.obras);
		} else if (cat.equalsIgnoreCase("9CUACC")) {
			return context.getResources().getString(R.string.accidentes);
		} else if (cat.equalsIgnoreCase("9CUINC") || cat.equalsIgnoreCase("D00A5")) {
			return context.getResources().getString(R.string.incidencias);
		} else if (cat.equalsIgnoreCase("9CUASE")) {
			return context.getResources().getString(R.string.areas_de_servicio);
		} else if (cat.equalsIgnoreCase("9CUTRP")) {
			return context.getResources().getString(R.string.truck_park);
		} else if (cat.equalsIgnoreCase("C001")) {
			return context.getResources().getString(R.string.gasolineras);
		} else if (cat.equalsIgnoreCase("C028")) {
			return context.getResources().getString(R.string.talleres_mecanicos);
		} else if (cat.equalsIgnoreCase("C017")) {
			return context.getResources().getString(R.string.puertos_de_montaña);
		} else if (cat.equalsIgnoreCase("METEO")) {
			return context.getResources().getString(R.string.meteorologia);
		} else if (cat.equalsIgnoreCase("9CUEPL")) {
			return context.getResources().getString(R.string.estado_de_las_playas);
		} else if (cat.equalsIgnoreCase("C037")) {
			return context.getResources().getString(R.string.punto_de_interes_turistico);
		} else if (cat.equalsIgnoreCase("C014")) {
			return context.getResources().getString(R.string.restaurantes);
		} else if (cat.equalsIgnoreCase("C013")) {
			return context.getResources().getString(R.string.hoteles);
		} else if (cat.equalsIgnoreCase("C022")) {
			return context.getResources().getString(R.string.playas);
		} else if (cat.equalsIgnoreCase("9CUESQ")) {
			return context.getResources().getString(R.string.estaciones_de_esqui);
		} else if (cat.equalsIgnoreCase("C029")) {
			return context.getResources().getString(R.string.oficinas_de_turismo);
		} else if (cat.equalsIgnoreCase("9CULLO")) {
			return context.getResources().getString(R.string.alquiler_de_vehiculos);
		} else if (cat.equalsIgnoreCase("C045")) {
			return context.getResources().getString(R.string.parque_de_atracciones);
		} else {
			return "";
		}
	}

	/**
	 * Reverses three dash-separated parts: "YYYY-MM-DD" becomes "DD/MM/YYYY". Fewer than three
	 * parts throws, and getInfoWindow then returns null.
	 */
	private String getDate(final String string) {
		String[] fechaSplit = string.split("-");
		return fechaSplit[2] + "/" + fechaSplit[1] + "/" + fechaSplit[0];
	}

	/**
	 * Exact string match from sky code to a small weather icon; "27" shares the icon of "43". An
	 * unmatched code is logged and returns -1.
	 */
	private int getResourceMeteo(final String id) {
		if (id.equalsIgnoreCase("11")) {
			return R.drawable.small_meteo_011;
		} else if (id.equalsIgnoreCase("12")) {
			return R.drawable.small_meteo_012;
		} else if (id.equalsIgnoreCase("13")) {
			return R.drawable.small_meteo_013;
		} else if (id.equalsIgnoreCase("14")) {
			return R.drawable.small_meteo_014;
		} else if (id.equalsIgnoreCase("15")) {
			return R.drawable.small_meteo_015;
		} else if (id.equalsIgnoreCase("16")) {
			return R.drawable.small_meteo_016;
		} else if (id.equalsIgnoreCase("17")) {
			return R.drawable.small_meteo_017;
		} else if (id.equalsIgnoreCase("23")) {
			return R.drawable.small_meteo_023;
		} else if (id.equalsIgnoreCase("24")) {
			return R.drawable.small_meteo_024;
		} else if (id.equalsIgnoreCase("25")) {
			return R.drawable.small_meteo_025;
		} else if (id.equalsIgnoreCase("26")) {
			return R.drawable.small_meteo_026;
		} else if (id.equalsIgnoreCase("33")) {
			return R.drawable.small_meteo_033;
		} else if (id.equalsIgnoreCase("34")) {
			return R.drawable.small_meteo_034;
		} else if (id.equalsIgnoreCase("35")) {
			return R.drawable.small_meteo_035;
		} else if (id.equalsIgnoreCase("36")) {
			return R.drawable.small_meteo_036;
		} else if (id.equalsIgnoreCase("43") || id.equalsIgnoreCase("27")) {
			return R.drawable.small_meteo_043;
		} else if (id.equalsIgnoreCase("44")) {
			return R.drawable.small_meteo_044;
		} else if (id.equalsIgnoreCase("45")) {
			return R.drawable.small_meteo_045;
		} else if (id.equalsIgnoreCase("46")) {
			return R.drawable.small_meteo_046;
		} else if (id.equalsIgnoreCase("50")) {
			return R.drawable.small_meteo_50;
		} else if (id.equalsIgnoreCase("51")) {
			return R.drawable.small_meteo_051;
		} else if (id.equalsIgnoreCase("52")) {
			return R.drawable.small_meteo_052;
		} else if (id.equalsIgnoreCase("53")) {
			return R.drawable.small_meteo_053;
		} else if (id.equalsIgnoreCase("54")) {
			return R.drawable.small_meteo_054;
		} else if (id.equalsIgnoreCase("61")) {
			return R.drawable.small_meteo_061;
		} else if (id.equalsIgnoreCase("62")) {
			return R.drawable.small_meteo_062;
		} else if (id.equalsIgnoreCase("63")) {
			return R.drawable.small_meteo_063;
		} else if (id.equalsIgnoreCase("64")) {
			return R.drawable.small_meteo_064;
		} else if (id.equalsIgnoreCase("71")) {
			return R.drawable.small_meteo_071;
		} else if (id.equalsIgnoreCase("72")) {
			return R.drawable.small_meteo_072;
		} else if (id.equalsIgnoreCase("73")) {
			return R.drawable.small_meteo_073;
		} else if (id.equalsIgnoreCase("74")) {
			return R.drawable.small_meteo_074;
		} else {
			Log.w("getResourceMeteo", "no trobat el codi: " + id);
			return -1;
		}
	}

	/**
	 * AEMET values are in metres per second and are converted to km/h; others are read as km/h
	 * already. 10 m/s becomes 36 km/h, which falls in 20 to 41 and gives the 51v icon. Values up
	 * to 20 give 50v, and 40.5 still gives 51v because the first band is checked first. A
	 * non-numeric value throws to the caller.
	 */
	private int getResourceWind(String wind, boolean isAemet) {
		double windKm = 0.0;
		if (isAemet) {
			// m/s (metros por segundo), para pasar a Km/h lo multiplicamos
			// por 3.6
			windKm = Double.parseDouble(wind) * 3600 / 1000;
		} else {
			windKm = Double.parseDouble(wind);
		}
		if (windKm > 20 && windKm < 41) {
			return R.drawable.small_meteo_51v;
		} else if (windKm > 40 && windKm < 71) {
			return R.drawable.small_meteo_52v;
		} else if (windKm > 70) {
			return R.drawable.small_meteo_53v;
		} else {
			return R.drawable.small_meteo_50v;
		}
	}

	/**
	 * Returns null instead of throwing when the text is not a float, including for null input.
	 */
	private Float parseToFloat(final String precioGasoleoA2) {
		try {
			return Float.parseFloat(precioGasoleoA2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Text prices that parse as a float get a decimal comma and the currency string: "1.459"
	 * becomes "1,459 " plus R.string.eur. Null or "1,459" fails to parse and gives "-".
	 */
	public String parsePrice(String value) {
		try {
			if (parseToFloat(value) == null) {
				return "-";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only when the value parsed, so value is not null here.
		String res = value.replace(".", ",");
		res = res + " " + activity.getResources().getString(R.string.eur);
		return res;
	}

	/**
	 * Null gives "-"; any other value is shown by Double.toString with a decimal point and no
	 * currency, so 1.5 becomes "1.5".
	 */
	public String parsePrice(final Double value) {
		String res = "-";
		if (value != null) {
			res = value.toString();
		}
		return res;
	}

	/**
	 * Returns the view unchanged; every built popup passes through here, the beach view twice.
	 */
	private View setTransparentView(final View iwView) {
		return iwView;
	}

	/**
	 * Consulted only when getInfoWindow returns null; returning null here too makes the map show
	 * its default window.
	 */
	@Override
	public View getInfoContents(final Marker arg0) {
		// DO NOTHING
		return null;
	}
}
