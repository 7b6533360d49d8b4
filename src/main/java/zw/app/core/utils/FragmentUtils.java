package zw.app.core.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

	/**
	 * Shows the fragment of toClass in the container (reused by its class name as tag, else created
	 * with args and added), hides from, and returns the fragment now shown.
	 */
	public static Fragment switchFragment(FragmentManager fm, int containerId, Fragment from,
			Class<? extends Fragment> toClass, Bundle args, boolean addToBackStack) {
		String tag = toClass.getName();
		Fragment to = fm.findFragmentByTag(tag);
		FragmentTransaction ft = fm.beginTransaction();
		if (to == null) {
			try {
				to = toClass.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			if (args != null) {
				to.setArguments(args);
			}
			ft.add(containerId, to, tag);
		} else {
			ft.show(to);
		}
		if (from != null && from != to) {
			ft.hide(from);
		}
		if (addToBackStack) {
			ft.addToBackStack(tag);
		}
		ft.commitAllowingStateLoss();
		return to;
	}
}
