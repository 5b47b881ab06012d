/*
 * Lists the large pictures of one good, named by the "goodId" intent extra, as full-width images
 * in a ListView. onCreate sends the good id and the stored user name to the big-picture endpoint
 * in a background task. The task turns a reply coded 10000 into a list of picture URLs, and
 * updateUI replaces the adapter's contents with it, showing a no-picture label when the list is
 * empty. Each row sizes its ScaleImageView from the screen width and a height from PictureUtil,
 * then ImageFetcher loads the URL into it.
 */
package com.mm.guessyoulike.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dodowaterfall.widget.ScaleImageView;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.example.waterfall.R;
import com.mm.guessyoulike.model.BasePackage;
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

public class MoreImgActivity extends Activity implements View.OnClickListener{
	private static final String TAG = MoreImgActivity.class.getSimpleName();
	
	private ImageFetcher mImageFetcher;
	private TextView mBack = null;
	private TextView mNoPic = null;
	private MoreImgAdapter mAdapter = null;
	private ListView mListView = null;
	/**
	 * Starts as an unexecuted task so the RUNNING check in addImgToUI works; each request replaces
	 * it, since an AsyncTask runs only once.
	 */
	private MoreImgTask mTask = new MoreImgTask(this);
	/**
	 * Screen width in pixels, set in onCreate before any row is built; every row image is sized to
	 * it.
	 */
	private int width = 0;
	private String goodId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_pic);
		
		mBack = (TextView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		width = displaymetrics.widthPixels;
		mImageFetcher = new ImageFetcher(this, 480);
		mImageFetcher.setExitTasksEarly(false);
		mNoPic = (TextView) findViewById(R.id.noPic);
		mListView = (ListView) findViewById(R.id.listView);
		mAdapter = new MoreImgAdapter(this);
		mListView.setAdapter(mAdapter);
		
		goodId =  getIntent().getStringExtra("goodId");
		String username = (String)((GuessYouLikeApplication)getApplication()).get("name");
		addImgToUI(goodId,username);
	}
	
	public void updateUI(List<String> list){
		// An empty list, which is what any network or parse failure yields, reveals the no-picture
		// label that onPreExecute hid.
		if(list.size() == 0){
			mNoPic.setVisibility(View.VISIBLE);
		}
		// addItemLast replaces rather than appends, so the list shows only the latest result.
		mAdapter.addItemLast(list);
		mAdapter.notifyDataSetChanged();
	}

	private void addImgToUI(String goodId, String username) {
		if(mTask.getStatus() != AsyncTask.Status.RUNNING){
			String sid = (String)((GuessYouLikeApplication)getApplication()).get("sid");
			String url = Constants.URL_BASE + "/good/goodBigPic?sid="+sid+"&";    
			Log.d(TAG, "current url:" + url);  
			MoreImgTask task = new MoreImgTask(this);
			mTask = task;
			task.execute(url,goodId,username);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back){
			finish();
		}
	}

	public class MoreImgAdapter extends BaseAdapter {
		private Context mContext;
		private LinkedList<String> mInfos;

		public MoreImgAdapter(Context context) {
			this.mContext = context;
			this.mInfos = new LinkedList<String>();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String info = mInfos.get(position);	
			ViewHolder holder;
			// Rows are recycled: a view and holder are created only when convertView is null;
			// otherwise the holder stored as its tag is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_pic_list_item, null);
				holder = new ViewHolder();
				holder.image = (ScaleImageView)convertView.findViewById(R.id.image);	
				convertView.setTag(holder);
			}
			
			holder = (ViewHolder) convertView.getTag();
			holder.image.setImageWidth(width);
			// The height comes from the URL and the screen width via PictureUtil, so the row has
			// its size before the image loads.
			int height = PictureUtil.getHeight(info, width);
			holder.image.setImageHeight(height);
			mImageFetcher.loadImage(info, holder.image);
			return convertView;
		}
		
		class ViewHolder{		
			ScaleImageView image;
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

		public void addItemLast(List<String> datas) {
			// Clears before adding, so each call replaces the whole list with datas.
			mInfos.clear();
			mInfos.addAll(datas);
		}
	}
	
	private class MoreImgTask extends AsyncTask<String, Integer, List<String>> {
		private final String TAG = MoreImgTask.class.getSimpleName();
		private Context mContext;
		public MoreImgTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request, hiding the no-picture label until updateUI
			// decides again.
			mNoPic.setVisibility(View.GONE);
		}

		@Override
		protected List<String> doInBackground(String... params) {
		  return getMorePicList(params[0],params[1],params[2]);
		}
		
		@Override
		protected void onPostExecute(List<String> list) {	
			updateUI(list);
		}

		/**
		 * Always returns a list, never null: no connection, an IOException, unparsable JSON or a
		 * code other than 10000 each give an empty list, and a failure partway through BigPicList
		 * keeps the URLs read before it.
		 */
		public  List<String> getMorePicList(String url,String goodId,String name){
			List<String> list = new ArrayList<String>();
			String json = null;
			if (NetworkHelper.checkConnection(mContext)) {
				try {
					json = NetworkHelper.getMoreImg(url,goodId,name);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (json != null ) {
				try {
					Log.d(TAG, json);
					JSONObject base = new JSONObject(json);
					BasePackage obj = new BasePackage();
					obj.setCode(base.isNull("code") ? "" : base.getString("code"));
					obj.setMessage(base.isNull("message") ? "" : base.getString("message"));
					obj.setResult(base.isNull("result") ? "" : base.getString("result"));
					if(!TextUtils.isEmpty(obj.getCode()) && "10000".equals(obj.getCode())){
						try {
							// result holds a JSON string whose BigPicList array has one object per
							// picture; a missing or null url is added as an empty string, so list
							// positions match the array.
							JSONArray jrList = new JSONObject(obj.getResult()).getJSONArray("BigPicList");
							for(int i=0;i<jrList.length();i++){
								JSONObject item = jrList.getJSONObject(i);
								list.add(item.isNull("url")?"":item.getString("url"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}					
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return list;
		}
	}
}
