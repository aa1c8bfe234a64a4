/*
 * Stand-in for SlidingMenu's SlidingFragmentActivity (the library is not served from a registry).
 * It keeps the menu view beside the content, hidden until toggle() shows it.
 */
package com.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup.LayoutParams;

import org.holoeverywhere.app.Activity;

public class SlidingFragmentActivity extends Activity {

	private View behindView;

	public void setBehindContentView(int layoutResID) {
		behindView = getLayoutInflater().inflate(layoutResID);
		behindView.setVisibility(View.GONE);
		addContentView(behindView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void toggle() {
		behindView.setVisibility(behindView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
