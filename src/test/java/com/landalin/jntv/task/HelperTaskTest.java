/*
 * Runs DeleteByPrimaryKey against the stub server and checks both outcomes. A successful delete
 * reaches the CommonCallBack's onGetCorrectResult. Deleting the same key again calls no callback
 * and shows the server's refusal as a toast.
 */
package com.landalin.jntv.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/** A task's result and error path against the stub server: DeleteByPrimaryKey, as un-liking an audio uses it. */
@RunWith(RobolectricTestRunner.class)
public class HelperTaskTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	/**
	 * The task runs in the background, and onPostExecute is posted to the main looper. Polling
	 * every 25 ms for up to 800 rounds, about 20 seconds, while idling that looper lets the task
	 * finish. The last assert fails a task that never did.
	 */
	private static void run(AsyncT task, Object... params) throws Exception {
		task.execute(params);
		for (int i = 0; i < 800 && !task.isCancelled() && task.getStatus() != android.os.AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(android.os.AsyncTask.Status.FINISHED, task.getStatus());
	}

	@Test
	public void deleteHandsBackTheReplyOrShowsTheRefusal() throws Exception {
		JSONObject like = new JSONObject().put("SubjectID", "au1001").put("CommentType", "1").put("F_CRUser", "u1001");
		// A like row is inserted directly through JNTV so that there is a real key to delete.
		String key = JNTV.insertOrUpdate(new JSONObject().put("D_Comment", like)).getJSONObject("ResponseObject")
				.getJSONObject("D_Comment").getString("RowKey");
		final AtomicReference<JSONObject> reply = new AtomicReference<JSONObject>();
		CommonCallBack callBack = new CommonCallBack() {
			@Override
			public void onGetCorrectResult(JSONObject jsonObject) {
				reply.set(jsonObject);
			}
		};
		DeleteByPrimaryKey task = new DeleteByPrimaryKey(RuntimeEnvironment.getApplication());
		task.setCallBack(callBack);
		run(task, "D_Comment", key);
		assertEquals("0", reply.get().getString("ErrorCode"));
		assertEquals("-1", JNTV.queryByPrimarykey("D_Comment", key).getString("ErrorCode"));

		// The reply is cleared so that any callback during the second run would be noticed.
		reply.set(null);
		DeleteByPrimaryKey again = new DeleteByPrimaryKey(RuntimeEnvironment.getApplication());
		again.setCallBack(callBack);
		run(again, "D_Comment", key);
		assertNull(reply.get());
		assertEquals("记录不存在", ShadowToast.getTextOfLatestToast());
	}
}
