/*
 * Turns Firebase data messages into system notifications that open the splash screen, passing
 * along an optional id. If the message carries an image URL, the picture is downloaded on a
 * background task and the notification is posted afterwards, with the picture when it decodes and
 * with plain text style otherwise. Without an image it is posted at once. New messaging tokens are
 * saved under "fcm" in the same "User" preferences file the activity reads.
 */
package com.lanrator.khelobd;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LanratorMessagingService extends FirebaseMessagingService {

	private static final String TAG = "FCMService";

	@Override
	public void onMessageReceived(@NonNull RemoteMessage message) {
		// Only messages with a data payload are handled. Any of title, body, image or id missing
		// from it arrives as null.
		if (message.getData().size() > 0) {
			sendNotification(message.getData().get("title"), message.getData().get("body"), message.getData().get("image"), message.getData().get("id"));
		}
	}

	private void sendNotification(String title, String messageBody, String image, String id) {
		int notificationIcon = R.drawable.xmp_app_icon;

		// Create intent with flags
		Intent intent = new Intent(this, LanratorSplashActivity.class);
		// CLEAR_TOP removes activities above an existing splash instance when the notification is
		// tapped.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (id != null)
			intent.putExtra("id", id);

		// Using the time as the request code gives each notification its own PendingIntent, so
		// extras such as id are not shared between them. ONE_SHOT lets each fire only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				this, 
				(int) System.currentTimeMillis(), 
				intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

		// Default notification sound
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		// This channel id must match the one the channel is created with just below.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, 
				"channelID")
				.setSmallIcon(notificationIcon)
				.setContentTitle(title)
				.setContentText(messageBody)
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setContentIntent(pendingIntent)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody));

		// High-importance channel with lights and vibration
		NotificationChannel channel = new NotificationChannel(
				"channelID",
				"FCM Service",
				NotificationManager.IMPORTANCE_HIGH
		);
		channel.enableLights(true);
		channel.enableVibration(true);
		channel.setVibrationPattern(new long[]{100, 200, 300});

		NotificationManager notificationManager = getSystemService(NotificationManager.class);
		// The channel is registered on every message, before any notify call uses it.
		notificationManager.createNotificationChannel(channel);

		// Download the image in the background when one is given
		if (image != null && !image.isEmpty()) {
			// The builder is finished after the download: doInBackground returns null on any
			// failure, and onPostExecute picks the style from that result.
			new AsyncTask<String, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(String... params) {
					String imageUrl = params[0];
					Bitmap bitmap = null;
					try {
						URL url = new URL(imageUrl);
						HttpURLConnection connection = (HttpURLConnection) url.openConnection();
						connection.setDoInput(true);
						connection.connect();
						InputStream inputStream = connection.getInputStream();
						bitmap = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						connection.disconnect();
						
						// Verify bitmap
						if (bitmap != null) {
							Log.d(TAG, "Image downloaded successfully");
						} else {
							Log.e(TAG, "Failed to decode bitmap");
						}
					} catch (Exception e) {
						Log.e(TAG, "Error downloading image", e);
					}
					return bitmap;
				}

				// Runs on the main thread once the download ends. A time-based notify id makes
				// each message a separate notification instead of replacing the last one.
				@Override
				protected void onPostExecute(Bitmap result) {
					NotificationManager notificationManager = 
							(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					
					if (result != null) {
						notificationBuilder.setLargeIcon(result);
						// Passing a null bigLargeIcon hides the large icon when the notification
						// is expanded, so the picture is not shown twice.
						notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
								.bigPicture(result)
								.bigLargeIcon((Bitmap) null));
					} else {
						Log.e(TAG, "Bitmap is null, setting default notification style");
						notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
								.bigText(messageBody));
					}

					// Use a unique ID for each notification
					notificationManager.notify(
							(int) System.currentTimeMillis(), 
							notificationBuilder.build()
					);
				}
			}.execute(image);
		} else {
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(
					(int) System.currentTimeMillis(), 
					notificationBuilder.build()
			);
		}
	}

	@Override
	public void onNewToken(@NonNull String token) {
		// The latest token overwrites the previous one; apply() writes it asynchronously.
		getSharedPreferences("User", MODE_PRIVATE).edit().putString("fcm", token).apply();
	}
}
