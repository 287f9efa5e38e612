// Plain stand-in for the Renren SDK (not served). No Renren is reached: login() answers
// onLoginCanceled(), unless a test has called grant(...), the only way to set the account it then
// signs in with (and whose profile the RennService answers).
package com.renn.rennsdk;

import android.app.Activity;
import android.content.Context;

public class RennClient {
	private static RennClient sInstance;
	private static Long sGrantedUid;
	private static String sName, sAvatarUrl;
	private LoginListener mLoginListener;
	private Long mUid;

	public interface LoginListener {
		void onLoginSuccess();

		void onLoginCanceled();
	}

	public static synchronized RennClient getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new RennClient();
		}
		return sInstance;
	}

	/** Test hook: the Renren account that the next sign-ins grant (null: none, sign-ins are cancelled again). */
	public static synchronized void grant(Long uid, String name, String avatarUrl) {
		sGrantedUid = uid;
		sName = name;
		sAvatarUrl = avatarUrl;
	}

	public void init(String appId, String apiKey, String secretKey) {
	}

	public void setScope(String scope) {
	}

	public void setTokenType(String tokenType) {
	}

	public void setLoginListener(LoginListener listener) {
		mLoginListener = listener;
	}

	public void login(Activity activity) {
		synchronized (RennClient.class) {
			mUid = sGrantedUid;
		}
		if (mLoginListener != null) {
			if (mUid == null) {
				mLoginListener.onLoginCanceled();
			} else {
				mLoginListener.onLoginSuccess();
			}
		}
	}

	/** The signed-in user's id, or null. */
	public Long getUid() {
		return mUid;
	}

	public RennService getRennService() {
		return new RennService(this);
	}

	/** The granted profile while this client is signed in to it, else null. */
	synchronized String[] profile(Long uid) {
		synchronized (RennClient.class) {
			return mUid != null && mUid.equals(sGrantedUid) && mUid.equals(uid) ? new String[] { sName, sAvatarUrl } : null;
		}
	}
}
