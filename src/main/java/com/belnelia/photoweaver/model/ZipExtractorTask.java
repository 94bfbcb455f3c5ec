package com.belnelia.photoweaver.model;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belnelia.photoweaver.tool.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts the zip file in into the folder out, each entry at its path inside the archive; a scene
 * zip holds its layer files at its root. With replaceAll false a file already in out is kept. The
 * result is the number of bytes written, -1 when the zip could not be read (which is also shown as
 * a toast).
 */
public class ZipExtractorTask extends AsyncTask<Void, Void, Long> {

	private File input;
	private File output;
	private Context context;
	private boolean replaceAll;

	public ZipExtractorTask(String in, String out, Context context, boolean replaceAll) {
		this.input = new File(in);
		this.output = new File(out);
		this.context = context;
		this.replaceAll = replaceAll;
	}

	@Override
	protected Long doInBackground(Void... params) {
		long count = 0;
		try {
			ZipFile zipFile = new ZipFile(input);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(output, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else if (replaceAll || !file.exists()) {
					file.getParentFile().mkdirs();
					count += FileManager.copy(zipFile.getInputStream(entry), new FileOutputStream(file));
				}
			}
			zipFile.close();
		} catch (IOException e) {
			e.printStackTrace();
			count = -1;
		}
		return count;
	}

	@Override
	protected void onPostExecute(Long result) {
		if (result < 0) {
			Toast.makeText(context, "解压失败", Toast.LENGTH_SHORT).show();
		}
	}
}
