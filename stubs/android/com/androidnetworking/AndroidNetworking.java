// Stand-in for Fast Android Networking (com.androidnetworking), which no registry serves: the
// members the app calls. Requests are handed on to Volley.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static ANRequest get(String url) {
        return new ANRequest(url);
    }
}
