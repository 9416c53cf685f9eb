package com.belsator.abertis.aae.Model.Drupal;

import java.io.Serializable;

/**
 * A poll: a Drupal page (url, relative to url_drupal).
 */
public class Poll implements Serializable {

    private Integer id;
    private String url;

    public Poll(Integer id, String url) {
        this.id = id;
        this.url = url;
    }

    public Integer getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
