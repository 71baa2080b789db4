package com.belvelix.common;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/** Test helper: the shadows of the game's sound pool and music player. */
public class Sounds {
	public static ShadowSoundPool effects() {
		// In SoundManager's package to reach its fields; null after SoundManager.release.
		return shadowOf(SoundManager.sharedSoundManager().soundPool);
	}

	public static ShadowMediaPlayer music() {
		return shadowOf(SoundManager.sharedSoundManager().music);
	}
}
