// Stand-in for the Google Maps map (see SupportMapFragment): a plain area with no tiles, where each
// marker is a dot placed by its latitude and longitude within the markers' extent. Tapping a dot
// opens its info window through the info window adapter the app sets.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    final FrameLayout view;
    private final List<Marker> markers = new ArrayList<>();
    private InfoWindowAdapter infoWindowAdapter;
    private View infoWindow;

    GoogleMap(Context context) {
        view = new FrameLayout(context) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                placeMarkers(right - left, bottom - top);
            }
        };
        view.setBackgroundColor(Color.rgb(215, 230, 200));
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(view.getContext(), options, this);
        markers.add(marker);
        int size = (int) (16 * view.getResources().getDisplayMetrics().density);
        view.addView(marker.getView(), new FrameLayout.LayoutParams(size, size));
        return marker;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Called by Marker.showInfoWindow: the adapter's window, else its contents in a white frame. */
    public void showInfoWindow(Marker marker) {
        view.removeView(infoWindow);
        infoWindow = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (infoWindow == null) {
            View contents = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoContents(marker);
            if (contents == null) {
                TextView text = new TextView(view.getContext());
                text.setText(marker.getTitle() + "\n" + marker.getSnippet());
                contents = text;
            }
            LinearLayout frame = new LinearLayout(view.getContext());
            frame.setBackgroundColor(Color.WHITE);
            frame.setPadding(16, 16, 16, 16);
            frame.addView(contents);
            infoWindow = frame;
        }
        view.addView(infoWindow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    private void placeMarkers(int width, int height) {
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (Marker marker : markers) {
            minLat = Math.min(minLat, marker.getPosition().latitude);
            maxLat = Math.max(maxLat, marker.getPosition().latitude);
            minLng = Math.min(minLng, marker.getPosition().longitude);
            maxLng = Math.max(maxLng, marker.getPosition().longitude);
        }
        // Unlike the real map, which projects positions through its camera, this stub scales them
        // linearly into the markers' extent, widened by one degree on each side. A lone marker at
        // longitude 10 lands at (10 - 10 + 1) / (0 + 2) = 0.5 of the width, in the middle.
        double margin = 1;
        for (Marker marker : markers) {
            View dot = marker.getView();
            int x = (int) ((marker.getPosition().longitude - minLng + margin) / (maxLng - minLng + 2 * margin) * width);
            int y = (int) ((maxLat - marker.getPosition().latitude + margin) / (maxLat - minLat + 2 * margin) * height);
            dot.layout(x - dot.getWidth() / 2, y - dot.getHeight() / 2,
                    x + (dot.getWidth() + 1) / 2, y + (dot.getHeight() + 1) / 2);
        }
    }

    public interface InfoWindowAdapter {

        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
