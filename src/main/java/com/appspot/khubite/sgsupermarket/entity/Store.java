/*
 * Serializable record of one store: its names, its location and a distance from the current
 * position. Only the distance can change after construction, and sorting by it happens in
 * StoreDistanceComparator.
 */
package com.appspot.khubite.sgsupermarket.entity;

import java.io.Serializable;

public class Store implements Serializable {

    private String name;
    private Location location;
    private String storeName;

    /**
     * Neither constructor sets this field, so it stays 0.0 until setDistanceFromCurrent is called.
     */
    private double distanceFromCurrent;

    public Store() {
    }

    public Store(String name, String storeName, Location location) {
        this.name = name;
        this.storeName = storeName;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    public String getStoreName() {
        return storeName;
    }

    public double getDistanceFromCurrent() {
        return distanceFromCurrent;
    }

    public void setDistanceFromCurrent(double distance) {
        this.distanceFromCurrent = distance;
    }
}
