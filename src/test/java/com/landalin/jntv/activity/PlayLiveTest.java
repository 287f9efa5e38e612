/*
 * Drives the main screen's radio tab against the stub server, which PlayKit seeds and resets
 * before each test. One helper digs the local radio page out of the nested fragments, and another
 * finds a row by rendering each adapter position and reading its title. Tests wait for the
 * server-backed list to fill. They then toggle a row's play button against the shared
 * AudioServiceController, click a row to start the live player, or insert stations and pull down
 * to check which of them the list shows.
 */
package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;

import java.util.ArrayList;

/** The radio tab: stations of a type, pull to refresh, play/pause a row, open the live player. */
@RunWith(RobolectricTestRunner.class)
public class PlayLiveTest {

	/**
	 * The PlayKit instance is created only for its constructor, which clears the player's
	 * listeners and media, signs out and binds the services, so it is not kept.
	 */
	@Before
	public void fresh() throws Exception {
		PlayKit.seed();
		new PlayKit();
	}

	/**
	 * Idling the main looper after the click lets the fragment transaction run, so the fragments
	 * exist when they are searched. The local page is the RadioFragment child of
	 * LiveProgramFragment whose "mediaId" argument is "0". Failing with an AssertionError instead
	 * of returning null makes a missing page fail here.
	 */
	private RadioFragment radioTab(MainActivity main) {
		main.findViewById(R.id.btn_liveprogram).performClick();
		ShadowLooper.idleMainLooper();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof LiveProgramFragment) {
				for (Fragment page : f.getChildFragmentManager().getFragments()) {
					if (page instanceof RadioFragment && "0".equals(page.getArguments().getString("mediaId"))) {
						return (RadioFragment) page;
					}
				}
			}
		}
		throw new AssertionError("no local radio page");
	}

	/**
	 * Each position gets a fresh view (convertView null), and rows without a title view are
	 * skipped. The result is the first position whose title equals the name, or -1 when none
	 * matches.
	 */
	private static int rowOf(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.tv_type_title);
			if (title != null && name.equals(title.getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void radioTabListsStationsPlaysARowAndOpensThePlayer() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RadioFragment radio = radioTab(main);
		final ListView list = (ListView) radio.getView().findViewById(android.R.id.list);
		// The rows arrive asynchronously from the server, so this polls through PlayKit.waitFor,
		// which gives up after 400 rounds of 50 ms.
		PlayKit.waitFor(() -> rowOf(list, "城市之声") > 0);
		int row = rowOf(list, "城市之声");
		AudioServiceController player = AudioServiceController.getInstance();

		// The first click loads the station's stream into the shared controller and starts it,
		// which the location and playing checks confirm. The second click, on a newly built view
		// of the same row, pauses it.
		list.getAdapter().getView(row, null, list).findViewById(R.id.btn_play_pause).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("http://www.radio-host.example/live/m1001.m3u8", player.getCurrentMediaLocation());
		assertTrue(player.isPlaying());
		list.getAdapter().getView(row, null, list).findViewById(R.id.btn_play_pause).performClick();
		assertFalse(player.isPlaying());

		// A plain item click starts the live player; the "index" extra must point into the "media"
		// list at the tapped station.
		list.performItemClick(null, row, row);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayProgramActivity.class.getName(), started.getComponent().getClassName());
		ArrayList<Media> medias = started.getParcelableArrayListExtra("media");
		assertEquals("m1001", medias.get(started.getIntExtra("index", -1)).getAudioId());
	}

	@Test
	public void pullDownShowsANewStation() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RadioFragment radio = radioTab(main);
		final ListView list = (ListView) radio.getView().findViewById(android.R.id.list);
		PlayKit.waitFor(() -> rowOf(list, "城市之声") > 0);
		// Only the first of these three stations should show after the refresh. The second has
		// Show '1', and the third has MediaType '1', so neither belongs on this page.
		PlayKit.put("D_Media", "{Name:'新电台',MediaType:'0',Show:'0',MediaUrl:'http://www.radio-host.example/live/new.m3u8'}");
		PlayKit.put("D_Media", "{Name:'停播电台',MediaType:'0',Show:'1',MediaUrl:'http://www.radio-host.example/live/off.m3u8'}");
		PlayKit.put("D_Media", "{Name:'广播电台',MediaType:'1',Show:'0',MediaUrl:'http://www.radio-host.example/live/b.m3u8'}");
		((PullToRefreshListView) radio.getView().findViewById(R.id.pull_refresh_list)).pullDown();
		// Waiting until the new station appears means the refresh has completed, so the two
		// absence checks that follow see the refreshed list, not the old one.
		PlayKit.waitFor(() -> rowOf(list, "新电台") > 0);
		assertEquals(-1, rowOf(list, "停播电台"));
		assertEquals(-1, rowOf(list, "广播电台"));
	}
}
