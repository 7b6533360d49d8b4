/*
 * Lets a fragment pass a request code and Bundle to its listener.
 */
package zw.app.core.utils.callback;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public interface FragmentCallback {
	public void onFragmentCallback(Fragment f, int requestCode, Bundle data);
}
