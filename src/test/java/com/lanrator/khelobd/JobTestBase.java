package com.lanrator.khelobd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanrator.khelobd.stub.ServerStub;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Starts the server stand-in with fresh data on the port of the app's api_url setting, for each test. */
public abstract class JobTestBase {

	protected ServerStub server;

	@Before
	public void startServer() {
		server = ServerStub.start(18080);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds, as the app's answers arrive from worker threads. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Posts k=v&k=v to an endpoint of the stand-in in the app's envelope and returns the opened answer. */
	protected String post(String endpoint, String key, String plain) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/" + endpoint).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("data=" + URLEncoder.encode(ServerStub.seal(key, plain), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		return ServerStub.open(key, new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	protected SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Makes an account through the stand-in's sign-up and stores the preferences as sign-in does. */
	protected void signedIn(String username) throws Exception {
		post("auth.php", "KEY_PLACEHOLDER", "type=sign_up&username=" + username + "&email=" + username + "@mail.test&number=01712345678&password=secret&device_id=dev1&fcm_token=");
		prefs("User").edit().putString("Logged", "").putString("Username", username).putString("Password", "secret").putString("Device", "dev1").commit();
	}

	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
