package com.lanrator.khelobd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrator.khelobd.stub.ServerStub;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Starts the server stand-in with fresh data on the port of the app's api_url setting, for each test. */
public abstract class ServerStubTestBase {

	protected ServerStub server;
	private HttpServer errorPage;

	@Before
	public void startServer() {
		server = ServerStub.start(18080);
	}

	@After
	public void stopServer() {
		server.stop();
		if (errorPage != null) errorPage.stop(0);
	}

	/** Stops the stand-in and answers every request on its port with a plain error page, as a failing host does. */
	protected void serverAnswersErrorPage() throws Exception {
		server.stop();
		byte[] page = "<html><body><h1>503 Service Unavailable</h1></body></html>".getBytes(StandardCharsets.UTF_8);
		errorPage = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		errorPage.createContext("/", x -> {
			x.sendResponseHeaders(200, page.length);
			x.getResponseBody().write(page);
			x.close();
		});
		errorPage.start();
	}

	/** Live threads of java.util.Timer, which the screens start. */
	protected static long timerThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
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

	/** Makes an account through the stand-in's sign-up (password "secret", device "dev1"), without signing in here. */
	protected void account(String username) throws Exception {
		post("auth.php", "KEY_PLACEHOLDER", "type=sign_up&username=" + username + "&email=" + username + "@mail.test&number=01712345678&password=secret&device_id=dev1&fcm_token=");
	}

	/** That user joins a match from their own device (names: "name=A&name2=B..."), as the app's join does. */
	protected void joined(String username, String matchId, String type, String names) throws Exception {
		post("join.php", "YOUR_ENCRYPTION_KEY", "action=join&type=" + type + "&" + names + "&match_id=" + matchId + "&username=" + username + "&password=secret&device_id=dev1");
	}

	/** Makes an account through the stand-in's sign-up and stores the preferences as sign-in does. */
	protected void signedIn(String username) throws Exception {
		account(username);
		prefs("User").edit().putString("Logged", "").putString("Username", username).putString("Password", "secret").putString("Device", "dev1").commit();
	}

	/** Opens sign-in from the launcher (signed out) and, unless user is null, types the fields and clicks sign in. */
	protected Activity signIn(String user, String password) {
		Activity a = next(Robolectric.buildActivity(LanratorSplashActivity.class).setup().get(), LanratorSignInActivity.class);
		if (user != null) {
			((TextView) a.findViewById(R.id.lanrator_username)).setText(user);
			((TextView) a.findViewById(R.id.lanrator_password)).setText(password);
			a.findViewById(R.id.lanrator_si).performClick();
		}
		return a;
	}

	/** Touches the activity's window at the centre of the view, as a finger does, and lets the click run. */
	protected void tap(Activity activity, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Launches the activity that 'from' started last, with the Intent the app built. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A signed-in user's main screen, reached through the launcher. */
	protected LanratorMainActivity signedInMain(String username) throws Exception {
		signedIn(username);
		return next(Robolectric.buildActivity(LanratorSplashActivity.class).setup().get(), LanratorMainActivity.class);
	}

	/** The main screen of a user made with signedIn, reached through the launcher, once its profile tab has loaded. */
	protected LanratorMainActivity profileTab(String username) {
		LanratorMainActivity main = next(Robolectric.buildActivity(LanratorSplashActivity.class).setup().get(), LanratorMainActivity.class);
		waitFor(() -> text(main, R.id.lanrator_username).equals(username));
		((TextView) main.findViewById(R.id.lanrator_username)).setText("");
		((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(R.id.lanrator_bottom_navigation)).setSelectedItemId(R.id.lanrator_profile);
		waitFor(() -> text(main, R.id.lanrator_username).equals(username));
		return main;
	}

	/** Lays out a RecyclerView of the activity and returns its i-th item view. */
	protected View item(Activity activity, int id, int i) {
		RecyclerView rv = activity.findViewById(id);
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1080, 5000);
		return rv.getChildAt(i);
	}
}
