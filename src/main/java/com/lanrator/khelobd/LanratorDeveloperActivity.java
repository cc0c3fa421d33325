/*
 * Shows a fixed developer screen whose only behaviour is the back image, which finishes the
 * activity and returns to the screen that opened it.
 */
package com.lanrator.khelobd;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class LanratorDeveloperActivity extends AppCompatActivity {
	
	private ImageView xmp_back;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.lanrator_developer);
		xmp_back = findViewById(R.id.xmp_back);
		xmp_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
	}
}
