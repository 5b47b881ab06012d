/*
 * Lists the goods the user has viewed and opens one in TaoBaoActivity when its row is tapped.
 * onCreate starts a ViewHistoryTask that merges the application's in-memory "viewHistoryList" with
 * every row from DBHelper on a background thread. updateUI then swaps that result into
 * ViewHistoryAdapter and shows the empty-history label when nothing came back. Rows fetch their
 * pictures through the shared ImageFetcher, which onResume re-enables before reattaching the
 * adapter.
 */
package com.mm.guessyoulike.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dodowaterfall.widget.ScaleImageView;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.example.waterfall.R;
import com.mm.guessyoulike.model.Good;
import com.mm.guessyoulike.util.DBHelper;
import com.mm.guessyoulike.util.PictureUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ViewHistoryActivity extends Activity implements View.OnClickListener {
	private TextView mNoHistory = null;
	private ViewHistoryAdapter mAdapter = null;
	private ListView mListView = null;
	private ViewHistoryTask mTask = new ViewHistoryTask(this);
	private TextView mBack = null;
	private ImageFetcher mImageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_history);
		mNoHistory = (TextView) findViewById(R.id.noHistory);
		mImageFetcher = new ImageFetcher(this, 240);
		mListView = (ListView) findViewById(R.id.listView);
		mAdapter = new ViewHistoryAdapter(this, mListView);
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

	public void updateUI(List<Good> list) {
		// Only the empty case touches the label; onPreExecute already hid it, so a non-empty
		// result leaves it hidden.
		if (list.size() == 0) {
			mNoHistory.setVisibility(View.VISIBLE);
		}

		mAdapter.addItemLast(list);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 添加商品数据
	 */
	private void addGoodToUI() {
		// Each load runs a freshly created task, since an AsyncTask instance can be executed only
		// once.
		if (mTask.getStatus() != AsyncTask.Status.RUNNING) {
			ViewHistoryTask task = new ViewHistoryTask(this);
			task.execute();
		}
	}

	/**
	 * listView适配器
	 */
	public class ViewHistoryAdapter extends BaseAdapter {
		private LinkedList<Good> mInfos;
		private Context mContext = null;
		private ListView mListView = null;

		public ViewHistoryAdapter(Context context, ListView listView) {
			mContext = context;
			mInfos = new LinkedList<Good>();
			mListView = listView;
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
			// Every row reports the same id, 0.
			return 0;
		}

		public void addItemLast(List<Good> datas) {
			// This replaces the whole contents rather than appending: old goods are cleared first,
			// so a second load does not add to the first.
			mInfos.clear();
			mInfos.addAll(datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Good good = mInfos.get(position);
			ViewHolder holder = null;

			// Inflated rows keep their child views in a ViewHolder tag, so recycled rows skip the
			// findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.view_history_list_item, null);
				holder = new ViewHolder();
				holder.image = (ScaleImageView) convertView
						.findViewById(R.id.image);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.sell = (TextView) convertView.findViewById(R.id.sell);
				holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.price.setText("¥" + good.getPrice());
			// Picture height is fixed at 85 and the width keeps the aspect ratio encoded in the
			// image URL; a 400x300 picture yields 400*85/300 = 113.
			int height = 85;
			holder.image.setImageWidth(PictureUtil.getWidth(good.getImgUrl(),
					height));
			holder.image.setImageHeight(height);
			mImageFetcher.loadImage(good.getImgUrl(), holder.image);
			holder.sell.setText(good.getName());
			holder.arrow.setImageResource(R.drawable.same_design_arrow);
			// The listener is set on every bind, so a recycled row opens the goods it now shows,
			// passing the goodId and website extras that TaoBaoActivity reads.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ViewHistoryActivity.this,
							TaoBaoActivity.class);
					intent.putExtra("goodId", good.getId());
					intent.putExtra("website", good.getWebsite());
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ScaleImageView image;
			TextView price;
			TextView sell;
			ImageView arrow;
		}
	}

	private class ViewHistoryTask extends
			AsyncTask<String, Integer, List<Good>> {
		private final String TAG = ViewHistoryTask.class.getSimpleName();
		private Context mContext = null;

		public ViewHistoryTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			// Hiding the label before loading means it reappears only when updateUI receives an
			// empty list.
			mNoHistory.setVisibility(View.GONE);
		}

		@Override
		protected List<Good> doInBackground(String... arg) {
			return getViewHistoryList();
		}

		@Override
		protected void onPostExecute(List<Good> result) {
			updateUI(result);
		}

		public List<Good> getViewHistoryList() {
			// In-memory history comes first and database rows, newest first, follow; the same
			// goods can appear in both, since nothing here removes duplicates.
			List<Good> list = new ArrayList<Good>();
			list.addAll((ArrayList<Good>) ((GuessYouLikeApplication) getApplication())
					.get("viewHistoryList"));
			DBHelper dbHelper = new DBHelper(getApplicationContext());
			list.addAll(dbHelper.getAllViewHistory());
			return list;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

}
