/*
 * Checks MyLayer's undo and redo history: recording a new step after an undo drops the undone
 * step.
 */
package com.belnelia.photoweaver.model;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.graphics.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyLayerTest {

	@Test
	public void aNewStepAfterUndoLeavesNothingToRedo() {
		MyLayer layer = new MyLayer(true, null, MyLayer.MYLAYERVIEW);
		Matrix first = new Matrix();
		layer.setLayerHistory(null, first);
		layer.setLayerHistory(null, new Matrix());
		// With two steps recorded, undo returns the earlier one, first.
		assertSame(first, layer.backLayerHistory().matrix);

		Matrix edit = new Matrix();
		layer.setLayerHistory(null, edit);
		// The undone step belongs to the abandoned branch: redo has nothing left to restore.
		assertThrows(IndexOutOfBoundsException.class, layer::forwardLayerHistory);
		// The step recorded after the undo is now the last history entry.
		assertSame(edit, layer.getLastLayerHistory().matrix);
	}
}
