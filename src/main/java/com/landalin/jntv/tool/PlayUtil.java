package com.landalin.jntv.tool;

import android.content.Context;
import android.text.TextUtils;

import com.landalin.jntv.adapter.PlayAnchor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.videolan.libvlc.Media;

/**
 * Live programme helpers.
 */
public class PlayUtil {

	/**
	 * Whether a live channel's own row still describes what is on air: it names a
	 * CurrentProgramId and now falls within its ProgramTimePeriod ("HH:mm-HH:mm", possibly past
	 * midnight). False means the channel should be fetched again.
	 */
	public static boolean validateProgramRealTime(Media media) {
		if (media == null) {
			return false;
		}
		try {
			JSONObject o = new JSONObject(media.getJsonObject());
			String[] period = o.optString("ProgramTimePeriod").split("-");
			if (TextUtils.isEmpty(o.optString("CurrentProgramId")) || period.length != 2) {
				return false;
			}
			String now = new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date());
			int length = FileUtil.totalSeconds(period[0].trim() + ":00", period[1].trim() + ":00");
			int passed = FileUtil.totalSeconds(period[0].trim() + ":00", now);
			return length > 0 && passed < length;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The programme's presenters (Director1 and Director2 with an id); null when it has none.
	 */
	public static ArrayList<PlayAnchor> assembleAnchorMsg(Context context, JSONObject program) {
		if (program == null) {
			return null;
		}
		ArrayList<PlayAnchor> anchors = new ArrayList<PlayAnchor>();
		for (int i = 1; i <= 2; i++) {
			String director = "Director" + i;
			String id = program.optString(director + "Id");
			if (!TextUtils.isEmpty(id)) {
				anchors.add(new PlayAnchor(id, program.optString(director + "Icon"), program.optString(director + "Name"),
						program.optString(director + "FansCount"), program.optString(director + "AudioCount")));
			}
		}
		return anchors.isEmpty() ? null : anchors;
	}
}
