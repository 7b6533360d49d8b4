package zw.app.core.utils.asynimg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;

/**
 * 保存图片到 SD 卡
 */
public class PicResouseStep {

	/**
	 * Writes bitmap as JPEG to dir + fileName (dir ends with "/" and is created when missing).
	 */
	public void saveFile(Bitmap bitmap, String fileName, String dir) throws IOException {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(new File(folder, fileName));
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				throw new IOException("compress failed: " + fileName);
			}
			out.flush();
		} finally {
			out.close();
		}
	}
}
