/*
 * Checks ActivityIndex, the contest sign-up form. A complete entry is saved to shared preferences,
 * sets Config.ACTIVITY_FLG to "dasai" and finishes, and reopening the form shows the saved values.
 * A missing phone number shows its own message and saves nothing. ACTIVITY_FLG is a static that
 * keeps its value between tests, so each test clears it first.
 */
package com.zw.snail.aibaoshuo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import zw.app.core.db.Config;
import zw.app.core.utils.SharePreferenceTools;

/** J5: the contest sign-up. */
@RunWith(RobolectricTestRunner.class)
public class ContestTest {

	/**
	 * Opens the choice dialog behind a field, selects the item at that index, confirms and idles
	 * so the field updates. Age item 2 gives "3岁" and group item 1 gives "教师组".
	 */
	private static void choose(ActivityIndex screen, int viewId, int item) {
		screen.findViewById(viewId).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(item);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void savesFullEntryAndShowsItAgain() {
		Config.ACTIVITY_FLG = "";
		ActivityIndex screen = Robolectric.buildActivity(ActivityIndex.class).setup().get();
		((EditText) screen.findViewById(R.id.name)).setText("王小明");
		((EditText) screen.findViewById(R.id.phone)).setText("13900000001");
		choose(screen, R.id.age, 2);
		choose(screen, R.id.group, 1);
		screen.findViewById(R.id.start).performClick();

		assertEquals("参赛成功,请选择读本开始朗读~加油噢~.", ShadowToast.getTextOfLatestToast());
		assertEquals("dasai", Config.ACTIVITY_FLG);
		assertTrue(screen.isFinishing());
		assertEquals("3岁", SharePreferenceTools.getStringValue(Config.ACTIVITY_AGE, screen));
		assertEquals("教师组", SharePreferenceTools.getStringValue(Config.ACTIVITY_GROUP, screen));

		// A new instance reads the stored entry back, so the values outlive the first screen.
		ActivityIndex again = Robolectric.buildActivity(ActivityIndex.class).setup().get();
		assertEquals("王小明", ((EditText) again.findViewById(R.id.name)).getText().toString());
		assertEquals("13900000001", ((EditText) again.findViewById(R.id.phone)).getText().toString());
		assertEquals("3岁", ((TextView) again.findViewById(R.id.age)).getText().toString());
	}

	@Test
	public void refusesEntryWithEmptyFieldWithThatFieldsMessage() {
		Config.ACTIVITY_FLG = "";
		ActivityIndex screen = Robolectric.buildActivity(ActivityIndex.class).setup().get();
		((EditText) screen.findViewById(R.id.name)).setText("王小明");
		choose(screen, R.id.age, 0);
		choose(screen, R.id.group, 0);
		// Age and group are chosen and the phone is left empty, so only the phone check fails.
		screen.findViewById(R.id.start).performClick();

		assertEquals("请填写手机号码,以便后期评选能联系到您.", ShadowToast.getTextOfLatestToast());
		assertEquals("", Config.ACTIVITY_FLG);
		assertFalse(screen.isFinishing());
		assertEquals("", SharePreferenceTools.getStringValue(Config.ACTIVITY_USERNAME, screen));
	}
}
