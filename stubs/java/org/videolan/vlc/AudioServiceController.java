// Plain stand-in for the VLC player library's AudioServiceController (not served): the player.
// It keeps the media list, the current index, the position and the playing state, moves the
// position with the clock while playing and tells its IAudioPlayer listeners; it plays no sound.
package org.videolan.vlc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.videolan.libvlc.Media;
import org.videolan.vlc.interfaces.IAudioPlayer;

import java.util.ArrayList;
import java.util.List;

public class AudioServiceController {
	private static final long TICK_MS = 1000;
	private static AudioServiceController sInstance;

	public interface AudioServiceConnectionListener {
		void onConnectionSuccess();

		void onConnectionFailed();
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<IAudioPlayer> mPlayers = new ArrayList<IAudioPlayer>();
	private final List<Media> mList = new ArrayList<Media>();
	private int mIndex = -1;
	private boolean mPlaying;
	private long mPosition; // position in ms at mStamp
	private long mStamp;

	private final Runnable mTick = new Runnable() {
		public void run() {
			boolean ended;
			synchronized (AudioServiceController.this) {
				if (!mPlaying) {
					return;
				}
				long length = getLength();
				ended = length > 0 && getTime() >= length;
			}
			if (ended) {
				if (hasNext()) {
					next();
				} else {
					synchronized (AudioServiceController.this) {
						mPosition = getLength();
						mPlaying = false;
					}
					notifyPlayers(true);
				}
				return;
			}
			notifyPlayers(false);
		}
	};

	public static synchronized AudioServiceController getInstance() {
		if (sInstance == null) {
			sInstance = new AudioServiceController();
		}
		return sInstance;
	}

	/** The player lives in this process, so it is always reachable: success is reported at once. */
	public void bindAudioService(Context context, final AudioServiceConnectionListener listener) {
		if (listener != null) {
			mHandler.post(new Runnable() {
				public void run() {
					listener.onConnectionSuccess();
				}
			});
		}
	}

	public void bindAudioService(Context context) {
		bindAudioService(context, null);
	}

	public synchronized void addAudioPlayer(IAudioPlayer player) {
		if (!mPlayers.contains(player)) {
			mPlayers.add(player);
		}
		schedule();
	}

	public synchronized void removeAudioPlayer(IAudioPlayer player) {
		mPlayers.remove(player);
	}

	/** Replaces the list and starts playing the media at position from its start. */
	public void loadMedia(List<Media> media, int position, boolean noVideo) {
		synchronized (this) {
			mList.clear();
			if (media != null) {
				mList.addAll(media);
			}
			mIndex = position >= 0 && position < mList.size() ? position : -1;
			moveTo(0, mIndex >= 0);
		}
		notifyPlayers(true);
	}

	public void play() {
		synchronized (this) {
			if (mIndex < 0 || mPlaying) {
				return;
			}
			if (getLength() > 0 && mPosition >= getLength()) {
				mPosition = 0;
			}
			moveTo(mPosition, true);
		}
		notifyPlayers(true);
	}

	public void pause() {
		synchronized (this) {
			if (!mPlaying) {
				return;
			}
			moveTo(getTime(), false);
		}
		notifyPlayers(true);
	}

	public void stop() {
		synchronized (this) {
			moveTo(0, false);
		}
		notifyPlayers(true);
	}

	public synchronized boolean isPlaying() {
		return mPlaying;
	}

	public synchronized boolean hasNext() {
		return mIndex >= 0 && mIndex < mList.size() - 1;
	}

	public synchronized boolean hasPrevious() {
		return mIndex > 0;
	}

	public void next() {
		step(1);
	}

	public void previous() {
		step(-1);
	}

	private void step(int delta) {
		synchronized (this) {
			if (delta > 0 ? !hasNext() : !hasPrevious()) {
				return;
			}
			mIndex += delta;
			moveTo(0, true);
		}
		notifyPlayers(true);
	}

	public synchronized Media getCurrentMedia() {
		return mIndex >= 0 ? mList.get(mIndex) : null;
	}

	public synchronized String getCurrentMediaLocation() {
		Media media = getCurrentMedia();
		return media != null ? media.getLocation() : null;
	}

	public synchronized List<Media> getCurrentMediaList() {
		return new ArrayList<Media>(mList);
	}

	/** Position in ms, or -1 with no current media. */
	public synchronized int getTime() {
		if (mIndex < 0) {
			return -1;
		}
		long time = mPosition + (mPlaying ? SystemClock.uptimeMillis() - mStamp : 0);
		long length = getLength();
		return (int) (length > 0 ? Math.min(time, length) : time);
	}

	/** Length of the current media in ms (0 when unknown, e.g. a live stream). */
	public synchronized int getLength() {
		Media media = getCurrentMedia();
		return media != null ? (int) media.getLength() : 0;
	}

	public void setTime(long time) {
		synchronized (this) {
			if (mIndex < 0) {
				return;
			}
			moveTo(Math.max(0, time), mPlaying);
		}
		notifyPlayers(false);
	}

	private void moveTo(long position, boolean playing) {
		mPosition = position;
		mStamp = SystemClock.uptimeMillis();
		mPlaying = playing;
	}

	private synchronized void schedule() {
		mHandler.removeCallbacks(mTick);
		if (mPlaying && !mPlayers.isEmpty()) {
			mHandler.postDelayed(mTick, TICK_MS);
		}
	}

	/** Calls the listeners on the main thread: update() for a state change, else updateProgress(). */
	private void notifyPlayers(final boolean stateChanged) {
		mHandler.post(new Runnable() {
			public void run() {
				List<IAudioPlayer> players;
				synchronized (AudioServiceController.this) {
					players = new ArrayList<IAudioPlayer>(mPlayers);
				}
				for (IAudioPlayer player : players) {
					if (stateChanged) {
						player.update();
					} else {
						player.updateProgress();
					}
				}
			}
		});
		schedule();
	}
}
