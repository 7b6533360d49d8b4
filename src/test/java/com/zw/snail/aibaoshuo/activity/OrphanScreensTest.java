/*
 * Starts screens straight from an Intent under Robolectric, and hosts two fragments in a plain
 * FragmentActivity. It records a sample book page by page and follows the result screens to the
 * tuning screen. It also saves named readings through the title screens into the local database
 * and sound folder, sends a baby profile to the server after a QQ sign-in, and fills the
 * fragments' grids. emptyCard runs before each test so no test sees files another one left on the
 * simulated card. saveNamed and host hold steps shared by several tests. idle lets real time pass
 * alongside the looper clock for the recorder.
 */
package com.zw.snail.aibaoshuo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zw.snail.aibaoshuo.activity.core.LoginActivity;
import com.zw.snail.aibaoshuo.activity.core.Regedit_2_Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import zw.app.core.base.adapter.Said_ReadCommont_Grid_Adapter;
import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.bean.ReadBookImg;
import zw.app.core.db.dao.AudioDao;
import zw.app.core.db.dao.ImagesDao;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.FileTools;

/** J40: the screens that nothing else opens, each started from its intent (the fragments in a FragmentActivity). */
@RunWith(RobolectricTestRunner.class)
public class OrphanScreensTest extends ServerTestBase {

	@Before
	public void emptyCard() {
		// Clearing SD_DIR_PATH matters for the temp folder checks: saveNamed expects temp/sound to
		// end empty, and the tuning screen test expects nothing in it.
		FileTools.delAllFile(Config.SD_DIR_PATH);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Used where a screen closes only after a server round trip, so isFinishing is polled rather
	 * than read once.
	 */
	private static void waitFinishing(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/** Real time passes for the recorder while the main looper's clock follows. */
	private static void idle(long ms) throws Exception {
		// Each 50 ms step sleeps the test thread for real and then moves the paused main looper on
		// by 50 ms, so both recording threads and main-looper timers see time pass. ms rounds up
		// to a multiple of 50: idle(120) runs steps at 0, 50 and 100, that is 150 ms.
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	@Test
	public void readsTheSampleBookAloudOneRecordingPerPage() throws Exception {
		// Started without extras, Read_Activity shows its sample book: three pages and a
		// 320-pixel-wide background.
		Read_Activity read = Robolectric.buildActivity(Read_Activity.class).setup().get();
		View screen = read.getWindow().getDecorView();
		assertEquals("1/3", text(screen, R.id.read_page));
		assertEquals(320, ((ImageView) read.findViewById(R.id.read_bg)).getDrawable().getIntrinsicWidth());

		// read_start records page 1 for 300 ms. next then moves to page 2, and page 1's recording
		// must already be over 4000 bytes in the sound folder.
		read.findViewById(R.id.read_start).performClick();
		idle(300);
		read.findViewById(R.id.next).performClick();
		assertEquals("2/3", text(screen, R.id.read_page));
		File sound = new File(Config.SD_DIR_PATH + Config.SD_SOUND_DIR);
		assertTrue(new File(sound, "source_1.amr").length() > 4000);
		idle(300);
		// 完成 on page 2 of 3
		read.findViewById(R.id.read_over).performClick();
		assertEquals("录制已经完成!", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(sound, "source_2.amr").length() > 4000);
		// the popup closed with 取消, 下一页 ends the reading again
		read.overTip.getContentView().findViewById(R.id.item_popupwindows_cancel).performClick();
		ShadowToast.reset();
		read.findViewById(R.id.next).performClick();
		assertEquals("录制已经完成!", ShadowToast.getTextOfLatestToast());

		// btn_read_over finishes the screen and starts Read_Over_Reault_Activity.
		read.overTip.getContentView().findViewById(R.id.btn_read_over).performClick();
		assertTrue(read.isFinishing());
		assertEquals(Read_Over_Reault_Activity.class.getName(),
				shadowOf(read).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resultScreensLeadToTheTuningScreen() throws Exception {
		// book_id travels as a String and must reach the tuning screen unchanged.
		Read_Over_Reault_Activity over = Robolectric.buildActivity(Read_Over_Reault_Activity.class,
				new Intent().putExtra("book_id", "7")).setup().get();
		over.findViewById(R.id.over_tiaoyin).performClick();
		Intent tune = shadowOf(over).getNextStartedActivityForResult().intent;
		assertEquals(N_Read_Over_ChangeAudio_Activity.class.getName(), tune.getComponent().getClassName());
		assertEquals("7", tune.getStringExtra("book_id"));
		assertTrue(over.isFinishing());
		// with no recording in temp the tuning screen has nothing to tune, and closes cleanly
		Robolectric.buildActivity(N_Read_Over_ChangeAudio_Activity.class, tune).setup().pause().stop().destroy();

		// The free-reading result screen, started with no extras, leads to the same tuning screen.
		FreeDomRead_Over_Reault_Activity free = Robolectric.buildActivity(FreeDomRead_Over_Reault_Activity.class)
				.setup().get();
		free.findViewById(R.id.over_tiaoyin).performClick();
		assertEquals(N_Read_Over_ChangeAudio_Activity.class.getName(),
				shadowOf(free).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/** Takes the pages' recordings into temp/sound, names them on the title screen and saves: the new reading. */
	private static ReadBook saveNamed(Class<? extends Activity> screen, Intent in, int pages) throws Exception {
		File temp = new File(Config.SD_DIR_PATH + "temp/sound/");
		temp.mkdirs();
		// Each recording is a three-byte file, source_1.amr to source_N.amr, so the later length
		// of 3 shows each arrived unchanged.
		for (int p = 1; p <= pages; p++) {
			FileOutputStream out = new FileOutputStream(new File(temp, "source_" + p + ".amr"));
			out.write(new byte[] { 1, 2, 3 });
			out.close();
		}
		Activity title = Robolectric.buildActivity(screen, in).setup().get();
		// The first tap, with no name entered, must be refused with a toast; only the second,
		// after a name is set, closes the screen.
		title.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入名字!", ShadowToast.getTextOfLatestToast());
		((EditText) title.findViewById(R.id.init_title)).setText("我的朗读");
		title.findViewById(R.id.login_btn).performClick();
		assertTrue(title.isFinishing());
		// The success message is a custom toast view, so its text is read from tips_msg and not
		// with getTextOfLatestToast.
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals("保存成功！", text(toast, R.id.tips_msg));

		ReadBookDao books = new ReadBookDao(title);
		// The row with the highest _id is taken as the reading just saved.
		ReadBook rb = books.getObj(" order by _id desc limit 1");
		books.close();
		assertEquals("我的朗读", rb.getTitle());
		AudioDao audio = new AudioDao(title);
		// There must be one audio row per page, tied to the reading through clsid.
		assertEquals(pages, audio.getList(" where clsid=" + rb.get_id()).size());
		audio.close();
		// the recordings are where the players and the upload read them, and temp is empty again
		File saved = new File(Config.SD_DIR_PATH + Config.SD_SOUND_LOCAL + "/" + Config.SD_SOUND_DIR + "/" + rb.get_id());
		for (int p = 1; p <= pages; p++) {
			assertEquals(3, new File(saved, "source_" + p + ".amr").length());
		}
		assertEquals(0, temp.list().length);
		return rb;
	}

	@Test
	public void titleScreenSavesANamedReadingOfABook() throws Exception {
		ReadBookDao books = new ReadBookDao(RuntimeEnvironment.getApplication());
		ReadBook book = new ReadBook();
		book.setTitle("小兔子找妈妈");
		book.setType(3);
		// insert's result is cast to int and used as the book id, which the three image rows,
		// sorted 1 to 3, point at through clsid.
		int id = (int) books.insert(book);
		books.close();
		ImagesDao images = new ImagesDao(RuntimeEnvironment.getApplication());
		for (int p = 1; p <= 3; p++) {
			ReadBookImg img = new ReadBookImg();
			img.setClsid(id);
			img.setSort(p);
			img.setPath("p" + p + ".png");
			images.insert(img);
		}
		images.close();

		// A reading of a book is saved with type 1 and keeps the source book's id in
		// create_book_id.
		ReadBook rb = saveNamed(Read_Over_Title_Init.class, new Intent().putExtra("book_id", id + ""), 3);
		assertEquals(1, rb.getType());
		assertEquals(id, rb.getCreate_book_id());
	}

	@Test
	public void freeReadingTitleScreenSavesANamedReading() throws Exception {
		// A one-page free reading, started with no extras, is saved with type 2.
		assertEquals(2, saveNamed(FreedomRead_Over_Title_Init.class, new Intent(), 1).getType());
	}

	@Test
	public void babyProfileOfASignedInUserReachesTheServer() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The QQ button signs in and then finishes the login screen. The server check below reads
		// back the profile under the username qq_local_openid_0001.
		login.findViewById(R.id.login_qq).performClick();
		waitFinishing(login);

		Regedit_2_Activity baby = Robolectric.buildActivity(Regedit_2_Activity.class).setup().get();
		assertEquals("宝宝信息", text(baby.getWindow().getDecorView(), R.id.top_title));
		((EditText) baby.findViewById(R.id.et_nickname)).setText("乐乐");
		baby.findViewById(R.id.s_over).performClick();
		// A nickname with no birthday is refused with a toast.
		assertEquals("请输入宝贝生日!", ShadowToast.getTextOfLatestToast());
		baby.findViewById(R.id.et_bir).performClick();
		AlertDialog date = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((DatePicker) date.findViewById(R.id.new_act_date_picker)).updateDate(2016, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// 公主, checked from the start
		assertTrue(((CheckBox) baby.findViewById(R.id.s_gongzhu)).isChecked());
		baby.findViewById(R.id.s_over).performClick();
		waitFinishing(baby);

		assertEquals("账号登记成功,开始您的爱宝之旅吧~", ShadowToast.getTextOfLatestToast());
		// The JSON request goes URL-encoded in the data query parameter. Scanner with the
		// delimiter \A returns the whole body as one token.
		String data = "{\"api_name\":\"my_index\",\"username\":\"qq_local_openid_0001\"}";
		HttpURLConnection c = (HttpURLConnection) new URL(Config.SERVER_URL + "?data="
				+ URLEncoder.encode(data, "UTF-8")).openConnection();
		InputStream in = c.getInputStream();
		JSONObject held = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		in.close();
		assertEquals("乐乐", held.getString("nickname"));
		assertEquals("2016-5-20", held.getString("birthday"));
		assertEquals(2, held.getInt("sex"));
	}

	/** The fragment added to the support library's own FragmentActivity. */
	private static FragmentActivity host(Fragment f) {
		// FragmentActivity is built bare, and the fragment is added to android.R.id.content.
		// commit does not apply at once, so the main looper is idled before views are looked up.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		shadowOf(Looper.getMainLooper()).idle();
		return host;
	}

	@Test
	public void oldWhoSaidShowsStarsAndReadings() throws Exception {
		FramentWhoSaid who = new FramentWhoSaid();
		FragmentActivity host = host(who);
		// its view made again, as on coming back to it
		host.getSupportFragmentManager().beginTransaction().detach(who).commit();
		shadowOf(Looper.getMainLooper()).idle();
		host.getSupportFragmentManager().beginTransaction().attach(who).commit();
		shadowOf(Looper.getMainLooper()).idle();
		GridView stars = (GridView) host.findViewById(R.id.GridView_common);
		GridView reads = (GridView) host.findViewById(R.id.GridView_read);
		assertEquals("明星0", text(stars.getChildAt(0), R.id.book_title));
		// The readings grid must use Said_ReadCommont_Grid_Adapter, and its child 4 carries 朗读0
		// while the adapter counts ten items.
		assertTrue(reads.getAdapter() instanceof Said_ReadCommont_Grid_Adapter);
		assertEquals("朗读0", text(reads.getChildAt(4), R.id.book_title));
		assertEquals(10, reads.getAdapter().getCount());
	}

	@Test
	public void categoryFragmentFetchesTheCategoriesAndOpensOnesBooks() throws Exception {
		FragmentActivity host = host(new N_FramentClassType_Index());
		final GridView grid = (GridView) host.findViewById(R.id.GridView);
		// The categories come from the server, so the grid is polled until it shows three.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildCount() == 3;
			}
		});
		assertEquals("看图说话", text(grid.getChildAt(0), R.id.ItemText));
		// Position 1 opens the second category's list for a result, with its name and id as String
		// extras, and the host stays open.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent list = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(N_BookList.class.getName(), list.getComponent().getClassName());
		assertEquals("识字认知", list.getStringExtra("class_name"));
		assertEquals("2", list.getStringExtra("class_id"));
		assertFalse(host.isFinishing());
	}
}
