/* Stand-in for Facebook's Graph API server: an in-memory list of app requests sent to the local user. */
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class LocalGraph {
    /** App requests for the local user, oldest first. */
    private static final List<JSONObject> requests = new ArrayList<>();
    private static long nextId = 1;

    private LocalGraph() {
    }

    /** As another user would send one: stores an app request for the local user and returns it. */
    public static synchronized JSONObject addAppRequest(String fromId, String fromName, String data) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            JSONObject from = new JSONObject();
            from.put("id", fromId);
            from.put("name", fromName);
            JSONObject request = new JSONObject();
            request.put("id", "request-" + (nextId++));
            request.put("from", from);
            request.put("data", data);
            request.put("created_time", iso.format(new Date()));
            requests.add(request);
            return copy(request);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void clear() {
        requests.clear();
    }

    /** {"data": [...]} with the newest requests first, at most limit of them. */
    static synchronized JSONObject appRequests(int limit) {
        JSONArray array = new JSONArray();
        for (int i = requests.size() - 1; i >= 0 && array.length() < limit; i--) {
            array.put(copy(requests.get(i)));
        }
        try {
            return new JSONObject().put("data", array);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Removes the request with that id; false if there is none. */
    static synchronized boolean deleteRequest(String requestId) {
        for (int i = 0; i < requests.size(); i++) {
            if (requests.get(i).optString("id").equals(requestId)) {
                requests.remove(i);
                return true;
            }
        }
        return false;
    }

    static JSONObject success() {
        try {
            return new JSONObject().put("success", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
