/*
 * Lists prizes page by page. GetPrizeTask fetches one page of prize JSON off the main thread and
 * turns it into Prize objects. updateUI appends them to PrizeAdapter and updates the list footer.
 * The next page is requested either by tapping the footer's "more" text or by scrolling to the
 * bottom, and pageId advances with each request. Tapping a prize checks the login flag and
 * compares the stored user score with the prize score before opening PrizeEditActivity with that
 * prize.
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
import com.mm.guessyoulike.model.Prize;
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

public class ScoreExchangeActivity extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener {

	private TextView mNoPrize = null;
	private static final String TAG = ScoreExchangeActivity.class
			.getSimpleName();

	private ImageFetcher mImageFetcher;

	private PrizeAdapter mAdapter = null;

	private ListView mListView = null;

	private GetPrizeTask mTask = new GetPrizeTask(this);

	/**
	 * The next page to request, starting at 1. It is post-incremented whenever a task starts, even
	 * if that request later fails or returns nothing.
	 */
	private int pageId = 1;

	private TextView mBack = null;
	
	private View mFooter = null;
	
	private TextView mMore = null;
	private ProgressBar mProgressBar = null;
	
	/**
	 * Set by onScroll to the position of the last visible row. The footer counts as a row, so this
	 * equals mAdapter.getCount() exactly when the footer is on screen.
	 */
	private int lastVisibleIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.score_exchange);
		mNoPrize = (TextView) findViewById(R.id.noPrize);
		mImageFetcher = new ImageFetcher(this, 240);

		mListView = (ListView) findViewById(R.id.listView);
		
		// The footer is added here, while the adapter is attached only in onResume; older ListView
		// versions require footers to be added before setAdapter.
		mFooter = getLayoutInflater().inflate(R.layout.listview_footer, null);
		mFooter.setOnClickListener(this);
		mMore = (TextView)mFooter.findViewById(R.id.textview);
		mMore.setOnClickListener(this);
		mProgressBar = (ProgressBar) mFooter.findViewById(R.id.progressbar);
		
		mListView.addFooterView(mFooter);
		mListView.setOnScrollListener(this);
		
		mAdapter = new PrizeAdapter(this, mListView);
		mBack = (TextView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		// The first page is requested as soon as the screen is built.
		addPrizeToUI();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.textview:
			// The footer shows its progress bar in place of the "more" text until updateUI
			// restores it.
			mProgressBar.setVisibility(View.VISIBLE);
			mMore.setVisibility(View.GONE);
			addPrizeToUI();
			break;
		}
	}

	/**
	 * The page is appended first, and then one of three cases applies. An empty adapter shows the
	 * no-prize label. An empty page with earlier items drops the footer and says there are no
	 * more. Otherwise the footer text is restored and the list redrawn. A failed request returns
	 * an empty list, so it is treated the same as the end of the list.
	 */
	public void updateUI(List<Prize> list) {
		mAdapter.addItemLast(list);
		if(mAdapter.getCount()==0){
			mNoPrize.setVisibility(View.VISIBLE);
			mListView.removeFooterView(mFooter);
		}else{
			if(list.size()==0){
				mListView.removeFooterView(mFooter);
				Toast.makeText(this, "亲！没有更多礼品了哦！", Toast.LENGTH_SHORT).show();
			}else{
				mProgressBar.setVisibility(View.GONE);
				mMore.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void addPrizeToUI() {
		// Requests made while a page is loading, from a footer tap or a scroll, are dropped.
		if (mTask.getStatus() != AsyncTask.Status.RUNNING) {
			GuessYouLikeApplication app = (GuessYouLikeApplication) getApplication();
			// The session id comes from the store, where sign-up or login puts it.
			String sid = (String) app.get("sid");
			String url = Constants.URL_BASE + "/prize/prizeList?sid=" + sid + "&";
			Log.d(TAG, "current url:" + url);
			GetPrizeTask task = new GetPrizeTask(this);
			mTask = task;
			task.execute(url, (pageId++) + "");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
		// The adapter is attached again on every resume, so items loaded earlier remain in it.
		mListView.setAdapter(mAdapter);
	}

	private class GetPrizeTask extends
			AsyncTask<String, Integer, List<Prize>> {

		private final String TAG = GetPrizeTask.class.getSimpleName();
		private Context mContext;

		public GetPrizeTask(Context context) {
			super();
			this.mContext = context;
		}

		@Override
		protected List<Prize> doInBackground(String... params) {
			return getPrizeList(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(List<Prize> list) {
			updateUI(list);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before each load, hiding the empty-list label until updateUI
			// decides again.
			mNoPrize.setVisibility(View.GONE);
		}

		/**
		 * Never returns null: no connection, a network error, a code other than "10000" or bad
		 * JSON all give an empty list. If a later array entry fails to parse, the prizes already
		 * added are kept.
		 */
		public List<Prize> getPrizeList(String url, String pageId) {

			List<Prize> list = new ArrayList<Prize>();

			String result = null;
			if (NetworkHelper.checkConnection(mContext)) {
				try {
					result = NetworkHelper.getPrize(url, pageId);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (result != null) {
				Log.d(TAG, result);

				try {
					JSONObject jsonObject = new JSONObject(result);
					BasePackage obj = new BasePackage();
					obj.setCode(jsonObject.isNull("code") ? "" : jsonObject
							.getString("code"));
					obj.setMessage(jsonObject.isNull("message") ? ""
							: jsonObject.getString("message"));
					obj.setResult(jsonObject.isNull("result") ? ""
							: jsonObject.getString("result"));

					if (!TextUtils.isEmpty(obj.getCode())) {
						if ("10000".equals(obj.getCode())) {

							try {
								JSONObject resultObject = new JSONObject(
										obj.getResult());

								JSONArray messageJsonArray = resultObject
										.getJSONArray("Prize.list");
								for (int i = 0; i < messageJsonArray.length(); i++) {

									JSONObject infoObject = messageJsonArray
											.getJSONObject(i);
									Prize prize = new Prize();
									prize.setId(infoObject.isNull("id") ? ""
											: infoObject.getString("id"));
									prize.setContent(infoObject.isNull("content") ? ""
											: infoObject.getString("content"));
									prize.setNumber(infoObject.isNull("number") ? ""
											: infoObject.getString("number"));
									prize.setScore(infoObject.isNull("score") ? ""
											: infoObject.getString("score"));
									prize.setPrizeName(infoObject
											.isNull("prizeName") ? "" : infoObject
											.getString("prizeName"));
									prize.setPicUrl(infoObject.isNull("picUrl") ? ""
											: infoObject.getString("picUrl"));

									Log.d(TAG, prize.toString());
									list.add(prize);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return list;
		}
	}

	public class PrizeAdapter extends BaseAdapter {

		private Context mContext;
		private LinkedList<Prize> mInfos;
		private ListView mListView;

		public PrizeAdapter(Context context, ListView listView) {
			mContext = context;
			mInfos = new LinkedList<Prize>();
			this.mListView = listView;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Declared final so the click listener created below can capture the prize for this
			// row.
			final Prize prize = mInfos.get(position);

			// Rows are inflated once and their child views cached in a ViewHolder tag, so a
			// recycled row skips the findViewById calls.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(parent
						.getContext());
				convertView = inflater.inflate(R.layout.prize_list_item, null);
				ViewHolder holder = new ViewHolder();
				holder.image = (ScaleImageView) convertView
						.findViewById(R.id.image);
				holder.score = (TextView) convertView.findViewById(R.id.price);
				holder.name = (TextView) convertView.findViewById(R.id.sell);
				holder.number = (TextView) convertView
						.findViewById(R.id.number);
				holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// Row images have a fixed height of 85, and their width is taken from
			// PictureUtil.getWidth using the picture URL and that same target.
			int targetWidth = 85;
			holder.image.setImageWidth(PictureUtil.getWidth(prize.getPicUrl(),
					targetWidth));
			holder.image.setImageHeight(targetWidth);
			holder.score.setText(prize.getScore() + "积分");
			mImageFetcher.loadImage(prize.getPicUrl(), holder.image);
			holder.name.setText(prize.getPrizeName());
			holder.number.setText("剩余" + prize.getNumber() + "份");
			holder.arrow.setImageResource(R.drawable.same_design_arrow);
			// A new listener is attached on every bind, so a recycled row always acts on the prize
			// it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GuessYouLikeApplication app = (GuessYouLikeApplication) getApplication();
					Boolean loginFlag = (Boolean) app.get("login");
					if (!loginFlag) {
						Toast.makeText(getApplicationContext(), "亲！请先登录！",
								Toast.LENGTH_SHORT).show();
					} else {
						String score = (String) app.get("score");
						try {
							// A non-numeric user or prize score throws and is reported as "not
							// enough points". For example, a user score of "120" against a prize
							// of "100" opens the editor, while "80" shows the toast.
							int userScore = Integer.parseInt(score);
							int pScore = Integer.parseInt(prize.getScore());
							if (userScore >= pScore) {
								Intent intent = new Intent(
										ScoreExchangeActivity.this,
										PrizeEditActivity.class);
								Bundle bundle = new Bundle();
								// The prize travels to PrizeEditActivity as a Serializable extra
								// under the key "prize".
								bundle.putSerializable("prize", prize);
								intent.putExtras(bundle);
								startActivity(intent);
							} else {
								Toast.makeText(getApplicationContext(), "积分不够",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "积分不够",
									Toast.LENGTH_SHORT).show();
						}
					}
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
		 * Appends without notifying the list; updateUI calls notifyDataSetChanged only when the
		 * page was non-empty.
		 */
		public void addItemLast(List<Prize> datas) {
			mInfos.addAll(datas);
		}

		class ViewHolder {
			ScaleImageView image;
			TextView score;
			TextView name;
			TextView number;
			ImageView arrow;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page loads only once scrolling stops with the footer as the last visible row.
		// For example, with 10 prizes (rows 0–9, footer at 10), stopping with rows 5–10 on screen
		// gives 10 == getCount().
		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			if(lastVisibleIndex==mAdapter.getCount()){
				mProgressBar.setVisibility(View.VISIBLE);
				mMore.setVisibility(View.GONE);
				Log.d(TAG,"当滑到底部时自动加载");
				addPrizeToUI();
			}
		}		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, firstVisibleItem 5 and visibleItemCount 6 give 5 + 6 − 1 = 10.
		lastVisibleIndex = firstVisibleItem+visibleItemCount-1;
	}
}
