// Stand-in for Fast Android Networking's GET request (see AndroidNetworking): built here, sent by
// Volley, its JSON array answer or its error delivered on the main thread.
package com.androidnetworking.common;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NoCache;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;

import org.json.JSONArray;

public class ANRequest {
    private static RequestQueue queue;
    private final String url;
    private Priority priority = Priority.MEDIUM;

    public ANRequest(String url) {
        this.url = url;
    }

    public ANRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    /**
     * build() hands back this same request here, while in the library AndroidNetworking.get gives
     * a GetRequestBuilder and its build() is what creates the ANRequest.
     */
    public ANRequest build() {
        return this;
    }

    public void getAsJSONArray(final JSONArrayRequestListener listener) {
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(new ANError(error));
                    }
                }) {
            @Override
            public Request.Priority getPriority() {
                return priority == com.androidnetworking.common.Priority.MEDIUM ? Request.Priority.NORMAL : Request.Priority.valueOf(priority.name());
            }
        };
        queue().add(request);
    }

    private static synchronized RequestQueue queue() {
        if (queue == null) {
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        return queue;
    }
}
