/*
 * Loads an image file as a Bitmap scaled down toward a size limit, and encodes a Bitmap as Base64
 * JPEG text. convertBitmapFromFile reads only the bounds first, gets a subsampling factor from
 * calculateInSampleSize, and then decodes the pixels.
 */
package cz.seltevex.teetimebase.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * ImageHelper
 */
public class ImageHelper {

    /**
     * Returns null when the bounds pass reports no image MIME type, which includes missing or
     * unreadable files.
     */
    public static Bitmap convertBitmapFromFile(String filePath, int maxMediaSize) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Check if we really got image
        if (options.outMimeType != null && options.outMimeType.contains("image")) {
            //check dimensions
            if (options.outWidth > maxMediaSize || options.outHeight > maxMediaSize) {
                // Only oversized images get a factor; any other image decodes at full size with
                // the default of 1.
                options.inSampleSize = calculateInSampleSize(options, maxMediaSize);
            }
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(filePath, options);
        } else {
            return null;
        }
    }

    /**
     * Divides the shorter side by maxMediaSize and rounds: 4000×3000 with 1024 gives round(2.93) =
     * 3. The decoder rounds this down to a power of two, so 2 is used and the result is 2000×1500.
     * A shorter side under half the limit rounds to 0, which the decoder treats as 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int maxMediaSize) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > maxMediaSize || width > maxMediaSize) {

            // Calculate ratios of height and width to requested height and width
            if (width > height)
                inSampleSize = Math.round((float) height / (float) maxMediaSize);
            else
                inSampleSize = Math.round((float) width / (float) maxMediaSize);
        }
        return inSampleSize;
    }

    public static String toBase64String(Bitmap bitmap) {
        // A null bitmap gives an empty string rather than throwing.
        if (bitmap == null)
            return "";
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        // JPEG at quality 80 drops any alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOS);
        byte[] byteArray = byteArrayOS.toByteArray();

        // Base64.DEFAULT wraps the output with line breaks.
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

}
