package com.mm.guessyoulike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.waterfall.R;
import com.mm.guessyoulike.StandIn;
import com.mm.guessyoulike.model.Prize;
import com.mm.guessyoulike.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private GuessYouLikeApplication mApp;

	@Before
	public void setUp() {
		StandIn.start();
		mApp = (GuessYouLikeApplication) RuntimeEnvironment.getApplication();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Clicks, then runs the looper until that exact text is the newest toast; an identical older
	 * toast would satisfy it at once, so back-to-back checks use different texts.
	 */
	private static void toasts(Activity activity, int button, String toast) {
		activity.findViewById(button).performClick();
		StandIn.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void loginNeedsBothFieldsAndTheRightPassword() {
		// An empty phone is accepted; signing up leaves the app logged in, so the login flag is
		// cleared by hand before the login screen opens.
		StandIn.signUp("ann", "");
		mApp.put("login", false);
		LoginAcitivity login = Robolectric.buildActivity(LoginAcitivity.class).setup().get();
		// The login screen fills in the name that the registration stored.
		assertEquals("ann", text(login, R.id.name));
		login.findViewById(R.id.login).performClick();
		StandIn.settle();
		// With no password typed, the latest toast is still the registration's.
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		type(login, R.id.password, "wrong");
		toasts(login, R.id.login, "登录失败");
		// A failed login leaves the flag false and the screen open.
		assertFalse((Boolean) mApp.get("login"));
		type(login, R.id.password, "secret");
		toasts(login, R.id.login, "登录成功");
		assertTrue(login.isFinishing() && (Boolean) mApp.get("login"));
	}

	@Test
	public void registerChecksThePasswordAndTheName() {
		RegisterAcitivity register = Robolectric.buildActivity(RegisterAcitivity.class).setup()
				.get();
		type(register, R.id.name, "bob");
		type(register, R.id.password, "secret");
		type(register, R.id.confirm_password, "secreT");
		// The confirmation differs only in case, and that alone is refused.
		toasts(register, R.id.register, "密码不一致");
		// A second register screen signs bob up while the first stays open for the duplicate check
		// below.
		StandIn.signUp("bob", "138");
		assertEquals("bob", mApp.get("name"));
		// New accounts start at 100, stored as the string "100".
		assertEquals("100", mApp.get("score"));
		// With the passwords now matching, only the taken name is left to refuse, and the screen
		// stays open.
		type(register, R.id.confirm_password, "secret");
		toasts(register, R.id.register, "用户已存在");
		assertFalse(register.isFinishing());
	}

	@Test
	public void scoreShowsTheUser() {
		StandIn.signUp("sam", "");
		ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class).setup().get();
		assertEquals("用户 ：sam", text(score, R.id.username));
		assertEquals("积分 ： 100", text(score, R.id.score));
	}

	/**
	 * The list view wraps its adapter for header or footer views, so the prize adapter is
	 * unwrapped to count prizes only.
	 */
	private static ListAdapter prizes(Activity activity) {
		return ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.listView))
				.getAdapter()).getWrappedAdapter();
	}

	private static void tapPrize(Activity activity, int position) {
		// Builds the row view and clicks it, which runs the row's own click handler.
		prizes(activity).getView(position, null, (ListView) activity.findViewById(R.id.listView))
				.performClick();
	}

	@Test
	public void prizeListPagesAndNeedsLoginAndScore() {
		ScoreExchangeActivity list = Robolectric.buildActivity(ScoreExchangeActivity.class)
				.setup().get();
		// The first page holds four prizes; the footer text loads the next page, which brings the
		// fifth.
		StandIn.waitFor(() -> prizes(list).getCount() == 4);
		list.findViewById(R.id.textview).performClick();
		StandIn.waitFor(() -> prizes(list).getCount() == 5);
		tapPrize(list, 0);
		assertEquals("亲！请先登录！", ShadowToast.getTextOfLatestToast());
		StandIn.signUp("pat", "");
		// pat's 100 does not cover prize 4's cost, while prize 0 opens the edit screen with the
		// Prize as a serializable extra.
		tapPrize(list, 4);
		assertEquals("积分不够", ShadowToast.getTextOfLatestToast());
		tapPrize(list, 0);
		Prize prize = (Prize) shadowOf(list).getNextStartedActivity().getSerializableExtra("prize");
		assertEquals("定制马克杯", prize.getPrizeName());
	}

	@Test
	public void exchangeChecksTheFormThenTakesScoreAndStock() {
		StandIn.signUp("eve", "");
		// Built by hand to match the seed's prize 2: 30 score each, 8 in stock.
		Prize prize = new Prize();
		prize.setId("2");
		prize.setScore("30");
		prize.setNumber("8");
		prize.setPicUrl(Constants.URL_BASE + "/pic/p2_0_300_360.png");
		Intent intent = new Intent(mApp, PrizeEditActivity.class).putExtra("prize", prize);
		PrizeEditActivity edit = Robolectric.buildActivity(PrizeEditActivity.class, intent)
				.setup().get();
		int[] fields = { R.id.name, R.id.exchangeCount, R.id.tel, R.id.address, R.id.zipCode };
		String[] missing = { "请填写收货人", "请填写兑换数量", "请填写手机号码", "请填写收货地址", "请填写邮政编码" };
		String[] values = { "eve", "9", "139", "road 1", "100000" };
		// Each round submits with the next field still empty, expects its toast, then fills it, so
		// the five checks run in field order.
		for (int i = 0; i < fields.length; i++) {
			toasts(edit, R.id.submit, missing[i]);
			type(edit, fields[i], values[i]);
		}
		// 9 is more than the stock of 8.
		toasts(edit, R.id.submit, "兑换数量超过剩余礼品总数");
		type(edit, R.id.exchangeCount, "4");
		// 4 × 30 = 120 is more than the score of 100.
		toasts(edit, R.id.submit, "积分不足兑换4份礼品");
		type(edit, R.id.exchangeCount, "2");
		// 2 × 30 = 60 fits: the score drops to 40 and the stock to 6, as the score screen and the
		// prize list then show.
		toasts(edit, R.id.submit, "亲！礼品兑换成功！请注意查收礼品！");
		assertTrue(edit.isFinishing());
		ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class).setup().get();
		assertEquals("积分 ： 40", text(score, R.id.score));
		ScoreExchangeActivity list = Robolectric.buildActivity(ScoreExchangeActivity.class)
				.setup().get();
		StandIn.waitFor(() -> prizes(list).getCount() == 4);
		assertEquals("6", ((Prize) prizes(list).getItem(1)).getNumber());

		// the server checks the score again: the app's 100 is stale, the user has 40
		mApp.put("score", "100");
		edit = Robolectric.buildActivity(PrizeEditActivity.class, intent).setup().get();
		for (int i = 0; i < fields.length; i++) {
			type(edit, fields[i], i == 1 ? "3" : values[i]);
		}
		// 3 × 30 = 90 gets past the app's check against 100, so this failure is the server's
		// answer.
		toasts(edit, R.id.submit, "亲！礼品兑换失败！请稍后再试！");

		// no score stored is no score to spend
		mApp.put("score", "");
		edit = Robolectric.buildActivity(PrizeEditActivity.class, intent).setup().get();
		for (int i = 0; i < fields.length; i++) {
			type(edit, fields[i], i == 1 ? "1" : values[i]);
		}
		// With an empty stored score, even 1 × 30 is refused.
		toasts(edit, R.id.submit, "积分不足兑换1份礼品");
	}
}
