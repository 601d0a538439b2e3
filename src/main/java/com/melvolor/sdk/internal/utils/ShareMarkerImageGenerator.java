package com.melvolor.sdk.internal.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * MarkerImageGenerator that shows the finished marker (the pin with the user's avatar) in a
 * preview image view, if that view is still around.
 */
public class ShareMarkerImageGenerator extends MarkerImageGenerator {
    private final WeakReference<ImageView> preview;

    public ShareMarkerImageGenerator(Context context, ImageView preview, String facebookId, String imageUrl) {
        super(context, facebookId, imageUrl);
        this.preview = new WeakReference<>(preview);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView view = preview.get();
        if (view != null && bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
