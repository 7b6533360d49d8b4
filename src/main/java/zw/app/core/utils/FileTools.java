package zw.app.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作: copy, rename and delete files and folders.
 */
public class FileTools {

	/**
	 * 复制文件, creating the folder of dst when missing.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		File parent = dst.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * 复制文件夹: everything in oldDir into newDir (created when missing). A missing oldDir
	 * copies nothing.
	 */
	public static void copyDir(String oldDir, String newDir) {
		File from = new File(oldDir);
		File[] files = from.listFiles();
		if (files == null) {
			return;
		}
		File to = new File(newDir);
		if (!to.exists()) {
			to.mkdirs();
		}
		for (File f : files) {
			File target = new File(to, f.getName());
			if (f.isDirectory()) {
				copyDir(f.getAbsolutePath(), target.getAbsolutePath());
			} else {
				try {
					copyFile(f, target);
				} catch (IOException e) {
					// skip the file that cannot be copied
				}
			}
		}
	}

	/**
	 * 重命名 dir + oldName to dir + newName (dir ends with "/"). Nothing happens when the names
	 * are equal or the old file is missing; an existing new file is replaced.
	 */
	public static void renameFile(String dir, String oldName, String newName) {
		if (oldName == null || newName == null || oldName.equals(newName)) {
			return;
		}
		File oldFile = new File(dir + oldName);
		if (!oldFile.exists()) {
			return;
		}
		File newFile = new File(dir + newName);
		if (newFile.exists()) {
			newFile.delete();
		}
		oldFile.renameTo(newFile);
	}

	/**
	 * 删除文件夹里的所有内容 (files and sub-folders), keeping the folder itself. path may end
	 * with "/" or not; a missing path does nothing.
	 */
	public static void delAllFile(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				delAllFile(f.getAbsolutePath());
			}
			f.delete();
		}
	}

	/**
	 * 删除文件夹 and everything under it. path may end with "/" or not.
	 */
	public static void delFolder(String path) {
		delAllFile(path);
		new File(path).delete();
	}
}
