/*
 * Shows the signed-in user's collected goods as a paged list. onCreate builds the list, its footer
 * and the adapter, then requests the first page. Each request runs a CollectTask that reads userId
 * and sid from the application object. The task downloads and parses one page off the UI thread
 * and passes the goods to updateUI. Further pages come from tapping the footer text or from the
 * scroll stopping at the bottom. A request that arrives while a task is running is dropped.
 */
package com.mm.guessyoulike.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dodowaterfall.widget.ScaleImageView;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.example.waterfall.R;
import com.mm.guessyoulike.model.BasePackage;
import com.mm.guessyoulike.model.Good;
import com.mm.guessyoulike.util.Constants;
import com.mm.guessyoulike.util.NetworkHelper;
import com.mm.guessyoulike.util.PictureUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectActivity extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener {

	private static final String TAG = CollectActivity.class.getSimpleName();

	//无收藏时使用
	private TextView mNoCollect = null;

	private ImageFetcher mImageFetcher;

	private CollectAdapter mAdapter = null;
	private ListView mListView = null;
	/**
	 * Starts as a task that has never run, so addGoodToUI can check its status before the first
	 * fetch. Each request replaces it with a fresh task because an AsyncTask can be executed only
	 * once.
	 */
	private CollectTask mTask = new CollectTask(this);

	/**
	 * Page number for the next request, post-incremented when the request is sent: the first call
	 * asks for page 1, the next for page 2. It advances before the result is known.
	 */
	private int pageId = 1;

	// 返回
	private TextView mBack = null;
	private View mFooter = null;

	private TextView mMore = null;

	private ProgressBar mProgressBar = null;

	/**
	 * Adapter position of the last visible row, set by onScroll. The footer sits at position
	 * getCount(), so equality means the footer is on screen.
	 */
	private int lastVisibleIndex = 0;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect);

		mNoCollect = (TextView) findViewById(R.id.noCollect);
		// 创建一个支持异步加载图片的ImageFetcher对象
		mImageFetcher = new ImageFetcher(this, 240);

		mListView = (ListView) findViewById(R.id.listView);
		// The footer holds the "more" text and a progress bar, swapped so only one shows at a
		// time. It is added here, before onResume attaches the adapter.
		mFooter = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		mMore = (TextView) mFooter.findViewById(R.id.textview);
		mMore.setOnClickListener(this);
		mProgressBar = (ProgressBar) mFooter.findViewById(R.id.progressbar);
		mListView.addFooterView(mFooter);
		mListView.setOnScrollListener(this);
		mAdapter = new CollectAdapter(this, mListView);

		addGoodToUI();

		mBack = (TextView) findViewById(R.id.back);
		mBack.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Runs on the UI thread from onPostExecute. It distinguishes three cases. No goods at all
	 * shows the empty notice and drops the footer. An empty page after earlier pages drops the
	 * footer and toasts that there are no more. Otherwise the footer text is restored. A failed
	 * fetch also arrives here as an empty list, so it takes one of the first two paths.
	 */
	public void updateUI(List<Good> datas) {
		mAdapter.addItemLast(datas);
		if (mAdapter.getCount() == 0) {
			mNoCollect.setVisibility(View.VISIBLE);
			mListView.removeFooterView(mFooter);
		} else if (datas.size() == 0) {
			mListView.removeFooterView(mFooter);
			Toast.makeText(this, "亲！没有更多收藏了哦！", Toast.LENGTH_SHORT).show();
		} else {
			mProgressBar.setVisibility(View.GONE);
			mMore.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
		}

	}

	private void addGoodToUI() {

		// Keeps a footer tap and an idle scroll from starting two overlapping fetches.
		if (mTask.getStatus() == AsyncTask.Status.RUNNING)
			return;
		GuessYouLikeApplication app = (GuessYouLikeApplication) getApplication();
		String userId = (String) app.get("userId");
		String sid = (String) app.get("sid");
		String url = Constants.URL_BASE + "/collect/collectList?sid="
				+ sid + "&";
		Log.d(TAG, "current url:" + url);
		mTask = new CollectTask(this);
		// Arguments are passed in the order doInBackground expects: url, userId, page.
		mTask.execute(url, userId, String.valueOf(pageId++));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;

		case R.id.textview:
			mProgressBar.setVisibility(View.VISIBLE);
			mMore.setVisibility(View.GONE);
			addGoodToUI();
			break;

		default:
			break;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when scrolling has stopped with the footer visible. Example: with 10 goods
		// the footer is at position 10. If the first visible row is 5 and 6 rows are visible, then
		// 5+6-1 = 10, which matches the count, so the next page is requested.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == mAdapter.getCount()) {
			mProgressBar.setVisibility(View.VISIBLE);
			mMore.setVisibility(View.GONE);
			Log.d(TAG, "当滑到底部时自动加载");
			addGoodToUI();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	public class CollectAdapter extends BaseAdapter {

		private LinkedList<Good> mInfos;
		private ListView mListView;
		private Context mContext;

		public CollectAdapter(Context context, ListView listview) {
			mContext = context;
			mInfos = new LinkedList<Good>();
			mListView = listview;

		}

		/**
		 * Reuses convertView through its ViewHolder. Each row gets the good's image, price, name,
		 * a fixed arrow and a click handler.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final Good good = mInfos.get(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.view_history_list_item, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.image = (ScaleImageView) convertView
						.findViewById(R.id.image);
				viewHolder.price = (TextView) convertView
						.findViewById(R.id.price);
				viewHolder.sell = (TextView) convertView.findViewById(R.id.sell);
				viewHolder.arrow = (ImageView) convertView
						.findViewById(R.id.arrow);
				convertView.setTag(viewHolder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();

			int pictureWidth = 85;

			// The height is fixed at 85. PictureUtil derives the matching width from the image
			// URL, so the ScaleImageView has its size before the bitmap arrives.
			int width = PictureUtil.getWidth(good.getImgUrl(), pictureWidth);

			holder.image.setImageWidth(width);
			holder.image.setImageHeight(pictureWidth);
			holder.price.setText("¥" + good.getPrice());
			mImageFetcher.loadImage(good.getImgUrl(), holder.image);

			holder.sell.setText(good.getName());
			holder.arrow.setImageResource(R.drawable.same_design_arrow);
			// A new listener is attached on every bind, so a recycled row opens the good it
			// currently shows. The good's id and website are passed to TaoBaoActivity.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CollectActivity.this,
							TaoBaoActivity.class);
					intent.putExtra("goodId", good.getId());
					intent.putExtra("website", good.getWebsite());
					startActivity(intent);
				}
			});
			return convertView;
		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * 添加数据到后面
		 */
		public void addItemLast(List<Good> datas) {
			// Appends in server order, so earlier pages stay above later ones.
			mInfos.addAll(datas);
		}

		class ViewHolder {
			ScaleImageView image;
			TextView price;
			TextView sell;
			ImageView arrow;
		}

	}

	/**
	 * Runs one page fetch. Its params are the URL, the user id and the page number as a string.
	 */
	private class CollectTask extends AsyncTask<String, Integer, List<Good>> {
		private final String TAG = CollectTask.class.getSimpleName();

		private Context mContext;

		public CollectTask(Context context) {
			super();
			mContext = context;
		}

		@Override
		protected List<Good> doInBackground(String... params) {
			return getCollectList(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(List<Good> result) {
			updateUI(result);
		}

		@Override
		protected void onPreExecute() {
			// Hides the empty notice while loading, so an earlier "no collections" state does not
			// persist behind new results.
			mNoCollect.setVisibility(View.GONE);
		}

		/**
		 * 
		 * @param serviceUrl
		 * @param userId
		 * @param pageId
		 * @return list of goods
		 */
		public List<Good> getCollectList(String serviceUrl, String userId,
				String pageId) {

			List<Good> goodSet = new ArrayList<Good>();

			String json = null;

			if (NetworkHelper.checkConnection(mContext)) {
				try {
					json = NetworkHelper.getCollect(serviceUrl, userId, pageId);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (json != null) {
				Log.d(TAG, json);
				try {
					JSONObject obj = new JSONObject(json);

					BasePackage basePackage = new BasePackage();

					basePackage
							.setCode(obj.isNull("code") ? "" : obj
									.getString("code"));
					basePackage.setMessage(obj.isNull("message") ? "" : obj
							.getString("message"));
					basePackage.setResult(obj.isNull("result") ? "" : obj
							.getString("result"));

					// Only the exact code "10000" counts as success. A missing or null code is
					// stored as "" and also yields an empty list.
					if (TextUtils.isEmpty(basePackage.getCode())
							|| !"10000".equals(basePackage.getCode())) {
						return goodSet;
					}

					// 获取result
					try {
						// The "result" field is a string that holds nested JSON, so it is parsed a
						// second time to reach the collectGoodList array.
						obj = new JSONObject(basePackage.getResult());
						JSONArray array = obj.getJSONArray("collectGoodList");

						JSONObject subJsonObject;
						Good good;
						// 获取收藏列表
						for (int i = 0; i < array.length(); i++) {
							subJsonObject = array.getJSONObject(i);
							good = new Good();
							// Null or absent fields become "", so the adapter never sets null text
							// or loads a null URL.
							good.setId(subJsonObject.isNull("id") ? ""
									: subJsonObject.getString("id"));
							// 图片地址
							good.setImgUrl(subJsonObject.isNull("picUrl") ? ""
									: subJsonObject.getString("picUrl"));
							good.setPrice(subJsonObject.isNull("price") ? ""
									: subJsonObject.getString("price"));
							good.setName(subJsonObject.isNull("goodName") ? ""
									: subJsonObject.getString("goodName"));
							good.setWebsite(subJsonObject.isNull("website") ? ""
									: subJsonObject.getString("website"));
							Log.d(TAG, good.toString());
							goodSet.add(good);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			return goodSet;

		}
	}

}
