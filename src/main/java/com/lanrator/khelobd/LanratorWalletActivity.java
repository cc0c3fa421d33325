/*
 * Shows the user's wallet: the combined balance and its winning and deposit parts, plus buttons
 * that open history, withdraw, add money and three tutorial links. onCreate binds views and builds
 * the response listener. Each onStart first shows the balances cached in the "User" preferences,
 * then posts an encrypted "me" request to users.php. The listener decrypts the reply, parses its
 * inner JSON, refreshes the text, caches the new balances and wires the link taps.
 * _LanratorEncrypt and _LanratorDecrypt share one format: Base64 of a 16-byte IV plus AES/CBC
 * ciphertext, bytes 5 and 10 swapped, keyed by the SHA-256 of a passphrase.
 */
package com.lanrator.khelobd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LanratorWalletActivity extends AppCompatActivity {

	/**
	 * Request parameter map, rebuilt on every onStart and also used as the output map of
	 * _LanratorEncrypt.
	 */
	private HashMap<String, Object> Map = new HashMap<>();
	/**
	 * Holds the decrypted reply, then is replaced by the parsed user map; the tutorial click
	 * handlers read this field when tapped, so they always see the latest reply.
	 */
	private HashMap<String, Object> GetUser = new HashMap<>();
	/**
	 * One Intent shared by the history, withdraw and add-money buttons; because it is reused, each
	 * putExtra replaces the earlier "Type" value.
	 */
	private Intent I = new Intent();
	/**
	 * Separate Intent for opening tutorial URLs with ACTION_VIEW.
	 */
	private Intent L = new Intent();
	private LinearLayout BG;
	private LinearLayout lanrator_h1;
	private CardView cardview77, cardview78, cardview79;
	private LinearLayout linear378, linear379, linear380, linear381;
	private LinearLayout linear383, linear384, linear385, linear386;
	private LinearLayout linear387, linear389, linear390, linear391, linear392, linear393;
	private LinearLayout linear401, linear402, linear403, linear404;
	private LinearLayout linear406, linear407, linear408, linear409;
	private LinearLayout linear411, linear412, linear413, linear414;
	private View view382, view388, view400;

	private CardView lanrator_video_1_card, lanrator_video_2_card, lanrator_video_3_card;

	private LinearLayout lanrator_h2, lanrator_h3;
	private ImageView Img1;
	private ImageView imageview129, imageview130, imageview131, imageview132, imageview133, imageview134;
	private ImageView imageview138, imageview139;
	private ImageView imageview140, imageview141, imageview142, imageview143;

	private TextView current_amount, w_winning, w_deposited;
	private TextView textview248, textview249, textview250, textview251, textview252, textview253;
	private TextView textview256, textview257, textview258;
	private TextView textview259, textview260, textview261;
	private TextView textview262, textview263, textview264;


	/**
	 * Private preferences file holding credentials, device id and the cached balance strings.
	 */
	private SharedPreferences User;


	private RequestNetwork Safin_User;
	private RequestNetwork.RequestListener _Safin_User_request_listener;

	// Components
	private LinearLayout check_transaction;
	private LinearLayout add_more, add_watch_tutorial, room_watch_tutorial, watch_tutorial;
	private LinearLayout withdraw_new_button;

	@Override
	protected void onCreate(Bundle _savedInstanceState) {

		// initialize must run before onStart, because onStart uses the preferences, the request
		// client and the listener created there.
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.lanrator_wallet);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}

	private void initialize(Bundle _savedInstanceState) {
		// Bind Views - UI IDs yahi rakhe hain (XML se match)
		BG = findViewById(R.id.BG);

		check_transaction = findViewById(R.id.check_transaction);

		// UI sections
		linear378 = findViewById(R.id.linear378);
		linear379 = findViewById(R.id.linear379);
		view382 = findViewById(R.id.view382);
		linear383 = findViewById(R.id.linear383);
		view388 = findViewById(R.id.view388);
		linear389 = findViewById(R.id.linear389);
		view400 = findViewById(R.id.view400);
		linear401 = findViewById(R.id.linear401);
		linear406 = findViewById(R.id.linear406);
		linear411 = findViewById(R.id.linear411);
		linear380 = findViewById(R.id.linear380);
		linear381 = findViewById(R.id.linear381);

		// TextViews
		current_amount = findViewById(R.id.current_amount);
		textview248 = findViewById(R.id.textview248);
		textview249 = findViewById(R.id.textview249);
		w_winning = findViewById(R.id.w_winning);
		w_deposited = findViewById(R.id.w_deposited);

		// ImageViews
		Img1 = findViewById(R.id.Img1);
		imageview129 = findViewById(R.id.imageview129);
		imageview130 = findViewById(R.id.imageview130);
		imageview131 = findViewById(R.id.imageview131);
		imageview132 = findViewById(R.id.imageview132);
		imageview133 = findViewById(R.id.imageview133);
		imageview134 = findViewById(R.id.imageview134);

		// CardViews
		cardview77 = findViewById(R.id.cardview77);
		cardview78 = findViewById(R.id.cardview78);
		cardview79 = findViewById(R.id.cardview79);

		// Linear Layouts (cardviews inside)
		linear384 = findViewById(R.id.linear384);
		withdraw_new_button = findViewById(R.id.withdraw_new_button);
		linear385 = findViewById(R.id.linear385);
		linear386 = findViewById(R.id.linear386);

		// Card Bottom section
		linear387 = findViewById(R.id.linear387);
		linear390 = findViewById(R.id.linear390);
		add_more = findViewById(R.id.add_more);
		linear391 = findViewById(R.id.linear391);
		linear392 = findViewById(R.id.linear392);
		linear393 = findViewById(R.id.linear393);


		// Text & image icons
		textview262 = findViewById(R.id.textview262);
		textview263 = findViewById(R.id.textview263);
		textview264 = findViewById(R.id.textview264);

		// Other TextViews
		textview250 = findViewById(R.id.textview250);
		textview251 = findViewById(R.id.textview251);
		textview252 = findViewById(R.id.textview252);
		textview253 = findViewById(R.id.textview253);
		textview256 = findViewById(R.id.textview256);
		textview257 = findViewById(R.id.textview257);
		textview258 = findViewById(R.id.textview258);
		textview259 = findViewById(R.id.textview259);
		textview260 = findViewById(R.id.textview260);
		textview261 = findViewById(R.id.textview261);

		// CardView sections
		add_watch_tutorial = findViewById(R.id.add_watch_tutorial);
		linear402 = findViewById(R.id.linear402);
		linear403 = findViewById(R.id.linear403);
		linear404 = findViewById(R.id.linear404);
		imageview138 = findViewById(R.id.imageview138);
		imageview139 = findViewById(R.id.imageview139);


		// Lanrator Section Layouts
		lanrator_video_1_card = findViewById(R.id.lanrator_video_1_card);
		lanrator_h1 = findViewById(R.id.lanrator_h1);

		room_watch_tutorial = findViewById(R.id.room_watch_tutorial);


		lanrator_video_2_card = findViewById(R.id.lanrator_video_2_card);
		lanrator_h2 = findViewById(R.id.lanrator_h2);

		lanrator_video_3_card = findViewById(R.id.lanrator_video_3_card);
		lanrator_h3 = findViewById(R.id.lanrator_h3);


		linear407 = findViewById(R.id.linear407);
		linear408 = findViewById(R.id.linear408);
		linear409 = findViewById(R.id.linear409);
		linear412 = findViewById(R.id.linear412);
		watch_tutorial = findViewById(R.id.watch_tutorial);
		linear413 = findViewById(R.id.linear413);
		linear414 = findViewById(R.id.linear414);

		// More ImageViews
		imageview140 = findViewById(R.id.imageview140);
		imageview141 = findViewById(R.id.imageview141);
		imageview142 = findViewById(R.id.imageview142);
		imageview143 = findViewById(R.id.imageview143);

		// Init


		Safin_User = new RequestNetwork(this);
		// Must be opened here, because onStart reads cached balances and credentials from it on
		// the first start.
		User = getSharedPreferences("User", Activity.MODE_PRIVATE);


		// Click listeners
		check_transaction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Opens the transaction history screen.
				I.setClass(getApplicationContext(), LanratorHistoryActivity.class);
				startActivity(I);
			}
		});

		linear387.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The money screen is reused for both flows, and the "Type" extra chooses between
				// them: "Withdraw" here, "Add Money" below.
				I.setClass(getApplicationContext(), LanratorMoneyActivity.class);
				I.putExtra("Type", "Withdraw");
				startActivity(I);
			}
		});

		linear393.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				I.setClass(getApplicationContext(), LanratorMoneyActivity.class);
				I.putExtra("Type", "Add Money");
				startActivity(I);
			}
		});


		// Handles the users.php reply. Any exception in parsing, a missing key or a bad number
		// ends in the catch and shows one generic message.
		_Safin_User_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				try {
					// _LanratorDecrypt only puts "data" and never clears, so the old reply is
					// removed first.
					GetUser.clear();
					_LanratorDecrypt(
							_response,
							"YOUR_ENCRYPTION_KEY",
							GetUser
					);
					// The decrypted text is itself JSON; its fields replace GetUser. If decryption
					// failed, "data" holds "Error: ...", Gson throws, and the catch shows the
					// message.
					GetUser = new Gson().fromJson(
							GetUser.get("data").toString(),
							new TypeToken<HashMap<String, Object>>(){}.getType()
					);
					// Sums both balances as doubles, then truncates with the long cast. For
					// example, deposit 120.75 and winning 30.5 give 151.25, shown as "BDT 151".
					// Because the sum is truncated after adding, parts of 0.6 and 0.6 show "BDT 0"
					// each while the total shows "BDT 1".
					current_amount.setText("BDT".concat(" ".concat(String.valueOf((long) ((Double.parseDouble(GetUser.get("deposit_balance").toString())) + (Double.parseDouble(GetUser.get("winning_balance").toString()))))))
					);
					w_winning.setText("BDT".concat(" ".concat(String.valueOf((long) (Double.parseDouble(GetUser.get("winning_balance").toString())))))
					);
					w_deposited.setText("BDT".concat(" ".concat(String.valueOf((long) (Double.parseDouble(GetUser.get("deposit_balance").toString())))))
					);
					// Caches the raw strings, with commit writing them synchronously, so the next
					// onStart can show them before the network replies.
					User.edit().putString("Deposit Balance", GetUser.get("deposit_balance").toString()).commit();
					User.edit().putString("Winning Balance", GetUser.get("winning_balance").toString()).commit();

					// Lanrator Video 1 Click
					lanrator_h1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (GetUser.get("wallet_h1").toString().contains("https://")) {
								L.setAction(Intent.ACTION_VIEW);
								L.setData(Uri.parse(GetUser.get("wallet_h1").toString()));
								startActivity(L);
							}
						}
					});

					// Lanrator Video 2 Click
					lanrator_h2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (GetUser.get("wallet_h2").toString().contains("https://")) {
								L.setAction(Intent.ACTION_VIEW);
								L.setData(Uri.parse(GetUser.get("wallet_h2").toString()));
								startActivity(L);
							}
						}
					});

					// Lanrator Video 3 Click
					lanrator_h3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (GetUser.get("wallet_h3").toString().contains("https://")) {
								L.setAction(Intent.ACTION_VIEW);
								L.setData(Uri.parse(GetUser.get("wallet_h3").toString()));
								startActivity(L);
							}
						}
					});
			
				} catch (Exception e) {
					LanratorUtil.showMessage(getApplicationContext(), "Error fetching wallet data");
				}
			}

			@Override
			public void onErrorResponse(String _tag, String _message) {
				// Network failure shows the same message as a parse failure; the cached balances
				// shown in onStart stay visible.
				LanratorUtil.showMessage(getApplicationContext(), "Error fetching wallet data");
			}
		};
	}

	private void initializeLogic() {
		// Runs Lanrator.init once the views and listeners are set up.
		Lanrator.init(this);
	}

	@Override
	public void onBackPressed() {
		// Closes this screen directly instead of using the default back handling.
		finish();
	}


	/**
	 * Runs on every return to this screen, so the balances are fetched again after coming back
	 * from the money or history screens.
	 */
	@Override
	public void onStart() {
		super.onStart();
		android.view.Window w = getWindow();
		w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		w.setStatusBarColor(Color.TRANSPARENT);
		// A transparent status bar with dark icons, and content laid out beneath it.
		w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

		// Forces light mode for the whole app, not just this activity.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

		// Shows the cached balances immediately, using the same truncation as the network path,
		// until the reply arrives.
		current_amount.setText("BDT".concat(" ".concat(String.valueOf((long) ((Double.parseDouble(User.getString("Deposit Balance", ""))) + (Double.parseDouble(User.getString("Winning Balance", "")))))))
		);
		w_winning.setText("BDT".concat(" ".concat(String.valueOf((long) (Double.parseDouble(User.getString("Winning Balance", "")))))));
		w_deposited.setText("BDT".concat(" ".concat(String.valueOf((long) (Double.parseDouble(User.getString("Deposit Balance", "")))))));


		android.view.Window naviwindows2 = getWindow();
		naviwindows2.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		naviwindows2.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// Light grey navigation bar to match the light status bar.
		naviwindows2.setNavigationBarColor(0xFFE9E9E9);

		// Plain request fields, which become the form string that is encrypted below.
		Map = new HashMap<>();
		Map.put("type", "me");
		Map.put("username", User.getString("Username", ""));
		Map.put("password", User.getString("Password", ""));
		Map.put("device_id", User.getString("Device", ""));
		// Passing Map as both input and output works because the form string is built before
		// _result is cleared; Map then holds only the "data" key.
		_LanratorEncrypt(
				Map,
				"YOUR_ENCRYPTION_KEY",
				Map
		);
		Map.put("data", Map.get("data").toString());
		// Sends the single encrypted "data" field as the body of the POST request.
		Safin_User.setParams(Map, 0);
		Safin_User.startRequestNetwork("POST", "users.php", "", _Safin_User_request_listener);

		// Clears the request map after the request has started; onStart builds a new map each
		// time.
		Map.clear();
	}


	/**
	 * Turns the map into URL-encoded "key=value" pairs joined by "&". Their order follows HashMap
	 * iteration, not insertion. It encrypts them and puts the Base64 text under "data" in _result,
	 * or puts "Error" on any exception.
	 */
	public void _LanratorEncrypt(final HashMap<String, Object> _data, final String _key, final HashMap<String, Object> _result) {
		final StringBuilder dataBuilder = new StringBuilder();
		for (final String key : _data.keySet()) {
			if (dataBuilder.length() > 0) {
				dataBuilder.append("&");
			}
			dataBuilder.append(key);
			dataBuilder.append("=");
			// Uri.encode escapes "&", "=" and spaces inside values, so they cannot break the pair
			// format.
			dataBuilder.append(android.net.Uri.encode(String.valueOf(_data.get(key))));
		}
		final String data = dataBuilder.toString();

		try {
			// Hashing the passphrase always gives 32 bytes, an AES-256 key, whatever the
			// passphrase length.
			byte[] keyBytes = _key.getBytes("UTF-8");
			final MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
			keyBytes = sha256.digest(keyBytes);
			final SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");

			// A new random IV for each call, so the same parameters encrypt differently each time;
			// it is sent in front of the ciphertext.
			final byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			final IvParameterSpec ivSpec = new IvParameterSpec(iv);

			// PKCS5 padding rounds up to a whole 16-byte block. For example, a 20-byte form gives
			// 32 bytes of ciphertext, 48 bytes with the IV, and 64 Base64 characters.
			final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
			final byte[] encryptedData = cipher.doFinal(data.getBytes("UTF-8"));

			// Layout: IV at bytes 0 to 15, ciphertext after it, which is what _LanratorDecrypt
			// expects.
			final byte[] finalData = new byte[iv.length + encryptedData.length];
			System.arraycopy(iv, 0, finalData, 0, iv.length);
			System.arraycopy(encryptedData, 0, finalData, iv.length, encryptedData.length);

			// Swap the bytes at indexes 5 and 10
			if (finalData.length > 10) {
				// With a 16-byte IV plus at least one cipher block, the length is always at least
				// 32, so this swap always happens. Both positions fall inside the IV.
				final byte temp = finalData[5];
				finalData[5] = finalData[10];
				finalData[10] = temp;
			}

			// NO_WRAP keeps the output on one line, and decrypt decodes with the same flag.
			final String result = Base64.encodeToString(finalData, Base64.NO_WRAP);

			_result.clear();
			_result.put("data", result);

		} catch (final Exception e) {
			// Callers get the string "Error" rather than an exception.
			_result.clear();
			_result.put("data", "Error");
		}
	}

	/**
	 * Reverses _LanratorEncrypt: it decodes Base64, undoes the swap, splits off the IV and
	 * decrypts the rest. The plaintext goes under "data". Any failure, such as bad Base64, fewer
	 * than 16 bytes, a wrong key or bad padding, puts "Error: " plus the exception message there
	 * instead.
	 */
	public void _LanratorDecrypt(final String _data, final String _key, final HashMap<String, Object> _result) {
		try {
			// 1. Data that was stored in the _data variable is decoded with Base64
			final byte[] decodedData = Base64.decode(_data.trim(), Base64.NO_WRAP);

			// 2. The bytes previously replaced at indexes 5 and 10 are returned to their original position.
			// (The swap operation is identical when reversed)
			if (decodedData.length > 10) {
				// Swapping the same two positions again restores the original order, and it must
				// happen before the IV is copied out, since both bytes lie inside the IV.
				final byte temp = decodedData[5];
				decodedData[5] = decodedData[10];
				decodedData[10] = temp;
			}

			// 3. _key shall be processed with SHA-256.
			byte[] keyBytes = _key.getBytes("UTF-8");
			// The key must be derived exactly as in _LanratorEncrypt, or the padding check fails
			// at doFinal.
			final MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
			keyBytes = sha256.digest(keyBytes);
			final SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");

			// 4. - Extract the first 16 bytes and store them in the IvParameterSpec object.
			final byte[] iv = new byte[16];
			// If fewer than 16 bytes were decoded, this copy throws and the catch reports the
			// error.
			System.arraycopy(decodedData, 0, iv, 0, iv.length);
			final IvParameterSpec ivSpec = new IvParameterSpec(iv);

			// The rest are encrypted data cipher text
			final byte[] encryptedData = new byte[decodedData.length - 16];
			// The ciphertext is everything after the IV; a length that is not a multiple of 16
			// makes doFinal throw.
			System.arraycopy(decodedData, 16, encryptedData, 0, encryptedData.length);


			// 5. AES/CBC/PKCS5Padding decode operation is done with Cipher.DECRYPT_MODE
			final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// Must match the encrypt transformation exactly: AES, CBC mode, PKCS5 padding.
			cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);

			// 6. Decrypted data is converted to string in UTF-8 format and saved with _result.put("data", ...) method.
			final byte[] decryptedData = cipher.doFinal(encryptedData);
			// The caller treats this as JSON text and parses it with Gson.
			_result.put("data", new String(decryptedData, "UTF-8"));

		} catch (final Exception e) {
			// In case of error, return the specified error string
			_result.put("data", "Error: " + e.getMessage());
		}
	}
}
