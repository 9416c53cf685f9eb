/*
 * For each fix, walks every proximity advert in the static ListPubliStatic.list and asks the
 * tracker to show an advert when the device lies within the radius of one of its POIs. The advert
 * must also not yet have reached its allowed display count. The POI index selects a per-POI code,
 * which show looks up in DrupalDB to compare the stored count with the advert's getTimes().
 * Display goes through the tracker's sentToShowPubli.
 */
package com.belsator.abertis.aae.services.GPS;

import android.location.Location;

import com.belsator.abertis.aae.Model.Drupal.Poi;
import com.belsator.abertis.aae.Model.Drupal.Publicitat;
import com.belsator.abertis.aae.Model.Drupal.PublicitatProximity;
import com.belsator.abertis.aae.preferences.ListPubliStatic;
import com.belsator.abertis.aae.services.GPSTracker;
import com.belsator.abertis.aae.sqlite.DrupalDB;
import com.belsator.abertis.aae.sqlite.models.PublicitatDrupalDD;

import java.util.List;

public class DetectarPublicitatProxima {


    private GPSTracker traker_;

    public DetectarPublicitatProxima(GPSTracker traker) {
        traker_ = traker;
    }

    public void detectar(Location location){

        if (ListPubliStatic.list!=null) {
            for (PublicitatProximity publi : ListPubliStatic.list) {
                // Index of the POI within this advert, reset for each advert. It is incremented
                // for every POI, matched or not, so it stays aligned with getCodi(i).
                int i=0;
                if (publi.getPois() != null) {
                    for (Poi poi : publi.getPois()) {
                        // Copies the fix so the other location fields are kept and only the
                        // coordinates change; x is longitude and y is latitude.
                        Location locationpoi = new Location(location);
                        locationpoi.setLongitude(poi.getX());
                        locationpoi.setLatitude(poi.getY());
                        Integer radi = poi.getRadi();
                        float distance = locationpoi.distanceTo(location);
                        // Distance is in metres. Each POI in range is checked separately, so one
                        // advert can be requested for several of its POIs on the same fix.
                        if (distance <= radi) {
                            if (show(publi, i)) {
                                mostrarPublicitat(publi, i);
                            }
                        }
                        i++;
                    }
                }


            }
        }
    }


    private boolean show(Publicitat promo,Integer i){
        String code = promo.getCodi();
        if (i!=null && promo instanceof PublicitatProximity) {
            code = (((PublicitatProximity) promo).getCodi(i));
        }
        // A null result means no stored record, and the advert is shown.
        List<PublicitatDrupalDD> pp= DrupalDB.getPublicitatByCode(traker_,code);
        if (pp==null) {
            return true;
        }
        // Only the first entry with a matching code decides. With getTimes() 3 and a stored count
        // of 3 the advert is hidden, while a count of 2 lets it show. If no entry matches, it is
        // shown.
        for (int j=0; j<pp.size();j++) {
            PublicitatDrupalDD pdd = pp.get(j);
            if (pdd.getCode().equals(code)){
                if (pdd.getTimes()>=promo.getTimes()) {
                    return false;
                }
                break;
            }
        }
        return true;
    }

    private void mostrarPublicitat(PublicitatProximity promo,int i){
        traker_.sentToShowPubli(promo,i);
    }
}
