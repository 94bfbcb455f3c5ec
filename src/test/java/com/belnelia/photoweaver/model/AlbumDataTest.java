/*
 * Checks how AlbumData groups gallery photos. Each test installs a fresh Gallery provider, adds
 * PNGs with chosen datetaken values and reads the groups from getFolderInfo.
 */
package com.belnelia.photoweaver.model;

import static org.junit.Assert.assertEquals;

import com.belnelia.photoweaver.Gallery;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlbumDataTest {

	@Before
	public void setUp() {
		Gallery.install();
	}

	@Test
	public void groupsPhotosByFolderNewestFirst() throws Exception {
		File a = Gallery.addPhoto("DCIM/Camera", "a.png", 4, 4, 1000);
		File b = Gallery.addPhoto("Pictures/Screenshots", "b.png", 4, 4, 2000);
		File c = Gallery.addPhoto("DCIM/Camera", "c.png", 4, 4, 3000);

		List<AlbumData.FolderInfo> folders = new AlbumData(RuntimeEnvironment.getApplication()).getFolderInfo();

		// Three groups: the recent group at index 0, then Camera and Screenshots.
		assertEquals(3, folders.size());
		// The folder name is the photo's parent directory, which Gallery stores as
		// bucket_display_name.
		assertEquals("Camera", folders.get(1).folderName);
		assertEquals(2, folders.get(1).photoNum);
		// Inside a folder the newest datetaken comes first: c (3000) before a (1000).
		assertEquals(c.getPath(), folders.get(1).folderList.get(0).get("path"));
		assertEquals(a.getPath(), folders.get(1).folderList.get(1).get("path"));
		assertEquals("Screenshots", folders.get(2).folderName);
		assertEquals(1, folders.get(2).photoNum);
		assertEquals(b.getPath(), folders.get(2).folderList.get(0).get("path"));
	}

	@Test
	public void recentGroupComesFirstAndHoldsTheNewestHundred() throws Exception {
		for (int i = 0; i < 101; i++) {
			// Photo i gets datetaken 1000 + i, so 100.png is the newest and 0.png the oldest.
			Gallery.addPhoto("DCIM/Camera", i + ".png", 2, 2, 1000 + i);
		}

		List<AlbumData.FolderInfo> folders = new AlbumData(RuntimeEnvironment.getApplication()).getFolderInfo();

		AlbumData.FolderInfo recent = folders.get(0);
		assertEquals("最近照片", recent.folderName);
		// The recent group is capped at 100. It runs from 100.png down to 1.png and drops 0.png,
		// while the Camera group still counts all 101.
		assertEquals(100, recent.photoNum);
		assertEquals(100, recent.folderList.size());
		assertEquals("100.png", new File(recent.folderList.get(0).get("path")).getName());
		assertEquals("1.png", new File(recent.folderList.get(99).get("path")).getName());
		assertEquals(101, folders.get(1).photoNum);
	}
}
