package com.belnelia.photoweaver;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's gallery for tests. Robolectric has no MediaStore, so this provider answers the
 * "media" authority: image rows (content://media/external/images/media) and thumbnail rows
 * (.../images/thumbnails) in an SQLite table each, named by the URI's last segment. Like
 * MediaStore it fills an image's bucket_display_name and date_modified from its file.
 * Call install() in @Before (Robolectric drops registered providers after each test), then
 * addPhoto/addThumbnail, which write real PNG files and insert their rows through the
 * ContentResolver.
 */
public class Gallery extends ContentProvider {

	private SQLiteDatabase db;

	public static void install() {
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	/** Writes a width x height PNG at <external storage>/folder/name and adds it to the gallery. */
	public static File addPhoto(String folder, String name, int width, int height, long dateTaken)
			throws IOException {
		File file = writePng(new File(Environment.getExternalStorageDirectory(), folder + "/" + name),
				width, height);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getPath());
		values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return file;
	}

	/** Writes a thumbnail PNG of the gallery photo under DCIM/.thumbnails and adds its row. */
	public static File addThumbnail(File photo, int width, int height) throws IOException {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + " = ?", new String[] { photo.getPath() }, null);
		c.moveToFirst();
		long imageId = c.getLong(0);
		c.close();
		File file = writePng(new File(Environment.getExternalStorageDirectory(),
				"DCIM/.thumbnails/" + imageId + ".png"), width, height);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Thumbnails.DATA, file.getPath());
		values.put(MediaStore.Images.Thumbnails.IMAGE_ID, imageId);
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values);
		return file;
	}

	public static File writePng(File file, int width, int height) throws IOException {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table media (_id integer primary key autoincrement, _data text,"
				+ " datetaken integer, date_modified integer, bucket_display_name text)");
		db.execSQL("create table thumbnails (_id integer primary key autoincrement, _data text,"
				+ " image_id integer)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return db.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null,
				sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		if ("media".equals(uri.getLastPathSegment())) {
			File file = new File(values.getAsString(MediaStore.Images.Media.DATA));
			row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
			row.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
		}
		return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, row));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
