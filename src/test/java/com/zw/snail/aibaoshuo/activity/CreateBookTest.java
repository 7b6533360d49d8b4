/*
 * Walks the book-making flow in Robolectric. Photos written to external storage are served through
 * a ContentProvider registered for MediaStore and picked in Create_Book_Photo_dir_Activity. They
 * are then edited in Create_Book_Edit_List, reordered, previewed with music and described in
 * Create_Book_Init. The book is saved locally and, when logged in, published to the server. The
 * helpers chain screens by taking each started intent and building the next activity from it, so
 * each click must have started exactly the expected activity. Static state in Bimp and Config is
 * read and reset across tests. Music checks compare the MediaPlayer shadow's data source with an
 * asset's offset.
 */
package com.zw.snail.aibaoshuo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zw.snail.aibaoshuo.activity.core.LoginActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.bean.ReadBookImg;
import zw.app.core.db.dao.ImagesDao;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.create.Bimp;

/** J16-J19: make a picture book from photos, preview, save and publish it, look at it. */
@RunWith(RobolectricTestRunner.class)
public class CreateBookTest extends ServerTestBase {

	/** The device's gallery: MediaStore's image query answers the pictures put on the device. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance; photos() fills it and query
		 * reads it.
		 */
		static List<String> paths = new ArrayList<String>();

		public boolean onCreate() {
			return true;
		}

		/**
		 * Answers one row per stored path whatever the query. The path, "1" and "Camera" fill the
		 * requested columns in order, and addRow fails if the projection does not have exactly
		 * three columns.
		 */
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(cols);
			for (String p : paths) {
				c.addRow(new Object[] { p, "1", "Camera" });
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		/** Scanning the file a camera is to write (arg) answers the file's own Uri. */
		public Bundle call(String method, String arg, Bundle extras) {
			// The Uri is made from arg itself, so the answer points at the same file the camera
			// writes.
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		// Registers Gallery under the "media" authority so that MediaStore queries reach it.
		Robolectric.buildContentProvider(Gallery.class).create("media");
		// Every source reports a 1000 ms duration with no preparation delay, so players prepare at
		// once.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource ds) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		// Turns file-descriptor sources into "at <offset>" strings, so music() can rebuild the
		// same DataSource from an asset's start offset.
		DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
			public String toString(FileDescriptor fd, long offset) {
				return "at " + offset;
			}
		});
	}

	/** What a player reads when it plays the music asset b_n.mp3: the asset's own bytes in the package. */
	private static DataSource music(String n) throws Exception {
		// Only the start offset identifies an asset here. It must be positive, showing that the
		// asset sits inside the package.
		AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd("store/bgm/b_" + n + ".mp3");
		assertTrue(afd.getStartOffset() > 0);
		return DataSource.toDataSource("at " + afd.getStartOffset());
	}

	/** Puts pictures of the given widths (10 px high) into the gallery. */
	private static void photos(int... widths) throws Exception {
		// Earlier pictures are cleared, so gallery positions follow the widths: pick(main, 0)
		// selects the first width.
		Gallery.paths.clear();
		for (int w : widths) {
			File f = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/p" + w + ".jpg");
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			// Width marks identity: each picture is w by 10 px, and later checks decode it and
			// read its width.
			Bitmap.createBitmap(w, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			Gallery.paths.add(f.getPath());
		}
	}

	/** The camera writes a picture 60 px wide to the output it was given; returns that file. */
	private static File shoot(Intent camera) throws Exception {
		// Writes where the app's EXTRA_OUTPUT Uri points, as a camera app would; the 60 px width
		// tells the shot apart from gallery pictures.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(shot);
		Bitmap.createBitmap(60, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return shot;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Consumes the next started intent, checks that it targets cls, and builds cls from it, so
		// the extras the app set reach the new screen.
		Intent in = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), in.getComponent().getClassName());
		return (T) Robolectric.buildActivity(cls, in).setup().get();
	}

	private static int width(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
	}

	/** Tab 3, 相册, the folder, the pictures tapped in this order, 完成: the editor with its pages built. */
	private Create_Book_Edit_List pick(MainActivity main, int... items) throws Exception {
		main.findViewById(R.id.button_state3).performClick();
		idle();
		// Without a login the tab also starts LoginActivity; consuming it here lets next() read
		// the picker.
		if (!Config.userIsLogin(main)) {
			assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		main.findViewById(R.id.c_sel).performClick();
		Create_Book_Photo_dir_Activity picker = next(main, Create_Book_Photo_dir_Activity.class);
		ListView dirs = (ListView) picker.findViewById(R.id.listv);
		// Every gallery row carries the same folder name, so the first folder holds all the
		// pictures.
		dirs.performItemClick(null, 0, 0);
		GridView grid = (GridView) picker.findViewById(R.id.gridview);
		for (int i : items) {
			grid.performItemClick(null, i, i);
		}
		picker.findViewById(R.id.bt).performClick();
		final Create_Book_Edit_List edit = next(picker, Create_Book_Edit_List.class);
		// The editor builds its pages in the background under DialogUtils.progressDialog, and null
		// means that the build is done.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DialogUtils.progressDialog == null;
			}
		});
		return edit;
	}

	/** Long-presses one cell of the order grid and drops it on another. */
	private static void drag(GridView g, int from, int to) {
		View a = g.getChildAt(from), b = g.getChildAt(to);
		long t = SystemClock.uptimeMillis();
		// Presses 5 px inside the source cell and idles past the long-press timeout so the grid
		// starts a drag. It then moves to the target and lifts there.
		g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.getLeft() + 5, a.getTop() + 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
		g.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, b.getLeft() + 5, b.getTop() + 5, 0));
		g.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, b.getLeft() + 5, b.getTop() + 5, 0));
	}

	/** From the editor: order, preview with music 1, then the book's information screen with a category. */
	private Create_Book_Init toInit(Create_Book_Edit_List edit, String title) throws Exception {
		edit.findViewById(R.id.btn_next).performClick();
		Create_Book_Edit_List_Drag order = next(edit, Create_Book_Edit_List_Drag.class);
		// Dragging cell 0 onto cell 2 turns the widths 30, 40, 50 into 40, 50, 30, the order
		// checked in the saved pages.
		drag((GridView) order.findViewById(R.id.gridview), 0, 2);
		order.findViewById(R.id.top_right).performClick();
		Create_Book_preview preview = next(order, Create_Book_preview.class);
		preview.findViewById(R.id.read_1).performClick();
		idle();
		// After read_1 the preview shows page 1 of 3.
		assertEquals("1/3", ((TextView) preview.findViewById(R.id.top_right)).getText().toString());
		preview.findViewById(R.id.user_over).performClick();
		Create_Book_Init init = next(preview, Create_Book_Init.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DialogUtils.progressDialog == null;
			}
		});
		((EditText) init.findViewById(R.id.c_title)).setText(title);
		init.findViewById(R.id.s_selectline).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Category item 1 is saved as cls_id 2.
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return init;
	}

	private static ReadBook book(String title) {
		ReadBookDao db = new ReadBookDao(RuntimeEnvironment.getApplication());
		// Looks up by title among type 3 rows, where these books are saved; null when there is
		// none.
		ReadBook b = db.getObj(" where type=3 and title='" + title + "'");
		db.close();
		return b;
	}

	@Test
	public void picksOrdersPreviewsSavesAndShowsBook() throws Exception {
		photos(30, 40, 50);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Create_Book_Edit_List edit = pick(main, 0, 1, 2);
		final Create_Book_Init init = toInit(edit, "我的书");
		init.findViewById(R.id.login_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return init.isFinishing();
			}
		});

		ReadBook b = book("我的书");
		// Not logged in, so nothing is published and ser_id stays 0. Sound "1" is the music chosen
		// in the preview.
		assertEquals(2, b.getCls_id());
		assertEquals("1", b.getSound());
		assertEquals(0, b.getSer_id());
		ImagesDao db = new ImagesDao(init);
		List<ReadBookImg> pages = db.getList(" where clsid=" + b.get_id() + " order by sort");
		db.close();
		int[] widths = { 40, 50, 30 };
		assertEquals(3, pages.size());
		for (int i = 0; i < 3; i++) {
			// Pages are copied under SD_DIR_PATH/local/book/<id>/. Their decoded widths prove both
			// the copy and the drag order.
			File f = new File(Config.SD_DIR_PATH + "local/book/" + b.get_id() + "/" + pages.get(i).getPath());
			assertEquals(widths[i], BitmapFactory.decodeFile(f.getPath()).getWidth());
		}

		// the chain closes and the tab opens the user centre (callback code 0)
		assertEquals("create", Bimp.callPage);
		// Replaying the picker's result on MainActivity selects tab 4. callPage is static and
		// would carry into later tests, so it is reset afterwards.
		shadowOf(main).receiveResult(new Intent(main, Create_Book_Photo_dir_Activity.class), Activity.RESULT_OK, null);
		assertTrue(main.findViewById(R.id.button_state4).isSelected());
		Bimp.callPage = "";

		Create_Book_Play_Activity play = Robolectric.buildActivity(Create_Book_Play_Activity.class,
				new Intent(main, Create_Book_Play_Activity.class).putExtra("book_id", b.get_id() + "")).setup().get();
		// The player plays music asset 1, the one chosen in the preview.
		assertEquals(music("1"), shadowOf(play.mPlay_new).getDataSource());
		ImageView page = (ImageView) play.findViewById(R.id.read_bg);
		TextView num = (TextView) play.findViewById(R.id.read_page);
		// Each next-page click advances one page; the third click ends the book with a toast.
		for (int i = 0; i < 3; i++) {
			assertEquals((i + 1) + "/3", num.getText().toString());
			assertEquals(widths[i], width(page));
			play.findViewById(R.id.op_next_page).performClick();
		}
		assertEquals("读本播放完毕!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savesAndPublishesBookWhenLoggedIn() throws Exception {
		// login() runs before MainActivity is built, so the create tab opens without the login
		// screen.
		login();
		photos(30, 40, 50);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final Create_Book_Init init = toInit(pick(main, 0, 1, 2), "上传的书");
		// isAuto starts checked for a logged-in user.
		assertTrue(((CheckBox) init.findViewById(R.id.isAuto)).isChecked());
		init.findViewById(R.id.login_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return init.isFinishing();
			}
		});

		ReadBook b = book("上传的书");
		assertTrue(b.getSer_id() > 0);
		// Fetches the published book by its server id. The "\\A" delimiter reads the whole answer
		// as one token.
		String q = URLEncoder.encode("{\"api_name\":\"content\",\"id\":\"" + b.getSer_id() + "\"}", "UTF-8");
		InputStream in = new URL(Config.SERVER_URL + "?data=" + q).openStream();
		JSONObject c = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("content");
		in.close();
		assertEquals("上传的书", c.getString("title"));
		assertEquals(3, c.getJSONArray("files").length());

		// the viewer finds the published pages where the upload moved them
		Create_Book_Play_Activity play = Robolectric.buildActivity(Create_Book_Play_Activity.class,
				new Intent(main, Create_Book_Play_Activity.class).putExtra("book_id", b.get_id() + "")).setup().get();
		// The first page is 40 px wide after the drag and loads from the published location.
		assertEquals(40, width((ImageView) play.findViewById(R.id.read_bg)));
	}

	@Test
	public void publishingWhenThePicturesAreNotAcceptedSaysSoAndKeepsTheBook() throws Exception {
		photos(30, 40, 50);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final Create_Book_Init init = toInit(pick(main, 0, 1, 2), "没传上的书");
		((CheckBox) init.findViewById(R.id.isAuto)).setChecked(true);
		init.findViewById(R.id.login_btn).performClick();
		// Not logged in with isAuto on, saving asks for a login first, so the test waits for
		// LoginActivity to start.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(init).peekNextStartedActivity() != null;
			}
		});
		Intent login = shadowOf(init).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		login();
		// every picture is answered with a page that is not the upload's JSON
		Config.SERVER_URL = notJson();
		// Returning from login publishes against a server that answers non-JSON.
		shadowOf(init).receiveResult(login, Activity.RESULT_OK, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return init.isFinishing();
			}
		});
		// The message sits in a custom toast view (tips_msg), and the book stays local with ser_id
		// 0.
		assertEquals("读本信息不对应,请检查好在上传.",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString());
		assertEquals(0, book("没传上的书").getSer_id());
	}

	@Test
	public void categoriesOutOfReachCloseTheWaitWithTheMessage() throws Exception {
		// With the server out of reach, the category load fails, shows the toast and dismisses its
		// progress dialog.
		Config.SERVER_URL = UNREACHABLE;
		Robolectric.buildActivity(Create_Book_Init.class).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "分类获取异常,请稍候在试!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(DialogUtils.progressDialog);
	}

	@Test
	public void refusesBookWithoutTitleOrCategory() throws Exception {
		Create_Book_Init init = Robolectric.buildActivity(Create_Book_Init.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DialogUtils.progressDialog == null;
			}
		});
		// The title is checked first and the category second, each before anything is saved.
		init.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入名字!", ShadowToast.getTextOfLatestToast());
		((EditText) init.findViewById(R.id.c_title)).setText("没有分类");
		init.findViewById(R.id.login_btn).performClick();
		assertEquals("选择分类!", ShadowToast.getTextOfLatestToast());
		assertFalse(init.isFinishing());
		assertNull(book("没有分类"));
	}

	@Test
	public void rotatesPictureAndKeepsTheLastOne() throws Exception {
		photos(30);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final Create_Book_Edit_List edit = pick(main, 0);
		// The grid of the editor's first page, where cell 0 holds the picked picture.
		GridView cells = (GridView) ((View) edit.findViewById(R.id.gd_viewpager)).findViewById(R.id.langsi_popup_gridview);
		cells.getChildAt(0).findViewById(R.id.g_img).performClick();
		edit.findViewById(R.id.xuanzhuan).performClick();
		final ImageView big = (ImageView) edit.findViewById(R.id.img_preview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Rotation runs in the background; the 30 by 10 picture turned a quarter becomes
				// 10 wide and 30 high.
				return big.getDrawable() instanceof BitmapDrawable && width(big) == 10;
			}
		});
		assertEquals(30, ((BitmapDrawable) big.getDrawable()).getBitmap().getHeight());
		// The gallery file itself is left 30 wide.
		assertEquals(30, BitmapFactory.decodeFile(Gallery.paths.get(0)).getWidth());

		edit.findViewById(R.id.img_preview).performClick();
		Create_Book_Edit_List_PriviewActivity full = next(edit, Create_Book_Edit_List_PriviewActivity.class);
		full.findViewById(R.id.photo_bt_del).performClick();
		// Deleting the only picture is refused.
		assertEquals("请至少保留一张图片.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void keepsAddCellWithOnePictureBelowLimit() throws Exception {
		// One picture fewer than Config.Create_SELPIC_COUNT_NUM, with widths 20, 21, 22 and so on
		// so that each picture is distinct.
		int n = Config.Create_SELPIC_COUNT_NUM - 1;
		int[] widths = new int[n], items = new int[n];
		for (int i = 0; i < n; i++) {
			widths[i] = 20 + i;
			items[i] = i;
		}
		photos(widths);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Create_Book_Edit_List edit = pick(main, items);
		ViewGroup pager = (ViewGroup) edit.findViewById(R.id.gd_viewpager);
		List<View> add = new ArrayList<View>();
		for (int p = 0; p < pager.getChildCount(); p++) {
			ViewGroup cells = (ViewGroup) ((ViewGroup) pager.getChildAt(p)).getChildAt(0);
			for (int i = 0; i < cells.getChildCount(); i++) {
				// An add cell is one whose g_text is GONE; across all pager pages exactly one must
				// remain below the limit.
				if (cells.getChildAt(i).findViewById(R.id.g_text).getVisibility() == View.GONE) {
					add.add(cells.getChildAt(i).findViewById(R.id.g_img));
				}
			}
		}
		assertEquals(1, add.size());
		add.get(0).performClick();
		// Tapping the add cell offers a choice whose first item picks a local picture.
		assertEquals("选择本地图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
	}

	@Test
	public void previewPlaysItsMusicAndPlaysItAgainAfterTheShowEnds() throws Exception {
		photos(30, 40);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Create_Book_Edit_List edit = pick(main, 0, 1);
		edit.findViewById(R.id.btn_next).performClick();
		Create_Book_Edit_List_Drag order = next(edit, Create_Book_Edit_List_Drag.class);
		order.findViewById(R.id.top_right).performClick();
		Create_Book_preview preview = next(order, Create_Book_preview.class);
		preview.findViewById(R.id.read_2).performClick();
		// read_2 sets the player's source to music asset 2.
		assertEquals(music("2"), shadowOf(preview.mPlay_new).getDataSource());
		// a call the player's state does not allow fails, as on a device
		shadowOf(preview.mPlay_new).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// two pictures, 3 s each, then the show ends
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		// Once the show ends btn_play shows, and pressing it must start the music again without an
		// invalid-state failure.
		assertEquals(View.VISIBLE, preview.findViewById(R.id.btn_play).getVisibility());
		preview.findViewById(R.id.btn_play).performClick();
		assertTrue(preview.mPlay_new.isPlaying());
	}

	@Test
	public void keepsTheTurnedPictureAndTakesAPhotoWhileTheEditorIsMadeAnew() throws Exception {
		photos(30);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Create_Book_Edit_List edit = pick(main, 0);
		GridView cells = (GridView) ((View) edit.findViewById(R.id.gd_viewpager)).findViewById(R.id.langsi_popup_gridview);
		edit.findViewById(R.id.xuanzhuan).performClick();
		// After rotation the first path in Bimp.imgPathList is the turned file, which must survive
		// the editor being made anew.
		File turned = new File(Bimp.imgPathList.get(0));
		assertTrue(turned.exists());
		cells.getChildAt(1).findViewById(R.id.g_img).performClick();
		// Item 1 of the add dialog starts the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(edit).getNextStartedActivity();
		File shot = shoot(camera);

		// the system makes the editor anew while the camera is in front
		Create_Book_Edit_List again = madeAnew(edit);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DialogUtils.progressDialog == null;
			}
		});
		assertTrue(turned.exists());
		// The new editor answers the camera result with a crop whose output is the shot file.
		shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(again).getNextStartedActivity();
		assertEquals(Uri.fromFile(shot), crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The crop result adds the shot as the second page path.
		shadowOf(again).receiveResult(crop, Activity.RESULT_OK, new Intent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Bimp.imgPathList.size() == 2 && DialogUtils.progressDialog == null;
			}
		});
		assertEquals(shot.getPath(), Bimp.imgPathList.get(1));
	}

	@Test
	public void takesAPhotoFromTheCreateTabWhileTheAppIsMadeAnew() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button_state3).performClick();
		idle();
		// Not logged in, the tab starts LoginActivity, which is consumed so the next intent read
		// is the camera's.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.c_pz).performClick();
		Intent camera = shadowOf(main).getNextStartedActivity();
		File shot = shoot(camera);

		// the system makes the app anew while the camera is in front
		MainActivity again = madeAnew(main);
		shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(again).getNextStartedActivity();
		assertEquals(Uri.fromFile(shot), crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(again).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// After the crop the new MainActivity opens the editor with the shot as its only picture.
		assertEquals(Create_Book_Edit_List.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals(shot.getPath(), Bimp.imgPathList.get(0));
	}

	@Test
	public void fullPreviewKeepsOnlyThePagesBesideTheCurrentOne() throws Exception {
		photos(30, 40, 50, 60);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Create_Book_Edit_List edit = pick(main, 0, 1, 2, 3);
		edit.findViewById(R.id.img_preview).performClick();
		Create_Book_Edit_List_PriviewActivity full = next(edit, Create_Book_Edit_List_PriviewActivity.class);
		ViewPager pager = (ViewPager) full.findViewById(R.id.viewpager);
		// Steps to page 3. With ViewPager's default offscreen limit of one, only the current page
		// and the one before it stay as children.
		for (int i = 1; i < 4; i++) {
			pager.setCurrentItem(i);
			idle();
		}
		assertEquals(2, pager.getChildCount());
	}
}
