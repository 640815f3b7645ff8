/*
 * Builds a platform toast from the transient_notification layout, puts the message in its text
 * view and centers it on screen. The toast is returned without being shown, so the caller must
 * call show().
 */
package fr.braratec.beatthegrid.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import fr.braratec.beatthegrid.R;

public class Toast {
	public static final int LENGTH_SHORT	= android.widget.Toast.LENGTH_SHORT;
	public static final int LENGTH_LONG		= android.widget.Toast.LENGTH_LONG;
	
	public static android.widget.Toast makeText(Activity source, CharSequence text, int duration) {
		
		// With a non-null root, inflate attaches the layout to that root and returns the root.
		final View view = source.getLayoutInflater()
				.inflate(R.layout.transient_notification, source.findViewById(R.id.transient_notification_root));

	    final TextView textView = view.findViewById(R.id.textView_message);
	    // toString drops any styling spans carried by the CharSequence.
	    textView.setText(text.toString());

	    final android.widget.Toast toast = new android.widget.Toast(source);
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.setDuration(duration);
	    toast.setView(view);
	    
	    return toast;

	}
}
