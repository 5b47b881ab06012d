package com.mm.guessyoulike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.guessyoulike.activity.MainActivity;

import guessyoulike.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android's launcher does, with Robolectric as its host: the server stand-in,
 * then the application and MainActivity created and resumed; runs the looper until its requests
 * are answered and prints what the screen shows. A launch, not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		StubServer server = new StubServer("stubs/server/seed.txt");
		int port = server.start("127.0.0.1", Integer.getInteger("port", 0));
		System.setProperty("guessyoulike.server", "http://127.0.0.1:" + port);
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 500 && server.mOpens.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
		print(activity.getWindow().getDecorView());
		System.out.println("== the server recorded the opens (flag:phone): " + server.mOpens);
		server.stop();
	}

	private static void print(View view) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
