/*
 * Stand-in for the push SDK's obfuscated settings class sdk.b.a.a.c.h, which
 * LastOfflineTimeTask and LastChange2BackupTimeTask (same package, in src/main/java) call.
 * Only what they use: the shared instance a(), the save call a(h, Context, int, String, String)
 * and the two times r (last offline time) and s (last change to backup time).
 */
package sdk.b.a.a.c;

import android.content.Context;

public final class h {

	/** 上次离线时间（毫秒） */
	public static long r;

	/** 上次切换到备份的时间（毫秒） */
	public static long s;

	private static final String PREFS_NAME = "igexin_push_stub_settings";

	private static h instance;

	private h() {
	}

	public static synchronized h a() {
		if (instance == null) {
			instance = new h();
		}
		return instance;
	}

	/**
	 * Saves the value under the key in the SDK's SharedPreferences. The type code (18, 19)
	 * names the record; the key alone identifies it in this store.
	 */
	public static void a(h settings, Context context, int type, String key, String value) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
