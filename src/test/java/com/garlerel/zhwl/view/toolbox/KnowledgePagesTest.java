/*
 * Exercises the toolbox knowledge screens under Robolectric. For six of them, one routine taps an
 * entry of the grid or list and expects a view pager on that same position showing the entry's
 * title; the first Back closes the pager and the second finishes the screen. The claims-process
 * screen is driven through its row views instead. The road-assistance list expands a row in place
 * and dials the number in it. The expected titles are read from the app's own string and array
 * resources, so the tests follow their text when it changes.
 */
package com.garlerel.zhwl.view.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.garlerel.zhwl.R;
import com.garlerel.zhwl.TestSupport;
import com.garlerel.zhwl.view.more.FAQActivity;
import com.garlerel.zhwl.view.more.ProtectionPlanActivity;
import static com.garlerel.zhwl.view.ToolboxScreens.*;

/** The knowledge pages (a grid or list, a tap opens its page, Back returns) and the hotlines. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgePagesTest {

	@Before
	public void setUp() {
		// Each test builds its screen only after this shared device setup.
		TestSupport.setUp();
	}

	/** Opens the screen, taps position, checks the page and its title, presses Back twice. */
	private void opensPageAndComesBack(Class<? extends Activity> screen, int listId, int pagerId, int position,
			int titleId, String title) {
		// setup runs the activity through create, start and resume, so the list and the pager are
		// attached before they are looked up.
		Activity activity = Robolectric.buildActivity(screen, new Intent()).setup().get();
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
		ViewPager pager = (ViewPager) activity.findViewById(pagerId);
		// The pager stays hidden until an entry is tapped.
		assertEquals(View.GONE, pager.getVisibility());

		tap(list, position);
		assertEquals(View.VISIBLE, pager.getVisibility());
		// The list may be GONE or INVISIBLE while a page is open, so only "not visible" is
		// required.
		assertTrue(list.getVisibility() != View.VISIBLE);
		assertEquals(position, pager.getCurrentItem());
		// the pager holds the current page and its neighbours
		boolean found = false;
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Every child is compared and the match is kept with |=, so the current page need not
			// be a particular child; a child without titleId fails with a NullPointerException.
			found |= title.equals(((TextView) pager.getChildAt(i).findViewById(titleId)).getText().toString());
		}
		assertTrue(screen.getSimpleName() + " shows " + title, found);

		// The first Back only closes the pager, and only the second finishes the screen.
		pressBack(activity);
		assertEquals(View.GONE, pager.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertFalse(activity.isFinishing());
		pressBack(activity);
		assertTrue(activity.isFinishing());
	}

	/**
	 * Entry i of a string-array resource; an i past the end throws ArrayIndexOutOfBoundsException.
	 */
	private String array(int id, int i) {
		return RuntimeEnvironment.getApplication().getResources().getStringArray(id)[i];
	}

	private String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void emergencySurvival() {
		opensPageAndComesBack(EmergencySurvivalActivity.class, R.id.emergencySurvivalGridView,
				R.id.emergencySurvivalViewPager, 3, R.id.emergencySurvivalTitleTv, string(R.string.emergencySurvivalTitle04));
	}

	@Test
	public void newTrafficRules() {
		// The new-traffic-rules pages reuse the emergency-survival title view id.
		opensPageAndComesBack(NewTrafficRulesActivity.class, R.id.newTrafficRulesListView,
				R.id.newTrafficRulesViewPager, 4, R.id.emergencySurvivalTitleTv, string(R.string.newTrafficRulesTitle05));
	}

	@Test
	public void repairGuide() {
		// Position 10 is the eleventh tile and is checked against entry 10 of faultTips.
		opensPageAndComesBack(RepairGuideActivity.class, R.id.repairGuideGridView, R.id.repairGuideViewPager, 10,
				R.id.repairGuideTitleTv, array(R.array.faultTips, 10));
	}

	/** The tenth tile opens its page too (it did nothing before). */
	@Test
	public void insuranceKnowledgeTenthTile() {
		opensPageAndComesBack(InsuranceKnowledgeActivity.class, R.id.insuranceKnowledgeGridView,
				R.id.insuranceKnowLedgeViewPager, 9, R.id.insuranceKnowledgeTitleTv, array(R.array.insuranceTypes, 9));
	}

	@Test
	public void faq() {
		opensPageAndComesBack(FAQActivity.class, R.id.faqListView, R.id.faqViewPager, 2, R.id.faqTitleTv,
				array(R.array.FAQArray, 2));
	}

	@Test
	public void protectionPlan() {
		opensPageAndComesBack(ProtectionPlanActivity.class, R.id.protectionPlanListView,
				R.id.protectionPlanViewPager, 1, R.id.protectionPlanTitleTv, array(R.array.protetionPlanQuestionArray, 1));
	}

	/** The claims steps are rows of the screen, not an adapter list. */
	@Test
	public void claimsProcess() {
		Activity activity = Robolectric.buildActivity(ClaimsProcessActivity.class, new Intent()).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.claimsProcessViewPager);
		// The third row opens page 2, because pages count from zero, and one Back brings the rows
		// back without finishing the screen.
		click(activity, R.id.claimsProcessLlv3);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(2, pager.getCurrentItem());
		pressBack(activity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.claimsProcessLlv).getVisibility());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void roadAssistanceOpensARowAndDialsItsNumber() {
		Activity activity = Robolectric.buildActivity(RoadAssistanceActivity.class, new Intent()).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.roadAssistanceLv);
		assertEquals(6, list.getAdapter().getCount());
		// Row 3 is fetched again through getView after the tap, so the check reads what the
		// adapter now renders; row 2 stays collapsed.
		tap(list, 3);
		View row = list.getAdapter().getView(3, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.roadAssistanceDetailsLlv).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.roadAssistanceDetailsLlv)
				.getVisibility());

		// The number in the expanded row starts ACTION_VIEW with a tel: URI.
		row.findViewById(R.id.roadAssistanceNumberTv).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals(Uri.parse("tel:95105988"), dial.getData());

		// A second tap on the same row collapses it again.
		tap(list, 3);
		assertEquals(View.GONE, list.getAdapter().getView(3, null, list).findViewById(R.id.roadAssistanceDetailsLlv)
				.getVisibility());
	}
}
