/*
 * Shows the signed-in user's profile and lets them change their password, talking to users.php
 * with AES-encrypted form bodies. Each onStart builds a "me" request from the stored credentials,
 * encrypts it with _LanratorEncrypt and posts it. The user listener decrypts the reply with
 * _LanratorDecrypt, parses the JSON with Gson, fills the fields and keeps the returned password in
 * OldPassword, which the change-password click then checks against. A successful change, or a
 * reply that cannot be parsed, wipes the "User" preferences except "fcm" and moves to the sign-in
 * screen. One ProgressDialog, driven by _Loading, covers both requests.
 */
package com.lanrator.khelobd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LanratorProfileActivity extends AppCompatActivity {

	/**
	 * Runs the delayed failure message of the change-password click; cancelled in onDestroy so a
	 * pending task cannot touch a finished activity.
	 */
	private Timer _timer = new Timer();

	private LinearLayout xmp_toolbar;
	private NestedScrollView xmp_scroll;
	private ImageView xmp_back;
	private TextView xmp_my_profile;
	private LinearLayout linear2;
	private TextView textview5;
	private TextInputLayout textinputlayout7;
	private TextInputLayout textinputlayout8;
	private TextInputLayout textinputlayout9;
	private TextView textview6;
	private TextInputLayout textinputlayout10;
	private TextInputLayout textinputlayout11;
	private TextInputLayout textinputlayout12;
	private Button lanrator_change_password;
	private TextInputEditText xmp_username;
	private TextInputEditText xmp_email;
	private TextInputEditText xmp_number;
	private TextInputEditText xmp_old_password;
	private TextInputEditText xmp_new_password;
	private TextInputEditText xmp_confirm_password;

	/**
	 * Holds the stored login ("Username", "Password", "Device") sent with every request, plus
	 * "fcm", which survives each session wipe.
	 */
	private SharedPreferences User;
	private RequestNetwork Safin_User;
	private RequestNetwork Safin_Password;
	private ProgressDialog prog;
	
	/**
	 * Empty until the profile reply arrives, so a change attempted before then is compared against
	 * "".
	 */
	private String OldPassword = "";
	/**
	 * Reused for both outgoing requests; after _LanratorEncrypt it holds only the "data" entry.
	 */
	private HashMap<String, Object> Map = new HashMap<>();
	private HashMap<String, Object> GetUser = new HashMap<>();
	private HashMap<String, Object> PasswordResponse = new HashMap<>();
	private Intent I = new Intent();
	private TimerTask T;
	private RequestNetwork.RequestListener _Safin_User_request_listener;
	private RequestNetwork.RequestListener _Safin_Password_request_listener;

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.lanrator_profile);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		// Shows the loading dialog before onStart sends the profile request whose listener hides
		// it.
		initializeLogic();
	}

	private void initialize(Bundle _savedInstanceState) {

		xmp_toolbar = findViewById(R.id.xmp_toolbar);
		xmp_scroll = findViewById(R.id.xmp_scroll);
		xmp_back = findViewById(R.id.xmp_back);
		xmp_my_profile = findViewById(R.id.xmp_my_profile);
		linear2 = findViewById(R.id.linear2);
		textview5 = findViewById(R.id.textview5);
		textinputlayout7 = findViewById(R.id.textinputlayout7);
		textinputlayout8 = findViewById(R.id.textinputlayout8);
		textinputlayout9 = findViewById(R.id.textinputlayout9);
		textview6 = findViewById(R.id.textview6);
		textinputlayout10 = findViewById(R.id.textinputlayout10);
		textinputlayout11 = findViewById(R.id.textinputlayout11);
		textinputlayout12 = findViewById(R.id.textinputlayout12);
		lanrator_change_password = findViewById(R.id.lanrator_change_password);
		xmp_username = findViewById(R.id.xmp_username);
		xmp_email = findViewById(R.id.xmp_email);
		xmp_number = findViewById(R.id.xmp_number);
		xmp_old_password = findViewById(R.id.xmp_old_password);
		xmp_new_password = findViewById(R.id.xmp_new_password);
		xmp_confirm_password = findViewById(R.id.xmp_confirm_password);
		User = getSharedPreferences("User", Activity.MODE_PRIVATE);
		Safin_User = new RequestNetwork(this);
		Safin_Password = new RequestNetwork(this);

		xmp_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lanrator_change_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: empty fields first, then new and confirm mismatch, then the
				// old-password comparison; only the last branch contacts the server.
				if (xmp_old_password.getText().toString().isEmpty() || xmp_new_password.getText().toString().isEmpty() || xmp_confirm_password.getText().toString().isEmpty()) {
					LanratorUtil.showMessage(getApplicationContext(), "Please fill all fields");
				} else {
					if (!xmp_new_password.getText().toString().equals(xmp_confirm_password.getText().toString())) {
						LanratorUtil.showMessage(getApplicationContext(), "New password and confirm password do not match");
					} else {
						// When the typed old password differs from the one loaded from the server,
						// no request is sent; the dialog is shown briefly and then replaced by a
						// failure message.
						if (!xmp_old_password.getText().toString().equals(OldPassword)) {
							_Loading(true, "Updating password...");
							T = new TimerTask() {
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											_Loading(false, "Updating password...");
											LanratorUtil.showMessage(getApplicationContext(), "Failed to update password");
										}
									});
								}
							};
							// Timer.schedule takes milliseconds, so the delay is whatever
							// LanratorUtil.getRandom(36, 69) returns, in ms; the task posts back
							// to the UI thread because dialogs must be touched there.
							_timer.schedule(T, LanratorUtil.getRandom(36, 69));
						} else {
							_Loading(true, "Updating Password...");
							Map = new HashMap<>();
							Map.put("type", "password");
							Map.put("username", User.getString("Username", ""));
							Map.put("password", User.getString("Password", ""));
							Map.put("device_id", User.getString("Device", ""));
							Map.put("old_password", xmp_old_password.getText().toString());
							Map.put("new_password", xmp_new_password.getText().toString());
							Map.put("confirm_password", xmp_confirm_password.getText().toString());
							// Source and target are the same map: the plain fields are serialized
							// before the map is cleared and refilled with the single "data" entry,
							// so only ciphertext is posted.
							_LanratorEncrypt(Map, "YOUR_ENCRYPTION_KEY", Map);
							Map.put("data", Map.get("data").toString());
							Safin_Password.setParams(Map, 0);
							Safin_Password.startRequestNetwork("POST", "users.php", "", _Safin_Password_request_listener);
							Map.clear();
						}
					}
				}
			}
		});

		_Safin_User_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				// Any exception here (failed decrypt leaving a non-JSON string, missing key, null
				// field) is treated as an expired session.
				try {
					// _LanratorDecrypt does not clear its target, so the previous reply is removed
					// first.
					GetUser.clear();
					_LanratorDecrypt(_response, "YOUR_ENCRYPTION_KEY", GetUser);
					// Replaces the wrapper map with the decoded JSON object, e.g.
					// {"username":…,"email":…,"number":…,"password":…}.
					GetUser = new Gson().fromJson(GetUser.get("data").toString(), new TypeToken<HashMap<String, Object>>(){}.getType());
					_Loading(false, "Loading Profile...");
					xmp_username.setText(GetUser.get("username").toString());
					xmp_email.setText(GetUser.get("email").toString());
					xmp_number.setText(GetUser.get("number").toString());
					OldPassword = GetUser.get("password").toString();
					
				} catch (Exception _e) {
					_Loading(false, "Loading Profile...");
					LanratorUtil.showMessage(getApplicationContext(), "Session Expired.");
					SharedPreferences User = getSharedPreferences("User", Activity.MODE_PRIVATE);
					String fcm = User.getString("fcm", "");
					// Clears every stored value, then writes back the saved "fcm" so only the
					// login is forgotten.
					User.edit().clear().putString("fcm", fcm).apply();
					I.setClass(getApplicationContext(), LanratorSignInActivity.class);
					startActivity(I);
					finish();
				}
			}

			@Override
			public void onErrorResponse(String _tag, String _message) {
				_Loading(false, "Loading Profile...");
				LanratorUtil.showMessage(getApplicationContext(), "Failed to load profile");
			}
		};

		_Safin_Password_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				// Hidden before parsing so the dialog closes on both success and failure.
				_Loading(false, "Updating password...");
				try {
					PasswordResponse.clear();
					_LanratorDecrypt(_response, "YOUR_ENCRYPTION_KEY", PasswordResponse);
					PasswordResponse = new Gson().fromJson(PasswordResponse.get("data").toString(), new TypeToken<HashMap<String, Object>>(){}.getType());
					LanratorUtil.showMessage(getApplicationContext(), PasswordResponse.get("message").toString());
					// Any status other than "success" just leaves the server message on screen and
					// keeps the user here.
					if (PasswordResponse.get("status").toString().equals("success")) {
						SharedPreferences User = getSharedPreferences("User", Activity.MODE_PRIVATE);
						String fcm = User.getString("fcm", "");
						User.edit().clear().putString("fcm", fcm).apply();
						LanratorUtil.showMessage(getApplicationContext(), "Session Expired.");
						I.setClass(getApplicationContext(), LanratorSignInActivity.class);
						startActivity(I);
						finish();
					}
				} catch (Exception _e) {
					LanratorUtil.showMessage(getApplicationContext(), "Failed to update password");
					SharedPreferences User = getSharedPreferences("User", Activity.MODE_PRIVATE);
					String fcm = User.getString("fcm", "");
					User.edit().clear().putString("fcm", fcm).apply();
					LanratorUtil.showMessage(getApplicationContext(), "Session Expired.");
					I.setClass(getApplicationContext(), LanratorSignInActivity.class);
					startActivity(I);
					finish();
				}
			}

			@Override
			public void onErrorResponse(String _tag, String _message) {
				_Loading(false, "Updating password...");
				LanratorUtil.showMessage(getApplicationContext(), "Failed to update password");
			}
		};
	}

	private void initializeLogic() {
		Lanrator.init(this);
		_Loading(true, "Loading Profile...");
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the timer thread and any pending failure task.
		_timer.cancel();
	}

	@Override
	public void onStart() {
		super.onStart();
		{
			// Makes the status bar transparent with dark icons and lets the layout draw beneath
			// it.
			Window w = getWindow();
			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			w.setStatusBarColor(Color.TRANSPARENT);
			w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		{
			Window w = getWindow();
			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// Sets the navigation bar to an opaque near-white colour.
			w.setNavigationBarColor(0xFFFFFEFF);
		}
		// Runs on every start, so returning to the activity reloads the profile from the server.
		Map = new HashMap<>();
		Map.put("type", "me");
		Map.put("username", User.getString("Username", ""));
		Map.put("password", User.getString("Password", ""));
		Map.put("device_id", User.getString("Device", ""));
		_LanratorEncrypt(Map, "YOUR_ENCRYPTION_KEY", Map);
		Map.put("data", Map.get("data").toString());
		Safin_User.setParams(Map, 0);
		Safin_User.startRequestNetwork("POST", "users.php", "", _Safin_User_request_listener);
		Map.clear();
	}

	public void _Loading(final boolean _show, String _message) {
		if (_show) {
			// One dialog is created lazily and reused, so repeated calls only change its message.
			if (prog == null) {
				prog = new ProgressDialog(this);
				prog.setMax(100);
				prog.setIndeterminate(true);
				prog.setCancelable(false);
				prog.setCanceledOnTouchOutside(false);
			}
			prog.setMessage(_message);
			prog.show();
			try {
				// Looks up the platform's own "progress" id inside the dialog to tint its spinner;
				// if the lookup fails, the default colour stays.
				int progressId = getResources().getIdentifier("progress", "id", "android");
				ProgressBar progressBar = prog.findViewById(progressId);
				if (progressBar != null) {
					progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#147368"), PorterDuff.Mode.SRC_IN);
				}
			} catch (Exception ignored) {}
		} else {
			// Hiding before any dialog exists is a no-op.
			if (prog != null) prog.dismiss();
		}
	}
	

	/**
	 * Serializes the map as key=value pairs joined by "&" in HashMap iteration order, with each
	 * value URI-encoded, then encrypts it with AES/CBC/PKCS5 under a key that is the SHA-256 of
	 * the key string (32 bytes, so AES-256).
	 */
	public void _LanratorEncrypt(final HashMap<String, Object> _src, final String _key, final HashMap<String, Object> _target) {
		StringBuilder sb = new StringBuilder();
		for (String k : _src.keySet()) {
			if (sb.length() > 0) sb.append("&");
			sb.append(k).append("=").append(android.net.Uri.encode(String.valueOf(_src.get(k))));
		}
		String _plain = sb.toString();
		try {
			byte[] _keybytes = _key.getBytes("UTF-8");
			MessageDigest _sha = MessageDigest.getInstance("SHA-256");
			byte[] _aesk = _sha.digest(_keybytes);
			SecretKeySpec _skspec = new SecretKeySpec(_aesk, "AES");
			byte[] _iv = new byte[16];
			// A fresh random IV per call means the same fields give different output each time;
			// the IV travels in front of the ciphertext.
			new java.security.SecureRandom().nextBytes(_iv);
			IvParameterSpec _ivspec = new IvParameterSpec(_iv);
			Cipher _cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			_cipher.init(Cipher.ENCRYPT_MODE, _skspec, _ivspec);
			byte[] _enc = _cipher.doFinal(_plain.getBytes("UTF-8"));
			// IV followed by ciphertext, with bytes 5 and 10 swapped
			byte[] _combined = new byte[16 + _enc.length];
			System.arraycopy(_iv, 0, _combined, 0, 16);
			System.arraycopy(_enc, 0, _combined, 16, _enc.length);
			// Padding makes the ciphertext at least 16 bytes, so the combined array is at least 32
			// bytes and the swap always happens, inside the IV.
			if (_combined.length > 10) {
				byte t = _combined[5];
				_combined[5] = _combined[10];
				_combined[10] = t;
			}
			String _b64 = Base64.encodeToString(_combined, Base64.NO_WRAP);
			_target.clear();
			_target.put("data", _b64);
		} catch (Exception _e) {
			// On failure the target holds only "data"="Error", which is what gets posted.
			_target.clear();
			_target.put("data", "Error");
		}
	}

	/**
	 * Reverses _LanratorEncrypt: Base64-decodes, undoes the byte 5/10 swap, derives the same
	 * SHA-256 key, takes the first 16 bytes as IV and decrypts the rest.
	 */
	public void _LanratorDecrypt(final String _data, final String _key, final HashMap<String, Object> _target) {
		try {
			byte[] _dec = Base64.decode(_data.trim(), Base64.NO_WRAP);
			// The swap is its own inverse, so repeating it restores the IV before decryption.
			if (_dec.length > 10) {
				byte t = _dec[5];
				_dec[5] = _dec[10];
				_dec[10] = t;
			}
			byte[] _keybytes = _key.getBytes("UTF-8");
			MessageDigest _sha = MessageDigest.getInstance("SHA-256");
			byte[] _aesk = _sha.digest(_keybytes);
			SecretKeySpec _skspec = new SecretKeySpec(_aesk, "AES");

			byte[] _iv = new byte[16];
			System.arraycopy(_dec, 0, _iv, 0, 16);
			IvParameterSpec _ivspec = new IvParameterSpec(_iv);

			// Input shorter than 16 bytes makes this size negative and throws, ending in the catch
			// below.
			byte[] _ct = new byte[_dec.length - 16];
			System.arraycopy(_dec, 16, _ct, 0, _ct.length);
			Cipher _cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			_cipher.init(Cipher.DECRYPT_MODE, _skspec, _ivspec);
			byte[] _plain = _cipher.doFinal(_ct);
			_target.put("data", new String(_plain, "UTF-8"));
		} catch (Exception _e) {
			// Errors are reported as a plain string in "data" rather than thrown, so callers find
			// out only when they parse it.
			_target.put("data", "Error: " + _e.getMessage());
		}
	}
}
