/*
 * Puts the markets returned by Config.URL_FOR_MAP on a map. The response listener rebuilds the
 * static Config.LISTITEMSMAP from the JSON array before asking for the map. onMapReady therefore
 * reads either the list from this request or, when the request fails, whatever an earlier load
 * left in it. One info window adapter draws every marker's title and multi-line snippet.
 */
package zenvotia.sim2gmcommerce;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one marker per entry of Config.LISTITEMSMAP, filled from Config.URL_FOR_MAP.
 */
public class MapsActivity2 extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap map;
    /**
     * Application context, set at the end of onCreate and used by the info window adapter to build
     * its views; the adapter runs only after the map is ready, by which time this is set.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps2);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The markets are loaded first. The map is set up once the answer is in, and on an error
        // it shows without markers.
        StringRequest request = new StringRequest(Request.Method.POST, Config.URL_FOR_MAP,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The list is cleared before parsing so markets from an earlier visit do
                        // not repeat. The error listener does not clear it, so a failed request
                        // shows the markets of the last successful load.
                        Config.LISTITEMSMAP.clear();
                        try {
                            JSONArray jArray = new JSONArray(response);
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject o = jArray.getJSONObject(i);
                                HashMap<String, String> market = new HashMap<>();
                                // Each market keeps exactly these seven keys as strings. If a key
                                // is missing, getString throws, the loop stops, and the markets
                                // parsed before it stay in the list.
                                for (String key : new String[]{"nomOper", "libelle", "tel", "email", "type", "latLnx", "latLny"})
                                    market.put(key, o.getString(key));
                                Config.LISTITEMSMAP.add(market);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mapFragment.getMapAsync(MapsActivity2.this);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mapFragment.getMapAsync(MapsActivity2.this);
            }
        });
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(request, "map");

        context = getApplicationContext();
    }


    /**
     * Manipulates the map once available.
     * Adds one marker per market of Config.LISTITEMSMAP, coloured by the market's nature,
     * and shows the market details in the info window.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        if (!Config.LISTITEMSMAP.isEmpty() ) {
            for (int i = 0; i < Config.LISTITEMSMAP.size(); i++) {
                String nom = Config.LISTITEMSMAP.get(i).get("nomOper");
                String comment = Config.LISTITEMSMAP.get(i).get("libelle");
                String contact = Config.LISTITEMSMAP.get(i).get("tel");
                String adresse = Config.LISTITEMSMAP.get(i).get("email");
                String nature = Config.LISTITEMSMAP.get(i).get("type");
                String natureL;

                // Type codes A, B and P pick a label, and any other code, an empty one included,
                // gets the last label. The same codes pick the marker colour below: A blue, B
                // orange, P green, all others violet.
                if(nature.equalsIgnoreCase("A")) natureL=getString(R.string.n_vivrier);
                else if(nature.equalsIgnoreCase("B")) natureL=getString(R.string.n_betail);
                else if(nature.equalsIgnoreCase("P")) natureL=getString(R.string.poisson);
                else natureL=getString(R.string.n_betail_viv);

                // The snippet has five lines; under its labels go, in this order, libelle,
                // nomOper, tel, email and the nature label.
                String strPhrase = getString(R.string.march) + " : " + comment + "\nPériodicity : " +
                        nom + "\n"+
                        getString(R.string.type_de_l_animal) + " : " + contact + "\n" +
                        getString(R.string.pays) + " : " + adresse+ "\n" +
                        getString(R.string.nature_march_) + natureL;

                // latLnx is used as the latitude and latLny as the longitude; both must be decimal
                // strings such as "12.5", since Double.parseDouble throws NumberFormatException
                // otherwise.
                Double lat = Double.parseDouble(Config.LISTITEMSMAP.get(i).get("latLnx"));
                Double lnge = Double.parseDouble(Config.LISTITEMSMAP.get(i).get("latLny"));
                LatLng latLng = new LatLng(lat, lnge);
                MarkerOptions markerOptions = new MarkerOptions();
                // Every marker gets the same title, the detail string, so only the snippet tells
                // the markets apart.
                markerOptions.position(latLng).title(getString(R.string.detail));
                markerOptions.position(latLng).snippet(strPhrase);

                if(nature.equalsIgnoreCase("A"))
                    this.map.addMarker(markerOptions).setIcon(BitmapDescriptorFactory
                            .defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
                else if(nature.equalsIgnoreCase("B"))
                    this.map.addMarker(markerOptions).setIcon(BitmapDescriptorFactory
                            .defaultMarker(BitmapDescriptorFactory.HUE_ORANGE));
                else if(nature.equalsIgnoreCase("P"))
                    this.map.addMarker(markerOptions).setIcon(BitmapDescriptorFactory
                            .defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                else
                    this.map.addMarker(markerOptions).setIcon(BitmapDescriptorFactory
                            .defaultMarker(BitmapDescriptorFactory.HUE_VIOLET));

                // The adapter reads title and snippet from the marker it is given, so the one set
                // on the last pass serves every marker. Returning null from getInfoWindow keeps
                // the default frame, and the map then calls getInfoContents for the body.
                this.map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                    @Override
                    public View getInfoWindow(Marker arg0) {
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {

                        // A custom body lets the whole multi-line snippet show, with a bold
                        // centred title above the grey details.
                        LinearLayout info = new LinearLayout(context);
                        info.setOrientation(LinearLayout.VERTICAL);

                        TextView title = new TextView(context);
                        title.setTextColor(Color.BLACK);
                        title.setGravity(Gravity.CENTER);
                        title.setTypeface(null, Typeface.BOLD);
                        title.setText(marker.getTitle());

                        TextView snippet = new TextView(context);
                        snippet.setTextColor(Color.GRAY);
                        snippet.setText(marker.getSnippet());

                        info.addView(title);
                        info.addView(snippet);

                        return info;
                    }
                });
            }
        }
    }

}
