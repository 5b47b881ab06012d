package com.mm.guessyoulike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.example.waterfall.R;
import com.mm.guessyoulike.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
	@Before
	public void setUp() {
		StandIn.start();
	}

	@Test
	public void firstLaunchPagesAndStartsMainScreen() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandIn.waitFor(() -> StandIn.sServer.mOpens.size() == 1);
		assertTrue(StandIn.sServer.mOpens.get(0).startsWith("1:"));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.whatsnew_viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		pager.setCurrentItem(4);
		activity.findViewById(R.id.whats_new_start_btn).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainInterfaceActivity.class.getName(), next.getComponent().getClassName());
	}
}
