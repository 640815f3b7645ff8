/* Stand-in for the support library's AppCompatImageView: appcompat-v7 is not served here; a plain
   ImageView subclass with the constructors the app's widgets call. */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view base class of the app's image widgets. It adds nothing to the framework ImageView.
 */
public class AppCompatImageView extends ImageView {

    public AppCompatImageView(Context context) {
        super(context);
    }

    /**
     * Unlike appcompat, tint attributes are not read.
     */
    public AppCompatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
