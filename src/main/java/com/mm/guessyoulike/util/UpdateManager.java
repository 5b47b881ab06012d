/*
 * Checks for a newer app version off the UI thread and prompts on it: checkUpdateInfo starts an
 * UpdateTask on the version URL, doInBackground fetches the reply and unwraps its Version object,
 * and onPostExecute compares that object's versionCode with the installed package's before calling
 * showNoticeDialog. A failure at any step, from no network to bad JSON, ends the check without a
 * dialog.
 */
package com.mm.guessyoulike.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the newest version and, when it is newer than the installed one, offers
 * it in a dialog whose download button opens where to get it.
 */
public class UpdateManager {
	private static final String TAG = UpdateManager.class.getSimpleName();
	/**
	 * Used for the network check, the package lookup, the dialog and starting the download, so it
	 * must be a context that can show a dialog.
	 */
	private Context mContext;

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void checkUpdateInfo() {
		String url = Constants.URL_BASE + "/version/newest";
		Log.d(TAG, "current url:" + url);
		new UpdateTask().execute(url);
	}

	private void showNoticeDialog(String versionName, final String downloadUrl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage("有最新的软件包 " + versionName + "，亲快下载吧~");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// ACTION_VIEW hands the URL to whatever app handles it on the device.
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private class UpdateTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			if (!NetworkHelper.checkConnection(mContext)) {
				// Null makes onPostExecute return without a dialog.
				return null;
			}
			try {
				JSONObject base = new JSONObject(NetworkHelper.getStringFromUrl(params[0]));
				// optString gives "" when code is missing, so such a reply counts as a failure
				// instead of throwing.
				if ("10000".equals(base.optString("code"))) {
					// result is a JSON string inside the reply, so it is parsed a second time
					// before its Version object is taken.
					return new JSONObject(base.getString("result")).getJSONObject("Version");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject version) {
			if (version == null) {
				return;
			}
			try {
				int installed = mContext.getPackageManager().getPackageInfo(
						mContext.getPackageName(), 0).versionCode;
				// Only a strictly greater versionCode prompts: server 6 against installed 5 shows
				// the dialog, 5 against 5 does not; a missing versionCode throws and is caught
				// below.
				if (version.getInt("versionCode") > installed) {
					showNoticeDialog(version.optString("versionName"), version.getString("url"));
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
