package com.mm.guessyoulike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.dodowaterfall.widget.ScaleImageView;
import com.example.waterfall.R;
import com.haitong.addition.ExitDialog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.mm.guessyoulike.StandIn;
import com.mm.guessyoulike.model.Good;
import com.mm.guessyoulike.util.NetworkHelper;

import me.maxwin.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainScreenTest.ShadowSameTabHost.class)
public class MainScreenTest {

	/** Like a real TabHost, selecting the current tab again changes nothing. */
	@Implements(TabHost.class)
	public static class ShadowSameTabHost extends ShadowTabHost {
		@Implementation
		@Override
		protected void setCurrentTabByTag(String tag) {
			if (!tag.equals(getCurrentTabTag())) {
				super.setCurrentTabByTag(tag);
			}
		}
	}

	private MainInterfaceActivity mActivity;
	private XListView mList;

	@Before
	public void setUp() {
		StandIn.start();
	}

	private void launch() {
		mActivity = Robolectric.buildActivity(MainInterfaceActivity.class).setup().get();
		mList = (XListView) mActivity.findViewById(R.id.list);
		StandIn.waitFor(() -> goods().getCount() == 4);
	}

	private ListAdapter goods() {
		return ((HeaderViewListAdapter) mList.getAdapter()).getWrappedAdapter();
	}

	private String goodId(int position) {
		return ((Good) goods().getItem(position)).getId();
	}

	@Test
	public void goodsOfTheFirstCategoryThenOfTheChosenTab() {
		launch();
		TabHost tabs = (TabHost) mActivity.findViewById(R.id.tabhost);
		assertEquals("1", tabs.getCurrentTabTag());
		assertEquals("1", goodId(0));
		View cell = goods().getView(0, null, mList);
		assertEquals("¥89.00", ((TextView) cell.findViewById(R.id.news_time)).getText());
		final ScaleImageView picture = (ScaleImageView) cell.findViewById(R.id.news_pic);
		StandIn.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
		cell.performClick();
		Good good = (Good) shadowOf(mActivity).getNextStartedActivity()
				.getSerializableExtra("good");
		assertEquals("碎花连衣裙", good.getName());

		tabs.setCurrentTabByTag("3");
		StandIn.waitFor(() -> "13".equals(goodId(0)));
		assertEquals(4, goods().getCount());
	}

	@Test
	public void pullRefreshesAndFooterLoadsMore() {
		launch();
		long time = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			mList.dispatchTouchEvent(MotionEvent.obtain(time, time, actions[i], 50, 10 + 150 * i, 0));
		}
		StandIn.waitFor(() -> goods().getCount() == 6);
		assertEquals("6", goodId(0));
		assertEquals("1", goodId(2));

		((TabHost) mActivity.findViewById(R.id.tabhost)).setCurrentTabByTag("2");
		StandIn.waitFor(() -> "7".equals(goodId(0)) && goods().getCount() == 4);
		View footer = mList.getAdapter().getView(mList.getAdapter().getCount() - 1, null, mList);
		assertEquals("查看更多", ((TextView) footer).getText());
		footer.performClick();
		StandIn.waitFor(() -> goods().getCount() == 6);
		assertEquals("11", goodId(4));
	}

	@Test
	public void shakeVibratesAndShowsRandomGoods() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		launch();
		Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		// the shake's answer replaces the goods with new ones, whatever order it draws
		final Object first = goods().getItem(0);
		float[][] readings = { { 0, 0, 9.8f }, { 0.2f, 0, 9.8f }, { 30, 30, 9.8f } };
		for (float[] values : readings) {
			Thread.sleep(100);
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder(accelerometer, values).build());
			assertEquals(values[0] == 30 ? 250 : 0, shadowOf(vibrator).getMilliseconds());
		}
		StandIn.waitFor(() -> goods().getItem(0) != first);
		assertEquals(4, goods().getCount());
		for (int i = 0; i < goods().getCount(); i++) {
			assertTrue(Integer.parseInt(goodId(i)) <= 6);
		}
	}

	@Test
	public void logsInWithTheStoredNameAndRecordsTheOpen() throws Exception {
		String hash = NetworkHelper.md5(NetworkHelper.md5("secret") + "mia");
		StandIn.signUp("mia", "1390");
		GuessYouLikeApplication app = (GuessYouLikeApplication) RuntimeEnvironment.getApplication();
		app.put("login", false);
		app.put("sid", "");
		assertEquals(hash, app.get("password"));
		launch();
		StandIn.waitFor(() -> (Boolean) app.get("login"));
		assertEquals(32, ((String) app.get("sid")).length());
		assertEquals("0:1390", StandIn.sServer.mOpens.get(0));
	}

	@Test
	public void sideMenuTogglesAndOpensItsEntries() {
		launch();
		SlidingMenu menu = (SlidingMenu) ((ViewGroup) mActivity.findViewById(android.R.id.content))
				.getChildAt(0);
		mActivity.findViewById(R.id.menu).performClick();
		assertTrue(menu.isMenuShowing() && mActivity.findViewById(R.id.login).isShown());
		pressBack();
		assertFalse(menu.isMenuShowing() || mActivity.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ExitDialog);
		int[] entries = { R.id.login, R.id.collect, R.id.score, R.id.view_history,
				R.id.score_exchange, R.id.more };
		Class<?>[] screens = { LoginAcitivity.class, LoginAcitivity.class, LoginAcitivity.class,
				ViewHistoryActivity.class, ScoreExchangeActivity.class, MoreTaoBaoActivity.class };
		for (int i = 0; i < entries.length; i++) {
			mActivity.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(mActivity).getNextStartedActivity()
					.getComponent().getClassName());
		}
	}

	@Test
	public void logoutEndsTheSessionAndRestarts() {
		StandIn.signUp("leo", "");
		launch();
		GuessYouLikeApplication app = (GuessYouLikeApplication) mActivity.getApplication();
		assertTrue(mActivity.findViewById(R.id.logout).getVisibility() == View.VISIBLE);
		mActivity.findViewById(R.id.logout).performClick();
		StandIn.waitFor(mActivity::isFinishing);
		assertFalse((Boolean) app.get("login"));
		assertEquals("", app.get("password"));
		assertEquals(MainInterfaceActivity.class.getName(), shadowOf(mActivity)
				.getNextStartedActivity().getComponent().getClassName());
	}

	/** Presses back as a device does: a key down, then a key up. */
	private void pressBack() {
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backAsksBeforeLeaving() {
		launch();
		for (String answer : new String[] { "取消", "确定" }) {
			pressBack();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertFalse(mActivity.isFinishing());
			ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content))
					.getChildAt(0);
			ViewGroup buttons = (ViewGroup) layout.getChildAt(1);
			View button = buttons.getChildAt("取消".equals(answer) ? 0 : 1);
			assertEquals(answer, ((TextView) button).getText());
			button.performClick();
			assertFalse(dialog.isShowing());
		}
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void newerVersionIsOffered() {
		launch();
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.reset();
		StandIn.sServer.mVersionCode = 1;
		// the update check is answered before the goods, which launch() waits for
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
