/*
 * Draws each clustered map item as a marker that shows the item's title and snippet, while the
 * library's default renderer keeps its usual icons and clustering behaviour.
 */
package com.appspot.khubite.sgsupermarket.commons.googlemaps;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class MapRendering extends DefaultClusterRenderer<MapItem> {

    public MapRendering(Context context, GoogleMap map, ClusterManager<MapItem> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(MapItem item, final MarkerOptions markerOptions) {
        // The superclass runs first so its default marker setup is applied before the title and
        // snippet are added.
        super.onBeforeClusterItemRendered(item, markerOptions);

        markerOptions.snippet(item.getSnippet());
        markerOptions.title(item.getTitle());
    }
}
