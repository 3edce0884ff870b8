/*
 * Logs msg under the mycity tag in debug builds only; a null msg logs as "null".
 */
package mycity.zy.china;

import android.util.Log;

public class DebugUtil {
	public static void debug(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d("mycity", String.valueOf(msg));
		}
	}
}
