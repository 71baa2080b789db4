package com.belvelix.Layer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.belvelix.common.Global;
import com.belvelix.common.Macros;
import com.zenvario.MainActivity;

import java.time.Duration;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Test helper: starts the game from MainActivity and drives it as a player would. */
class Game {
	ActivityController<MainActivity> controller;

	/** Starts the game with this level saved as the highest unlocked one. */
	Game(int savedLevel) {
		// commit, unlike apply, writes before the activity starts and reads the level.
		RuntimeEnvironment.getApplication().getSharedPreferences("SharedPref", Context.MODE_PRIVATE)
				.edit().putInt("LevelInfo", savedLevel).commit();
		// A static flag, so a mute left by an earlier test is undone here.
		Global.bSoundMute = false;
		// Robolectric's MediaPlayer needs media info for each source, or the music cannot be
		// created. This gives every source 1000 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		start();
	}

	void start() {
		// setup takes the activity through create, start and resume.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
	}

	CCNode layer() {
		// The running scene's first child is the current layer.
		return CCDirector.sharedDirector().getRunningScene().getChildren().get(0);
	}

	void frames(int count) {
		for (int i = 0; i < count; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / 60));
	}

	/** A touch event at a point in window pixels, y up, as the engine gives it. */
	void touch(int action, CGPoint point) {
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		long now = SystemClock.uptimeMillis();
		// MotionEvent y counts down from the top, so the engine's y is flipped back.
		MotionEvent event = MotionEvent.obtain(now, now, action, point.x, Macros.m_szWindow.height - point.y, 0);
		// Child 0 of the content view is the engine's GL view.
		content.getChildAt(0).dispatchTouchEvent(event);
	}

	static CGPoint centre(CGRect rect) {
		return CGPoint.make(rect.origin.x + rect.size.width / 2, rect.origin.y + rect.size.height / 2);
	}

	void tap(CGPoint point) {
		touch(MotionEvent.ACTION_DOWN, point);
		touch(MotionEvent.ACTION_UP, point);
	}

	/** Taps a point of the logical 320 x 480 screen. */
	void tapLogical(float x, float y) {
		tap(CGPoint.make(x * Macros.m_szScale.width, y * Macros.m_szScale.height));
	}

	void drag(CGPoint from, float dx, float dy) {
		touch(MotionEvent.ACTION_DOWN, from);
		// A single move event covers the whole distance.
		touch(MotionEvent.ACTION_MOVE, CGPoint.make(from.x + dx, from.y + dy));
		touch(MotionEvent.ACTION_UP, CGPoint.make(from.x + dx, from.y + dy));
	}
}
