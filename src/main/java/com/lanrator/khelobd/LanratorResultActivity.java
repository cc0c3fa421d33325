/*
 * Shows the result of one match. The header is filled from Intent extras, an AES-encrypted request
 * is built from stored credentials and the match id, and the decrypted reply is rendered in two
 * lists. initializeLogic encrypts the request through _LanratorEncrypt and starts it on
 * Safin_Result. The listener set up in initialize receives the reply, passes it through
 * _LanratorDecrypt, and hands the "booyah" and "all" arrays to Winner_RecyclerAdapter and
 * Result_RecyclerAdapter. Encrypt and decrypt share one format: a 16-byte IV followed by CBC
 * ciphertext, bytes 5 and 10 swapped, then Base64 without line wraps.
 */
package com.lanrator.khelobd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LanratorResultActivity extends AppCompatActivity {

	/**
	 * Request parameters; _LanratorEncrypt replaces its contents with the single encrypted "data"
	 * entry before it is sent.
	 */
	private HashMap<String, Object> Map = new HashMap<>();
	/**
	 * First holds the decrypted reply text under "data", then is replaced by the parsed JSON
	 * object whose "booyah" and "all" entries feed the two lists.
	 */
	private HashMap<String, Object> Response = new HashMap<>();
	private ArrayList<HashMap<String, Object>> Result = new ArrayList<>();
	/**
	 * Rows for winner_Recycler, parsed from "booyah".
	 */
	private ArrayList<HashMap<String, Object>> R1 = new ArrayList<>();
	/**
	 * Rows for result_Recycler, parsed from "all".
	 */
	private ArrayList<HashMap<String, Object>> R2 = new ArrayList<>();
	
	/**
	 * Created on the first _Loading(true) and reused afterwards; stays null until then, which
	 * _Loading checks before dismissing.
	 */
	private ProgressDialog prog;
	/**
	 * Preference file "User" supplying Username, Password and Device for each request.
	 */
	private SharedPreferences User;
	
	private NestedScrollView vscroll4;
	private LinearLayout linear52;
	private LinearLayout tool_match;
	private LinearLayout linear53;
	private ImageView ivBack;
	private TextView type_matches_tolbar;
	private CardView cardview13;
	private CardView cardview14;
	private CardView cardview15;
	private CardView cardview16;
	private LinearLayout linear54;
	private TextView xmp_title;
	private TextView xmp_time;
	private LinearLayout linear55;
	private LinearLayout linear56;
	private LinearLayout linear57;
	private TextView lanrator_win_prize;
	private TextView lanrator_per_kill;
	private TextView lanrator_entry_fee;
	private LinearLayout linear58;
	private LinearLayout linear59;
	private LinearLayout linear60;
	private TextView lanrator_win_prize_value;
	private TextView lanrator_per_kill_value;
	private TextView lanrator_entry_fee_value;
	private LinearLayout linear61;
	private LinearLayout linear62;
	private LinearLayout linear63;
	private RecyclerView winner_Recycler;
	private TextView textview43;
	private LinearLayout linear64;
	private TextView textview44;
	private TextView textview45;
	private TextView textview46;
	private TextView textview47;
	private LinearLayout linear65;
	private LinearLayout linear66;
	private RecyclerView result_Recycler;
	private LinearLayout linear67;
	private LinearLayout linear68;
	private TextView textview48;
	private TextView textview49;
	private TextView textview50;
	private TextView textview51;
	private TextView textview52;
	
	private RequestNetwork Safin_Result;
	private RequestNetwork.RequestListener _Safin_Result_request_listener;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.lanrator_result);
		// initialize must run before initializeLogic, because initializeLogic reads the views,
		// User and Safin_Result that initialize assigns.
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		vscroll4 = findViewById(R.id.vscroll4);
		linear52 = findViewById(R.id.linear52);
		tool_match = findViewById(R.id.tool_match);
		linear53 = findViewById(R.id.linear53);
		ivBack = findViewById(R.id.ivBack);
		type_matches_tolbar = findViewById(R.id.type_matches_tolbar);
		cardview13 = findViewById(R.id.cardview13);
		cardview14 = findViewById(R.id.cardview14);
		cardview15 = findViewById(R.id.cardview15);
		cardview16 = findViewById(R.id.cardview16);
		linear54 = findViewById(R.id.linear54);
		xmp_title = findViewById(R.id.xmp_title);
		xmp_time = findViewById(R.id.xmp_time);
		linear55 = findViewById(R.id.linear55);
		linear56 = findViewById(R.id.linear56);
		linear57 = findViewById(R.id.linear57);
		lanrator_win_prize = findViewById(R.id.lanrator_win_prize);
		lanrator_per_kill = findViewById(R.id.lanrator_per_kill);
		lanrator_entry_fee = findViewById(R.id.lanrator_entry_fee);
		linear58 = findViewById(R.id.linear58);
		linear59 = findViewById(R.id.linear59);
		linear60 = findViewById(R.id.linear60);
		lanrator_win_prize_value = findViewById(R.id.lanrator_win_prize_value);
		lanrator_per_kill_value = findViewById(R.id.lanrator_per_kill_value);
		lanrator_entry_fee_value = findViewById(R.id.lanrator_entry_fee_value);
		linear61 = findViewById(R.id.linear61);
		linear62 = findViewById(R.id.linear62);
		linear63 = findViewById(R.id.linear63);
		winner_Recycler = findViewById(R.id.winner_Recycler);
		textview43 = findViewById(R.id.textview43);
		linear64 = findViewById(R.id.linear64);
		textview44 = findViewById(R.id.textview44);
		textview45 = findViewById(R.id.textview45);
		textview46 = findViewById(R.id.textview46);
		textview47 = findViewById(R.id.textview47);
		linear65 = findViewById(R.id.linear65);
		linear66 = findViewById(R.id.linear66);
		result_Recycler = findViewById(R.id.result_Recycler);
		linear67 = findViewById(R.id.linear67);
		linear68 = findViewById(R.id.linear68);
		textview48 = findViewById(R.id.textview48);
		textview49 = findViewById(R.id.textview49);
		textview50 = findViewById(R.id.textview50);
		textview51 = findViewById(R.id.textview51);
		textview52 = findViewById(R.id.textview52);
		Safin_Result = new RequestNetwork(this);
		User = getSharedPreferences("User", Activity.MODE_PRIVATE);
		
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Each reply first clears Response, R1 and R2, so data from an earlier reply never mixes
		// with the new one.
		_Safin_Result_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				try {
					Response.clear();
					R1.clear();
					R2.clear();
					
				// _LanratorDecrypt does not throw; on failure it stores "Error: ..." under "data",
				// which then fails JSON parsing below and reaches the catch, showing the same
				// message as a network error.
				_LanratorDecrypt(_response, "YOUR_AES_KEY", Response);
					// Dismissed right after decryption, so the dialog closes whether or not the
					// data parses.
					_Loading(false, "Please Wait...");
					// A decrypted "0" means there is nothing to show: no adapters are set and no
					// message appears.
					if (!Response.get("data").toString().equals("0")) {
						// Replaces Response with the parsed object. A missing "booyah" or "all"
						// key makes toString throw NullPointerException, which the catch below
						// handles.
						Response = new Gson().fromJson(Response.get("data").toString(), new TypeToken<HashMap<String,Object>>(){}.getType());
						R1 = new Gson().fromJson(Response.get("booyah").toString(), new TypeToken<ArrayList<HashMap<String,Object>>>(){}.getType());
						R2 = new Gson().fromJson(Response.get("all").toString(), new TypeToken<ArrayList<HashMap<String,Object>>>(){}.getType());
						winner_Recycler.setAdapter(new Winner_RecyclerAdapter(R1));
						result_Recycler.setAdapter(new Result_RecyclerAdapter(R2));
						
					}
					
				} catch(Exception code) {
					LanratorUtil.showMessage(getApplicationContext(), "Error fetching results");
				}
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				// Network failure: the dialog is closed here too, otherwise it would stay up,
				// since it cannot be cancelled.
				_Loading(false, "Please Wait...");
				LanratorUtil.showMessage(getApplicationContext(), "Error fetching results");
			}
		};
	}
	
	private void initializeLogic() {
		Lanrator.init(this);
		xmp_title.setText(getIntent().getStringExtra("Title"));
		xmp_time.setText("Organised on".concat(" ".concat(getIntent().getStringExtra("Time"))));
		// Amounts arrive as decimal strings and are truncated toward zero, so "50.75" is shown as
		// "50 TK". A missing or non-numeric extra throws from parseDouble and ends onCreate.
		lanrator_win_prize_value.setText(String.valueOf((long)(Double.parseDouble(getIntent().getStringExtra("Win Prize")))).concat(" ".concat("TK")));
		lanrator_per_kill_value.setText(String.valueOf((long)(Double.parseDouble(getIntent().getStringExtra("Per Kill")))).concat(" ".concat("TK")));
		lanrator_entry_fee_value.setText(String.valueOf((long)(Double.parseDouble(getIntent().getStringExtra("Entry Fee")))).concat(" ".concat("TK")));
		_Loading(true, "Please Wait...");
		// The keys type, username, password, device_id and id make up the plaintext; a preference
		// that is absent is sent as an empty string.
		Map = new HashMap<>();
		Map.put("type", "result");
		Map.put("username", User.getString("Username", ""));
		Map.put("password", User.getString("Password", ""));
		Map.put("device_id", User.getString("Device", ""));
		Map.put("id", getIntent().getStringExtra("Id"));
		// Map is both input and output. Its entries are read into the query string before
		// _LanratorEncrypt clears it, so afterwards it holds only "data": the Base64 payload, or
		// "Error" if encryption failed.
		_LanratorEncrypt(Map, "YOUR_AES_KEY", Map);
		Map.put("data", Map.get("data").toString());
		Safin_Result.setParams(Map, 0);
		// Posts to joiners.php; the reply arrives in _Safin_Result_request_listener.
		Safin_Result.startRequestNetwork("POST", "joiners.php", "", _Safin_Result_request_listener);
		Map.clear();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Lets content draw under a transparent status bar with dark status icons; the navigation
		// bar colour is set separately below.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(Color.TRANSPARENT);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setNavigationBarColor(0xFFFFFEFF);
	}
	
	/**
	 * With _show true, the dialog is created once and then reused, with only its message updated.
	 * With false, it is dismissed only if it was ever created, so calling with false first does
	 * nothing.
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
			
			// Update the text content rather than recreating the dialog
			prog.setMessage(_message);
			prog.show();
			// Set progress bar color with exception handling
			try {
				// Runs after show(), once the dialog has built its views. If the platform progress
				// view is not found, the default colour stays, and any exception is swallowed.
				int progressId = getResources().getIdentifier("progress", "id", "android");
				ProgressBar progressBar = prog.findViewById(progressId);
				if (progressBar != null) {
					progressBar.getIndeterminateDrawable().setColorFilter(
						Color.parseColor("#147368"), 
						PorterDuff.Mode.SRC_IN
					);
				}
			} catch (Exception e) {
				// Just ignore the progress bar color if there's an issue
			}
		} else {
			if (prog != null) {
				prog.dismiss();
			}
		}
	}
	
	
	/**
	 * Serialises _params as key=value pairs joined by '&', with values percent-encoded by
	 * Uri.encode, in HashMap iteration order, which is not fixed. The AES key is the SHA-256 of
	 * the key string's UTF-8 bytes, always 32 bytes, so AES-256 is used.
	 */
	public void _LanratorEncrypt(final HashMap<String, Object> _params, final String _key, final HashMap<String, Object> _resp) {
		try {
			// Convert params to query string
			StringBuilder dataBuilder = new StringBuilder();
			for (String key : _params.keySet()) {
				if (dataBuilder.length() > 0) {
					dataBuilder.append("&");
				}
				dataBuilder.append(key).append("=").append(android.net.Uri.encode(String.valueOf(_params.get(key))));
			}
			String plaintext = dataBuilder.toString();
			
			// Generate key from provided key
			byte[] keyBytes = _key.getBytes("UTF-8");
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			byte[] derivedKey = sha.digest(keyBytes);
			SecretKeySpec secretKey = new SecretKeySpec(derivedKey, "AES");
			
			// Generate random IV
			byte[] iv = new byte[16];
			// A fresh 16-byte IV on each call makes equal plaintexts encrypt differently; it is
			// sent in front of the ciphertext so _LanratorDecrypt can recover it.
			new Random().nextBytes(iv);
			IvParameterSpec ivParams = new IvParameterSpec(iv);
			
			// Initialize cipher
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParams);
			
			// Encrypt the plaintext
			byte[] encrypted = cipher.doFinal(plaintext.getBytes("UTF-8"));
			
			// Combine IV and encrypted content
			byte[] combined = new byte[iv.length + encrypted.length];
			// Size example: a 40-byte plaintext pads to 48 bytes, so combined is 64 bytes and the
			// Base64 text is 88 characters.
			System.arraycopy(iv, 0, combined, 0, iv.length);
			System.arraycopy(encrypted, 0, combined, iv.length, encrypted.length);
			
			// Swap bytes 5 and 10
			if (combined.length > 10) {
				// Both positions fall inside the IV. Combined is at least 32 bytes (IV plus one
				// padded block), so this guard always passes here. Swapping twice restores the
				// bytes, which is how _LanratorDecrypt undoes it.
				byte temp = combined[5];
				combined[5] = combined[10];
				combined[10] = temp;
			}
			
			String encryptedBase64 = Base64.encodeToString(combined, Base64.NO_WRAP);
			
			// Cleared only after the plaintext is built, because the caller passes the same map as
			// both _params and _resp.
			_resp.clear();
			_resp.put("data", encryptedBase64);
			
		} catch (Exception e) {
			_resp.clear();
			_resp.put("data", "Error");
		}
	}
	
	/**
	 * Reverses _LanratorEncrypt: Base64-decode, swap bytes 5 and 10 back, split off the 16-byte
	 * IV, then AES/CBC-decrypt with the same SHA-256-derived key. Unlike encrypt, it adds "data"
	 * without clearing _resp.
	 */
	public void _LanratorDecrypt(final String _encrypted, final String _key, final HashMap<String, Object> _resp) {
		try {
			// Decode base64
			byte[] encryptedData = Base64.decode(_encrypted.trim(), Base64.NO_WRAP);
			
			// Swap bytes 5 and 10 back
			if (encryptedData.length > 10) {
				byte temp = encryptedData[5];
				encryptedData[5] = encryptedData[10];
				encryptedData[10] = temp;
			}
			
			// Generate key from provided key
			byte[] keyBytes = _key.getBytes("UTF-8");
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			byte[] derivedKey = sha.digest(keyBytes);
			SecretKeySpec secretKey = new SecretKeySpec(derivedKey, "AES");
			
			// Extract IV and ciphertext
			byte[] iv = new byte[16];
			// Input shorter than 16 bytes makes arraycopy throw, and a ciphertext whose length is
			// not a multiple of 16 fails in doFinal; both end in the catch below.
			System.arraycopy(encryptedData, 0, iv, 0, 16);
			IvParameterSpec ivParams = new IvParameterSpec(iv);
			
			byte[] ciphertext = new byte[encryptedData.length - 16];
			System.arraycopy(encryptedData, 16, ciphertext, 0, ciphertext.length);
			
			// Initialize cipher
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParams);
			
			// Decrypt the ciphertext
			byte[] decrypted = cipher.doFinal(ciphertext);
			String result = new String(decrypted, "UTF-8");
			
			_resp.put("data", result);
			
		} catch (Exception e) {
			// The error text takes the place of the plaintext in "data", so callers see a string
			// starting with "Error: ".
			_resp.put("data", "Error: " + e.getMessage());
		}
	}
	
	/**
	 * Binds the winners list. Each row uses safin_result_view and shows a serial number, the name,
	 * the kills and the winnings.
	 */
	public class Winner_RecyclerAdapter extends RecyclerView.Adapter<Winner_RecyclerAdapter.ViewHolder> {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Winner_RecyclerAdapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup _parent, int _viewType) {
			LayoutInflater _inflater = getLayoutInflater();
			// Inflated without a parent, so layout params are set by hand to fill the width and
			// wrap the height.
			View _v = _inflater.inflate(R.layout.safin_result_view, null);
			RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			_v.setLayoutParams(_lp);
			return new ViewHolder(_v);
		}
		
		@Override
		public void onBindViewHolder(ViewHolder _holder, final int _position) {
			View _view = _holder.itemView;
			
			final LinearLayout linear9 = (LinearLayout) _view.findViewById(R.id.linear9);
			final View view14 = (View) _view.findViewById(R.id.view14);
			final LinearLayout linear10 = (LinearLayout) _view.findViewById(R.id.linear10);
			final LinearLayout linear11 = (LinearLayout) _view.findViewById(R.id.linear11);
			final LinearLayout linear12 = (LinearLayout) _view.findViewById(R.id.linear12);
			final LinearLayout linear13 = (LinearLayout) _view.findViewById(R.id.linear13);
			final TextView result_sno = (TextView) _view.findViewById(R.id.result_sno);
			final TextView safin_name = (TextView) _view.findViewById(R.id.safin_name);
			final TextView result_kill = (TextView) _view.findViewById(R.id.result_kill);
			final TextView result_winning = (TextView) _view.findViewById(R.id.result_winning);
			
			// The serial comes from the row position, not from the data: the first row shows 1.
			result_sno.setText(String.valueOf(_position + 1));
			safin_name.setText(_data.get(_position).get("name").toString());
			// Gson reads JSON numbers in Object maps as Double, so 3 arrives as 3.0 and the
			// parse-and-cast shows "3". A missing key throws NullPointerException.
			result_kill.setText(String.valueOf((long)(Double.parseDouble(_data.get(_position).get("total_kill").toString()))));
			result_winning.setText(String.valueOf((long)(Double.parseDouble(_data.get(_position).get("winning").toString()))));
		}
		
		@Override
		public int getItemCount() {
			// Holds the list passed in, so the row count matches that list's current size.
			return _data.size();
		}
		
		public class ViewHolder extends RecyclerView.ViewHolder {
			public ViewHolder(View v) {
				super(v);
			}
		}
	}
	
	/**
	 * Same row layout and binding as Winner_RecyclerAdapter, fed with the "all" list instead of
	 * the winners.
	 */
	public class Result_RecyclerAdapter extends RecyclerView.Adapter<Result_RecyclerAdapter.ViewHolder> {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Result_RecyclerAdapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup _parent, int _viewType) {
			LayoutInflater _inflater = getLayoutInflater();
			View _v = _inflater.inflate(R.layout.safin_result_view, null);
			RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			_v.setLayoutParams(_lp);
			return new ViewHolder(_v);
		}
		
		@Override
		public void onBindViewHolder(ViewHolder _holder, final int _position) {
			View _view = _holder.itemView;
			
			final LinearLayout linear9 = (LinearLayout) _view.findViewById(R.id.linear9);
			final View view14 = (View) _view.findViewById(R.id.view14);
			final LinearLayout linear10 = (LinearLayout) _view.findViewById(R.id.linear10);
			final LinearLayout linear11 = (LinearLayout) _view.findViewById(R.id.linear11);
			final LinearLayout linear12 = (LinearLayout) _view.findViewById(R.id.linear12);
			final LinearLayout linear13 = (LinearLayout) _view.findViewById(R.id.linear13);
			final TextView result_sno = (TextView) _view.findViewById(R.id.result_sno);
			final TextView safin_name = (TextView) _view.findViewById(R.id.safin_name);
			final TextView result_kill = (TextView) _view.findViewById(R.id.result_kill);
			final TextView result_winning = (TextView) _view.findViewById(R.id.result_winning);
			
			// Serials restart at 1 in this list, independent of the winners list.
			result_sno.setText(String.valueOf(_position + 1));
			safin_name.setText(_data.get(_position).get("name").toString());
			result_kill.setText(String.valueOf((long)(Double.parseDouble(_data.get(_position).get("total_kill").toString()))));
			// Fractional winnings are truncated, so 12.9 is shown as 12.
			result_winning.setText(String.valueOf((long)(Double.parseDouble(_data.get(_position).get("winning").toString()))));
		}
		
		@Override
		public int getItemCount() {
			return _data.size();
		}
		
		public class ViewHolder extends RecyclerView.ViewHolder {
			public ViewHolder(View v) {
				super(v);
			}
		}
	}
	
}
