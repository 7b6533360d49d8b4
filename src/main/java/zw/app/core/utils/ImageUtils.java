package zw.app.core.utils;

import java.io.IOException;
import java.io.InputStream;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * 图片工具
 */
public class ImageUtils {

	/**
	 * 读取 assets 中的图片, null when it cannot be read.
	 */
	public static Bitmap getImageFromAssetsFile(AssetManager am, String fileName) {
		InputStream is = null;
		try {
			is = am.open(fileName);
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 旋转图片: a new bitmap turned by degrees; null for a null bitmap.
	 */
	public static Bitmap postRotateBitamp(Bitmap bmp, int degrees) {
		if (bmp == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}
}
