/*
 * Holds a record with its own id, a via_id and an angle. Gson maps each field to the JSON key of
 * the same name, and each can be changed through its setter.
 */
package com.belsator.abertis.aae.Model;

import com.google.gson.annotations.SerializedName;

public class PuntControl {

    @SerializedName("id")
    private Long id;

    @SerializedName("via_id")
    private Long via_id;

    /**
     * The angle is a boxed Float, so it may be null when the constructor or the JSON gives none.
     */
    @SerializedName("angle")
    private Float angle;

    public PuntControl(Long id, Long via_id, Float angle) {
        this.id = id;
        this.via_id = via_id;
        this.angle = angle;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getVia_id() {
        return via_id;
    }

    public void setVia_id(Long via_id) {
        this.via_id = via_id;
    }

    public Float getAngle() {
        return angle;
    }

    public void setAngle(Float angle) {
        this.angle = angle;
    }
}
