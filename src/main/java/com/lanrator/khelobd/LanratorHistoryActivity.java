/*
 * Shows the user's transaction history as three lists fetched from a server, one kind at a time.
 * Checking one of three chips builds a form from the stored username, password and device id and
 * encrypts it with _LanratorEncrypt into a single "data" parameter. That form is posted through
 * the shared RequestNetwork with a tag naming the kind. The shared listener matches the tag,
 * decrypts the reply with the same key string, parses the JSON array with Gson and hands it to the
 * matching adapter, or shows the notice panel when the decrypted data is "0". The chip handlers
 * and each response branch set the visibility of all five panels together, so only one of them
 * shows at a time.
 */
package com.lanrator.khelobd;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Activity holding the history screen; its three inner adapters all inflate the same row layout
 * and differ only in which fields they read and how they colour the status.
 */
public class LanratorHistoryActivity extends AppCompatActivity {
	
	/**
	 * Cancelled in onDestroy so its background thread does not outlive the activity.
	 */
	private Timer _timer = new Timer();
	
	private LinearLayout linear3;
	private LinearLayout xmp_my_history_toolbar;
	private HorizontalScrollView hscroll2;
	private LinearLayout xmp_pw_bg;
	private LinearLayout xmp_ntf_bg;
	private RecyclerView xmp_add_money_view;
	private RecyclerView xmp_match_entry_view;
	private RecyclerView xmp_withdraw_transaction_view;
	private ImageButton lanrator_back;
	private TextView xmp_my_history;
	private ChipGroup historychipgroup;
	private Chip xmp_addmoney;
	private Chip xmp_matchentry;
	private Chip xmp_withdrawtransaction;
	private LinearLayout xmp_pw_2nd_bg;
	private TextView xmp_pw;
	private ProgressBar xmp_pw_pb;
	private TextView xmp_ntf;
	
	private TimerTask T;
	/**
	 * Request form reused by each chip handler: it is replaced with a fresh map, filled, encrypted
	 * in place and cleared again after the request is started.
	 */
	private HashMap<String, Object> Map = new HashMap<>();
	private HashMap<String, Object> MapResponse = new HashMap<>();
	private HashMap<String, Object> AddMoneyMap = new HashMap<>();
	/**
	 * Receives the decrypted reply under "data"; it is cleared before each decrypt because
	 * _LanratorDecrypt adds to its output without clearing it.
	 */
	private HashMap<String, Object> DataMap = new HashMap<>();
	/**
	 * Decrypted reply text: either "0" for no records, a JSON array of row maps, or an "Error:
	 * ..." string when decryption failed.
	 */
	private String DataResponse = "";
	/**
	 * Rows for the withdraw list; Statistics holds match-entry rows and AddMoney holds add-money
	 * rows, and each is replaced by a new Gson result on every successful response.
	 */
	private ArrayList<HashMap<String, Object>> Withdraw = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> Statistics = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> AddMoney = new ArrayList<>();
	
	/**
	 * Private preferences file read for the Username, Password and Device values sent with every
	 * request; missing keys are sent as empty strings.
	 */
	private SharedPreferences User;
	private RequestNetwork Safin_History;
	private RequestNetwork.RequestListener _Safin_History_request_listener;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		// The layout must be set before initialize, because every findViewById there looks up
		// views in it.
		setContentView(R.layout.lanrator_history);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		linear3 = findViewById(R.id.linear3);
		xmp_my_history_toolbar = findViewById(R.id.xmp_my_history_toolbar);
		hscroll2 = findViewById(R.id.hscroll2);
		xmp_pw_bg = findViewById(R.id.xmp_pw_bg);
		xmp_ntf_bg = findViewById(R.id.xmp_ntf_bg);
		xmp_add_money_view = findViewById(R.id.xmp_add_money_view);
		xmp_match_entry_view = findViewById(R.id.xmp_match_entry_view);
		xmp_withdraw_transaction_view = findViewById(R.id.xmp_withdraw_transaction_view);
		lanrator_back = findViewById(R.id.lanrator_back);
		xmp_my_history = findViewById(R.id.xmp_my_history);
		historychipgroup = findViewById(R.id.historychipgroup);
		xmp_addmoney = findViewById(R.id.xmp_addmoney);
		xmp_matchentry = findViewById(R.id.xmp_matchentry);
		xmp_withdrawtransaction = findViewById(R.id.xmp_withdrawtransaction);
		xmp_pw_2nd_bg = findViewById(R.id.xmp_pw_2nd_bg);
		xmp_pw = findViewById(R.id.xmp_pw);
		xmp_pw_pb = findViewById(R.id.xmp_pw_pb);
		xmp_ntf = findViewById(R.id.xmp_ntf);
		User = getSharedPreferences("User", Activity.MODE_PRIVATE);
		Safin_History = new RequestNetwork(this);
		
		lanrator_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
		
		// Shared by all three requests; the tag passed to startRequestNetwork picks the branch,
		// and an unknown tag only clears the lists.
		_Safin_History_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				try {
					// Lists and DataMap are emptied first, so a failed parse leaves empty data
					// rather than rows from an earlier tab.
					AddMoney.clear();
					Statistics.clear();
					Withdraw.clear();
					DataMap.clear();
					if (_tag.equals("Add Money")) {
						// The key string here must match the one used when the "Add Money" request
						// was encrypted.
						_LanratorDecrypt(_response, "Z".concat("MA"), DataMap);
						DataResponse = DataMap.get("data").toString();
						// When decryption fails, DataResponse holds "Error: ..." rather than "0",
						// so Gson throws and the catch turns that into onErrorResponse.
						if (!DataResponse.equals("0")) {
							AddMoney = new Gson().fromJson(DataResponse, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
							xmp_add_money_view.setAdapter(new Xmp_add_money_viewAdapter(AddMoney));
							xmp_pw_bg.setVisibility(View.GONE);
							xmp_ntf_bg.setVisibility(View.GONE);
							xmp_add_money_view.setVisibility(View.VISIBLE);
							xmp_match_entry_view.setVisibility(View.GONE);
							xmp_withdraw_transaction_view.setVisibility(View.GONE);
						}
						else {
							xmp_pw_bg.setVisibility(View.GONE);
							xmp_ntf_bg.setVisibility(View.VISIBLE);
							xmp_add_money_view.setVisibility(View.GONE);
							xmp_match_entry_view.setVisibility(View.GONE);
							xmp_withdraw_transaction_view.setVisibility(View.GONE);
						}
					}
					// Same flow as the Add Money branch, with the match-entry key string, list and
					// adapter.
					if (_tag.equals("Match Entry")) {
						_LanratorDecrypt(_response, "Z".concat("MM"), DataMap);
						DataResponse = DataMap.get("data").toString();
						if (!DataResponse.equals("0")) {
							Statistics = new Gson().fromJson(DataResponse, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
							xmp_match_entry_view.setAdapter(new Xmp_match_entry_viewAdapter(Statistics));
							xmp_pw_bg.setVisibility(View.GONE);
							xmp_ntf_bg.setVisibility(View.GONE);
							xmp_add_money_view.setVisibility(View.GONE);
							xmp_match_entry_view.setVisibility(View.VISIBLE);
							xmp_withdraw_transaction_view.setVisibility(View.GONE);
						}
						else {
							xmp_pw_bg.setVisibility(View.GONE);
							xmp_ntf_bg.setVisibility(View.VISIBLE);
							xmp_add_money_view.setVisibility(View.GONE);
							xmp_match_entry_view.setVisibility(View.GONE);
							xmp_withdraw_transaction_view.setVisibility(View.GONE);
						}
					}
					// Same flow again, for withdraw rows.
					if (_tag.equals("Withdraw History")) {
						_LanratorDecrypt(_response, "Z".concat("MW"), DataMap);
						DataResponse = DataMap.get("data").toString();
						if (!DataResponse.equals("0")) {
							Withdraw = new Gson().fromJson(DataResponse, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
							xmp_withdraw_transaction_view.setAdapter(new Xmp_withdraw_transaction_viewAdapter(Withdraw));
							xmp_pw_bg.setVisibility(View.GONE);
							xmp_ntf_bg.setVisibility(View.GONE);
							xmp_add_money_view.setVisibility(View.GONE);
							xmp_match_entry_view.setVisibility(View.GONE);
							xmp_withdraw_transaction_view.setVisibility(View.VISIBLE);
						}
						else {
							xmp_pw_bg.setVisibility(View.GONE);
							xmp_ntf_bg.setVisibility(View.VISIBLE);
							xmp_add_money_view.setVisibility(View.GONE);
							xmp_match_entry_view.setVisibility(View.GONE);
							xmp_withdraw_transaction_view.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					// Any parse or lookup failure in the branches above is reported through the
					// same path as a network error.
					onErrorResponse(_tag, e.getMessage());
				}
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				// Only hides the progress panel; the lists and notice panel stay hidden from the
				// chip handler, so the screen stays blank apart from the message.
				xmp_pw_bg.setVisibility(View.GONE);
				LanratorUtil.showMessage(getApplicationContext(), "Please check your network or try again.");
			}
		};
	}
	
	private void initializeLogic() {
		Lanrator.init(this);
		// Looks the chips up again into locals that shadow the fields; the fields point to the
		// same views.
		Chip xmp_addmoney = (Chip) findViewById(R.id.xmp_addmoney);
		xmp_addmoney.setText("Add Money");
		Chip xmp_matchentry = (Chip) findViewById(R.id.xmp_matchentry);
		xmp_matchentry.setText("Match Entry");
		Chip xmp_withdrawtransaction = (Chip) findViewById(R.id.xmp_withdrawtransaction);
		xmp_withdrawtransaction.setText("Withdraw Transaction");
		// Fires on both check and uncheck; unchecking returns at once, so only the chip being
		// selected sends a request.
		xmp_addmoney.setOnCheckedChangeListener((buttonView, isChecked) -> {
			boolean _isChecked = isChecked;
			if (!_isChecked) {
				return;
			}
			if (null != T) {
				T.cancel();
				T = null;
			}
			// Shows only the progress panel until the response listener picks the list or notice
			// panel to show.
			xmp_pw_bg.setVisibility(View.VISIBLE);
			xmp_ntf_bg.setVisibility(View.GONE);
			xmp_add_money_view.setVisibility(View.GONE);
			xmp_match_entry_view.setVisibility(View.GONE);
			xmp_withdraw_transaction_view.setVisibility(View.GONE);
			Map = new HashMap<>();
			Map.put("username", User.getString("Username", ""));
			Map.put("password", User.getString("Password", ""));
			Map.put("device_id", User.getString("Device", ""));
			// Input and output are the same map: the method builds its query string before
			// clearing the map, so afterwards the map holds only "data" and the three plain fields
			// are gone.
			_LanratorEncrypt(Map, "Z".concat("MA"), Map);
			Map.put("data", Map.get("data").toString());
			Safin_History.setParams(Map, 0);
			// The tag "Add Money" must equal the string tested in onResponse, or the reply is
			// dropped.
			Safin_History.startRequestNetwork("POST", "my_addmoney.php", "Add Money", _Safin_History_request_listener);
			Map.clear();
		});
		// Same flow as the Add Money chip, with the match-entry key string, endpoint and tag.
		xmp_matchentry.setOnCheckedChangeListener((buttonView, isChecked) -> {
			boolean _isChecked = isChecked;
			if (!_isChecked) {
				return;
			}
			if (null != T) {
				T.cancel();
				T = null;
			}
			xmp_pw_bg.setVisibility(View.VISIBLE);
			xmp_ntf_bg.setVisibility(View.GONE);
			xmp_add_money_view.setVisibility(View.GONE);
			xmp_match_entry_view.setVisibility(View.GONE);
			xmp_withdraw_transaction_view.setVisibility(View.GONE);
			Map = new HashMap<>();
			Map.put("username", User.getString("Username", ""));
			Map.put("password", User.getString("Password", ""));
			Map.put("device_id", User.getString("Device", ""));
			_LanratorEncrypt(Map, "Z".concat("MM"), Map);
			Map.put("data", Map.get("data").toString());
			Safin_History.setParams(Map, 0);
			Safin_History.startRequestNetwork("POST", "my_matches.php", "Match Entry", _Safin_History_request_listener);
			Map.clear();
		});
		// Same flow as the Add Money chip, with the withdraw key string, endpoint and tag.
		xmp_withdrawtransaction.setOnCheckedChangeListener((buttonView, isChecked) -> {
			boolean _isChecked = isChecked;
			if (!_isChecked) {
				return;
			}
			if (null != T) {
				T.cancel();
				T = null;
			}
			xmp_pw_bg.setVisibility(View.VISIBLE);
			xmp_ntf_bg.setVisibility(View.GONE);
			xmp_add_money_view.setVisibility(View.GONE);
			xmp_match_entry_view.setVisibility(View.GONE);
			xmp_withdraw_transaction_view.setVisibility(View.GONE);
			Map = new HashMap<>();
			Map.put("username", User.getString("Username", ""));
			Map.put("password", User.getString("Password", ""));
			Map.put("device_id", User.getString("Device", ""));
			_LanratorEncrypt(Map, "Z".concat("MW"), Map);
			Map.put("data", Map.get("data").toString());
			Safin_History.setParams(Map, 0);
			Safin_History.startRequestNetwork("POST", "my_withdraw.php", "Withdraw History", _Safin_History_request_listener);
			Map.clear();
		});
	}
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		_timer.cancel();
	}
	@Override
	public void onStart() {
		super .onStart();
		
		Window w = this.getWindow();
		w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		w.setStatusBarColor(Color.TRANSPARENT);
		
		// Lets the layout draw under the transparent status bar and asks for dark status-bar icons
		// to suit a light background.
		w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		
		Window w1 = this.getWindow();
		w1.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		w1.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		w1.setNavigationBarColor(0xFFFFFEFF);
	}
	
	
	/**
	 * Joins the input map into a query string, AES-256-CBC encrypts it and writes Base64 text to
	 * _output under "data". The key is the SHA-256 of _key, so any key string yields 32 bytes. A
	 * random IV is prepended to the ciphertext. Example: 40 bytes of text are padded to 48, giving
	 * 64 combined bytes and 88 Base64 characters. On any exception, "data" becomes "Error".
	 */
	public void _LanratorEncrypt(final HashMap<String, Object> _input, final String _key, final HashMap<String, Object> _output) {
		StringBuilder sb = new StringBuilder();
		// Pairs come out in HashMap iteration order, joined by "&"; values are URI-encoded but
		// keys are used as they are.
		for (String key : _input.keySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(key).append("=").append(android.net.Uri.encode(String.valueOf(_input.get(key))));
		}
		String input = sb.toString();
		try {
			byte[] keyBytes = _key.getBytes("UTF-8");
			byte[] key = MessageDigest.getInstance("SHA-256").digest(keyBytes);
			javax.crypto.spec.SecretKeySpec secretKey = 
			new javax.crypto.spec.SecretKeySpec(key, "AES");
			byte[] iv = new byte[16];
			// A fresh random IV on each call makes two encryptions of the same form produce
			// different output; the IV must go with the message so the receiver can decrypt.
			new java.security.SecureRandom().nextBytes(iv);
			javax.crypto.spec.IvParameterSpec ivSpec = 
			new javax.crypto.spec.IvParameterSpec(iv);
			javax.crypto.Cipher cipher = 
			javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, secretKey, ivSpec);
			byte[] encrypted = cipher.doFinal(input.getBytes("UTF-8"));
			// IV followed by the ciphertext
			byte[] combined = new byte[16 + encrypted.length];
			System.arraycopy(iv, 0, combined, 0, 16);
			System.arraycopy(encrypted, 0, combined, 16, encrypted.length);
			// bytes 5 and 10 are swapped before encoding
			if (combined.length > 10) {
				byte temp = combined[5];
				combined[5] = combined[10];
				combined[10] = temp;
			}
			String base64 = android.util.Base64.encodeToString(combined, android.util.Base64.NO_WRAP);
			// Cleared only now, after the query string has been built, because callers pass the
			// same map as input and output.
			_output.clear();
			_output.put("data", base64);
		} catch (Exception e) {
			_output.clear();
			_output.put("data", "Error");
		}
	}
	

	/**
	 * Reverses _LanratorEncrypt: Base64-decode, swap bytes 5 and 10 back, split off the first 16
	 * bytes as the IV, and AES-CBC decrypt the rest with the SHA-256 of _key. It puts the UTF-8
	 * text under "data" but never clears _output. Any failure, such as bad Base64, input shorter
	 * than 16 bytes or a wrong key that breaks the padding, stores "Error: " plus the exception
	 * message instead.
	 */
	public void _LanratorDecrypt(final String _cipher, final String _key, final HashMap<String, Object> _output) {
		try {
			byte[] combined = android.util.Base64.decode(_cipher.trim(), android.util.Base64.NO_WRAP);
			// undo the swap of bytes 5 and 10
			if (combined.length > 10) {
				byte temp = combined[5];
				combined[5] = combined[10];
				combined[10] = temp;
			}
			byte[] keyBytes = _key.getBytes("UTF-8");
			byte[] key = MessageDigest.getInstance("SHA-256").digest(keyBytes);
			SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
			byte[] iv = new byte[16];
			System.arraycopy(combined, 0, iv, 0, 16);
			IvParameterSpec ivSpec = new IvParameterSpec(iv);
			byte[] encrypted = new byte[combined.length - 16];
			System.arraycopy(combined, 16, encrypted, 0, encrypted.length);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
			byte[] decrypted = cipher.doFinal(encrypted);
			String result = new String(decrypted, "UTF-8");
			_output.put("data", result);
		} catch (Exception e) {
			_output.put("data", "Error: " + e.getMessage());
		}
	}
	
	
	public void _HistoryType(final String _s) {
	}
	
	/**
	 * Binds match-entry rows; each row needs "paid" and "joined_at", while "status" is optional.
	 */
	public class Xmp_match_entry_viewAdapter extends RecyclerView.Adapter<Xmp_match_entry_viewAdapter.ViewHolder> {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Xmp_match_entry_viewAdapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		@Override
		public Xmp_match_entry_viewAdapter.ViewHolder onCreateViewHolder(ViewGroup _viewGroup, int _viewType) {
			LayoutInflater _inflater = getLayoutInflater();
			// Inflated with no parent, so the row loses its root layout params; the next lines set
			// full width and content height.
			View _v = _inflater.inflate(R.layout.safin_transaction, null);
			RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
			_v.setLayoutParams(_lp);
			return new ViewHolder(_v);
		}
		
		@Override
		public void onBindViewHolder(ViewHolder _holder, final int _position) {
			View _view = _holder.itemView;
			
			final androidx.cardview.widget.CardView cardview = (androidx.cardview.widget.CardView) _view.findViewById(R.id.safin_transaction_cardview);
			final LinearLayout linear3 = (LinearLayout) _view.findViewById(R.id.linear3);
			final TextView xmp_method = (TextView) _view.findViewById(R.id.xmp_method);
			final TextView xmp_position = (TextView) _view.findViewById(R.id.xmp_position);
			final LinearLayout linear4 = (LinearLayout) _view.findViewById(R.id.linear4);
			final RelativeLayout relativelayout2 = (RelativeLayout) _view.findViewById(R.id.relativelayout2);
			final TextView safin_amount = (TextView) _view.findViewById(R.id.safin_amount);
			final TextView safin_time = (TextView) _view.findViewById(R.id.safin_time);
			final TextView safin_mobile = (TextView) _view.findViewById(R.id.safin_mobile);
			final TextView m_status = (TextView) _view.findViewById(R.id.m_status);
			cardview.setElevation(10);
			safin_mobile.setVisibility(View.GONE);
			xmp_position.setText(String.valueOf(_position + 1));
			// "paid" is parsed as a double and truncated to a whole number, so "50.75" shows as
			// "TK 50"; text that is not numeric throws here.
			safin_amount.setText("TK".concat(" ".concat(String.valueOf((long)(Double.parseDouble(_data.get(_position).get("paid").toString()))))));
			safin_time.setText(_data.get(_position).get("joined_at").toString());
			xmp_method.setText("MatchEntry");
			// A row with no "status" is shown as debited; "debited" shows red and "refunded" shows
			// green, while any other value leaves the colours and text set when the view was last
			// bound.
			if (_data.get(_position).containsKey("status")) {
				if (_data.get(_position).get("status").toString().equals("debited")) {
					safin_amount.setTextColor(0xFFE53935);
					m_status.setText("- debited");
					m_status.setTextColor(0xFFE53935);
				}
				else {
					if (_data.get(_position).get("status").toString().equals("refunded")) {
						safin_amount.setTextColor(0xFF43A047);
						m_status.setText("refunded");
						m_status.setTextColor(0xFF43A047);
					}
				}
			}
			else {
				safin_amount.setTextColor(0xFFE53935);
				m_status.setText("- debited");
				m_status.setTextColor(0xFFE53935);
			}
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

	
	/**
	 * Binds add-money rows, reading "method", "amount", "request_at" and "trxid"; every row is
	 * shown as a green credit whatever the data holds.
	 */
	public class Xmp_add_money_viewAdapter extends RecyclerView.Adapter<Xmp_add_money_viewAdapter.ViewHolder> {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Xmp_add_money_viewAdapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		@Override
		public Xmp_add_money_viewAdapter.ViewHolder onCreateViewHolder(ViewGroup _viewGroup, int _viewType) {
			LayoutInflater _inflater = getLayoutInflater();
			View _v = _inflater.inflate(R.layout.safin_transaction, null);
			RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
			_v.setLayoutParams(_lp);
			return new ViewHolder(_v);
		}
		
		@Override
		public void onBindViewHolder(ViewHolder _holder, final int _position) {
			View _view = _holder.itemView;
			
			final androidx.cardview.widget.CardView cardview = (androidx.cardview.widget.CardView) _view.findViewById(R.id.safin_transaction_cardview);
			final LinearLayout linear3 = (LinearLayout) _view.findViewById(R.id.linear3);
			final TextView xmp_method = (TextView) _view.findViewById(R.id.xmp_method);
			final TextView xmp_position = (TextView) _view.findViewById(R.id.xmp_position);
			final LinearLayout linear4 = (LinearLayout) _view.findViewById(R.id.linear4);
			final RelativeLayout relativelayout2 = (RelativeLayout) _view.findViewById(R.id.relativelayout2);
			final TextView safin_amount = (TextView) _view.findViewById(R.id.safin_amount);
			final TextView safin_time = (TextView) _view.findViewById(R.id.safin_time);
			final TextView safin_mobile = (TextView) _view.findViewById(R.id.safin_mobile);
			final TextView m_status = (TextView) _view.findViewById(R.id.m_status);
			cardview.setElevation(10);
			xmp_position.setText(String.valueOf(_position + 1));
			xmp_method.setText(_data.get(_position).get("method").toString());
			// Truncated to a whole number as in the match-entry list, so "100.0" shows as "TK
			// 100".
			safin_amount.setText("TK".concat(" ".concat(String.valueOf((long)(Double.parseDouble(_data.get(_position).get("amount").toString()))))));
			safin_time.setText(_data.get(_position).get("request_at").toString());
			safin_mobile.setText("TxnID:".concat(" ".concat(_data.get(_position).get("trxid").toString())));
			safin_amount.setTextColor(0xFF43A047);
			m_status.setText("+ credited");
			m_status.setTextColor(0xFF43A047);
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

	
	/**
	 * Binds withdraw rows, reading "method", "amount", "request_at", "number" and "status"; unlike
	 * the other two adapters it sets no card elevation.
	 */
	public class Xmp_withdraw_transaction_viewAdapter extends RecyclerView.Adapter<Xmp_withdraw_transaction_viewAdapter.ViewHolder> {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Xmp_withdraw_transaction_viewAdapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		@Override
		public Xmp_withdraw_transaction_viewAdapter.ViewHolder onCreateViewHolder(ViewGroup _viewGroup, int _viewType) {
			LayoutInflater _inflater = getLayoutInflater();
			View _v = _inflater.inflate(R.layout.safin_transaction, null);
			RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
			_v.setLayoutParams(_lp);
			return new ViewHolder(_v);
		}
		
		@Override
		public void onBindViewHolder(ViewHolder _holder, final int _position) {
			View _view = _holder.itemView;
			
			final androidx.cardview.widget.CardView cardview = (androidx.cardview.widget.CardView) _view.findViewById(R.id.safin_transaction_cardview);
			final LinearLayout linear3 = (LinearLayout) _view.findViewById(R.id.linear3);
			final TextView xmp_method = (TextView) _view.findViewById(R.id.xmp_method);
			final TextView xmp_position = (TextView) _view.findViewById(R.id.xmp_position);
			final LinearLayout linear4 = (LinearLayout) _view.findViewById(R.id.linear4);
			final RelativeLayout relativelayout2 = (RelativeLayout) _view.findViewById(R.id.relativelayout2);
			final TextView safin_amount = (TextView) _view.findViewById(R.id.safin_amount);
			final TextView safin_time = (TextView) _view.findViewById(R.id.safin_time);
			final TextView safin_mobile = (TextView) _view.findViewById(R.id.safin_mobile);
			final TextView m_status = (TextView) _view.findViewById(R.id.m_status);
			xmp_position.setText(String.valueOf(_position + 1));
			xmp_method.setText(_data.get(_position).get("method").toString());
			// The amount is shown as the raw string from the reply, with no numeric parsing, so
			// "100.50" stays "TK 100.50".
			safin_amount.setText("TK".concat(" ".concat(_data.get(_position).get("amount").toString())));
			safin_time.setText(_data.get(_position).get("request_at").toString());
			safin_mobile.setText("A/N:".concat(" ".concat(_data.get(_position).get("number").toString())));
			// "pending" shows orange, "success" green and "rejected" red; a missing "status"
			// throws, and any other value leaves the recycled row's earlier colours and text.
			if (_data.get(_position).get("status").toString().equals("pending")) {
				safin_amount.setTextColor(0xFFFFA726);
				m_status.setText("pending");
				m_status.setTextColor(0xFFFFA726);
			}
			else {
				if (_data.get(_position).get("status").toString().equals("success")) {
					safin_amount.setTextColor(0xFF43A047);
					m_status.setText("+ success");
					m_status.setTextColor(0xFF43A047);
				}
				else {
					if (_data.get(_position).get("status").toString().equals("rejected")) {
						safin_amount.setTextColor(0xFFE53935);
						m_status.setText("rejected");
						m_status.setTextColor(0xFFE53935);
					}
				}
			}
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
