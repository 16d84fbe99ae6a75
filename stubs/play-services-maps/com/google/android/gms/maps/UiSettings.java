// Stand-in for Google Play services' maps, which is served nowhere here: only what this app and
// android-maps-utils call, doing that work plainly.
package com.google.android.gms.maps;

public final class UiSettings {

    /** No button is drawn, so there is nothing to change. */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
