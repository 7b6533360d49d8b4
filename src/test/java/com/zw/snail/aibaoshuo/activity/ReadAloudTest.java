/*
 * Follows a book read aloud from start to end. A downloaded book opened from its category list, or
 * one made on the phone, is recorded page by page from a simulated microphone. The reading is then
 * tuned, saved locally, uploaded after a log-in, played back and shared. The @Before hook feeds
 * AudioRecord a fixed tone, gives every media file a 300 ms length, empties the card and resets
 * Bimp's static fields. openBook, readAloud, tune and upload chain in that order, each taking the
 * screen the one before returns. started, untilToast and idle let a test wait on work done on
 * other threads.
 */
package com.zw.snail.aibaoshuo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zw.snail.aibaoshuo.activity.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.bean.ReadBookAudio;
import zw.app.core.db.bean.ReadBookImg;
import zw.app.core.db.dao.AudioDao;
import zw.app.core.db.dao.ImagesDao;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.FileTools;
import zw.app.core.utils.create.Bimp;

/** J9, J10, J13, J15: read a downloaded book aloud, tune, save and upload the reading, listen to it, share it. */
@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest extends ServerTestBase {

	/**
	 * The account the server queries ask about. The log-in in upload has to be for this account
	 * for my_works, who and my_make to list the uploads.
	 */
	private static final String USER = "13800000000";

	@Before
	public void microphoneAndPlayer() {
		// the microphone hears a 440 Hz tone; every sound file plays for 300 ms
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// n counts samples across calls, so the sine goes on without a jump from one read to
			// the next.
			long n;

			public int readInShortArray(short[] data, int off, int size, boolean blocking) {
				for (int i = 0; i < size; i++, n++) {
					// A 440 Hz sine sampled at 16000 per second with amplitude 12000, below the
					// 16-bit limit. Sample n is 12000·sin(2π·440·n/16000), so one cycle spans
					// about 36.4 samples.
					data[off + i] = (short) (12000 * Math.sin(2 * Math.PI * 440 * n / 16000));
				}
				return size;
			}
		});
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Every data source reports a 300 ms duration and no preparation delay, so
				// playback ends once the looper has advanced 300 ms past the start.
				return new ShadowMediaPlayer.MediaInfo(300, 0);
			}
		});
		// Bimp's fields are static and outlast a test, so callPage, isFinish and mySource are
		// reset. The card is emptied so temp/sound starts clean.
		FileTools.delAllFile(Config.SD_DIR_PATH);
		Bimp.callPage = "";
		Bimp.isFinish = false;
		Bimp.mySource = "";
	}

	/** Real time passes for the recorder while the main looper's clock follows. */
	private static void idle(long ms) throws Exception {
		// Each 50 ms step is real sleep followed by the same 50 ms on the main looper, so both
		// recording threads and looper timers move; ms rounds up to a multiple of 50.
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private static void untilToast(String text) throws Exception {
		// Polls up to 200 times at 50 ms, about ten seconds, then asserts, so a missing toast
		// fails showing the last text seen.
		for (int i = 0; i < 200 && !text.equals(toast()); i++) {
			idle(50);
		}
		assertEquals(text, toast());
	}

	/** The text of the latest toast, plain or with an icon (MyToast). */
	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		// MyToast puts its text in a custom view's tips_msg. A plain toast has no such view and
		// falls back to getTextOfLatestToast.
		View custom = t.getView() == null ? null : t.getView().findViewById(R.id.tips_msg);
		return custom != null ? ((TextView) custom).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** The intent of the screen just started, once it is that screen. */
	private static Intent started(final Class<?> screen) throws Exception {
		// The application's queue holds starts from every activity. Its head is only peeked while
		// waiting, and taken once it names the wanted screen.
		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent in = app.peekNextStartedActivity();
				return in != null && screen.getName().equals(in.getComponent().getClassName());
			}
		});
		return app.getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Category 1's list, a tap on the cover of 小兔子找妈妈: the book downloads and its reading screen opens. */
	private static N_Create_Book_Read_Activity openBook() throws Exception {
		// Category 1 opens with its id and name as String extras. The book with server id 101 is
		// searched for because its position depends on the list's order.
		Intent in = new Intent().putExtra("class_id", "1").putExtra("class_name", "看图说话");
		N_BookList list = Robolectric.buildActivity(N_BookList.class, in).setup().get();
		final GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() > 0;
			}
		});
		int i = 0;
		// If no item has ser_id 101, the loop runs past the end and getItem throws.
		while (((ReadBook) grid.getAdapter().getItem(i)).getSer_id() != 101) {
			i++;
		}
		// A fresh item view is built from the adapter so the cover can be tapped even when that
		// position isn't laid out.
		grid.getAdapter().getView(i, null, grid).findViewById(R.id.book_img).performClick();
		// The tap downloads the book first, and started waits until the reader's intent appears.
		Intent read = started(N_Create_Book_Read_Activity.class);
		return Robolectric.buildActivity(N_Create_Book_Read_Activity.class, read).setup().get();
	}

	/** Reads the first pages into the microphone and taps 完成, then 完成 in the popup. */
	private static N_Create_Book_Read_Activity readAloud(N_Create_Book_Read_Activity read, int pages) throws Exception {
		// Page 1 records for 300 ms, and each next records one more page for 300 ms; with pages =
		// 3, next is tapped twice. After the popup's 完成, callers go on through read.changeTip.
		read.findViewById(R.id.read_start).performClick();
		idle(300);
		for (int p = 1; p < pages; p++) {
			read.findViewById(R.id.next).performClick();
			idle(300);
		}
		read.findViewById(R.id.read_over).performClick();
		read.overTip.getContentView().findViewById(R.id.btn_read_over).performClick();
		return read;
	}

	private static ReadBook savedReading(Activity a) {
		ReadBookDao books = new ReadBookDao(a);
		// The saved reading is found by type 1, the type a reading of a book gets.
		ReadBook rb = books.getObj(" where type=1");
		books.close();
		return rb;
	}

	/** 调音 after reading: the tuning screen. */
	private static N_Read_Over_ChangeAudio_Activity tune(N_Create_Book_Read_Activity read) throws Exception {
		// 调音 in the change popup finishes the reader. The tuning screen is then built from the
		// intent it started.
		read.changeTip.getContentView().findViewById(R.id.over_tiaoyin).performClick();
		assertTrue(read.isFinishing());
		Intent in = started(N_Read_Over_ChangeAudio_Activity.class);
		return Robolectric.buildActivity(N_Read_Over_ChangeAudio_Activity.class, in).setup().get();
	}

	/** Background music 1 (the preview plays), 保存并上传 while logged out, the log-in, the upload: the player. */
	private static N_Read_Play_Activity upload(N_Read_Over_ChangeAudio_Activity tune) throws Exception {
		// bg_1 picks background music 1 and plays a preview, whose end toast is awaited before
		// 保存并上传 is tapped.
		tune.findViewById(R.id.add_bgsound).performClick();
		tune.popWin.getContentView().findViewById(R.id.bg_1).performClick();
		untilToast("读本播放完毕!");
		tune.findViewById(R.id.read_over).performClick();
		Intent login = started(com.zw.snail.aibaoshuo.activity.core.LoginActivity.class);
		// While logged out, the tap starts LoginActivity for a result with request code 2000,
		// which the test answers with RESULT_OK after login().
		assertEquals(2000, shadowOf(tune).getNextStartedActivityForResult().requestCode);
		assertEquals("请您先登录！", toast());

		login();
		shadowOf(tune).receiveResult(login, Activity.RESULT_OK, null);
		Intent player = started(N_Read_Play_Activity.class);
		assertEquals("上传成功", toast());
		return Robolectric.buildActivity(N_Read_Play_Activity.class, player).setup().get();
	}

	/**
	 * Linear search of a JSON array for an item whose id equals the given one.
	 */
	private static boolean lists(JSONArray items, int id) throws Exception {
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getInt("id") == id) {
				return true;
			}
		}
		return false;
	}

	/** Zero crossings of a 16-bit WAV file's samples: twice its pitch in Hz per second of sound. */
	private static int crossings(byte[] wav) {
		int n = 0;
		// Reads little-endian 16-bit samples after the 44-byte header; p starts at 46, so the
		// first pair compared is the samples at bytes 44 and 46. A pure tone changes sign twice
		// per cycle, so 440 Hz over 0.3 s gives about 264.
		for (int p = 46; p + 1 < wav.length; p += 2) {
			// The low byte is masked with 0xff so it isn't sign-extended, while the high byte
			// keeps its sign.
			short a = (short) ((wav[p - 2] & 0xff) | wav[p - 1] << 8), b = (short) ((wav[p] & 0xff) | wav[p + 1] << 8);
			if ((a < 0) != (b < 0)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void readsThreePagesAndSavesThem() throws Exception {
		N_Create_Book_Read_Activity read = openBook();
		assertEquals("1/3", text(read, R.id.read_page));
		read.findViewById(R.id.read_start).performClick();
		idle(300);
		// After 300 ms of tone, the level meter is visible and its background is no longer m_0.
		View meter = read.findViewById(R.id.sound_progress);
		assertEquals(View.VISIBLE, meter.getVisibility());
		assertNotEquals(R.drawable.m_0, shadowOf(meter.getBackground()).getCreatedFromResId());
		for (int p = 2; p <= 3; p++) {
			read.findViewById(R.id.next).performClick();
			assertEquals(p + "/3", text(read, R.id.read_page));
			idle(300);
		}
		// next on the last page doesn't advance: it reports the recording complete and opens
		// overTip.
		read.findViewById(R.id.next).performClick();
		assertEquals("录制已经完成!", toast());
		// 重读本页: the last page again, then 完成
		read.overTip.getContentView().findViewById(R.id.curr_page_read).performClick();
		idle(300);
		read.findViewById(R.id.read_over).performClick();
		read.overTip.getContentView().findViewById(R.id.btn_read_over).performClick();
		// over_finish saves without tuning and sets Bimp.callPage to "work".
		read.changeTip.getContentView().findViewById(R.id.over_finish).performClick();

		assertTrue(read.isFinishing());
		assertEquals("work", Bimp.callPage);
		ReadBook saved = savedReading(read);
		assertEquals("小兔子找妈妈", saved.getTitle());
		// Saved but not uploaded, the reading still has ser_id 0.
		assertEquals(0, saved.getSer_id());
		AudioDao audio = new AudioDao(read);
		List<ReadBookAudio> pages = audio.getList(" where clsid=" + saved.get_id() + " order by sort");
		audio.close();
		assertEquals(3, pages.size());
		for (ReadBookAudio page : pages) {
			// Each file is named after its audio row's video field. Despite the .amr name it holds
			// WAV data, so it starts with RIFF and must exceed 44 header bytes plus 3200, that is
			// 1600 samples.
			File f = new File(Config.SD_DIR_PATH + "local/sound/" + saved.get_id() + "/source_" + page.getVideo() + ".amr");
			byte[] wav = Files.readAllBytes(f.toPath());
			assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
			assertTrue(wav.length > 44 + 3200);
		}
		// The temp/sound folder itself is removed after the save.
		assertFalse(new File(Config.SD_DIR_PATH + "temp/sound").exists());
	}

	@Test
	public void refusesToFinishBeforeReadingStarts() throws Exception {
		N_Create_Book_Read_Activity read = openBook();
		read.findViewById(R.id.read_over).performClick();
		assertEquals("您还没有开始朗读...", toast());
		// overTip stays null because the popup is never built on this path.
		assertNull(read.overTip);
	}

	@Test
	public void pitchShiftWritesHigherVoiceOfSameLengthAndPreviewsIt() throws Exception {
		// a reading given up earlier left its third page behind
		new File(Config.SD_DIR_PATH + "temp/sound").mkdirs();
		new File(Config.SD_DIR_PATH + "temp/sound/source_3.amr").createNewFile();
		N_Read_Over_ChangeAudio_Activity tune = tune(readAloud(openBook(), 1));
		assertEquals("1/1", text(tune, R.id.top_right));
		// ch_jia_5 raises the pitch five semitones and writes the result to temp/change under the
		// same file name.
		tune.findViewById(R.id.ch_jia_5).performClick();
		untilToast("转换成功,试听中...");
		byte[] voice = Files.readAllBytes(new File(Config.SD_DIR_PATH + "temp/sound/source_1.amr").toPath());
		byte[] shifted = Files.readAllBytes(new File(Config.SD_DIR_PATH + "temp/change/source_1.amr").toPath());
		// Equal byte length means the shift kept both the duration and the header size.
		assertEquals(voice.length, shifted.length);
		assertFalse(Arrays.equals(voice, shifted));
		// five semitones up: 440 Hz becomes about 587 Hz
		double ratio = crossings(shifted) / (double) crossings(voice);
		assertTrue("pitch ratio " + ratio, ratio > 1.25 && ratio < 1.42);
		untilToast("试听完毕~");
	}

	@Test
	public void savesAndUploadsReadingWhichServerThenLists() throws Exception {
		N_Read_Play_Activity play = upload(tune(readAloud(openBook(), 1)));
		ReadBook rb = savedReading(play);
		// After upload the reading has status 2, and ser_id holds the server's id. That id must
		// appear in my_works and in who (type my, first page of ten).
		assertEquals(2, rb.getStatus());
		final int id = rb.getSer_id();
		assertTrue(lists(api("{\"api_name\":\"my_works\",\"username\":\"" + USER + "\"}").getJSONArray("content"), id));
		assertTrue(lists(api("{\"api_name\":\"who\",\"type\":\"my\",\"username\":\"" + USER
				+ "\",\"page_num\":\"1\",\"page_size\":\"10\"}").getJSONArray("content"), id));
		final String ask = "{\"api_name\":\"content\",\"id\":\"" + id + "\"}";
		JSONObject content = api(ask).getJSONObject("content");
		// The server ties the work to book 101, keeps background music as the string "1", and
		// holds one file, for the one page read.
		assertEquals(101, content.getInt("parent_id"));
		assertEquals("1", content.getString("bg_music"));
		assertEquals(1, content.getJSONArray("files").length());
		// the player shows the author, counts the hit and finds the audio where the upload moved it
		assertEquals("小明", text(play, R.id.username_text));
		// The hit is counted after the player opens, so views is polled until it reaches 1.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return api(ask).getJSONObject("content").getInt("views") == 1;
			}
		});
		untilToast("读本播放完毕!");
	}

	/** A picture book of the given pages stored as Create_Book_Init stores it, open in the reader. */
	private static N_Create_Book_Read_Activity phoneBook(int pages) throws Exception {
		// Any context serves the DAOs, so the application is used. Type 3, status 1, isdown 1,
		// category 2 and USER are the fields set on the phone-made book.
		Context any = RuntimeEnvironment.getApplication();
		ReadBookDao books = new ReadBookDao(any);
		ReadBook rb = new ReadBook();
		rb.setType(3);
		rb.setStatus(1);
		rb.setIsdown(1);
		rb.setTitle("我的书");
		rb.setCls_id(2);
		rb.setUser_id(USER);
		books.insert(rb);
		// insert's result isn't used here; the newest row by _id is read back to learn the
		// assigned id.
		rb = books.getObj(" order by _id desc limit 1");
		books.close();
		ImagesDao images = new ImagesDao(any);
		for (int i = 1; i <= pages; i++) {
			// Each page is an 8×8 PNG under local/book/<id>/, named p1.png, p2.png and so on, with
			// the same number as its sort.
			File f = new File(Config.SD_DIR_PATH + "local/book/" + rb.get_id() + "/p" + i + ".png");
			f.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(f);
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			ReadBookImg img = new ReadBookImg();
			img.setClsid(rb.get_id());
			img.setPath("p" + i + ".png");
			img.setSort(i);
			images.insert(img);
		}
		images.close();

		Intent in = new Intent().putExtra("book_id", rb.get_id() + "");
		return Robolectric.buildActivity(N_Create_Book_Read_Activity.class, in).setup().get();
	}

	@Test
	public void uploadsBookMadeOnPhoneBeforeItsReading() throws Exception {
		N_Create_Book_Read_Activity read = phoneBook(2);
		assertEquals("1/2", text(read, R.id.read_page));
		// Only one of the two pages is read, so the tuning screen shows 1/1.
		N_Read_Over_ChangeAudio_Activity tune = tune(readAloud(read, 1));
		assertEquals("1/1", text(tune, R.id.top_right));
		N_Read_Play_Activity play = upload(tune);

		// my_make lists the phone-made book with its two pages, and the work's parent_id points at
		// that book.
		JSONArray made = api("{\"api_name\":\"my_make\",\"username\":\"" + USER + "\"}").getJSONArray("content");
		assertEquals(1, made.length());
		assertEquals("我的书", made.getJSONObject(0).getString("title"));
		assertEquals(2, made.getJSONObject(0).getInt("count"));
		JSONObject work = api("{\"api_name\":\"content\",\"id\":\"" + savedReading(play).getSer_id() + "\"}");
		assertEquals(made.getJSONObject(0).getInt("id"), work.getJSONObject("content").getInt("parent_id"));
		untilToast("读本播放完毕!");
	}

	@Test
	public void readingOfAPhoneBookWhoseSaveIsAnsweredWithAPageSaysSo() throws Exception {
		N_Read_Over_ChangeAudio_Activity tune = tune(readAloud(phoneBook(1), 1));
		tune.findViewById(R.id.read_over).performClick();
		Intent login = started(com.zw.snail.aibaoshuo.activity.core.LoginActivity.class);
		login();
		shadowOf(tune).receiveResult(login, Activity.RESULT_OK, null);
		// the page went up; what answers the picture book itself is a page, not JSON
		Config.SERVER_URL = notJson();
		untilToast("读本信息上传异常,请稍后再试.");
		assertTrue(tune.isFinishing());
		ReadBookDao books = new ReadBookDao(tune);
		assertEquals(0, books.getObj(" where type=3").getSer_id());
		books.close();
	}

	@Test
	public void playsSavedReadingToItsEnd() throws Exception {
		// Three pages are read, and 完成 without tuning saves the reading locally.
		N_Create_Book_Read_Activity read = readAloud(openBook(), 3);
		read.changeTip.getContentView().findViewById(R.id.over_finish).performClick();
		ReadBook saved = savedReading(read);
		Intent in = new Intent().putExtra("book_id", saved.get_id() + "");
		N_Read_Play_Activity play = Robolectric.buildActivity(N_Read_Play_Activity.class, in).setup().get();
		assertEquals("小兔子找妈妈", text(play, R.id.top_title));
		assertEquals("1/3", text(play, R.id.read_page));
		// Sharing before upload is refused with a toast, and playback then runs on to page 3.
		play.findViewById(R.id.r_share).performClick();
		assertEquals("还未上传不能进行分享!", toast());
		untilToast("读本播放完毕!");
		assertEquals("3/3", text(play, R.id.read_page));
		// 我也读: the book is read again
		play.findViewById(R.id.my_read).performClick();
		assertEquals(saved.getCreate_book_id() + "", started(N_Create_Book_Read_Activity.class).getStringExtra("book_id"));
		assertTrue(play.isFinishing());

		// its recordings are on the server but no longer on the phone: fetched once, then played
		AudioDao audio = new AudioDao(play);
		// Every audio row's web_path is pointed at a file on the server and the local folder is
		// deleted, so the player must fetch the audio before playing. The reset keeps the earlier
		// end toast from satisfying untilToast.
		audio.update(" set web_path='" + Config.SERVER_IP + "/uploadfile/seed/work201/a1.amr' where clsid=" + saved.get_id());
		audio.close();
		FileTools.delAllFile(Config.SD_DIR_PATH + "local/sound/" + saved.get_id());
		ShadowToast.reset();
		play = Robolectric.buildActivity(N_Read_Play_Activity.class, in).setup().get();
		untilToast("读本播放完毕!");
		assertEquals("3/3", text(play, R.id.read_page));
	}

	@Test
	public void sharesUploadedReadingToEachTarget() throws Exception {
		N_Read_Play_Activity play = upload(tune(readAloud(openBook(), 1)));
		untilToast("读本播放完毕!");
		int[] targets = { R.id.share_sina, R.id.share_qq, R.id.share_qzone, R.id.share_weixin, R.id.share_friend,
				R.id.share_tencent };
		// Each target is tapped from a freshly opened share popup, which must close on the tap.
		// After 100 ms the outcome is checked by target: sina shows 分享成功, QQ and Qzone show a
		// toast starting with onComplete, tencent shows a dialog titled 发送微博, and the two WeChat
		// targets start WXEntryActivity.
		for (int target : targets) {
			play.findViewById(R.id.r_share).performClick();
			assertTrue(play.shareTip.isShowing());
			play.shareTip.getContentView().findViewById(target).performClick();
			assertFalse(play.shareTip.isShowing());
			idle(100);
			if (target == R.id.share_sina) {
				assertEquals("分享成功", toast());
			} else if (target == R.id.share_qq || target == R.id.share_qzone) {
				assertTrue(toast(), toast().startsWith("onComplete"));
			} else if (target == R.id.share_tencent) {
				assertEquals("发送微博", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			} else {
				started(WXEntryActivity.class);
			}
		}
	}
}
