/* Stand-in for Facebook's GraphRequest: answers from the in-memory LocalGraph, no network. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken token;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod method;
    private final Callback callback;

    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.token = token;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
        this.method = method == null ? HttpMethod.GET : method;
        this.callback = callback;
    }

    /**
     * Builds the answer at once on the calling thread and posts only the callback to the main
     * looper, whereas the real executeAsync sends the request over the network in the background.
     */
    public void executeAsync() {
        final GraphResponse response = run();
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse run() {
        if (token == null) {
            return new GraphResponse(null, "No access token");
        }
        String path = graphPath == null ? "" : graphPath;
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (method == HttpMethod.GET) {
            if (path.equals("me/apprequests")) {
                int limit = Integer.MAX_VALUE;
                String limitText = parameters.getString("limit");
                if (limitText != null) {
                    try {
                        limit = Integer.parseInt(limitText.trim());
                    } catch (NumberFormatException e) {
                        return new GraphResponse(null, "Invalid limit: " + limitText);
                    }
                }
                return new GraphResponse(LocalGraph.appRequests(limit), null);
            }
            return new GraphResponse(null, "Unsupported get request");
        }
        // DELETE
        if (LocalGraph.deleteRequest(path)) {
            return new GraphResponse(LocalGraph.success(), null);
        }
        return new GraphResponse(null, "Unsupported delete request");
    }
}
