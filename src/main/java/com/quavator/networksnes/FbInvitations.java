package com.quavator.networksnes;

import android.content.Context;
import android.widget.ImageView;

import org.json.JSONObject;

import java.util.Date;
import java.util.TreeSet;

public class FbInvitations {
    public static class Invitation implements Comparable<Invitation> {
        public final JSONObject data;
        public final Date date;

        public Invitation(JSONObject data, Date date) {
            this.data = data;
            this.date = date;
        }

        @Override
        public int compareTo(Invitation other) {
            return other.date.compareTo(date);
        }
    }

    public static Cancelable fetchInvitations(int limit, ResultCallback<TreeSet<Invitation>> callback) {
        return null;
    }

    public static void deleteFbInvitation(JSONObject data, Runnable afterwards) {
    }

    public static void loadProfilePicture(Context context, String userId, ImageView imageView) {
    }

    public static void cleanup() {
    }
}
