/*
 * Wraps HttpURLConnection for the app's server calls: each public request method builds an ordered
 * field map with form(), post() URL-encodes it into a body, and request() sends it and reads the
 * whole reply as UTF-8 text. A null body makes request a plain GET. Any status but 200 surfaces as
 * ClientProtocolException, a kind of IOException, so callers catch one type. checkConnection and
 * md5 stand apart from this path.
 */
package com.mm.guessyoulike.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/**
 * Talks to the app's server: each request posts its parameters as a form to the URL it is
 * given (whose query may already hold "sid=...&") and returns the reply's body.
 */
public class NetworkHelper {
	/**
	 * Used for both connecting and reading, in milliseconds, so a stalled server fails a call
	 * after about 15 s at either stage.
	 */
	private static final int TIMEOUT = 15000;

	public static boolean checkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which counts as offline.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String md5(String text) {
		try {
			// The UTF-8 bytes are hashed, so the digest of non-ASCII text does not depend on the
			// platform charset.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns a negative byte such as -1 into 255, printed "ff"; zero-padding
				// keeps the 16-byte digest at 32 lowercase characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java requires every platform to support MD5 and UTF-8, so both checked exceptions
			// are rethrown unchecked.
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String open(String url, String flag, String tel) throws IOException {
		// Fields go out in the order given, here flag=...&phone=....
		return post(url, form("flag", flag, "phone", tel));
	}

	public static String getGoodList(String url, String category, String page) throws IOException {
		return post(url, form("category", category, "page", page));
	}

	public static String getRandomGoodList(String url, String category) throws IOException {
		return post(url, form("category", category));
	}

	public static String login(String url, String name, String password) throws IOException {
		return post(url, form("name", name, "password", password));
	}

	/**
	 * An empty map still makes a POST, with an empty body, so the only data sent is what the URL
	 * carries.
	 */
	public static String logout(String url) throws IOException {
		return post(url, form());
	}

	public static String getGoodDetail(String url, String id, String username, String tel)
			throws IOException {
		return post(url, form("id", id, "name", username, "phone", tel));
	}

	public static String collect(String url, String userId, String goodId) throws IOException {
		return post(url, form("userId", userId, "goodId", goodId));
	}

	public static String getCollect(String url, String userId, String page) throws IOException {
		return post(url, form("userId", userId, "page", page));
	}

	public static String getPrize(String url, String page) throws IOException {
		return post(url, form("page", page));
	}

	public static String order(String url, String prizeId, String content, String tel,
			String username, String addr, String zipCode, String number) throws IOException {
		return post(url, form("prizeId", prizeId, "content", content, "tel", tel,
				"name", username, "address", addr, "zipCode", zipCode, "number", number));
	}

	public static String getMoreImg(String url, String goodId, String name) throws IOException {
		return post(url, form("goodId", goodId, "name", name));
	}

	public static String taoView(String url, String goodId, String username, String tel)
			throws IOException {
		return post(url, form("goodId", goodId, "name", username, "phone", tel));
	}

	/** Fetches the URL with a GET. */
	public static String getStringFromUrl(String url) throws IOException {
		// A null body is what makes request skip the POST setup.
		return request(url, null);
	}

	/**
	 * Takes a prebuilt map, so the field order is whatever the caller's map iterates in.
	 */
	public static String register(String url, Map<String, String> params) throws IOException {
		return post(url, params);
	}

	/** Posts the parameters as a form to the URL. */
	private static String post(String url, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			// A null value goes out as an empty field rather than the text "null".
			String value = entry.getValue() == null ? "" : entry.getValue();
			// Keys and values are both encoded, so "&", "=" and non-ASCII text cannot break the
			// form; a space becomes "+".
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		}
		return request(url, body.toString());
	}

	private static Map<String, String> form(String... pairs) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// Reads key, value pairs; an odd count throws ArrayIndexOutOfBoundsException at the last
		// key, and a repeated key keeps its first position but takes its last value.
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		return params;
	}

	private static String request(String url, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// Only a body turns on output and POST; otherwise HttpURLConnection stays with GET.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				// The body must be written before getResponseCode, which is what sends the
				// request.
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			// Any status but 200 fails the call before the body is read, so an error page never
			// reaches callers as text.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new ClientProtocolException("HTTP " + status);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies in 4 KB chunks to end of stream, then decodes the whole reply at once, so
			// multibyte characters split across chunks stay intact.
			for (int n; (n = in.read(buffer)) != -1;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally {
			// Runs on success and on every exception, releasing the connection.
			connection.disconnect();
		}
	}
}
