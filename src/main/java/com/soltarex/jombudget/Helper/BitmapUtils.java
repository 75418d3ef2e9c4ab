package com.soltarex.jombudget.Helper;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads photos at the size the screen can show, so a camera picture does not take its full
 * resolution in memory.
 */
public class BitmapUtils {

    /**
     * Decodes the image at the uri (file: or content:), halving its size (inSampleSize) while both
     * sides stay at least the screen's. A uri that cannot be opened throws FileNotFoundException.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream input = resolver.openInputStream(uri);
        try {
            BitmapFactory.decodeStream(input, null, options);
        } finally {
            input.close();
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= metrics.widthPixels
                && options.outHeight / (sampleSize * 2) >= metrics.heightPixels) {
            sampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        input = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(input, null, options);
        } finally {
            input.close();
        }
    }
}
