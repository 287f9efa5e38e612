// Plain stand-in for the VLC player library's Media item, as the app customised it (not served): a
// Parcelable description of one playable audio or live stream, built from the server's rows.
package org.videolan.libvlc;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.landalin.jntv.bean.AudioBean;
import com.landalin.jntv.bean.MediaBean;
import com.landalin.jntv.db.Dynamic;

import org.json.JSONException;
import org.json.JSONObject;

public class Media implements Parcelable {
	private String location, title, artist, genre, album, artworkURL;
	private long time, length; // ms
	private int type, width, height, audio, spu;
	private String audioId = "", artistId = "", albumId = "", programId = "", pictureUrl = "";
	private String fm = "", notes = "", description = "", jsonObject = "{}";

	public Media(String location, long time, long length, int type, Bitmap picture, String title,
			String artist, String genre, String album, int width, int height, String artworkURL,
			int audio, int spu) {
		this.location = location;
		this.time = time;
		this.length = length;
		this.type = type;
		this.title = title;
		this.artist = artist;
		this.genre = genre;
		this.album = album;
		this.width = width;
		this.height = height;
		this.artworkURL = artworkURL;
		this.audio = audio;
		this.spu = spu;
	}

	private static Media audio(String location, String title, String artist, String album) {
		return new Media(location, 0, 0, -1, null, title, artist, "", album, 0, 0, "", 0, Integer.MAX_VALUE);
	}

	private static long seconds(String value) {
		try {
			return Long.parseLong(value.trim()) * 1000;
		} catch (Exception e) {
			return 0;
		}
	}

	/** An audio row (D_Audio): played from the download URL of its FileGuid. */
	public static Media fromJSON(JSONObject o) {
		return fromJSON(o, false);
	}

	/** With live true, a radio channel row (D_Media) played from its MediaUrl; else an audio row. */
	public static Media fromJSON(JSONObject o, boolean live) {
		if (o == null) {
			o = new JSONObject();
		}
		Media m;
		if (live) {
			String name = o.optString("Name");
			String program = o.optString("CurrentProgram");
			m = audio(o.optString("MediaUrl"), program.length() > 0 ? program : name, name, "");
			m.fm = name;
			m.programId = o.optString("CurrentProgramId");
			m.notes = o.optString("Notes");
		} else {
			m = audio(Dynamic.formURL(o.optString("FileGuid")), o.optString("Name"),
					o.optString("F_CRUserName"), o.optString("AlbumName"));
			m.length = seconds(o.optString("Length"));
			m.artistId = o.optString("F_CRUser");
			m.albumId = o.optString("AlbumID");
			m.description = o.optString("Brief");
		}
		m.audioId = o.optString("RowKey");
		m.pictureUrl = Dynamic.getPhotoUrl(o.optString("Icon"));
		m.jsonObject = o.toString();
		return m;
	}

	/** A downloaded audio: its row, played from the local file. */
	public static Media fromJSONLocal(JSONObject o, String localPath) {
		Media m = fromJSON(o);
		m.location = localPath;
		return m;
	}

	/** The audio a news item (D_Dynamics row) forwards. */
	public static Media fromDynamic(JSONObject o) {
		if (o == null) {
			o = new JSONObject();
		}
		Media m = audio(Dynamic.formURL(o.optString("ForwardAudioGUID")), o.optString("ForwardAudioName"),
				o.optString("F_CRUserName"), "");
		m.audioId = o.optString("ForwardAudioID");
		m.artistId = o.optString("F_CRUser");
		m.pictureUrl = Dynamic.getPhotoUrl(o.optString("ForwardAudioIcon"));
		m.description = o.optString("ForwardAudioBrief");
		m.jsonObject = o.toString();
		return m;
	}

	/** An audio bean: the same as its row (the bean keeps the server's keys). */
	public static Media fromAudioBean(AudioBean b) {
		return fromJSON(toJSON(b));
	}

	/** A radio channel bean: the same as its D_Media row. */
	public static Media fromMediaBean(MediaBean b) {
		return fromJSON(toJSON(b), true);
	}

	private static JSONObject toJSON(Object bean) {
		try {
			return new JSONObject(new Gson().toJson(bean));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	/** A copy of this media played from another URL, for the given programme (a replay). */
	public Media setLocationAndProgramId(String url, String programId) {
		Parcel p = Parcel.obtain();
		writeToParcel(p, 0);
		p.setDataPosition(0);
		Media m = CREATOR.createFromParcel(p);
		p.recycle();
		m.location = url;
		m.programId = programId;
		return m;
	}

	public String getLocation() {
		return location;
	}

	public long getLength() {
		return length;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getAudioId() {
		return audioId;
	}

	public String getArtistId() {
		return artistId;
	}

	public String getAlbumId() {
		return albumId;
	}

	public String getProgramId() {
		return programId;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	/** The channel name of a live stream. */
	public String getFM() {
		return fm;
	}

	public String getNotes() {
		return notes;
	}

	public String getDescription() {
		return description;
	}

	/** The row this media was built from, as a JSON string ("{}" when there is none). */
	public String getJsonObject() {
		return jsonObject;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeStringArray(new String[] { location, title, artist, genre, album, artworkURL, audioId,
				artistId, albumId, programId, pictureUrl, fm, notes, description, jsonObject });
		p.writeLongArray(new long[] { time, length });
		p.writeIntArray(new int[] { type, width, height, audio, spu });
	}

	public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
		public Media createFromParcel(Parcel p) {
			String[] s = p.createStringArray();
			long[] l = p.createLongArray();
			int[] i = p.createIntArray();
			Media m = new Media(s[0], l[0], l[1], i[0], null, s[1], s[2], s[3], s[4], i[1], i[2], s[5], i[3], i[4]);
			m.audioId = s[6];
			m.artistId = s[7];
			m.albumId = s[8];
			m.programId = s[9];
			m.pictureUrl = s[10];
			m.fm = s[11];
			m.notes = s[12];
			m.description = s[13];
			m.jsonObject = s[14];
			return m;
		}

		public Media[] newArray(int size) {
			return new Media[size];
		}
	};
}
