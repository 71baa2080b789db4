/*
 * Runs tests on the whole game: each test starts MainActivity through a new Game that first saves
 * the highest unlocked level. Each test then opens a level by tapping its button and plays with
 * drags and taps, running 1/60 s frames in between. It checks the running layer, the board in
 * Global.nnMapInfo, the saved progress and the sound volumes.
 */
package com.belvelix.Layer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belvelix.common.Global;
import com.belvelix.common.Macros;
import com.belvelix.common.SoundManager;
import com.belvelix.common.Sounds;
import com.zenvario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game's jobs, each started from MainActivity and driven by touches and frames. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/** Opens a level from the level-select screen by tapping its button. */
	static PlayLayer open(Game game, int level) {
		// Level n's button sits at index n - 1, and its recSp rectangle is the area that gets
		// tapped.
		game.tap(Game.centre(((LevelLayer) game.layer()).pBtnArray.get(level - 1).recSp));
		game.frames(10);
		return (PlayLayer) game.layer();
	}

	/** Level 1 in one move: the top box moves right into the empty cell and falls into a row of three. */
	static void clearLevelOne(Game game, PlayLayer play) {
		// Cell 11 is row 1, column 4, the top box of level 1. Dragging it 30 pixels right moves it
		// to cell 12, and it falls to cell 5 beside the boxes at cells 3 and 4. The 100 frames
		// leave time for the fall and the clear.
		game.drag(play.map.GetObjPosition(11), 30, 0);
		game.frames(100);
	}

	static int[] board() {
		// A copy, so a board taken before a move is not changed by later play.
		return Global.nnMapInfo.clone();
	}

	@Test
	public void startShowsTheLevelsFollowingTheSavedProgress() {
		// With 3 saved, levels 1 and 2 are expected enabled, level 3 normal and the other 45
		// disabled.
		Game game = new Game(3);
		assertTrue(game.layer() instanceof LevelLayer);
		LevelLayer levels = (LevelLayer) game.layer();
		assertEquals(48, levels.pBtnArray.size());
		for (int i = 0; i < 48; i++) {
			Global.BtnState expected = i < 2 ? Global.BtnState.btn_enable
					: i == 2 ? Global.BtnState.btn_normal : Global.BtnState.btn_disable;
			assertEquals("level " + (i + 1), expected, levels.pBtnArray.get(i).btnState);
		}
	}

	@Test
	public void levelSelectSlidesBetweenItsTwoPages() {
		Game game = new Game(1);
		LevelLayer levels = (LevelLayer) game.layer();
		float width = Macros.m_szWindow.width;
		// A 60-pixel drag left shows the second page, buttons 25 to 48. The wider of spCom1 and
		// spCom2 marks the page on screen.
		game.drag(Game.centre(levels.pBtnArray.get(0).recSp), -60, 0);
		game.frames(30);
		assertTrue(levels.pBtnArray.get(0).recSp.origin.x < 0);
		assertTrue(levels.pBtnArray.get(24).recSp.origin.x > 0 && levels.pBtnArray.get(47).recSp.origin.x < width);
		assertTrue(levels.spCom2.getBoundingBox().size.width > levels.spCom1.getBoundingBox().size.width);
		game.drag(Game.centre(levels.pBtnArray.get(24).recSp), 60, 0);
		game.frames(30);
		assertTrue(levels.pBtnArray.get(0).recSp.origin.x > 0 && levels.pBtnArray.get(23).recSp.origin.x < width);
		assertTrue(levels.spCom1.getBoundingBox().size.width > levels.spCom2.getBoundingBox().size.width);
	}

	@Test
	public void tappingAnUnlockedLevelOpensItAndALockedOneDoesNothing() {
		Game game = new Game(2);
		LevelLayer levels = (LevelLayer) game.layer();
		// Level 3 is still locked, so the tap keeps the same layer and plays no sound. Level 2
		// then opens at once and plays the hit effect.
		game.tap(Game.centre(levels.pBtnArray.get(2).recSp));
		assertSame(levels, game.layer());
		assertFalse(Sounds.effects().wasResourcePlayed(R.raw.hit));
		game.tap(Game.centre(levels.pBtnArray.get(1).recSp));
		assertTrue(game.layer() instanceof PlayLayer);
		assertEquals(2, Global.nCurLevel);
		assertTrue(Sounds.effects().wasResourcePlayed(R.raw.hit));
	}

	@Test
	public void aSwapLinesUpBoxesThatExplodeAndFallUntilTheBoardIsEmpty() {
		Game game = new Game(3);
		PlayLayer play = open(game, 3);
		// Level 3: the 2 at row 1, column 2 swaps with the 1 under it, making 2 2 2 on row 0;
		// then the 1s fall into 1 1 1.
		game.drag(play.map.GetObjPosition(9), 0, -30);
		// The move counts as soon as the drag ends, before any frame runs. The dragged type-2 box
		// already sits at cell 2's height.
		assertEquals(1, play.preInfo.nTouchNum);
		assertEquals(play.map.GetObjPosition(2).y, play.boxTouch.sp.getPosition().y, 0);
		assertEquals(2, play.boxTouch.boxType.ordinal());
		// The 120 frames cover both clears; an empty board means all 63 cells read 0.
		game.frames(120);
		assertTrue(play.pBoxArray.isEmpty());
		assertArrayEquals(new int[63], board());
	}

	@Test
	public void aLevelClearedWithinItsMovesIsWonAndDoneOpensTheNextLevel() {
		Game game = new Game(1);
		PlayLayer play = open(game, 1);
		clearLevelOne(game, play);
		// One move is within level 1's allowance of one, so the done panel shows and not the retry
		// one.
		assertTrue(play.spEndDone.getVisible() && play.spDone.getVisible());
		assertFalse(play.spEndAgain.getVisible());
		// Done moves on to level 2, unlocks it in memory and in the saved LevelInfo, and puts a
		// new PlayLayer in place of this one.
		game.tap(play.spDone.getPosition());
		assertEquals(2, Global.nCurLevel);
		assertEquals(2, Global.nLevel);
		assertTrue(game.layer() instanceof PlayLayer && game.layer() != play);
		assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("SharedPref", Context.MODE_PRIVATE)
				.getInt("LevelInfo", 0));
	}

	@Test
	public void aLevelClearedWithTooManyMovesIsLostAndRetryRestartsIt() {
		Game game = new Game(1);
		PlayLayer play = open(game, 1);
		// Up into the empty cell above: the box falls back, and the move counts.
		game.drag(play.map.GetObjPosition(11), 0, 30);
		game.frames(30);
		clearLevelOne(game, play);
		// Two moves are more than level 1's allowance, so the board clears but the retry panel
		// shows.
		assertEquals(2, play.preInfo.nTouchNum);
		assertTrue(play.spEndAgain.getVisible() && play.spAgain.getVisible());
		assertFalse(play.spDone.getVisible());
		game.tap(play.spAgain.getPosition());
		PlayLayer again = (PlayLayer) game.layer();
		assertTrue(again != play);
		assertEquals(1, Global.nCurLevel);
		assertEquals(1, Global.nLevel);
		// Retry builds level 1 again with its three boxes and keeps progress at 1.
		assertEquals(3, again.pBoxArray.size());
	}

	@Test
	public void undoPutsTheBoardBackAsItWasBeforeTheMove() {
		Game game = new Game(1);
		PlayLayer play = open(game, 1);
		int[] before = board();
		// The box moves left from cell 11 to cell 10. It rests on the box at cell 3 there, so
		// nothing falls or clears.
		game.drag(play.map.GetObjPosition(11), -30, 0);
		game.frames(30);
		assertEquals(1, Global.nnMapInfo[10]);
		assertEquals(0, Global.nnMapInfo[11]);
		// The undo control at logical (30, 400) restores both the board and the move count.
		game.tapLogical(30, 400);
		game.frames(30);
		assertArrayEquals(before, board());
		assertEquals(0, play.preInfo.nTouchNum);
	}

	@Test
	public void backReturnsToTheLevelSelectScreen() {
		Game game = new Game(1);
		open(game, 1);
		// The point (30, 450) is near the top left, since y grows upward on the 480-high logical
		// screen.
		game.tapLogical(30, 450);
		assertTrue(game.layer() instanceof LevelLayer);
	}

	@Test
	public void theSoundButtonMutesAndUnmutesMusicAndEffects() {
		Game game = new Game(1);
		PlayLayer play = open(game, 1);
		assertEquals(1.0f, Sounds.music().getLeftVolume(), 0);
		// The sound toggle is at (290, 450). Index 1 is its muted image, and both the music and
		// the effects played after it get volume 0.
		game.tapLogical(290, 450);
		assertTrue(Global.bSoundMute);
		assertEquals(1, play.btSound.getSelectedIndex());
		assertEquals(0.0f, Sounds.music().getLeftVolume(), 0);
		// Cleared so that playback 0 is the effect played next.
		Sounds.effects().clearPlayed();
		SoundManager.sharedSoundManager().playEffect(R.raw.hit);
		assertEquals(0.0f, Sounds.effects().getResourcePlaybacks(R.raw.hit).get(0).leftVolume, 0);
		game.tapLogical(290, 450);
		assertFalse(Global.bSoundMute);
		assertEquals(0, play.btSound.getSelectedIndex());
		assertEquals(1.0f, Sounds.music().getLeftVolume(), 0);
	}

	@Test
	public void theUnlockedLevelOutlivesTheActivity() {
		Game game = new Game(1);
		PlayLayer play = open(game, 1);
		clearLevelOne(game, play);
		game.tap(play.spDone.getPosition());
		// After the activity is destroyed and nLevel is reset in memory, only the saved preference
		// can bring back level 2 when the activity starts again.
		game.controller.pause().stop().destroy();
		Global.nLevel = 1;
		game.start();
		assertEquals(2, Global.nLevel);
		assertEquals(Global.BtnState.btn_normal, ((LevelLayer) game.layer()).pBtnArray.get(1).btnState);
	}
}
