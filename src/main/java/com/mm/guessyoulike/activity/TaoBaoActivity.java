/*
 * Shows a goods page in an in-app WebView and, when a goods id was passed, reports the view to the
 * server in the background. onCreate reads the "goodId" and "website" extras, closes at once if
 * the website is empty, loads the page, and keeps link navigation inside the WebView while a
 * progress listener updates the title and hides the spinner at 100%. uploadRecord gathers the sid,
 * name and phone number from the application object and hands them with the request URL to
 * UploadRecordTask, whose parsed reply is not used afterwards.
 */
package com.mm.guessyoulike.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.waterfall.R;
import com.mm.guessyoulike.model.BasePackage;
import com.mm.guessyoulike.util.Constants;
import com.mm.guessyoulike.util.NetworkHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class TaoBaoActivity extends Activity implements View.OnClickListener {
	private static final String TAG = TaoBaoActivity.class.getSimpleName();
	private TextView mBack = null;
	private WebView mWebView = null;
	private ProgressBar mProgress = null;
	private String goodId = null;
	private String website = null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taobao);
		mBack = (TextView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		goodId = getIntent().getStringExtra("goodId");
		website = getIntent().getStringExtra("website");
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);

		// An empty or missing website ends the activity before the progress bar and both clients
		// are set up, so those listeners only exist when a page is actually loaded.
		if (TextUtils.isEmpty(website)) {
			finish();
			return;
		}

		Log.d(TAG, website);
		mWebView.loadUrl(website);
		mProgress = (ProgressBar) findViewById(R.id.progress);

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(TAG, url);
				view.loadUrl(url);
				return true;
			}

		});

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				setTitle("页面加载中，请稍候..." + progress + "%");
				// Activity progress runs from 0 to 10000, so the WebView's 0 to 100 percent is
				// scaled by 100; 57 becomes 5700.
				setProgress(progress * 100);
				if (progress == 100) {
					setTitle(R.string.app_name);
					mProgress.setVisibility(View.INVISIBLE);
				}
			}

		});

		if (!TextUtils.isEmpty(goodId)) {
			uploadRecord();
		}

	}

	/**
	 * 后退
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView's own page history first; only when there is no earlier page does
		// the default handling close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	public void uploadRecord() {
		String sid = (String) ((GuessYouLikeApplication) getApplication())
				.get("sid");
		// The request URL is URL_BASE plus "/good/taoView?sid=" and the stored session id, for
		// example "...?sid=abc&"; the other values travel as separate task parameters.
		StringBuilder url = new StringBuilder();
		url.append(Constants.URL_BASE + "/good/taoView");
		url.append("?");
		url.append("sid");
		url.append("=");
		url.append(sid);
		url.append("&");
		Log.d(TAG, "current url:" + url);
		UploadRecordTask task = new UploadRecordTask(TaoBaoActivity.this);
		String phoneId = (String) ((GuessYouLikeApplication) getApplication())
				.get("tel");

		// A phone number kept in the application object wins; only when it is empty is the SIM's
		// line number asked for.
		if (TextUtils.isEmpty(phoneId)) {
			TelephonyManager tm = (TelephonyManager) this
					.getApplicationContext().getSystemService(
							Context.TELEPHONY_SERVICE);
			phoneId = tm.getLine1Number();
		}
		Log.d(TAG, "phoneId=" + phoneId);
		// Order matters: doInBackground reads these by position as url, goods id, user name and
		// phone.
		task.execute(url.toString(), goodId,
				(String) ((GuessYouLikeApplication) getApplication())
						.get("name"), phoneId);
	}

	private class UploadRecordTask extends
			AsyncTask<String, Integer, BasePackage> {
		private final String TAG = UploadRecordTask.class.getSimpleName();
		private Context mContext = null;

		public UploadRecordTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected BasePackage doInBackground(String... arg) {
			BasePackage bp = null;

			try {
				bp = parseUploadRecordJSON(arg[0], arg[1], arg[2], arg[3]);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return bp;
		}

		@Override
		protected void onPostExecute(BasePackage result) {
		}

		public BasePackage parseUploadRecordJSON(String url, String goodId,
				String username, String tel) throws IOException {
			BasePackage obj = new BasePackage();
			String json = "";

			// Without a connection json stays empty, so the JSONObject constructor below throws,
			// that exception is caught and a blank BasePackage comes back.
			if (NetworkHelper.checkConnection(mContext)) {
				try {
					json = NetworkHelper.taoView(url, goodId, username, tel);
				} catch (IOException e) {
					e.printStackTrace();
					// A network failure returns the blank package at once rather than trying to
					// parse.
					return obj;
				}
			}

			if (json != null) {
				try {
					Log.d(TAG, json);
					JSONObject base = new JSONObject(json);
					// A missing or JSON-null field is stored as an empty string rather than null.
					obj.setCode(base.isNull("code") ? "" : base
							.getString("code"));
					obj.setMessage(base.isNull("message") ? "" : base
							.getString("message"));
					obj.setResult(base.isNull("result") ? "" : base
							.getString("result"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return obj;
		}
	}

}
