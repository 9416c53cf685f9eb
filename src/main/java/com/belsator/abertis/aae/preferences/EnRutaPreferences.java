/*
 * Reads and writes the on-route screen settings in their own private preferences file,
 * config_enruta, kept apart from the main app preferences. The constants name the keys for each
 * on-route toggle, and only the simplified-view flag has accessors here.
 */
package com.belsator.abertis.aae.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class EnRutaPreferences {

	public static final String CONFIG_EN_RUTA = "config_enruta";
    public static final String IS_EN_RUTA_VISTA_SIMPLIFICADA = "is_en_ruta_vista_simplificada";
	public static final String CONFIG_EN_RUTA_ACCIDENTES = "ConfigEnRuta_Accidentes", CONFIG_EN_RUTA_AREAS_SERVICIO = "ConfigEnRuta_AreasServicio",
	CONFIG_EN_RUTA_VELOCIDAD_MAXIMA = "ConfigEnRuta_velocidadMaxima",
	CONFIG_EN_RUTA_OBRES = "ConfigEnRuta_Obras",
    CONFIG_EN_RUTA_INCIDENCIAS = "ConfigEnRuta_incidencias",
    CONFIG_EN_RUTA_RETENCIONES = "ConfigEnRuta_retenciones",
    CONFIG_EN_RUTA_PANELES_INFORMATIVOS = "ConfigEnRuta_PanelesInformativos",		
    CONFIG_EN_RUTA_PANTALLA_ACTIVA = "ConfigEnRuta_PantallaActiva",
    CONFIG_EN_RUTA_AVISO_EXCESO_VELOCIDAD = "ConfigEnRuta_AvisoExcesoVelocidad",
    CONFIG_EN_RUTA_AVISO_EXCESO_VELOCIDAD_RADAR = "ConfigEnRuta_AvisoExcesoVelocidad",
    CONFIG_EN_RUTA_PROXIMA_SALIDA = "ConfigEnRuta_ProximaSalida",
    CONFIG_EN_RUTA_ACTIVAR_SONIDO_VOZ = "ConfigEnRuta_activarSonidoVoz",
    CONFIG_EN_RUTA_TRUCK_PARK = "ConfigEnRuta_TruckPark",
    CONFIG_EN_RUTA_TIEMPOS_RECORRIDOS = "ConfigEnRuta_tiemposRecorridos";

	/**
	 * The context must be non-null, because unlike AppPreferences this method has no null check.
	 */
	public static SharedPreferences getEnRutaPreferences(Context context) {
		return context.getSharedPreferences(CONFIG_EN_RUTA, Context.MODE_PRIVATE);
	}

    public static boolean getIsVistaSimplificada(Context context) {
        // Defaults to true, so the simplified view is on until it is set otherwise.
        return getEnRutaPreferences(context).getBoolean(IS_EN_RUTA_VISTA_SIMPLIFICADA, true);
    }

    public static void setIsVistaSimplificada(Context context, boolean simplificada){
        // apply writes to disk asynchronously but updates the in-memory value at once, so a read
        // right after this sees the new value.
        getEnRutaPreferences(context).edit().putBoolean(IS_EN_RUTA_VISTA_SIMPLIFICADA, simplificada).apply();
    }
}
