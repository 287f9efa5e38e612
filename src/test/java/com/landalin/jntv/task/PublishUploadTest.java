/*
 * Runs FileUploadTask with a listener that records success, the failure message and the last
 * progress count. upload builds a FileInfo for a cache-directory file, runs the task and waits for
 * an outcome. On success it downloads the file by GUID to compare bytes. The tests show that a
 * second file with identical bytes uploads with none sent, and that a missing file or a wrong
 * password fail with different messages.
 */
package com.landalin.jntv.task;

import static com.landalin.jntv.PublishHelp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landalin.jntv.PublishHelp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/** The upload: the check first, the multipart send only for bytes the server lacks, and refusals. */
@RunWith(RobolectricTestRunner.class)
public class PublishUploadTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	/** What a listener hears of one upload. */
	private static class Heard implements FileUploadTask.OnCompleteListener {
		/**
		 * Null until onSuccess or onFailure runs; waitFor polls on it.
		 */
		Boolean ok;
		String error;
		/**
		 * The last count given to onProgressUpdate; it stays 0 if no progress is reported.
		 */
		long sent;

		public void onSuccess(FileInfo f) {
			ok = true;
		}

		public void onFailure(FileInfo f, String message) {
			ok = false;
			error = message;
		}

		public void onProgressUpdate(long now, long total) {
			sent = now;
		}
	}

	private static Heard upload(String name, String password) throws Exception {
		FileInfo info = new FileInfo();
		info.setGuid(GUID.randomGUID().toString());
		info.setPath(RuntimeEnvironment.getApplication().getCacheDir().getPath());
		info.setLocalName(name);
		info.setParentGuid("dir-u1001");
		Heard heard = new Heard();
		FileUploadTask task = new FileUploadTask(RuntimeEnvironment.getApplication());
		task.setOnCompleteListener(heard);
		task.execute(info, "u1001", password);
		waitFor(() -> heard.ok != null);
		if (heard.ok) {
			assertArrayEquals(Files.readAllBytes(new File(info.getPath(), name).toPath()),
					PublishHelp.download(info.getGuid()));
		}
		return heard;
	}

	@Test
	public void bytesTheServerHasAreNotSentAgain() throws Exception {
		// nanoTime makes the content new on each run, so the first upload cannot find these bytes
		// already on the server.
		byte[] bytes = ("cover " + System.nanoTime()).getBytes("UTF-8");
		Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png").toPath(), bytes);
		Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "b.png").toPath(), bytes);
		Heard first = upload("a.png", "123456");
		assertTrue(first.ok);
		assertEquals(bytes.length, first.sent);
		Heard again = upload("b.png", "123456");
		assertTrue(again.ok);
		// b.png has the same bytes under a new GUID, and zero bytes sent shows the server reused
		// what it already held.
		assertEquals(0, again.sent);
	}

	@Test
	public void missingFileOrRefusedCheckFails() throws Exception {
		assertEquals("上传文件不存在", upload("none.png", "123456").error);
		Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "c.png").toPath(), "c".getBytes("UTF-8"));
		assertEquals("数据提交出错", upload("c.png", "wrong").error);
	}
}
