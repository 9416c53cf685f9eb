package com.belsator.abertis.aae.Model;

import android.widget.TextView;

import java.io.Serializable;

/**
 * Travel time from origin to destination (EstatTransit tiempoRecorrido). Times in minutes,
 * distance in metres; x is the longitude, y the latitude of the destination.
 */
public class Subtravel implements Serializable {

    private String origin;
    private String destination;
    private Integer time;
    private Integer timeAcum;
    private Integer distance;
    private Double x;
    private Double y;
    /**
     * The view that shows the distance; not part of the JSON.
     */
    private transient TextView textView;

    public String getOrigin() {
        return origin;
    }

    public String getDestination() {
        return destination;
    }

    public Integer getTime() {
        return time;
    }

    public Integer getTimeAcum() {
        return timeAcum;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public Double getX() {
        return x;
    }

    public Double getY() {
        return y;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }
}
