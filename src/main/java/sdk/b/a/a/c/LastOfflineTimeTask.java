/*
 * Calls h.a with h.a(), the context field c, 18, "lastOfflineTime" and h.r as a string.
 */
package sdk.b.a.a.c;

import android.content.Context;

final class LastOfflineTimeTask  extends sdk.b.a.a.e.a.c {

	LastOfflineTimeTask(Context context) {
		super(context);
	}

	/**
	 * 保存上次离线时间（lastOfflineTime）
	 */
	@Override
	public void a() {
		h.a(h.a(), this.c,18, "lastOfflineTime", String.valueOf(h.r));
	}

}
