package com.quavator.networksnes;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TreeSet;

/**
 * The Facebook app requests of the signed-in user: lists and deletes them through the graph.
 */
public class FbInvitations {
    /**
     * Counts the cleanups; a request that was started before the latest one reports nothing.
     */
    private static volatile int generation = 0;

    /**
     * One app request: its JSON and its creation time. Newest first, then by request id.
     */
    public static class Invitation implements Comparable<Invitation> {
        public final JSONObject data;
        public final Date date;

        public Invitation(JSONObject data, Date date) {
            this.data = data;
            this.date = date;
        }

        @Override
        public int compareTo(Invitation other) {
            int order = other.date.compareTo(date);
            return order != 0 ? order : data.optString("id").compareTo(other.data.optString("id"));
        }
    }

    /**
     * Gets at most limit app requests. The callback gets them on the main thread, or an empty set
     * when the request fails; it is not called after cancel() or cleanup().
     */
    public static Cancelable fetchInvitations(int limit, final ResultCallback<TreeSet<Invitation>> callback) {
        final int started = generation;
        final boolean[] cancelled = {false};
        Bundle parameters = new Bundle();
        parameters.putString("limit", Integer.toString(limit));
        new GraphRequest(AccessToken.getCurrentAccessToken(), "me/apprequests", parameters, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (!cancelled[0] && started == generation)
                            callback.onResult(parseInvitations(response));
                    }
                }).executeAsync();
        return new Cancelable() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
    }

    /**
     * A request that cannot be read is left out; an error gives an empty set.
     */
    private static TreeSet<Invitation> parseInvitations(GraphResponse response) {
        TreeSet<Invitation> invitations = new TreeSet<>();
        JSONObject json = response.getJSONObject();
        if (json == null) {
            System.err.println("Facebook app requests: " + response.getError());
            return invitations;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        JSONArray list = json.optJSONArray("data");
        for (int i = 0; list != null && i < list.length(); i++) {
            try {
                JSONObject request = list.getJSONObject(i);
                invitations.add(new Invitation(request, format.parse(request.getString("created_time"))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return invitations;
    }

    /**
     * Deletes the request, then runs afterwards on the main thread whatever the outcome (not after
     * cleanup()).
     */
    public static void deleteFbInvitation(JSONObject data, final Runnable afterwards) {
        final int started = generation;
        new GraphRequest(AccessToken.getCurrentAccessToken(), data.optString("id"), null, HttpMethod.DELETE,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response.getError() != null)
                            System.err.println("Facebook delete: " + response.getError());
                        if (afterwards != null && started == generation)
                            afterwards.run();
                    }
                }).executeAsync();
    }

    /**
     * The local graph holds no pictures, so the view shows a placeholder.
     */
    public static void loadProfilePicture(Context context, String userId, ImageView imageView) {
        imageView.setImageResource(android.R.drawable.ic_menu_myplaces);
    }

    /**
     * Pending requests report nothing after this.
     */
    public static void cleanup() {
        generation++;
    }
}
