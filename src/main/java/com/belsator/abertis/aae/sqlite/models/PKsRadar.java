/*
 * A kilometre-point entry tied to a radar, carrying a heading, a code, a radar id and a reference
 * to the Radar itself. Equality and hashing depend only on codi. compareTo orders entries by their
 * distance in metres from this entry's radar, using Location.distanceTo. Radar uses that ordering
 * when it sorts its list.
 */
package com.belsator.abertis.aae.sqlite.models;

import android.location.Location;

import com.belsator.abertis.aae.utils.StringUtils;

import java.io.Serializable;

public class PKsRadar extends ItemRadar implements Serializable, Comparable<PKsRadar> {

    Long rumb;

    String codi;

    String radarId;

    /**
     * Radar al que corresponen els PKs
     */
    Radar radar;

    public PKsRadar(double lon, double lat, String sentit, Long rumb, String codi, String radarId, Radar radar) {
        super(lon, lat, sentit);

        this.rumb = rumb;
        this.codi = codi;
        this.radarId = radarId;
        this.radar = radar;

    }

    /**
     * Two entries with the same codi are equal even if their coordinates or radar differ, and
     * hashCode uses the same field, so sets and maps keep one entry per codi.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof PKsRadar) {
            return StringUtils.equals(this.codi, ((PKsRadar) o).getCodi());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return codi == null ? 0 : codi.hashCode();
    }


    /**
     * rumb is a Long unboxed here, so this getter needs a non-null rumb.
     */
    public long getRumb() {
        return rumb;
    }

    public String getCodi() {
        return codi;
    }

    public String getRadarId() {
        return radarId;
    }

    public Radar getRadar() {
        return radar;
    }


    /**
     * A null argument sorts after this entry, and entries without a radar sort after those with
     * one; two radarless entries tie. Both distances use this.radar as the reference point. If
     * this entry is 120 m from it and the other is 300 m, the result is negative and this entry
     * comes first. Any exception while measuring yields 0, a tie.
     */
    @Override
    public int compareTo(PKsRadar another) {

        if (another == null)
            return -1;

        if (this.radar == null && another.getRadar() == null)
            return 0;

        if (this.radar == null)
            return 1;

        if (another.getRadar() == null)
            return -1;

        try {

            Location ref = new Location("DummyLocation");
            ref.setLongitude(this.radar.getLongitude());
            ref.setLatitude(this.radar.getLatitude());

            Location pos2 = new Location("DummyLocation");
            pos2.setLongitude(this.getLongitude());
            pos2.setLatitude(this.getLatitude());

            Float distance2 = pos2.distanceTo(ref);

            Location pos3 = new Location("DummyLocation");
            pos3.setLongitude(another.getLongitude());
            pos3.setLatitude(another.getLatitude());

            Float distance3 = pos3.distanceTo(ref);

            return distance2.compareTo(distance3);

        } catch (Exception e) {
            e.getMessage();
        }

        return 0;
    }
}
