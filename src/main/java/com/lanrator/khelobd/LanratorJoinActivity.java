/*
 * Runs the screen for joining one match, whose id arrives in the launching Intent's "Id" extra. On
 * start it posts an encrypted details request, and the reply fills in the title, time, prize and
 * entry-type chips. The user picks Solo, Duo or Squad, fills the matching player names, reviews
 * them on a confirm panel, and then sends an encrypted join request. A successful reply swaps in a
 * success panel and schedules a return to the main activity. Both requests share the Map field,
 * the credentials stored in the "User" preferences, and the EntryType string that the chip
 * listeners set.
 */
package com.lanrator.khelobd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds every view reference, the two request maps, the shared Intent and the timer as fields;
 * initialize wires them all before initializeLogic sends the first request.
 */
public class LanratorJoinActivity extends AppCompatActivity {
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.lanrator_join);
		// initialize must run first, because initializeLogic reads User, Safin_Details and the
		// details listener, which are all created there.
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	/**
	 * Binds the views, opens the private "User" preferences, and creates the two RequestNetwork
	 * objects and their listeners. Nothing is sent from here; the listeners are only used once
	 * initializeLogic or the confirm button starts a request.
	 */
	private void initialize(Bundle _savedInstanceState) {
		
		ivBack = (ImageView) findViewById(R.id.ivBack);
		BG = (LinearLayout) findViewById(R.id.BG);
		JoinView = (LinearLayout) findViewById(R.id.JoinView);
		xmp_loading_bg = (LinearLayout) findViewById(R.id.xmp_loading_bg);
		xmp_join_success_bg = (LinearLayout) findViewById(R.id.xmp_join_success_bg);
		card_details_join = (CardView) findViewById(R.id.card_details_join);
		Bg10 = (LinearLayout) findViewById(R.id.Bg10);
		lanrator_join = (Button) findViewById(R.id.lanrator_join);
		linear7 = (LinearLayout) findViewById(R.id.linear7);
		xmp_title = (TextView) findViewById(R.id.xmp_title);
		xmp_dat = (TextView) findViewById(R.id.xmp_dat);
		linear8 = (LinearLayout) findViewById(R.id.linear8);
		view9 = (View) findViewById(R.id.view9);
		textview2 = (TextView) findViewById(R.id.textview2);
		lanrator_chip_bg = (ChipGroup) findViewById(R.id.lanrator_chip_bg);
		edit_layout = (LinearLayout) findViewById(R.id.edit_layout);
		confirm_layout_view = (LinearLayout) findViewById(R.id.confirm_layout_view);
		win_join = (TextView) findViewById(R.id.win_join);
		entryfee_join = (TextView) findViewById(R.id.entryfee_join);
		xmp_chip_1 = (Chip) findViewById(R.id.xmp_chip_1);
		xmp_chip_2 = (Chip) findViewById(R.id.xmp_chip_2);
		xmp_chip_3 = (Chip) findViewById(R.id.xmp_chip_3);
		player_1 = (EditText) findViewById(R.id.player_1);
		player_2 = (EditText) findViewById(R.id.player_2);
		player_3 = (EditText) findViewById(R.id.player_3);
		player_4 = (EditText) findViewById(R.id.player_4);
		linear10 = (LinearLayout) findViewById(R.id.linear10);
		view11 = (View) findViewById(R.id.view11);
		linear12 = (LinearLayout) findViewById(R.id.linear12);
		confirm_player1 = (TextView) findViewById(R.id.confirm_player1);
		confirm_player2 = (TextView) findViewById(R.id.confirm_player2);
		confirm_player3 = (TextView) findViewById(R.id.confirm_player3);
		confirm_player4 = (TextView) findViewById(R.id.confirm_player4);
		id_edit_players = (Button) findViewById(R.id.id_edit_players);
		confirm_and_pay = (Button) findViewById(R.id.confirm_and_pay);
		xmp_pw_2nd_bg = (LinearLayout) findViewById(R.id.xmp_pw_2nd_bg);
		xmp_pw = (TextView) findViewById(R.id.xmp_pw);
		xmp_pw_pb = (ProgressBar) findViewById(R.id.xmp_pw_pb);
		cardview1 = (CardView) findViewById(R.id.cardview1);
		linear6 = (LinearLayout) findViewById(R.id.linear6);
		imageview3 = (ImageView) findViewById(R.id.imageview3);
		textview4 = (TextView) findViewById(R.id.textview4);
		xmp_join_success_title = (TextView) findViewById(R.id.xmp_join_success_title);
		xmp_join_success_time = (TextView) findViewById(R.id.xmp_join_success_time);
		linear13 = (LinearLayout) findViewById(R.id.linear13);
		view8 = (View) findViewById(R.id.view8);
		linear14 = (LinearLayout) findViewById(R.id.linear14);
		xmp_join_success_win_prize = (TextView) findViewById(R.id.xmp_join_success_win_prize);
		xmp_join_entry_fee = (TextView) findViewById(R.id.xmp_join_entry_fee);
		linear9 = (LinearLayout) findViewById(R.id.linear9);
		view10 = (View) findViewById(R.id.view10);
		textview5 = (TextView) findViewById(R.id.textview5);
		cardview2 = (CardView) findViewById(R.id.cardview2);
		done_button = (Button) findViewById(R.id.done_button);
		textview3 = (TextView) findViewById(R.id.textview3);
		textview6 = (TextView) findViewById(R.id.textview6);
		textview7 = (TextView) findViewById(R.id.textview7);
		textview8 = (TextView) findViewById(R.id.textview8);
		xmp_join_group = (LinearLayout) findViewById(R.id.xmp_join_group);
		imageview4 = (ImageView) findViewById(R.id.imageview4);
		textview9 = (TextView) findViewById(R.id.textview9);
		// These preferences supply the Username, Password, Device and Group values that the
		// requests and the group link read.
		User = getSharedPreferences("User", Activity.MODE_PRIVATE);
		Safin_Join = new RequestNetwork(this);
		Safin_Details = new RequestNetwork(this);
		
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
		
		// Checks the name fields that EntryType requires, in order, and stops at the first empty
		// one with an error. For example, Duo with player_1 filled but player_2 empty marks
		// player_2 and keeps the confirm panel hidden. While EntryType is still "" because no chip
		// has been picked, a click does nothing.
		lanrator_join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// EntryType holds one of these exact literals, set only by the chip listeners in
				// the details response.
				if (EntryType.equals("Solo")) {
					if (player_1.getText().toString().isEmpty()) {
						player_1.setError("This field is required");
					}
					else {
						// Builds a row such as "Player 1: X1" from the typed name.
						confirm_player1.setText("Player 1:".concat(" ".concat(player_1.getText().toString())));
						confirm_player1.setVisibility(View.VISIBLE);
						confirm_player2.setVisibility(View.GONE);
						confirm_player3.setVisibility(View.GONE);
						confirm_player4.setVisibility(View.GONE);
						// Hiding the chips, the edit fields and the join button switches the
						// screen to review mode; id_edit_players undoes exactly these four
						// changes.
						lanrator_chip_bg.setVisibility(View.GONE);
						edit_layout.setVisibility(View.GONE);
						lanrator_join.setVisibility(View.GONE);
						confirm_layout_view.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (EntryType.equals("Duo")) {
						if (player_1.getText().toString().isEmpty()) {
							player_1.setError("This field is required");
						}
						else {
							if (player_2.getText().toString().isEmpty()) {
								player_2.setError("This field is required");
							}
							else {
								confirm_player1.setText("Player 1:".concat(" ".concat(player_1.getText().toString())));
								confirm_player2.setText("Player 2:".concat(" ".concat(player_2.getText().toString())));
								confirm_player1.setVisibility(View.VISIBLE);
								confirm_player2.setVisibility(View.VISIBLE);
								confirm_player3.setVisibility(View.GONE);
								confirm_player4.setVisibility(View.GONE);
								lanrator_chip_bg.setVisibility(View.GONE);
								edit_layout.setVisibility(View.GONE);
								lanrator_join.setVisibility(View.GONE);
								confirm_layout_view.setVisibility(View.VISIBLE);
							}
						}
					}
					else {
						if (EntryType.equals("Squad")) {
							if (player_1.getText().toString().isEmpty()) {
								player_1.setError("This field is required");
							}
							else {
								if (player_2.getText().toString().isEmpty()) {
									player_2.setError("This field is required");
								}
								else {
									if (player_3.getText().toString().isEmpty()) {
										player_3.setError("This field is required");
									}
									else {
										if (player_4.getText().toString().isEmpty()) {
											player_4.setError("This field is required");
										}
										else {
											confirm_player1.setText("Player 1:".concat(" ".concat(player_1.getText().toString())));
											confirm_player2.setText("Player 2:".concat(" ".concat(player_2.getText().toString())));
											confirm_player3.setText("Player 3:".concat(" ".concat(player_3.getText().toString())));
											confirm_player4.setText("Player 4:".concat(" ".concat(player_4.getText().toString())));
											confirm_player1.setVisibility(View.VISIBLE);
											confirm_player2.setVisibility(View.VISIBLE);
											confirm_player3.setVisibility(View.VISIBLE);
											confirm_player4.setVisibility(View.VISIBLE);
											lanrator_chip_bg.setVisibility(View.GONE);
											edit_layout.setVisibility(View.GONE);
											lanrator_join.setVisibility(View.GONE);
											confirm_layout_view.setVisibility(View.VISIBLE);
										}
									}
								}
							}
						}
					}
				}
			}
		});
		
		id_edit_players.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Only visibility changes here, so the typed names stay in place and are checked
				// again on the next join click.
				confirm_layout_view.setVisibility(View.GONE);
				lanrator_chip_bg.setVisibility(View.VISIBLE);
				edit_layout.setVisibility(View.VISIBLE);
				lanrator_join.setVisibility(View.VISIBLE);
			}
		});
		
		confirm_and_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The blocking dialog stays up until the join listener dismisses it in either of
				// its callbacks.
				_Loading(true, "Confirming your joining...");
				// Maps EntryType to the count that _XmpJoin expects: Solo 1, Duo 2, Squad 3.
				if (EntryType.equals("Solo")) {
					_XmpJoin(1);
				}
				else {
					if (EntryType.equals("Duo")) {
						_XmpJoin(2);
					}
					else {
						if (EntryType.equals("Squad")) {
							_XmpJoin(3);
						}
					}
				}
			}
		});
		
		done_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Cancels the pending nine-second task so the main activity is not started a
				// second time by the timer.
				_timer.cancel();
				I.setClass(getApplicationContext(), LanratorMainActivity.class);
				startActivity(I);
			}
		});
		
		xmp_join_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (User.contains("Group") && User.getString("Group", "").contains("https://")) {
					I.setComponent(null);
					I.setAction(Intent.ACTION_VIEW);
					I.setData(Uri.parse(User.getString("Group", "")));
					startActivity(I);
				}
			}
		});
		
		// Handles the join reply. The decrypted text is stored under "data" and then parsed as
		// JSON into a fresh map that replaces JoinStatus. Any exception in the block, such as
		// unparsable JSON or a missing key, is routed to onErrorResponse.
		_Safin_Join_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				try {
					JoinStatus.clear();
					_LanratorDecrypt(_response, "YOUR_ENCRYPTION_KEY", JoinStatus);
					JoinStatus = new Gson().fromJson(JoinStatus.get("data").toString(), new TypeToken<HashMap<String, Object>>(){}.getType());
					// The dialog is dismissed before the status is checked, so it closes for both
					// a success reply and a refusal.
					_Loading(false, "");
					if (JoinStatus.get("status").toString().equals("success")) {
						xmp_join_success_title.setText(JoinStatus.get("title").toString());
						xmp_join_success_time.setText(JoinStatus.get("time").toString());
						// Gson delivers JSON numbers in an Object map as Double, so the value is
						// parsed and then cast to long, which drops any fraction. For example,
						// 500.0 shows "Total Win Prize: 500TK" and 99.9 shows 99.
						xmp_join_success_win_prize.setText("Total Win Prize:".concat(" ".concat(String.valueOf((long)(Double.parseDouble(JoinStatus.get("total_prize").toString()))).concat("TK"))));
						xmp_join_entry_fee.setText("Paid:".concat(" ".concat(String.valueOf((long)(Double.parseDouble(JoinStatus.get("paid").toString()))).concat("TK"))));
						// The player rows follow the entry_type echoed back by the server; any
						// other value leaves the rows unchanged.
						if (JoinStatus.get("entry_type").toString().equals("Solo")) {
							textview3.setText("Player 1:".concat(" ".concat(JoinStatus.get("name1").toString())));
							textview6.setVisibility(View.GONE);
							textview7.setVisibility(View.GONE);
							textview8.setVisibility(View.GONE);
						}
						else {
							if (JoinStatus.get("entry_type").toString().equals("Duo")) {
								textview3.setText("Player 1:".concat(" ".concat(JoinStatus.get("name1").toString())));
								textview6.setText("Player 2:".concat(" ".concat(JoinStatus.get("name2").toString())));
								textview7.setVisibility(View.GONE);
								textview8.setVisibility(View.GONE);
							}
							else {
								if (JoinStatus.get("entry_type").toString().equals("Squad")) {
									textview3.setText("Player 1:".concat(" ".concat(JoinStatus.get("name1").toString())));
									textview6.setText("Player 2:".concat(" ".concat(JoinStatus.get("name2").toString())));
									textview7.setText("Player 3:".concat(" ".concat(JoinStatus.get("name3").toString())));
									textview8.setText("Player 4:".concat(" ".concat(JoinStatus.get("name4").toString())));
								}
							}
						}
						// INVISIBLE hides the back arrow but keeps its space in the layout; the
						// loading and join panels give way to the success panel.
						ivBack.setVisibility(View.INVISIBLE);
						xmp_loading_bg.setVisibility(View.GONE);
						JoinView.setVisibility(View.GONE);
						xmp_join_success_bg.setVisibility(View.VISIBLE);
						LanratorUtil.showMessage(getApplicationContext(), JoinStatus.get("message").toString());
						// TimerTask runs on the Timer's own thread, so the navigation is posted
						// back to the UI thread.
						T = new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										I.setClass(getApplicationContext(), LanratorMainActivity.class);
										startActivity(I);
									}
								});
							}
						};
						// Fires once after 9000 ms unless done_button or onDestroy cancels _timer
						// first.
						_timer.schedule(T, 9000);
					}
					else {
						// On a refusal the user stays on the confirm panel with the server's
						// message.
						LanratorUtil.showMessage(getApplicationContext(), JoinStatus.get("message").toString());
					}
				} catch (Exception e) {
					onErrorResponse(_tag, e.getMessage());
				}
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				// When _show is false, _Loading ignores the message text.
				_Loading(false, "Confirming your joining...");
				LanratorUtil.showMessage(getApplicationContext(), "Please check your network or try again.");
			}
		};
		
		// Handles the details reply with the same decrypt-then-parse steps, then fills the header
		// and prize rows. The entry_type value decides which chips appear: Solo shows chip 1 only,
		// Duo chips 1 and 2, Squad all three.
		_Safin_Details_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				try {
					GetDetails.clear();
					_LanratorDecrypt(_response, "YOUR_ENCRYPTION_KEY", GetDetails);
					GetDetails = new Gson().fromJson(GetDetails.get("data").toString(), new TypeToken<HashMap<String, Object>>(){}.getType());
					xmp_title.setText(GetDetails.get("title").toString());
					xmp_dat.setText(GetDetails.get("time").toString());
					win_join.setText("Win Prize:".concat(" ".concat(String.valueOf((long)(Double.parseDouble(GetDetails.get("total_prize").toString()))).concat("TK"))));
					entryfee_join.setText("Entry Fee:".concat(" ".concat(String.valueOf((long)(Double.parseDouble(GetDetails.get("entry_fee").toString()))).concat("TK"))));
					if (GetDetails.get("entry_type").toString().equals("Solo")) {
						xmp_chip_1.setVisibility(View.VISIBLE);
						xmp_chip_2.setVisibility(View.GONE);
						xmp_chip_3.setVisibility(View.GONE);
					}
					else {
						if (GetDetails.get("entry_type").toString().equals("Duo")) {
							xmp_chip_1.setVisibility(View.VISIBLE);
							xmp_chip_2.setVisibility(View.VISIBLE);
							xmp_chip_3.setVisibility(View.GONE);
						}
						else {
							if (GetDetails.get("entry_type").toString().equals("Squad")) {
								xmp_chip_1.setVisibility(View.VISIBLE);
								xmp_chip_2.setVisibility(View.VISIBLE);
								xmp_chip_3.setVisibility(View.VISIBLE);
							}
						}
					}
					
					((ChipGroup)findViewById(R.id.lanrator_chip_bg)).clearCheck();
					// No chip is checked after clearCheck, so EntryType stays empty until the user
					// taps one; the labels are set here rather than read from the layout.
					Chip mChip1 = (Chip)findViewById(R.id.xmp_chip_1);
					mChip1.setText("Solo");
					Chip mChip2 = (Chip)findViewById(R.id.xmp_chip_2);
					mChip2.setText("Duo");
					Chip mChip3 = (Chip)findViewById(R.id.xmp_chip_3);
					mChip3.setText("Squad");
					
					// Each chip listener returns early on unchecked events, so only the newly
					// selected chip updates the fee, EntryType and the name fields.
					mChip1.setOnCheckedChangeListener((buttonView, isChecked) -> {
						if (!isChecked) return;
						
						// The shown fee is the per-player fee times the multiplier that chip uses:
						// Solo 1, Duo 2, Squad 4. The cast comes after the multiplication, so 12.5
						// times 2 shows 25TK, and 20 on Squad shows 80TK.
						entryfee_join.setText("Entry Fee:".concat(" ".concat(String.valueOf((long)(Double.parseDouble(GetDetails.get("entry_fee").toString()) * 1)).concat("TK"))));
						EntryType = "Solo";
						player_1.setVisibility(View.VISIBLE);
						player_2.setVisibility(View.GONE);
						player_3.setVisibility(View.GONE);
						player_4.setVisibility(View.GONE);
					});
					
					mChip2.setOnCheckedChangeListener((buttonView, isChecked) -> {
						if (!isChecked) return;
						entryfee_join.setText("Entry Fee:".concat(" ".concat(String.valueOf((long)(Double.parseDouble(GetDetails.get("entry_fee").toString()) * 2)).concat("TK"))));
						EntryType = "Duo";
						player_1.setVisibility(View.VISIBLE);
						player_2.setVisibility(View.VISIBLE);
						player_3.setVisibility(View.GONE);
						player_4.setVisibility(View.GONE);
					});
					mChip3.setOnCheckedChangeListener((buttonView, isChecked) -> {
						if (!isChecked) return;
						
						entryfee_join.setText("Entry Fee:".concat(" ".concat(String.valueOf((long)(Double.parseDouble(GetDetails.get("entry_fee").toString()) * 4)).concat("TK"))));
						EntryType = "Squad";
						player_1.setVisibility(View.VISIBLE);
						player_2.setVisibility(View.VISIBLE);
						player_3.setVisibility(View.VISIBLE);
						player_4.setVisibility(View.VISIBLE);
					});
					// The join panel only appears once the parse has succeeded; on an exception
					// the loading panel stays and only a toast is shown.
					JoinView.setVisibility(View.VISIBLE);
					xmp_join_success_bg.setVisibility(View.GONE);
					xmp_loading_bg.setVisibility(View.GONE);
				} catch (Exception e){
					LanratorUtil.showMessage(getApplicationContext(), "Error JSON Response");
				}
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				// A failed details request shows only a toast and leaves the loading panel on
				// screen.
				LanratorUtil.showMessage(getApplicationContext(), "Network Error");
			}
		};
	}
	/**
	 * Created lazily by _Loading and reused across every show and dismiss.
	 */
	private ProgressDialog prog;
	
	/**
	 * Clears the "Refresh" preference with a synchronous commit, then builds and sends the
	 * encrypted details request.
	 */
	private void initializeLogic() {
		Lanrator.init(this);
		User.edit().putString("Refresh", "").commit();
		Map = new HashMap<>();
		Map.put("action", "join_match_details");
		Map.put("username", User.getString("Username", ""));
		Map.put("password", User.getString("Password", ""));
		Map.put("device_id", User.getString("Device", ""));
		// getStringExtra returns null when the extra is absent, and String.valueOf in the
		// encryptor then sends the text "null".
		Map.put("id", getIntent().getStringExtra("Id"));
		// Input and output are the same map. The encryptor reads every entry into its query string
		// before clearing the map, so afterwards Map holds only "data".
		_LanratorEncrypt(Map, "YOUR_ENCRYPTION_KEY", Map);
		Map.put("data", Map.get("data").toString());
		Safin_Details.setParams(Map, 0);
		Safin_Details.startRequestNetwork("POST", "join.php", "", _Safin_Details_request_listener);
		Map.clear();
	}
	/**
	 * Empty until a chip is checked; the join and confirm handlers do nothing for a value outside
	 * Solo, Duo and Squad.
	 */
	private String EntryType = "";
	/**
	 * A scratch request map shared by both requests; each builder replaces it with a new HashMap
	 * before filling it.
	 */
	private HashMap<String, Object> Map = new HashMap<>();
	private HashMap<String, Object> GetDetails = new HashMap<>();
	private HashMap<String, Object> JoinStatus = new HashMap<>();
	/**
	 * One Intent is reused by the done button, the timer task and the group link, so its
	 * component, action and data carry over between uses.
	 */
	private Intent I = new Intent();
	private LinearLayout BG;
	private RequestNetwork Safin_Details;
	private RequestNetwork.RequestListener _Safin_Details_request_listener;
	private RequestNetwork Safin_Join;
	private RequestNetwork.RequestListener _Safin_Join_request_listener;
	private SharedPreferences User;

	@Override
	public void onBackPressed() {
		// Leaves without starting the main activity, unlike the done button and the timer.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops a scheduled task from opening the main activity after this screen
		// is gone.
		_timer.cancel();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Window w = this.getWindow();
		w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		w.setStatusBarColor(Color.TRANSPARENT);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		
		Window w2 = this.getWindow();
		w2.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		w2.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		w2.setNavigationBarColor(0xFFFFFEFF);
	}
	/**
	 * Builds the join request. _num 1, 2 or 3 selects type solo, duo or squad and adds the names
	 * under "name", "name2", "name3" and "name4"; any other value sends no type or names.
	 * Credentials and match_id are added, then everything is encrypted into the single "data"
	 * field. Keys enter the query string in HashMap iteration order, not in the order they were
	 * put.
	 */
	public void _XmpJoin(final double _num) {
		Map = new HashMap<>();
		Map.put("action", "join");
		if (_num == 1) {
			Map.put("type", "solo");
			Map.put("name", player_1.getText().toString());
		}
		else {
			if (_num == 2) {
				Map.put("type", "duo");
				Map.put("name", player_1.getText().toString());
				Map.put("name2", player_2.getText().toString());
			}
			else {
				if (_num == 3) {
					Map.put("type", "squad");
					Map.put("name", player_1.getText().toString());
					Map.put("name2", player_2.getText().toString());
					Map.put("name3", player_3.getText().toString());
					Map.put("name4", player_4.getText().toString());
				}
			}
		}
		Map.put("username", User.getString("Username", ""));
		Map.put("password", User.getString("Password", ""));
		Map.put("device_id", User.getString("Device", ""));
		Map.put("match_id", getIntent().getStringExtra("Id"));
		_LanratorEncrypt(Map, "YOUR_ENCRYPTION_KEY", Map);
		Map.put("data", Map.get("data").toString());
		Safin_Join.setParams(Map, 0);
		Safin_Join.startRequestNetwork("POST", "join.php", "", _Safin_Join_request_listener);
		Map.clear();
	}
	/**
	 * Shows or hides one shared non-cancelable dialog. Showing updates the message and then tints
	 * the framework spinner looked up by the "progress" id. If that lookup finds no view, or any
	 * step throws, the default tint remains.
	 */
	public void _Loading(final boolean _show, final String _message) {
		if (_show) {
			if (prog == null)  {
				// Built only once, so later calls reuse the same dialog and only change its
				// message.
				prog = new ProgressDialog(LanratorJoinActivity.this); prog.setMax(100);
				prog.setIndeterminate(true);
				prog.setCancelable(false);
				prog.setCanceledOnTouchOutside(false);
			}
			prog.setMessage(_message); 
			prog.show();
			try {
				int progressBarId = getResources().getIdentifier("progress", "id", "android");
				ProgressBar progressBar = prog.findViewById(progressBarId);
				if (progressBar != null) {
					progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#147368"), android.graphics.PorterDuff.Mode.SRC_IN); 
				}
			}catch(Exception e){}
		}
		else {
			if (prog != null) { 
				prog.dismiss(); 
			}
		}
	}
	private LinearLayout linear6;
	private CardView cardview1;
	private ImageView imageview3;
	private TextView textview4;
	private LinearLayout linear7;
	private TextView xmp_title;
	private TextView xmp_dat;
	private LinearLayout linear8;
	private View view9;
	private TextView textview2;
	private ChipGroup lanrator_chip_bg;
	private Chip xmp_chip_3;
	private Chip xmp_chip_1;
	private Chip xmp_chip_2;
	private LinearLayout edit_layout;
	private EditText player_1;
	private EditText player_2;
	private EditText player_3;
	private EditText player_4;
	private TextView win_join;
	private TextView entryfee_join;
	private LinearLayout confirm_layout_view;
	private LinearLayout linear10;
	private View view11;
	private LinearLayout linear12;
	private TextView confirm_player1;
	private TextView confirm_player2;
	private TextView confirm_player3;
	private TextView confirm_player4;
	private Button id_edit_players;
	private Button confirm_and_pay;
	private LinearLayout xmp_pw_2nd_bg;
	private TextView xmp_pw;
	private Button lanrator_join;
	private ProgressBar xmp_pw_pb;
	private LinearLayout JoinView;
	private LinearLayout xmp_loading_bg;
	private CardView card_details_join;
	private LinearLayout Bg10;
	private LinearLayout xmp_join_success_bg;
	private CardView cardview2;
	private ImageView imageview4;
	private TextView textview9;
	private LinearLayout linear9;
	private View view10;
	private TextView textview5;
	private TextView xmp_join_success_title;
	private TextView xmp_join_success_time;
	private LinearLayout linear13;
	private View view8;
	private LinearLayout linear14;
	private TextView xmp_join_success_win_prize;
	private TextView xmp_join_entry_fee;
	private Button done_button;
	private LinearLayout xmp_join_group;
	private ImageView ivBack;
	private TextView textview3;
	private TextView textview6;
	private TextView textview7;
	private TextView textview8;
	/**
	 * Cancelled only by done_button and onDestroy; a cancelled Timer accepts no further tasks.
	 */
	private Timer _timer = new Timer();
	private TimerTask T;

	/**
	 * Joins the entries as key=value pairs with '&', encoding each value with Uri.encode, so {a:
	 * "x y"} becomes "a=x%20y". The key string goes through SHA-256 to give 32 bytes, which means
	 * AES-256 in CBC mode. A fresh random 16-byte IV per call makes equal inputs encrypt
	 * differently. The output is IV followed by ciphertext, with bytes 5 and 10 swapped, Base64
	 * encoded without line breaks.
	 */
	public void _LanratorEncrypt(HashMap<String, Object> _in, String _key, HashMap<String, Object> _out) {
		StringBuilder sb = new StringBuilder();
		for (String key : _in.keySet()) { if (sb.length() > 0) sb.append("&"); sb.append(key).append("=").append(android.net.Uri.encode(String.valueOf(_in.get(key)))); }
		// The plaintext is fully built before _out is cleared, which is what lets callers pass the
		// same map as input and output.
		String raw = sb.toString();
		try {
			byte[] passwordBytes = _key.getBytes("UTF-8");
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			byte[] keyBytes = sha.digest(passwordBytes);
			javax.crypto.spec.SecretKeySpec secretKey = new javax.crypto.spec.SecretKeySpec(keyBytes, "AES");
			byte[] ivBytes = new byte[16];
			new java.security.SecureRandom().nextBytes(ivBytes);
			javax.crypto.spec.IvParameterSpec iv = new javax.crypto.spec.IvParameterSpec(ivBytes);
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, secretKey, iv);
			byte[] encryptedData = cipher.doFinal(raw.getBytes("UTF-8"));
			byte[] packet = new byte[16 + encryptedData.length];
			// The IV takes packet bytes 0 to 15, so both swapped positions fall inside the IV.
			System.arraycopy(ivBytes, 0, packet, 0, 16);
			System.arraycopy(encryptedData, 0, packet, 16, encryptedData.length);
			// Swap bytes 5 and 10 of the IV + ciphertext packet
			if (packet.length > 10) {
				byte temp = packet[5];
				packet[5] = packet[10];
				packet[10] = temp;
			}
			// NO_WRAP keeps the Base64 on one line, so it travels as a single form value.
			String b64 = android.util.Base64.encodeToString(packet, android.util.Base64.NO_WRAP);
			_out.clear();
			_out.put("data", b64);
		} catch (Exception e) {
			// Any failure leaves the literal "Error" as the only entry.
			_out.clear();
			_out.put("data", "Error");
		}
	}
	/**
	 * Reverses _LanratorEncrypt: Base64-decode, swap bytes 5 and 10 back, split off the IV, then
	 * decrypt with the same SHA-256 key. Errors such as a packet under 16 bytes, a ciphertext
	 * length not a multiple of 16 or bad padding are caught and stored as "Error: " plus the
	 * message. _out is not cleared here, so the callers clear it first.
	 */
	public void _LanratorDecrypt(String _encrypted, String _key, HashMap<String, Object> _out) {
		try {
			byte[] packet = android.util.Base64.decode(_encrypted.trim(), android.util.Base64.NO_WRAP);
			// Undo the swap of bytes 5 and 10 before splitting IV and ciphertext
			if (packet.length > 10) {
				// A swap is its own inverse, so repeating the encryptor's exchange restores the
				// original IV bytes.
				byte temp = packet[5];
				packet[5] = packet[10];
				packet[10] = temp;
			}
			byte[] keyBytes = _key.getBytes("UTF-8");
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			keyBytes = sha.digest(keyBytes);
			javax.crypto.spec.SecretKeySpec secretKey = new javax.crypto.spec.SecretKeySpec(keyBytes, "AES");
			byte[] ivBytes = new byte[16];
			System.arraycopy(packet, 0, ivBytes, 0, 16);
			javax.crypto.spec.IvParameterSpec iv = new javax.crypto.spec.IvParameterSpec(ivBytes);
			// For a 48-byte packet, bytes 0 to 15 are the IV and the remaining 32 bytes are the
			// ciphertext.
			byte[] encryptedData = new byte[packet.length - 16];
			System.arraycopy(packet, 16, encryptedData, 0, encryptedData.length);
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, secretKey, iv);
			// The bytes are read as UTF-8, matching how the encryptor turned its plaintext into
			// bytes.
			String decrypted = new String(cipher.doFinal(encryptedData), "UTF-8");
			_out.put("data", decrypted);
		} catch (Exception e) {
			_out.put("data", "Error: " + e.getMessage());
		}
	}
}
