/*
 * Exercises the app's per-user SQLite helpers against Robolectric's application context: play
 * records, reservations, downloads and user settings. Each helper is opened for user "u1". Opening
 * a second helper for "u2" shows that rows stay inside one user's database. Each test writes rows,
 * reads them back field by field and then deletes them.
 */
package com.landalin.jntv.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.landalin.jntv.bean.PlayRecord;
import com.landalin.jntv.bean.Reservation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.videolan.libvlc.Media;

import java.util.List;

/** The app's own SQLite tables (PersonalDBOpenHelper, one database a user) keep and give back what they are handed. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Media.fromJSON builds the audio. FileGuid is included because the stored URL is compared
	 * with the media's location.
	 */
	private static Media audio(String id, String name) throws Exception {
		return Media.fromJSON(new JSONObject().put("RowKey", id).put("Name", name).put("F_CRUserName", "主播小红")
				.put("FileGuid", "g-" + id));
	}

	@Test
	public void playRecordsKeepOneRowAnAudioNewestFirstAndAUserEach() throws Exception {
		DBPlayRecord records = new DBPlayRecord(ctx, "u1");
		records.insert(audio("a1", "第一首"), "2024-01-01", "1000");
		records.insert(audio("a2", "第二首"), "2024-01-02", "2000");
		// Inserting a1 again replaces its older row and moves it to the front. Three inserts leave
		// two rows, with a1 first and dated 2024-01-03.
		records.insert(audio("a1", "第一首"), "2024-01-03", "3000");
		List<PlayRecord> list = records.query();
		assertEquals(2, list.size());
		assertEquals("a1", list.get(0).getId());
		assertEquals("第一首", list.get(0).getName());
		assertEquals("主播小红", list.get(0).getArtist());
		assertEquals("2024-01-03", list.get(0).getPlayed());
		// audio("a1", "") gives the same location, so the URL depends on the id and FileGuid and
		// not on the name.
		assertEquals(audio("a1", "").getLocation(), list.get(0).getUrl());
		assertEquals("a2", list.get(1).getId());
		assertTrue(new DBPlayRecord(ctx, "u2").query().isEmpty());
		// delete answers the number of rows removed, which is 1 for a1.
		assertEquals(1, records.delete("a1"));
		assertEquals("a2", records.query().get(0).getId());
		records.deleteAll();
		assertTrue(records.query().isEmpty());
	}

	@Test
	public void reservationIsFoundByMediaProgrammeAndDateThenCancelled() {
		DBReservation db = new DBReservation(ctx, "u1");
		Reservation r = new Reservation("m1001", "p1001", "早安城市", "08:00", "10:00", "2024-01-02");
		r.setChannelObject("{\"RowKey\":\"p1001\"}");
		long id = db.add(r);
		// isReservated answers the row id when media, programme and date all match, and -1 when
		// the date differs.
		assertEquals(id, db.isReservated("m1001", "p1001", "2024-01-02"));
		assertEquals(-1, db.isReservated("m1001", "p1001", "2024-01-03"));
		Reservation back = db.find().get(0);
		assertEquals(id, back.getId());
		assertEquals("m1001", back.getMediaId());
		assertEquals("p1001", back.getAudioId());
		assertEquals("早安城市", back.getAudioName());
		assertEquals("08:00", back.getStartTime());
		assertEquals("10:00", back.getEndTime());
		assertEquals("{\"RowKey\":\"p1001\"}", back.getChannelObject());
		// The reservation is deleted by its row id, passed as a string.
		assertEquals(1, db.delete(String.valueOf(id)));
		assertTrue(db.find().isEmpty());
	}

	/**
	 * Builds a download whose file path and audio JSON follow from its code. Finished or running
	 * depends on the sum and downloaded lengths.
	 */
	private static DownloadBean download(String code, String sum, String done) {
		DownloadBean b = new DownloadBean();
		b.setCode(code);
		b.setName("声音" + code);
		b.setSumLength(sum);
		b.setDownloadedLength(done);
		b.setFilePath("/sdcard/dl/" + code + ".mp3");
		b.setAudioJson("{\"RowKey\":\"" + code + "\"}");
		return b;
	}

	@Test
	public void downloadsAreSplitIntoRunningAndFinished() {
		DBDownload db = new DBDownload(ctx, "u1");
		// 40 of 100 is running, 0 of 0 counts as running, and 100 of 100 is finished.
		assertTrue(db.updateDownloadBean(download("12", "100", "40")));
		assertTrue(db.updateDownloadBean(download("3", "0", "0")));
		assertTrue(db.updateDownloadBean(download("7", "100", "100")));
		List<DownloadBean> running = db.queryMediaByCodeDownloading("all");
		assertEquals(2, running.size());
		// Code 3 comes back before code 12 even though it was inserted later.
		assertEquals("3", running.get(0).getCode());
		assertEquals("12", running.get(1).getCode());
		// A concrete code narrows the running query to that row, while "all" returns every running
		// row.
		assertEquals("40", db.queryMediaByCodeDownloading("12").get(0).getDownloadedLength());
		assertEquals("/sdcard/dl/12.mp3", running.get(1).getFilePath());
		assertEquals("7", db.queryAllDownloadFished().get(0).getCode());
		// Writing code 12 again updates its row instead of adding one, so the finished list grows
		// from 1 to 2.
		db.updateDownloadBean(download("12", "100", "100"));
		assertEquals(2, db.queryAllDownloadFished().size());
		// The partial name "声音1" still finds the row named "声音12".
		assertEquals("{\"RowKey\":\"12\"}", db.queryMediaByName("声音1").get(0).getAudioJson());
		// This removes only the finished downloads; running code 3 stays.
		db.removeAllDownloadFile();
		assertEquals("3", db.queryMediaByCodeDownloading("all").get(0).getCode());
		assertTrue(db.queryAllDownloadFished().isEmpty());
		// deleteMedia finds the row by code alone, so the other fields can be empty.
		assertTrue(db.deleteMedia(download("3", "", "")));
		assertTrue(db.queryMediaByCodeDownloading("all").isEmpty());
	}

	@Test
	public void userSettingIsReplacedAndKeptPerUser() {
		DBUserSetting db = new DBUserSetting(ctx, "u1");
		// A user with no saved setting reads back null, not a default bean.
		assertNull(db.queryUserSetting("u1"));
		SettingBean bean = new SettingBean();
		bean.setID("u1");
		bean.setOnlyWiFi(1);
		db.replaceSetting(bean);
		bean.setPushCondition(1);
		// Replacing with the same ID keeps one row, and it now holds both flags.
		db.replaceSetting(bean);
		SettingBean back = db.queryUserSetting("u1");
		assertEquals(1, back.getOnlyWiFi());
		assertEquals(1, back.getPushCondition());
		// u2's database cannot see the setting stored for u1.
		assertNull(new DBUserSetting(ctx, "u2").queryUserSetting("u1"));
	}
}
