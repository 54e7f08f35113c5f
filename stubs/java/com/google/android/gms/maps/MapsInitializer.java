// Stand-in for Google Maps' MapsInitializer, not the real library: the stand-in needs no setup.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
