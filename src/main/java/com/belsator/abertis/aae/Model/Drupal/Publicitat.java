package com.belsator.abertis.aae.Model.Drupal;

import java.io.Serializable;

/**
 * An advert or promotion: a Drupal page (url, relative to url_drupal) shown at most times times,
 * counted by its codi.
 */
public class Publicitat implements Serializable {

    private Integer id;
    private String codi;
    private String url;
    private String type;
    private Integer times;
    private String title;
    private String description;
    /**
     * Name of a drawable.
     */
    private String icon;

    public Publicitat() {
    }

    public Publicitat(Integer id, String codi) {
        this.id = id;
        this.codi = codi;
    }

    public Integer getId() {
        return id;
    }

    public String getCodi() {
        return codi;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public Integer getTimes() {
        return times;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * The code its showings are counted by; subclasses add to it.
     */
    public String getCode(Integer id, int types, String... params) {
        return getCodi();
    }
}
