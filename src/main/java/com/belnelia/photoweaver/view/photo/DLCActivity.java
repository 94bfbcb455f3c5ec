package com.belnelia.photoweaver.view.photo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.belnelia.photoweaver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材库: the home, theme and mine pages in a pager under their tab titles. The main menu starts it
 * with intent_flag 0 and the editor's drawer with intent_flag 1; either way the pages hand the
 * chosen material to the editor through MyApplication.
 */
public class DLCActivity extends FragmentActivity {

	private ViewPager viewPager = null;
	private ImageView cancelButton = null;

	private List<Fragment> fragmentList = null;
	private String[] titles = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dlc);

		titles = new String[] { getString(R.string.title_dlc_1),
				getString(R.string.title_dlc_2), getString(R.string.title_dlc_3) };
		// The two store fragments keep this activity as their context; the mine page uses its own.
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(HomePageFragment.newInstance(titles[0], this));
		fragmentList.add(ThemeFragment.newInstance(titles[1], this));
		fragmentList.add(new MineFragment());

		viewPager = (ViewPager) findViewById(R.id.dlc_viewPager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return fragmentList.get(position);
			}

			@Override
			public int getCount() {
				return fragmentList.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});

		cancelButton = (ImageView) findViewById(R.id.dlc_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
