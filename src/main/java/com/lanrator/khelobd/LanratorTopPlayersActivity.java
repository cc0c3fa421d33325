/*
 * Fetches and lists players ranked by winnings. On create it builds a form from the saved
 * username, password and device id, encrypts it into a single data field and posts it to
 * top_players.php through RequestNetwork. The listener decrypts the reply and shows the empty text
 * when the payload is the string 0; otherwise it parses the payload with Gson into rows for the
 * adapter. Both directions use one layout: AES-CBC with a SHA-256 key, a random 16-byte IV in
 * front, bytes 5 and 10 swapped, then Base64 without line wraps.
 */
package com.lanrator.khelobd;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

public class LanratorTopPlayersActivity extends AppCompatActivity {
	
	/**
	 * Request form; it is passed as both input and output of _LanratorEncrypt, then cleared once
	 * RequestNetwork has copied it.
	 */
	private HashMap<String, Object> Map = new HashMap<>();
	/**
	 * Holds the decrypted reply under data, and is cleared before each decryption.
	 */
	private HashMap<String, Object> PlayersMap = new HashMap<>();
	private ArrayList<HashMap<String, Object>> Players = new ArrayList<>();
	private SharedPreferences User;
	
	private ImageView xmp_back;
	private LinearLayout LoadingView;
	private TextView nothingfound;
	private RecyclerView lanrator_top_players_view;
	
	private RequestNetwork Safin_Top_Players;
	private RequestNetwork.RequestListener _Safin_Top_Players_request_listener;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.lanrator_top_players);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		xmp_back = findViewById(R.id.xmp_back);
		LoadingView = findViewById(R.id.LoadingView);
		nothingfound = findViewById(R.id.nothingfound);
		lanrator_top_players_view = findViewById(R.id.lanrator_top_players_view);
		Safin_Top_Players = new RequestNetwork(this);
		User = getSharedPreferences("User", Activity.MODE_PRIVATE);
		
		xmp_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
		
		_Safin_Top_Players_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				// The loading view is hidden before parsing, so it goes away on every outcome,
				// including a reply that fails to decrypt or parse.
				LoadingView.setVisibility(View.GONE);
				try {
					PlayersMap.clear();
					// _LanratorDecrypt always writes a data entry, either plaintext or an Error
					// text, so the get below is not null; an Error text is not 0 and goes to the
					// Gson parse, and any exception there ends in the catch.
					_LanratorDecrypt(_response, "YOUR_ENCRYPTION_KEY", PlayersMap);
					// A payload of exactly 0 means no players: the list stays hidden and only the
					// empty text shows.
					if (PlayersMap.get("data").toString().equals("0")) {
						nothingfound.setVisibility(View.VISIBLE);
					}
					else {
						// Expects a JSON array of objects; the adapter reads username and winnings
						// from each one.
						Players = new Gson().fromJson(PlayersMap.get("data").toString(), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
						lanrator_top_players_view.setAdapter(new Lanrator_top_players_viewAdapter(Players));
						lanrator_top_players_view.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					LanratorUtil.showMessage(getApplicationContext(), "Failed to load players");
				}
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				// Per RequestNetwork, connection failures and HTTP statuses of 400 or above both
				// arrive here.
				LoadingView.setVisibility(View.GONE);
				LanratorUtil.showMessage(getApplicationContext(), "Please check your network or try again.");
			}
		};
	}
	
	private void initializeLogic() {
		// Sets the base URL before the request is built, because RequestNetwork prefixes every
		// path with it.
		Lanrator.init(this);
		Map = new HashMap<>();
		Map.put("username", User.getString("Username", ""));
		Map.put("password", User.getString("Password", ""));
		Map.put("device_id", User.getString("Device", ""));
		// Map is both source and target: its entries become the query string before it is cleared
		// and refilled with the single data entry.
		_LanratorEncrypt(Map, "YOUR_ENCRYPTION_KEY", Map);
		// setParams copies the map, so the clear below leaves the queued request intact.
		Safin_Top_Players.setParams(Map, 0);
		Safin_Top_Players.startRequestNetwork("POST", "top_players.php", "", _Safin_Top_Players_request_listener);
		Map.clear();
	}
	
	/**
	 * Joins key=value pairs with & in HashMap order, percent-encoding values but not keys, then
	 * encrypts them. Example: a 20-byte query pads to 32 bytes of ciphertext, the 16-byte IV makes
	 * 48, and Base64 turns that into 64 characters. On any exception the output holds the text
	 * Error instead.
	 */
	public void _LanratorEncrypt(HashMap<String, Object> _mapObj, String _key, HashMap<String, Object> _outMap) {
		StringBuilder sb = new StringBuilder();
		for (String k : _mapObj.keySet()) {
			if (sb.length() > 0) sb.append("&");
			sb.append(k).append("=").append(android.net.Uri.encode(String.valueOf(_mapObj.get(k))));
		}
		try {
			// SHA-256 always gives 32 bytes, so any key string becomes an AES-256 key.
			byte[] keyBytes = java.security.MessageDigest.getInstance("SHA-256").digest(_key.getBytes("UTF-8"));
			byte[] iv = new byte[16];
			// A fresh IV on each call means the same form encrypts differently each time; the
			// receiver reads it back from the first 16 bytes.
			new SecureRandom().nextBytes(iv);
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(keyBytes, "AES"), new javax.crypto.spec.IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(sb.toString().getBytes("UTF-8"));
			byte[] combined = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, combined, 0, iv.length);
			System.arraycopy(encrypted, 0, combined, iv.length, encrypted.length);
			// Indices 5 and 10 both fall inside the IV; _LanratorDecrypt repeats the same swap,
			// which undoes it, before using the IV.
			byte tmp = combined[5];
			combined[5] = combined[10];
			combined[10] = tmp;
			// Cleared only at this point because _outMap may be the same map as _mapObj, whose
			// entries are already in sb.
			_outMap.clear();
			_outMap.put("data", android.util.Base64.encodeToString(combined, android.util.Base64.NO_WRAP));
		} catch (Exception e) {
			_outMap.clear();
			_outMap.put("data", "Error");
		}
	}
	
	/**
	 * Reverses _LanratorEncrypt. Unlike it, this does not clear _outMap and only overwrites data.
	 * Bad Base64, fewer than 11 decoded bytes, a wrong key or bad padding all end in the catch.
	 */
	public void _LanratorDecrypt(String _data, String _key, HashMap<String, Object> _outMap) {
		try {
			// trim removes whitespace around the reply before it is decoded.
			byte[] combined = android.util.Base64.decode(_data.trim(), android.util.Base64.NO_WRAP);
			byte tmp = combined[5];
			combined[5] = combined[10];
			combined[10] = tmp;
			byte[] keyBytes = java.security.MessageDigest.getInstance("SHA-256").digest(_key.getBytes("UTF-8"));
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The IV is bytes 0 to 15, and the ciphertext is everything after them.
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(keyBytes, "AES"), new javax.crypto.spec.IvParameterSpec(combined, 0, 16));
			_outMap.put("data", new String(cipher.doFinal(combined, 16, combined.length - 16), "UTF-8"));
		} catch (Exception e) {
			_outMap.put("data", "Error: " + e.getMessage());
		}
	}
	
	/**
	 * Adapter over the parsed rows, held by reference. Rank comes from list position, so the
	 * server's order decides the ranking.
	 */
	public class Lanrator_top_players_viewAdapter extends RecyclerView.Adapter<Lanrator_top_players_viewAdapter.ViewHolder> {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Lanrator_top_players_viewAdapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup _viewGroup, int _type) {
			LayoutInflater _inflater = getLayoutInflater();
			// Inflating with no parent drops the XML layout params, so full width and wrapped
			// height are set below.
			View _v = _inflater.inflate(R.layout.safin_top_player, null);
			RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			_v.setLayoutParams(_lp);
			return new ViewHolder(_v);
		}
		
		@Override
		public void onBindViewHolder(ViewHolder _holder, final int _position) {
			View _view = _holder.itemView;
			final TextView safin_rank = _view.findViewById(R.id.safin_rank);
			final TextView safin_username = _view.findViewById(R.id.safin_username);
			final TextView safin_winnings = _view.findViewById(R.id.safin_winnings);
			// Position 0 shows #1.
			safin_rank.setText("#".concat(String.valueOf(_position + 1)));
			safin_username.setText(_data.get(_position).get("username").toString());
			// Winnings may arrive as a decimal: 150.75 truncates toward zero to 150 and shows as
			// 150 TK.
			safin_winnings.setText(String.valueOf((long)(Double.parseDouble(_data.get(_position).get("winnings").toString()))).concat(" TK"));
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
