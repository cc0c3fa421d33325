/*
 * Shows the match list for one match type, passed in the "Type" extra, and keeps a live start
 * countdown on each visible row. A request is built from the type and the stored "User"
 * credentials, encrypted into a single "data" field and posted to match.php; the listener decrypts
 * the reply, parses it as a JSON array of rows and hands it to the adapter. A one-second timer
 * repaints the countdown text on whichever rows are on screen, reading the same list the adapter
 * shows. The same request is sent at startup, on the refresh button, and from onStart when a
 * "Refresh" preference flag is present.
 */
package com.lanrator.khelobd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen state is shared between the network listener, the adapter and the countdown timer, and
 * all three touch it on the UI thread.
 */
public class LanratorMatchActivity extends AppCompatActivity {
	
	/**
	 * Runs the countdown task; it is cancelled in onDestroy, so a timer that was not cancelled
	 * would keep posting work to a finished screen.
	 */
	private Timer _timer = new Timer();
	/**
	 * Scratch map reused for each request: filled with the plain fields, then replaced in place by
	 * the encrypted "data" entry.
	 */
	private HashMap<String, Object> Map = new HashMap<>();
	/**
	 * Receives the decrypted reply under the "data" key; cleared before each decrypt because the
	 * decrypt method only adds to it.
	 */
	private HashMap<String, Object> SafinMatchesMap = new HashMap<>();
	private String SafinMatchesResponse = "";
	
	/**
	 * Current rows; the adapter is given this same list object, so adapter positions index it and
	 * the timer can read the "timer" value by position.
	 */
	private ArrayList<HashMap<String, Object>> SafinMatchesListMap = new ArrayList<>();
	
	/**
	 * One Intent is reused for every navigation, so each click overwrites its class and "Id" extra
	 * before starting the activity.
	 */
	private Intent I = new Intent();
	
	private LinearLayout lanrator_games_bg;
	private LinearLayout tool_match;
	private LinearLayout lanrator_loading_bg;
	private LinearLayout lanrator_not_found_bg;
	private RecyclerView lanrator_matches_view;
	private ImageView ivBack;
	private TextView type_matches_tolbar;
	private ImageView lanrator_refresh;
	private LinearLayout xmp_pw_2nd_bg;
	private TextView xmp_pw;
	private ProgressBar lanrator_pw_pb;
	private TextView lanrator_ntf;
	
	private SharedPreferences Finish;
	private RequestNetwork Safin_Matches;
	private SharedPreferences User;
	private TimerTask T;
	
	/**
	 * Assigned at the end of initialize, after the click listeners are set; it must exist before
	 * any request is started, which initializeLogic and onStart do.
	 */
	private RequestNetwork.RequestListener _Safin_Matches_request_listener;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.lanrator_match);
		// Views and the request listener are wired before initializeLogic, which sends the first
		// request and starts the timer using them.
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		lanrator_games_bg = (LinearLayout) findViewById(R.id.lanrator_games_bg);
		tool_match = (LinearLayout) findViewById(R.id.tool_match);
		lanrator_loading_bg = (LinearLayout) findViewById(R.id.lanrator_loading_bg);
		lanrator_not_found_bg = (LinearLayout) findViewById(R.id.lanrator_not_found_bg);
		lanrator_matches_view = (RecyclerView) findViewById(R.id.lanrator_matches_view);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		type_matches_tolbar = (TextView) findViewById(R.id.type_matches_tolbar);
		lanrator_refresh = (ImageView) findViewById(R.id.lanrator_refresh);
		xmp_pw_2nd_bg = (LinearLayout) findViewById(R.id.xmp_pw_2nd_bg);
		xmp_pw = (TextView) findViewById(R.id.xmp_pw);
		lanrator_pw_pb = (ProgressBar) findViewById(R.id.lanrator_pw_pb);
		lanrator_ntf = (TextView) findViewById(R.id.lanrator_ntf);
		Finish = getSharedPreferences("Finish", Activity.MODE_PRIVATE);
		Safin_Matches = new RequestNetwork(this);
		User = getSharedPreferences("User", Activity.MODE_PRIVATE);
		
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
		
		// Manual reload of the list, repeating the same request as initializeLogic.
		lanrator_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The loading overlay doubles as a busy flag: a new request starts only while it
				// is hidden, and both outcomes of the listener hide it again.
				if (lanrator_loading_bg.getVisibility() == View.GONE) {
					lanrator_loading_bg.setVisibility(View.VISIBLE);
						lanrator_not_found_bg.setVisibility(View.GONE);
						lanrator_matches_view.setVisibility(View.GONE);
					Map = new HashMap<>();
					Map.put("match_type", getIntent().getStringExtra("Type"));
					Map.put("username", User.getString("Username", ""));
					Map.put("password", User.getString("Password", ""));
					Map.put("device_id", User.getString("Device", ""));
					// The same map is both input and output, so after this call it holds only the
					// "data" entry (the Base64 text, or "Error" if encryption failed).
					_LanratorEncrypt(Map, "Z".concat("M"), Map);
					Map.put("data", Map.get("data").toString());
					Safin_Matches.setParams(Map, 0);
					Safin_Matches.startRequestNetwork("POST", "match.php", "", _Safin_Matches_request_listener);
					Map.clear();
				}
			}
		});
		
		_Safin_Matches_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				try {
					// Clearing the list also empties what the current adapter holds, since it was
					// given the same list.
					SafinMatchesListMap.clear();
					SafinMatchesMap.clear();
					// Decryption failures do not throw here; they leave a "data" string starting
					// with "Error: ".
					_LanratorDecrypt(_response, "Z".concat("M"), SafinMatchesMap);
					SafinMatchesResponse = SafinMatchesMap.get("data").toString();
				
					// The server sends the literal "0" when there are no matches; any other text
					// is treated as a JSON array of row maps.
					if (!SafinMatchesResponse.equals("0")) {
						// Gson turns JSON numbers into Double inside these maps, which is why the
						// adapter parses fields with Double.parseDouble before showing them as
						// whole numbers.
						SafinMatchesListMap = new Gson().fromJson(SafinMatchesResponse, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
						lanrator_matches_view.setAdapter(new Lanrator_matches_viewAdapter(SafinMatchesListMap));
						lanrator_loading_bg.setVisibility(View.GONE);
							lanrator_not_found_bg.setVisibility(View.GONE);
							lanrator_matches_view.setVisibility(View.VISIBLE);
					}
					else {
						// Empty result: overlay hidden, the "not found" panel shown and the list
						// hidden.
						lanrator_loading_bg.setVisibility(View.GONE);
							lanrator_not_found_bg.setVisibility(View.VISIBLE);
							lanrator_matches_view.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					// Any failure while decrypting or parsing, including an "Error: ..." text that
					// is not a JSON array, is routed to the same handler as a network failure.
					onErrorResponse(_tag, e.getMessage());
				}
			}
			@Override
			public void onErrorResponse(String _tag, String _message) {
				// Only the overlay is hidden, so the list and "not found" panel stay as they were;
				// hiding the overlay also re-enables the refresh button.
				lanrator_loading_bg.setVisibility(View.GONE);
				LanratorUtil.showMessage(getApplicationContext(), "Please check your network or try again.");
			}
		};
	}
	
	private void initializeLogic() {
		Lanrator.init(this);
		// The toolbar title is the raw "Type" extra, the same value sent as match_type and used by
		// the adapter to pick the mode image.
		type_matches_tolbar.setText(getIntent().getStringExtra("Type"));
		SimpleDateFormat item_formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
		// The task itself runs on the Timer's background thread, so all view work is posted with
		// runOnUiThread.
		TimerTask item_task = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// Only rows currently attached to the RecyclerView are updated; rows
							// scrolled off get fresh text from onBindViewHolder when they come
							// back.
							int childCount = lanrator_matches_view.getChildCount();
							long nowMs = System.currentTimeMillis();
							
							for (int i = 0; i < childCount; i++) {
								View itemView = lanrator_matches_view.getChildAt(i);
								int pos = lanrator_matches_view.getChildAdapterPosition(itemView);
								
								// Skips views not bound to a position (-1) and positions beyond a
								// list that has been cleared or replaced since binding.
								if (pos < 0 || pos >= SafinMatchesListMap.size()) continue;
								if (!SafinMatchesListMap.get(pos).containsKey("timer")) continue;
								if (SafinMatchesListMap.get(pos).get("timer") == null) continue;
								
								TextView tvTimer = (TextView) itemView.findViewById(R.id.xmp_timer);
								ImageView ivTimerImage = (ImageView) itemView.findViewById(R.id.xmp_timer_img);
								TextView tvStartIn = (TextView) itemView.findViewById(R.id.xmp_start_in);
								
								String dateString = SafinMatchesListMap.get(pos).get("timer").toString();
								// The ParsePosition overload returns null instead of throwing on a
								// malformed date, so bad values are skipped below; the date is
								// read in the device's default time zone.
								java.util.Date targetDate = item_formatter.parse(dateString, new java.text.ParsePosition(0));
								if (targetDate == null) continue;
								// Milliseconds until start; zero or less means the start time has
								// passed.
								long diff = targetDate.getTime() - nowMs;
								
								if (diff > 0) {
									// Splits the difference into whole units, e.g. 90,061,000 ms
									// gives d=1, h=1, m=1, s=1.
									long d = diff / (1000 * 60 * 60 * 24);
									long h = (diff / (1000 * 60 * 60)) % 24;
									long m = (diff / (1000 * 60)) % 60;
									long s = (diff / 1000) % 60;
									
									StringBuilder sb = new StringBuilder();
									// Days and hours are shown only when needed: 90,061,000 ms
									// renders "01d 01h:01m:01s", while 125,000 ms renders
									// "02m:05s".
									if (d > 0) sb.append(String.format(java.util.Locale.US, "%02d", d)).append("d ");
									if (d > 0 || h > 0) sb.append(String.format(java.util.Locale.US, "%02d", h)).append("h:");
									sb.append(String.format(java.util.Locale.US, "%02d", m)).append("m:");
									sb.append(String.format(java.util.Locale.US, "%02d", s)).append("s");
									
									if (tvTimer != null) tvTimer.setText(sb.toString());
									if (ivTimerImage != null) ivTimerImage.setVisibility(View.VISIBLE);
									if (tvStartIn != null) tvStartIn.setVisibility(View.VISIBLE);
									
								} else {
									// Once the start time is reached the countdown is replaced by
									// fixed text, and the icon and "start in" label stay visible.
									if (tvTimer != null) tvTimer.setText("Match Started");
									if (ivTimerImage != null) ivTimerImage.setVisibility(View.VISIBLE);
									if (tvStartIn != null) tvStartIn.setVisibility(View.VISIBLE);
								}
							}
						} catch (Exception e) {
							// Error silent handling
						}
					}
				});
			}
		};
		_timer.scheduleAtFixedRate(item_task, 0, 1000); // এক সেকেন্ড অন্তর
		
		// Initial load, built exactly like the refresh and onStart requests: the fields are
		// encrypted into one "data" parameter, posted as POST to match.php, and the scratch map is
		// cleared afterwards.
		Map = new HashMap<>();
		Map.put("match_type", getIntent().getStringExtra("Type"));
		Map.put("username", User.getString("Username", ""));
		Map.put("password", User.getString("Password", ""));
		Map.put("device_id", User.getString("Device", ""));
		_LanratorEncrypt(Map, "Z".concat("M"), Map);
		Map.put("data", Map.get("data").toString());
		Safin_Matches.setParams(Map, 0);
		Safin_Matches.startRequestNetwork("POST", "match.php", "", _Safin_Matches_request_listener);
		Map.clear();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown task so no more runnables are posted after the activity is gone.
		_timer.cancel();
	}
	
	@Override
	public void onStart() {
		// Makes the status bar transparent with dark icons and lets content draw under it, then
		// sets a fixed near-white navigation bar colour.
		super.onStart();
		{
			Window w = getWindow();
			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			w.setStatusBarColor(Color.TRANSPARENT);
			w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
		{
			Window w = getWindow();
			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			w.setNavigationBarColor(0xFFFFFEFF);
		}
		// A "Refresh" key in the User preferences triggers one reload when the screen comes to the
		// foreground; it is removed first with a synchronous commit so the reload happens once per
		// flag.
		if (User.contains("Refresh")) {
			User.edit().remove("Refresh").commit();
					lanrator_loading_bg.setVisibility(View.VISIBLE);
						lanrator_not_found_bg.setVisibility(View.GONE);
						lanrator_matches_view.setVisibility(View.GONE);
					Map = new HashMap<>();
					Map.put("match_type", getIntent().getStringExtra("Type"));
					Map.put("username", User.getString("Username", ""));
					Map.put("password", User.getString("Password", ""));
					Map.put("device_id", User.getString("Device", ""));
					_LanratorEncrypt(Map, "Z".concat("M"), Map);
					Map.put("data", Map.get("data").toString());
					Safin_Matches.setParams(Map, 0);
					Safin_Matches.startRequestNetwork("POST", "match.php", "", _Safin_Matches_request_listener);
					Map.clear();
		}
	}
	
	/**
	 * Binds each row map to a card and chooses the join button state from the row's fields.
	 */
	public class Lanrator_matches_viewAdapter extends RecyclerView.Adapter<Lanrator_matches_viewAdapter.ViewHolder> {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Lanrator_matches_viewAdapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup _viewGroup, int _viewType) {
			LayoutInflater _inflater = getLayoutInflater();
			// Inflated without a parent, so the layout's root parameters are lost; full-width,
			// wrap-content parameters are set explicitly below.
			View _v = _inflater.inflate(R.layout.safin_matches, null);
			RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			_v.setLayoutParams(_lp);
			return new ViewHolder(_v);
		}
		
		@Override
		public void onBindViewHolder(ViewHolder _holder, final int _position) {
			View _view = _holder.itemView;
			
			final CardView safin_games_card = (CardView) _view.findViewById(R.id.safin_games_card);
			final TextView safin_game_id = (TextView) _view.findViewById(R.id.safin_game_id);
			final LinearLayout safin_game_bg = (LinearLayout) _view.findViewById(R.id.safin_game_bg);
			final LinearLayout safin_1st_d_bg = (LinearLayout) _view.findViewById(R.id.safin_1st_d_bg);
			final LinearLayout safin_2nd_d_bg = (LinearLayout) _view.findViewById(R.id.safin_2nd_d_bg);
			final LinearLayout safin_3rd_d_bg = (LinearLayout) _view.findViewById(R.id.safin_3rd_d_bg);
			final LinearLayout sain_4th_d_bg = (LinearLayout) _view.findViewById(R.id.sain_4th_d_bg);
			final LinearLayout layoutbro = (LinearLayout) _view.findViewById(R.id.layoutbro);
			final LinearLayout safin_timer_bg = (LinearLayout) _view.findViewById(R.id.safin_timer_bg);
			final ImageView safin_mode_img = (ImageView) _view.findViewById(R.id.safin_mode_img);
			final LinearLayout safin_d1_bg = (LinearLayout) _view.findViewById(R.id.safin_d1_bg);
			final TextView safin_title = (TextView) _view.findViewById(R.id.safin_title);
			final TextView safin_time = (TextView) _view.findViewById(R.id.safin_time);
			final LinearLayout safin_win_prize_bg = (LinearLayout) _view.findViewById(R.id.safin_win_prize_bg);
			final LinearLayout safin_entry_type_bg = (LinearLayout) _view.findViewById(R.id.safin_entry_type_bg);
			final LinearLayout safin_entry_fee_bg = (LinearLayout) _view.findViewById(R.id.safin_entry_fee_bg);
			final TextView safin_win_prize = (TextView) _view.findViewById(R.id.safin_win_prize);
			final LinearLayout safin_win_prize_value_bg = (LinearLayout) _view.findViewById(R.id.safin_win_prize_value_bg);
			final TextView safin_win_prize_value = (TextView) _view.findViewById(R.id.safin_win_prize_value);
			final TextView safin_entry_type = (TextView) _view.findViewById(R.id.safin_entry_type);
			final LinearLayout safin_entry_type_value_bg = (LinearLayout) _view.findViewById(R.id.safin_entry_type_value_bg);
			final TextView safin_entry_type_value = (TextView) _view.findViewById(R.id.safin_entry_type_value);
			final TextView safin_entry_fee = (TextView) _view.findViewById(R.id.safin_entry_fee);
			final LinearLayout safin_entry_fee_value_bg = (LinearLayout) _view.findViewById(R.id.safin_entry_fee_value_bg);
			final TextView safin_entry_fee_value = (TextView) _view.findViewById(R.id.safin_entry_fee_value);
			final LinearLayout safin_per_kill_bg = (LinearLayout) _view.findViewById(R.id.safin_per_kill_bg);
			final LinearLayout safin_map_bg = (LinearLayout) _view.findViewById(R.id.safin_map_bg);
			final LinearLayout safin_version_bg = (LinearLayout) _view.findViewById(R.id.safin_version_bg);
			final TextView safin_per_kill = (TextView) _view.findViewById(R.id.safin_per_kill);
			final LinearLayout safin_per_kill_value_bg = (LinearLayout) _view.findViewById(R.id.safin_per_kill_value_bg);
			final TextView safin_per_kill_value = (TextView) _view.findViewById(R.id.safin_per_kill_value);
			final TextView safin_map = (TextView) _view.findViewById(R.id.safin_map);
			final LinearLayout safin_map_value_bg = (LinearLayout) _view.findViewById(R.id.safin_map_value_bg);
			final TextView safin_map_value = (TextView) _view.findViewById(R.id.safin_map_value);
			final TextView safin_version = (TextView) _view.findViewById(R.id.safin_version);
			final LinearLayout safin_version_value_bg = (LinearLayout) _view.findViewById(R.id.safin_version_value_bg);
			final TextView safin_version_value = (TextView) _view.findViewById(R.id.safin_version_value);
			final LinearLayout safin_progress_bg = (LinearLayout) _view.findViewById(R.id.safin_progress_bg);
			final MaterialButton join_button = (MaterialButton) _view.findViewById(R.id.join_button);
			final ProgressBar safin_progress = (ProgressBar) _view.findViewById(R.id.safin_progress);
			final LinearLayout safin_progress_2nd_bg = (LinearLayout) _view.findViewById(R.id.safin_progress_2nd_bg);
			final TextView spots = (TextView) _view.findViewById(R.id.spots);
			final TextView playercount = (TextView) _view.findViewById(R.id.playercount);
			final LinearLayout safin_room_details_bg = (LinearLayout) _view.findViewById(R.id.safin_room_details_bg);
			final LinearLayout safin_total_prize_details_bg = (LinearLayout) _view.findViewById(R.id.safin_total_prize_details_bg);
			final ImageView imageview5 = (ImageView) _view.findViewById(R.id.imageview5);
			final TextView textview9 = (TextView) _view.findViewById(R.id.textview9);
			final ImageView imageview6 = (ImageView) _view.findViewById(R.id.imageview6);
			final ImageView imageview7 = (ImageView) _view.findViewById(R.id.imageview7);
			final TextView safin_total_prize_details = (TextView) _view.findViewById(R.id.safin_total_prize_details);
			final ImageView imageview8 = (ImageView) _view.findViewById(R.id.imageview8);
			final LinearLayout linear34 = (LinearLayout) _view.findViewById(R.id.linear34);
			final ImageView xmp_timer_img = (ImageView) _view.findViewById(R.id.xmp_timer_img);
			final TextView xmp_start_in = (TextView) _view.findViewById(R.id.xmp_start_in);
			final TextView timer_id = (TextView) _view.findViewById(R.id.timer_id);
			final TextView xmp_timer = (TextView) _view.findViewById(R.id.xmp_timer);
			_RippleRound(safin_room_details_bg, "#FFFFFF", "#FFFFFF", 8, 3, "#1976D2");
			_RippleRound(safin_total_prize_details_bg, "#FFFFFF", "#FFFFFF", 8, 3, "#1976D2");
			// Numeric fields go through Double.parseDouble and a long cast so a Gson value such as
			// 12.0 displays as "#12"; a value that is not numeric throws here.
			safin_game_id.setText("#".concat(String.valueOf((long)(Double.parseDouble(_data.get(_position).get("id").toString())))));
			safin_title.setText(_data.get(_position).get("title").toString());
			safin_time.setText(_data.get(_position).get("time").toString());
			safin_win_prize_value.setText(String.valueOf((long)(Double.parseDouble(_data.get(_position).get("total_prize").toString()))).concat(" ".concat("TK")));
			safin_entry_type_value.setText(_data.get(_position).get("entry_type").toString());
			safin_entry_fee_value.setText(String.valueOf((long)(Double.parseDouble(_data.get(_position).get("entry_fee").toString()))).concat(" ".concat("TK")));
			safin_per_kill_value.setText(String.valueOf((long)(Double.parseDouble(_data.get(_position).get("per_kill").toString()))).concat(" ".concat("TK")));
			safin_map_value.setText(_data.get(_position).get("map").toString());
			safin_version_value.setText(_data.get(_position).get("version").toString());
			// The bar's maximum is the room size and its progress the number already joined.
			safin_progress.setMax((int)Double.parseDouble(_data.get(_position).get("total_player").toString()));
			safin_progress.setProgress((int)Double.parseDouble(_data.get(_position).get("total_joiner").toString()));
			playercount.setText(String.valueOf((long)(Double.parseDouble(_data.get(_position).get("total_joiner").toString()))).concat("/".concat(String.valueOf((long)(Double.parseDouble(_data.get(_position).get("total_player").toString()))))));
			// Spots left are shown only while joined is below total; e.g. total 48 and joined 45
			// gives "Only 3 spots are left", while joined at or above total shows 0.
			if (!(Double.parseDouble(_data.get(_position).get("total_player").toString()) == Double.parseDouble(_data.get(_position).get("total_joiner").toString()) || Double.parseDouble(_data.get(_position).get("total_player").toString()) < Double.parseDouble(_data.get(_position).get("total_joiner").toString()))) {
				spots.setText("Only ".concat(String.valueOf((long)(Double.parseDouble(_data.get(_position).get("total_player").toString()) - Double.parseDouble(_data.get(_position).get("total_joiner").toString()))).concat(" spots are left")));
			}
			else {
				spots.setText("Only 0 spots are left");
			}
			try {
				SimpleDateFormat item_formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
				// Reads the same list the timer uses, so the row's countdown is correct as soon as
				// it is bound instead of waiting for the next tick.
				if (SafinMatchesListMap.get(_position).containsKey("timer") && SafinMatchesListMap.get(_position).get("timer") != null) {
					java.util.Date targetDate = item_formatter.parse(SafinMatchesListMap.get(_position).get("timer").toString());
					java.util.Date now = new java.util.Date();
					// A start time equal to now still counts as upcoming and renders "00m:00s";
					// the timer's diff > 0 test turns the same moment into "Match Started".
					if (!now.after(targetDate)) {
						long diff = targetDate.getTime() - now.getTime();
						long d = diff / (1000 * 60 * 60 * 24);
						long h = (diff / (1000 * 60 * 60)) % 24;
						long m = (diff / (1000 * 60)) % 60;
						long s = (diff / 1000) % 60;
						StringBuilder sb = new StringBuilder();
						if (d > 0) sb.append(String.format(java.util.Locale.US, "%02d", d)).append("d ");
						if (d > 0 || h > 0) sb.append(String.format(java.util.Locale.US, "%02d", h)).append("h:");
						sb.append(String.format(java.util.Locale.US, "%02d", m)).append("m:");
						sb.append(String.format(java.util.Locale.US, "%02d", s)).append("s");
						xmp_timer.setText(sb.toString());
						xmp_timer_img.setVisibility(View.VISIBLE);
						xmp_start_in.setVisibility(View.VISIBLE);
					} else {
						xmp_timer.setText("Match Started");
						xmp_timer_img.setVisibility(View.VISIBLE);
						xmp_start_in.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				// A malformed "timer" value throws ParseException here and hides the countdown
				// icon and label for the row.
				xmp_timer_img.setVisibility(View.GONE);
				xmp_start_in.setVisibility(View.GONE);
			}
			// Button state priority: already joined, then registration "Closed", then full room,
			// otherwise joinable; the first three get an empty click listener so a recycled row
			// keeps no older action.
			if (_data.get(_position).get("join_status").toString().equals("true")) {
				join_button.setText("Joined");
				join_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						
					}
				});
				safin_room_details_bg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						// Room details open only when both room_id and room_password are
						// non-empty; otherwise a toast is shown.
						if (_data.get(_position).get("room_id").toString().isEmpty() == false && _data.get(_position).get("room_password").toString().isEmpty() == false) {
							_SafinDetails("ROOM DETAILS", _data.get(_position).get("title").toString(), "Room ID:".concat(" ".concat(_data.get(_position).get("room_id").toString().concat("\n".concat("Password:".concat(" ".concat(_data.get(_position).get("room_password").toString())))))));
						}
						else {
							LanratorUtil.showMessage(getApplicationContext(), "Room details not available");
						}
					}
				});
			}
			else {
				if (_data.get(_position).get("registration").toString().equals("Closed")) {
					join_button.setText("Registration Closed");
					join_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View _view) {
							
						}
					});
				}
				else {
					// Full means joined is equal to or greater than the total, the same test used
					// for the spots text.
					if (Double.parseDouble(_data.get(_position).get("total_player").toString()) == Double.parseDouble(_data.get(_position).get("total_joiner").toString()) || Double.parseDouble(_data.get(_position).get("total_player").toString()) < Double.parseDouble(_data.get(_position).get("total_joiner").toString())) {
						join_button.setText("Match Full");
						join_button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View _view) {
								
							}
						});
					}
					else {
						join_button.setText("Join");
						join_button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View _view) {
								// Opens the join screen with the row's raw id text, which may be
								// in Gson's decimal form such as "12.0".
								I.setClass(getApplicationContext(), LanratorJoinActivity.class);
								I.putExtra("Id", _data.get(_position).get("id").toString());
								startActivity(I);
							}
						});
					}
				}
				safin_room_details_bg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						LanratorUtil.showMessage(getApplicationContext(), "Room details not available");
					}
				});
			}
			safin_total_prize_details_bg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					_SafinDetails("TOTAL WINPRIZE", _data.get(_position).get("title").toString(), _data.get(_position).get("prize_details").toString());
				}
			});
			safin_games_card.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					// Tapping the card anywhere else opens the match details screen with the same
					// "Id" extra.
					I.setClass(getApplicationContext(), LanratorMatchDetailsActivity.class);
					I.putExtra("Id", _data.get(_position).get("id").toString());
					startActivity(I);
				}
			});
			// Picks the mode artwork from the screen's "Type" extra; a type not in this chain
			// leaves the image from the layout unchanged.
			if (getIntent().getStringExtra("Type").equals("Battle Royale")) {
				safin_mode_img.setImageResource(R.drawable.xmp_mode2_img);
			}
			else {
				if (getIntent().getStringExtra("Type").equals("Clash Squad")) {
					safin_mode_img.setImageResource(R.drawable.xmp_mode3_img);
				}
				else {
					if (getIntent().getStringExtra("Type").equals("Lone Wolf")) {
						safin_mode_img.setImageResource(R.drawable.xmp_mode4_img);
					}
					else {
						if (getIntent().getStringExtra("Type").equals("CS 2 VS 2")) {
							safin_mode_img.setImageResource(R.drawable.xmp_mode1_img);
						}
						else {
							if (getIntent().getStringExtra("Type").equals("BR Survival")) {
								safin_mode_img.setImageResource(R.drawable.xmp_ff_5_bg);
							}
							else {
								if (getIntent().getStringExtra("Type").equals("Free")) {
									safin_mode_img.setImageResource(R.drawable.xmp_ff_6_bg);
								}
							}
						}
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
	
	
	/**
	 * Builds a rounded, stroked background with a ripple on touch and sets it on the view.
	 */
	public void _RippleRound(final View _view, final String _focus, final String _pressed, final double _round, final double _stroke, final String _strokeclr) {
		android.graphics.drawable.GradientDrawable GG = new android.graphics.drawable.GradientDrawable();
		GG.setColor(Color.parseColor(_focus));
		GG.setCornerRadius((float)_round);
		// The '#' is stripped and added back, so the stroke colour may be passed with or without
		// it; the radius and stroke are in pixels.
		GG.setStroke((int)_stroke, Color.parseColor("#" + _strokeclr.replace("#", "")));
		// A single empty state set makes the ripple colour apply in every state, and a null mask
		// lets the ripple spread without a clipping mask.
		android.graphics.drawable.RippleDrawable RE = new android.graphics.drawable.RippleDrawable(new android.content.res.ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor(_pressed)}), GG, null);
		_view.setBackground(RE);
	}
	
	
	/**
	 * Shows a bottom sheet with a title, subtitle and body text, closed by its close icon.
	 */
	public void _SafinDetails(final String _title, final String _subtitle, final String _details) {
		final BottomSheetDialog Sheet = new BottomSheetDialog(this);
		View Sheets = getLayoutInflater().inflate(R.layout.safin_details, null);
		Sheet.setContentView(Sheets);
		View parent;
		// The sheet's own container background is made transparent so only the inflated layout's
		// background shows.
		parent = Sheet.findViewById(R.id.design_bottom_sheet);
		parent.setBackgroundResource(android.R.color.transparent);
		parent.setBackgroundTintList(null);
		ImageView safin_close = (ImageView) Sheets.findViewById(R.id.safin_close);
		TextView safin_title = (TextView) Sheets.findViewById(R.id.safin_title);
		TextView safin_title_2 = (TextView) Sheets.findViewById(R.id.safin_title_2);
		TextView safin_description = (TextView) Sheets.findViewById(R.id.safin_description);
		safin_title.setText(_title);
		safin_title_2.setText(_subtitle);
		safin_description.setText(_details);
		safin_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				Sheet.dismiss();
			}
		});
		Sheet.show();
	}
	
	
	/**
	 * Serialises the map as key=value pairs joined by "&" and encrypts it with AES-CBC; the result
	 * is written into _result under "data", replacing everything in it.
	 */
	public void _LanratorEncrypt(final HashMap<String, Object> _map, final String _key, final HashMap<String, Object> _result) {
		StringBuilder sb = new StringBuilder();
		// HashMap iteration order is not defined, so the pair order in the encrypted text can
		// vary; only values are URI-encoded, keys are written as they are.
		for (String key : _map.keySet()) {
			if (sb.length() > 0) sb.append("&");
			sb.append(key).append("=").append(android.net.Uri.encode(String.valueOf(_map.get(key))));
		}
		String msg = sb.toString();
		try {
			// The key text is hashed with SHA-256, giving the 32 bytes used as the AES key; the
			// decrypt method derives it the same way.
			byte[] keyBytes = _key.getBytes("UTF-8");
			java.security.MessageDigest sha = java.security.MessageDigest.getInstance("SHA-256");
			javax.crypto.spec.SecretKeySpec skeySpec = new javax.crypto.spec.SecretKeySpec(sha.digest(keyBytes), "AES");
			// A fresh random 16-byte IV is made for each call and sent as the first 16 bytes of
			// the output, so the same input encrypts differently each time.
			byte[] iv = new byte[16];
			new java.security.SecureRandom().nextBytes(iv);
			javax.crypto.spec.IvParameterSpec ivSpec = new javax.crypto.spec.IvParameterSpec(iv);
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
			byte[] encrypted = cipher.doFinal(msg.getBytes("UTF-8"));
			// Layout is IV (16 bytes) followed by the ciphertext; PKCS5 padding makes the
			// ciphertext at least 16 bytes, so the combined array is at least 32.
			byte[] combined = new byte[encrypted.length + 16];
			System.arraycopy(iv, 0, combined, 0, 16);
			System.arraycopy(encrypted, 0, combined, 16, encrypted.length);

            // Swaps bytes 5 and 10, both inside the IV; the decrypt method applies the same swap
            // first, and swapping twice restores the original order.
            if (combined.length > 10) {
                byte temp = combined[5];
                combined[5] = combined[10];
                combined[10] = temp;
            }

			// NO_WRAP keeps the Base64 text on a single line with no line breaks.
			String b64 = android.util.Base64.encodeToString(combined, android.util.Base64.NO_WRAP);
			_result.clear();
			_result.put("data", b64);
		} catch (Exception ex) {
			// On any failure the only entry left is "data" = "Error", which is still sent as the
			// request parameter.
			_result.clear();
			_result.put("data", "Error");
		}
	}
	
	
	/**
	 * Reverses the encrypt method: Base64-decode, undo the byte swap, take the first 16 bytes as
	 * IV and decrypt the rest with the SHA-256 key.
	 */
	public void _LanratorDecrypt(final String _data, final String _key, final HashMap<String, Object> _result) {
		try {
			// The input is trimmed first so surrounding whitespace or a trailing newline in the
			// reply does not break Base64 decoding.
			byte[] combined = android.util.Base64.decode(_data.trim(), android.util.Base64.NO_WRAP);

            // The swap must run before the IV is copied out, because both swapped positions lie
            // within the IV.
            if (combined.length > 10) {
                byte temp = combined[5];
                combined[5] = combined[10];
                combined[10] = temp;
            }

			byte[] keyBytes = _key.getBytes("UTF-8");
			java.security.MessageDigest sha = java.security.MessageDigest.getInstance("SHA-256");
			javax.crypto.spec.SecretKeySpec skeySpec = new javax.crypto.spec.SecretKeySpec(sha.digest(keyBytes), "AES");
			byte[] iv = new byte[16];
			// Input shorter than 16 bytes makes this copy, or the negative array size below,
			// throw, which lands in the catch.
			System.arraycopy(combined, 0, iv, 0, 16);
			javax.crypto.spec.IvParameterSpec ivSpec = new javax.crypto.spec.IvParameterSpec(iv);
			int encryptedLength = combined.length - 16;
			byte[] encrypted = new byte[encryptedLength];
			System.arraycopy(combined, 16, encrypted, 0, encryptedLength);
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, skeySpec, ivSpec);
			byte[] original = cipher.doFinal(encrypted);
			// Only the "data" key is written, so the caller clears the map beforehand.
			_result.put("data", new String(original, "UTF-8"));
		} catch (Exception ex) {
			// A wrong key, corrupt data or bad padding ends here; the caller receives "Error: "
			// plus the exception message instead of an exception.
			_result.put("data", "Error: " + ex.getMessage());
		}
	}
}
