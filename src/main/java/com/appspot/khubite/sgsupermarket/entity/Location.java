package com.appspot.khubite.sgsupermarket.entity;

import java.io.Serializable;

/**
 * Where a store stands; Jackson fills the private fields through the getters.
 */
public class Location implements Serializable {

    private String address;
    private String postalCode;
    private double lat;
    private double lng;

    /**
     * Jackson needs this empty constructor to create the object. lat and lng stay 0.0 when the
     * data leaves them out.
     */
    public Location() {
    }

    public String getAddress() {
        return address;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
