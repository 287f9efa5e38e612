/*
 * Robolectric tests for ShakeShakeActivity and Find_TopicActivity against the stub server. shake
 * sends one accelerometer event, three times gravity along x and stamped with the current time, to
 * the listeners on the shadow SensorManager. shakeFor picks a tab, shakes, waits for the result
 * card and then taps it. name reads the stored column through JNTV, so the card's text can be
 * checked against the row the started screen points to. Each shake test adds an accelerometer to
 * the shadow SensorManager before building the activity.
 */
package com.landalin.jntv.activity;

import static com.landalin.jntv.activity.BrowseSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.interfaces.JNTV;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.videolan.libvlc.Media;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Shake for a random anchor, album or audio, and the topic screen. */
@RunWith(RobolectricTestRunner.class)
public class BrowseShakeTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	private static void shake() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A reading of 3g on one axis stands in for a shake, and System.nanoTime gives each event
		// a current timestamp.
		SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[] { 3 * SensorManager.GRAVITY_EARTH, 0, 0 })
				.setTimestamp(System.nanoTime()).build();
		shadowOf(sensors).sendSensorEventToListeners(event);
	}

	/** Shakes on the tab, waits for the result card and answers the name it shows. */
	private static String shakeFor(ShakeShakeActivity a, int tab, int nameId) throws Exception {
		a.findViewById(tab).performClick();
		shake();
		View card = a.findViewById(R.id.fl_result);
		// The card's content depends on the tab, so the test waits until the card is visible and
		// also holds this tab's name view.
		await(() -> card.getVisibility() == View.VISIBLE && card.findViewById(nameId) != null);
		String name = ((TextView) card.findViewById(nameId)).getText().toString();
		assertFalse(name.isEmpty());
		// Tapping the card starts the screen for the item it shows.
		card.performClick();
		return name;
	}

	private static String name(String table, String key, String column) throws Exception {
		// The stored row sits under ResponseObject and then under the table's own name.
		return JNTV.queryByPrimarykey(table, key).getJSONObject("ResponseObject").getJSONObject(table).getString(column);
	}

	@Test
	public void aShakeShowsARandomAnchorAlbumOrAudioThatATapOpens() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer has to exist before the activity is built, and shake also reads it
		// through getDefaultSensor.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ShakeShakeActivity a = Robolectric.buildActivity(ShakeShakeActivity.class).setup().get();

		String anchor = shakeFor(a, R.id.rb_anchor, R.id.tv_anchor_name);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AnchorActivity.class.getName(), next.getComponent().getClassName());
		// The anchor opened must be the one whose UserName the card showed.
		assertEquals(anchor, name("UserTable", next.getStringExtra("userId"), "UserName"));

		Thread.sleep(1100); // one shake a second counts
		String album = shakeFor(a, R.id.rb_album, R.id.tv_album_name);
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(album, name("D_Album", next.getStringExtra("rowkey"), "Name"));

		Thread.sleep(1100);
		String audio = shakeFor(a, R.id.rb_voice, R.id.tv_audio_name);
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayingNoLiveActivity.class.getName(), next.getComponent().getClassName());
		ArrayList<Media> media = next.getParcelableArrayListExtra("media");
		// The player's first media item must be the audio the card named.
		assertEquals(audio, media.get(0).getTitle());

		a.onBackPressed(); // back first drops the result
		assertEquals(View.GONE, a.findViewById(R.id.fl_result).getVisibility());
		assertFalse(a.isFinishing());
		// With no result card left, the second back press finishes the screen.
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void aShakeAnsweredAfterTheTabChangedShowsNothing() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ShakeShakeActivity a = Robolectric.buildActivity(ShakeShakeActivity.class).setup().get();
		// The anchor tab is chosen before the shake, so the lookup is made for anchors.
		a.findViewById(R.id.rb_anchor).performClick();
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add); // the anchor lookup answers after the tab change
		try {
			shake();
		} finally {
			// Restores the default executor even if shake throws, so that later tasks run
			// normally.
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		// The tab changes while the anchor lookup is still queued.
		a.findViewById(R.id.rb_album).performClick();
		ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS); // the shake animation ends
		// A queued task proves that the shake actually started a lookup.
		assertFalse(held.isEmpty());
		for (Runnable lookup : held) {
			lookup.run();
		}
		// A condition that is already true just idles the main looper once, so the late reply's UI
		// work runs.
		await(() -> true);
		// The late anchor result must not be shown on the album tab.
		assertEquals(View.GONE, a.findViewById(R.id.fl_result).getVisibility());
	}

	@Test
	public void topicScreenShowsTheCategoriesAlwaysExpanded() throws Exception {
		Find_TopicActivity a = Robolectric.buildActivity(Find_TopicActivity.class).setup().get();
		assertEquals("话题", ((TextView) a.findViewById(R.id.tv_num1_title)).getText().toString());
		// The topic fragment's root view is itself the ExpandableListView.
		ExpandableListView topics = (ExpandableListView) a.getSupportFragmentManager().findFragmentById(R.id.fl_huati).getView();
		assertEquals(3, topics.getExpandableListAdapter().getGroupCount());
		// The children load in the background, so the test waits for group 0 to be filled before
		// checking whether it is expanded.
		await(() -> topics.getExpandableListAdapter().getChildrenCount(0) > 0);
		assertTrue(topics.isGroupExpanded(0));
		topics.performItemClick(null, 0, 0); // a tap on a group does not fold it
		assertTrue(topics.isGroupExpanded(0));
	}
}
