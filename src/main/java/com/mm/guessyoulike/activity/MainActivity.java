/*
 * Shows a five-page swipeable welcome guide whose dot indicators follow the selected page; the
 * last page has a start button that opens MainInterfaceActivity. On each resume it reads the
 * "firstOpen" flag from the application-wide store. The first time, it clears the flag and sends a
 * first-open request with flag 1 and a phone number, then stores the server's newName under
 * "name". On later resumes it goes straight to MainInterfaceActivity. onPause calls sync on the
 * store after these changes.
 */
package com.mm.guessyoulike.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.example.waterfall.R;
import com.mm.guessyoulike.model.BasePackage;
import com.mm.guessyoulike.util.Constants;
import com.mm.guessyoulike.util.NetworkHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	private static final String TAG = MainActivity.class.getSimpleName();

	private ViewPager mViewPager;
	private ImageView mPage0;
	private ImageView mPage1;
	private ImageView mPage2;
	private ImageView mPage3;
	/**
	 * Dot indicators, one per guide page; mPage6 marks the fifth page, the one built from the
	 * "seven" gallery layout.
	 */
	private ImageView mPage6;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mViewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPage0 = (ImageView) findViewById(R.id.page0);
		mPage1 = (ImageView) findViewById(R.id.page1);

		mPage2 = (ImageView) findViewById(R.id.page2);
		mPage3 = (ImageView) findViewById(R.id.page3);
		mPage6 = (ImageView) findViewById(R.id.page6);
		LayoutInflater mLi = LayoutInflater.from(this);
		// The five pages are inflated without a parent; their order in views sets the page index
		// that onPageSelected switches on.
		View view1 = mLi.inflate(R.layout.whats_news_gallery_one, null);
		View view2 = mLi.inflate(R.layout.whats_news_gallery_two, null);
		View view3 = mLi.inflate(R.layout.whats_news_gallery_three, null);
		View view4 = mLi.inflate(R.layout.whats_news_gallery_four, null);
		View view7 = mLi.inflate(R.layout.whats_news_gallery_seven, null);
		// Only the last page has this button; it opens the main screen without finishing this one.
		Button start = (Button) view7.findViewById(R.id.whats_new_start_btn);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,MainInterfaceActivity.class);
				startActivity(intent);
			}
		});

		ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		views.add(view7);

		ArrayList<String> titles = new ArrayList<String>();
		titles.add("tab1");
		titles.add("tab2");
		titles.add("tab3");
		titles.add("tab4");
		titles.add("tab7");

		// views and titles are passed as parallel lists, both of length five.
		WelcomePagerAdapter mPagerAdapter = new WelcomePagerAdapter(views,titles);
		mViewPager.setAdapter(mPagerAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GuessYouLikeApplication app = ((GuessYouLikeApplication)getApplication());
		Boolean firstOpen = (Boolean)app.get("firstOpen");
		// The flag is cleared before the request is sent, so the request is made once even if the
		// user leaves and returns before it finishes.
		if(firstOpen){
			app.put("firstOpen", false);
			firstOpen();
		}else{
			// On every resume after the first, including a return from the main screen, this
			// screen starts MainInterfaceActivity again at once.
			Intent intent = new Intent(MainActivity.this,MainInterfaceActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onPause() {
		GuessYouLikeApplication app = ((GuessYouLikeApplication)getApplication());
		app.sync();
		super.onPause();
	}
	
	private void firstOpen(){
		GuessYouLikeApplication app = ((GuessYouLikeApplication)getApplication());
		// The sid from the shared store is appended as a query parameter, and the URL ends with
		// "&".
		String url = Constants.URL_BASE + "/first/firstView?sid="+app.get("sid")+"&";  
		Log.d(TAG, "current url:" + url);  
		FirstOpenTask task = new FirstOpenTask(this);
		String phoneId = (String)app.get("tel");
		// A phone number stored under "tel" is preferred; only when it is empty is the device's
		// own line number read, which may itself be null or empty.
		if(TextUtils.isEmpty(phoneId)){
			TelephonyManager tm = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			phoneId = tm.getLine1Number();
		}
		Log.d(TAG, "phoneId="+phoneId);
		// Parameters go as url, flag "1", phone number, the order in which parseOpenJSON takes
		// them.
		task.execute(url,"1",phoneId);//flag=1
	}

	private class FirstOpenTask extends AsyncTask<String, Integer, BasePackage> {
		private final String TAG = FirstOpenTask.class.getSimpleName();
		private Context mContext;
		public FirstOpenTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() { 
		}

		@Override
		protected BasePackage doInBackground(String... params) {
			BasePackage bp = null;
			try {
				bp =  parseOpenJSON(params[0],params[1],params[2]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bp;
		}

		@Override
		protected void onPostExecute(BasePackage result) {
			 // Only a code of 10000 stores anything; any other reply is ignored silently and
			 // "name" keeps its old value.
			 if(!TextUtils.isEmpty(result.getCode()) && "10000".equals(result.getCode())){
					try {
						JSONObject json = new JSONObject(result.getResult());
						GuessYouLikeApplication app = ((GuessYouLikeApplication)getApplication());
						// A missing or null newName stores an empty string, which LoginAcitivity
						// then shows as the prefilled name.
						app.put("name", json.isNull("newName")?"":json.getString("newName"));
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}
		}

		/**
		 * Same handling as the login parse: without a connection json stays "" and fails to parse,
		 * so the package is returned without its setters called; an IOException returns it at
		 * once.
		 */
		public BasePackage parseOpenJSON(String url,String flag,String tel) throws IOException {
			BasePackage obj = new BasePackage();
			String json = "";
			if (NetworkHelper.checkConnection(mContext)) {
				try {
					json = NetworkHelper.open(url,flag,tel);
				} catch (IOException e) {
					e.printStackTrace();
					return obj;
				}
			}
			if (json != null ) {
				try {
					Log.d(TAG, json);
					JSONObject base = new JSONObject(json);
					obj.setCode(base.isNull("code") ? "" : base.getString("code"));
					obj.setMessage(base.isNull("message") ? "" : base.getString("message"));
					obj.setResult(base.isNull("result") ? "" : base.getString("result"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return obj;
		}
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Each case lights the selected dot and resets only the dots of the adjacent pages;
			// for example, selecting page 2 lights mPage2 and dims mPage1 and mPage3.
			switch (position) {
			case 0:
				mPage0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_now));
				mPage1.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				break;
			case 1:
				mPage1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_now));
				mPage0.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				mPage2.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				break;
			case 2:
				mPage2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_now));
				mPage1.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				mPage3.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				break;
			case 3:
				mPage3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_now));
				mPage6.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				mPage2.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				break;
			// Position 4 is the last page, so its indicator is mPage6.
			case 4:
				mPage6.setImageDrawable(getResources().getDrawable(
						R.drawable.page_now));
				mPage3.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				break;

			default:
				break;
			}
		}
	}
}
