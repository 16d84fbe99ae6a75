// Stand-in for Google Play services' maps, which is served nowhere here: only what this app and
// android-maps-utils call, doing that work plainly.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    /** The area a view two 256-pixel tiles across shows around the camera at its zoom. */
    public VisibleRegion getVisibleRegion() {
        // Flat degrees, unlike the real Mercator projection: zoom 2 gives 90 each way.
        double halfSpan = 360 / Math.pow(2, camera.zoom);
        LatLng target = camera.target;
        return new VisibleRegion(new LatLngBounds(
                new LatLng(target.latitude - halfSpan, target.longitude - halfSpan),
                new LatLng(target.latitude + halfSpan, target.longitude + halfSpan)));
    }
}
