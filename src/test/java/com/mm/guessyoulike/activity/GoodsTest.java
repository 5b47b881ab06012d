package com.mm.guessyoulike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dodowaterfall.widget.ScaleImageView;
import com.example.waterfall.R;
import com.mm.guessyoulike.StandIn;
import com.mm.guessyoulike.model.Good;
import com.mm.guessyoulike.util.Constants;
import com.mm.guessyoulike.util.NetworkHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
	private GuessYouLikeApplication mApp;

	@Before
	public void setUp() {
		StandIn.start();
		mApp = (GuessYouLikeApplication) RuntimeEnvironment.getApplication();
	}

	private static <T extends Activity> T open(Class<T> screen, String goodId, String website) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		Good good = new Good();
		good.setId(goodId);
		good.setName("good " + goodId);
		good.setImgUrl(Constants.URL_BASE + "/pic/g" + goodId + "_0_400_300.png");
		good.setWebsite(website);
		intent.putExtra("good", good).putExtra("goodId", goodId).putExtra("website", website);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static ListAdapter list(Activity activity) {
		// Some screens wrap their adapter for header or footer views and some don't, so it is
		// unwrapped only when wrapped.
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.listView)).getAdapter();
		return adapter instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static boolean shows(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String startedScreen(Activity activity) {
		// Pops the next started intent, so each call consumes one; with none started, getComponent
		// is called on null and throws.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void detailShowsTheGoodAndRelatedGoods() {
		final GoodDetailActivity detail = open(GoodDetailActivity.class, "3", "http://shop.example/item?id=3");
		// Five related goods in the list means the detail reply has been applied.
		StandIn.waitFor(() -> list(detail).getCount() == 5);
		assertEquals("¥59.90", ((TextView) detail.findViewById(R.id.cost)).getText());
		assertEquals("A字高腰半身裙，百搭款", ((TextView) detail.findViewById(R.id.content)).getText());
		final ScaleImageView pic = (ScaleImageView) detail.findViewById(R.id.pic);
		// The picture loads in the background; a BitmapDrawable appears only once it has.
		StandIn.waitFor(() -> pic.getDrawable() instanceof BitmapDrawable);
		View related = list(detail).getView(0, null, (ListView) detail.findViewById(R.id.listView));
		assertEquals("¥89.00", ((TextView) related.findViewById(R.id.price)).getText());
		// The shop button opens the web screen.
		detail.findViewById(R.id.goto_taobao).performClick();
		assertEquals(TaoBaoActivity.class.getName(), startedScreen(detail));
	}

	@Test
	public void viewHistoryListsNewestFirst() {
		ViewHistoryActivity history = Robolectric.buildActivity(ViewHistoryActivity.class)
				.setup().get();
		// With nothing viewed yet, the empty label shows.
		StandIn.waitFor(() -> shows(history, R.id.noHistory));
		// Opening a detail screen records its good in the history; the later one, good 2, is
		// listed first.
		open(GoodDetailActivity.class, "1", "");
		open(GoodDetailActivity.class, "2", "");
		final ViewHistoryActivity later = Robolectric.buildActivity(ViewHistoryActivity.class)
				.setup().get();
		StandIn.waitFor(() -> list(later).getCount() == 2);
		assertEquals("2", ((Good) list(later).getItem(0)).getId());
		// The stored name comes from the Good extra, "good 1" as set in open.
		assertEquals("good 1", ((Good) list(later).getItem(1)).getName());
		assertEquals(View.GONE, later.findViewById(R.id.noHistory).getVisibility());
	}

	@Test
	public void collectNeedsLoginAndTakesAGoodOnce() {
		GoodDetailActivity detail = open(GoodDetailActivity.class, "4", "");
		// Logged out, collecting opens the login screen instead.
		detail.findViewById(R.id.collect).performClick();
		assertEquals(LoginAcitivity.class.getName(), startedScreen(detail));
		StandIn.signUp("coco", "");
		// The same good twice: the first click collects it, the second is refused as already
		// collected.
		detail.findViewById(R.id.collect).performClick();
		StandIn.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.collect).performClick();
		StandIn.waitFor(() -> "已经收藏".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void favouritesPageThroughTheCollection() throws Exception {
		StandIn.signUp("fay", "");
		// The session id goes in the URL query, ending in "&" as NetworkHelper's requests expect.
		String url = Constants.URL_BASE + "/collect/collectCreate?sid=" + mApp.get("sid") + "&";
		// Goods 1 to 5 are collected directly, so the screen has five to page through, four per
		// page.
		for (int id = 1; id <= 5; id++) {
			NetworkHelper.collect(url, (String) mApp.get("userId"), String.valueOf(id));
		}
		final CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup()
				.get();
		StandIn.waitFor(() -> list(collect).getCount() == 4);
		collect.findViewById(R.id.textview).performClick();
		// The footer loads the second page, holding only the fifth good.
		StandIn.waitFor(() -> list(collect).getCount() == 5);
		assertEquals("5", ((Good) list(collect).getItem(4)).getId());
		// A third page is empty, which toasts instead of adding rows.
		collect.findViewById(R.id.textview).performClick();
		StandIn.waitFor(() -> "亲！没有更多收藏了哦！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void favouritesOfAnUnknownSessionAreEmpty() {
		// A session the server doesn't know yields no favourites: the empty label shows and the
		// list stays at zero.
		mApp.put("sid", "gone");
		CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
		StandIn.waitFor(() -> shows(collect, R.id.noCollect));
		assertEquals(0, list(collect).getCount());
	}

	@Test
	public void morePicturesOrTheEmptyLabel() {
		final MoreImgActivity pictures = open(MoreImgActivity.class, "1", "");
		// Good 1 has three extra pictures; good 5 has none, so its screen shows the no-picture
		// label.
		StandIn.waitFor(() -> list(pictures).getCount() == 3);
		assertTrue(((String) list(pictures).getItem(0)).endsWith("/pic/g1_1_400_600.png"));
		final MoreImgActivity none = open(MoreImgActivity.class, "5", "");
		StandIn.waitFor(() -> shows(none, R.id.noPic));
	}

	@Test
	public void taobaoPageLoadsReportsAndGoesBack() {
		String site = "http://shop.example/item?id=6";
		TaoBaoActivity taobao = open(TaoBaoActivity.class, "6", site);
		WebView web = (WebView) taobao.findViewById(R.id.webView);
		// The web screen loads the website extra as it is.
		assertEquals(site, shadowOf(web).getLastLoadedUrl());
		// Opening the page also reports a view, which the server records with the good id first.
		StandIn.waitFor(() -> StandIn.sServer.mViews.size() == 1);
		assertTrue(StandIn.sServer.mViews.get(0).startsWith("6:"));
		// Links inside the page load in the same WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, site + "&more");
		assertEquals(site + "&more", shadowOf(web).getLastLoadedUrl());
		// the host's page loads make the history
		shadowOf(web).pushEntryToHistory(site);
		shadowOf(web).pushEntryToHistory(site + "&more");
		// With history behind it, back steps back in the page and the key is consumed.
		assertTrue(taobao.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		// Without a website the screen finishes at once.
		assertTrue(open(TaoBaoActivity.class, null, null).isFinishing());
	}

	@Test
	public void moreTaobaoSearchesAndOpensChannels() {
		MoreTaoBaoActivity more = Robolectric.buildActivity(MoreTaoBaoActivity.class).setup().get();
		// Empty keywords only toast.
		more.findViewById(R.id.search).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		((EditText) more.findViewById(R.id.keywords)).setText("裙子");
		more.findViewById(R.id.search).performClick();
		// The keywords end up UTF-8 percent-encoded as the q value of the started intent's
		// website.
		assertTrue(shadowOf(more).getNextStartedActivity().getStringExtra("website")
				.endsWith("q=%E8%A3%99%E5%AD%90"));
		// A channel button starts the web screen on that channel's address, here one ending in
		// c=1005.
		more.findViewById(R.id.juhuasuan).performClick();
		Intent channel = shadowOf(more).getNextStartedActivity();
		assertEquals(TaoBaoActivity.class.getName(), channel.getComponent().getClassName());
		assertTrue(channel.getStringExtra("website").endsWith("c=1005"));
	}
}
