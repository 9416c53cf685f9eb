/*
 * Holds a via record with its id and the two values pk_i and pk_f. Gson maps each field to the
 * JSON key of the same name, and each can be changed through its setter.
 */
package com.belsator.abertis.aae.Model;

import com.google.gson.annotations.SerializedName;

public class ViaAbertis {

    @SerializedName("id")
    private Long id;

    @SerializedName("pk_i")
    private Long pk_i;

    @SerializedName("pk_f")
    private Long pk_f;

    public ViaAbertis(Long id, Long pk_i, Long pk_f) {
        this.id = id;
        this.pk_i = pk_i;
        this.pk_f = pk_f;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPk_i() {
        return pk_i;
    }

    public void setPk_i(Long pk_i) {
        this.pk_i = pk_i;
    }

    public Long getPk_f() {
        return pk_f;
    }

    public void setPk_f(Long pk_f) {
        this.pk_f = pk_f;
    }
}
