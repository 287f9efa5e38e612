// Replacement for the small "droid.juning.li.tools" helper library (not served): a support-v4
// FragmentActivity whose window has no title bar.
package droid.juning.li.tools.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

public class NoTitleFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
}
