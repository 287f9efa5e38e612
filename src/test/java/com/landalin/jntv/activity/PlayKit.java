package com.landalin.jntv.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;

import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioService;
import org.videolan.vlc.AudioServiceController;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the play tests share: a channel of their own on the stub server, the services as Android runs them, waiting. */
class PlayKit {

	static final String CHANNEL = "mPlay5";
	private final Map<String, Service> services = new HashMap<String, Service>();

	/** The channel mPlay5 with today's programmes pPlay5a (on now, two anchors, a hotline) and pPlay5b, and an advert. */
	static void seed() throws Exception {
		StubServer.ensureStarted();
		String today = new java.text.SimpleDateFormat("u").format(new java.util.Date()); // WeekDay: 1 Monday .. 7 Sunday
		put("D_Media", "{RowKey:'mPlay5',Name:'五号之声',MediaType:'9',Show:'0',Icon:'f-cover1',"
				+ "MediaUrl:'http://www.radio-host.example/live/mPlay5.m3u8',CurrentProgramId:'pPlay5a',ProgramTimePeriod:'00:00-23:59'}");
		put("D_Program", "{RowKey:'pPlay5a',MediaID:'mPlay5',WeekDay:'" + today + "',Name:'五号早间',F_BeginTime:'00:00',F_EndTime:'23:59',"
				+ "SegmentID:'segP5a',Notes:'五号早间的简介',Icon:'f-cover1',HotLinePhone1:'053155555555',Director1Id:'u1002',Director1Name:'主播小红',"
				+ "Director2Id:'u1001',Director2Name:'听友小明'}");
		put("D_Program", "{RowKey:'pPlay5b',MediaID:'mPlay5',WeekDay:'" + today + "',Name:'五号午间',F_BeginTime:'00:00',F_EndTime:'23:59',"
				+ "SegmentID:'segP5b',Icon:'f-cover1'}");
		put("D_Advert", "{RowKey:'adPlay5',Name:'五号广告',Icon:'f-cover1',Url:'http://www.audiohub.example/ad/p5',MediaId:'mPlay5',"
				+ "Use:'0',BeginTime:'2020-01-01 00:00:00',EndTime:'2099-12-31 23:59:59',Cycle:'10'}");
	}

	static JSONObject put(String table, String row) throws Exception {
		return JNTV.insertOrUpdate(new JSONObject().put(table, new JSONObject(row)));
	}

	static JSONObject row(String table, String key) {
		return JNTV.queryByPrimarykey(table, key).optJSONObject("ResponseObject").optJSONObject(table);
	}

	/** The live channel as the radio list hands it to the player. */
	static Media channel() {
		return Media.fromJSON(row("D_Media", CHANNEL), true);
	}

	/** A fresh start: no media in the player nor screens of earlier tests listening to it, nobody signed in, no user pause. */
	PlayKit() throws Exception {
		Field listeners = AudioServiceController.class.getDeclaredField("mPlayers");
		listeners.setAccessible(true);
		((List<?>) listeners.get(AudioServiceController.getInstance())).clear();
		AudioServiceController.getInstance().loadMedia(null, -1, false);
		PlayProgramActivity.IS_USER_PAUSED = false;
		app().setLoginUser(null);
		for (Class<? extends Service> c : new Class[] { AdvertismentOnTimeService.class, SwitchProgramTimeService.class,
				DownloadService.class, AudioService.class }) {
			Service s = Robolectric.buildService(c).create().get();
			Intent i = new Intent(app(), c);
			shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(i, new ComponentName(app(), c), s.onBind(i));
			services.put(c.getName(), s);
		}
	}

	/** Hands the services the intents started so far (the bound ones, without extras, aside), as Android would. */
	@SuppressWarnings("unchecked")
	<T extends Service> T started(Class<T> c) {
		Intent i;
		while ((i = shadowOf(app()).getNextStartedService()) != null) {
			Service s = services.get(i.getComponent().getClassName());
			if (s != null && i.getExtras() != null) {
				s.onStartCommand(i, 0, 1);
			}
		}
		return (T) services.get(c.getName());
	}

	static JNTVApplication app() {
		return (JNTVApplication) RuntimeEnvironment.getApplication();
	}

	static void login() throws Exception {
		app().setLoginUser(new LoginUser(row("UserTable", "u1001"), "123456"));
	}

	static Intent nextStarted() {
		return shadowOf((Application) app()).getNextStartedActivity();
	}

	/** Waits for the tasks already handed to AsyncTask's serial executor, and their results. */
	static void settle() throws InterruptedException {
		final boolean[] done = new boolean[1];
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				done[0] = true;
			}
		}.execute();
		waitFor(() -> done[0]);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
