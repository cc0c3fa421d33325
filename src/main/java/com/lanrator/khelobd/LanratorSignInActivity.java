/*
 * Sign-in screen that checks the username and password fields, encrypts the sign-in fields into a
 * single "data" value and posts it to auth.php, then decrypts and parses the reply. A "success"
 * status stores the returned account fields in the "User" preferences and opens the main screen.
 * Any other status, or a failure while handling the reply, only shows a message. The encrypt and
 * decrypt helpers must use the same key and the same byte swap, since each one undoes the other's
 * layout.
 */
package com.lanrator.khelobd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.SecureRandom;
import java.util.HashMap;

public class LanratorSignInActivity extends AppCompatActivity {
	
	
	/**
	 * Request fields for the next sign-in; the click handler replaces this map on each press.
	 */
	private HashMap<String, Object> Map = new HashMap<>();
	private HashMap<String, Object> Response = new HashMap<>();
	/**
	 * One Intent reused for every screen change; each use resets its target class first.
	 */
	private Intent I = new Intent();
	/**
	 * Created on the first call to _Loading(true, ...) and reused after that.
	 */
	private ProgressDialog prog;
	private SharedPreferences User;
	private OnCompleteListener ZS_onCompleteListener;
	
	private ImageView xmp_back;
	private LinearLayout lanrator_1st_txt_bg;
	private FrameLayout lanrator_full_bg;
	private TextView lanrator_wb;
	private TextView lanrator_sitya;
	private RelativeLayout lanrator_relativelayout_1;
	private LinearLayout linear1;
	private EditText lanrator_username;
	private EditText lanrator_password;
	private Button lanrator_si;
	private LinearLayout linear2;
	private TextView lanrator_ianur;
	private CheckBox rememberme;
	private TextView lanrator_fyp;
	
	private RequestNetwork Safin_Sign_In;
	private RequestNetwork.RequestListener _Safin_Sign_In_request_listener;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.lanrator_sign_in);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		xmp_back = findViewById(R.id.xmp_back);
		lanrator_1st_txt_bg = findViewById(R.id.lanrator_1st_txt_bg);
		lanrator_full_bg = findViewById(R.id.lanrator_full_bg);
		lanrator_wb = findViewById(R.id.lanrator_wb);
		lanrator_sitya = findViewById(R.id.lanrator_sitya);
		lanrator_relativelayout_1 = findViewById(R.id.lanrator_relativelayout_1);
		linear1 = findViewById(R.id.linear1);
		lanrator_username = findViewById(R.id.lanrator_username);
		lanrator_password = findViewById(R.id.lanrator_password);
		lanrator_si = findViewById(R.id.lanrator_si);
		linear2 = findViewById(R.id.linear2);
		lanrator_ianur = findViewById(R.id.lanrator_ianur);
		rememberme = findViewById(R.id.rememberme);
		lanrator_fyp = findViewById(R.id.lanrator_fyp);
		Safin_Sign_In = new RequestNetwork(this);
		User = getSharedPreferences("User", Activity.MODE_PRIVATE);
		
		// The handler reads _Safin_Sign_In_request_listener when it is clicked, so assigning that
		// listener later in this method still works.
		lanrator_si.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Only empty text is rejected; a field holding only spaces passes this check.
				if (lanrator_username.getText().toString().isEmpty() || lanrator_password.getText().toString().isEmpty()) {
					LanratorUtil.showMessage(getApplicationContext(), "Please fill in all fields");
				}
				else {
					_Loading(true, "Sign in...");
					Map = new HashMap<>();
					Map.put("type", "sign_in");
					Map.put("username", lanrator_username.getText().toString());
					Map.put("password", lanrator_password.getText().toString());
					Map.put("device_id", Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
					Map.put("fcm_token" , User.getString("fcm", ""));
					// The same map is passed as input and output: the encrypt method builds its
					// text from every entry before it clears the map, so afterwards the map holds
					// only "data".
					_LanratorEncrypt(Map, "Z".concat("SS"), Map);
					Map.put("data", Map.get("data").toString());
					Safin_Sign_In.setParams(Map, 0);
					Safin_Sign_In.startRequestNetwork("POST", "auth.php", "", _Safin_Sign_In_request_listener);
					Map.clear();
				}
			}
		});
		
		lanrator_ianur.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				I.setClass(getApplicationContext(), LanratorSignUpActivity.class);
				startActivity(I);
			}
		});
		
		lanrator_fyp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				I.setClass(getApplicationContext(), LanratorForgotActivity.class);
				startActivity(I);
			}
		});
		
		// Any exception while handling the reply goes to onErrorResponse and shows the network
		// message. This includes a reply field that is missing, since toString on null throws.
		_Safin_Sign_In_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				try {
					// The decrypt method adds to the map without clearing it, so the old reply is
					// removed here first.
					Response.clear();
					_LanratorDecrypt(_response, "Z".concat("SS"), Response);
					// A failed decrypt leaves "Error: ..." under "data", so parsing normally fails
					// here and the catch below handles it.
					Response = new Gson().fromJson(Response.get("data").toString(), new TypeToken<HashMap<String, Object>>(){}.getType());
					_Loading(false, "Sign in....");
					if (Response.get("status").toString().equals("success")) {
						LanratorUtil.showMessage(getApplicationContext(), Response.get("message").toString());
						User.edit().putString("Logged", "").commit();
						User.edit().putString("Username", Response.get("username").toString()).commit();
						User.edit().putString("Password", Response.get("password").toString()).commit();
						User.edit().putString("Device", Response.get("device_id").toString()).commit();
						I.setClass(getApplicationContext(), LanratorMainActivity.class);
						startActivity(I);
						finish();
					}
					else {
						LanratorUtil.showMessage(getApplicationContext(), Response.get("message").toString());
					}
				} catch (Exception e) {
					onErrorResponse(_tag, e.getMessage());
				}
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				_Loading(false, "Sign in....");
				LanratorUtil.showMessage(getApplicationContext(), "Please check your network or try again.");
			}
		};
	}
	
	private void initializeLogic() {
		Lanrator.init(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		{
			final android.view.Window window = getWindow();
			window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(0xFF1E1E1E);
			getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_VISIBLE);
			final android.view.Window navWindow = getWindow();
			navWindow.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			navWindow.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			navWindow.setNavigationBarColor(0xFFE9E9E9);
		}
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
	}
	
	/**
	 * Leaving out the super call means the back button does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
		/* Disabled */
	}
	
	/**
	 * The dialog cannot be cancelled by the user, so only a call with _show false hides it.
	 */
	public void _Loading(final boolean _show, final String _message) {
		if (_show) {
			if (prog == null) {
				prog = new ProgressDialog(this);
				prog.setMax(100);
				prog.setIndeterminate(true);
				prog.setCancelable(false);
				prog.setCanceledOnTouchOutside(false);
			}
			prog.setMessage(_message);
			prog.show();
			// The framework id "progress" is looked up at runtime to tint the spinner. A missing
			// id or view is skipped by the null check and the empty catch.
			try {
				int progressBarId = getResources().getIdentifier("progress", "id", "android");
				ProgressBar pBar = prog.findViewById(progressBarId);
				if (pBar != null) {
					pBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#147368"), PorterDuff.Mode.SRC_IN);
				}
			} catch (Exception E) {
				// Ignore
			}
		}
		else {
			if (prog != null) {
				prog.dismiss();
			}
		}
	}
	
	
	
	/**
	 * Builds "key=value" pairs joined by "&". Only the values are URI-encoded, and the pair order
	 * follows HashMap iteration, so it is not fixed. The key text is hashed with SHA-256 into 32
	 * bytes, which gives an AES-256 key. A random 16-byte IV is placed before the CBC ciphertext,
	 * and the result is Base64 text stored as "data".
	 */
	public void _LanratorEncrypt(HashMap<String, Object> _mapObj, String _key, HashMap<String, Object> _outMap) {
		StringBuilder sb = new StringBuilder();
		for (String k : _mapObj.keySet()) {
			if (sb.length() > 0) sb.append("&");
			sb.append(k).append("=").append(android.net.Uri.encode(String.valueOf(_mapObj.get(k))));
		}
		String msg = sb.toString();
		try {
			byte[] keyBytes = _key.getBytes("UTF-8");
			java.security.MessageDigest sha = java.security.MessageDigest.getInstance("SHA-256");
			keyBytes = sha.digest(keyBytes);
			javax.crypto.spec.SecretKeySpec skeySpec = new javax.crypto.spec.SecretKeySpec(keyBytes, "AES");
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			javax.crypto.spec.IvParameterSpec ivSpec = new javax.crypto.spec.IvParameterSpec(iv);
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
			byte[] encrypted = cipher.doFinal(msg.getBytes("UTF-8"));
			// Example: a 40-byte message pads to 48 bytes, so combined is 16 + 48 = 64 bytes,
			// which becomes 88 Base64 characters.
			byte[] combined = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, combined, 0, iv.length);
			System.arraycopy(encrypted, 0, combined, iv.length, encrypted.length);
			// Bytes 5 and 10 are swapped, so the stored IV is altered. The decrypt method swaps
			// them back before it reads the IV. The output is always at least 32 bytes, so this
			// branch always runs here.
			if (combined.length > 10) {
				byte tmp = combined[5];
				combined[5] = combined[10];
				combined[10] = tmp;
			}
			String b64 = android.util.Base64.encodeToString(combined, android.util.Base64.NO_WRAP);
			_outMap.clear();
			_outMap.put("data", b64);
		} catch (Exception e) {
			// On failure the map holds the literal "Error" instead of ciphertext, and the request
			// is still sent.
			_outMap.clear();
			_outMap.put("data", "Error");
		}
	}
	
	
	/**
	 * Reverses _LanratorEncrypt. It decodes the Base64, swaps bytes 5 and 10 back, takes the first
	 * 16 bytes as the IV and decrypts the rest with the same hashed key.
	 */
	public void _LanratorDecrypt(String _data, String _key, HashMap<String, Object> _outMap) {
		try {
			// Trimming lets a reply with surrounding whitespace or a trailing newline still
			// decode.
			byte[] combined = android.util.Base64.decode(_data.trim(), android.util.Base64.NO_WRAP);
			if (combined.length > 10) {
				byte tmp = combined[5];
				combined[5] = combined[10];
				combined[10] = tmp;
			}
			byte[] keyBytes = _key.getBytes("UTF-8");
			java.security.MessageDigest sha = java.security.MessageDigest.getInstance("SHA-256");
			keyBytes = sha.digest(keyBytes);
			javax.crypto.spec.SecretKeySpec skeySpec = new javax.crypto.spec.SecretKeySpec(keyBytes, "AES");
			byte[] iv = new byte[16];
			// Input shorter than 16 bytes makes this copy throw, so the catch below records the
			// error.
			System.arraycopy(combined, 0, iv, 0, 16);
			javax.crypto.spec.IvParameterSpec ivSpec = new javax.crypto.spec.IvParameterSpec(iv);
			byte[] encrypted = new byte[combined.length - 16];
			System.arraycopy(combined, 16, encrypted, 0, encrypted.length);
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, skeySpec, ivSpec);
			byte[] original = cipher.doFinal(encrypted);
			_outMap.put("data", new String(original, "UTF-8"));
		} catch (Exception e) {
			// Errors are written under "data" as text instead of being thrown, so callers must
			// treat that value as possibly not decrypted.
			_outMap.put("data", "Error: " + e.getMessage());
		}
	}
	
}
