/*
 * Decodes an image file straight into an ImageView on every call, with no cache. When the view's
 * layout params give it a fixed pixel size, a first decode reads only the picture's bounds. That
 * size then picks a power-of-two sample size, so the bitmap is never smaller than the view.
 */
package com.elrilor.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Sets images into ImageViews. The file is decoded on every call, since a file may be rewritten
 * under the same path (tab previews are), so nothing stale is ever shown.
 */
public class ImageLoader {

    public enum BitmapSource {
        LOCAL
    }

    /**
     * The constructor keeps neither argument; every load reads the file again from its path.
     */
    public ImageLoader(Context context, BitmapSource source) {
    }

    /**
     * Decodes the file at path into the ImageView, scaled down to about the view's size when the
     * view has a fixed size. A file that cannot be decoded leaves the view empty.
     */
    public void loadBitmap(String path, ImageView imageView) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // 1 means full size, and it only grows in the fixed-size branch. Null params, or
        // wrap_content and match_parent (which are negative values), get the whole image.
        options.inSampleSize = 1;

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params != null && params.width > 0 && params.height > 0) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);

            // Doubles while one more halving would still cover the view in both directions: a
            // 4000x3000 file for a 500x400 view goes 1, 2, 4 and stops (4000/8 is 500 but 3000/8
            // is 375), decoding 1000x750.
            while (bounds.outWidth / (options.inSampleSize * 2) >= params.width
                    && bounds.outHeight / (options.inSampleSize * 2) >= params.height) {
                options.inSampleSize *= 2;
            }
        }

        // A null result from an unreadable file is set as well, which clears the view.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        imageView.setImageBitmap(bitmap);
    }
}
