/*
 * Minimal host activity: creating it starts the platform, and each resume and pause is forwarded
 * after the framework's own handling, so a Robolectric controller drives the SDK's session calls.
 */
package com.game.example;

import android.app.Activity;
import android.os.Bundle;

import com.game.platform.PlatformZhipaiwu;

/**
 * The host's part of a Cocos2d-x game: its activity starts the platform and passes on resume and
 * pause, as the game's own activity does.
 */
public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlatformZhipaiwu.initPlatform(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PlatformZhipaiwu.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PlatformZhipaiwu.onPause();
	}
}
