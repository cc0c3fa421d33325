/*
 * Shows one match's details fetched from the server. On creation it builds a request from the
 * stored login, the device id and the match id passed in the intent, encrypts it into a single
 * "data" field and posts it to joiners.php. The listener decrypts the reply, parses its JSON
 * "data" object into Response, fills the title, rules, map, fee, prize and time views, and then
 * swaps the loading panel for the information panel. Players, when present, go into Details and
 * are listed by the inner adapter. _LanratorEncrypt and _LanratorDecrypt share one byte layout, so
 * a change to either must be mirrored in the other and on the server.
 */
package com.lanrator.khelobd;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LanratorMatchDetailsActivity extends AppCompatActivity {
	private Timer _timer = new Timer();

	/**
	 * Request parameters. _LanratorEncrypt replaces its entries with one "data" entry, so it holds
	 * plain fields only until encryption.
	 */
	private HashMap<String, Object> Map = new HashMap<>();
	/**
	 * First holds the decrypted envelope with a "data" text, then is replaced by the parsed inner
	 * JSON object whose keys fill the views.
	 */
	private HashMap<String, Object> Response = new HashMap<>();
	private ArrayList<HashMap<String, Object>> Details = new ArrayList<>();

	private LinearLayout lanrator_pw_bg;
	private LinearLayout linear96;
	private LinearLayout tool_match;
	private LinearLayout informationtool;
	private ProgressBar xmp_pw_pb;
	private LinearLayout linear114;
	private ImageView ivBack;
	private TextView type_matches_tolbar;
	private TextView lanrator_pw;
	private NestedScrollView vscroll6;
	private LinearLayout linear97;
	private LinearLayout linear107;
	private LinearLayout linear111;
	private View view112;
	private TextView textview66;
	private TextView lanrator_rules;
	private View view113;
	private TextView reg_part;
	private TextView xmp_title;
	private LinearLayout linear98;
	private LinearLayout linear102;
	private LinearLayout linear105;
	private CardView cardview41;
	private CardView cardview42;
	private CardView cardview43;
	private LinearLayout linear99;
	private TextView textview56;
	private TextView xmp_entry_type_value;
	private LinearLayout linear100;
	private TextView textview57;
	private TextView xmp_version_value;
	private LinearLayout linear101;
	private TextView textview58;
	private TextView xmp_map_value;
	private CardView cardview44;
	private CardView cardview45;
	private LinearLayout linear103;
	private TextView textview59;
	private TextView xmp_match_type_value;
	private LinearLayout linear104;
	private TextView textview60;
	private TextView lanrator_entry_fee_value;
	private CardView cardview46;
	private LinearLayout linear106;
	private TextView textview61;
	private TextView xmp_time_dat;
	private TextView textview62;
	private LinearLayout linear108;
	private CardView cardview47;
	private CardView cardview48;
	private LinearLayout linear109;
	private TextView textview63;
	private TextView xmp_winning_prize_value;
	private LinearLayout linear110;
	private TextView textview64;
	private TextView xmp_per_kill;
	private TextView textview65;
	private RecyclerView lanrator_joiners_view;

	private RequestNetwork Safin_Details;
	private RequestNetwork.RequestListener _Safin_Details_request_listener;
	private SharedPreferences User;
	/**
	 * Delayed task that shows a second error toast 1500 ms after a failed request.
	 */
	private TimerTask T;

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.lanrator_match_details);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}

	private void initialize(Bundle _savedInstanceState) {
		vscroll6 = findViewById(R.id.vscroll6);
		lanrator_pw_bg = findViewById(R.id.lanrator_pw_bg);
		linear96 = findViewById(R.id.linear96);
		tool_match = findViewById(R.id.tool_match);
		informationtool = findViewById(R.id.informationtool);
		linear114 = findViewById(R.id.linear114);
		ivBack = findViewById(R.id.ivBack);
		type_matches_tolbar = findViewById(R.id.type_matches_tolbar);
		linear97 = findViewById(R.id.linear97);
		linear107 = findViewById(R.id.linear107);
		linear111 = findViewById(R.id.linear111);
		view112 = findViewById(R.id.view112);
		textview66 = findViewById(R.id.textview66);
		lanrator_rules = findViewById(R.id.lanrator_rules);
		view113 = findViewById(R.id.view113);
		reg_part = findViewById(R.id.reg_part);
		xmp_title = findViewById(R.id.xmp_title);
		linear98 = findViewById(R.id.linear98);
		linear102 = findViewById(R.id.linear102);
		linear105 = findViewById(R.id.linear105);
		cardview41 = findViewById(R.id.cardview41);
		cardview42 = findViewById(R.id.cardview42);
		cardview43 = findViewById(R.id.cardview43);
		linear99 = findViewById(R.id.linear99);
		textview56 = findViewById(R.id.textview56);
		xmp_entry_type_value = findViewById(R.id.xmp_entry_type_value);
		linear100 = findViewById(R.id.linear100);
		textview57 = findViewById(R.id.textview57);
		xmp_version_value = findViewById(R.id.xmp_version_value);
		linear101 = findViewById(R.id.linear101);
		textview58 = findViewById(R.id.textview58);
		xmp_map_value = findViewById(R.id.xmp_map_value);
		cardview44 = findViewById(R.id.cardview44);
		cardview45 = findViewById(R.id.cardview45);
		linear103 = findViewById(R.id.linear103);
		textview59 = findViewById(R.id.textview59);
		xmp_match_type_value = findViewById(R.id.xmp_match_type_value);
		linear104 = findViewById(R.id.linear104);
		textview60 = findViewById(R.id.textview60);
		lanrator_entry_fee_value = findViewById(R.id.lanrator_entry_fee_value);
		cardview46 = findViewById(R.id.cardview46);
		linear106 = findViewById(R.id.linear106);
		textview61 = findViewById(R.id.textview61);
		xmp_time_dat = findViewById(R.id.xmp_time_dat);
		textview62 = findViewById(R.id.textview62);
		linear108 = findViewById(R.id.linear108);
		cardview47 = findViewById(R.id.cardview47);
		cardview48 = findViewById(R.id.cardview48);
		linear109 = findViewById(R.id.linear109);
		textview63 = findViewById(R.id.textview63);
		xmp_winning_prize_value = findViewById(R.id.xmp_winning_prize_value);
		linear110 = findViewById(R.id.linear110);
		textview64 = findViewById(R.id.textview64);
		xmp_per_kill = findViewById(R.id.xmp_per_kill);
		textview65 = findViewById(R.id.textview65);
		lanrator_joiners_view = findViewById(R.id.lanrator_joiners_view);
		lanrator_pw = findViewById(R.id.lanrator_pw);
		xmp_pw_pb = findViewById(R.id.xmp_pw_pb);
		Safin_Details = new RequestNetwork(this);
		User = getSharedPreferences("User", Activity.MODE_PRIVATE);
		
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
		
		_Safin_Details_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				try{
					Response.clear();
					Details.clear();
					// Response was cleared just above, because decryption only adds "data" and
					// never clears. On any decryption failure "data" holds an "Error: ..." text,
					// Gson then fails on the next line, and the catch shows "Error".
					_LanratorDecrypt(_response, "YOUR_ENCRYPTION_KEY", Response);
					Response = new Gson().fromJson(Response.get("data").toString(), new TypeToken<HashMap<String, Object>>(){}.getType());
					// A key missing from the reply makes get() return null and toString() throw.
					// The catch then shows "Error", and the loading panel stays visible because
					// the visibility swap at the end is never reached.
					lanrator_rules.setText(Response.get("rules").toString());
					xmp_title.setText(Response.get("title").toString());
					xmp_entry_type_value.setText(Response.get("entry_type").toString());
					xmp_version_value.setText(Response.get("version").toString());
					xmp_map_value.setText(Response.get("map").toString());
					// Only text exactly equal to "0" counts as free; text such as "0.0" takes the
					// Paid branch.
					if (Response.get("entry_fee").toString().equals("0")) {
						xmp_match_type_value.setText("Free");
					}
					else {
						xmp_match_type_value.setText("Paid");
					}
					// Amounts are parsed as doubles and truncated to whole numbers. For example,
					// "50.0" gives 50 and then "50 TK", and "12.75" gives "12 TK", since "
					// ".concat("TK") is " TK".
					lanrator_entry_fee_value.setText(String.valueOf((long)(Double.parseDouble(Response.get("entry_fee").toString())))+" ".concat("TK"));
					xmp_winning_prize_value.setText(String.valueOf((long)(Double.parseDouble(Response.get("total_prize").toString())))+" ".concat("TK"));
					xmp_per_kill.setText(String.valueOf((long)(Double.parseDouble(Response.get("per_kill").toString())))+" ".concat("TK"));
					xmp_time_dat.setText(Response.get("time").toString());
					// A players value of "0" means nobody has joined and the list stays empty. Any
					// other text is parsed as a list of maps whose "name" entry the adapter shows.
					if (!Response.get("players").toString().equals("0")) {
						Details = new Gson().fromJson(Response.get("players").toString(), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
						lanrator_joiners_view.setAdapter(new Lanrator_joiners_viewAdapter(Details));
					}
					// Reached only when every field above parsed, so the loading panel hides only
					// on a full success.
					lanrator_pw_bg.setVisibility(View.GONE);
					informationtool.setVisibility(View.VISIBLE);
				}catch(Exception e){
					LanratorUtil.showMessage(getApplicationContext(), "Error");
				}
			}
			@Override
			public void onErrorResponse(String _tag, String _message) {
				// One toast appears at once and a second after 1500 ms. The TimerTask runs on the
				// Timer's background thread, so the toast is posted back to the UI thread.
				LanratorUtil.showMessage(getApplicationContext(), "Failed to load participants. Check your connection.");
				T = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LanratorUtil.showMessage(getApplicationContext(), "Failed to load rules. Check your connection.");
							}
						});
					}
				};
				_timer.schedule(T, 1500);
			}
		};
	}

	private void initializeLogic() {
		Lanrator.init(this);
		// commit() writes the empty "Refresh" value synchronously before the request starts.
		User.edit().putString("Refresh", "").commit();
		Map = new HashMap<>();
		Map.put("type", "match_details");
		Map.put("username", User.getString("Username", ""));
		Map.put("password", User.getString("Password", ""));
		Map.put("device_id", User.getString("Device", ""));
		// The match id comes from the intent extra "Id", with a capital I; without it the value is
		// null and is encoded as the text "null".
		Map.put("id", getIntent().getStringExtra("Id"));
		// Map is both input and output. That works because encryption finishes building the query
		// string before it clears the output map.
		_LanratorEncrypt(Map, "YOUR_ENCRYPTION_KEY", Map);
		// Stores the encrypted Base64 text, or "Error" if encryption failed, as a String under
		// "data"; this is the single parameter sent.
		Map.put("data", Map.get("data").toString());
		Safin_Details.setParams(Map, 0);
		Safin_Details.startRequestNetwork("POST", "joiners.php", "", _Safin_Details_request_listener);
		Map.clear();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sets a light status bar with dark icons and lets the layout draw behind it. The second
		// block below sets the navigation bar colour.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window w = getWindow();
			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			w.setStatusBarColor(Color.parseColor("#FEF7FF"));
			w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window w = getWindow();
			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			w.setNavigationBarColor(0xFFFFFEFF);
			}
	}

	/**
	 * Serialises the map as key=value pairs joined by "&", encrypts them with AES-CBC, prefixes
	 * the random IV, swaps bytes 5 and 10, and puts the Base64 text into the output map as "data".
	 * For example, {type=match_details, id=7} becomes text like "type=match_details&id=7", with
	 * the pair order following HashMap iteration.
	 */
	public void _LanratorEncrypt(final HashMap<String, Object> _LanratorData, final String _secretKey, final HashMap<String, Object> _LanratorOutput) {
		StringBuilder stringBuilder = new StringBuilder();
		for (String key : _LanratorData.keySet()) {
			if (stringBuilder.length() > 0) {
				stringBuilder.append("&");
			}
			stringBuilder.append(key);
			stringBuilder.append("=");
			// Only values are URI-encoded; keys are appended as they are. A null value becomes the
			// text "null".
			stringBuilder.append(android.net.Uri.encode(String.valueOf(_LanratorData.get(key))));
		}
		String data = stringBuilder.toString();
		try {
			byte[] keyBytes = _secretKey.getBytes("UTF-8");
			java.security.MessageDigest sha = java.security.MessageDigest.getInstance("SHA-256");
			// SHA-256 of the key text always yields 32 bytes, so the cipher uses a 256-bit AES key
			// whatever the key's length.
			keyBytes = sha.digest(keyBytes);
			javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(keyBytes, "AES");
			// A fresh random IV per call means identical parameters encrypt to different output
			// each time.
			byte[] iv = new byte[16];
			new java.security.SecureRandom().nextBytes(iv);
			javax.crypto.spec.IvParameterSpec ivSpec = new javax.crypto.spec.IvParameterSpec(iv);
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, keySpec, ivSpec);
			byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
			// Layout: 16 IV bytes followed by the ciphertext. _LanratorDecrypt reads the first 16
			// bytes back as the IV.
			byte[] combined = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, combined, 0, iv.length);
			System.arraycopy(encrypted, 0, combined, iv.length, encrypted.length);
			// PKCS5 padding gives at least one 16-byte block, so combined is always at least 32
			// bytes and this swap always runs. Indexes 5 and 10 both fall inside the IV.
			if (combined.length > 10) {
				byte temp = combined[5];
				combined[5] = combined[10];
				combined[10] = temp;
			}
			String encoded = android.util.Base64.encodeToString(combined, android.util.Base64.NO_WRAP);
			_LanratorOutput.clear();
			_LanratorOutput.put("data", encoded);
		} catch (Exception e) {
			// On failure the literal "Error" replaces the payload and is sent as is.
			_LanratorOutput.clear();
			_LanratorOutput.put("data", "Error");
		}
	}
	
	/**
	 * Reverses _LanratorEncrypt. It Base64-decodes the text, undoes the byte swap, splits off the
	 * 16-byte IV, decrypts the rest and stores the UTF-8 text under "data".
	 */
	public void _LanratorDecrypt(final String _encryptedData, final String _secretKey, final HashMap<String, Object> _LanratorOutput) {
		try {
			byte[] encryptedBytes = android.util.Base64.decode(_encryptedData.trim(), android.util.Base64.NO_WRAP);
			
			// Swapping the same two bytes again restores the original layout, because the swap is
			// its own inverse.
			if (encryptedBytes.length > 10) {
				byte temp = encryptedBytes[5];
				encryptedBytes[5] = encryptedBytes[10];
				encryptedBytes[10] = temp;
			}
			
			byte[] keyBytes = _secretKey.getBytes("UTF-8");
			java.security.MessageDigest sha = java.security.MessageDigest.getInstance("SHA-256");
			keyBytes = sha.digest(keyBytes);
			javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(keyBytes, "AES");
			
			byte[] iv = new byte[16];
			// Input shorter than 16 bytes throws here, and a wrong key or corrupt data makes
			// doFinal throw; both end in the catch below.
			System.arraycopy(encryptedBytes, 0, iv, 0, 16);
			javax.crypto.spec.IvParameterSpec ivSpec = new javax.crypto.spec.IvParameterSpec(iv);
			
			byte[] encrypted = new byte[encryptedBytes.length - 16];
			System.arraycopy(encryptedBytes, 16, encrypted, 0, encrypted.length);
			
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, keySpec, ivSpec);
			
			byte[] decrypted = cipher.doFinal(encrypted);
			String decryptedData = new String(decrypted, "UTF-8");
			
			_LanratorOutput.put("data", decryptedData);
		} catch (Exception e) {
			_LanratorOutput.put("data", "Error: " + e.getMessage());
		}
	}

	/**
	 * Lists joined players in order, showing each one's 1-based position and "name" entry from
	 * Details.
	 */
	public class Lanrator_joiners_viewAdapter extends RecyclerView.Adapter<Lanrator_joiners_viewAdapter.ViewHolder> {
		
		ArrayList<HashMap<String, Object>> _data;
		public Lanrator_joiners_viewAdapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public Lanrator_joiners_viewAdapter.ViewHolder onCreateViewHolder(ViewGroup _viewGroup, int _viewType) {
			// The item is inflated without a parent, so layout params are set by hand to make each
			// row full width.
			View _v = getLayoutInflater().inflate(R.layout.safin_participant, null);
			RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			_v.setLayoutParams(_lp);
			return new ViewHolder(_v);
		}
		
		@Override
		public void onBindViewHolder(ViewHolder _holder, final int _position) {
			View _view = _holder.itemView;
			
			LinearLayout bg = _view.findViewById(R.id.linear4);
			LinearLayout pos_bg = _view.findViewById(R.id.linear5);
			View left_border = _view.findViewById(R.id.view6);
			final TextView position = _view.findViewById(R.id.safin_position);
			final TextView name = _view.findViewById(R.id.safin_name);
			
			// Positions are shown 1-based: the first player is "1".
			position.setText(String.valueOf(_position + 1));
			// Unlike the network callback, a player map lacking "name" throws here with no catch.
			name.setText(_data.get(_position).get("name").toString());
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
