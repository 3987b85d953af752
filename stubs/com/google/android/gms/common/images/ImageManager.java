/* Stand-in for Google Play services' image loader: shows local URIs only, no network. */
package com.google.android.gms.common.images;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public class ImageManager {
    private ImageManager() {
    }

    public static ImageManager create(Context context) {
        return new ImageManager();
    }

    public void loadImage(ImageView view, Uri uri) {
        if (uri == null) {
            view.setImageDrawable(null);
        } else {
            view.setImageURI(uri);
        }
    }
}
