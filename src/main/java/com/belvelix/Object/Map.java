package com.belvelix.Object;

import com.belvelix.common.Global;
import com.belvelix.common.Macros;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * The board's cells on the screen and each level's starting board. Cells are indexed row * 7 +
 * column, with row 0 resting on the ground.
 */
public class Map {
	public static final int COLUMNS = 7;
	public static final int ROWS = 9;

	/**
	 * Each level's starting board drawn as it shows, top row first and row 0 last. A digit is a
	 * Global.BoxType ordinal, 0 for an empty cell; rows above the last drawn one are empty.
	 */
	static final String[][] LEVELS = {
		{ "0000100", "0001100" },
		{ "0000200", "0020220" },
		{ "0120000", "2211000" },
		{ "0000430", "0000340", "0000340" },
		{ "0020000", "0050000", "5520220" },
		{ "0066010", "0611011" },
		{ "0112300", "1223300" },
		{ "0005000", "0003000", "0003000", "0054400", "0043500" },
		{ "0000200", "0040620", "4420266" },
		{ "0020100", "0010122" },
		{ "0005300", "0035355" },
		{ "0000600", "0020660", "0660220" },
		{ "0001300", "0013100", "2022300" },
		{ "0550500", "0664644" },
		{ "0000050", "0000050", "0000130", "0113353" },
		{ "0000400", "0004644", "0602622" },
		{ "0011230", "1123223" },
		{ "0110000", "4434000", "1323220" },
		{ "4000000", "5000000", "5600000", "6600000", "5443303" },
		{ "0001000", "0562610", "5655221" },
		{ "0001000", "0003100", "0304410", "3322420" },
		{ "0000020", "0031010", "0313220" },
		{ "0002400", "0024600", "4424606" },
		{ "0000500", "0000350", "0101630", "0106563" },
		{ "0000040", "0000030", "0000030", "0001420", "0112243" },
		{ "0506000", "0503220", "5332660" },
		{ "0056600", "0544100", "0561411" },
		{ "0010000", "1231404", "2123304" },
		{ "0004000", "0353000", "0534200", "5224220" },
		{ "0000006", "0000001", "0055336", "5533611" },
		{ "0030000", "0014400", "0142330", "1252550" },
		{ "0005000", "0056000", "3346200", "4435622" },
		{ "0000406", "0004516", "0005142", "0051226" },
		{ "0030000", "0020000", "0025000", "0053000", "0524040", "0311014" },
		{ "0030000", "0226000", "2665000", "3351511" },
		{ "0060400", "6264340", "2525533" },
		{ "0100000", "1230440", "1223340" },
		{ "0022000", "0053620", "3353566" },
		{ "0000046", "0112116", "0221464" },
		{ "0500000", "0301000", "0533000", "0512100", "0244240" },
		{ "3030000", "4040000", "3554000", "5662622" },
		{ "0000050", "0000010", "0050510", "0220345", "0233414" },
		{ "1000000", "3300500", "1404655", "1303466" },
		{ "0000030", "0660020", "1516020", "5156233" },
		{ "0003010", "0626010", "5542330", "6452410" },
		{ "0000030", "0204060", "0125030", "0442550", "0161630" },
		{ "0030100", "0550600", "0330200", "0415600", "0441622" },
		{ "0003000", "0006200", "0004120", "0515542", "0331664" },
	};

	CGSize boxSize;
	float groundHeight;

	public Map() {
		boxSize = CCSprite.sprite("blac_box.png").getContentSize();
		groundHeight = CCSprite.sprite("grnd.png").getContentSize().height;
	}

	public void CreatLevel(int level, Global.RegionPark region) {
		// Levels count from 1. Level 0, or a number past LEVELS.length, throws
		// ArrayIndexOutOfBoundsException.
		String[] rows = LEVELS[level - 1];
		// Every cell is cleared first. Rows above the drawn ones, and boxes left from an earlier
		// level, end up empty.
		for (int i = 0; i < Global.MAX_MAPINDEX; ++i) {
			Global.nnMapInfo[i] = 0;
		}
		for (int r = 0; r < rows.length; ++r) {
			for (int c = 0; c < COLUMNS; ++c) {
				// Row r is drawn top first, so it lands on board row rows.length - 1 - r. In level
				// 1, "0001100" fills cells 3 and 4 of row 0, and "0000100" fills cell 11 (row 1,
				// column 4).
				Global.nnMapInfo[(rows.length - 1 - r) * COLUMNS + c] = rows[r].charAt(c) - '0';
			}
		}
	}

	public Global.BoxType GetBoxType(int n) {
		// n must be a BoxType ordinal; any other value throws ArrayIndexOutOfBoundsException.
		return Global.BoxType.values()[n];
	}

	/**
	 * The centre of cell i in window pixels. The columns stand side by side around the middle of
	 * the screen, and row 0 half a box over the ground, where PlayLayer.drawBox lands a box.
	 */
	public CGPoint GetObjPosition(int i) {
		// COLUMNS / 2 is integer division, giving 3, so column 3 sits centred on the middle. On
		// the 320-wide logical screen, column 0's centre is at 160 - 3 * box width. Logical units
		// are scaled to window pixels last.
		float x = Macros.m_szLogical.width / 2.0f + (i % COLUMNS - COLUMNS / 2) * boxSize.width;
		float y = boxSize.height / 2.0f + groundHeight + (i / COLUMNS) * boxSize.height;
		return CGPoint.make(x * Macros.m_szScale.width, y * Macros.m_szScale.height);
	}

	/**
	 * The cell that holds a point in window pixels, or -1 off the board.
	 */
	public int GetObjIndex(CGPoint point) {
		// COLUMNS / 2.0f is 3.5, because the board's left edge lies three and a half boxes left of
		// the middle. Math.floor, unlike a cast, turns a point just left of the board into -1
		// rather than 0, so it counts as off the board.
		int column = (int) Math.floor((point.x / Macros.m_szScale.width - Macros.m_szLogical.width / 2.0f) / boxSize.width + COLUMNS / 2.0f);
		// Rows are measured from the top of the ground, so a point below it gives a negative row.
		int row = (int) Math.floor((point.y / Macros.m_szScale.height - groundHeight) / boxSize.height);
		if (column < 0 || column >= COLUMNS || row < 0 || row >= ROWS) {
			return -1;
		}
		return row * COLUMNS + column;
	}
}
