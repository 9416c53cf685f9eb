/*
 * Gives central access to the app's private SharedPreferences file, whose name comes from a string
 * resource. Public key constants name the values that callers store elsewhere. The token keys stay
 * private behind accessors that encrypt the token on write and decrypt it on read, next to its
 * expiry date and a version code. Most accessors return null or false when given no context;
 * getUUID and the game-state accessors need a non-null context.
 */
package com.belsator.abertis.aae.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.belsator.abertis.aae.Model.AuthResponse;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.utils.MD5Generator;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AppPreferences {

    public static final String CURRENT_LAT = "currentLat", CURRENT_LON = "currentLon", CURRENT_VELOC = "currentVeloc", CURRENT_RUMB = "currentRumb", CURRENT_SENTIT = "currentSentit",
            CURRENT_PK = "currentPK", CURRENT_VIA_ID = "currentViaID", CURRENT_ACCURACY = "currentAccuracy", CURRENT_ACCURACY_GPS="currentAccuracyGPS";

    public static final String CONDICIONES_USO = "Condiciones_uso_2";
	public static final String USER_ID = "userId";
	public static final String DEVICE_ID = "DEVICE_ID";
	public static final String DEVICE_REGISTER = "Device_register";
	public static final String IS_AUTH_USER = "isAuthUser";
    public static final String IS_PROFFESIONAL_USER = "is_professioanl_user";
    /**
     * Key names for the vehicle-limit and time restriction settings. They are reached as
     * AppPreferences.RestricionsViaris.X, since constants need no instance of the inner class.
     */
    public class RestricionsViaris {
        public static final String TIME_START = "TIME_START";
        public static final String TIME_END = "TIME_END";
        public static final String LONGITUD_MAXIMA = "is_professioanl_user_longitud_maxima";
        public static final String ANCHURA_MAXIMA = "is_professioanl_user_anchura_maxima";
        public static final String ALTURA_MAXIMA = "is_professioanl_user_altura_maxima";
        public static final String PESO_MAXIMO = "is_professioanl_user_pes_maxim";
        public static final String PESO_MAXIMO_EJE = "is_professioanl_user_pes_maxim_eje";
        public static final String TIME_DAY = "TIME_DAY";
    }
    public static final String MAP_TURISME = "MAP_TURISME";
	public static final String MAP_SERVEIS = "MAP_SERVEIS";
	public static final String MAP_TRANSIT = "MAP_TRANSIT";
	public static final String IS_DADES_CARREGADES = "dadesCarregades";
    public static final String VERSIO_DB = "versioDB";
    public static final String PHONE_SOS = "phone_sos";
    public static final String ROUTES_GUARDADES = "rutes_guadades";
    public static final String LON_LOCALIZA = "lon_localiza_tu_coche";
    public static final String LAT_LOCALIZA = "lat_localiza_tu_coche";
    public static final String TIME_ALARM = "time_alarm_localiza";
    public static final String SHOW_PUBLI = "publiShow";
    public static final String DB_RADAR_DESCARGADA = "db_radar_descargada";
    public static final String DB_RADAR_VERSION = "db_radar_version";
    public static final String CURRENT_ESTIC_ABERTIS = "esticAbertis";
    public static final String GAME_STATE = "game_state";
    public static final String GAME_STATE_VERSION = "game_state_version";
    public static final String MSG_STREAMING = "msg_video_streaming";
    public static final String REGISTER_DEVICE_THIS_SESSION = "register_device_this_session";
    public static final String GET_ALERTA_TIME = "get_alerta_time_";
    public static final String PUBLIDICAD_APP = "Publicitat_app";
    public static final String PUBLIDICAD_APP_PARTNER = "Publicitat_app_partner";
    public static final String PHONE_PREFIX_SOS = "phone_prefix_sos";
    /**
     * Holds a string set of poll ids already shown; the notification builder reads it to skip
     * polls that were shown before.
     */
    public static final String LLISTAT_POLL_MOSTRADA = "llistat_enquestes_mostrada";
    public static final String IS_FIRST_LOAD_EN_RUTA = "is_first_load_en_ruta";

    /*
	* ########################TOKEN################################
	*/
    private static final String TOKEN = "TOKEN", TOKEN_EXPIRATION = "TOKEN_EXPIRATION", TOKEN_VERSION_TOKEN = "TOKEN_VERSION_TOKEN";

    /**
     * Returns null for a null context. The accessors below that check for null fall back to their
     * defaults in that case.
     */
    public static SharedPreferences getAppPreferences(Context context) {
        if (context != null) {
            return context.getSharedPreferences(context.getString(R.string.prefsName), Context.MODE_PRIVATE);
        }
        return null;

    }

    public static String getToken(Context context) {
        SharedPreferences prefs = getAppPreferences(context);
        if (prefs != null) {
            String tokenEnc = prefs.getString(TOKEN, null);
            // The stored value is the encrypted form written by setToken; when no token is stored,
            // null is passed to decrypt.
            return MD5Generator.decrypt(tokenEnc);
        }
        return null;
    }

    /**
     * Encrypts the token before storing it. If encryption throws any of the listed exceptions the
     * token becomes null, and putString with a null value removes the key, so a failed write also
     * clears any earlier token.
     */
    public static void setToken(Context context, String token) {
        try {
            token = MD5Generator.encrypt(token);
        } catch (NoSuchAlgorithmException e) {
            token = null;
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            token = null;
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            token = null;
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            token = null;
            e.printStackTrace();
        } catch (BadPaddingException e) {
            token = null;
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            token = null;
            e.printStackTrace();
        }
        SharedPreferences prefs = getAppPreferences(context);
        if (prefs != null) {
            prefs.edit().putString(TOKEN, token).apply();
        }
    }

    public static boolean containsToken(Context context) {
        SharedPreferences prefs = getAppPreferences(context);
        if (prefs != null) {
            // Needs both the token and its version code to be stored. A token saved with a version
            // code of VERSIO_2 or above is not counted.
            if (prefs.contains(TOKEN) && prefs.contains(TOKEN_VERSION_TOKEN)) {
                int version = getTokenVersionCode(context);
                if (version < AuthResponse.Version.VERSIO_2) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Date getExpirationDate(Context context) {
        SharedPreferences prefs = getAppPreferences(context);
        if (prefs != null) {
            // A missing expiry reads as 0, which gives the epoch date rather than null; null comes
            // back only when there is no context.
            long date = prefs.getLong(TOKEN_EXPIRATION, 0);
            return new Date(date);
        }
        return null;
    }

    /**
     * date is unboxed for putLong, so it must not be null.
     */
    public static void setExpirationDate(Context context, Long date) {
        SharedPreferences prefs = getAppPreferences(context);
        if (prefs != null) {
            prefs.edit().putLong(TOKEN_EXPIRATION, date).apply();
        }
    }

    /**
     * code is unboxed for putInt, so it must not be null.
     */
    public static void setTokenVersionCode(Context context, Integer code) {
        SharedPreferences prefs = getAppPreferences(context);
        if (prefs != null) {
            prefs.edit().putInt(TOKEN_VERSION_TOKEN, code).apply();
        }
    }

    public static Integer getTokenVersionCode(Context context) {
        SharedPreferences prefs = getAppPreferences(context);
        if (prefs != null) {
            // When no code has been stored, this reports VERSIO_1.
            return prefs.getInt(TOKEN_VERSION_TOKEN, AuthResponse.Version.VERSIO_1);
        }
        return null;
    }

	/*
	 * ########################TOKEN################################
	 */

    public static boolean isLogin(Context context) {
        // Returns false both when no context is given and when the flag was never written.
        SharedPreferences prefs = getAppPreferences(context);
        if (prefs != null) {
            return prefs.getBoolean(IS_AUTH_USER, false);
        }
        return false;
    }
    
    public static String getUUID(Context context){
    	SharedPreferences prefs = getAppPreferences(context);
        // Requires a non-null context, since the preferences are used without a check; an unset id
        // reads as an empty string.
        return prefs.getString(DEVICE_ID, "");
    }

	public static String getUserId(Context context) {
		SharedPreferences prefs = getAppPreferences(context);
		if (prefs != null) {
			// An unset id gives an empty string while a missing context gives null, so callers can
			// get two different empty results.
			return prefs.getString(USER_ID, "");
		}
		return null;
	}

    public static void setGameState(Context context, int gameState, int version)
    {
        // State and version are written through one editor and applied together.
        AppPreferences.getAppPreferences(context).edit().putInt(GAME_STATE, gameState).putInt(GAME_STATE_VERSION, version).apply();
    }

    public static int getGameState(Context context)
    {
        return AppPreferences.getAppPreferences(context).getInt(GAME_STATE, 0);
    }

    public static int getGameVersion(Context context)
    {
        // Returns -1 when nothing was saved, which stays distinct from the state default of 0.
        return AppPreferences.getAppPreferences(context).getInt(GAME_STATE_VERSION, -1);
    }
}
