// Replacement for the small "droid.juning.li.tools" helper library (not served): an Activity
// whose window has no title bar.
package droid.juning.li.tools.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class NoTitleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
}
