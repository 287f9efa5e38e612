// Replacement for the small "droid.juning.li.tools" helper library (not served): only the
// helpers the app calls.
package droid.juning.li.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public class AppUtils {

	/** Sets the visibility of a view that may be missing from the layout (null is ignored). */
	public static void setViewVisibility(View view, int visibility) {
		if (view != null && view.getVisibility() != visibility) {
			view.setVisibility(visibility);
		}
	}

	/** Starts the activity with a plain intent; a non-Activity context starts a new task. */
	public static void startActivity(Context context, Class<?> activity) {
		Intent intent = new Intent(context, activity);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
