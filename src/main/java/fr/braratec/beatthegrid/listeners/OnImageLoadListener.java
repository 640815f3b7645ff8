/*
 * Reports the end of an image load: whether it succeeded, whether the image came from cache, the
 * bitmap, and the image and text views it was loaded for.
 */
package fr.braratec.beatthegrid.listeners;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

public interface OnImageLoadListener {

    void onImageLoaded(boolean isLoaded, boolean fromCache, Bitmap bm, ImageView lazyImageView, TextView lbTextView);
}
