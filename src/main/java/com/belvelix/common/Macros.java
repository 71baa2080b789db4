package com.belvelix.common;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGSize;

/**
 * Screen sizes and node placement. The game is laid out on a logical 320 x 480 portrait screen;
 * nodes are scaled and placed on the real window by m_szScale.
 */
public class Macros
{
	public static final CGSize m_szLogical = CGSize.make(320, 480);
	// Set at startup from the director's window size.
	public static CGSize m_szWindow = CGSize.make(320, 480);
	/**
	 * Stays 1 x 1 until MainActivity sets it from the window size; until then logical units pass
	 * through unchanged.
	 */
	public static CGSize m_szScale = CGSize.make(1, 1);

	public static void CORRECT_SCALE(CCNode node) {
		node.setScaleX(m_szScale.width);
		node.setScaleY(m_szScale.height);
	}

	public static void POSITION_NODE(CCNode node, float x, float y) {
		// x and y are logical. For example, x = 160 on a 720-wide window (scale 2.25) gives 360.
		node.setPosition(x * m_szScale.width, y * m_szScale.height);
	}

	public static void LOCATE_NODE(CCNode node, float x, float y) {
		CORRECT_SCALE(node);
		POSITION_NODE(node, x, y);
	}

	public static void LOCATE_NODE_CENTER(CCNode node) {
		// The logical centre, 160 x 240.
		LOCATE_NODE(node, m_szLogical.width / 2, m_szLogical.height / 2);
	}

	public static void LOCATE_NODE_CENTER(CCNode parent, CCNode node) {
		LOCATE_NODE_CENTER(node);
		parent.addChild(node);
	}

	public static float LOGICAL_TO_REAL_Y(float y) {
		return y * m_szScale.height;
	}

	public static void REPLACE_LAYER(CCLayer current, CCLayer next) {
		// The next layer gets a fresh scene of its own.
		CCScene scene = CCScene.node();
		scene.addChild(next);
		CCDirector.sharedDirector().replaceScene(scene);
	}
}
