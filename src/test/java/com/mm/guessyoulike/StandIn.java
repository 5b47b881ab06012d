package com.mm.guessyoulike;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.example.waterfall.R;
import com.mm.guessyoulike.activity.RegisterAcitivity;

import guessyoulike.stub.StubServer;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * The tests' one helper: a fresh server stand-in per test on the port that Constants.URL_BASE
 * was pointed at, and a main looper run until background work has answered.
 */
public class StandIn {
	private static int sPort;
	public static StubServer sServer;

	public static StubServer start() {
		if (sServer != null) {
			sServer.stop();
		}
		sServer = new StubServer("stubs/server/seed.txt");
		sPort = sServer.start("127.0.0.1", sPort);
		System.setProperty("guessyoulike.server", "http://127.0.0.1:" + sPort);
		return sServer;
	}

	/** Registers through the register screen, as a user does; the app is then logged in. */
	public static void signUp(String name, String tel) {
		RegisterAcitivity register = Robolectric.buildActivity(RegisterAcitivity.class).setup()
				.get();
		((EditText) register.findViewById(R.id.tel)).setText(tel);
		((EditText) register.findViewById(R.id.name)).setText(name);
		((EditText) register.findViewById(R.id.password)).setText("secret");
		((EditText) register.findViewById(R.id.confirm_password)).setText("secret");
		register.findViewById(R.id.register).performClick();
		waitFor(register::isFinishing);
	}

	/** Runs the main looper until the condition holds (or about ten seconds pass). */
	public static void waitFor(Callable<Boolean> condition) {
		try {
			for (int i = 0; i < 1000; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("timed out");
	}

	/** Runs the main looper for a while, so that every request started has been answered. */
	public static void settle() {
		final int[] rounds = { 0 };
		waitFor(() -> ++rounds[0] == 40);
	}
}
