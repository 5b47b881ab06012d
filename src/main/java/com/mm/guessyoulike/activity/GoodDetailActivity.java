/*
 * Shows the detail page for one product that is passed in the launching Intent. onCreate wires the
 * views, records the product in the view history through DBHelper, and starts ContentTask with the
 * saved user name and a phone number. ContentTask fetches and parses the detail JSON off the main
 * thread, then onPostExecute swaps the progress bar for the scroll view and hands the result to
 * updateUI, which fills the price, the text, the related-goods list and the main image. Clicks go
 * to the login, more-images or web page screens; a collect request runs CollectTask, whose result
 * code picks a toast. Session values such as login state, user id and sid come from the
 * GuessYouLikeApplication map.
 */
package com.mm.guessyoulike.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dodowaterfall.widget.ScaleImageView;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.example.waterfall.R;
import com.mm.guessyoulike.model.BasePackage;
import com.mm.guessyoulike.model.Good;
import com.mm.guessyoulike.model.GoodDetail;
import com.mm.guessyoulike.util.DBHelper;
import com.mm.guessyoulike.util.Constants;
import com.mm.guessyoulike.util.NetworkHelper;
import com.mm.guessyoulike.util.PictureUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodDetailActivity extends Activity implements View.OnClickListener {
	private static final String TAG = GoodDetailActivity.class.getSimpleName();
	private ImageFetcher mImageFetcher;
	private TextView mBack = null;
	private ScaleImageView mPic = null;
	private TextView mPrice = null;
	private TextView mContent = null;
	private MoreAdapter mAdapter = null;
	private ListView mAdapterView = null;
	private ScrollView mScrollView = null;
	private LinearLayout mLinearLayout = null;
	private ProgressBar mProgress = null;
	/**
	 * Read only as a status check in addContentToUI; the task that is executed there is a separate
	 * instance.
	 */
	private ContentTask mTask = new ContentTask(this);
	private Good mGood = null;
	private TextView mCollect = null;
	private TextView mMorePic = null;
	private TextView mGotoTaobao = null;
	/**
	 * Replaced by each new CollectTask in collect, so its status tracks the latest request and a
	 * second tap is ignored while that request is RUNNING.
	 */
	private CollectTask mCollectTask = new CollectTask(this);
	private DBHelper mDbHelper = new DBHelper(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.good_detail);
		// One fetcher serves both the main picture in updateUI and every row image in MoreAdapter.
		this.mImageFetcher = new ImageFetcher(this, 600);
		Intent intent = getIntent();
		// The caller must supply a Serializable "good" extra, because later code calls getId and
		// getWebsite on it without a null check.
		mGood = (Good) intent.getSerializableExtra("good");

		mBack = (TextView) findViewById(R.id.good_detail_back);
		mBack.setOnClickListener(this);
		mPic = (ScaleImageView) findViewById(R.id.pic);
		mPic.setOnClickListener(this);
		mPrice = (TextView) findViewById(R.id.cost);
		mContent = (TextView) findViewById(R.id.content);

		mAdapterView = (ListView) findViewById(R.id.listView);
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mAdapter = new MoreAdapter(this, mAdapterView);
		mCollect = (TextView) findViewById(R.id.collect);
		mCollect.setOnClickListener(this);
		mMorePic = (TextView) findViewById(R.id.more_pic);
		mMorePic.setOnClickListener(this);
		mGotoTaobao = (TextView) findViewById(R.id.goto_taobao);
		mGotoTaobao.setOnClickListener(this);
		mLinearLayout = (LinearLayout) findViewById(R.id.detail);
		mLinearLayout.setOnClickListener(this);

		GuessYouLikeApplication app = (GuessYouLikeApplication) getApplication();


		// The product goes into view history before the network request, so it is recorded even if
		// loading fails.
		mDbHelper.saveViewHistory(mGood);

		// Lets the fetcher run its image loads for this screen instead of skipping them.
		mImageFetcher.setExitTasksEarly(false);
		mAdapterView.setAdapter(mAdapter);

		// A non-empty stored "tel" wins; otherwise the device line number is used, which the
		// telephony service may return as null or empty.
		String phoneId = (String) app.get("tel");
		if(TextUtils.isEmpty(phoneId)){
			TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			phoneId = tm.getLine1Number();
		}
		Log.d(TAG, "phoneId="+phoneId);
	
		// The name is "" when the user has never stored one, because the application seeds that
		// key with an empty string.
		addContentToUI(mGood.getId(),(String) app.get("name"),phoneId);
	}

	/**
	 * Runs on the main thread from ContentTask.onPostExecute. The list data is replaced and
	 * notified before the height is measured, so the measure sees the new rows. The picture is
	 * given the screen width and a height from PictureUtil for that width before loadImage, so its
	 * space is reserved before the image arrives. The final scroll to the top undoes any scroll
	 * offset the taller list produced.
	 */
	public void updateUI(GoodDetail result) {
		mPrice.setText("\u00a5"+result.getPrice());
		mContent.setText(result.getContent());
		mAdapter.addItemLast(result.getMore());
		mAdapter.notifyDataSetChanged();
		setListViewHeightBasedOnChildren(mAdapterView); // 设置ListView高度
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		mPic.setImageWidth(width);
		int height = PictureUtil.getHeight(result.getUrl(), width);
		mPic.setImageHeight(height);
		mImageFetcher.loadImage(result.getUrl(), mPic);
		mScrollView.smoothScrollTo(0, 0);

	}

	// 得到商品更多的详细页面
	private void addContentToUI(String goodId,String username,String tel) {
		// The task parameters go in the order url, id, username, tel, which is the order
		// parseGoodDetailJSON reads from params.
		if (mTask.getStatus() != AsyncTask.Status.RUNNING) {
			String url = Constants.URL_BASE + "/good/goodView?";
			Log.d(TAG, "current url:" + url);
			ContentTask task = new ContentTask(this);
			task.execute(url,goodId,username,tel);
		}
	}

	/**
	 * 动态重新设置listview的高度
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// Sums the height of every row so the ListView, nested in a ScrollView, can show all rows
		// at once and let the outer view do the scrolling. For example, three rows of 60 px with a
		// 2 px divider give 180 + 2 × 2 = 184 px.
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		// Back finishes the activity. Collect sends a logged-in user's stored userId to collect
		// and sends everyone else to the login screen. The other buttons open the image or web
		// page screens for this good.
		int id = v.getId();
		if (id == R.id.good_detail_back) {
			finish();
		} else if (id == R.id.collect) {
			GuessYouLikeApplication application = (GuessYouLikeApplication) getApplication();

			Boolean active = (Boolean) application.get("active");
			Boolean login = (Boolean) application.get("login");
			Log.d(TAG, "onResume,login=" + login+"#active="+active);		
			if (login) {
				String userId=(String) application.get("userId");
				collect(userId,mGood.getId());

			} else {
				Intent intent = new Intent(GoodDetailActivity.this, LoginAcitivity.class);
				startActivity(intent);
			}

		} else if (id == R.id.more_pic) {
			Intent intent = new Intent(GoodDetailActivity.this, MoreImgActivity.class);
			intent.putExtra("goodId", mGood.getId());
			startActivity(intent);
		} else if (id == R.id.goto_taobao || id == R.id.detail || id ==R.id.pic) {
			Intent intent = new Intent(GoodDetailActivity.this, TaoBaoActivity.class);
			intent.putExtra("goodId", mGood.getId());
			intent.putExtra("website", mGood.getWebsite());
			startActivity(intent);
		}

	}

	/**
	 * Adapter for the related goods of the detail response. Its contents are replaced, not
	 * appended, by each addItemLast call.
	 */
	public class MoreAdapter extends BaseAdapter {
		private Context mContext;
		private LinkedList<Good> mInfos;
		private ListView mListView;

		public MoreAdapter(Context context, ListView listView) {
			mContext = context;
			mInfos = new LinkedList<Good>();
			mListView = listView;
		}

		class ViewHolder { // 自定一个ViewHolder类
			ScaleImageView image;
			TextView price;
			TextView sell;
			ImageView arrow;
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// position ：当前项的Index
			// convertView : 当前项的View对象,初始化的时候是空
			// parent : 父层对象,指ListView自身

			final Good info = mInfos.get(position);

			// A new row is inflated only when no recycled view is supplied. The holder is cached
			// in the tag so recycled rows skip findViewById.
			if (convertView == null) { // 首先判断convertView是否为空.为空说明第一次加载,需要初始化
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.good_detail_list_item, null);

				ViewHolder holder = new ViewHolder();
				holder.image = (ScaleImageView) convertView.findViewById(R.id.image);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.sell = (TextView) convertView.findViewById(R.id.sell);
				holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
				convertView.setTag(holder); // 初始化完成之后,设置holder对象
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// Thumbnails have a fixed height of 45, and PictureUtil derives the width that goes
			// with that height from the image URL.
			holder.image.setImageHeight(45);
			holder.image.setImageWidth(PictureUtil.getWidth(info.getImgUrl(), 45));

			holder.price.setText("\u00a5"+info.getPrice());

			mImageFetcher.loadImage(info.getImgUrl(), holder.image);
			holder.sell.setText(info.getName());

			holder.arrow.setImageResource(R.drawable.same_design_arrow);



			// The listener is set again on every bind, so a recycled row opens the good now at
			// this position, captured in the final info.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					Intent intent = new Intent(GoodDetailActivity.this, TaoBaoActivity.class);
					intent.putExtra("goodId", info.getId());
					intent.putExtra("website", info.getWebsite());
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
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		/**
		 * Clears before adding, so repeated calls leave only the latest list.
		 */
		public void addItemLast(List<Good> datas) {
			mInfos.clear();			
			mInfos.addAll(datas);
		}

	}

	// 异步封装请求
	private class ContentTask extends AsyncTask<String, Integer, GoodDetail> {
		private Context mContext;

		public ContentTask(Context context) {
			mContext = context;
		}

		@Override
		protected GoodDetail doInBackground(String... params) {
			try {
				// An IOException that escapes here yields a null result for onPostExecute.
				return parseGoodDetailJSON(params[0], params[1],params[2],params[3]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(GoodDetail result) {
			// Hides the spinner and reveals the content that onPreExecute hid.
			mProgress.setVisibility(View.INVISIBLE);
			mScrollView.setVisibility(View.VISIBLE);
			updateUI(result);
		}

		@Override
		protected void onPreExecute() {
			mScrollView.setVisibility(View.INVISIBLE);
			mProgress.setVisibility(View.VISIBLE);
		}

		/**
		 * A network IOException returns an empty GoodDetail at once. With no connection,
		 * jsonString stays "", and parsing it throws a JSONException, which is caught, so the
		 * GoodDetail comes back unfilled. Only code "10000" fills the fields. For any other code,
		 * more is set to an empty list. The "result" value is itself a JSON string, which is
		 * parsed once for "Good" and once for "RelativeGood".
		 */
		public GoodDetail parseGoodDetailJSON(String url, String id,String username, String tel) throws IOException {
			GoodDetail goodDetail = new GoodDetail();
			List<Good> more = new ArrayList<Good>();
			String jsonString = "";
			if (NetworkHelper.checkConnection(mContext)) {
				try {
					jsonString = NetworkHelper.getGoodDetail(url, id,username,tel);
				} catch (IOException e) {
					Log.e("IOException is : ", e.toString());
					e.printStackTrace();
					return goodDetail;
				}
			}
			if (jsonString != null) {
				try {
					Log.d(TAG, jsonString);
					JSONObject json = new JSONObject(jsonString);
					BasePackage obj = new BasePackage();

					obj.setCode(json.isNull("code") ? "" : json.getString("code"));
					obj.setMessage(json.isNull("message") ? "" : json.getString("message"));
					obj.setResult(json.isNull("result") ? "" : json.getString("result"));
					if (!TextUtils.isEmpty(obj.getCode()) && "10000".equals(obj.getCode())) {
						JSONObject good = new JSONObject(obj.getResult()).getJSONObject("Good");
						goodDetail.setPrice(good.isNull("price") ? "" : good.getString("price"));
						goodDetail.setContent(good.isNull("content") ? "" : good.getString("content"));
						goodDetail.setUrl(good.isNull("picUrl") ? "" : good.getString("picUrl"));
						JSONArray relativeGood = new JSONObject(obj.getResult()).getJSONArray("RelativeGood");
						for (int i = 0; i < relativeGood.length(); i++) {
							JSONObject relativeJsonObject = relativeGood.getJSONObject(i);
							Good good2 = new Good();
							good2.setId(relativeJsonObject.isNull("id") ? "" : relativeJsonObject.getString("id"));
							good2.setImgUrl(relativeJsonObject.isNull("picUrl") ? "" : relativeJsonObject.getString("picUrl"));
							good2.setPrice(relativeJsonObject.isNull("price") ? "" : relativeJsonObject.getString("price"));
							String name = relativeJsonObject.isNull("goodName") ? "" : relativeJsonObject.getString("goodName");
							// Names longer than 20 characters are cut to their first 20, so a
							// 25-character name keeps 20.
							if (!TextUtils.isEmpty(name) && name.length() > 20) {
								name = name.substring(0, 20);
							}
							good2.setName(name);
							good2.setWebsite(relativeJsonObject.isNull("website") ? "" : relativeJsonObject.getString("website"));
							Log.d(TAG, good2.toString());
							more.add(good2);
						}
					}
					goodDetail.setMore(more);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return goodDetail;
		}

	}
	
	/**
	 * The session sid from the application map goes into the query string. The user and good ids
	 * are handed to the task separately, as params in the order parseCollectJSON expects.
	 */
	private void collect(String userId,String goodId) {
		if (mCollectTask.getStatus() != AsyncTask.Status.RUNNING) {

			String sid = (String) ((GuessYouLikeApplication) getApplication()).get("sid");
			String url = Constants.URL_BASE + "/collect/collectCreate?sid="+sid+"&";
			Log.d(TAG, "current url:" + url);
			CollectTask task = new CollectTask(this);
			mCollectTask = task;
			task.execute(url,userId,goodId);
		}
	}
	// 收藏商品
	
	private class CollectTask extends AsyncTask<String, Integer, BasePackage> {
		private Context mContext;

		public CollectTask(Context context) {
			mContext = context;
		}

		@Override
		protected BasePackage doInBackground(String... params) {
			try {
				return parseCollectJSON(params[0],params[1],params[2]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(BasePackage result) {

			// An empty or null code, as after an offline or failed request, shows "collect
			// failed". Any other code but "10000" shows "already collected", and "10000" shows
			// success.
			if (TextUtils.isEmpty(result.getCode())) {
				Toast.makeText(getApplicationContext(), "收藏失败",Toast.LENGTH_SHORT).show();
			} else if (!"10000".equals(result.getCode())) {
				Toast.makeText(getApplicationContext(), "已经收藏",Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Follows the same steps as parseGoodDetailJSON but fills only the code, message and
		 * result envelope. An IOException or no connection leaves obj unset.
		 */
		public BasePackage parseCollectJSON(String url, String userId, String goodId) throws IOException {
			BasePackage obj = new BasePackage();
			String jsonString = "";
			if (NetworkHelper.checkConnection(mContext)) {
				try {
					jsonString = NetworkHelper.collect(url, userId,goodId);
				} catch (IOException e) {
					e.printStackTrace();
					return obj;
				}
			}
			if (jsonString != null) {
				try {
					Log.d(TAG, jsonString);
					JSONObject json = new JSONObject(jsonString);

					obj.setCode(json.isNull("code") ? "" : json.getString("code"));
					obj.setMessage(json.isNull("message") ? "" : json.getString("message"));
					obj.setResult(json.isNull("result") ? "" : json.getString("result"));
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return obj;
		}

	}
}
