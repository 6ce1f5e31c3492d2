// Stand-in for a Google Maps marker (see GoogleMap): a round dot in its icon's colour.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
    private final MarkerOptions options;
    private final GoogleMap map;
    private final View view;
    private final GradientDrawable dot = new GradientDrawable();

    public Marker(Context context, MarkerOptions options, GoogleMap map) {
        this.options = options;
        this.map = map;
        view = new View(context);
        dot.setShape(GradientDrawable.OVAL);
        view.setBackground(dot);
        view.setContentDescription(options.title);
        setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        // A tap here only asks the map for the info window, whereas a real map's default tap also
        // centres the camera on the marker.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoWindow();
            }
        });
    }

    public void setIcon(BitmapDescriptor icon) {
        dot.setColor(icon.color);
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public View getView() {
        return view;
    }
}
