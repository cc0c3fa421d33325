/*
 * Runs a four-step password reset screen: ask for an email, verify a four-part one-time code, set
 * a new password, then show a success panel. Each step's button builds a parameter map, turns it
 * into one AES-encrypted "data" field through _LanratorEncrypt, and posts it to forgot.php with a
 * tag naming the step. The shared response listener picks the step by that tag, decrypts the reply
 * with _LanratorDecrypt, parses it as JSON, and either moves on to the next panel or brings back
 * that step's button. The email and code fields stay filled across steps, so later requests send
 * them again.
 */
package com.lanrator.khelobd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.gms.common.AccountPicker;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;

public class LanratorForgotActivity extends AppCompatActivity {
	
	private LinearLayout lanrator_send_otp_layout;
	private LinearLayout lanrator_verify_otp_layout;
	private LinearLayout lanrator_new_password_layout;
	private LinearLayout lanrator_success;
	private ImageView imageview117;
	private TextView textview233;
	private TextView textview234;
	private LinearLayout linear291;
	private TextInputEditText lanrator_email;
	private AppCompatButton lanrator_send_otp;
	private ProgressBar lanrator_send_otp_progress;
	private AppCompatButton textview235;
	private View view292;
	private ImageView imageview118;
	private TextView textview236;
	private LinearLayout linear294;
	private TextInputEditText first_code;
	private View view295;
	private TextInputEditText second_code;
	private View view296;
	private TextInputEditText third_code;
	private View view297;
	private TextInputEditText fourth_code;
	private AppCompatButton lanrator_verify_otp;
	private ProgressBar lanrator_verify_otp_progress;
	private ImageView imageview119;
	private TextView textview237;
	private TextView textview238;
	private TextView username_;
	private LinearLayout linear298;
	private AppCompatButton btn_save;
	private ProgressBar lanrator_new_password_progress;
	private View view299;
	private TextInputEditText lanrator_new_password;
	private ImageView imageview120;
	private TextView textview239;
	private TextView textview240;
	private AppCompatButton lanrator_done;
	
	/**
	 * Scratch map shared by every request button; each click replaces it with a new map, so no
	 * keys carry over from an earlier step.
	 */
	private HashMap<String, Object> Map = new HashMap<>();
	/**
	 * SendOtp, VerifyOtp and NewPassword are cleared at the start of each response, then replaced
	 * by the map Gson parses from the decrypted reply.
	 */
	private HashMap<String, Object> SendOtp = new HashMap<>();
	private HashMap<String, Object> VerifyOtp = new HashMap<>();
	private HashMap<String, Object> NewPassword = new HashMap<>();
	private RequestNetwork Safin_Forgot;
	/**
	 * Assigned at the end of initialize, after the click listeners are created; the handlers read
	 * this field only when clicked, so it is set by then.
	 */
	private RequestNetwork.RequestListener _Safin_Forgot_request_listener;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.lanrator_forgot);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		lanrator_send_otp_layout = findViewById(R.id.lanrator_send_otp_layout);
		lanrator_verify_otp_layout = findViewById(R.id.lanrator_verify_otp_layout);
		lanrator_new_password_layout = findViewById(R.id.lanrator_new_password_layout);
		lanrator_success = findViewById(R.id.lanrator_success);
		imageview117 = findViewById(R.id.imageview117);
		textview233 = findViewById(R.id.textview233);
		textview234 = findViewById(R.id.textview234);
		linear291 = findViewById(R.id.linear291);
		lanrator_send_otp = findViewById(R.id.lanrator_send_otp);
		lanrator_send_otp_progress = findViewById(R.id.lanrator_send_otp_progress);
		textview235 = findViewById(R.id.textview235);
		view292 = findViewById(R.id.view292);
		lanrator_email = findViewById(R.id.lanrator_email);
		imageview118 = findViewById(R.id.imageview118);
		textview236 = findViewById(R.id.textview236);
		linear294 = findViewById(R.id.linear294);
		lanrator_verify_otp = findViewById(R.id.lanrator_verify_otp);
		lanrator_verify_otp_progress = findViewById(R.id.lanrator_verify_otp_progress);
		first_code = findViewById(R.id.first_code);
		view295 = findViewById(R.id.view295);
		second_code = findViewById(R.id.second_code);
		view296 = findViewById(R.id.view296);
		third_code = findViewById(R.id.third_code);
		view297 = findViewById(R.id.view297);
		fourth_code = findViewById(R.id.fourth_code);
		imageview119 = findViewById(R.id.imageview119);
		textview237 = findViewById(R.id.textview237);
		textview238 = findViewById(R.id.textview238);
		username_ = findViewById(R.id.username_);
		linear298 = findViewById(R.id.linear298);
		btn_save = findViewById(R.id.btn_save);
		lanrator_new_password_progress = findViewById(R.id.lanrator_new_password_progress);
		view299 = findViewById(R.id.view299);
		lanrator_new_password = findViewById(R.id.lanrator_new_password);
		imageview120 = findViewById(R.id.imageview120);
		textview239 = findViewById(R.id.textview239);
		textview240 = findViewById(R.id.textview240);
		lanrator_done = findViewById(R.id.lanrator_done);
		Safin_Forgot = new RequestNetwork(this);
		
		lanrator_send_otp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// An empty email sends nothing and gives no message; the button stays visible.
				if (!lanrator_email.getText().toString().isEmpty()) {
					lanrator_send_otp.setVisibility(View.GONE);
					lanrator_send_otp_progress.setVisibility(View.VISIBLE);
					Map = new HashMap<>();
					Map.put("type", "send_otp");
					Map.put("email", lanrator_email.getText().toString());
					// Map is both source and result: the form string is built from its entries
					// before _res is cleared, so afterwards Map holds only the "data" key with the
					// Base64 ciphertext.
					_LanratorEncrypt(Map, "YOUR_ENCRYPTION_KEY", Map);
					Map.put("data", Map.get("data").toString());
					Safin_Forgot.setParams(Map, 0);
					Safin_Forgot.startRequestNetwork("POST", "forgot.php", "send_otp", _Safin_Forgot_request_listener);
					Map.clear();
				}
			}
		});
		
		textview235.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
		
		lanrator_verify_otp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// All four code boxes must be non-empty; their lengths are not checked.
				if (!first_code.getText().toString().isEmpty() && !second_code.getText().toString().isEmpty() && !third_code.getText().toString().isEmpty() && !fourth_code.getText().toString().isEmpty()) {
					lanrator_verify_otp.setVisibility(View.GONE);
					lanrator_verify_otp_progress.setVisibility(View.VISIBLE);
					Map = new HashMap<>();
					Map.put("access_key", "");
					Map.put("type", "verify_otp");
					Map.put("email", lanrator_email.getText().toString());
					// The boxes are joined in order, so "1", "2", "3", "4" gives "1234".
					Map.put("otp", first_code.getText().toString().concat(second_code.getText().toString().concat(third_code.getText().toString().concat(fourth_code.getText().toString()))));
					_LanratorEncrypt(Map, "YOUR_REQUEST_KEY", Map);
					Map.put("data", Map.get("data").toString());
					Safin_Forgot.setParams(Map, 0);
					Safin_Forgot.startRequestNetwork("POST", "forgot.php", "verify_otp", _Safin_Forgot_request_listener);
					Map.clear();
				}
			}
		});
		
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (!lanrator_new_password.getText().toString().isEmpty()) {
					btn_save.setVisibility(View.GONE);
					lanrator_new_password_progress.setVisibility(View.VISIBLE);
					Map = new HashMap<>();
					Map.put("access_key", "");
					Map.put("type", "new_password");
					Map.put("email", lanrator_email.getText().toString());
					// The code is sent again with the new password, so the boxes must keep the
					// verified values until this step.
					Map.put("otp", first_code.getText().toString().concat(second_code.getText().toString().concat(third_code.getText().toString().concat(fourth_code.getText().toString()))));
					Map.put("new_password", lanrator_new_password.getText().toString());
					_LanratorEncrypt(Map, "YOUR_REQUEST_KEY", Map);
					Map.put("data", Map.get("data").toString());
					Safin_Forgot.setParams(Map, 0);
					Safin_Forgot.startRequestNetwork("POST", "forgot.php", "new_password", _Safin_Forgot_request_listener);
					Map.clear();
				}
			}
		});
		
		lanrator_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
		
		_Safin_Forgot_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				try {
					SendOtp.clear();
					VerifyOtp.clear();
					NewPassword.clear();
					// The tag given to startRequestNetwork selects the branch; an unknown tag
					// changes nothing on screen.
					if (_tag.equals("send_otp")) {
						_LanratorDecrypt(_response, "YOUR_ENCRYPTION_KEY", SendOtp);
						// _LanratorDecrypt puts either the plaintext or "Error: ..." under "data".
						// If that text is not a JSON object, or "status" or "message" is missing,
						// an exception is thrown, and the catch at the end sends it to
						// onErrorResponse.
						SendOtp = new Gson().fromJson(SendOtp.get("data").toString(), new TypeToken<HashMap<String, Object>>(){}.getType());
						// Success is read as the string "true", so a JSON boolean true, which Gson
						// turns into Boolean, also passes through toString.
						if (SendOtp.get("status").toString().equals("true")) {
							// On success the progress bar is left as is, because its whole panel
							// is hidden.
							lanrator_send_otp_layout.setVisibility(View.GONE);
							lanrator_verify_otp_layout.setVisibility(View.VISIBLE);
							LanratorUtil.showMessage(getApplicationContext(), SendOtp.get("message").toString());
						} else {
							lanrator_send_otp_progress.setVisibility(View.GONE);
							lanrator_send_otp.setVisibility(View.VISIBLE);
							LanratorUtil.showMessage(getApplicationContext(), SendOtp.get("message").toString());
						}
					} else {
						if (_tag.equals("verify_otp")) {
							_LanratorDecrypt(_response, "YOUR_ENCRYPTION_KEY", VerifyOtp);
							VerifyOtp = new Gson().fromJson(VerifyOtp.get("data").toString(), new TypeToken<HashMap<String, Object>>(){}.getType());
							if (VerifyOtp.get("status").toString().equals("true")) {
								// Shows the returned account name, for example "UserName: x".
								username_.setText("UserName:".concat(" ".concat(VerifyOtp.get("username").toString())));
								lanrator_verify_otp_layout.setVisibility(View.GONE);
								lanrator_new_password_layout.setVisibility(View.VISIBLE);
								LanratorUtil.showMessage(getApplicationContext(), VerifyOtp.get("message").toString());
							} else {
								lanrator_verify_otp_progress.setVisibility(View.GONE);
								lanrator_verify_otp.setVisibility(View.VISIBLE);
								LanratorUtil.showMessage(getApplicationContext(), VerifyOtp.get("message").toString());
							}
						} else {
							if (_tag.equals("new_password")) {
								_LanratorDecrypt(_response, "YOUR_ENCRYPTION_KEY", NewPassword);
								NewPassword = new Gson().fromJson(NewPassword.get("data").toString(), new TypeToken<HashMap<String, Object>>(){}.getType());
								if (NewPassword.get("status").toString().equals("true")) {
									lanrator_new_password_layout.setVisibility(View.GONE);
									lanrator_success.setVisibility(View.VISIBLE);
									LanratorUtil.showMessage(getApplicationContext(), NewPassword.get("message").toString());
								} else {
									lanrator_new_password_progress.setVisibility(View.GONE);
									btn_save.setVisibility(View.VISIBLE);
									LanratorUtil.showMessage(getApplicationContext(), NewPassword.get("message").toString());
								}
							}
						}
					}
				} catch (Exception e) {
					// The exception message is passed on, but onErrorResponse shows only its fixed
					// text.
					onErrorResponse(_tag, e.getMessage());
				}
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				// The tag is ignored, so the buttons and progress bars of all three steps are
				// reset, not just the one that failed.
				lanrator_send_otp_progress.setVisibility(View.GONE);
				lanrator_send_otp.setVisibility(View.VISIBLE);
				lanrator_verify_otp_progress.setVisibility(View.GONE);
				lanrator_verify_otp.setVisibility(View.VISIBLE);
				lanrator_new_password_progress.setVisibility(View.GONE);
				btn_save.setVisibility(View.VISIBLE);
				LanratorUtil.showMessage(getApplicationContext(), "Please check your network or try again.");
			}
		};
	}
	
	private void initializeLogic() {
		Lanrator.init(this);
		lanrator_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View _view, boolean _hasFocus) {
				// Gaining focus opens the account picker instead, so the email normally comes from
				// a chosen Google account; focus is cleared first so the field can fire again on a
				// later tap.
				if (_hasFocus) {
					lanrator_email.clearFocus();
					try{
						// The "com.google" account type limits the list to Google accounts; the
						// result returns to onActivityResult with request code 100.
						Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[] { "com.google" }, false, null, null, null, null);
						intent.putExtra("overrideTheme", 1);
						intent.putExtra("overrideCustomTheme", 0);
						startActivityForResult(intent, 100);
						
					}catch (Exception e){
						// For example, if the picker cannot be started, the exception text is
						// shown as a short toast.
						Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only code 100 from the picker is handled. A cancelled picker or a null Intent leaves the
		// email as it was.
		if(requestCode == 100){
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					// The picker returns the chosen address in the "authAccount" extra.
					String selectedEmail = data.getStringExtra("authAccount");
					lanrator_email.setText(selectedEmail);
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Window window = getWindow();
		// Sets a white status bar and white navigation bar, with dark status-bar icons so they
		// stay visible on white.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(0xffffffff);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		Window window1 = getWindow();
		window1.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window1.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window1.setNavigationBarColor(0xffffffff);
		// Forces the light theme for the whole app, not just this screen, every time the screen
		// starts.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
	}
	/**
	 * Serialises _map as key=value pairs joined by "&", encrypts that text with AES/CBC, and
	 * stores Base64 of IV plus ciphertext under "data" in _res. _res is cleared only after the
	 * text is built, so the same map may be passed as both arguments.
	 */
	public void _LanratorEncrypt(final HashMap<String, Object> _map, final String _key, final HashMap<String, Object> _res) {
		StringBuilder _sb = new StringBuilder();
		for (String _k : _map.keySet()) {
			// An "&" goes before every pair except the first; pairs come in HashMap order, which
			// is not fixed.
			if (_sb.length() > 0) _sb.append("&");
			// Values are percent-encoded with Uri.encode, keys are not; a null value becomes the
			// text "null".
			_sb.append(_k).append("=").append(android.net.Uri.encode(String.valueOf(_map.get(_k))));
		}
		String _rawData = _sb.toString();
		try {
			// The key text is hashed with SHA-256, giving 32 bytes, so the cipher always runs
			// AES-256 whatever the length of the key string.
			byte[] _keyBytes = _key.getBytes("UTF-8");
			MessageDigest _sha = MessageDigest.getInstance("SHA-256");
			_keyBytes = _sha.digest(_keyBytes);
			javax.crypto.spec.SecretKeySpec _skeySpec = new javax.crypto.spec.SecretKeySpec(_keyBytes, "AES");
			
			// A new random 16-byte IV for each call means the same map encrypts differently each
			// time; the receiver reads it from the first 16 bytes.
			byte[] _iv = new byte[16];
			new SecureRandom().nextBytes(_iv);
			javax.crypto.spec.IvParameterSpec _ivSpec = new javax.crypto.spec.IvParameterSpec(_iv);
			
			javax.crypto.Cipher _cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
			_cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, _skeySpec, _ivSpec);
			
			byte[] _encryptedFinal = _cipher.doFinal(_rawData.getBytes("UTF-8"));
			
			// Payload layout: IV followed by ciphertext
			byte[] _finalPayload = new byte[_iv.length + _encryptedFinal.length];
			System.arraycopy(_iv, 0, _finalPayload, 0, _iv.length);
			System.arraycopy(_encryptedFinal, 0, _finalPayload, _iv.length, _encryptedFinal.length);
			
			// Swap bytes 5 and 10 to scramble the payload
			if (_finalPayload.length > 10) {
				// Both indexes fall inside the 16-byte IV. With PKCS5 padding the ciphertext is at
				// least one 16-byte block, so even empty input gives 32 bytes and this swap always
				// happens here.
				byte _temp = _finalPayload[5];
				_finalPayload[5] = _finalPayload[10];
				_finalPayload[10] = _temp;
			}
			
			// NO_WRAP keeps the Base64 on one line, with no line breaks inside the posted field.
			String _base64 = android.util.Base64.encodeToString(_finalPayload, android.util.Base64.NO_WRAP);
			_res.clear();
			_res.put("data", _base64);
		} catch (Exception e) {
			// Any failure leaves "data" as the text "Error", and that is still sent as the request
			// value.
			_res.clear();
			_res.put("data", "Error");
		}
	}
	
	
	/**
	 * Reverses _LanratorEncrypt: Base64-decodes, swaps bytes 5 and 10 back, takes the first 16
	 * bytes as the IV and decrypts the rest with the SHA-256 of _key. Unlike encryption, _res is
	 * not cleared here, so callers clear it first.
	 */
	public void _LanratorDecrypt(final String _enc, final String _key, final HashMap<String, Object> _res) {
		try {
			// Surrounding whitespace is trimmed before decoding, so a trailing newline in the
			// reply does not break Base64.
			byte[] _decoded = android.util.Base64.decode(_enc.trim(), android.util.Base64.NO_WRAP);
			
			// Undo the swap of bytes 5 and 10
			if (_decoded.length > 10) {
				byte _temp = _decoded[5];
				_decoded[5] = _decoded[10];
				_decoded[10] = _temp;
			}
			
			byte[] _keyBytes = _key.getBytes("UTF-8");
			MessageDigest _sha = MessageDigest.getInstance("SHA-256");
			_keyBytes = _sha.digest(_keyBytes);
			javax.crypto.spec.SecretKeySpec _skeySpec = new javax.crypto.spec.SecretKeySpec(_keyBytes, "AES");
			
			byte[] _iv = new byte[16];
			// Input under 16 bytes throws here. Exactly 16 bytes leaves empty ciphertext, which
			// doFinal rejects. Both go to the catch.
			System.arraycopy(_decoded, 0, _iv, 0, 16);
			javax.crypto.spec.IvParameterSpec _ivSpec = new javax.crypto.spec.IvParameterSpec(_iv);
			
			byte[] _encryptedData = new byte[_decoded.length - 16];
			System.arraycopy(_decoded, 16, _encryptedData, 0, _encryptedData.length);
			
			javax.crypto.Cipher _cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
			_cipher.init(javax.crypto.Cipher.DECRYPT_MODE, _skeySpec, _ivSpec);
			
			// A wrong key or damaged data usually fails padding checks here and is caught as well.
			byte[] _decryptedBytes = _cipher.doFinal(_encryptedData);
			String _result = new String(_decryptedBytes, "UTF-8");
			
			_res.put("data", _result);
		} catch (Exception e) {
			// The error is put in "data" instead of thrown, so callers find out only when the JSON
			// parse fails.
			_res.put("data", "Error: " + e.getMessage());
		}
	}
}
