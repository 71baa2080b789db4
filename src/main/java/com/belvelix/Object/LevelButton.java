/*
 * Builds a level button from two sprites on a layer. The background is red for the current level
 * and blue otherwise, tinted gray when locked. The overlay shows num<level>.png, or key.png when
 * locked. recSp is the tap rectangle, and move shifts both sprites and rebuilds it so hit tests
 * follow the button as the level screen pages.
 */
package com.belvelix.Object;

import com.belvelix.common.Global;
import com.belvelix.common.Macros;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;

public class LevelButton {
	CCLayer m_Layer;
	CGPoint pos;
	public Global.BtnState btnState;
	CCSprite spBtn;
	CCSprite spBtnNum;
	public CGRect recSp;
	public int nBtnLevel;

	public LevelButton() {
		
	}
	
	public LevelButton(CCLayer layer, CGPoint point, Global.BtnState state, int nbtnLevel) {
		m_Layer = layer;
		pos = point;
		btnState = state;

		String strBtn;
		if (btnState == Global.BtnState.btn_enable)
			strBtn = "btnBlue.png";
		else if (btnState == Global.BtnState.btn_normal)
			strBtn = "btnRed.png";
		else
			strBtn = "btnBlue.png";
		spBtn = CCSprite.sprite(strBtn);
		Macros.CORRECT_SCALE(spBtn);
		spBtn.setPosition(pos);
		m_Layer.addChild(spBtn, Global.Z_OTHER);

		// Centred on the position, with content size times Macros.m_szScale: a 60x60 image at
		// (100,200) with scale 1 gives origin (70,170) and size 60x60.
		recSp = CGRect.make(spBtn.getPosition().x - spBtn.getContentSize().width / 2 * Macros.m_szScale.width, 
			spBtn.getPosition().y - spBtn.getContentSize().height / 2 * Macros.m_szScale.height, 
			spBtn.getContentSize().width  * Macros.m_szScale.width, spBtn.getContentSize().height * Macros.m_szScale.height);
		
		String strBtnName = null;
		if (btnState != Global.BtnState.btn_disable) {
			strBtnName = String.format("num%d.png", nbtnLevel);
		}
		if (btnState == Global.BtnState.btn_disable) {
			spBtn.setColor(ccColor3B.ccGRAY);
			strBtnName = "key.png";
		}
		spBtnNum = CCSprite.sprite(strBtnName);
		Macros.CORRECT_SCALE(spBtnNum);
		spBtnNum.setPosition(pos);
		m_Layer.addChild(spBtnNum, Global.Z_OTHER);
		// Replaces the CORRECT_SCALE result so the key icon draws at 0.3 of the screen scale.
		if (btnState == Global.BtnState.btn_disable) {
			spBtnNum.setScaleX(Macros.m_szScale.width * 0.3f);
			spBtnNum.setScaleY(Macros.m_szScale.height * 0.3f);
		}

		nBtnLevel = nbtnLevel;
	}

	public void move(CGPoint position) {
		pos = position;
		spBtn.setPosition(pos);
		spBtnNum.setPosition(pos);
		// Same formula as the constructor; without this the old rectangle would keep taking taps
		// after a move.
		recSp = CGRect.make(spBtn.getPosition().x
				- spBtn.getContentSize().width / 2 * Macros.m_szScale.width,
				spBtn.getPosition().y
						- spBtn.getContentSize().height / 2
						* Macros.m_szScale.height, spBtn.getContentSize().width
						* Macros.m_szScale.width, spBtn.getContentSize().height
						* Macros.m_szScale.height);
	}
}
