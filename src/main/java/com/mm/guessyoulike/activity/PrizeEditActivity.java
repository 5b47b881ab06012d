/*
 * Lets a logged-in user redeem a prize for points: the screen shows the prize passed in the
 * "prize" extra, collects shipping details, checks them locally and posts the order in the
 * background. onCreate fills the prize views and reads the current score from the
 * GuessYouLikeApplication key-value store. onClick validates the form and calls submit, which
 * starts an OrderTask with eight string parameters in a fixed order. OrderTask.order sends the
 * request through NetworkHelper, parses the JSON reply and, on code "10000", writes the returned
 * user fields back into the application store; onPostExecute reports the outcome and closes the
 * activity.
 */
package com.mm.guessyoulike.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dodowaterfall.widget.ScaleImageView;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.example.waterfall.R;
import com.mm.guessyoulike.model.BasePackage;
import com.mm.guessyoulike.model.Prize;
import com.mm.guessyoulike.model.User;
import com.mm.guessyoulike.util.Constants;
import com.mm.guessyoulike.util.NetworkHelper;
import com.mm.guessyoulike.util.PictureUtil;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class PrizeEditActivity extends Activity implements View.OnClickListener {

	private final static String TAG = PrizeEditActivity.class.getSimpleName();

	/**
	 * Set once in onCreate from the intent; its getScore and getNumber strings are parsed as
	 * integers during validation, so they must hold decimal digits.
	 */
	private Prize mPrize = null;
	private ScaleImageView mImage;
	private TextView mRemainScore = null; // 剩余积分
	private TextView mScore;
	private TextView mPrizeName;
	private TextView mNumber;
	private EditText mName = null;
	private EditText mExchangeCount = null;
	private EditText mTel = null;
	private EditText mAddress = null;
	private EditText mContent = null;
	private EditText mZipCode = null;
	private Button mSubmit = null;
	/**
	 * Loads the prize picture into mImage; created in onCreate with 240 as its size argument.
	 */
	private ImageFetcher mImageFetcher;
	/**
	 * Starts as a never-executed task so the first submit passes the RUNNING check; submit
	 * replaces it with a new instance each time because an AsyncTask can be executed only once.
	 */
	private OrderTask mTask = new OrderTask(PrizeEditActivity.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prize_edit);

		// getSerializableExtra gives null when no "prize" extra was sent, and the calls below
		// dereference mPrize, so callers must always pass one.
		mPrize = (Prize) getIntent().getSerializableExtra("prize");
		mImage = (ScaleImageView) findViewById(R.id.image);
		mScore = (TextView) findViewById(R.id.score);
		mPrizeName = (TextView) findViewById(R.id.prizeName);
		mNumber = (TextView) findViewById(R.id.number);
		// Score and stock count are strings on Prize and are shown with fixed suffixes, e.g. a
		// score of "200" is displayed as "200积分".
		mScore.setText(mPrize.getScore() + "积分");
		mPrizeName.setText(mPrize.getPrizeName());
		mNumber.setText("剩余" + mPrize.getNumber() + "份");
		int width = 240;
		mImageFetcher = new ImageFetcher(this, width);
		mImageFetcher.setExitTasksEarly(false);

		// The view's height is fixed at 85, while its width is whatever PictureUtil.getWidth
		// returns for the picture URL and 85.
		int imageWidth = 85;
		mImage.setImageWidth(PictureUtil.getWidth(mPrize.getPicUrl(),
				imageWidth));
		mImage.setImageHeight(imageWidth);
		mImageFetcher.loadImage(mPrize.getPicUrl(), mImage);

		mRemainScore = (TextView) findViewById(R.id.remainScore);
		// The score is a String under "score" in the application store; when it is absent or empty
		// the label keeps its layout text.
		String score = (String) ((GuessYouLikeApplication) getApplication())
				.get("score");
		if (!TextUtils.isEmpty(score)) {
			mRemainScore.setText(score);
		}
		mName = (EditText) findViewById(R.id.name);
		mExchangeCount = (EditText) findViewById(R.id.exchangeCount);
		mTel = (EditText) findViewById(R.id.tel);
		mAddress = (EditText) findViewById(R.id.address);
		mContent = (EditText) findViewById(R.id.content);
		mZipCode = (EditText) findViewById(R.id.zipCode);
		mSubmit = (Button) findViewById(R.id.submit);
		mSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checks run in a fixed order and stop at the first failure, each showing one toast:
		// receiver name, quantity, phone, address, zip code, then quantity against stock, then
		// points.
		case R.id.submit: {
			String id = mPrize.getId();
			String content = mContent.getText().toString();
			String tel = mTel.getText().toString();
			String username = mName.getText().toString();
			String addr = mAddress.getText().toString();
			String zipCode = mZipCode.getText().toString();
			String number = mExchangeCount.getText().toString();
			if (TextUtils.isEmpty(username)) {
				Toast.makeText(getApplicationContext(), "请填写收货人",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(number)) {
				Toast.makeText(getApplicationContext(), "请填写兑换数量",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(tel)) {
				Toast.makeText(getApplicationContext(), "请填写手机号码",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(addr)) {
				Toast.makeText(getApplicationContext(), "请填写收货地址",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(zipCode)) {
				Toast.makeText(getApplicationContext(), "请填写邮政编码",
						Toast.LENGTH_SHORT).show();
			} else if ( Integer.parseInt(number) > Integer.parseInt(mPrize.getNumber())) {
				Toast.makeText(getApplicationContext(), "兑换数量超过剩余礼品总数",
						Toast.LENGTH_SHORT).show();
			} else {
				// The score is read again at submit time, and a missing score counts as too few
				// points; the cost is quantity times unit score, e.g. 3 × 200 = 600 is refused
				// against a stored "500" and passes against "600".
				String score = (String) ((GuessYouLikeApplication) getApplication()).get("score");
				if(TextUtils.isEmpty(score) || Integer.parseInt(number) * Integer.parseInt(mPrize.getScore()) > Integer.parseInt(score)){
					Toast.makeText(getApplicationContext(), "积分不足兑换" + number + "份礼品", Toast.LENGTH_SHORT).show();
				} else {
					// mContent is the only field not checked, so an empty note is sent as an empty
					// string.
					submit(id, content, tel, username, addr, zipCode, number);
				}
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交
	 */
	private void submit(String id, String content, String tel,
			String username, String addr, String zipCode, String number) {
		// A second tap while an order is in flight is ignored; once the previous task has FINISHED
		// a new one may start.
		if (mTask.getStatus() != AsyncTask.Status.RUNNING) {
			String sid = (String) ((GuessYouLikeApplication) getApplication())
					.get("sid");
			// The sid is the only parameter placed in the URL, which ends with "&"; the other
			// fields go to NetworkHelper.order separately.
			String url = Constants.URL_BASE + "/prize/prizeEdit?sid=" + sid + "&";
			// the session id is kept out of the log
			Log.d(TAG, "current url:" + url.substring(0, url.indexOf('?')));
			OrderTask task = new OrderTask(PrizeEditActivity.this);
			mTask = task;
			// The argument order here must match the params indexes read in doInBackground: url,
			// prize id, content, tel, username, address, zip code, quantity.
			task.execute(url, id, content, tel, username, addr, zipCode, number);
		}
	}

	/**
	 * An inner class, so it can call getApplication, getApplicationContext and finish on the
	 * enclosing activity.
	 */
	private class OrderTask extends AsyncTask<String, Integer, Boolean> {

		private final String TAG = OrderTask.class.getSimpleName();
		private Context mContext;

		public OrderTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Runs off the main thread; the Boolean it returns is handed to onPostExecute.
			return order(params[0],params[1], params[2], params[3], params[4],
					params[5], params[6], params[7]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the main thread; either outcome shows a toast and then finishes the
			// activity, so a failed order closes the form too.
			if (result) {
				Toast.makeText(getApplicationContext(), "亲！礼品兑换成功！请注意查收礼品！",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "亲！礼品兑换失败！请稍后再试！",
						Toast.LENGTH_SHORT).show();
			}
			finish();
		}

		/**
		 * Returns true only when a reply arrives, parses as JSON and carries code "10000"; no
		 * connection, a network exception, a null reply, malformed JSON or any other code all give
		 * false.
		 */
		public Boolean order(String url, String prizeId, String content, String tel,
				String username, String addr, String zipCode, String number) {
			String response = null;
			// With no connection the request is skipped and response stays null.
			if (NetworkHelper.checkConnection(mContext)) {
				try {
					response = NetworkHelper.order(url,prizeId, content, tel, username,
							addr, zipCode, number);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (response != null) {
				// the response carries the user's password and sid, so only its size is logged
				Log.d(TAG, "response length:" + response.length());
				try {
					JSONObject o = new JSONObject(response);
					BasePackage p = new BasePackage();
					// Null or missing code, message and result become empty strings, so a missing
					// code fails the "10000" check instead of throwing.
					p.setCode(o.isNull("code") ? "" : o.getString("code"));
					p.setMessage(o.isNull("message") ? "" : o
							.getString("message"));
					p.setResult(o.isNull("result") ? "" : o.getString("result"));
					if (!TextUtils.isEmpty(p.getCode())
							&& "10000".equals(p.getCode())) {
						User user = new User();
						GuessYouLikeApplication app = (GuessYouLikeApplication) getApplication();
						try {
							// The result field is itself a JSON string holding a "User" object;
							// any null or absent member is stored as an empty string.
							JSONObject ro = new JSONObject(p.getResult());
							JSONObject uo = ro.getJSONObject("User");
							user.setId(uo.isNull("id") ? "" : uo
									.getString("id"));
							user.setUsername(uo.isNull("userName") ? "" : uo
									.getString("userName"));
							user.setPassword(uo.isNull("password") ? "" : uo
									.getString("password"));
							user.setTel(uo.isNull("tel") ? "" : uo
									.getString("tel"));
							user.setAddress(uo.isNull("address") ? "" : uo
									.getString("address"));
							user.setEmail(uo.isNull("email") ? "" : uo
									.getString("email"));
							user.setScore(uo.isNull("score") ? "" : uo
									.getString("score"));
							user.setFlag(uo.isNull("flag") ? "" : uo
									.getString("flag"));
							user.setDay(uo.isNull("day") ? "" : uo
									.getString("day"));
							user.setInTime(uo.isNull("inTime") ? "" : uo
									.getString("inTime"));
							user.setIsActive(uo.isNull("isActive") ? "" : uo
									.getString("isActive"));
							user.setSid(uo.isNull("sid") ? "" : uo
									.getString("sid"));
						} catch (JSONException e) {
							// A parse failure here is only logged: the app.put calls below still
							// run with whatever the User holds, and the method still returns true.
							e.printStackTrace();
						}
						Log.d(TAG, user.toString());
						// These puts overwrite the session and user data in the application store,
						// so the next read of "score" gives the balance the server returned.
						app.put("sid", user.getSid());
						app.put("active", true);
						app.put("login", true);
						app.put("userId", user.getId());
						app.put("name", user.getUsername());
						app.put("password", user.getPassword());
						app.put("score", user.getScore());
						return true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	}
}
