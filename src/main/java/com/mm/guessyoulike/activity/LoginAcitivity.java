/*
 * Signs a user in: the login button hashes the typed password together with the user name, and a
 * background task posts the name and hash to the server's login endpoint. A reply whose code is
 * 10000 is unpacked into a User, its fields are stored in the application-wide key/value store,
 * and the screen closes. The store is shared with other screens: onCreate prefills the name field
 * from its "name" key, onResume closes the screen when its "login" key is true, and onPause calls
 * sync on it. A tap is ignored while an earlier login request is still running.
 */
package com.mm.guessyoulike.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAcitivity extends Activity implements View.OnClickListener{	
	private static final String TAG = LoginAcitivity.class.getSimpleName();
	
	private TextView mBack = null;
	private EditText mName = null;
	private EditText mPassword = null;
	private Button mLogin = null;
	private Button mRegister = null;
	/**
	 * Starts as an unexecuted task so the RUNNING check in login works before the first request;
	 * it is replaced by a new task for each request, since an AsyncTask can be executed only once.
	 */
	private LoginTask mLoginTask = new LoginTask(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		mName = (EditText) findViewById(R.id.name);
		// Prefills the name last put in the shared store, for example by an earlier login or by
		// the first-open request in MainActivity.
		String name = (String)((GuessYouLikeApplication)getApplication()).get("name");
		mName.setText(name);
		mPassword = (EditText) findViewById(R.id.password);
		mLogin = (Button) findViewById(R.id.login);
		mLogin.setOnClickListener(this);
		mRegister = (Button) findViewById(R.id.register);
		mRegister.setOnClickListener(this);
		mBack = (TextView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Boolean login = (Boolean)((GuessYouLikeApplication)getApplication()).get("login");
		Log.d(TAG, "onResume,login=" + login);
		// Once a login has been recorded in the shared store, this screen is no longer needed, so
		// returning to it closes it.
		if(login == true){
			finish();
		}
	}

	@Override
	protected void onPause() {
		GuessYouLikeApplication app = ((GuessYouLikeApplication)getApplication());
		// sync is called on the shared store each time the screen leaves the foreground, after any
		// values the login task has put, and before super.onPause.
		app.sync();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.register){
	 		Intent intent=new Intent(this,RegisterAcitivity.class);
	 		startActivity(intent);
		}else if(id == R.id.login){
			// Login is attempted only when both fields are non-empty; otherwise the tap does
			// nothing and shows no message.
			if(!TextUtils.isEmpty(mName.getText().toString())){
				String name = mName.getText().toString();
				if(!TextUtils.isEmpty(mPassword.getText().toString())) {
					String password = mPassword.getText().toString();
					// The server receives md5(md5(password) + name), not the typed password: for
					// name "bob" and password "pw", the hash of "pw" has "bob" appended and is
					// hashed again.
					login(name,NetworkHelper.md5(NetworkHelper.md5(password) + name));
				}
			}
		}else if(id == R.id.back){
			finish();
		}
	}
	
	private void login(String name,String password){
		// A tap while the previous request is still running is dropped, so two login requests
		// never overlap; a finished task does not block a new one.
		if(mLoginTask.getStatus() != AsyncTask.Status.RUNNING){
			String url = Constants.URL_BASE + "/index/login?";
			Log.d(TAG, "current url:" + url);  
			LoginTask task = new LoginTask(this);
			mLoginTask = task;
			task.execute(url,name,password);
		}
	}

	private class LoginTask extends AsyncTask<String, Integer, BasePackage> {
		private Context mContext;
		public LoginTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() { 
		}

		@Override
		protected BasePackage doInBackground(String... params) {
			BasePackage bp = null;
			try {
				// params arrive in the order login passes them: url, name, then the password hash;
				// an IOException leaves bp null.
				bp =  parseLoginJSON(params[0],params[1],params[2]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bp;
		}

		@Override
		protected void onPostExecute(BasePackage result) {
			 // Only a reply whose code is the string 10000 is treated as a login; any other code,
			 // including an empty or unset one, shows the failure toast.
			 if(!TextUtils.isEmpty(result.getCode()) && "10000".equals(result.getCode())){
					try {
						// The result field is itself a JSON string holding a "User" object; each
						// user field that is missing or null in it becomes an empty string.
						JSONObject json = new JSONObject(result.getResult()).getJSONObject("User");
						User user = new User();
						user.setId(json.isNull("id")?"":json.getString("id"));
						user.setUsername(json.isNull("userName")?"":json.getString("userName"));
						user.setPassword(json.isNull("password")?"":json.getString("password"));
						user.setTel(json.isNull("tel")?"":json.getString("tel"));
						user.setAddress(json.isNull("address")?"":json.getString("address"));
						user.setScore(json.isNull("score")?"":json.getString("score"));
						user.setFlag(json.isNull("flag")?"":json.getString("flag"));
						user.setDay(json.isNull("day")?"":json.getString("day"));
						user.setInTime(json.isNull("inTime")?"":json.getString("inTime"));
						user.setSid(json.isNull("sid")?"":json.getString("sid"));
						user.setEmail(json.isNull("email")?"":json.getString("email"));
						Log.d(TAG, user.toString());
						GuessYouLikeApplication app = ((GuessYouLikeApplication)getApplication());
						// These keys are read elsewhere: onResume here finishes on "login",
						// onCreate prefills from "name", and MoreImgActivity reads "name" and
						// "sid".
						app.put("login", true);
						app.put("active", true);
						app.put("userId", user.getId());
						app.put("sid", user.getSid());
						app.put("name", user.getUsername());
						app.put("password", user.getPassword());
						app.put("score", user.getScore());
						app.put("tel", user.getTel());
						Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}else{
					 Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
				}
		}

		/**
		 * Without a connection json stays "", which does not parse as JSON, so no setter is called
		 * on the returned package; an IOException from the request returns the fresh package
		 * straight away.
		 */
		public BasePackage parseLoginJSON(String url,String name,String password) throws IOException {
			BasePackage obj = new BasePackage();
			String json = "";
			if (NetworkHelper.checkConnection(mContext)) {
				try {
					json = NetworkHelper.login(url,name,password);
				} catch (IOException e) {
					Log.e("IOException is : ", e.toString());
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
}
