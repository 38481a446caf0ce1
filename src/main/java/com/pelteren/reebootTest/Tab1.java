/*
 * Builds a nested tab host with two child fragment tabs, tagged "child1" and "child2".
 */
package com.pelteren.reebootTest;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * First page of the tab page: a tab host with the two child tabs.
 */
public class Tab1 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab1, container, false);
		FragmentTabHost tabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
		// Nested tabs must use the child fragment manager so that their fragments live inside this
		// one; realtabcontent is the container they are shown in.
		tabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
		tabHost.addTab(tabHost.newTabSpec("child1").setIndicator("First"), FragmentChildTab1.class, null);
		tabHost.addTab(tabHost.newTabSpec("child2").setIndicator("Second"), FragmentChildTab2.class, null);
		return view;
	}
}
