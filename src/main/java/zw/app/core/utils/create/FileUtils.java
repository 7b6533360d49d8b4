package zw.app.core.utils.create;

import java.io.IOException;

import android.graphics.Bitmap;

import zw.app.core.utils.asynimg.PicResouseStep;

/**
 * 制作读本的文件工具
 */
public class FileUtils {

	/**
	 * 保存图片 as JPEG to dir + fileName (dir created when missing). A null bitmap (a disk-cache
	 * miss) saves nothing.
	 */
	public static void saveBitmap(Bitmap bm, String dir, String fileName) {
		if (bm == null) {
			return;
		}
		try {
			new PicResouseStep().saveFile(bm, fileName, dir);
		} catch (IOException e) {
			// the caller finds no file
		}
	}
}
