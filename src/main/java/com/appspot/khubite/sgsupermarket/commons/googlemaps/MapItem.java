/*
 * Wraps one point on the map, with its title and snippet, as the maps utility library's
 * ClusterItem so a cluster manager can place and group it. All three values are fixed at
 * construction and returned unchanged.
 */
package com.appspot.khubite.sgsupermarket.commons.googlemaps;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * One store on the map, as the cluster manager groups it.
 */
public class MapItem implements ClusterItem {

    private String title;
    private String snippet;
    private LatLng position;

    public MapItem(String title, String snippet, LatLng position) {
        this.title = title;
        this.snippet = snippet;
        this.position = position;
    }

    /**
     * The cluster manager groups nearby items by this position.
     */
    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }
}
