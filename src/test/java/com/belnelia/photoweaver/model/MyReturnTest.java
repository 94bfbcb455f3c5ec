/*
 * Checks how MyReturn reads server replies: a nested score object, a server failure with
 * error_msg, a locally built failure, and a body that is not JSON.
 */
package com.belnelia.photoweaver.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyReturnTest {

	@Test
	public void readsScoreFailureAndFailedReturn() {
		MyReturn scored = MyReturn.getReturn("{\"success\":true,\"score\":{\"success\":true,\"score\":10,\"gold\":5,\"levelup\":\"2\"}}");
		assertTrue(scored.success);
		assertTrue(scored.scored);
		assertEquals(10, scored.score);
		assertEquals(5, scored.gold);

		MyReturn failed = MyReturn.getReturn("{\"success\":false,\"error_msg\":\"坏了\"}");
		assertFalse(failed.success);
		assertEquals("坏了", failed.error_msg);

		MyReturn local = MyReturn.getFailedReturn("a\"b");
		// The quote in the message checks that getFailedReturn builds res so that getReturn reads
		// the same text back.
		assertEquals("a\"b", MyReturn.getReturn(local.res).error_msg);
	}

	@Test
	public void aReplyThatIsNotJsonIsAFailure() {
		MyReturn page = MyReturn.getReturn("<html><body>502 Bad Gateway</body></html>");
		// An HTML error page yields success false instead of an exception.
		assertFalse(page.success);
	}
}
