/*
 * Closes itself as soon as it is created, without setting any layout.
 */
package com.draranor.westernroad.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class FinishActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
