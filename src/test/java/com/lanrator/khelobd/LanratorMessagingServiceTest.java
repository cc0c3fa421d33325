/*
 * Feeds data messages and a new token to a messaging service created through Robolectric, then
 * checks the notifications held by the shadowed NotificationManager. receive builds a message with
 * a fixed title and body and, optionally, an image URL. It waits for the first notification and
 * checks its texts and that its content intent targets the splash screen. An in-process HTTP
 * server serves a PNG for the image test. The token test signs up and signs in a user to see the
 * stored token reach the server.
 */
package com.lanrator.khelobd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;

/** Push notifications from Firebase's data messages, and the token sent at sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LanratorMessagingServiceTest extends ServerStubTestBase {

	/**
	 * JUnit makes a new instance for each test method, so each test gets a fresh service.
	 */
	private final LanratorMessagingService service = Robolectric.setupService(LanratorMessagingService.class);

	/**
	 * All notifications posted so far in this test, read from the application's
	 * NotificationManager.
	 */
	private List<Notification> posted() {
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
	}

	private Notification receive(String image) {
		Bundle b = new Bundle();
		b.putString("title", "Match at 9");
		b.putString("body", "Room opens soon");
		// Without the "image" key the message carries no picture.
		if (image != null) b.putString("image", image);
		service.onMessageReceived(new RemoteMessage(b));
		// Posting can happen off the test thread, so the test waits for the first notification
		// before reading it.
		waitFor(() -> !posted().isEmpty());
		Notification n = posted().get(0);
		assertEquals("Match at 9", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Room opens soon", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(LanratorSplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		return n;
	}

	/** A data message posts a notification whose tap opens the app's start. */
	@Test
	public void dataMessagePostsNotificationOpeningTheApp() {
		// A message without an image gives a notification without a large icon.
		assertNull(receive(null).getLargeIcon());
	}

	/** Two notifications with different ids each open the app with their own id. */
	@Test
	public void eachNotificationOpensItsOwnId() {
		for (String id : new String[] {"7", "8"}) {
			Bundle b = new Bundle();
			b.putString("title", "Match " + id);
			b.putString("id", id);
			service.onMessageReceived(new RemoteMessage(b));
			// Runs the main looper's queued work for one second after each message.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		waitFor(() -> posted().size() == 2);
		for (Notification n : posted()) {
			// Each title must match the id extra of its own content intent, so the two
			// notifications cannot share one intent.
			assertEquals(n.extras.getString(Notification.EXTRA_TITLE), "Match " + shadowOf(n.contentIntent).getSavedIntent().getStringExtra("id"));
		}
	}

	@Test
	public void imageUrlIsDownloadedAndShown() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4×4 PNG encoded in memory is used as the image body.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 lets the system choose a free port; the URL below reads that port back.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/p.png", x -> {
			// The content length is the PNG's exact byte count.
			x.sendResponseHeaders(200, png.size());
			x.getResponseBody().write(png.toByteArray());
			x.close();
		});
		http.start();
		try {
			Notification n = receive("http://127.0.0.1:" + http.getAddress().getPort() + "/p.png");
			// The downloaded image is used both as the large icon and as the big picture.
			assertNotNull(n.getLargeIcon());
			assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
		} finally {
			// Stopped in finally, so a failed assertion does not leave the port bound.
			http.stop(0);
		}
	}

	/** A new token is kept and the next sign-in sends it. */
	@Test
	public void newTokenIsSentAtSignIn() throws Exception {
		// The token is kept under "fcm" in the "User" preferences until a sign-in sends it.
		service.onNewToken("tok9");
		assertEquals("tok9", prefs("User").getString("fcm", null));
		// The account is created straight on the server with an empty token, so the token found
		// there afterwards can only come from the sign-in.
		post("auth.php", "KEY_PLACEHOLDER", "type=sign_up&username=eve&email=eve@mail.test&number=01712345678&password=secret&device_id=d&fcm_token=");
		waitFor(signIn("eve", "secret")::isFinishing);
		assertEquals("tok9", server.user("eve").get("fcm_token"));
	}
}
