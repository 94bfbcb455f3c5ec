package com.belnelia.photoweaver.newsstand;

import android.support.v4.app.Fragment;

/**
 * A tab page of the material store (DLCActivity). Each page says itself how it lines its content up
 * below a header of the given height.
 */
public abstract class ScrollTabHolderFragment extends Fragment {

	public abstract void adjustScroll(int scrollHeight);
}
