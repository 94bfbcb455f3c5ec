package com.belnelia.photoweaver.model;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belnelia.photoweaver.tool.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Downloads src into the folder des under the file name of the URL's path, e.g. .../scene103.zip
 * becomes des/scene103.zip. The result is the number of bytes written, -1 when the download failed
 * (which is also shown as a toast).
 */
public class DownLoadTask extends AsyncTask<Void, Void, Long> {

	private String src;
	private String des;
	private Context context;

	public DownLoadTask(String src, String des, Context context) {
		this.src = src;
		this.des = des;
		this.context = context;
	}

	@Override
	protected Long doInBackground(Void... params) {
		try {
			URL url = new URL(src);
			File dir = new File(des);
			dir.mkdirs();
			return FileManager.copy(url.openStream(), new FileOutputStream(new File(dir, new File(url.getFile()).getName())));
		} catch (IOException e) {
			e.printStackTrace();
			return -1L;
		}
	}

	@Override
	protected void onPostExecute(Long result) {
		if (result < 0) {
			Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
		}
	}
}
