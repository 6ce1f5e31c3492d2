// Stand-in for a Google Maps marker icon (see GoogleMap): the colour of its dot.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    final int color;

    BitmapDescriptor(int color) {
        this.color = color;
    }
}
