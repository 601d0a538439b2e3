/*
 * Builds a map marker bitmap on a background thread: it loads an avatar, rounds it, and draws it
 * in a filled circle above a default pin icon. A non-empty facebookId wins over imageUrl and
 * builds a picture request sized to the avatar; a URL image is instead scaled so its longer side
 * fits the avatar size. If no avatar bitmap is obtained, the plain pin is returned.
 */
package com.melvolor.sdk.internal.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melvolor.sdk.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public class MarkerImageGenerator extends AsyncTask<Void, Void, Bitmap> {
    private Context context;
    private String facebookId;
    private String imageUrl;

    public MarkerImageGenerator(Context context, String facebookId, String imageUrl) {
        this.context = context;
        this.facebookId = facebookId;
        this.imageUrl = imageUrl;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap avatarBitmap = null;
        // Avatar side and margin in pixels for the current density.
        int avatarOverlaySizePx = (int) ImageUtils.convertDpToPixel(48f);
        int avatarMarginPx =(int) ImageUtils.convertDpToPixel(8f);

        if (!TextUtils.isEmpty(facebookId)) {
            avatarBitmap = ImageLoader.getInstance().loadImageSync("http://graph.facebook.com/" + facebookId
                    + "/picture?height=" + avatarOverlaySizePx + "&width=" + avatarOverlaySizePx);
            avatarBitmap = RoundImageDecoder.roundBitmap(avatarBitmap);
        } else if (!TextUtils.isEmpty(imageUrl)) {
            avatarBitmap = ImageLoader.getInstance().loadImageSync(imageUrl, new ImageSize(avatarOverlaySizePx, avatarOverlaySizePx));
            // The loader may return another size; scaling makes the longer side equal the target
            // and keeps the aspect ratio. 96x48 with a 48 px target gives a = 0.5, w = 48, h = 24.
            if (avatarBitmap != null && (avatarBitmap.getWidth() != avatarOverlaySizePx || avatarBitmap.getHeight() != avatarOverlaySizePx)) {

                int w, h;
                float a = (1.0f * avatarOverlaySizePx) / Math.max(avatarBitmap.getWidth(), avatarBitmap.getHeight());
                if (avatarBitmap.getWidth() > avatarBitmap.getHeight()) {
                    w = (int) ((float) avatarBitmap.getWidth() * a);
                    h = w * avatarBitmap.getHeight() / avatarBitmap.getWidth();
                } else {
                    h = (int) ((float) avatarBitmap.getHeight() * a);
                    w = h * avatarBitmap.getWidth() / avatarBitmap.getHeight();
                }
                avatarBitmap = Bitmap.createScaledBitmap(avatarBitmap, w, h, false);
            }

            avatarBitmap = RoundImageDecoder.roundBitmap(avatarBitmap);
        }


        // Decoded on each run; recycled below when a composite replaces it.
        Bitmap defaultMarkerImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_place_blue_36dp);
        Bitmap customMarkerImage = defaultMarkerImage;

        if (avatarBitmap != null) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(context.getResources().getColor(R.color.bottom_actionBar));
            paint.setStyle(Paint.Style.FILL);

            // Wide enough for the wider of pin and avatar plus margin, and tall enough to stack
            // avatar, margin and pin.
            int width = Math.max(defaultMarkerImage.getWidth(), avatarOverlaySizePx) + avatarMarginPx;
            int height = defaultMarkerImage.getHeight() + avatarOverlaySizePx + avatarMarginPx;

            customMarkerImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas markerImageCanvas = new Canvas(customMarkerImage);

            // The pin sits horizontally centered against the bottom edge.
            markerImageCanvas.drawBitmap(defaultMarkerImage,
                    (markerImageCanvas.getWidth() - defaultMarkerImage.getWidth()) >> 1,
                    markerImageCanvas.getHeight() - defaultMarkerImage.getHeight(),
                    null);
            // The circle's diameter is the canvas width, starting at the top.
            markerImageCanvas.drawOval(new RectF(0, 0, markerImageCanvas.getWidth(), markerImageCanvas.getWidth()), paint);
            // The avatar is centered in that circle; both offsets use the canvas width because the
            // circle's square is that wide.
            markerImageCanvas.drawBitmap(avatarBitmap,
                    (markerImageCanvas.getWidth() - avatarBitmap.getWidth()) >> 1,
                    (markerImageCanvas.getWidth() - avatarBitmap.getHeight()) >> 1,
                    null);
        }


        // The pin's pixels were copied into the composite, so it is freed; when no avatar was
        // drawn it is the return value and must stay alive.
        if (customMarkerImage != defaultMarkerImage) {
            defaultMarkerImage.recycle();
        }

        return customMarkerImage;
    }

}
