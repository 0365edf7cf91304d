/*
 * Replacement for Fast Android Networking's POST request builder, written for this project because
 * the real library is not served by any registry available here. Only what the app calls is
 * provided.
 */
package com.rx2androidnetworking;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Collects the URL and body of a POST. Body parameters become an
 * application/x-www-form-urlencoded body, in the order added; a null value is sent as an empty
 * string, so the parameter is always present. A JSON object body, if set, is sent instead as
 * application/json (its toString()).
 */
public final class Rx2PostRequestBuilder {

    private final String url;
    private final List<String[]> formParameters = new ArrayList<String[]>();
    private String jsonBody;

    Rx2PostRequestBuilder(String url) {
        this.url = url;
    }

    public Rx2PostRequestBuilder addBodyParameter(String name, String value) {
        if (name != null) {
            formParameters.add(new String[] {name, value == null ? "" : value});
        }
        return this;
    }

    public Rx2PostRequestBuilder addJSONObjectBody(JSONObject body) {
        jsonBody = body == null ? null : body.toString();
        return this;
    }

    public Rx2ANRequest build() {
        return new Rx2ANRequest(url, new ArrayList<String[]>(formParameters), jsonBody);
    }
}
