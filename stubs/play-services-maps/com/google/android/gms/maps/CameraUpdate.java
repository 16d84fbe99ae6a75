// Stand-in for Google Play services' maps, which is served nowhere here: only what this app and
// android-maps-utils call, doing that work plainly.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** The camera position a move ends at. */
public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
