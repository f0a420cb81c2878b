package com.evdatix.zhufenshenqi.activity;

import android.os.Bundle;

/**
 * 群名片：the card list of PersonalCardActivity for cards of type 2.
 */
public class MassCardActivity extends PersonalCardActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		type = 2;
		super.onCreate(savedInstanceState);
	}
}
