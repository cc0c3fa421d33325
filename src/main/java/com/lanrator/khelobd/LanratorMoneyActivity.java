/*
 * Runs a wallet screen with two flows: adding money by submitting a transaction ID for a chosen
 * method, and asking to withdraw a typed amount to a typed number. Tapping a method tile stores
 * its name in AddMoneyMethod or WithdrawMethod, which the submit buttons check before sending.
 * Each request is built in the shared Map, turned into a single encrypted "data" field by
 * _LanratorEncrypt, and posted through RequestNetwork with a tag. One listener picks its branch by
 * that tag, decrypts the reply with _LanratorDecrypt and parses it with Gson. onStart fetches the
 * user profile on every start and caches its payment numbers, balances and withdraw minimum in the
 * "User" preferences, which the method tiles and labels then read.
 */
package com.lanrator.khelobd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.MessageDigest;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LanratorMoneyActivity extends AppCompatActivity {

	/**
	 * Scratch request map shared by the add-money, withdraw and profile requests; each flow
	 * reassigns it, and after encryption it holds only the "data" entry.
	 */
	private HashMap<String, Object> Map = new HashMap<>();

	private LinearLayout lanrator_money_bg;
	private LinearLayout lanrator_addmoney_bg;
	private LinearLayout lanrator_withdraw_bg;
	private LinearLayout linear123;
	private LinearLayout linear125;
	private CardView cardview10;
	private CardView lanrator_verify;
	private MaterialCardView lanrator_am_bkash;
	private MaterialCardView lanrator_am_rocket;
	private MaterialCardView lanrator_am_nagad;
	private FrameLayout linear126;
	private LinearLayout linear127;
	private ImageView imageview29;
	private ImageView imageview30;
	private TextView textview128;
	private FrameLayout linear128;
	private LinearLayout linear129;
	private ImageView imageview31;
	private ImageView imageview32;
	private TextView textview129;
	private FrameLayout linear130;
	private LinearLayout linear131;
	private ImageView imageview33;
	private ImageView imageview34;
	private TextView textview130;
	private LinearLayout lanrator_payment_layout;
	private LinearLayout linear108;
	private LinearLayout linear109;
	private TextView textview112;
	private TextInputLayout TL3;
	private EditText lanrator_transaction;
	private TextView textview114;
	private LinearLayout linear110;
	private LinearLayout linear111;
	private TextView textview122;
	private LinearLayout linear117;
	private TextView textview115;
	private TextView textview116;
	private LinearLayout linear112;
	private LinearLayout linear113;
	private TextView textview117;
	private TextView xmp_payment_number;
	private CardView xmp_copy_number;
	private LinearLayout linear114;
	private ImageView imageview25;
	private TextView textview119;
	private TextView textview123;
	private LinearLayout linear118;
	private TextView textview124;
	private LinearLayout TopBar;
	private LinearLayout linear14;
	private LinearLayout linear15;
	private Button lanrator_withdraw;
	private CardView cardview11;
	private LinearLayout linear119;
	private LinearLayout linear25;
	private LinearLayout linear26;
	private TextView textview22;
	private LinearLayout linear17;
	private TextView textview17;
	private LinearLayout linear18;
	private ImageView imageview5;
	private TextView withdrawbale_amount;
	private MaterialCardView lanrator_bkash_wd;
	private MaterialCardView lanrator_nagad_wd;
	private MaterialCardView lanrator_rocket_wd;
	private FrameLayout frame_layout10;
	private LinearLayout linear120;
	private ImageView lanrator_wd_tick_bkash;
	private ImageView imageview26;
	private TextView textview125;
	private FrameLayout frame_layout11;
	private LinearLayout linear121;
	private ImageView lanrator_wd_tick_nagad;
	private ImageView imageview27;
	private TextView textview126;
	private FrameLayout frame_layout12;
	private LinearLayout linear122;
	private ImageView lanrator_wd_tick_rocket;
	private ImageView imageview28;
	private TextView textview127;
	private TextView textview21;
	private TextInputLayout textinputlayout3;
	private TextInputEditText w_bkashMobile;
	private TextView bdt;
	private TextInputLayout textinputlayout4;
	private TextInputEditText w_amount;


	/**
	 * Created lazily by _Loading on first show and reused afterwards, so at most one progress
	 * dialog exists per activity.
	 */
	private ProgressDialog prog;
	private RequestNetwork Safin_Money;
	/**
	 * Assigned at the end of initialize; the click handlers and onStart read the field only when
	 * they run, by which time it is set.
	 */
	private RequestNetwork.RequestListener _Safin_Money_request_listener;
	/**
	 * Holds login credentials and the values cached from the profile reply, such as the per-method
	 * payment numbers and the balances.
	 */
	private SharedPreferences User;

	/**
	 * An empty string means no withdraw method has been picked; the withdraw button refuses to
	 * send until a tile sets it.
	 */
	private String WithdrawMethod = "";
	/**
	 * An empty string means no add-money method has been picked; the verify button checks this
	 * before anything else.
	 */
	private String AddMoneyMethod = "";
	/**
	 * Emptied at the start of each reply; the "user" branch replaces it with the map Gson parses
	 * from the decrypted text.
	 */
	private HashMap<String, Object> GetUser = new HashMap<>();
	private HashMap<String, Object> WithdrawResponse = new HashMap<>();
	private HashMap<String, Object> AddMoneyResponse = new HashMap<>();


	/**
	 * initialize must run before initializeLogic, because it assigns the User preferences and the
	 * views that initializeLogic reads.
	 */
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.lanrator_money);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	/**
	 * Binds every view, opens the "User" preferences, creates the network helper, attaches all
	 * click handlers and finally builds the response listener.
	 */
	private void initialize(Bundle _savedInstanceState) {
		
		lanrator_money_bg = (LinearLayout) findViewById(R.id.lanrator_money_bg);
		lanrator_addmoney_bg = (LinearLayout) findViewById(R.id.lanrator_addmoney_bg);
		lanrator_withdraw_bg = (LinearLayout) findViewById(R.id.lanrator_withdraw_bg);
		linear123 = (LinearLayout) findViewById(R.id.linear123);
		linear125 = (LinearLayout) findViewById(R.id.linear125);
		cardview10 = (CardView) findViewById(R.id.cardview10);
		lanrator_verify = (CardView) findViewById(R.id.lanrator_verify);
		lanrator_am_bkash = (MaterialCardView) findViewById(R.id.lanrator_am_bkash);
		lanrator_am_rocket = (MaterialCardView) findViewById(R.id.lanrator_am_rocket);
		lanrator_am_nagad = (MaterialCardView) findViewById(R.id.lanrator_am_nagad);
		linear126 = (FrameLayout) findViewById(R.id.linear126);
		linear127 = (LinearLayout) findViewById(R.id.linear127);
		imageview29 = (ImageView) findViewById(R.id.imageview29);
		imageview30 = (ImageView) findViewById(R.id.imageview30);
		textview128 = (TextView) findViewById(R.id.textview128);
		linear128 = (FrameLayout) findViewById(R.id.linear128);
		linear129 = (LinearLayout) findViewById(R.id.linear129);
		imageview31 = (ImageView) findViewById(R.id.imageview31);
		imageview32 = (ImageView) findViewById(R.id.imageview32);
		textview129 = (TextView) findViewById(R.id.textview129);
		linear130 = (FrameLayout) findViewById(R.id.linear130);
		linear131 = (LinearLayout) findViewById(R.id.linear131);
		imageview33 = (ImageView) findViewById(R.id.imageview33);
		imageview34 = (ImageView) findViewById(R.id.imageview34);
		textview130 = (TextView) findViewById(R.id.textview130);
		lanrator_payment_layout = (LinearLayout) findViewById(R.id.lanrator_payment_layout);
		linear108 = (LinearLayout) findViewById(R.id.linear108);
		linear109 = (LinearLayout) findViewById(R.id.linear109);
		textview112 = (TextView) findViewById(R.id.textview112);
		TL3 = (TextInputLayout) findViewById(R.id.TL3);
		lanrator_transaction = (EditText) findViewById(R.id.lanrator_transaction);
		textview114 = (TextView) findViewById(R.id.textview114);
		linear110 = (LinearLayout) findViewById(R.id.linear110);
		linear111 = (LinearLayout) findViewById(R.id.linear111);
		textview122 = (TextView) findViewById(R.id.textview122);
		linear117 = (LinearLayout) findViewById(R.id.linear117);
		textview115 = (TextView) findViewById(R.id.textview115);
		textview116 = (TextView) findViewById(R.id.textview116);
		linear112 = (LinearLayout) findViewById(R.id.linear112);
		linear113 = (LinearLayout) findViewById(R.id.linear113);
		textview117 = (TextView) findViewById(R.id.textview117);
		xmp_payment_number = (TextView) findViewById(R.id.xmp_payment_number);
		xmp_copy_number = (CardView) findViewById(R.id.xmp_copy_number);
		linear114 = (LinearLayout) findViewById(R.id.linear114);
		imageview25 = (ImageView) findViewById(R.id.imageview25);
		textview119 = (TextView) findViewById(R.id.textview119);
		textview123 = (TextView) findViewById(R.id.textview123);
		linear118 = (LinearLayout) findViewById(R.id.linear118);
		textview124 = (TextView) findViewById(R.id.textview124);
		TopBar = (LinearLayout) findViewById(R.id.TopBar);
		linear14 = (LinearLayout) findViewById(R.id.linear14);
		linear15 = (LinearLayout) findViewById(R.id.linear15);
		lanrator_withdraw = (Button) findViewById(R.id.lanrator_withdraw);
		cardview11 = (CardView) findViewById(R.id.cardview11);
		linear119 = (LinearLayout) findViewById(R.id.linear119);
		linear25 = (LinearLayout) findViewById(R.id.linear25);
		linear26 = (LinearLayout) findViewById(R.id.linear26);
		textview22 = (TextView) findViewById(R.id.textview22);
		linear17 = (LinearLayout) findViewById(R.id.linear17);
		textview17 = (TextView) findViewById(R.id.textview17);
		linear18 = (LinearLayout) findViewById(R.id.linear18);
		imageview5 = (ImageView) findViewById(R.id.imageview5);
		withdrawbale_amount = (TextView) findViewById(R.id.withdrawbale_amount);
		lanrator_bkash_wd = (MaterialCardView) findViewById(R.id.lanrator_bkash_wd);
		lanrator_nagad_wd = (MaterialCardView) findViewById(R.id.lanrator_nagad_wd);
		lanrator_rocket_wd = (MaterialCardView) findViewById(R.id.lanrator_rocket_wd);
		frame_layout10 = (FrameLayout) findViewById(R.id.frame_layout10);
		linear120 = (LinearLayout) findViewById(R.id.linear120);
		lanrator_wd_tick_bkash = (ImageView) findViewById(R.id.lanrator_wd_tick_bkash);
		imageview26 = (ImageView) findViewById(R.id.imageview26);
		textview125 = (TextView) findViewById(R.id.textview125);
		frame_layout11 = (FrameLayout) findViewById(R.id.frame_layout11);
		linear121 = (LinearLayout) findViewById(R.id.linear121);
		lanrator_wd_tick_nagad = (ImageView) findViewById(R.id.lanrator_wd_tick_nagad);
		imageview27 = (ImageView) findViewById(R.id.imageview27);
		textview126 = (TextView) findViewById(R.id.textview126);
		frame_layout12 = (FrameLayout) findViewById(R.id.frame_layout12);
		linear122 = (LinearLayout) findViewById(R.id.linear122);
		lanrator_wd_tick_rocket = (ImageView) findViewById(R.id.lanrator_wd_tick_rocket);
		imageview28 = (ImageView) findViewById(R.id.imageview28);
		textview127 = (TextView) findViewById(R.id.textview127);
		textview21 = (TextView) findViewById(R.id.textview21);
		textinputlayout3 = (TextInputLayout) findViewById(R.id.textinputlayout3);
		w_bkashMobile = (TextInputEditText) findViewById(R.id.w_bkashMobile);
		bdt = (TextView) findViewById(R.id.bdt);
		textinputlayout4 = (TextInputLayout) findViewById(R.id.textinputlayout4);
		w_amount = (TextInputEditText) findViewById(R.id.w_amount);
		User = getSharedPreferences("User", Activity.MODE_PRIVATE);
		Safin_Money = new RequestNetwork(this);
		
		lanrator_verify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Checks run in order: method first, then transaction ID, so a user with neither
				// filled sees only the method message.
				if (AddMoneyMethod.isEmpty()) {
					LanratorUtil.showMessage(getApplicationContext(), "Please select a payment method.");
				}
				else {
					if (lanrator_transaction.getText().toString().isEmpty()) {
						LanratorUtil.showMessage(getApplicationContext(), "Fill All The Details");
					}
					else {
						// The dialog is not cancellable and stays up until a reply or network
						// error arrives for the "Add Money" tag.
						_Loading(true, "Verifying ...");
						Map = new HashMap<>();
						Map.put("type", "addmoney");
						Map.put("username", User.getString("Username", ""));
						Map.put("password", User.getString("Password", ""));
						Map.put("device_id", User.getString("Device", ""));
						Map.put("method", AddMoneyMethod);
						Map.put("trxid", lanrator_transaction.getText().toString());
						// Params and result are the same map: the query string is built from the
						// plain entries before the map is cleared, so Map ends up with only
						// "data".
						_LanratorEncrypt(Map, "YOUR_ENCRYPTION_KEY", Map);
						Map.put("data", Map.get("data").toString());
						Safin_Money.setParams(Map, 0);
						// The tag "Add Money" must match the string the listener compares against,
						// or the reply is silently ignored and the dialog stays open.
						Safin_Money.startRequestNetwork("POST", "addmoney.php", "Add Money", _Safin_Money_request_listener);
						Map.clear();
					}
				}
			}
		});
		
		// The three add-money tiles act as a radio group: each shows its own tick, hides the other
		// two, highlights its tile and resets the others to white.
		lanrator_am_bkash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				imageview29.setVisibility(View.VISIBLE);
				imageview31.setVisibility(View.GONE);
				imageview33.setVisibility(View.GONE);
				AddMoneyMethod = "Bkash";
				_RippleRound(linear126, "#F3EBFE", "#EEE4FD", 0, 0, "#000000");
				_RippleRound(linear128, "#FFFFFF", "#FFFFFF", 0, 0, "#000000");
				_RippleRound(linear130, "#FFFFFF", "#FFFFFF", 0, 0, "#000000");
				// Re-tints both the header card and the verify button to the chosen method's
				// color.
				cardview10.setCardBackgroundColor(Color.parseColor("#FFDF1063"));
				lanrator_verify.setCardBackgroundColor(Color.parseColor("#FFDF1063"));
				// Shows the receiving number cached by the last profile reply; before any reply
				// arrives it is empty.
				xmp_payment_number.setText(User.getString("Bkash Number", ""));
				// Swaps the two instruction lines to the text for the selected method.
				textview114.setText("\u26aa *247# \u09a1\u09be\u09df\u09be\u09b2 \u0995\u09b0\u09c7 \u0986\u09aa\u09a8\u09be\u09b0 BKASH \u09ae\u09cb\u09ac\u09be\u0987\u09b2 \u09ae\u09c7\u09a8\u09c1\u09a4\u09c7 \u09af\u09be\u09a8 \u0985\u09a5\u09ac\u09be BKASH \u0985\u09cd\u09af\u09be\u09aa\u09c7 \u09af\u09be\u09a8 \u0964 ");
				textview122.setText("\u26aa \u09a8\u09bf\u09b6\u09cd\u099a\u09bf\u09a4 \u0995\u09b0\u09a4\u09c7 \u098f\u0996\u09a8 \u0986\u09aa\u09a8\u09be\u09b0 BKASH \u09ae\u09cb\u09ac\u09be\u0987\u09b2 \u09ae\u09c7\u09a8\u09c1 \u09aa\u09bf\u09a8 \u09b2\u09bf\u0996\u09c1\u09a8\u0964 ");
			}
		});
		
		lanrator_am_rocket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				imageview29.setVisibility(View.GONE);
				imageview31.setVisibility(View.VISIBLE);
				imageview33.setVisibility(View.GONE);
				AddMoneyMethod = "Rocket";
				_RippleRound(linear126, "#FFFFFF", "#FFFFFF", 0, 0, "#000000");
				_RippleRound(linear128, "#F3EBFE", "#EEE4FD", 0, 0, "#000000");
				_RippleRound(linear130, "#FFFFFF", "#FFFFFF", 0, 0, "#000000");
				cardview10.setCardBackgroundColor(Color.parseColor("#FFAB47BC"));
				lanrator_verify.setCardBackgroundColor(Color.parseColor("#FFAB47BC"));
				xmp_payment_number.setText(User.getString("Rocket Number", ""));
				textview114.setText("\u26aa *322# \u09a1\u09be\u09df\u09be\u09b2 \u0995\u09b0\u09c7 \u0986\u09aa\u09a8\u09be\u09b0 Rocket \u09ae\u09cb\u09ac\u09be\u0987\u09b2 \u09ae\u09c7\u09a8\u09c1\u09a4\u09c7 \u09af\u09be\u09a8 \u0985\u09a5\u09ac\u09be Rocket \u0985\u09cd\u09af\u09be\u09aa\u09c7 \u09af\u09be\u09a8 \u0964 ");
				textview122.setText("\u26aa \u09a8\u09bf\u09b6\u09cd\u099a\u09bf\u09a4 \u0995\u09b0\u09a4\u09c7 \u098f\u0996\u09a8 \u0986\u09aa\u09a8\u09be\u09b0 Rocket \u09ae\u09cb\u09ac\u09be\u0987\u09b2 \u09ae\u09c7\u09a8\u09c1 \u09aa\u09bf\u09a8 \u09b2\u09bf\u0996\u09c1\u09a8\u0964 ");
			}
		});
		
		lanrator_am_nagad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				imageview29.setVisibility(View.GONE);
				imageview31.setVisibility(View.GONE);
				imageview33.setVisibility(View.VISIBLE);
				AddMoneyMethod = "Nagad";
				_RippleRound(linear126, "#FFFFFF", "#FFFFFF", 0, 0, "#000000");
				_RippleRound(linear128, "#FFFFFF", "#FFFFFF", 0, 0, "#000000");
				_RippleRound(linear130, "#F3EBFE", "#EEE4FD", 0, 0, "#000000");
				cardview10.setCardBackgroundColor(Color.parseColor("#FFEF6C00"));
				lanrator_verify.setCardBackgroundColor(Color.parseColor("#FFE65100"));
				xmp_payment_number.setText(User.getString("Nagad Number", ""));
				textview114.setText("\u26aa *167# \u09a1\u09be\u09df\u09be\u09b2 \u0995\u09b0\u09c7 \u0986\u09aa\u09a8\u09be\u09b0 NAGAD \u09ae\u09cb\u09ac\u09be\u0987\u09b2 \u09ae\u09c7\u09a8\u09c1\u09a4\u09c7 \u09af\u09be\u09a8 \u0985\u09a5\u09ac\u09be NGAD \u0985\u09cd\u09af\u09be\u09aa\u09c7 \u09af\u09be\u09a8 \u0964 ");
				textview122.setText("\u26aa \u09a8\u09bf\u09b6\u09cd\u099a\u09bf\u09a4 \u0995\u09b0\u09a4\u09c7 \u098f\u0996\u09a8 \u0986\u09aa\u09a8\u09be\u09b0 Nagad \u09ae\u09cb\u09ac\u09be\u0987\u09b2 \u09ae\u09c7\u09a8\u09c1 \u09aa\u09bf\u09a8 \u09b2\u09bf\u0996\u09c1\u09a8\u0964 ");
			}
		});
		
		xmp_copy_number.setOnClickListener(new View.OnClickListener() {
			// Copies whatever number is currently shown, which is empty if no method was tapped
			// and no number was cached.
			@Override
			public void onClick(View _view) {
				((ClipboardManager) getSystemService(getApplicationContext().CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("clipboard", xmp_payment_number.getText().toString()));
				LanratorUtil.showMessage(getApplicationContext(), "Copied");
			}
		});
		
		lanrator_withdraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Only checks that a method is chosen and both fields are non-empty; the amount is
				// sent as the raw typed text.
				if (WithdrawMethod.isEmpty()) {
					LanratorUtil.showMessage(getApplicationContext(), "Please select a payment method");
				}
				else {
					if (w_bkashMobile.getText().toString().isEmpty()
							|| w_amount.getText().toString().isEmpty()) {
						LanratorUtil.showMessage(getApplicationContext(), "Please fill all fields");
					}
					else {
						_Loading(true, "Processing Withdraw...");
						Map = new HashMap<>();
						// "request" is the type value the withdraw endpoint receives; the reply
						// comes back under the "withdraw" tag.
						Map.put("type", "request");
						Map.put("username", User.getString("Username", ""));
						Map.put("password", User.getString("Password", ""));
						Map.put("device_id", User.getString("Device", ""));
						Map.put("method", WithdrawMethod);
						Map.put("number", w_bkashMobile.getText().toString());
						Map.put("amount", w_amount.getText().toString());
						_LanratorEncrypt(Map, "YOUR_ENCRYPTION_KEY", Map);
						Map.put("data", Map.get("data").toString());
						Safin_Money.setParams(Map, 0);
						Safin_Money.startRequestNetwork("POST", "withdraw.php", "withdraw", _Safin_Money_request_listener);
						Map.clear();
					}
				}
			}
		});
		
		// Withdraw tiles mirror the add-money tiles but change only the tick, the tile highlight
		// and WithdrawMethod.
		lanrator_bkash_wd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				lanrator_wd_tick_bkash.setVisibility(View.VISIBLE);
				lanrator_wd_tick_nagad.setVisibility(View.GONE);
				lanrator_wd_tick_rocket.setVisibility(View.GONE);
				WithdrawMethod = "Bkash";
				_RippleRound(frame_layout10, "#F3EBFE", "#EEE4FD", 0, 0, "#000000");
				_RippleRound(frame_layout11, "#FFFFFF", "#FFFFFF", 0, 0, "#000000");
				_RippleRound(frame_layout12, "#FFFFFF", "#FFFFFF", 0, 0, "#000000");
			}
		});
		
		lanrator_nagad_wd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				lanrator_wd_tick_bkash.setVisibility(View.GONE);
				lanrator_wd_tick_nagad.setVisibility(View.VISIBLE);
				lanrator_wd_tick_rocket.setVisibility(View.GONE);
				WithdrawMethod = "Nagad";
				_RippleRound(frame_layout10, "#FFFFFF", "#FFFFFF", 0, 0, "#000000");
				_RippleRound(frame_layout11, "#F3EBFE", "#EEE4FD", 0, 0, "#000000");
				_RippleRound(frame_layout12, "#FFFFFF", "#FFFFFF", 0, 0, "#000000");
			}
		});
		
		lanrator_rocket_wd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				lanrator_wd_tick_bkash.setVisibility(View.GONE);
				lanrator_wd_tick_nagad.setVisibility(View.GONE);
				lanrator_wd_tick_rocket.setVisibility(View.VISIBLE);
				WithdrawMethod = "Rocket";
				_RippleRound(frame_layout10, "#FFFFFF", "#FFFFFF", 0, 0, "#000000");
				_RippleRound(frame_layout11, "#FFFFFF", "#FFFFFF", 0, 0, "#000000");
				_RippleRound(frame_layout12, "#F3EBFE", "#EEE4FD", 0, 0, "#000000");
			}
		});
		
		// Single handler for all three requests, routed by tag; any exception inside, such as a
		// missing key or unparsable JSON, dismisses the dialog and shows the raw reply text.
		_Safin_Money_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				try {
					// Clearing all three maps first keeps values from an earlier reply from
					// showing up in this one.
					GetUser.clear();
					WithdrawResponse.clear();
					AddMoneyResponse.clear();
					// The "user" branch never hides the loading dialog, which matches onStart,
					// where no dialog is shown for this request.
					if (_tag.equals("user")) {
						// Decryption failures do not throw here; they come back as an "Error: ..."
						// string under "data", which Gson then has to parse.
						_LanratorDecrypt(_response, "YOUR_ENCRYPTION_KEY", GetUser);
						// With an Object value type, Gson returns JSON numbers as Double, so a
						// numeric 500 is stored below as the string "500.0".
						GetUser = new Gson().fromJson(GetUser.get("data").toString(), new TypeToken<HashMap<String,Object>>(){}.getType());
						User.edit().putString("Bkash Number", GetUser.get("bkash_number").toString()).commit();
						User.edit().putString("Rocket Number", GetUser.get("rocket_number").toString()).commit();
						User.edit().putString("Nagad Number", GetUser.get("nagad_number").toString()).commit();
						User.edit().putString("Deposit Balance", GetUser.get("deposit_balance").toString()).commit();
						User.edit().putString("Winning Balance", GetUser.get("winning_balance").toString()).commit();
						User.edit().putString("Minimum Withdraw", GetUser.get("minimum_withdraw").toString()).commit();
						// The cast to long drops the fraction: a winning_balance of 1520.75 is
						// shown as "BDT 1520".
						withdrawbale_amount.setText("BDT".concat(" ".concat(String.valueOf((long)(Double.parseDouble(GetUser.get("winning_balance").toString()))))));
						// The minimum is shown exactly as cached, with no formatting, so a numeric
						// value keeps Gson's ".0" ending.
						textview22.setText("* Minimum Withdrawal amount is \u09f3".concat(User.getString("Minimum Withdraw", "")));
					}
					else {
						if (_tag.equals("withdraw")) {
							_LanratorDecrypt(_response, "YOUR_ENCRYPTION_KEY", WithdrawResponse);
							WithdrawResponse = new Gson().fromJson(WithdrawResponse.get("data").toString(), new TypeToken<HashMap<String,Object>>(){}.getType());
							// The dialog is hidden before the status check so that it closes on
							// both success and failure.
							_Loading(false, "Processing Withdraw...");
							// On success the server message is shown and the activity closes; on
							// any other status it stays open so the user can try again.
							if (WithdrawResponse.get("status").toString().equals("success")) {
								LanratorUtil.showMessage(getApplicationContext(), WithdrawResponse.get("message").toString());
								finish();
							}
							else {
								LanratorUtil.showMessage(getApplicationContext(), WithdrawResponse.get("message").toString());
							}
						}
						else {
							if (_tag.equals("Add Money")) {
								_LanratorDecrypt(_response, "YOUR_ENCRYPTION_KEY", AddMoneyResponse);
								AddMoneyResponse = new Gson().fromJson(AddMoneyResponse.get("data").toString(), new TypeToken<HashMap<String,Object>>(){}.getType());
								_Loading(false, "Verifying ...");
								// Same success or failure handling as withdraw: close on
								// "success", otherwise show the message and stay.
								if (AddMoneyResponse.get("status").toString().equals("success")) {
									LanratorUtil.showMessage(getApplicationContext(), AddMoneyResponse.get("message").toString());
									finish();
								}
								else {
									LanratorUtil.showMessage(getApplicationContext(), AddMoneyResponse.get("message").toString());
								}
							}
						}
					}
				} catch (Exception e) {
					_Loading(false, "");
					LanratorUtil.showMessage(getApplicationContext(), _response);
				}
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				// Transport failures only hide the dialog and show a fixed message; no retry is
				// made.
				_Loading(false, "");
				LanratorUtil.showMessage(getApplicationContext(), "Please check your network or try again.");
			}
		};
	}
	
	/**
	 * Runs once from onCreate, after initialize, and fills labels from cached preferences before
	 * the fresh profile reply arrives in onStart.
	 */
	private void initializeLogic() {
		Lanrator.init(LanratorMoneyActivity.this);
		// Without a "Type" extra the whole task is closed; the statements below still run during
		// this call.
		if (!getIntent().hasExtra("Type")) {
			finishAffinity();
		}
		else {
			// "Withdraw" hides only the add-money section; any other Type value leaves both
			// sections visible.
			if (getIntent().getStringExtra("Type").equals("Withdraw")) {
				lanrator_addmoney_bg.setVisibility(View.GONE);
			}
		}
		// Uses the cached winning balance with the same truncation as the reply handler: "300.9"
		// becomes "BDT 300".
		withdrawbale_amount.setText("BDT".concat(" ".concat(String.valueOf((long)(Double.parseDouble(User.getString("Winning Balance", "")))))));
		// Guarded by contains so an earlier or default value in the view is kept until the first
		// profile reply has been cached.
		if (User.contains("Bkash Number")) {
			xmp_payment_number.setText(User.getString("Bkash Number", ""));
		}
		if (User.contains("Minimum Withdraw")) {
			textview22.setText("* Minimum Withdrawal amount is \u09f3".concat(User.getString("Minimum Withdraw", "")));
		}
	}
	
	/**
	 * Closes only this activity instead of using the default back handling.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Forces light mode, then makes the status bar transparent and lays content under it with
		// dark status icons.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		Window w = getWindow(); 
		w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
		w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		w.setStatusBarColor(Color.TRANSPARENT);
		w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		// Refetches the profile on every start, so balances and payment numbers refresh each time
		// the screen becomes visible again.
		Map = new HashMap<>();
		Map.put("type", "me");
		Map.put("username", User.getString("Username", ""));
		Map.put("password", User.getString("Password", ""));
		Map.put("device_id", User.getString("Device", ""));
		_LanratorEncrypt(Map, "YOUR_ENCRYPTION_KEY", Map);
		Map.put("data", Map.get("data").toString());
		Safin_Money.setParams(Map, 0);
		// The "user" tag sends the reply into the branch that rewrites the cached numbers and
		// balances.
		Safin_Money.startRequestNetwork("POST", "users.php", "user", _Safin_Money_request_listener);
		Map.clear();
	}
	/**
	 * Gives a view a solid background with a corner radius and border, wrapped in a ripple that
	 * shows the _pressed color on touch.
	 */
	public void _RippleRound(final View _view, final String _focus, final String _pressed, final double _round, final double _stroke, final String _strokeColor) {
		android.graphics.drawable.GradientDrawable GG = new android.graphics.drawable.GradientDrawable();
		GG.setColor(Color.parseColor(_focus));
		GG.setCornerRadius((float)_round);
		// The leading "#" is stripped and added back, so both "000000" and "#000000" parse; a
		// stroke width of 0 draws no visible border.
		GG.setStroke((int)_stroke, Color.parseColor("#" + _strokeColor.replace("#", "")));
		// A single empty state set means the ripple color applies in every state; the null mask
		// lets the ripple use the content drawable's bounds.
		android.graphics.drawable.RippleDrawable RE = new android.graphics.drawable.RippleDrawable(new android.content.res.ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor(_pressed)}), GG, null);
		_view.setBackground(RE);
	}
	
	
	/**
	 * Shows or hides the shared progress dialog; hiding before any show does nothing, because prog
	 * is still null.
	 */
	public void _Loading(final boolean _show, final String _message) {
		if (_show) {
			if (prog == null) {
				prog = new ProgressDialog(this);
				prog.setMax(100);
				prog.setIndeterminate(true); 
				// Back presses and outside taps cannot dismiss it, so it closes only through
				// _Loading(false, ...).
				prog.setCancelable(false);
				prog.setCanceledOnTouchOutside(false);
			}
			// The message is set on every show, so a reused dialog takes the new caller's text.
			prog.setMessage(_message);
			prog.show();
			
			try { 
			    // Looks up the platform's own "progress" view ID to reach the dialog's spinner;
			    // any failure in this tinting is ignored and the dialog stays plain.
			    int resId = (getResources().getIdentifier("progress", "id", "android"));
			    
			    ProgressBar mProgressBar = prog.findViewById(resId);
			    if (mProgressBar != null) {
			        mProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#147368"), android.graphics.PorterDuff.Mode.SRC_IN);
			    }
			} catch (Exception e) { 
			} 
			
		} else {
			if(prog!=null) {
				prog.dismiss(); 
			}
		}
		
	}


	/**
	 * Turns a map into URL-style key=value pairs, encrypts them with AES-CBC and writes the Base64
	 * result into _result under "data", replacing all its entries.
	 */
	public void _LanratorEncrypt(HashMap<String, Object> _params, String _key, HashMap<String, Object> _result) {
		        StringBuilder query = new StringBuilder();
		        // HashMap order is unspecified, so the order of pairs in the plaintext can vary
		        // between runs.
		        for (String name : _params.keySet()) {
		            if (query.length() > 0) {
		                query.append("&");
		            }
		            // Values are URI-encoded but names are not; a null value becomes the text
		            // "null".
		            query.append(name).append("=").append(android.net.Uri.encode(String.valueOf(_params.get(name))));
		        }
		        String plainText = query.toString();
		        try {
		            // Hashing the key string with SHA-256 always gives 32 bytes, so any key length
		            // yields an AES-256 key.
		            byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(_key.getBytes("UTF-8"));
		            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
		            // A fresh random IV per call means the same params give different output each
		            // time.
		            byte[] iv = new byte[16];
		            new java.security.SecureRandom().nextBytes(iv);
		            IvParameterSpec ivSpec = new IvParameterSpec(iv);
		            // PKCS5 padding always yields at least one 16-byte block, so the payload is at
		            // least 32 bytes long and the swap check below always passes.
		            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		            byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
		            // payload is IV followed by ciphertext
		            byte[] payload = new byte[16 + encrypted.length];
		            // Example: a 45-byte plaintext pads to 48 ciphertext bytes, making a 64-byte
		            // payload that encodes to 88 Base64 characters.
		            System.arraycopy(iv, 0, payload, 0, 16);
		            System.arraycopy(encrypted, 0, payload, 16, encrypted.length);

		            // swap bytes 5 and 10 to obscure the payload
		            if (payload.length > 10) {
		                // Both swapped positions fall inside the 16-byte IV, so the ciphertext
		                // itself is left unchanged.
		                byte temp = payload[5];
		                payload[5] = payload[10];
		                payload[10] = temp;
		            }
		            // NO_WRAP keeps the Base64 text on one line so it can travel as a single form
		            // value.
		            String encoded = android.util.Base64.encodeToString(payload, android.util.Base64.NO_WRAP);
		            // Clearing here is what removes the plain fields when the caller passes the
		            // same map as both params and result.
		            _result.clear();
		            _result.put("data", encoded);
		        } catch (Exception e) {
		            // On any failure "data" becomes the literal "Error", which callers still send
		            // as the payload.
		            _result.clear();
		            _result.put("data", "Error");
		        }
		    
	}
	
	
	/**
	 * Reverses _LanratorEncrypt: Base64-decode, undo the byte swap, split off the 16-byte IV and
	 * decrypt the rest with the same SHA-256-derived key.
	 */
	public void _LanratorDecrypt(final String _data, final String _key, final HashMap<String, Object> _result) {
		try {
			        // Trimming drops whitespace or line breaks around the reply that would
			        // otherwise break NO_WRAP decoding.
			        byte[] payload = android.util.Base64.decode(_data.trim(), android.util.Base64.NO_WRAP);
			        // undo the swap of bytes 5 and 10
			        if (payload.length > 10) {
			            // Swapping the same two positions again restores the original order,
			            // because the swap is its own inverse.
			            byte temp = payload[5];
			            payload[5] = payload[10];
			            payload[10] = temp;
			        }
			        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(_key.getBytes("UTF-8"));
			        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
			        byte[] iv = new byte[16];
			        // A payload shorter than 16 bytes makes this copy throw, which ends in the
			        // catch below.
			        System.arraycopy(payload, 0, iv, 0, 16);
			        IvParameterSpec ivSpec = new IvParameterSpec(iv);
			        // Everything after the IV is ciphertext; a wrong key or damaged data makes
			        // doFinal fail on the padding check.
			        byte[] encrypted = new byte[payload.length - 16];
			        System.arraycopy(payload, 16, encrypted, 0, encrypted.length);
			        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			        byte[] decrypted = cipher.doFinal(encrypted);
			        // Writes only "data" and leaves other entries alone; the listener clears the
			        // map before calling this.
			        _result.put("data", new String(decrypted, "UTF-8"));
			    } catch (Exception e) {
			        // Errors are returned as text instead of thrown, so the caller's JSON parse of
			        // this string is where the failure surfaces.
			        _result.put("data", "Error: " + e.getMessage());
			    }
	}
	

}
