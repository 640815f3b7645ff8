/* Stand-in for the support library's AppCompatTextView: appcompat-v7 is not served here; a plain
   TextView subclass with the constructors the app's widgets call. */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view base class of the app's text widgets. It adds nothing to the framework TextView.
 */
public class AppCompatTextView extends TextView {

    public AppCompatTextView(Context context) {
        super(context);
    }

    /**
     * Unlike appcompat, tint and autosize go unread.
     */
    public AppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
