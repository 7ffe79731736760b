/*
 * Clicks each of the nine tool buttons in turn and checks the activity each one starts, both
 * inside the main tab screen and in the stand-alone tool box screen. The RealTabHost shadows are
 * registered for every test in the class.
 */
package com.garlerel.zhwl.view.toolbox;

import static org.junit.Assert.*;


import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.garlerel.zhwl.*;
import com.garlerel.zhwl.view.AccountBookActivity;
import com.garlerel.zhwl.view.freight.FreightDetailsActivity;
import com.garlerel.zhwl.view.locate.LocateListActivity;
import com.garlerel.zhwl.view.main.MainTabActivity;
import com.garlerel.zhwl.view.main.RealTabHost;

/** The tool box, as the main tab and as a screen of its own: each of the nine tools opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public class ToolBoxTest extends MainAreaSupport {

	// BUTTONS and TOOLS are parallel arrays: button i must start class i, so both change together.
	private static final int[] BUTTONS = { R.id.tool_box_account_btn, R.id.tool_box_freight_btn,
			R.id.tool_box_locate_btn, R.id.tool_box_petroleum_price_btn, R.id.tool_box_road_assistance_btn,
			R.id.tool_box_emergency_survival_btn, R.id.tool_box_new_traffic_rules_btn, R.id.tool_box_repair_guide_btn,
			R.id.tool_box_insurance_knowledge_btn };

	private static final Class<?>[] TOOLS = { AccountBookActivity.class, FreightDetailsActivity.class,
			LocateListActivity.class, PretroleumPriceActivity.class, RoadAssistanceActivity.class,
			EmergencySurvivalActivity.class, NewTrafficRulesActivity.class, RepairGuideActivity.class,
			InsuranceKnowledgeActivity.class };

	// Each click is checked right after it is made, so a button that starts the wrong screen fails
	// at its own index.
	private static void eachToolOpens(Activity activity) {
		for (int i = 0; i < BUTTONS.length; i++) {
			click(activity, BUTTONS[i]);
			assertEquals(TOOLS[i].getName(), started(activity));
		}
	}

	@Test
	public void toolBoxTabOpensEachTool() {
		MainTabActivity activity = open(MainTabActivity.class, new Intent(app, MainTabActivity.class));
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		TestSupport.idle();
		eachToolOpens(activity);
	}

	@Test
	public void toolBoxScreenOpensEachTool() {
		eachToolOpens(open(ToolBoxActivity.class, new Intent(app, ToolBoxActivity.class)));
	}
}
