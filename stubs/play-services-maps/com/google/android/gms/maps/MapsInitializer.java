// Stand-in for Google Play services' maps, which is served nowhere here: only what this app and
// android-maps-utils call, doing that work plainly.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    /** Nothing to load here; 0 is success. */
    public static int initialize(Context context) {
        return 0;
    }
}
