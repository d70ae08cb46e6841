/*
 * Two static helpers for existence checks and single-file deletion by path, both treating a null
 * path as nothing to do.
 */
package cn.daltetia.user.utils;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {

	/**
	 * 判断文件是否存在
	 */
	public static boolean fileExists(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * 删除指定文件
	 */
	public static void deleteAssignFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		// Only regular files are deleted; a directory or a missing path is left alone, and a
		// failed delete is not reported.
		if (file.isFile()) {
			file.delete();
		}
	}
}
