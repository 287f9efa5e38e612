package com.landalin.jntv.tool;

import android.content.Context;
import android.content.Intent;

import com.landalin.jntv.activity.PlayingNoLiveActivity;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;

/**
 * Play buttons of media lists, and opening the on-demand player.
 */
public class VLCTool {

	/**
	 * A tap on list item index: pauses or resumes it when it is the current media, otherwise plays
	 * the whole list from index.
	 */
	public static void playPauseLiveMedia(AudioServiceController controller, List<Media> list, int index) {
		if (list == null || index < 0 || index >= list.size()) {
			return;
		}
		String currentMedia = controller.getCurrentMediaLocation();
		if (currentMedia != null && currentMedia.equals(list.get(index).getLocation())) {
			if (controller.isPlaying()) {
				controller.pause();
			} else {
				controller.play();
			}
		} else {
			controller.loadMedia(list, index, false);
		}
	}

	/**
	 * Whether location is the current media and is playing.
	 */
	public static boolean isMediaPlaying(AudioServiceController controller, String location) {
		return location != null && controller.isPlaying() && location.equals(controller.getCurrentMediaLocation());
	}

	/**
	 * Opens PlayingNoLiveActivity on medias, at index.
	 */
	public static void redirect2PlayingNoLive(Context context, ArrayList<Media> medias, int index) {
		Intent it = new Intent(context, PlayingNoLiveActivity.class);
		it.putParcelableArrayListExtra("media", medias);
		it.putExtra("index", index);
		context.startActivity(it);
	}
}
