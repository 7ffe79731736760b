package com.garlerel.zhwl.view.main;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tab specs to itself and puts the indicators beside the
 * TabWidget; the main tabs need the platform's TabHost (indicators in the TabWidget), so tests that
 * show them use this shadow, which lets every call through to the real code.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** The tab spec as the platform builds it. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
