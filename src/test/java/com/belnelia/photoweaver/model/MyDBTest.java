/*
 * Checks MyDB's escape and regain pair, and that Network.insertListTheme keeps one row per theme
 * id.
 */
package com.belnelia.photoweaver.model;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyDBTest {

	@Test
	public void escapeAndRegainRoundTrip() {
		String raw = "a_b'c/[x]%&(y)";
		// Each of _ / [ ] % & ( ) gets a '/' in front and a quote is doubled; for example "/"
		// becomes "//". Regain reverses this, and null escapes to an empty string.
		assertEquals("a/_b''c///[x/]/%/&/(y/)", MyDB.sqliteEscape(raw));
		assertEquals(raw, MyDB.sqliteRegain(MyDB.sqliteEscape(raw)));
		assertEquals("", MyDB.sqliteEscape(null));
	}

	@Test
	public void insertListThemeReplacesRowsById() {
		// Resets the shared MyDB instance before the test writes.
		MyDB.mInstance = null;
		Network network = new Network(RuntimeEnvironment.getApplication());
		Network.Theme first = network.new Theme();
		first.id = 7; first.cover = "http://h/c.png"; first.title = "海_边"; first.flag = 1;
		Network.Theme again = network.new Theme();
		again.id = 7; again.cover = "http://h/d.png"; again.title = "山"; again.flag = 0;
		// Both themes have id 7, and the later one replaces the earlier, so one row holds the
		// second theme's values.
		network.insertListTheme(Arrays.asList(first, again));

		Cursor c = MyDB.getInstance(null).db.rawQuery("select id,cover,title,flag from theme_serial", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// The cover is read back through sqliteRegain, while the title is compared as stored.
		assertEquals("http://h/d.png", MyDB.sqliteRegain(c.getString(1)));
		assertEquals("山", c.getString(2));
		c.close();
	}
}
