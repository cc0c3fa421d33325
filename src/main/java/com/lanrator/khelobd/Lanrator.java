package com.lanrator.khelobd;

import android.content.Context;

public class Lanrator {
	
	private static String apiUrl = "";
	
	/* Reads the server's address (the api_url setting) that RequestNetwork resolves its endpoints against. */
	public static void init(Context _context) {
		apiUrl = _context.getString(R.string.api_url);
	}
	
	public static String getApiUrl() {
		return apiUrl;
	}
}
