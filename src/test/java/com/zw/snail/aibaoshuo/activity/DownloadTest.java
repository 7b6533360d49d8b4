/*
 * Drives the home screen end to end against a test server. A book with two pages and two audio
 * files is published and its cover is tapped. The test then checks the reader launch, the toast
 * and progress text, the local database rows and files, and the server's download count. A second
 * tap must open the reader directly. The book_id extra from the first reader intent is reused to
 * query the local tables and to compare with the second launch, so these steps depend on their
 * order.
 */
package com.zw.snail.aibaoshuo.activity;

import static com.zw.snail.aibaoshuo.activity.HomeTest.grid;
import static com.zw.snail.aibaoshuo.activity.HomeTest.publish;
import static com.zw.snail.aibaoshuo.activity.HomeTest.startHome;
import static com.zw.snail.aibaoshuo.activity.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.sina.weibo.sdk.utils.MD5;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBookAudio;
import zw.app.core.db.bean.ReadBookImg;
import zw.app.core.db.dao.AudioDao;
import zw.app.core.db.dao.ImagesDao;

/** J8: downloading a book from home. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends ServerTestBase {

	@Test
	public void downloadsABookWithItsPagesAndAudioThenOpensItsReader() throws Exception {
		// The returned id is the server-side id of the book; it is used at the end to read the
		// download counter back through api().
		final int id = publish(1, "会说话的书", "uploadfile/seed/book101/p1.png", "uploadfile/seed/work201/a1.amr",
				"uploadfile/seed/book101/p2.png", "uploadfile/seed/work201/a2.amr");
		final MainActivity main = startHome(2, 3);
		View cover = grid(main, 0).getChildAt(0);
		assertEquals("会说话的书", text(cover, R.id.ItemText));
		cover.findViewById(R.id.book_img).performClick();
		// Checked right after the click and before any wait, so the dialog is seen while the
		// download is still running.
		assertEquals("正在下载读本...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());

		// The reader is only started once the download finishes, so a started activity is the
		// signal that the background work is done.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		Intent reader = shadowOf(main).getNextStartedActivity();
		assertEquals(N_Create_Book_Read_Activity.class.getName(), reader.getComponent().getClassName());
		String bookId = reader.getStringExtra("book_id");
		assertEquals("下载成功！", text(ShadowToast.getLatestToast().getView(), R.id.tips_msg));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The dialog remains the latest dialog after it closes, so its last message shows the
		// final count: two audio files, matching the two that were published.
		assertEquals("下载音频: 2/2", shadowOf(progress).getMessage());
		assertFalse(progress.isShowing());
		// the pages and their audio are on the device
		ImagesDao images = new ImagesDao(main);
		// bookId is the local id carried in the reader intent; both the image and audio tables are
		// filtered by clsid equal to it.
		List<ReadBookImg> pages = images.getList(" where clsid=" + bookId);
		images.close();
		AudioDao audio = new AudioDao(main);
		List<ReadBookAudio> sounds = audio.getList(" where clsid=" + bookId);
		audio.close();
		assertEquals(2, pages.size());
		assertEquals(2, sounds.size());
		String online = Config.SD_DIR_PATH + Config.SD_SOUND_ONLINE + "/";
		for (ReadBookImg p : pages) {
			// Each file sits in its record's own folder under the online sound directory and is
			// named by the MD5 hex of its web path. File.length() is 0 for a missing file, so a
			// length above zero proves the file was written.
			assertTrue(new File(online + p.getImgdri() + "/" + MD5.hexdigest(p.getWeb_path())).length() > 0);
		}
		for (ReadBookAudio a : sounds) {
			assertTrue(new File(online + a.getVideodri() + "/" + MD5.hexdigest(a.getWeb_path())).length() > 0);
		}
		// the server counted the download
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return api("{\"api_name\":\"content\",\"id\":\"" + id + "\"}").getJSONObject("content").getInt("download") == 1;
			}
		});
		// now marked downloaded, a tap opens the reader at once
		cover = grid(main, 0).getChildAt(0);
		assertEquals(R.drawable.is_down,
				shadowOf(cover.findViewById(R.id.read_icon).getBackground()).getCreatedFromResId());
		cover.findViewById(R.id.book_img).performClick();
		// No wait is needed here: for a book already marked downloaded, the click starts the
		// reader with the same local id at once.
		assertEquals(bookId, shadowOf(main).getNextStartedActivity().getStringExtra("book_id"));
	}
}
