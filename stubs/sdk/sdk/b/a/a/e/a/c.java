/*
 * Stand-in for the push SDK's obfuscated task base class sdk.b.a.a.e.a.c, which
 * src/main/java/sdk/b/a/a/c/LastOfflineTimeTask and LastChange2BackupTimeTask extend.
 * Only what they use: the c(Context) constructor, the field c and the task body a().
 */
package sdk.b.a.a.e.a;

import android.content.Context;

public abstract class c {

	/** 任务使用的上下文 */
	protected Context c;

	public c(Context context) {
		this.c = context;
	}

	/** 任务的执行体 */
	public abstract void a();
}
