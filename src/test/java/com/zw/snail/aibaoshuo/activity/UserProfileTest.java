/*
 * Robolectric tests drive the profile screen (User_Info) and the picture-wall screen
 * (User_PicWall) against the stub server from ServerTestBase. Each test checks both the widgets
 * and what the server returns for the seed user 13800000000. popupButton reaches into the latest
 * showing popup, and crop answers a crop request by writing a photo to the Uri the screen
 * supplied. waitToast polls until a given toast text is the latest, and seedUser re-reads the
 * user's record from the server after each action. In the camera flows the activity is rebuilt
 * with madeAnew before the result is delivered, so the result must reach a fresh instance.
 */
package com.zw.snail.aibaoshuo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zw.snail.aibaoshuo.activity.core.LoginActivity;

import zw.app.core.db.Config;
import zw.app.core.db.DBoperate;
import zw.app.core.db.bean.PicWall;
import zw.app.core.db.dao.PicWallDao;
import zw.app.core.utils.DialogUtils;

/** J32 profile: avatar and nickname, J33 picture wall. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest extends ServerTestBase {

	/**
	 * Fetches the seed user's record through the my_index call, so nickname, avatar and pic_wall
	 * reflect what the server stored after an action, not what the screen shows.
	 */
	static JSONObject seedUser() throws Exception {
		return api("{\"api_name\":\"my_index\",\"username\":\"13800000000\"}");
	}

	/**
	 * Returns null when no popup has been shown yet or the latest one is closed, which lets tests
	 * assert that a tap opened no picker; otherwise it looks the id up in that popup's content
	 * view.
	 */
	static View popupButton(int id) {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p != null && p.isShowing() ? p.getContentView().findViewById(id) : null;
	}

	/**
	 * An older toast with the same text also ends the wait, so each call relies on the expected
	 * text differing from the toast shown before it.
	 */
	static void waitToast(final String s) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return s.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The crop screen writes its square picture to the output it was given. */
	static void crop(Activity a) throws Exception {
		// Takes the next started activity, so this must run right after the step that starts the
		// crop; any other intent fails the action check.
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The photo is written at the output Uri's path before the result is sent, because the
		// cropped picture travels only through that file.
		UserCentreTest.photo(((Uri) crop.getParcelableExtra("output")).getPath());
		// The result Intent carries no data; everything the screen needs is in the file written
		// above.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void aNewNicknameReachesTheServer() throws Exception {
		login();
		// an afternoon registration time shows on the 24-hour clock
		Calendar c = Calendar.getInstance();
		// Calendar months start at 0, so this is 2014-01-01 16:00:00 local time, with the current
		// milliseconds left over because set() does not clear them.
		c.set(2014, 0, 1, 16, 0, 0);
		ContentValues v = new ContentValues();
		// Dividing by 1000 stores whole seconds and drops those leftover milliseconds, so the
		// screen shows exactly 16:00:00.
		v.put("regdata", String.valueOf(c.getTimeInMillis() / 1000));
		// The local users row is changed before User_Info is built, so the values read at setup
		// already include this registration time.
		new DBoperate(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.update(Config.SYS_DB_TABLE_USERS, v, "ser_id=?", new String[] { "13800000000" });
		User_Info info = Robolectric.buildActivity(User_Info.class).setup().get();
		assertEquals("用户名 ：13800000000", UserCentreTest.text(info, R.id.username_text));
		assertEquals("注册时间 ：2014-01-01 16:00:00", UserCentreTest.text(info, R.id.regtime_text));
		// out of reach: the wait closes with the message
		Config.SERVER_URL = UNREACHABLE;
		// Config.SERVER_URL is static, so pointing it at UNREACHABLE makes this nickname request
		// fail until backToTheServer restores it.
		info.findViewById(R.id.user_nickname).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(d).getView()).setText("明明");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("昵称修改返回异常,请稍候在试!");
		assertNull(DialogUtils.progressDialog);
		// After the failed request, the nickname still shows the seed value.
		assertEquals("用户昵称 ：小明", UserCentreTest.text(info, R.id.nickname_text));

		backToTheServer();
		info.findViewById(R.id.user_nickname).performClick();
		d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText edit = (EditText) shadowOf(d).getView();
		// The dialog is prefilled with the current nickname, still the seed one after the failed
		// try.
		assertEquals("小明", edit.getText().toString());
		edit.setText("明明");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("修改成功!");
		assertEquals("用户昵称 ：明明", UserCentreTest.text(info, R.id.nickname_text));
		// The server's record is checked as well, proving the change was stored there and not only
		// on screen.
		assertEquals("明明", seedUser().getString("nickname"));
	}

	@Test
	public void aThirdPartyAccountMayNotChangeNicknameOrAvatar() throws Exception {
		// Signs in through the QQ button; the wait ends once LoginActivity finishes, which marks
		// the third-party login as done.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_qq).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		User_Info info = Robolectric.buildActivity(User_Info.class).setup().get();
		assertEquals("用户名 ：QQ用户", UserCentreTest.text(info, R.id.username_text));
		// Kept so the check below can prove that tapping the nickname opened no new dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		info.findViewById(R.id.user_nickname).performClick();
		assertEquals("非系统账号不能修改昵称~", ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowDialog.getLatestDialog());
		info.findViewById(R.id.userimg_ico).performClick();
		assertEquals("非系统账号不能修改头像~", ShadowToast.getTextOfLatestToast());
		// No picker popup is showing, so popupButton returns null.
		assertNull(popupButton(R.id.btn_paizhao));
	}

	@Test
	public void aPhotoTakenAndCroppedBecomesTheAvatarOnTheServer() throws Exception {
		login();
		// Kept to prove the upload replaced the server's avatar value.
		String before = seedUser().getString("avatar");
		User_Info info = Robolectric.buildActivity(User_Info.class).setup().get();
		info.findViewById(R.id.userimg_ico).performClick();
		popupButton(R.id.btn_paizhao).performClick();

		Intent camera = shadowOf(info).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo is written where EXTRA_OUTPUT points, as a camera would write it.
		UserCentreTest.photo(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// the system makes the screen anew while the camera is in front
		info = madeAnew(info);
		// The data Intent is null, so only the file at the output path chosen before the rebuild
		// carries the photo.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		crop(info);
		waitToast("上传成功");

		String avatar = seedUser().getString("avatar");
		assertTrue(!avatar.equals(before));
		// The local user record ends up with the same avatar value as the server.
		assertEquals(avatar, UserCentreTest.user("13800000000").getAvatar());
		// the uploaded copy keeps the server's file name
		assertTrue(new File(Config.SD_DIR_PATH + "user/face/" + avatar.substring(avatar.lastIndexOf('/') + 1)).exists());
	}

	@Test
	public void aPictureWallPhotoIsAddedFromTheGalleryAndDeleted() throws Exception {
		login();
		final User_PicWall wall = Robolectric.buildActivity(User_PicWall.class).setup().get();
		final AdapterView<?> grid = (AdapterView<?>) wall.findViewById(R.id.GridView);
		// the seed photo and the add tile
		assertEquals(2, grid.getCount());
		// Position 1 follows the single seed photo and is the add tile; tapping it opens the
		// picker popup.
		grid.performItemClick(null, 1, 0);
		popupButton(R.id.btn_xuanze).performClick();

		Intent gallery = shadowOf(wall).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File picked = UserCentreTest.photo(Config.SD_DIR_PATH + "p.png");
		// Unlike the camera flow, the gallery result carries the picked file as its data Uri.
		shadowOf(wall).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		crop(wall);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Three tiles means two photos plus the add tile.
				return grid.getCount() == 3;
			}
		});
		JSONArray held = seedUser().getJSONArray("pic_wall");
		assertEquals(2, held.length());

		// The long-click listener is called directly on position 1, the new photo; the server
		// keeping only id 1 below shows that the seed photo stayed.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 0);
		// The confirm dialog's positive button performs the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positivebutton).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getCount() == 2;
			}
		});
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		held = seedUser().getJSONArray("pic_wall");
		assertEquals(1, held.length());
		assertEquals(1, held.getJSONObject(0).getInt("id"));
	}

	@Test
	public void aPhotoTakenWhileTheWallIsMadeAnewIsItsNinthAndTheLastPhotoOpensNoPicker() throws Exception {
		login();
		PicWallDao pd = new PicWallDao(RuntimeEnvironment.getApplication());
		// Seven local rows, ser_id 102 to 108, join the seed photo, making eight photos; position
		// 8 is then the add tile.
		for (int i = 2; i <= 8; i++) {
			PicWall pw = new PicWall();
			pw.setSer_id(100 + i);
			pw.setUser_id("13800000000");
			pd.insert(pw);
		}
		pd.close();
		User_PicWall wall = Robolectric.buildActivity(User_PicWall.class).setup().get();
		AdapterView<?> tiles = (AdapterView<?>) wall.findViewById(R.id.GridView);
		// a long press on the add tile only asks to delete
		UserListsTest.longPress(tiles, 8);
		// No picker appeared, so the long press was not treated as a tap.
		assertNull(popupButton(R.id.btn_paizhao));
		tiles.performItemClick(null, 8, 0);
		popupButton(R.id.btn_paizhao).performClick();
		Intent camera = shadowOf(wall).getNextStartedActivity();
		UserCentreTest.photo(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());

		// the system makes the wall anew while the camera is in front
		User_PicWall again = madeAnew(wall);
		shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
		crop(again);
		waitToast("上传成功");
		AdapterView<?> grid = (AdapterView<?>) again.findViewById(R.id.GridView);
		// Runs pending main-thread work so the grid reflects the upload before it is counted.
		shadowOf(Looper.getMainLooper()).idle();
		// Nine items with no add tile: the ninth photo fills the wall.
		assertEquals(9, grid.getCount());
		grid.performItemClick(null, 8, 0);
		// Position 8 is now a photo, so a tap opens no picker popup.
		assertNull(popupButton(R.id.btn_xuanze));

		// the new photo is deleted again, on the server too
		UserListsTest.longPress(grid, 8);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positivebutton).performClick();
		waitToast("删除成功!");
		// The server is back to one wall photo; the seven local rows added above are not counted
		// there.
		assertEquals(1, seedUser().getJSONArray("pic_wall").length());
	}
}
