package com.pelteren.reebootTest;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * The signed-in screen: four pages, 0 Tab1, 1 Tab2 (profile and settings), 2 Tab3 (start a
 * workout) and 3 Tab4 (activity). The int extra "current_tab" names the page it opens on.
 */
public class TabPage extends FragmentActivity {

	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_page);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Position 0 and any unexpected position fall through to Tab1.
				switch (position) {
				case 1:
					return new Tab2();
				case 2:
					return new Tab3();
				case 3:
					return new Tab4();
				default:
					return new Tab1();
				}
			}

			@Override
			public int getCount() {
				// This count must match the cases in getItem.
				return 4;
			}
		});
		// A missing extra opens page 0. ViewPager clamps an out-of-range value to the first or
		// last page.
		pager.setCurrentItem(getIntent().getIntExtra("current_tab", 0));
	}

	public ViewPager getPager() {
		return pager;
	}
}
