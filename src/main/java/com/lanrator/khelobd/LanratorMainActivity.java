package com.lanrator.khelobd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;

import me.relex.circleindicator.CircleIndicator3;

public class LanratorMainActivity extends AppCompatActivity {
	
	private Timer _timer = new Timer();
	
	/**
	 * Assigned nowhere in this class; it keeps its empty starting value.
	 */
	private String Type = "";
	/**
	 * Scratch parameter map shared by every request builder; each builder replaces it with a fresh
	 * map, and after encryption it holds only the "data" entry until it is cleared again.
	 */
	private HashMap<String, Object> Map = new HashMap<>();
	/**
	 * Starts as the decrypted wrapper ({"data": json}) and is then replaced by the parsed user
	 * object. The floating action button's listener reads "support" from whatever object this
	 * field holds at click time.
	 */
	private HashMap<String, Object> GetUser = new HashMap<>();
	/**
	 * After a successful count response, maps each mode name (the same strings the mode cards pass
	 * as "Type") to its count as Gson produced it.
	 */
	private HashMap<String, Object> SafinMatchesMap = new HashMap<>();
	/**
	 * Written once per bound row by the results adapter and read right away; it carries no state
	 * between rows.
	 */
	private String MatchType = "";
	/**
	 * Receives the decrypted slider wrapper; only its "data" entry is read.
	 */
	private HashMap<String, Object> SlidersResponse = new HashMap<>();
	private String SlidersString = "";
	/**
	 * Decrypted wrapper for the my-matches response; its "data" text is either "0" or a JSON
	 * array.
	 */
	private HashMap<String, Object> StatisticsMap = new HashMap<>();
	private String StatisticsResponse = "";
	/**
	 * Decrypted wrapper for the results response; it follows the same "0"-or-array rule as
	 * StatisticsMap.
	 */
	private HashMap<String, Object> ResultsMap = new HashMap<>();
	private String ResultsResponse = "";
	/**
	 * Slider rows; each row needs "image_url" and "url" for SliderAdapter.
	 */
	private ArrayList<HashMap<String, Object>> Slides = new ArrayList<>();
	/**
	 * Rows for the my-matches list, replaced on every successful response.
	 */
	private ArrayList<HashMap<String, Object>> Statistics = new ArrayList<>();
	/**
	 * Rows for the results list of the chip type most recently requested.
	 */
	private ArrayList<HashMap<String, Object>> SafinResults = new ArrayList<>();
	
	/**
	 * One Intent reused for every screen launch from this activity. setClass keeps the earlier
	 * extras, so an extra put by one click (for example "Type") is still present on later launches
	 * unless that launch overwrites it.
	 */
	private Intent I = new Intent();
	private Intent S = new Intent();
	/**
	 * Used only to open the support link from the floating action button.
	 */
	private Intent L = new Intent();
	
	private CoordinatorLayout coordinator_layout3;
	private FloatingActionButton lanrator_fab;
	private CoordinatorLayout coordinator_layout8;
	private LinearLayout linear3;
	private LinearLayout lanrator_main_bg;
	private BottomNavigationView lanrator_bottom_navigation;
	private RelativeLayout Scroll;
	private LinearLayout lanrator_profile_bg;
	private LinearLayout lanrator_my_matches_bg;
	private LinearLayout lanrator_results_bg;
	private NestedScrollView NestedScroll;
	private LinearLayout lanrator_home_bg;
	private LinearLayout linear64;
	private CardView cardview14;
	private TextView lanrator_notice;
	private TextView textview38;
	private LinearLayout linear66;
	private LinearLayout linear69;
	private LinearLayout linear72;
	private LinearLayout linear15;
	private ViewPager2 viewPagerImageSlider;
	private CircleIndicator3 indicator;
	private LinearLayout linear67;
	private LinearLayout linear68;
	private MaterialCardView lanrator_mode1_card;
	private LinearLayout lanrator_mode1_txt_bg;
	private CardView mainCard;
	private TextView lanrator_mode1_title;
	private TextView lanrator_mode1_found;
	private ImageView lanrator_mode1_img;
	private MaterialCardView xmp_mode2_card;
	private LinearLayout lanrator_mode2_txt_bg;
	private CardView cardview35;
	private TextView lanrator_mode2_title;
	private TextView lanrator_mode2_found;
	private ImageView lanrator_mode2_img;
	private LinearLayout linear70;
	private LinearLayout linear71;
	private MaterialCardView lanrator_mode3_card;
	private LinearLayout lanrator_mode3_txt_bg;
	private CardView game_one_card;
	private TextView lanrator_mode3_title;
	private TextView lanrator_mode3_found;
	private ImageView lanrator_mode3_img;
	private MaterialCardView lanrator_mode4_card;
	private LinearLayout lanrator_mode4_txt_bg;
	private CardView cardview38;
	private TextView lanrator_mode4_title;
	private TextView lanrator_mode4_found;
	private ImageView lanrator_mode4_img;
	private LinearLayout linear73;
	private LinearLayout linear74;
	private MaterialCardView lanrator_mode5_card;
	private LinearLayout lanrator_mode5_txt_bg;
	private CardView cardview40;
	private TextView lanrator_mode5_title;
	private TextView lanrator_mode5_found;
	private ImageView lanrator_mode5_img;
	private MaterialCardView lanrator_mode6_card;
	private LinearLayout lanrator_mode6_txt_bg;
	private CardView cardview42;
	private TextView xmp_mode6_title;
	private TextView xmp_mode6_found;
	private ImageView lanrator_mode6_img;
	private LinearLayout Bg39;
	private Button lanrator_logout;
	private LinearLayout linear189;
	private CardView cardview2;
	private LinearLayout linear22;
	private LinearLayout linear16;
	private CircleImageView circleimageview2;
	private TextView lanrator_username;
	private LinearLayout linear17;
	private LinearLayout linear18;
	private LinearLayout linear19;
	private LinearLayout linear20;
	private TextView lanrator_match_played;
	private TextView textview10;
	private TextView lanrator_balance;
	private LinearLayout linear21;
	private TextView textview11;
	private TextView lanrator_won_amount;
	private LinearLayout lanrator_wallet_bg;
	private View view23;
	private LinearLayout lanrator_withdraw_bg;
	private View view24;
	private LinearLayout lanrator_my_profile_bg;
	private View view26;
	private LinearLayout lanrator_top_players_bg;
	private View view28;
	private LinearLayout lanrator_developer_profile_bg;
	private ImageButton lanrator_wallet_img;
	private TextView lanrator_wallet;
	private ImageButton lanrator_withdraw_img;
	private TextView lanrator_withdraw;
	private ImageButton lanrator_my_profile_img;
	private TextView lanrator_my_profile;
	private ImageButton lanrator_top_players_img;
	private TextView lanrator_top_players;
	private ImageButton xmp_developer_profile_img;
	private TextView lanrator_developer_profile;
	private TextView lanrator_mm;
	private LinearLayout LoadingView1;
	private LinearLayout FoundView1;
	private RecyclerView lanrator_my_matches_view;
	private LinearLayout xmp_mm_ll;
	private TextView xmp_mm_pw;
	private ProgressBar xmp_mm_lp;
	private TextView xmp_mm_nmf;
	private TextView lanrator_result;
	private HorizontalScrollView hscroll2;
	private LinearLayout LoadingView2;
	private RecyclerView lanrator_result_view;
	private LinearLayout FoundView2;
	private ChipGroup xmp_rcg;
	private Chip xmp_cr1;
	private Chip xmp_cr2;
	private Chip xmp_cr3;
	private Chip xmp_cr4;
	private Chip xmp_cr5;
	private Chip xmp_cr6;
	private LinearLayout xmp_r_pw_2nd_bg;
	private TextView pleasewait;
	private ProgressBar lanrator_r_pw_pb;
	private TextView nomatchesfound;
	
	/**
	 * Dialog builder reused by the logout button; each click sets the message and both buttons
	 * again before showing.
	 */
	private AlertDialog.Builder D;
	/**
	 * Fetches the signed-in user's record from users.php; used both from onStart and from the
	 * profile tab.
	 */
	private RequestNetwork Safin_User;
	private RequestNetwork.RequestListener _Safin_User_request_listener;
	/**
	 * Stores the credentials ("Username", "Password", "Device"), the "fcm" value and the balances
	 * and group copied from the user response.
	 */
	private SharedPreferences User;
	private RequestNetwork Safin_My_Matches;
	private RequestNetwork.RequestListener _Safin_My_Matches_request_listener;
	private RequestNetwork Safin_Matches;
	private RequestNetwork.RequestListener _Safin_Matches_request_listener;
	private SharedPreferences Games;
	private RequestNetwork Safin_Sliders;
	private RequestNetwork.RequestListener _Safin_Sliders_request_listener;
	/**
	 * The presence of the "Notice" key is a one-shot flag that makes the next user response show
	 * the notice dialog.
	 */
	private SharedPreferences Notice;
	private RequestNetwork Safin_Results;
	private RequestNetwork.RequestListener _Safin_Results_request_listener;
	private TimerTask T;
	
	
	/**
	 * The layout must be set before initialize binds the views. Firebase is initialized before
	 * initializeLogic so that code started from there can use it.
	 */
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.lanrator_main);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	/**
	 * Binds every view, creates the request objects and preference handles, and attaches all click
	 * and response listeners. No request is sent here; requests start in initializeLogic, onStart
	 * and onPostCreate.
	 */
	private void initialize(Bundle _savedInstanceState) {
		coordinator_layout3 = (CoordinatorLayout) findViewById(R.id.coordinator_layout3);
		lanrator_fab = (FloatingActionButton) findViewById(R.id.lanrator_fab);
		coordinator_layout8 = (CoordinatorLayout) findViewById(R.id.coordinator_layout8);
		linear3 = (LinearLayout) findViewById(R.id.linear3);
		lanrator_main_bg = (LinearLayout) findViewById(R.id.lanrator_main_bg);
		lanrator_bottom_navigation = (BottomNavigationView) findViewById(R.id.lanrator_bottom_navigation);
		Scroll = (RelativeLayout) findViewById(R.id.Scroll);
		lanrator_profile_bg = (LinearLayout) findViewById(R.id.lanrator_profile_bg);
		lanrator_my_matches_bg = (LinearLayout) findViewById(R.id.lanrator_my_matches_bg);
		lanrator_results_bg = (LinearLayout) findViewById(R.id.lanrator_results_bg);
		NestedScroll = (NestedScrollView) findViewById(R.id.NestedScroll);
		lanrator_home_bg = (LinearLayout) findViewById(R.id.lanrator_home_bg);
		linear64 = (LinearLayout) findViewById(R.id.linear64);
		cardview14 = (CardView) findViewById(R.id.cardview14);
		lanrator_notice = (TextView) findViewById(R.id.lanrator_notice);
		textview38 = (TextView) findViewById(R.id.textview38);
		linear66 = (LinearLayout) findViewById(R.id.linear66);
		linear69 = (LinearLayout) findViewById(R.id.linear69);
		linear72 = (LinearLayout) findViewById(R.id.linear72);
		linear15 = (LinearLayout) findViewById(R.id.linear15);
		viewPagerImageSlider = (ViewPager2) findViewById(R.id.viewPagerImageSlider);
		indicator = (CircleIndicator3) findViewById(R.id.indicator);
		linear67 = (LinearLayout) findViewById(R.id.linear67);
		linear68 = (LinearLayout) findViewById(R.id.linear68);
		lanrator_mode1_card = (MaterialCardView) findViewById(R.id.lanrator_mode1_card);
		lanrator_mode1_txt_bg = (LinearLayout) findViewById(R.id.lanrator_mode1_txt_bg);
		mainCard = (CardView) findViewById(R.id.mainCard);
		lanrator_mode1_title = (TextView) findViewById(R.id.lanrator_mode1_title);
		lanrator_mode1_found = (TextView) findViewById(R.id.lanrator_mode1_found);
		lanrator_mode1_img = (ImageView) findViewById(R.id.lanrator_mode1_img);
		xmp_mode2_card = (MaterialCardView) findViewById(R.id.xmp_mode2_card);
		lanrator_mode2_txt_bg = (LinearLayout) findViewById(R.id.lanrator_mode2_txt_bg);
		cardview35 = (CardView) findViewById(R.id.cardview35);
		lanrator_mode2_title = (TextView) findViewById(R.id.lanrator_mode2_title);
		lanrator_mode2_found = (TextView) findViewById(R.id.lanrator_mode2_found);
		lanrator_mode2_img = (ImageView) findViewById(R.id.lanrator_mode2_img);
		linear70 = (LinearLayout) findViewById(R.id.linear70);
		linear71 = (LinearLayout) findViewById(R.id.linear71);
		lanrator_mode3_card = (MaterialCardView) findViewById(R.id.lanrator_mode3_card);
		lanrator_mode3_txt_bg = (LinearLayout) findViewById(R.id.lanrator_mode3_txt_bg);
		game_one_card = (CardView) findViewById(R.id.game_one_card);
		lanrator_mode3_title = (TextView) findViewById(R.id.lanrator_mode3_title);
		lanrator_mode3_found = (TextView) findViewById(R.id.lanrator_mode3_found);
		lanrator_mode3_img = (ImageView) findViewById(R.id.lanrator_mode3_img);
		lanrator_mode4_card = (MaterialCardView) findViewById(R.id.lanrator_mode4_card);
		lanrator_mode4_txt_bg = (LinearLayout) findViewById(R.id.lanrator_mode4_txt_bg);
		cardview38 = (CardView) findViewById(R.id.cardview38);
		lanrator_mode4_title = (TextView) findViewById(R.id.lanrator_mode4_title);
		lanrator_mode4_found = (TextView) findViewById(R.id.lanrator_mode4_found);
		lanrator_mode4_img = (ImageView) findViewById(R.id.lanrator_mode4_img);
		linear73 = (LinearLayout) findViewById(R.id.linear73);
		linear74 = (LinearLayout) findViewById(R.id.linear74);
		lanrator_mode5_card = (MaterialCardView) findViewById(R.id.lanrator_mode5_card);
		lanrator_mode5_txt_bg = (LinearLayout) findViewById(R.id.lanrator_mode5_txt_bg);
		cardview40 = (CardView) findViewById(R.id.cardview40);
		lanrator_mode5_title = (TextView) findViewById(R.id.lanrator_mode5_title);
		lanrator_mode5_found = (TextView) findViewById(R.id.lanrator_mode5_found);
		lanrator_mode5_img = (ImageView) findViewById(R.id.lanrator_mode5_img);
		lanrator_mode6_card = (MaterialCardView) findViewById(R.id.lanrator_mode6_card);
		lanrator_mode6_txt_bg = (LinearLayout) findViewById(R.id.lanrator_mode6_txt_bg);
		cardview42 = (CardView) findViewById(R.id.cardview42);
		xmp_mode6_title = (TextView) findViewById(R.id.xmp_mode6_title);
		xmp_mode6_found = (TextView) findViewById(R.id.xmp_mode6_found);
		lanrator_mode6_img = (ImageView) findViewById(R.id.lanrator_mode6_img);
		Bg39 = (LinearLayout) findViewById(R.id.Bg39);
		lanrator_logout = (Button) findViewById(R.id.lanrator_logout);
		linear189 = (LinearLayout) findViewById(R.id.linear189);
		cardview2 = (CardView) findViewById(R.id.cardview2);
		linear22 = (LinearLayout) findViewById(R.id.linear22);
		linear16 = (LinearLayout) findViewById(R.id.linear16);
		circleimageview2 = (CircleImageView) findViewById(R.id.circleimageview2);
		lanrator_username = (TextView) findViewById(R.id.lanrator_username);
		linear17 = (LinearLayout) findViewById(R.id.linear17);
		linear18 = (LinearLayout) findViewById(R.id.linear18);
		linear19 = (LinearLayout) findViewById(R.id.linear19);
		linear20 = (LinearLayout) findViewById(R.id.linear20);
		lanrator_match_played = (TextView) findViewById(R.id.lanrator_match_played);
		textview10 = (TextView) findViewById(R.id.textview10);
		lanrator_balance = (TextView) findViewById(R.id.lanrator_balance);
		linear21 = (LinearLayout) findViewById(R.id.linear21);
		textview11 = (TextView) findViewById(R.id.textview11);
		lanrator_won_amount = (TextView) findViewById(R.id.lanrator_won_amount);
		lanrator_wallet_bg = (LinearLayout) findViewById(R.id.lanrator_wallet_bg);
		view23 = (View) findViewById(R.id.view23);
		lanrator_withdraw_bg = (LinearLayout) findViewById(R.id.lanrator_withdraw_bg);
		view24 = (View) findViewById(R.id.view24);
		lanrator_my_profile_bg = (LinearLayout) findViewById(R.id.lanrator_my_profile_bg);
		view26 = (View) findViewById(R.id.view26);
		lanrator_top_players_bg = (LinearLayout) findViewById(R.id.lanrator_top_players_bg);
		view28 = (View) findViewById(R.id.view28);
		lanrator_developer_profile_bg = (LinearLayout) findViewById(R.id.lanrator_developer_profile_bg);
		lanrator_wallet_img = (ImageButton) findViewById(R.id.lanrator_wallet_img);
		lanrator_wallet = (TextView) findViewById(R.id.lanrator_wallet);
		lanrator_withdraw_img = (ImageButton) findViewById(R.id.lanrator_withdraw_img);
		lanrator_withdraw = (TextView) findViewById(R.id.lanrator_withdraw);
		lanrator_my_profile_img = (ImageButton) findViewById(R.id.lanrator_my_profile_img);
		lanrator_my_profile = (TextView) findViewById(R.id.lanrator_my_profile);
		lanrator_top_players_img = (ImageButton) findViewById(R.id.lanrator_top_players_img);
		lanrator_top_players = (TextView) findViewById(R.id.lanrator_top_players);
		xmp_developer_profile_img = (ImageButton) findViewById(R.id.xmp_developer_profile_img);
		lanrator_developer_profile = (TextView) findViewById(R.id.lanrator_developer_profile);
		lanrator_mm = (TextView) findViewById(R.id.lanrator_mm);
		LoadingView1 = (LinearLayout) findViewById(R.id.LoadingView1);
		FoundView1 = (LinearLayout) findViewById(R.id.FoundView1);
		lanrator_my_matches_view = (RecyclerView) findViewById(R.id.lanrator_my_matches_view);
		xmp_mm_ll = (LinearLayout) findViewById(R.id.xmp_mm_ll);
		xmp_mm_pw = (TextView) findViewById(R.id.xmp_mm_pw);
		xmp_mm_lp = (ProgressBar) findViewById(R.id.xmp_mm_lp);
		xmp_mm_nmf = (TextView) findViewById(R.id.xmp_mm_nmf);
		lanrator_result = (TextView) findViewById(R.id.lanrator_result);
		hscroll2 = (HorizontalScrollView) findViewById(R.id.hscroll2);
		LoadingView2 = (LinearLayout) findViewById(R.id.LoadingView2);
		lanrator_result_view = (RecyclerView) findViewById(R.id.lanrator_result_view);
		FoundView2 = (LinearLayout) findViewById(R.id.FoundView2);
		xmp_rcg = (ChipGroup) findViewById(R.id.xmp_rcg);
		xmp_cr1 = (Chip) findViewById(R.id.xmp_cr1);
		xmp_cr2 = (Chip) findViewById(R.id.xmp_cr2);
		xmp_cr3 = (Chip) findViewById(R.id.xmp_cr3);
		xmp_cr4 = (Chip) findViewById(R.id.xmp_cr4);
		xmp_cr5 = (Chip) findViewById(R.id.xmp_cr5);
		xmp_cr6 = (Chip) findViewById(R.id.xmp_cr6);
		xmp_r_pw_2nd_bg = (LinearLayout) findViewById(R.id.xmp_r_pw_2nd_bg);
		pleasewait = (TextView) findViewById(R.id.pleasewait);
		lanrator_r_pw_pb = (ProgressBar) findViewById(R.id.lanrator_r_pw_pb);
		nomatchesfound = (TextView) findViewById(R.id.nomatchesfound);
		// The builder is created once; its message and buttons are set when the logout button is
		// clicked.
		D = new AlertDialog.Builder(this);
		Safin_User = new RequestNetwork(this);
		// The "User" file is also opened by name with mode 0 in the logout and session-expiry
		// paths; both names refer to the same private preferences file.
		User = getSharedPreferences("User", Activity.MODE_PRIVATE);
		Safin_My_Matches = new RequestNetwork(this);
		Safin_Matches = new RequestNetwork(this);
		Games = getSharedPreferences("Games", Activity.MODE_PRIVATE);
		Safin_Sliders = new RequestNetwork(this);
		Notice = getSharedPreferences("Notice", Activity.MODE_PRIVATE);
		Safin_Results = new RequestNetwork(this);
		
		// Maps the four menu items to panel indices 0 to 3 for _SafinBn. Returning true marks the
		// tapped item as selected; an id outside the four cases changes nothing but is still
		// marked selected.
		lanrator_bottom_navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem _item) {
				switch (_item.getItemId()) {
					case R.id.lanrator_play:{
						_SafinBn(0);
						break;
					}
					case R.id.lanrator_my_matches:{
						_SafinBn(1);
						break;
					}
					case R.id.lanrator_results:{
						_SafinBn(2);
						break;
					}
					case R.id.lanrator_profile:{
						_SafinBn(3);
						break;
					}
				}
				return true;
			}
		});
		
		// Each mode card opens the match screen with a "Type" extra. The six strings match the
		// keys read from the match-count response, so renaming one means changing it in both
		// places.
		lanrator_mode1_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				I.setClass(getApplicationContext(), LanratorMatchActivity.class);
				I.putExtra("Type", "Battle Royale");
				startActivity(I);
			}
		});
		
		xmp_mode2_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				I.setClass(getApplicationContext(), LanratorMatchActivity.class);
				I.putExtra("Type", "Clash Squad");
				startActivity(I);
			}
		});
		
		lanrator_mode3_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				I.setClass(getApplicationContext(), LanratorMatchActivity.class);
				I.putExtra("Type", "Lone Wolf");
				startActivity(I);
			}
		});
		
		lanrator_mode4_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				I.setClass(getApplicationContext(), LanratorMatchActivity.class);
				I.putExtra("Type", "CS 2 VS 2");
				startActivity(I);
			}
		});
		
		lanrator_mode5_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				I.setClass(getApplicationContext(), LanratorMatchActivity.class);
				I.putExtra("Type", "BR Survival");
				startActivity(I);
			}
		});
		
		lanrator_mode6_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				I.setClass(getApplicationContext(), LanratorMatchActivity.class);
				I.putExtra("Type", "Free");
				startActivity(I);
			}
		});
		
		// Asks for confirmation before signing out. "NO" only closes the dialog.
		lanrator_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				D.setMessage("Are You Sure?");
				D.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						
					}
				});
				D.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						// The "fcm" value is read before clearing so it can be written back.
						// SharedPreferences.Editor applies clear() before any puts in the same
						// edit, so afterwards the file holds only "fcm".
						SharedPreferences sp = getSharedPreferences("User",0);
						String fcm = sp.getString("fcm","");
						sp.edit().clear().putString("fcm", fcm).apply();
						
						I.setClass(getApplicationContext(), LanratorSignInActivity.class);
						startActivity(I);
						// Finishing this activity removes the main screen from the back stack, so
						// Back from the sign-in screen cannot return to it.
						finish();
					}
				});
				D.create().show();
			}
		});
		
		lanrator_wallet_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				I.setClass(getApplicationContext(), LanratorWalletActivity.class);
				startActivity(I);
			}
		});
		
		lanrator_withdraw_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				I.setClass(getApplicationContext(), LanratorMoneyActivity.class);
				I.putExtra("Type", "Withdraw");
				startActivity(I);
			}
		});
		
		lanrator_my_profile_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				I.setClass(getApplicationContext(), LanratorProfileActivity.class);
				startActivity(I);
			}
		});
		
		lanrator_top_players_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				I.setClass(getApplicationContext(), LanratorTopPlayersActivity.class);
				startActivity(I);
			}
		});
		
		lanrator_developer_profile_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				I.setClass(getApplicationContext(), LanratorDeveloperActivity.class);
				startActivity(I);
			}
		});
		
		// Handles the users.php reply. Any exception in this path is treated as an expired session
		// and signs the user out. That covers a failed decrypt (the "Error: ..." text is not a
		// JSON object and Gson throws), a missing field (NullPointerException) and a non-numeric
		// amount.
		_Safin_User_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				try {
					GetUser.clear();
					// The decrypt key must equal the one used by the request builders in onStart
					// and _SafinBn(3), or the padding check fails and the response becomes an
					// error string.
					_LanratorDecrypt(_response, "YOUR_USER_DATA_KEY", GetUser);
					GetUser = new Gson().fromJson(GetUser.get("data").toString(), new TypeToken<HashMap<String, Object>>(){}.getType());
					lanrator_username.setText(GetUser.get("username").toString());
					// Gson stores JSON numbers as Double, so counts go through parseDouble and a
					// long cast that drops the fraction. For example, 12.0 is shown as "12" and
					// 3.9 as "3".
					lanrator_match_played.setText(String.valueOf((long)(Double.parseDouble(GetUser.get("total_play").toString()))));
					lanrator_won_amount.setText(String.valueOf((long)(Double.parseDouble(GetUser.get("total_win").toString()))));
					// The shown balance is the truncated sum of both balances. For example,
					// deposit 150.5 and winning 20 give 170.5, shown as "BDT 170".
					lanrator_balance.setText("BDT".concat(" ".concat(String.valueOf((long)(Double.parseDouble(GetUser.get("deposit_balance").toString()) + Double.parseDouble(GetUser.get("winning_balance").toString()))))));
					// The raw strings, with decimals kept, are saved for other screens. commit()
					// writes synchronously on this thread.
					User.edit().putString("Deposit Balance", GetUser.get("deposit_balance").toString()).commit();
					User.edit().putString("Winning Balance", GetUser.get("winning_balance").toString()).commit();
					User.edit().putString("Group", GetUser.get("group").toString()).commit();
					lanrator_notice.setText(GetUser.get("notice").toString());
					// The dialog appears only while the "Notice" flag exists. The flag is removed
					// before the empty-text check, so an empty notice still uses up the flag
					// without showing anything.
					if (Notice.contains("Notice")) {
						final AlertDialog Dialog = new AlertDialog.Builder(LanratorMainActivity.this).create();
						View inflate = getLayoutInflater().inflate(R.layout.safin_notice, null);
						// A transparent window background lets the inflated layout's own
						// background show instead of the default dialog frame.
						Dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
						Dialog.setView(inflate);
						TextView notice_text = (TextView) inflate.findViewById(R.id.safin_notice_text);
						Button okay_button = (Button) inflate.findViewById(R.id.safin_okay_button);
						notice_text.setText(GetUser.get("notice").toString());
						okay_button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View _view) {
								Dialog.dismiss();
							}
						});
						Notice.edit().remove("Notice").commit();
						if (!GetUser.get("notice").toString().isEmpty()) {
							Dialog.show();
						}
					}
					lanrator_fab.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View _view) {
							if (GetUser.get("support").toString().contains("https://")) {
								L.setAction(Intent.ACTION_VIEW);
								L.setData(Uri.parse(GetUser.get("support").toString()));
								startActivity(L);
							}
						}
					});
				} catch (Exception e) {
					// Uses the same sign-out steps as the logout dialog: the preferences are
					// emptied except "fcm", sign-in opens and this screen finishes.
					LanratorUtil.showMessage(getApplicationContext(), "Session Expired.");
					SharedPreferences sp = getSharedPreferences("User",0);
					String fcm = sp.getString("fcm","");
					sp.edit().clear().putString("fcm", fcm).apply();
					
					I.setClass(getApplicationContext(), LanratorSignInActivity.class);
					startActivity(I);
					finish();
				}
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				LanratorUtil.showMessage(getApplicationContext(), "Error fetching data");
			}
		};
		
		// Handles the my_matches.php reply. A "data" value of "0" means the user has no matches;
		// anything else is parsed as a JSON array of match rows.
		_Safin_My_Matches_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				try {
					Statistics.clear();
					StatisticsMap.clear();
					// The key string must equal the one _SafinBn(1) uses to encrypt the request.
					_LanratorDecrypt(_response, "Z".concat("MM"), StatisticsMap);
					StatisticsResponse = StatisticsMap.get("data").toString();
					if (StatisticsResponse.equals("0")) {
						// In this branch the panel's visibility is not checked, so the empty-state
						// views are changed even if the user has already switched tabs.
						LoadingView1.setVisibility(View.GONE);
						FoundView1.setVisibility(View.VISIBLE);
						lanrator_my_matches_view.setVisibility(View.GONE);
					}
					else {
						Statistics = new Gson().fromJson(StatisticsResponse, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
						// The adapter is replaced on each response. The views are switched from
						// loading to list only if the my-matches panel is still showing, so a late
						// reply does not disturb another tab.
						lanrator_my_matches_view.setAdapter(new Lanrator_my_matches_viewAdapter(Statistics));
						if (lanrator_my_matches_bg.getVisibility() == View.VISIBLE) {
							LoadingView1.setVisibility(View.GONE);
							lanrator_my_matches_view.setVisibility(View.VISIBLE);
							FoundView1.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					LanratorUtil.showMessage(getApplicationContext(), "Failed to load matches");
				}
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				LanratorUtil.showMessage(getApplicationContext(), "Failed to load matches");
			}
		};
		
		// Handles match_count.php. Each of the six mode keys must be present; a missing one
		// throws, and the catch forwards to onErrorResponse. That handler is empty, so the counts
		// keep their previous text.
		_Safin_Matches_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				try {
					SafinMatchesMap.clear();
					// The key string here differs from the other endpoints; each listener must
					// decrypt with the same key the server used for that response.
					_LanratorDecrypt(_response, "Z".concat("MC"), SafinMatchesMap);
					SafinMatchesMap = new Gson().fromJson(SafinMatchesMap.get("data").toString(), new TypeToken<HashMap<String, Object>>(){}.getType());
					lanrator_mode1_found.setText(SafinMatchesMap.get("Battle Royale").toString());
					lanrator_mode2_found.setText(SafinMatchesMap.get("Clash Squad").toString());
					lanrator_mode3_found.setText(SafinMatchesMap.get("Lone Wolf").toString());
					lanrator_mode4_found.setText(SafinMatchesMap.get("CS 2 VS 2").toString());
					lanrator_mode5_found.setText(SafinMatchesMap.get("BR Survival").toString());
					xmp_mode6_found.setText(SafinMatchesMap.get("Free").toString());
				} catch (Exception e) {
					onErrorResponse(_tag, e.getMessage());
				}
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				
			}
		};
		
		// Handles sliders.php. The decrypt is outside the try block, but _LanratorDecrypt catches
		// its own exceptions and stores an "Error: ..." string. That string then fails the Gson
		// parse below, which falls back to an empty list and hides the slider.
		_Safin_Sliders_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				Slides.clear();
				SlidersResponse.clear();
				_LanratorDecrypt(_response, "Z".concat("S"), SlidersResponse);
				SlidersString = SlidersResponse.get("data").toString();
				try {
					Slides = new Gson().fromJson(SlidersString, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
				} catch (Exception e) {
					Slides = new ArrayList<>();
				}
				// These local lookups return the same views as the viewPagerImageSlider and
				// indicator fields.
				ViewPager2 viewPager = (ViewPager2) findViewById(R.id.viewPagerImageSlider);
				CircleIndicator3 indicator = (CircleIndicator3) findViewById(R.id.indicator);
				if (Slides != null && Slides.size() > 0) {
					viewPager.setVisibility(View.VISIBLE);
					indicator.setVisibility(View.VISIBLE);
					viewPager.setAdapter(new SliderAdapter(Slides));
					indicator.setViewPager(viewPager);
					// Starts an auto-advance loop sized to this response's slide count.
					setupAutoScroll(Slides.size(), viewPager);
				}
				else {
					// INVISIBLE rather than GONE keeps the slider's space in the layout, so the
					// content below does not jump.
					viewPager.setVisibility(View.INVISIBLE);
					indicator.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				// Each failure immediately sends the same request again with this listener, so
				// retries continue until one succeeds or the activity stops receiving callbacks.
				Safin_Sliders.startRequestNetwork("POST", "sliders.php", "", _Safin_Sliders_request_listener);
			}
		};
		
		// Handles result.php, the reply to a chip selection. "0" means no results for that type;
		// otherwise the data is a JSON array of result rows.
		_Safin_Results_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				try {
					SafinResults.clear();
					ResultsMap.clear();
					_LanratorDecrypt(_response, "Z".concat("R"), ResultsMap);
					ResultsResponse = ResultsMap.get("data").toString();
					if (ResultsResponse.equals("0")) {
						LoadingView2.setVisibility(View.GONE);
						lanrator_result_view.setVisibility(View.GONE);
						FoundView2.setVisibility(View.VISIBLE);
					}
					else {
						SafinResults = new Gson().fromJson(ResultsResponse, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
						lanrator_result_view.setAdapter(new Lanrator_result_viewAdapter(SafinResults));
						// The list is shown only if the results panel is still visible; otherwise
						// the adapter is set but the views are left as they are.
						if (lanrator_results_bg.getVisibility() == View.VISIBLE) {
							LoadingView2.setVisibility(View.GONE);
							lanrator_result_view.setVisibility(View.VISIBLE);
							FoundView2.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					// Parse or field errors reuse the network-error path, which hides the loader
					// and shows a toast.
					onErrorResponse(_tag, e.getMessage());
				}
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				LoadingView2.setVisibility(View.GONE);
				LanratorUtil.showMessage(getApplicationContext(), "Failed to load results");
			}
		};
	}
	
	/**
	 * Sets up the view state that needs no data and wires the result chips. The first requests are
	 * sent later, from onStart and onPostCreate.
	 */
	private void initializeLogic() {
		Lanrator.init(LanratorMainActivity.this);
		_LanratorSliders();
		// A TextView scrolls marquee-style only while selected, so this lets the notice scroll if
		// its layout uses marquee ellipsizing.
		lanrator_notice.setSelected(true);
		// A null tint list keeps the menu icons' own colours instead of the navigation view's
		// tint.
		lanrator_bottom_navigation.setItemIconTintList(null);
		// With nested scrolling off, the results list scrolls together with its parent rather than
		// on its own.
		lanrator_result_view.setNestedScrollingEnabled(false);
		BottomNavigationView nav = (BottomNavigationView) findViewById(R.id.lanrator_bottom_navigation);
		// Posting runs after the first layout. Setting the already-selected item again calls the
		// selection listener above (no reselect listener is set), so _SafinBn arranges the panels
		// for the starting tab.
		nav.post(() -> nav.setSelectedItemId(nav.getSelectedItemId()));
		Chip chip1 = (Chip) findViewById(R.id.xmp_cr1);
		chip1.setText("Battle Royale");
		Chip chip2 = (Chip) findViewById(R.id.xmp_cr2);
		chip2.setText("Clash Squad");
		Chip chip3 = (Chip) findViewById(R.id.xmp_cr3);
		chip3.setText("Lone Wolf");
		Chip chip4 = (Chip) findViewById(R.id.xmp_cr4);
		chip4.setText("CS 2 VS 2");
		Chip chip5 = (Chip) findViewById(R.id.xmp_cr5);
		// The chip labelled "Battle Royale Survival" sends "BR Survival", the string the server
		// and the results adapter compare against.
		chip5.setText("Battle Royale Survival");
		Chip chip6 = (Chip) findViewById(R.id.xmp_cr6);
		chip6.setText("Free");
		// Unchecked events are ignored, so clearCheck in _SafinBn(2) sends no request. Only
		// checking a chip loads results for that type.
		chip1.setOnCheckedChangeListener((compoundButton, b) -> {
			if (!b) return;
			_SafinResult("Battle Royale");
		});
		chip2.setOnCheckedChangeListener((compoundButton, b) -> {
			if (!b) return;
			_SafinResult("Clash Squad");
		});
		chip3.setOnCheckedChangeListener((compoundButton, b) -> {
			if (!b) return;
			_SafinResult("Lone Wolf");
		});
		chip4.setOnCheckedChangeListener((compoundButton, b) -> {
			if (!b) return;
			_SafinResult("CS 2 VS 2");
		});
		chip5.setOnCheckedChangeListener((compoundButton, b) -> {
			if (!b) return;
			_SafinResult("BR Survival");
		});
		chip6.setOnCheckedChangeListener((compoundButton, b) -> {
			if (!b) return;
			_SafinResult("Free");
		});
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// While notifications are off, every start opens the app's notification settings page and
		// shows a toast.
		if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
			Intent intent = new Intent();
			
			intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
			
			intent.putExtra("android.provider.extra.APP_PACKAGE" ,getPackageName());
			
			startActivity(intent);
			Toast.makeText(LanratorMainActivity.this.getApplicationContext(), "Notifications are required! Please enable them.", Toast.LENGTH_LONG).show();
		}
		// Makes the status bar transparent with dark icons and lets the layout extend beneath it.
		Window win1 = getWindow();
		win1.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		win1.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		win1.setStatusBarColor(Color.TRANSPARENT);
		win1.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		// getWindow() returns the same window, so this repeats the first two flag changes before
		// setting the navigation bar colour.
		Window win2 = getWindow();
		win2.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		win2.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		win2.setNavigationBarColor(0xFFFEFDFE);
		// Forces light mode for the app regardless of the system setting.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		Safin_Matches.startRequestNetwork("POST", "match_count.php", "", _Safin_Matches_request_listener);
		// Builds the user request. _LanratorEncrypt reads this map into a query string, then
		// clears the same map and stores only the encrypted "data". The server therefore receives
		// one "data" field whose plaintext carries type, username, password and device_id.
		Map = new HashMap<>();
		Map.put("type", "me");
		Map.put("username", User.getString("Username", ""));
		Map.put("password", User.getString("Password", ""));
		Map.put("device_id", User.getString("Device", ""));
		// The key string must match the one the users.php listener decrypts with.
		_LanratorEncrypt(Map, "YOUR_USER_DATA_KEY", Map);
		// Stores the "data" value back as a String so the map holds only a String value.
		Map.put("data", Map.get("data").toString());
		Safin_User.setParams(Map, 0);
		Safin_User.startRequestNetwork("POST", "users.php", "", _Safin_User_request_listener);
		Map.clear();
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		Safin_Sliders.startRequestNetwork("POST", "sliders.php", "", _Safin_Sliders_request_listener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the timer thread when the activity is destroyed.
		_timer.cancel();
	}
	
	/**
	 * Loads results for one match type. It shows only the loading view, then sends username,
	 * password, device_id and match_type encrypted as one "data" field. _T must be one of the type
	 * strings the server and the results adapter use, as sent by the chips.
	 */
	public void _SafinResult(final String _T) {
		LoadingView2.setVisibility(View.VISIBLE);
		lanrator_result_view.setVisibility(View.GONE);
		FoundView2.setVisibility(View.GONE);
		Map = new HashMap<>();
		Map.put("username", User.getString("Username", ""));
		Map.put("password", User.getString("Password", ""));
		Map.put("device_id", User.getString("Device", ""));
		Map.put("match_type", _T);
		// The key string must match the one the results listener decrypts with.
		_LanratorEncrypt(Map, "Z".concat("R"), Map);
		Map.put("data", Map.get("data").toString());
		Safin_Results.setParams(Map, 0);
		Safin_Results.startRequestNetwork("POST", "result.php", "", _Safin_Results_request_listener);
		Map.clear();
	}
	
	
	/**
	 * Advances the slider one page every 2900 ms and wraps from the last page to the first. With 3
	 * items, the pages go 0, 1, 2, 0 and so on. The Handler is bound to the looper of the thread
	 * that calls this method.
	 */
	public void setupAutoScroll(final int _itemCount, final ViewPager2 _viewPager) {
		final Handler sliderHandler = new Handler();
		
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				int currentItem = _viewPager.getCurrentItem();
				if (currentItem < _itemCount - 1) {
					_viewPager.setCurrentItem(currentItem + 1, true);
				} else {
					_viewPager.setCurrentItem(0, true);
				}
				// Stops rescheduling once the activity is destroyed, which ends the chain; until
				// then each run posts the next.
				if (!isDestroyed()) sliderHandler.postDelayed(this, 2900);
			}
		};
		
		sliderHandler.postDelayed(runnable, 2900);
	}
	
	
	/**
	 * Turns a map into an encrypted "data" entry. The key string is hashed with SHA-256 to a
	 * 32-byte AES key, and the output is Base64 of IV + ciphertext. _resultMap may be the same
	 * object as _inputData, because the input is read fully before the map is cleared. On any
	 * failure, "data" becomes the literal "Error".
	 */
	public void _LanratorEncrypt(final HashMap<String, Object> _inputData, final String _key, final HashMap<String, Object> _resultMap) {
		// Convert the HashMap to a query string
		StringBuilder queryBuilder = new StringBuilder();
		// Key order follows HashMap iteration, not insertion order. Each value goes through
		// Uri.encode, so for example username "a b" becomes "username=a%20b".
		for (String paramKey : _inputData.keySet()) {
			if (queryBuilder.length() > 0) {
				queryBuilder.append("&");
			}
			queryBuilder.append(paramKey)
			.append("=")
			.append(android.net.Uri.encode(String.valueOf(_inputData.get(paramKey))));
		}
		String input = queryBuilder.toString();
		
		try {
			// Generate a hashed key using SHA-256
			java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
			byte[] hashedKey = digest.digest(_key.getBytes("UTF-8"));
			
			// Create a secret key using the hashed key
			javax.crypto.spec.SecretKeySpec secretKey = new javax.crypto.spec.SecretKeySpec(hashedKey, "AES");
			
			// Generate a random IV (initialization vector)
			byte[] ivBytes = new byte[16];
			// A fresh random IV per call means the same input encrypts to different output each
			// time. The receiver reads the IV from the first 16 bytes.
			new java.security.SecureRandom().nextBytes(ivBytes);
			javax.crypto.spec.IvParameterSpec iv = new javax.crypto.spec.IvParameterSpec(ivBytes);
			
			// Initialize the cipher
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
			
			// Encrypt the input
			byte[] encryptedBytes = cipher.doFinal(input.getBytes("UTF-8"));
			
			// Combine the IV and encrypted data
			byte[] combinedBytes = new byte[ivBytes.length + encryptedBytes.length];
			System.arraycopy(ivBytes, 0, combinedBytes, 0, ivBytes.length);
			System.arraycopy(encryptedBytes, 0, combinedBytes, ivBytes.length, encryptedBytes.length);
			
			// ---------- Simple custom shuffle ----------
			// Swap the bytes at index 5 and index 10 (if length > 10)
			if (combinedBytes.length > 10) {
				byte temp = combinedBytes[5];
				combinedBytes[5] = combinedBytes[10];
				combinedBytes[10] = temp;
			}
			// -------------------------------------------
			
			// Encode the combined data to Base64
			String encodedString = Base64.encodeToString(combinedBytes, Base64.NO_WRAP);
			
			_resultMap.clear();
			_resultMap.put("data", encodedString);
		} catch (Exception e) {
			_resultMap.clear();
			_resultMap.put("data", "Error");
		}
	}
	
	
	/**
	 * Reverses _LanratorEncrypt with the same key string: Base64 decode, undo the swap, split off
	 * the 16-byte IV, then AES-CBC decrypt. Unlike the encrypt method it does not clear
	 * _resultMap, so callers clear it first. Any failure, such as bad Base64, input shorter than
	 * 16 bytes or a wrong key's padding error, stores "Error: " plus the exception message under
	 * "data".
	 */
	public void _LanratorDecrypt(final String _encodedString, final String _key, final HashMap<String, Object> _resultMap) {
		try {
			// Decode the Base64 string
			byte[] combinedBytes = Base64.decode(_encodedString.trim(), Base64.NO_WRAP);
			
			// ---------- Reverse custom shuffle ----------
			// Swap back the bytes at index 5 and index 10 (if length > 10)
			if (combinedBytes.length > 10) {
				byte temp = combinedBytes[5];
				combinedBytes[5] = combinedBytes[10];
				combinedBytes[10] = temp;
			}
			// --------------------------------------------
			
			// Generate the hashed key using SHA-256
			java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
			byte[] hashedKey = digest.digest(_key.getBytes("UTF-8"));
			
			// Create a secret key
			javax.crypto.spec.SecretKeySpec secretKey = new javax.crypto.spec.SecretKeySpec(hashedKey, "AES");
			
			// Extract the IV from the combined data
			byte[] ivBytes = new byte[16];
			System.arraycopy(combinedBytes, 0, ivBytes, 0, ivBytes.length);
			javax.crypto.spec.IvParameterSpec iv = new javax.crypto.spec.IvParameterSpec(ivBytes);
			
			// Extract the encrypted data
			byte[] encryptedBytes = new byte[combinedBytes.length - ivBytes.length];
			System.arraycopy(combinedBytes, ivBytes.length, encryptedBytes, 0, encryptedBytes.length);
			
			// Initialize the cipher
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
			
			// Decrypt the data
			byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
			
			// Convert the decrypted data to a string
			String decryptedString = new String(decryptedBytes, "UTF-8");
			
			_resultMap.put("data", decryptedString);
		} catch (Exception e) {
			_resultMap.put("data", "Error: " + e.getMessage());
		}
	}
	
	
	/**
	 * Shows exactly one of the four panels for indices 0 to 3 and hides the other three. Each
	 * index also starts that panel's refresh. Play scrolls to the top and reloads the counts, and
	 * my matches shows the loader and requests the list. Results clears the chip selection, so
	 * nothing loads until a chip is chosen. Profile re-fetches the user record.
	 */
	public void _SafinBn(final double _Tab) {
		if (_Tab == 0) {
			Scroll.setVisibility(View.VISIBLE);
			lanrator_my_matches_bg.setVisibility(View.GONE);
			lanrator_results_bg.setVisibility(View.GONE);
			lanrator_profile_bg.setVisibility(View.GONE);
			// The home content returns to the top each time the play tab is selected.
			NestedScroll.scrollTo(0, 0);
			Safin_Matches.startRequestNetwork("POST", "match_count.php", "", _Safin_Matches_request_listener);
		}
		if (_Tab == 1) {
			Scroll.setVisibility(View.GONE);
			lanrator_my_matches_bg.setVisibility(View.VISIBLE);
			lanrator_results_bg.setVisibility(View.GONE);
			lanrator_profile_bg.setVisibility(View.GONE);
			LoadingView1.setVisibility(View.VISIBLE);
			lanrator_my_matches_view.setVisibility(View.GONE);
			Map = new HashMap<>();
			Map.put("username", User.getString("Username", ""));
			Map.put("password", User.getString("Password", ""));
			Map.put("device_id", User.getString("Device", ""));
			// The my-matches request carries only the credentials; the key string must match the
			// one the my-matches listener decrypts with.
			_LanratorEncrypt(Map, "Z".concat("MM"), Map);
			Map.put("data", Map.get("data").toString());
			Safin_My_Matches.setParams(Map, 0);
			Safin_My_Matches.startRequestNetwork("POST", "my_matches.php", "", _Safin_My_Matches_request_listener);
			Map.clear();
		}
		if (_Tab == 2) {
			Scroll.setVisibility(View.GONE);
			lanrator_my_matches_bg.setVisibility(View.GONE);
			lanrator_results_bg.setVisibility(View.VISIBLE);
			lanrator_profile_bg.setVisibility(View.GONE);
			// All three results views are hidden until a chip is checked and _SafinResult shows
			// the loader.
			LoadingView2.setVisibility(View.GONE);
			FoundView2.setVisibility(View.GONE);
			lanrator_result_view.setVisibility(View.GONE);
			ChipGroup cg = (ChipGroup) findViewById(R.id.xmp_rcg);
			// Clearing the check fires unchecked events, which the chip listeners ignore, so no
			// results request starts here.
			cg.clearCheck();
		}
		if (_Tab == 3) {
			Scroll.setVisibility(View.GONE);
			lanrator_my_matches_bg.setVisibility(View.GONE);
			lanrator_results_bg.setVisibility(View.GONE);
			lanrator_profile_bg.setVisibility(View.VISIBLE);
			Map = new HashMap<>();
			Map.put("type", "me");
			Map.put("username", User.getString("Username", ""));
			Map.put("password", User.getString("Password", ""));
			Map.put("device_id", User.getString("Device", ""));
			// The profile tab reuses the users.php request and listener from onStart, so the name,
			// counts, balance and notice are refreshed.
			_LanratorEncrypt(Map, "YOUR_USER_DATA_KEY", Map);
			Map.put("data", Map.get("data").toString());
			Safin_User.setParams(Map, 0);
			Safin_User.startRequestNetwork("POST", "users.php", "", _Safin_User_request_listener);
			Map.clear();
		}
	}
	
	public void _LanratorSliders() {
	}
	/**
	 * Binds one row per joined match from the my-matches response. Each row needs "title",
	 * "joined_at", "winnings", "match_id" and "paid"; the numeric fields are truncated to whole
	 * numbers for display.
	 */
	public class Lanrator_my_matches_viewAdapter extends RecyclerView.Adapter<Lanrator_my_matches_viewAdapter.ViewHolder> {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Lanrator_my_matches_viewAdapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup _viewGroup, int _type) {
			LayoutInflater _inflater = getLayoutInflater();
			// Inflating with a null parent drops the XML root's layout params, so full-width,
			// wrap-height params are set by hand.
			View _v = _inflater.inflate(R.layout.safin_my_matches, null);
			RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			_v.setLayoutParams(_lp);
			return new ViewHolder(_v);
		}
		
		@Override
		public void onBindViewHolder(ViewHolder _holder, final int _position) {
			View _view = _holder.itemView;
			
			final androidx.cardview.widget.CardView linear1 = (androidx.cardview.widget.CardView) _view.findViewById(R.id.safin_my_matches_cardview);
			final LinearLayout linear11 = (LinearLayout) _view.findViewById(R.id.linear11);
			final TextView mamountpaid = (TextView) _view.findViewById(R.id.m_amountpaid);
			final TextView xmp_position = (TextView) _view.findViewById(R.id.xmp_position);
			final LinearLayout linear12 = (LinearLayout) _view.findViewById(R.id.linear12);
			final RelativeLayout relativelayout6 = (RelativeLayout) _view.findViewById(R.id.relativelayout6);
			final TextView mtitle = (TextView) _view.findViewById(R.id.m_title);
			final TextView mtimedate = (TextView) _view.findViewById(R.id.m_time_date);
			final TextView mwonamount = (TextView) _view.findViewById(R.id.m_wonamount);
			final TextView mmatchno = (TextView) _view.findViewById(R.id.m_matchno);
			
			linear1.setElevation(10);
			// Rows are numbered from 1, so the item at position 0 shows "1".
			xmp_position.setText(String.valueOf(_position + 1));
			mtitle.setText(_data.get(_position).get("title").toString());
			mtimedate.setText(_data.get(_position).get("joined_at").toString());
			// Example: winnings 50.0 becomes "Won Amount: 50 TK".
			mwonamount.setText("Won Amount:".concat(" ".concat(String.valueOf((long)(Double.parseDouble(_data.get(_position).get("winnings").toString()))).concat(" ".concat("TK")))));
			mmatchno.setText("#".concat(String.valueOf((long)(Double.parseDouble(_data.get(_position).get("match_id").toString())))));
			// Example: paid 20.0 becomes "TK 20".
			mamountpaid.setText("TK".concat(" ".concat(String.valueOf((long)(Double.parseDouble(_data.get(_position).get("paid").toString()))))));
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
	 * Supplies the pages of the image slider, one ImageView per row of Slides.
	 */
	public class SliderAdapter extends RecyclerView.Adapter<SliderAdapter.SliderViewHolder> {
		
		private ArrayList<HashMap<String, Object>> _data;
		
		public SliderAdapter(ArrayList<HashMap<String, Object>> _arr){
			_data = _arr;
		}
		@Override
		public SliderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// ViewPager2 requires each page to fill the pager, hence MATCH_PARENT in both
			// directions.
			ImageView imageView = new ImageView(parent.getContext());
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			return new SliderViewHolder(imageView);
		}
		@Override
		public void onBindViewHolder(SliderViewHolder holder, final int position) {
			final ImageView imageView = holder.imageView;
			// Loading through the application context ties each Glide request to the application
			// rather than to this activity.
			Glide.with(imageView.getContext().getApplicationContext()).load(Uri.parse(_data.get(position).get("image_url").toString())).into(imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					// Opens the row's "url" with ACTION_VIEW, using the context of the image view.
					Intent intent1 = new Intent("android.intent.action.VIEW", Uri.parse(_data.get(position).get("url").toString()));
					imageView.getContext().startActivity(intent1);
				}
			});
		}
		
		@Override
		public int getItemCount() {
			return (_data.size());
		}
		
		public class SliderViewHolder extends RecyclerView.ViewHolder {
			ImageView imageView;
			
			public SliderViewHolder(View itemView) {
				super(itemView);
				imageView = (ImageView) itemView;
			}
		}
	}
	/**
	 * Binds one row per finished match from the results response. Each row needs "match_type",
	 * "id", "title", "time", "total_prize", "per_kill", "entry_type", "map", "entry_fee" and
	 * "version"; tapping a row opens the result detail screen.
	 */
	public class Lanrator_result_viewAdapter extends RecyclerView.Adapter<Lanrator_result_viewAdapter.ViewHolder> {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Lanrator_result_viewAdapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup _viewGroup, int _type) {
			LayoutInflater _inflater = getLayoutInflater();
			View _v = _inflater.inflate(R.layout.safin_result, null);
			RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			_v.setLayoutParams(_lp);
			return new ViewHolder(_v);
		}
		
		@Override
		public void onBindViewHolder(ViewHolder _holder, final int _position) {
			View _view = _holder.itemView;
			
			final androidx.cardview.widget.CardView safin_games_card = (androidx.cardview.widget.CardView) _view.findViewById(R.id.safin_games_card);
			final TextView safin_game_id = (TextView) _view.findViewById(R.id.safin_game_id);
			final LinearLayout safin_game_bg = (LinearLayout) _view.findViewById(R.id.safin_game_bg);
			final LinearLayout safin_1st_d_bg = (LinearLayout) _view.findViewById(R.id.safin_1st_d_bg);
			final LinearLayout safin_2nd_d_bg = (LinearLayout) _view.findViewById(R.id.safin_2nd_d_bg);
			final LinearLayout safin_3rd_d_bg = (LinearLayout) _view.findViewById(R.id.safin_3rd_d_bg);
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
			
			// The match type selects the row image. A type that matches none of the first five
			// strings, including "Free", gets the last drawable.
			MatchType = _data.get(_position).get("match_type").toString();
			if (MatchType.equals("Battle Royale")) {
				safin_mode_img.setImageResource(R.drawable.xmp_mode2_img);
			}
			else {
				if (MatchType.equals("Clash Squad")) {
					safin_mode_img.setImageResource(R.drawable.xmp_mode3_img);
				}
				else {
					if (MatchType.equals("Lone Wolf")) {
						safin_mode_img.setImageResource(R.drawable.xmp_mode4_img);
					}
					else {
						if (MatchType.equals("CS 2 VS 2")) {
							safin_mode_img.setImageResource(R.drawable.xmp_mode1_img);
						}
						else {
							if (MatchType.equals("BR Survival")) {
								safin_mode_img.setImageResource(R.drawable.xmp_ff_5_bg);
							}
							else {
								safin_mode_img.setImageResource(R.drawable.xmp_ff_6_bg);
							}
						}
					}
				}
			}
			// The id is shown as a whole number with a "#" prefix; for example, 42.0 becomes
			// "#42".
			safin_game_id.setText("#".concat(String.valueOf((long)(Double.parseDouble(_data.get(_position).get("id").toString())))));
			safin_title.setText(_data.get(_position).get("title").toString());
			safin_time.setText(_data.get(_position).get("time").toString());
			// Example: total_prize 500.0 becomes "500 TK".
			safin_win_prize_value.setText(String.valueOf((long)(Double.parseDouble(_data.get(_position).get("total_prize").toString()))).concat(" TK"));
			safin_per_kill_value.setText(String.valueOf((long)(Double.parseDouble(_data.get(_position).get("per_kill").toString()))));
			safin_entry_type_value.setText(_data.get(_position).get("entry_type").toString());
			safin_map_value.setText(_data.get(_position).get("map").toString());
			safin_entry_fee_value.setText(String.valueOf((long)(Double.parseDouble(_data.get(_position).get("entry_fee").toString()))));
			safin_version_value.setText(_data.get(_position).get("version").toString());
			safin_games_card.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					// The detail screen receives the raw strings as parsed, without the truncation
					// applied to the row text, through the shared Intent I.
					I.setClass(getApplicationContext(), LanratorResultActivity.class);
					I.putExtra("Id", _data.get(_position).get("id").toString());
					I.putExtra("Title", _data.get(_position).get("title").toString());
					I.putExtra("Time", _data.get(_position).get("time").toString());
					I.putExtra("Win Prize", _data.get(_position).get("total_prize").toString());
					I.putExtra("Per Kill", _data.get(_position).get("per_kill").toString());
					I.putExtra("Entry Fee", _data.get(_position).get("entry_fee").toString());
					I.putExtra("Entry Type", _data.get(_position).get("entry_type").toString());
					startActivity(I);
				}
			});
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
