/* Stand-in for Facebook's GraphResponse: either a JSON answer or an error message. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject json;
    private final String error;

    GraphResponse(JSONObject json, String error) {
        this.json = json;
        this.error = error;
    }

    /** The answer, null on error. */
    public JSONObject getJSONObject() {
        return error == null ? json : null;
    }

    /** The error message, null on success. */
    public String getError() {
        return error;
    }
}
