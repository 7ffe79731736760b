/*
 * Calls h.a with h.a(), the context field c, the number 19, the key "lastChange2BackupTime" and
 * h.s as a string.
 */
package sdk.b.a.a.c;

import android.content.Context;

final class LastChange2BackupTimeTask  extends sdk.b.a.a.e.a.c {

	LastChange2BackupTimeTask(Context context) {
		super(context);
	}

	/**
	 * 保存上次切换到备份的时间（lastChange2BackupTime）
	 */
	@Override
	public void a() {
		h.a(h.a(), this.c,19, "lastChange2BackupTime", String.valueOf(h.s));
	}

}
