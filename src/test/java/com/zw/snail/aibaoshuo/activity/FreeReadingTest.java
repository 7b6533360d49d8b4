/*
 * Exercises free reading against a test server: recording from a simulated microphone, naming the
 * result and saving or tuning it, uploading it after a login, and playing readings back. The
 * @Before hook feeds a synthetic tone to audio recording and gives every media file an 800 ms
 * duration. It also resets the static Bimp flags that earlier screens leave behind. The helpers
 * build on each other: record() starts and stops a recording, name() fills the finish popup and
 * presses a button, and book() and saved() find the saved row and its file. Much of the app's
 * state is static (Config, Bimp, DialogUtils), so tests poll that state or idle the main looper
 * instead of blocking.
 */
package com.zw.snail.aibaoshuo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zw.snail.aibaoshuo.activity.core.LoginActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import zw.app.core.base.task.N_ClassTypeBookListAsyncTask;
import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.dao.AudioDao;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.callback.ClassTypeListCallBack;
import zw.app.core.utils.create.Bimp;

/** J11, J12, J14: free reading from the read tab, its tuning and upload, and its player. */
@RunWith(RobolectricTestRunner.class)
public class FreeReadingTest extends ServerTestBase {

	/**
	 * Relative to Config.SD_DIR_PATH, this is where a recording lives until it is saved; tests
	 * check it is gone after a save or a discard.
	 */
	private static final String TEMP_SOUND = "temp/sound/source_1.amr";

	@Before
	public void feedMicrophoneAndPlayer() {
		// the microphone hears a tone; every audio file plays for 0.8 s
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Fills exactly the requested count and reports all of it read, so the recorder never
			// sees a short read. Sample i is 8000·sin(0.1·i), e.g. i=0 gives 0 and i=16 gives
			// about 7996. Because i restarts at 0 on each call, the tone restarts with every
			// buffer.
			public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					buf[off + i] = (short) (8000 * Math.sin(i * 0.1));
				}
				return size;
			}
		});
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// 800 ms duration with no preparation delay; playsAFreeReadingOfTheServerToItsEnd
				// times its looper steps against this value.
				return new ShadowMediaPlayer.MediaInfo(800, 0);
			}
		});
		// These fields are static, so a save in a previous test would leave callPage set to "work"
		// and make the later assertion meaningless.
		Bimp.callPage = "";
		Bimp.isFinish = false;
	}

	/**
	 * Waits in wall-clock time because recording runs off the main thread, where idling the looper
	 * would not move it forward.
	 */
	private static void sleepFor(long ms) throws Exception {
		final long end = System.currentTimeMillis() + ms;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	/** Starts free reading, records for ms and taps "over". */
	private static N_FreedomRead_Activity record(long ms) throws Exception {
		// setup() runs create, start and resume, so the buttons are wired before they are clicked.
		N_FreedomRead_Activity read = Robolectric.buildActivity(N_FreedomRead_Activity.class).setup().get();
		read.findViewById(R.id.read_start).performClick();
		sleepFor(ms);
		read.findViewById(R.id.read_over).performClick();
		return read;
	}

	/** Types the name in the finish popup and taps one of its buttons. */
	private static void name(N_FreedomRead_Activity read, String name, int button) {
		// overTip is the popup opened by the "over" button; it stays null until a recording has
		// been started.
		View popup = read.overTip.getContentView();
		((EditText) popup.findViewById(R.id.freedom_title)).setText(name);
		popup.findViewById(button).performClick();
		// The button handlers post work such as toasts and activity starts to the main looper;
		// idling runs that work before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ReadBook book(String title) {
		ReadBookDao dao = new ReadBookDao(RuntimeEnvironment.getApplication());
		// Finds the reading by its title, so each test saves under a distinct title.
		ReadBook rb = dao.getObj(" where title='" + title + "'");
		dao.close();
		return rb;
	}

	private static File saved(ReadBook rb) {
		// Saved recordings keep the temp file name but move into a folder named by the reading's
		// local id.
		return new File(Config.SD_DIR_PATH + "local/sound/" + rb.get_id() + "/source_1.amr");
	}

	private static String myToast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString();
	}

	@Test
	public void readTabOpensFreeReadingAndTheCategoriesOnceForTheContest() {
		// The test asserts that the read tab clears this flag, which is why the category screen
		// opens only once further down.
		Config.ACTIVITY_FLG = "dasai";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button_read).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity shadow = shadowOf(main);
		assertEquals(N_FramentClassType.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertEquals("", Config.ACTIVITY_FLG);

		main.findViewById(R.id.read_freedom).performClick();
		assertEquals(N_FreedomRead_Activity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.read_daodu).performClick();
		assertEquals(N_FramentClassType.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		// Null here proves that the two clicks started exactly two activities and the cleared flag
		// triggered no third one.
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void recordsAFreeReadingAndSavesIt() throws Exception {
		N_FreedomRead_Activity read = record(800);
		// the popup closed with back: 暂停 and 完成 again open it again
		read.overTip.dismiss();
		read.findViewById(R.id.read_pause).performClick();
		read.findViewById(R.id.read_over).performClick();
		assertTrue(read.overTip.isShowing());
		name(read, "我的小诗", R.id.freedom_read_over);

		assertEquals("保存成功！", myToast());
		assertTrue(read.isFinishing());
		assertEquals("work", Bimp.callPage);
		ReadBook rb = book("我的小诗");
		assertEquals(2, rb.getType());
		// Category 20 is the one listed as free readings in playsAFreeReadingOfTheServerToItsEnd;
		// ser_id 0 means the reading has not been uploaded.
		assertEquals(20, rb.getCls_id());
		assertEquals(0, rb.getSer_id());
		AudioDao audios = new AudioDao(read);
		assertEquals("1", audios.getObj(" where clsid=" + rb.get_id()).getVideo());
		audios.close();
		// about 0.8 s of 16 kHz 16-bit sound after the 44-byte header, moved out of the temp folder
		assertTrue(saved(rb).length() > 44 + 16000);
		assertFalse(new File(Config.SD_DIR_PATH + TEMP_SOUND).exists());
	}

	@Test
	public void refusesToFinishBeforeRecordingOrWithABadName() throws Exception {
		N_FreedomRead_Activity idle = Robolectric.buildActivity(N_FreedomRead_Activity.class).setup().get();
		idle.findViewById(R.id.read_over).performClick();
		// With no recording, over only shows a toast and never builds the popup.
		assertEquals("您还没有开始录音,不能提交~", ShadowToast.getTextOfLatestToast());
		assertNull(idle.overTip);

		N_FreedomRead_Activity read = record(300);
		name(read, "", R.id.freedom_read_over);
		assertEquals("请输入名字...", ShadowToast.getTextOfLatestToast());
		// Sixteen characters, one over the limit of fifteen. It is sent through the tune button,
		// so the name check is shown to guard both buttons.
		name(read, "一二三四五六七八九十一二三四五六", R.id.freedom_read_tiaoyin);
		assertEquals("名字不能大于15个字符...", ShadowToast.getTextOfLatestToast());
		assertTrue(read.overTip.isShowing());
		assertFalse(read.isFinishing());
		assertNull(shadowOf(read).getNextStartedActivity());
	}

	@Test
	public void tunesItAndUploadsItAfterLoggingIn() throws Exception {
		N_FreedomRead_Activity read = record(800);
		name(read, "春天的歌", R.id.freedom_read_tiaoyin);
		// The tune button passes the name in the "titlename" extra and closes the recorder.
		Intent tune = shadowOf(read).getNextStartedActivity();
		assertEquals("春天的歌", tune.getStringExtra("titlename"));
		assertTrue(read.isFinishing());

		final FreedomRead_Set_Activity set = Robolectric.buildActivity(FreedomRead_Set_Activity.class, tune).setup().get();
		// the bar may be moved before anything plays
		((SeekBar) set.findViewById(R.id.seek_bar)).setProgress(50);
		// Runs the pitch change in the background. DialogUtils.progressDialog is static and is
		// cleared when the change finishes, which is what the wait polls.
		set.findViewById(R.id.ch_jia_5).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DialogUtils.progressDialog == null;
			}
		});
		// the pitch-shifted copy has as many samples as the recording, and it plays
		long changed = new File(Config.SD_DIR_PATH + "temp/change/source_1.amr").length();
		// The tuned copy keeps the same sample count and format, so its byte length equals that of
		// the source recording.
		assertEquals(new File(Config.SD_DIR_PATH + TEMP_SOUND).length(), changed);
		assertEquals(View.VISIBLE, set.findViewById(R.id.read_pause).getVisibility());
		set.findViewById(R.id.add_bgsound).performClick();
		// Chooses background music 1; the server record later reports bg_music "1".
		set.popWin.getContentView().findViewById(R.id.bg_1).performClick();

		// logged out: "save and upload" asks to log in first
		set.findViewById(R.id.read_over).performClick();
		assertEquals("请您先登录！", myToast());
		ShadowActivity.IntentForResult login = shadowOf(set).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// login() signs in on the test server first. Delivering RESULT_OK for request 2000 then
		// lets the screen go on with the upload it had put off.
		assertEquals(2000, login.requestCode);
		login();
		shadowOf(set).receiveResult(login.intent, Activity.RESULT_OK, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return set.isFinishing();
			}
		});
		assertEquals("上传成功", myToast());

		ReadBook rb = book("春天的歌");
		// Status 2 follows a full upload; anUploadWhoseSaveIsAnsweredWithAPageSaysSo shows status
		// 1 when the reading's details fail to upload.
		assertEquals(2, rb.getStatus());
		JSONObject content = api("{\"api_name\":\"content\",\"id\":\"" + rb.getSer_id() + "\"}").getJSONObject("content");
		assertEquals(2, content.getInt("is_type"));
		assertEquals(20, content.getInt("catid"));
		assertEquals("春天的歌", content.getString("title"));
		assertEquals("13800000000", content.getString("username"));
		assertEquals("1", content.getString("bg_music"));
		// what went up is the tuned sound
		InputStream audio = new URL(content.getJSONArray("files").getJSONObject(0).getString("fileurl")).openStream();
		long size = 0;
		while (audio.read() != -1) {
			size++;
		}
		audio.close();
		assertEquals(changed, size);
	}

	@Test
	public void anUploadWhoseSaveIsAnsweredWithAPageSaysSo() throws Exception {
		N_FreedomRead_Activity read = record(300);
		name(read, "没存上的歌", R.id.freedom_read_tiaoyin);
		final FreedomRead_Set_Activity set = Robolectric.buildActivity(FreedomRead_Set_Activity.class,
				shadowOf(read).getNextStartedActivity()).setup().get();
		set.findViewById(R.id.read_over).performClick();
		ShadowActivity.IntentForResult login = shadowOf(set).getNextStartedActivityForResult();
		login();
		shadowOf(set).receiveResult(login.intent, Activity.RESULT_OK, null);
		// the sound went up; what answers the reading itself is a page, not JSON
		Config.SERVER_URL = notJson();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return set.isFinishing();
			}
		});
		assertEquals("读本信息上传异常,请稍后再试.", myToast());
		assertEquals(1, book("没存上的歌").getStatus());
	}

	@Test
	public void playsAFreeReadingOfTheServerToItsEnd() throws Exception {
		// the free readings (category 20) as listed: the reading is known, its sound is not here yet
		final List<?>[] listed = {null};
		N_ClassTypeBookListAsyncTask list = new N_ClassTypeBookListAsyncTask(RuntimeEnvironment.getApplication(), "20", 1, 12, true);
		list.setI(new ClassTypeListCallBack() {
			public void setRes(String code, List<ReadBook> lrb) {
				listed[0] = lrb;
			}
		});
		list.getHttp();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return listed[0] != null;
			}
		});
		ReadBookDao dao = new ReadBookDao(RuntimeEnvironment.getApplication());
		// Listing stores the server's readings locally, so the row can now be found by its server
		// id.
		ReadBook rb = dao.getObj(" where ser_id=202");
		dao.close();

		Intent in = new Intent(RuntimeEnvironment.getApplication(), N_FreeDomRead_Play_Activity.class);
		in.putExtra("book_id", rb.get_id() + "");
		// opened while the server is down, its sound can't be looked up: 播放 does nothing
		stopServer();
		try {
			N_FreeDomRead_Play_Activity offline = Robolectric.buildActivity(N_FreeDomRead_Play_Activity.class, in).setup().get();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return DialogUtils.progressDialog == null;
				}
			});
			offline.findViewById(R.id.read_btn_play).performClick();
			// The play button staying visible shows that playback never started.
			assertEquals(View.VISIBLE, offline.findViewById(R.id.read_btn_play).getVisibility());
		} finally {
			startServer();
		}
		N_FreeDomRead_Play_Activity play = Robolectric.buildActivity(N_FreeDomRead_Play_Activity.class, in).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DialogUtils.progressDialog == null;
			}
		});
		assertEquals("春天来了", ((TextView) play.findViewById(R.id.top_title)).getText().toString());
		play.findViewById(R.id.read_btn_play).performClick();
		// the sound is fetched, then played
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("正在加载录音...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DialogUtils.progressDialog == null;
			}
		});
		SeekBar seek = (SeekBar) play.findViewById(R.id.seek_bar);
		// 400 ms is half of the 800 ms duration, so the bar must have moved. After 600 ms more,
		// 1000 ms in total, playback has ended: the completion toast shows and the bar resets to
		// 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertNotEquals(0, seek.getProgress());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("录音播放完毕!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, seek.getProgress());
		assertEquals(View.VISIBLE, play.findViewById(R.id.read_btn_play).getVisibility());

		// This button leads to a new recording and closes the player.
		play.findViewById(R.id.my_read).performClick();
		assertEquals(N_FreedomRead_Activity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
		assertTrue(play.isFinishing());
	}

	@Test
	public void playingAReadingWhoseRecordingIsGoneStopsTheMusicAndOffersPlayAgain() throws Exception {
		// saved on the phone with background music 1
		N_FreedomRead_Activity read = record(300);
		name(read, "没了", R.id.freedom_read_tiaoyin);
		FreedomRead_Set_Activity set = Robolectric.buildActivity(FreedomRead_Set_Activity.class,
				shadowOf(read).getNextStartedActivity()).setup().get();
		set.findViewById(R.id.add_bgsound).performClick();
		set.popWin.getContentView().findViewById(R.id.bg_1).performClick();
		// After isAuto is clicked, over saves the reading locally with a toast instead of asking
		// for a login, unlike in tunesItAndUploadsItAfterLoggingIn.
		set.findViewById(R.id.isAuto).performClick();
		set.findViewById(R.id.read_over).performClick();
		assertEquals("保存成功！", myToast());
		ReadBook rb = book("没了");
		assertEquals("1", rb.getSound());
		// Only the recording file is removed; the database row and its music setting stay.
		assertTrue(saved(rb).delete());

		N_FreeDomRead_Play_Activity play = Robolectric.buildActivity(N_FreeDomRead_Play_Activity.class,
				new Intent().putExtra("book_id", rb.get_id() + "")).setup().get();
		play.findViewById(R.id.read_btn_play).performClick();
		assertEquals("文件不存在,或者已经损坏,请重新录制~", ShadowToast.getTextOfLatestToast());
		// mPlay_new must not be playing once the missing file is detected.
		assertFalse(play.mPlay_new.isPlaying());
		assertEquals(View.VISIBLE, play.findViewById(R.id.read_btn_play).getVisibility());
	}

	@Test
	public void discardingARecordingLeavesTheSavedReadingsInPlace() throws Exception {
		// A reading is saved first, so the test can check that a later discard leaves it alone.
		name(record(300), "留着", R.id.freedom_read_over);
		File kept = saved(book("留着"));
		assertTrue(kept.exists());

		N_FreedomRead_Activity read = Robolectric.buildActivity(N_FreedomRead_Activity.class).setup().get();
		read.findViewById(R.id.read_start).performClick();
		sleepFor(300);
		// The back button asks for confirmation before dropping the current recording.
		read.findViewById(R.id.top_left).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("您确定要放弃本次录音吗?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(read.isFinishing());
		assertTrue(kept.exists());
		// Discarding deletes only the temp recording, while the earlier saved file is still
		// present.
		assertFalse(new File(Config.SD_DIR_PATH + TEMP_SOUND).exists());
	}
}
