// Plain stand-in for the VLC player library's IAudioPlayer (not served): what the player tells the
// screens that listen to it.
package org.videolan.vlc.interfaces;

public interface IAudioPlayer {
	/** The media, the list or the playing state changed. */
	void update();

	/** The playing position moved. */
	void updateProgress();
}
