/*
 * Checks FileManager's path building and downloads against the stub server. An empty url gives the
 * folder path, which ends in '/' and exists on disk. A url gives that folder plus the url's last
 * segment, and getFilePath gives the folder alone.
 */
package com.belnelia.photoweaver.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belnelia.photoweaver.ContentServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

	@Test
	public void folderPathsMatchFilePathsAndDownloadsAreKept() throws Exception {
		ContentServer.start();
		Context context = RuntimeEnvironment.getApplication();
		String folder = FileManager.getImgPath("", "theme", context);
		assertTrue(folder.endsWith("/"));
		assertTrue(new File(folder).isDirectory());
		String url = ContentServer.BASE + "static/m101.png";
		String local = FileManager.getImgPath(url, "theme", context);
		assertEquals(folder + "m101.png", local);
		assertEquals(folder, FileManager.getFilePath(url, "theme", context));

		// Status strings: the first download succeeds, a second call without overwrite finds the
		// existing file, true overwrites it, and a missing remote file starts with "Failed" and
		// leaves no local file.
		assertEquals("Success Download", FileManager.saveHttpImg(local, url, false));
		assertTrue(new File(local).length() > 0);
		assertEquals("Already Exists", FileManager.saveHttpImg(local, url, false));
		assertEquals("Success Recover", FileManager.saveHttpImg(local, url, true));
		assertTrue(FileManager.saveHttpImg(folder + "none.png", ContentServer.BASE + "static/none.png", false).startsWith("Failed"));
		assertTrue(!new File(folder + "none.png").exists());

		// setNoMedia puts a .nomedia file in the camera folder. getPath keeps everything up to and
		// including the last '/'.
		FileManager.setNoMedia(context, "camera");
		assertTrue(new File(FileManager.getImgPath(".nomedia", "camera", context)).exists());
		assertEquals("/a/b/", FileManager.getPath("/a/b/c.db"));
	}
}
