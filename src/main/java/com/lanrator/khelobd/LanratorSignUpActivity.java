/*
 * Runs a sign-up screen: it checks the entered details, encrypts them and posts them to "auth.php"
 * through RequestNetwork, and on a success reply saves the returned account fields in the "User"
 * preferences and opens LanratorMainActivity. The create-account click builds the Map field,
 * passes it through _LanratorEncrypt and sends it. The reply listener runs it back through
 * _LanratorDecrypt, parses the JSON with Gson into the Response field and branches on "status".
 * The email box stays locked until the Google account picker returns an address through
 * onActivityResult. _Loading shows and hides one shared progress dialog around the request.
 */
package com.lanrator.khelobd;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.TextKeyListener;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.common.AccountPicker;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LanratorSignUpActivity extends AppCompatActivity {
	
	/**
	 * Request parameters; the create-account click replaces and refills this map, which serves as
	 * both input and output of _LanratorEncrypt.
	 */
	private HashMap<String, Object> Map = new HashMap<>();
	/**
	 * Reply holder; cleared before decryption, then replaced by the map parsed from the decrypted
	 * "data" text.
	 */
	private HashMap<String, Object> Response = new HashMap<>();
	private Intent I = new Intent();
	
	private RequestNetwork Safin_Registration;
	private RequestNetwork.RequestListener _Safin_Registration_request_listener;
	private SharedPreferences User;
	
	private ProgressDialog prog;
	private ImageView xmp_back;
	private LinearLayout linear1;
	private FrameLayout frame_layout4;
	private TextView lanrator_ls;
	private TextView lanrator_caa;
	private RelativeLayout lanrator_relativelayout_1;
	private LinearLayout linear2;
	private TextView lanrator_su;
	private EditText lanrator_username;
	private EditText lanrator_email;
	private EditText lanrator_phone;
	private EditText lanrator_password;
	private CheckBox lanrator_tac;
	private Button lanrator_ca;
	private TextView lanrator_ahaasi;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.lanrator_sign_up);
		// Views must be bound before initializeLogic runs, since that method sets up the
		// lanrator_email field.
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		xmp_back = findViewById(R.id.xmp_back);
		linear1 = findViewById(R.id.linear1);
		frame_layout4 = findViewById(R.id.frame_layout4);
		lanrator_ls = findViewById(R.id.lanrator_ls);
		lanrator_caa = findViewById(R.id.lanrator_caa);
		lanrator_relativelayout_1 = findViewById(R.id.lanrator_relativelayout_1);
		linear2 = findViewById(R.id.linear2);
		lanrator_su = findViewById(R.id.lanrator_su);
		lanrator_username = findViewById(R.id.lanrator_username);
		lanrator_email = findViewById(R.id.lanrator_email);
		lanrator_phone = findViewById(R.id.lanrator_phone);
		lanrator_password = findViewById(R.id.lanrator_password);
		lanrator_tac = findViewById(R.id.lanrator_tac);
		lanrator_ca = findViewById(R.id.lanrator_ca);
		lanrator_ahaasi = findViewById(R.id.lanrator_ahaasi);
		// The reply listener passed to this object is assigned at the end of this method; the
		// click handler reads the field only when clicked, by which time it is set.
		Safin_Registration = new RequestNetwork(this);
		User = getSharedPreferences("User", Activity.MODE_PRIVATE);
		
		xmp_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
		
		lanrator_tac.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton _buttonView, boolean _isChecked) {
				if(_isChecked){
					lanrator_tac.setChecked(true);
				}else {
					lanrator_tac.setChecked(false);
				}
			}
		});
		
		lanrator_ca.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Fields are checked one at a time in screen order, so only the first empty one
				// gets an error mark per click.
				if(lanrator_username.getText().toString().isEmpty()){
					lanrator_username.setError("Username is required");
				} else {
					if(lanrator_email.getText().toString().isEmpty()){
						lanrator_email.setError("Email is required");
					} else {
						if(lanrator_phone.getText().toString().isEmpty()){
							lanrator_phone.setError("Mobile Number is Required");
						} else {
							if(lanrator_password.getText().toString().isEmpty()){
								lanrator_password.setError("Password is required");
							} else {
								// Only length and prefix are checked: "01712345678" (11 chars,
								// starts "01") passes, "0171234567" (10 chars) shows the message
								// below. Non-digit characters are not rejected here.
								if (lanrator_phone.getText().toString().length() == 11 && lanrator_phone.getText().toString().startsWith("01")) {
									if(!lanrator_tac.isChecked()){
										LanratorUtil.showMessage(getApplicationContext(), "Please Agree Privacy Policy To Create Account");
									} else {
										_Loading(true, "Checking Details....");
										Map = new HashMap<>();
										Map.put("type", "sign_up");
										Map.put("username", lanrator_username.getText().toString());
										Map.put("email", lanrator_email.getText().toString());
										Map.put("number", lanrator_phone.getText().toString());
										Map.put("password", lanrator_password.getText().toString());
										// ANDROID_ID is sent as the device id, and the stored
										// "fcm" token is sent as an empty string if none was
										// saved.
										Map.put("device_id", Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
										Map.put("fcm_token", User.getString("fcm", ""));
										// The same map is given as input and output; the query
										// string is built before the map is cleared, so afterwards
										// it holds only "data".
										_LanratorEncrypt(Map, "KEY_".concat(("PLACEHOLDER")), Map);
										Map.put("data", Map.get("data").toString());
										Safin_Registration.setParams(Map, 0);
										Safin_Registration.startRequestNetwork("POST", "auth.php", "", _Safin_Registration_request_listener);
										Map.clear();
									}
								} else {
									LanratorUtil.showMessage(getApplicationContext(), "Enter a valid mobile number starting with 01 and must be 11 digits");
								}
							}
						}
					}
				}
			}
		});
		
		lanrator_ahaasi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
		
		_Safin_Registration_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				try {
					Response.clear();
					// Response was cleared just above, since _LanratorDecrypt adds "data" without
					// clearing its output map.
					_LanratorDecrypt(_response, "KEY_".concat(("PLACEHOLDER")), Response);
					// If decryption failed, "data" holds "Error: ..." text rather than JSON; an
					// exception from this parse, or from any missing key below, is caught and
					// handled as a network error.
					Response = (HashMap<String, Object>) new Gson().fromJson(Response.get("data").toString(),
					new TypeToken<HashMap<String, Object>>(){}.getType());
					_Loading(false, "Checking Details....");
					if (Response.get("status").toString().equals("success")) {
						LanratorUtil.showMessage(getApplicationContext(), Response.get("message").toString());
						// Each commit writes to disk synchronously. "Logged" is stored empty,
						// while username, password and device id come from the server reply rather
						// than the form.
						User.edit().putString("Logged", "").commit();
						User.edit().putString("Username", Response.get("username").toString()).commit();
						User.edit().putString("Password", Response.get("password").toString()).commit();
						User.edit().putString("Device", Response.get("device_id").toString()).commit();
						I.setClass(getApplicationContext(), LanratorMainActivity.class);
						startActivity(I);
						finish();
					} else {
						LanratorUtil.showMessage(getApplicationContext(), Response.get("message").toString());
					}
				} catch (Exception e) {
					// Routing parse and decrypt failures here gives the user the same dialog
					// dismissal and retry message as a real network error.
					onErrorResponse(_tag, e.getMessage());
				}
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				_Loading(false, "Checking Details....");
				LanratorUtil.showMessage(getApplicationContext(), "Please check your network or try again.");
			}
		};
	}
	
	private void initializeLogic() {
		// The email box accepts no typing or focus at first, so the only way to fill it is the
		// account picker opened by its click listener.
		lanrator_email.setFocusable(false);
		lanrator_email.setFocusableInTouchMode(false);
		lanrator_email.setClickable(true);
		lanrator_email.setLongClickable(false);
		lanrator_email.setCursorVisible(false); // Visually shows no caret
		lanrator_email.setKeyListener(null); // Disables keyboard input completely
		lanrator_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				try {
					// The account filter is restricted to "com.google" accounts, and request code
					// 100 must match the check in onActivityResult.
					Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
					intent.putExtra("overrideTheme", 1);
					intent.putExtra("overrideCustomTheme", 0);
					startActivityForResult(intent, 100);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
		// A cancelled or failed pick leaves the box empty and still locked; only a successful pick
		// makes it editable.
		if (_requestCode == 100 && _resultCode == Activity.RESULT_OK && _data != null) {
			String token = _data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			lanrator_email.setText(token);
			lanrator_email.setFocusable(true);
			lanrator_email.setFocusableInTouchMode(true);
			lanrator_email.setClickable(true);
			lanrator_email.setLongClickable(true);
			lanrator_email.setCursorVisible(true);
			// Restores typing with no auto-capitalization and no auto-correction, undoing the null
			// key listener set in initializeLogic.
			lanrator_email.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.NONE, false));
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Lanrator.init(this);
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(0xFF1E1E1E);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		Window window1 = getWindow();
		window1.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window1.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window1.setNavigationBarColor(0xFFE9E9E9);
		// This sets the night mode for the whole app, not just this activity, and it runs on every
		// onStart.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
	}
	
	public void _Loading(final boolean _show, final String _message) {
		if (_show) {
			// The dialog is created once and reused; later calls only update its message, so
			// repeated shows never stack dialogs.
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
				// Looks up the platform's "progress" view id to tint the spinner; if the id or
				// view is missing, or any lookup throws, the default colour is kept.
				int progressBarId = getResources().getIdentifier("progress", "id", "android");
				final ProgressBar progressBar = prog.findViewById(progressBarId);
				if (progressBar != null) {
					progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#147368"), PorterDuff.Mode.SRC_IN);
				}
			} catch (Exception e) {
			}
		} else {
			// Hiding before any show does nothing, because prog is still null.
			if (prog != null) {
				prog.dismiss();
			}
		}
	}
	
	/**
	 * Encodes the map as URI-escaped key=value pairs joined by "&" (for example,
	 * type=sign_up&username=...), then encrypts with AES-CBC. The AES key is the SHA-256 hash of
	 * _key, so it is always 32 bytes (AES-256). The output is a fresh random 16-byte IV followed
	 * by the ciphertext, Base64-encoded into _outputMap under "data". The pair order follows
	 * HashMap iteration, not insertion.
	 */
	public void _LanratorEncrypt(final HashMap<String, Object> _map, final String _key, final HashMap<String, Object> _outputMap) {
		try {
			StringBuilder sb = new StringBuilder();
			Iterator<String> it = _map.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				if (sb.length() > 0) sb.append("&");
				sb.append(key).append("=").append(android.net.Uri.encode(String.valueOf(_map.get(key))));
			}
			String jsonData = sb.toString();
			byte[] keyBytes = _key.getBytes("UTF-8");
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			keyBytes = sha.digest(keyBytes);
			SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
			byte[] encrypted = cipher.doFinal(jsonData.getBytes("UTF-8"));
			// With PKCS5 padding the ciphertext is the next multiple of 16. A 20-byte payload
			// becomes 32 bytes, giving 48 bytes in total and 64 Base64 characters.
			byte[] result = new byte[16 + encrypted.length];
			System.arraycopy(iv, 0, result, 0, 16);
			System.arraycopy(encrypted, 0, result, 16, encrypted.length);
			// Scramble the payload by swapping bytes 5 and 10
			if (result.length > 10) {
				byte temp = result[5]; result[5] = result[10]; result[10] = temp;
			}
			String base64 = Base64.encodeToString(result, Base64.NO_WRAP);
			_outputMap.clear();
			_outputMap.put("data", base64);
		} catch (Exception e) {
			_outputMap.clear();
			// On any failure the caller still finds a "data" entry, holding the literal "Error",
			// which is then sent as is.
			_outputMap.put("data", "Error");
		}
	}
	
	/**
	 * Reverses _LanratorEncrypt: it Base64-decodes, swaps bytes 5 and 10 back, takes the first 16
	 * bytes as the IV and decrypts the rest with the same SHA-256-derived key. The plaintext is
	 * placed under "data" in _outputMap.
	 */
	public void _LanratorDecrypt(final String _response, final String _key, final HashMap<String, Object> _outputMap) {
		try {
			byte[] decoded = Base64.decode(_response.trim(), Base64.NO_WRAP);
			// Undo the swap of bytes 5 and 10
			if (decoded.length > 10) {
				byte temp = decoded[5]; decoded[5] = decoded[10]; decoded[10] = temp;
			}
			byte[] keyBytes = _key.getBytes("UTF-8");
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			keyBytes = sha.digest(keyBytes);
			SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
			byte[] iv = new byte[16];
			// Input shorter than 16 bytes makes this copy throw, which ends up in the catch below.
			System.arraycopy(decoded, 0, iv, 0, 16);
			IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
			byte[] encrypted = new byte[decoded.length - 16];
			System.arraycopy(decoded, 16, encrypted, 0, encrypted.length);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
			byte[] original = cipher.doFinal(encrypted);
			_outputMap.put("data", new String(original, "UTF-8"));
		} catch (Exception e) {
			// Failures are reported as text under "data" rather than thrown, so the caller has to
			// detect them when parsing.
			_outputMap.put("data", "Error: " + e.getMessage());
		}
	}
}
