/*
 * Holds the name of one private SharedPreferences file, the key strings stored in it, and a helper
 * that opens that file. The key strings fall into several groups of on/off or value entries, and
 * callers read and write them through the SharedPreferences that getMapaPreferences returns. The
 * helper can return null, so every caller has to check before use.
 */
package com.belsator.abertis.aae.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class MapaPreferences {

	/**
	 * Name of the preferences file that getMapaPreferences opens; every key below is read and
	 * written inside this one file.
	 */
	public final static String CONFIG_MAPA = "config_mapa";

	/**
	 * The string values, not the constant names, are the keys actually saved on the device, so
	 * editing a value makes entries already stored under the old text unreachable.
	 */
	public final static String CONFIG_MAPA_RETENCIONES = "ConfigMapa_Retenciones";
	public final static String CONFIG_MAPA_ACCIDENTES = "ConfigMapa_Accidentes";
	public final static String CONFIG_MAPA_INCIDENCIAS = "ConfigMapa_Incidencias";

	public final static String CONFIG_MAPA_NIVELES_DE_SERVICIO = "ConfigMapa_NivelesDeServicio";
	public final static String CONFIG_MAPA_PIT = "ConfigMapa_PIT";
	public final static String CONFIG_MAPA_OBRAS = "ConfigMapa_Obras";
	public final static String CONFIG_MAPA_ESTADO_PLAYAS = "ConfigMapa_EstadoPlayas";

	public final static String CONFIG_MAPA_GASOLINERAS = "ConfigMapa_Gasolineras";
	public final static String CONFIG_MAPA_AREAS_DE_SERVICIO = "ConfigMapa_AreasDeServicio";
	public final static String CONFIG_MAPA_RESTAURANTES = "ConfigMapa_Restaurantes";
	public final static String CONFIG_MAPA_HOTELES = "ConfigMapa_Hoteles";

	public final static String CONFIG_MAPA_ALQUILER_CCOCHES = "ConfigMapa_AlquilerCohes";
	public final static String CONFIG_MAPA_OFICINAS_TURISMO = "ConfigMapa_OficinasTurismo";
	public final static String CONFIG_MAPA_PUERTOS_MONTAÑA = "ConfigMapa_PuertosMontana";
	public final static String CONFIG_MAPA_PARQUE_ATRACCIONES = "ConfigMapa_ParqueAtracciones";
	public final static String CONFIG_MAPA_TRUCK_PARCK = "ConfigMapa_TruckParck";
	public final static String CONFIG_MAPA_TALLERES_MECANICOS = "ConfigMapa_TalleresMecanicos";
	public final static String CONFIG_MAPA_ESTACIONES_ESQUI = "ConfigMapa_EstacionesEsqui";
	public final static String CONFIG_MAPA_PLAYAS = "ConfigMapa_Playas";

    public final static String CONFIG_MAPA_CAMARAS_DE_TRAFICO = "ConfigMapa_CamarasDeTrafico";
    public final static String CONFIG_MAPA_RADARES = "ConfigMapa_Radares";

	/**
	 * Unlike the keys above, these keys use the constant's own name as their stored text.
	 */
	public static final String CONFIG_MAPA_ALTURA_MAXIMA = "CONFIG_MAPA_ALTURA_MAXIMA";
	public static final String CONFIG_MAPA_ANCHURA_MAXIMA = "CONFIG_MAPA_ANCHURA_MAXIMA";
	public static final String CONFIG_MAPA_LONGITUD_MAXIMA = "CONFIG_MAPA_LONGITUD_MAXIMA";
	public static final String CONFIG_MAPA_PESO_MAXIMO = "CONFIG_MAPA_PESO_MAXIMO";
	public static final String CONFIG_MAPA_PESO_MAXIMO_EJE = "CONFIG_MAPA_PESO_MAXIMO_EJE";
    public static final String CONFIG_MAPA__MERCANCIAS_PELIGROSAS ="CONFIG_MAPA__MERCANCIAS_PELIGROSAS";
    public static final String CONFIG_MAPA_RESTRIC_TEMPO = "CONFIG_MAPA_RESTRIC_TEMPO";

	/**
	 * Returns null instead of throwing when opening fails; for example a null cxt raises a
	 * NullPointerException, which is caught and printed, and null comes back.
	 */
	public static SharedPreferences getMapaPreferences(Context cxt) {

		SharedPreferences prefs = null;

		try {
			// MODE_PRIVATE keeps the file readable only by this app.
			prefs = cxt.getSharedPreferences(CONFIG_MAPA, Context.MODE_PRIVATE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return prefs;
	}

}
