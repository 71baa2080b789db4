package com.belvelix.Layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvelix.common.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startShowsTheLevelsFollowingTheSavedProgress() {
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
}
