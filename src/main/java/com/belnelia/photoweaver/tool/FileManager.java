package com.belnelia.photoweaver.tool;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The app's files live under <external storage>/photoweaver/<folder>/.
 */
public class FileManager {

	/** The folder part of a file path. */
	public static String getPath(String filePath) {
		return filePath.substring(0, filePath.lastIndexOf('/') + 1);
	}

	/** <app root>/<folder>/<file name of url>; with an empty url the folder itself, ending in a separator. */
	public static String getImgPath(String url, String folder, Context context) {
		File dir = new File(Environment.getExternalStorageDirectory(), "photoweaver/" + folder);
		dir.mkdirs();
		return dir.getAbsolutePath() + "/" + url.substring(url.lastIndexOf('/') + 1);
	}

	/** The folder into which the file of url is saved (and a zip extracted). */
	public static String getFilePath(String url, String folder, Context context) {
		return getImgPath("", folder, context);
	}

	/** Downloads url to localPath; an existing file is kept unless flag asks to replace it. */
	public static String saveHttpImg(String localPath, String url, boolean flag) {
		File file = new File(localPath);
		boolean exists = file.exists();
		if (exists && !flag) return "Already Exists";
		try {
			copy(new URL(url).openStream(), new FileOutputStream(file));
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return "Failed " + e.getMessage();
		}
		return exists ? "Success Recover" : "Success Download";
	}

	/** Copies in to out, closes both and answers the number of bytes. */
	public static long copy(InputStream in, OutputStream out) throws IOException {
		long count = 0;
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; count += n) out.write(buffer, 0, n);
		out.close();
		in.close();
		return count;
	}

	/** Creates <app root>/<folder>/ with an empty .nomedia file in it. */
	public static void setNoMedia(Context context, String folder) {
		try {
			new File(getImgPath(".nomedia", folder, context)).createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
