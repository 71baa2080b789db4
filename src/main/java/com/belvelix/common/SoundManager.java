package com.belvelix.common;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.zenvario.R;

import java.util.HashMap;

import org.cocos2d.nodes.CCDirector;

/**
 * Effects through a SoundPool and the looping background music through a MediaPlayer, each with
 * its own volume.
 */
public class SoundManager
{
	static SoundManager sharedManager;

	Activity activity;
	SoundPool soundPool;
	MediaPlayer music;
	HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
	float soundVolume = 1.0f;
	float effectVolume = 1.0f;

	/** Loads the effects now, as a SoundPool cannot play a sound before it is loaded. */
	public static void initialize() {
		sharedManager = new SoundManager();
		sharedManager.activity = CCDirector.sharedDirector().getActivity();
		// At most four effects sound at once.
		sharedManager.soundPool = new SoundPool.Builder().setMaxStreams(4).build();
		sharedManager.load(R.raw.hit);
		sharedManager.load(R.raw.bomb3);
	}

	public static void release() {
		sharedManager.soundPool.release();
		if (sharedManager.music != null)
			sharedManager.music.release();
		// After release, sharedSoundManager() returns null until initialize runs again.
		sharedManager = null;
	}

	public static SoundManager sharedSoundManager() {
		return sharedManager;
	}

	int load(int resId) {
		// Each resource is loaded once; later calls reuse its sound id.
		if (!soundIds.containsKey(resId))
			soundIds.put(resId, soundPool.load(activity, resId, 1));
		return soundIds.get(resId);
	}

	public void playEffect(int resId) {
		// Plays at priority 1, with no loop, at normal rate. effectVolume is read at each play, so
		// setEffectVolume affects only later effects.
		soundPool.play(load(resId), effectVolume, effectVolume, 1, 0, 1.0f);
	}

	/** Stops the music that plays, if any, and loops this one at the music volume. */
	public void playMusic(int resId) {
		if (music != null)
			music.release();
		// create gives null when the resource cannot be played; music then stays null and nothing
		// plays.
		music = MediaPlayer.create(activity, resId);
		if (music != null) {
			music.setLooping(true);
			music.setVolume(soundVolume, soundVolume);
			music.start();
		}
	}

	public void setSoundVolume(float volume) {
		soundVolume = volume;
		if (music != null)
			music.setVolume(volume, volume);
	}

	public void setEffectVolume(float volume) {
		effectVolume = volume;
	}
}
