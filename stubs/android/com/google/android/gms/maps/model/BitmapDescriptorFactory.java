// Stand-in for Google Maps marker icons (see GoogleMap): the default marker in a given hue.
package com.google.android.gms.maps.model;

import android.graphics.Color;

public class BitmapDescriptorFactory {
    public static final float HUE_RED = 0;
    public static final float HUE_ORANGE = 30;
    public static final float HUE_GREEN = 120;
    public static final float HUE_BLUE = 240;
    public static final float HUE_VIOLET = 270;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(Color.HSVToColor(new float[]{hue, 1, 1}));
    }
}
