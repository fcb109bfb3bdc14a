package com.draranor.westernroad.Activities;

import androidx.appcompat.app.AppCompatActivity;

public class FinishActivity extends AppCompatActivity {
	public FinishActivity() {
		finish();
	}
}
