/*
 * Drives a sign-up form: it pre-fills the phone number from the device and the name from the
 * application store, checks the form when the register button is clicked, and then starts a
 * RegisterTask. The task hashes the password, sends the fields to the server off the main thread,
 * and maps the JSON reply to a BasePackage. On code "10000" it parses the returned user into
 * mUser, copies the session values into the application store and closes the screen. On code
 * "14011" it shows that the user already exists. mUser is shared by the click handler and the task
 * callback.
 */
package com.mm.guessyoulike.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.waterfall.R;
import com.mm.guessyoulike.model.BasePackage;
import com.mm.guessyoulike.model.User;
import com.mm.guessyoulike.util.Constants;
import com.mm.guessyoulike.util.NetworkHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAcitivity extends Activity implements View.OnClickListener {

	private static final String TAG = RegisterAcitivity.class
			.getCanonicalName();

	private TextView mBack = null;

	private EditText mTel = null;

	private EditText mName = null;

	private EditText mPassword = null;

	private EditText mConfirm = null;

	private Button mRegister = null;

	/**
	 * Starts as an unstarted task so the status check in register() passes on the first click;
	 * because an AsyncTask can run only once, register() swaps in a new instance for each request.
	 */
	private RegisterTask mRegisterTask = new RegisterTask(this);

	/**
	 * Created on each register click with the typed name, password and phone, then overwritten
	 * field by field from the server reply in onPostExecute.
	 */
	private User mUser = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		mBack = (TextView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTel = (EditText) findViewById(R.id.tel);

		// 获取手机号码
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// getLine1Number may give null or an empty string when the number is unavailable, and the
		// field is filled only when it has text.
		String phoneId = tm.getLine1Number();
		Log.d(TAG, "phoneId=" + phoneId);
		if (!TextUtils.isEmpty(phoneId)) {
			mTel.setText(phoneId);
		}

		mName = (EditText) findViewById(R.id.name);
		GuessYouLikeApplication application = (GuessYouLikeApplication) getApplication();
		String name = (String) application.get("name");
		mName.setText(name);
		mPassword = (EditText) findViewById(R.id.password);
		mConfirm = (EditText) findViewById(R.id.confirm_password);
		mRegister = (Button) findViewById(R.id.register);
		mRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.register:
			mUser = new User();
			String tel = mTel.getText().toString();
			String name = null, password = null, confirm = null;

			// Name, password and confirmation must each be non-empty; an empty field stops the
			// request with no message, and only a mismatch shows a toast. The phone field is not
			// checked.
			if (!TextUtils.isEmpty(mName.getText().toString())) {
				name = mName.getText().toString();
				if (!TextUtils.isEmpty(mPassword.getText().toString())) {
					password = mPassword.getText().toString();
					if (!TextUtils.isEmpty(mConfirm.getText().toString())) {
						confirm = mConfirm.getText().toString();
						if (password.equals(confirm)) {
							mUser.setUsername(name);
							mUser.setPassword(password);
							mUser.setTel(tel);
							// Address and email are always sent as empty strings from this form.
							register(name, password, tel, "", "");
						} else {
							Toast.makeText(getApplicationContext(), "密码不一致", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			}
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	private void register(String name, String password, String tel,
			String address, String email) {
		// A click while a request is still running is ignored, which keeps repeated taps from
		// sending duplicate registrations.
		if (mRegisterTask.getStatus() != AsyncTask.Status.RUNNING) {

			String url = Constants.URL_BASE + "/user/userActive?";
			Log.d(TAG, "current url:" + url);
			RegisterTask task = new RegisterTask(this);
			mRegisterTask = task;
			// The argument order (url, name, password, tel, address, email) must match the
			// params[0..5] indices read in doInBackground.
			task.execute(url, name, password, tel, address, email);
		}
	}

	@Override
	protected void onPause() {
		GuessYouLikeApplication application = (GuessYouLikeApplication) getApplication();
		application.sync();
		super.onPause();
	}

	private class RegisterTask extends
			AsyncTask<String, Integer, BasePackage> {

		private Context mContext;

		public RegisterTask(Context mContext) {
			super();
			this.mContext = mContext;
		}

		@Override
		protected BasePackage doInBackground(String... params) {
			BasePackage result = null;
			try {
				result = parseRegisterJSON(params[0], params[1], params[2],
						params[3], params[4], params[5]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(BasePackage result) {
			// Only codes "10000" and "14011" give the user feedback; an empty code, which is what
			// a failed or offline request leaves, and any other code do nothing.
			if (!TextUtils.isEmpty(result.getCode())) {
				if ("10000".equals(result.getCode())) {

					Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
					GuessYouLikeApplication app = (GuessYouLikeApplication) getApplication();
					JSONObject userObj;
					try {
						// The "result" field is itself a JSON string holding a "User" object; each
						// user field that is null or absent becomes "".
						JSONObject sessionObj = new JSONObject(
								result.getResult());

						userObj = sessionObj.getJSONObject("User");
						mUser.setId(userObj.isNull("id") ? "" : userObj
								.getString("id"));
						mUser.setUsername(userObj.isNull("userName") ? ""
								: userObj.getString("userName"));

						mUser.setPassword(userObj.isNull("password") ? ""
								: userObj.getString("password"));

						mUser.setTel(userObj.isNull("tel") ? "" : userObj
								.getString("tel"));
						mUser.setAddress(userObj.isNull("address") ? ""
								: userObj.getString("address"));
						mUser.setEmail(userObj.isNull("email") ? "" : userObj
								.getString("email"));
						mUser.setScore(userObj.isNull("score") ? "" : userObj
								.getString("score"));
						mUser.setFlag(userObj.isNull("flag") ? "" : userObj
								.getString("flag"));
						mUser.setDay(userObj.isNull("day") ? "" : userObj
								.getString("day"));
						mUser.setInTime(userObj.isNull("inTime") ? "" : userObj
								.getString("inTime"));
						mUser.setIsActive(userObj.isNull("isActive") ? ""
								: userObj.getString("isActive"));
						mUser.setSid(userObj.isNull("sid") ? "" : userObj
								.getString("sid"));

					} catch (JSONException e) {
						// If parsing fails, mUser keeps the values set in onClick, and the store
						// writes below still run.
						e.printStackTrace();
					}
					Log.d(TAG, mUser.toString());

					// 保存sid
					app.put("sid", mUser.getSid());
					app.put("active", true);
					app.put("login", true);
					app.put("userId", mUser.getId());
					app.put("name", mUser.getUsername());
					app.put("password", mUser.getPassword());
					app.put("score", mUser.getScore());
					app.put("tel", mUser.getTel());

					finish();
				}else if("14011".equals(result.getCode())){
					Toast.makeText(getApplicationContext(), "用户已存在", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onPreExecute() {

		}

		public BasePackage parseRegisterJSON(String url, String name,
				String password, String tel, String address, String email)
				throws IOException {
			BasePackage obj = new BasePackage();
			JSONObject jsonObject = null;
			String result = "";
			Map<String, String> params = new HashMap<String, String>();
			params.put("username", name);
			// The password is hashed twice with the name mixed in: for name "amy" and password "p"
			// the value sent is md5(md5("p") + "amy").
			params.put("password", NetworkHelper.md5(NetworkHelper.md5(
					password) + name));
			params.put("tel", tel);
			params.put("address", address);
			params.put("email", email);

			// With no connection, result stays "", JSONObject("") throws and is caught, and the
			// package returns with no code set.
			if (NetworkHelper.checkConnection(mContext)) {
				try {
					result = NetworkHelper.register(url, params);
				} catch (IOException e) {
					Log.e("IOException is : ", e.toString());
					e.printStackTrace();
					// A network failure returns the empty package at once, skipping JSON parsing.
					return obj;
				}
			}

			// A null reply from NetworkHelper.register also leaves the package unfilled.
			if (result != null) {
				try {
					Log.d(TAG, result);
					jsonObject = new JSONObject(result);
					obj.setCode(jsonObject.isNull("code") ? "" : jsonObject
							.getString("code"));
					obj.setMessage(jsonObject.isNull("message") ? "" : jsonObject
							.getString("message"));
					obj.setResult(jsonObject.isNull("result") ? "" : jsonObject
							.getString("result"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return obj;
		}

	}
}
