/*
 * Sends the app's own JNTV requests to a shared StubServer and checks what it answers. Successful
 * replies pass through ok, which asserts ErrorCode "0" and returns the ResponseObject. Refusals
 * are checked by reading ErrorCode "-1" directly. The tests cover a row's insert, update, counter,
 * read and delete, filtered queries, phone registration and login, the keyed score update, and an
 * upload fetched back over HTTP.
 */
package com.landalin.jntv.interfaces;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landalin.jntv.task.FileInfo;
import com.landalin.jntv.task.FileUploadTask;
import com.landalin.jntv.task.GUID;
import com.landalin.jntv.tool.EncryptUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The stub backend does the real work of the app's requests, sent through the app's own JNTV. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

	@BeforeClass
	public static void server() {
		// Started before any test here; the tests rely on rows the stub already holds, such as
		// audio au1001 and user u1001.
		StubServer.ensureStarted();
	}

	private static JSONObject ok(JSONObject reply) throws Exception {
		// The whole reply is the assertion message, so a failing call shows what the server sent.
		assertEquals(reply.toString(), "0", reply.getString("ErrorCode"));
		return reply.optJSONObject("ResponseObject");
	}

	@Test
	public void rowIsInsertedReadUpdatedCountedAndDeleted() throws Exception {
		JSONObject row = new JSONObject().put("Name", "新录音").put("F_SYZT", "2").put("F_CRUser", "u1001");
		// Inserting without a RowKey makes the server assign one, which is read back from the
		// reply's D_Audio object.
		String key = ok(JNTV.insertOrUpdate(new JSONObject().put("D_Audio", row))).getJSONObject("D_Audio")
				.getString("RowKey");
		ok(JNTV.insertOrUpdate(new JSONObject().put("D_Audio", new JSONObject().put("RowKey", key).put("Brief", "简介"))));
		// Two increments on a row inserted without PlayTimes read back as "2". Name survives the
		// Brief update, so an update merges columns into the row.
		ok(JNTV.increaseByOne("D_Audio", key, "PlayTimes"));
		ok(JNTV.increaseByOne("D_Audio", key, "PlayTimes"));
		JSONObject read = ok(JNTV.queryByPrimarykey("D_Audio", key)).getJSONObject("D_Audio");
		assertEquals("新录音", read.getString("Name"));
		assertEquals("简介", read.getString("Brief"));
		assertEquals("2", read.getString("PlayTimes"));
		ok(JNTV.delete("D_Audio", key, false));
		// After the delete, a lookup by the same key is refused with ErrorCode -1.
		assertEquals("-1", JNTV.queryByPrimarykey("D_Audio", key).getString("ErrorCode"));
	}

	@Test
	public void queryFiltersOrdersAndCutsRows() throws Exception {
		// Rows of user u1002, sorted by PlayTimes descending, starting at 0 and cut to one row;
		// au1001 must be the most played.
		JSONArray byPlays = ok(JNTV.queryCommon("D_Audio", "F_CRUser", "u1002", "PlayTimes", JNTV.ORDER_DESC, 0, 1))
				.getJSONArray("D_Audio");
		assertEquals(1, byPlays.length());
		assertEquals("au1001", byPlays.getJSONObject(0).getString("RowKey"));
		// Both conditions must hold: F_CRUser is u1002 and AlbumID is empty, which only au1002
		// meets.
		String filter = "{\"and\":[{\"column\":\"F_CRUser\",\"value\":\"u1002\",\"operation\":\"1\"},"
				+ "{\"column\":\"AlbumID\",\"value\":\"\",\"operation\":\"1\"}]}";
		JSONArray complex = ok(JNTV.queryCommonComplex("D_Audio", filter, "", "", 0, Integer.MAX_VALUE))
				.getJSONArray("D_Audio");
		assertEquals(1, complex.length());
		assertEquals("au1002", complex.getJSONObject(0).getString("RowKey"));
	}

	/**
	 * The account services take the whole request as one form field named json, holding the JSON
	 * text.
	 */
	private static JSONObject account(String url, JSONObject json) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("json", json.toString()));
		return JNTV.sdoPost(url, params);
	}

	@Test
	public void registeredUserLogsInAndWrongPasswordIsRefused() throws Exception {
		String phone = "13900000011";
		ok(JNTV.sendPhoneCode(phone));
		JSONObject reg = new JSONObject().put("Phone", phone).put("UserPwd", "secret1").put("UserName", "新用户")
				.put("Code", StubServer.smsCode(phone));
		String userId = ok(account("https://www.fm-service.example/api/servlet/PhoneRegisterService", reg))
				.getString("UserId");
		String login = "https://www.service.example/app/servlet/PhoneLoginService";
		JSONObject user = ok(account(login, new JSONObject().put("Phone", phone).put("UserPwd", "secret1")));
		assertEquals(userId, user.getString("UserId"));
		assertEquals("-1", account(login, new JSONObject().put("Phone", phone).put("UserPwd", "wrong"))
				.getString("ErrorCode"));
	}

	@Test
	public void scoreIsUpdatedWithTheSecretKey() throws Exception {
		int before = ok(JNTV.queryByPrimarykey("UserTable", "u1001")).getJSONObject("UserTable").getInt("Score");
		// The key reply has a RandomCode and a Score table keyed by the same code later passed to
		// updateScore. The points are encrypted with that RandomCode.
		JSONObject key = JNTV.getUpdateScoreSecretKey("u1001");
		String code = key.getString("RandomCode");
		String points = key.getJSONObject("Score").getString("601");
		JSONObject reply = ok(JNTV.updateScore("u1001", EncryptUtils.strEncode(points, code), "601", "分享"));
		assertEquals(before + Integer.parseInt(points), reply.getInt("Score"));
		// The same encrypted value sent again is refused, so a RandomCode works for one update
		// only.
		assertEquals("-1", JNTV.updateScore("u1001", EncryptUtils.strEncode(points, code), "601", "分享")
				.getString("ErrorCode"));
	}

	@Test
	public void uploadedFileIsDownloaded() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		byte[] bytes = "recorded voice".getBytes("UTF-8");
		Files.write(new File(dir, "voice.mp3").toPath(), bytes);
		FileInfo info = new FileInfo();
		info.setGuid(GUID.randomGUID().toString());
		info.setPath(dir.getPath() + "/");
		info.setLocalName("voice.mp3");
		info.setParentGuid("dir-u1001");
		assertTrue(new FileUploadTask(RuntimeEnvironment.getApplication()).execute(info, "u1001", "123456").get());
		// The file is fetched by its GUID alone and must match the bytes written.
		URL url = new URL("http://www.radio-host.example/RadioFM/servlet/FileDownLoadServlet?guid=" + info.getGuid());
		try (InputStream in = url.openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}
}
