/*
 * Opens the map from the home screen's map button and checks it against the backend's market list.
 * Each market must appear as one child view of the map view, in list order. Each marker is tinted
 * by the market's type and opens a details view when clicked. texts flattens that details view
 * into newline-ended lines so it can be matched as one string.
 */
package zenvotia.sim2gmcommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MapsActivity2Test extends AppCase {

    @Test
    public void mapFromHomeShowsOneMarkerPerMarketColouredByNatureWithItsDetails() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        withText(home.getWindow().getDecorView(), home.getString(R.string.main_carte)).performClick();
        // MapsActivity2 is built from the intent the home screen tried to start, so it gets the
        // same extras.
        MapsActivity2 maps = Robolectric.buildActivity(MapsActivity2.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ViewGroup map = maps.findViewById(R.id.map);
        JSONArray markets = backend("mapServlet");
        // Markers arrive asynchronously, so the test waits until there is exactly one child per
        // market.
        waitFor(() -> map.getChildCount() == markets.length());

        float[] hues = {BitmapDescriptorFactory.HUE_BLUE, BitmapDescriptorFactory.HUE_ORANGE,
                BitmapDescriptorFactory.HUE_GREEN, BitmapDescriptorFactory.HUE_VIOLET};
        int[] natures = {R.string.n_vivrier, R.string.n_betail, R.string.poisson, R.string.n_betail_viv};
        for (int i = 0; i < markets.length(); i++) {
            JSONObject market = markets.getJSONObject(i);
            String type = market.getString("type");
            // A single letter maps to its position in "ABP" (A→0, B→1, P→2), and anything else
            // maps to 3. The length check matters because "ABP".contains("AB") is true, so "AB"
            // would otherwise pass.
            int kind = type.length() == 1 && "ABP".contains(type) ? "ABP".indexOf(type) : 3;
            View marker = map.getChildAt(i);
            assertEquals(maps.getString(R.string.detail), marker.getContentDescription());
            // The expected colour is the full-saturation, full-value HSV colour of the hue at the
            // same index.
            assertEquals(Color.HSVToColor(new float[]{hues[kind], 1, 1}),
                    ((GradientDrawable) marker.getBackground()).getColor().getDefaultColor());

            marker.performClick();
            // The details view is taken to be the child added last, after the click.
            View info = map.getChildAt(map.getChildCount() - 1);
            String details = texts(info);
            // The details must open with the title line and end with the nature line, with the
            // name and country lines in between.
            assertTrue(details, details.startsWith(maps.getString(R.string.detail) + "\n"));
            assertTrue(details, details.contains(maps.getString(R.string.march) + " : " + market.getString("libelle") + "\n"));
            assertTrue(details, details.contains(maps.getString(R.string.pays) + " : " + market.getString("email") + "\n"));
            assertTrue(details, details.endsWith(maps.getString(R.string.nature_march_) + maps.getString(natures[kind]) + "\n"));
        }
    }

    /**
     * Collects the text of each TextView, each followed by a newline, depth-first in child order.
     * A view that is neither a TextView nor a ViewGroup adds nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
