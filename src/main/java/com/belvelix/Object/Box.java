/*
 * Wraps one box sprite on a layer. The constructor picks the image from the box type, scales it,
 * adds it at depth Global.Z_BOX, and records its bounding rectangle, a point just under its bottom
 * edge and its index; removeCache takes the sprite off the layer.
 */
package com.belvelix.Object;

import com.belvelix.common.Global;
import com.belvelix.common.Macros;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class Box {
	public CCLayer spLayer;
	public Map pMap;
	public Global.BoxType boxType;
	public Global.BoxState boxState;
	public CCSprite sp;
	public CGPoint rCurrentPos;
	public CGPoint rPrePos;
	public CGPoint posD;
	public boolean bF;
	public CGRect recSp;
	public CGPoint posL;
	public CGPoint posR;
	public int nTime;
	public int nCurIndex;

	/**
	 * Indexed by boxType.ordinal() - 1, so ordinal 1 maps to blac_box.png and ordinal 6 to
	 * red_box.png; ordinal 0 has no entry.
	 */
	String[] strBoxName = new String[] { "blac_box.png", "blue_box.png",
			"brown_box.png", "flame_box.png", "gray_box.png", "red_box.png" };

	public Box() {

	}

	public Box(CCLayer parent, Global.BoxType type, Global.BoxState state, CGPoint pos, int curIndex) {
		spLayer = parent;
		boxType = type;
		rCurrentPos = pos;
		// After this, both fields hold the same CGPoint object as pos.
		rPrePos = rCurrentPos;
		boxState = state;
		bF = false;
		sp = CCSprite.sprite(strBoxName[boxType.ordinal() - 1]);
		Macros.CORRECT_SCALE(sp);
		sp.setPosition(rCurrentPos);
		spLayer.addChild(sp, Global.Z_BOX);
		recSp = sp.getBoundingBox();
		// One unit below the bottom edge, scaled: with content height 40 and scale 1, y is 21
		// below the centre.
		posD = CGPoint.make(sp.getPosition().x, sp.getPosition().y - (sp.getContentSize().height/2 + 1)* Macros.m_szScale.height);
		nTime = 0;
		nCurIndex = curIndex;
	}

	public void removeCache() {
		spLayer.removeChild(sp, true);
	}
}
