/*
 * Buffers the whole response into a byte array so that it can be read twice, once for the image's
 * bounds and once for the decode, then picks a sample size and decodes.
 */
package com.brivitra.patientengagement.core.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Size;

import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Decodes a downloaded image. Without a maximum size it decodes the image as it is. With one, an
 * image that is more than twice as large is not decoded: the result carries only the sample size,
 * and the image is fetched again with a processor built from that result, which decodes it smaller.
 */
public class ImageResponseProcessor implements IWebResponseProcessor<BitmapUtil.DecodedBitmap> {
    /**
     * The result of an earlier pass over the same image; when it has a sample size, that size is
     * used as is and no bounds check is made.
     */
    private final BitmapUtil.DecodedBitmap _firstPass;
    private final Size _maxSize;

    public ImageResponseProcessor(Size maxSize) {
        this(null, maxSize);
    }

    public ImageResponseProcessor(BitmapUtil.DecodedBitmap firstPass, Size maxSize) {
        _firstPass = firstPass;
        _maxSize = maxSize;
    }

    @Override
    public BitmapUtil.DecodedBitmap getResponse(InputStream inputStream, Map<String, List<String>> headerFields) throws WebServiceFailedException {
        byte[] data;
        try {
            // Copies the stream in 8KB chunks until read returns -1 at its end.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = inputStream.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            data = buffer.toByteArray();
        } catch (IOException e) {
            // A read failure surfaces as a connection error, with the IOException kept as the
            // cause.
            throw new WebServiceFailedException(WebServiceExceptionType.WebClientConnectionError, null, e);
        }
        int sampleSize = 1;
        if (_firstPass != null && _firstPass.hasSampleSize()) {
            sampleSize = _firstPass.getSampleSize();
        } else if (_maxSize != null) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeByteArray only fills bounds with the image's
            // width and height and allocates no pixels.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            int needed = BitmapUtil.calculateSampleSize(bounds, _maxSize.getWidth(), _maxSize.getHeight());
            if (needed > 1) {
                // E.g. with a needed size of 4, the next pass decodes at a quarter of the width
                // and height.
                return new BitmapUtil.DecodedBitmap(null, needed);
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // decodeByteArray returns null for data it cannot decode, and this method then returns
        // null too.
        return bitmap != null ? new BitmapUtil.DecodedBitmap(bitmap, sampleSize) : null;
    }

    @Override
    public String getMimeType() {
        return "image/*";
    }
}
