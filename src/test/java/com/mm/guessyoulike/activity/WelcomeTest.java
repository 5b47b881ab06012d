package com.mm.guessyoulike.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.example.waterfall.R;
import com.mm.guessyoulike.StandIn;
import com.mm.guessyoulike.util.Constants;
import com.mm.guessyoulike.util.NetworkHelper;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
	@Before
	public void setUp() {
		StandIn.start();
	}

	private static int dot(MainActivity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String startedScreen(MainActivity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstLaunchPagesThenLaterLaunchesGoStraightToGoods() throws Exception {
		Map<String, String> user = new HashMap<String, String>();
		user.put("username", "wen");
		user.put("password", "hash");
		user.put("tel", "1380");
		NetworkHelper.register(Constants.URL_BASE + "/user/userActive?", user);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setLine1Number("1380");

		MainActivity welcome = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandIn.waitFor(() -> "wen".equals(((GuessYouLikeApplication) app).get("name")));
		assertEquals("[1:1380]", StandIn.sServer.mOpens.toString());
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.whatsnew_viewpager);
		pager.setCurrentItem(1);
		assertEquals(R.drawable.page_now, dot(welcome, R.id.page1));
		assertEquals(R.drawable.page, dot(welcome, R.id.page0));
		pager.setCurrentItem(4);
		assertEquals(R.drawable.page_now, dot(welcome, R.id.page6));
		welcome.findViewById(R.id.whats_new_start_btn).performClick();
		assertEquals(MainInterfaceActivity.class.getName(), startedScreen(welcome));
		// the welcome screen is not kept under the main screen
		assertEquals(ActivityInfo.FLAG_NO_HISTORY, app.getPackageManager()
				.getActivityInfo(welcome.getComponentName(), 0).flags & ActivityInfo.FLAG_NO_HISTORY);

		MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(MainInterfaceActivity.class.getName(), startedScreen(later));
		StandIn.settle();
		assertEquals(1, StandIn.sServer.mOpens.size());
	}
}
