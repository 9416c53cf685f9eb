/*
 * Holds the data of one alert tied to a route id: three named coordinate pairs (inici, sortida,
 * pas), a wkt string, a state, weekly schedule values, a one-off instant and a map of route
 * restrictions. idRoute is the only field with a setter. compareTo orders alerts that have a
 * puntualData instant by that instant, either against each other or against the current time.
 * Alerts without one are ordered by the hour and minute of setmHora.
 */
package com.belsator.abertis.aae.Model;

import com.belsator.abertis.aae.Model.Route.Route;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class AlertaRecorregut implements Serializable, Comparable<AlertaRecorregut> {


    private Integer id;

    private String idRoute;

    private String alias;

    private Long dataCrea;

    private Double iniciX;

    private Double iniciY;

    private String iniciNom;

    private Double sortidaX;

    private Double sortidaY;

    private String sortidaNom;

    private Double pasX;

    private Double pasY;

    private String pasNom;

    private String wkt;

    private String estat;

    private String setmDia;

    /**
     * Passed to new Date, so it is epoch milliseconds; compareTo uses only its hour and minute in
     * the default time zone and ignores the date.
     */
    private Long setmHora;

    /**
     * Epoch milliseconds, since compareTo compares it with System.currentTimeMillis; null sends
     * compareTo to the setmHora branch.
     */
    private Long puntualData;

    private String errorCode;

    private Map<Route.Restriccions, String> restrictions;

    /**
     * Leaves every field null.
     */
    public AlertaRecorregut() {
    }

    public AlertaRecorregut(Integer id, String idRoute, String alias, Long dataCrea, Double iniciX, Double iniciY,
			String iniciNom, Double sortidaX, Double sortidaY, String sortidaNom, Double pasX, Double pasY,
			String pasNom, String wkt, String estat, String setmDia, Long setmHora, Long puntualData,
			String errorCode,Map<Route.Restriccions, String> restrictions) {
		super();
		this.id = id;
		this.idRoute = idRoute;
		this.alias = alias;
		this.dataCrea = dataCrea;
		this.iniciX = iniciX;
		this.iniciY = iniciY;
		this.iniciNom = iniciNom;
		this.sortidaX = sortidaX;
		this.sortidaY = sortidaY;
		this.sortidaNom = sortidaNom;
		this.pasX = pasX;
		this.pasY = pasY;
		this.pasNom = pasNom;
		this.wkt = wkt;
		this.estat = estat;
		this.setmDia = setmDia;
		this.setmHora = setmHora;
		this.puntualData = puntualData;
		this.errorCode = errorCode;
		this.restrictions = restrictions;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public Integer getId() {
        return this.id;
    }

    public String getAlias() {
        return this.alias;
    }

    public String getIdRoute() {
        return this.idRoute;
    }

    public void setIdRoute(String idRoute) {
        this.idRoute = idRoute;
    }

    public Long getDataCrea() {
        return this.dataCrea;
    }

    public Double getIniciX() {
        return this.iniciX;
    }

    public Double getIniciY() {
        return this.iniciY;
    }

    public String getIniciNom() {
        return this.iniciNom;
    }

    public Double getSortidaX() {
        return this.sortidaX;
    }

    public Double getSortidaY() {
        return this.sortidaY;
    }

    public String getSortidaNom() {
        return this.sortidaNom;
    }

    public Double getPasX() {
        return this.pasX;
    }

    public Double getPasY() {
        return this.pasY;
    }

    public String getPasNom() {
        return this.pasNom;
    }

    public String getWkt() {
        return this.wkt;
    }

    public String getEstat() {
        return this.estat;
    }

    public String getSetmDia() {
        return this.setmDia;
    }

    public Long getSetmHora() {
        return this.setmHora;
    }

    public Long getPuntualData() {
        return this.puntualData;
    }

    public Map<Route.Restriccions, String> getRestrictions() {
        return restrictions;
    }

    @Override
    public int compareTo(AlertaRecorregut another) {
        try {
            if (getPuntualData()!=null&&another.getPuntualData()!=null){
                // Example: instants 1000 and 5000 give getInt(-4000) = -1, so the earlier alert
                // sorts first.
                return getInt(getPuntualData()-another.getPuntualData());
            }else if (getPuntualData()!=null){
                // Only this alert has an instant. A future one yields -1 and places it before the
                // other; a past one yields +1 and places it after.
                long  time =System.currentTimeMillis();
                return getInt(getPuntualData()-time)*-1;
            }else if (another.getPuntualData()!=null){
                long  time =System.currentTimeMillis();
                // Mirror of the branch above: the other alert's future instant yields +1 and its
                // past instant -1, so the result flips when the operands are swapped.
                return getInt(another.getPuntualData()-time);
            }else{
                // Example: 08:30 against 09:15 gives -1 on the hour, and 09:15 against 09:15 on
                // different days gives 0.
                Calendar start = Calendar.getInstance();
                start.setTime(new Date(getSetmHora()));
                Calendar end = Calendar.getInstance();
                end.setTime(new Date(another.getSetmHora()));

                int hstart = start.get(Calendar.HOUR_OF_DAY);
                int hend = end.get(Calendar.HOUR_OF_DAY);

                if (hstart < hend) {
                    return -1;
                } else if (hstart > hend){
                    return 1;
                } else {
                   int mstart = start.get(Calendar.MINUTE);
                    int mend = end.get(Calendar.MINUTE);
                    if (mstart < mend) {
                        return -1;
                    } else if (mstart > mend){
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        }catch (Exception ex){
            // Any exception is printed and the pair then counts as equal through the return 0
            // below; for example, unboxing a null setmHora throws.
            ex.printStackTrace();
        }


        return 0;
    }

    // Sign of the difference, so large time gaps don't overflow an int
    private int getInt(Long value){
        return value!=null?Long.signum(value):0;
    }
}
