/*
 * Answers whether the device has a connected active network, reaching the connectivity service
 * through the context given at construction.
 */
package apps.free.jokes.in.commons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonUtils {
	private Context mContext;

	public CommonUtils(Context _context) {
		mContext = _context;
	}

	/** True when the active network is connected. */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no default network, which counts as
		// offline.
		return netInfo != null && netInfo.isConnected();
	}
}
