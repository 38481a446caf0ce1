/*
 * Provides the second child tab's page by inflating its fixed layout and returning it.
 */
package com.pelteren.reebootTest;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentChildTab2 extends Fragment
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Passing false leaves attaching the returned view to the fragment manager.
		return inflater.inflate(R.layout.fragment_fragment_child_tab2, container, false);
	}

}
