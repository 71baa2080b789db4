/*
 * Checks rules that the game tests rely on. These are the starting board of each level, the round
 * trip from cell to position and back in Map, the move allowance for each range of levels, and
 * that winning an earlier level again keeps the unlocked one.
 */
package com.belvelix.Layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvelix.Object.Map;
import com.belvelix.common.Global;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Test
	public void everyLevelStartsResting_withNoRunOfThree_andAllBoxTypesAreUsed() {
		// A Game starts only so the director and the scale exist before Map reads its sprite
		// sizes.
		new Game(1);
		Map map = new Map();
		Set<Integer> types = new HashSet<Integer>();
		for (int level = 1; level <= Global.MAX_LEVEL_NUM; level++) {
			map.CreatLevel(level, Global.RegionPark.rgn_boston);
			int[] b = Global.nnMapInfo;
			for (int i = 0; i < 63; i++) {
				String at = "level " + level + " cell " + i;
				assertTrue(at, b[i] >= 0 && b[i] <= 6);
				types.add(b[i]);
				if (b[i] == 0)
					continue;
				// Each box must rest on row 0 or on another box, and no row or column of three of
				// one type may start at it.
				assertTrue(at + " floats", i < 7 || b[i - 7] != 0);
				assertFalse(at + " starts a row", i % 7 < 5 && b[i + 1] == b[i] && b[i + 2] == b[i]);
				assertFalse(at + " starts a column", i < 49 && b[i + 7] == b[i] && b[i + 14] == b[i]);
			}
		}
		// Seven values, 0 to 6, so the empty cell and six box types each appear.
		assertEquals(7, types.size());
	}

	@Test
	public void everyCellIsFoundAtItsOwnPosition() {
		new Game(1);
		Map map = new Map();
		for (int i = 0; i < 63; i++)
			assertEquals(i, map.GetObjIndex(map.GetObjPosition(i)));
	}

	@Test
	public void theMoveAllowanceFollowsTheLevelRanges() {
		PlayLayer play = GameTest.open(new Game(1), 1);
		// Both ends of each range are checked: levels 1 to 9 get one move, 10 to 21 two, 22 to 24
		// three, 25 to 36 two and 37 to 48 three.
		int[][] allowances = { { 1, 1 }, { 9, 1 }, { 10, 2 }, { 21, 2 }, { 22, 3 }, { 24, 3 }, { 25, 2 },
				{ 36, 2 }, { 37, 3 }, { 48, 3 } };
		for (int[] allowance : allowances) {
			Global.nCurLevel = allowance[0];
			assertEquals("level " + allowance[0], allowance[1], play.getTouchTotolNum());
		}
	}

	@Test
	public void winningAnEarlierLevelAgainKeepsTheUnlockedLevel() {
		Game game = new Game(5);
		PlayLayer play = GameTest.open(game, 1);
		GameTest.clearLevelOne(game, play);
		game.tap(play.spDone.getPosition());
		assertEquals(2, Global.nCurLevel);
		assertEquals(5, Global.nLevel);
	}
}
