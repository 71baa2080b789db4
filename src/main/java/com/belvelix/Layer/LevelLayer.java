/*
 * Builds a level-select screen: a background, a dark mask panel, two grenade sprites that act as
 * page indicators, and one LevelButton per level in a four-column grid. The first 24 levels sit on
 * the first page and the rest one window width to the right. A horizontal drag sets bRight or
 * bLeft. Each draw frame then slides the mask by rX until it clamps at plus or minus 160*fx,
 * shifts the indicator scales through rSc, and re-anchors every button to the mask's x. Releasing
 * on an unlocked button while no slide runs stores its level in Global.nCurLevel and swaps in
 * PlayLayer.
 */
package com.belvelix.Layer;

import android.view.MotionEvent;

import com.zenvario.R;
import com.belvelix.Object.LevelButton;
import com.belvelix.common.Global;
import com.belvelix.common.Macros;
import com.belvelix.common.SoundManager;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class LevelLayer extends CCLayer {
	CCSprite spBackground;
	CCSprite spMask;
	float fx;
	float fy;

	/**
	 * Indicator balance, kept between 0 and 0.1: spCom1 gets 0.1 - rSc extra scale and spCom2 gets
	 * rSc, so 0 enlarges spCom1 and 0.1 enlarges spCom2.
	 */
	float rSc;
	CCSprite spCom1;
	CCSprite spCom2;

	/**
	 * Slide direction, set by commonTouchMove and read each frame by draw; while both are false
	 * the mask is still and buttons accept taps.
	 */
	boolean bRight;
	boolean bLeft;

	/**
	 * Distance the mask slides per frame, a twentieth of the window width.
	 */
	float rX;
	int nTime;

	ArrayList<LevelButton> pBtnArray;
	/**
	 * Set on touch down and used by commonTouchMove as the origin of the drag, so a began event
	 * must come before any move.
	 */
	CGPoint posTouchStart;
	float rCalculator;

	public LevelLayer() {
		// Volume stays at zero here until a level is picked with sound unmuted, when
		// commonTouchEnd plays the hit effect and sets it to 1.0.
		SoundManager.sharedSoundManager().setSoundVolume(0);

		spBackground = CCSprite.sprite("Background.png");
		Macros.LOCATE_NODE_CENTER(this, spBackground);

		spMask = CCSprite.sprite("bk_drark.png");
		Macros.LOCATE_NODE_CENTER(this, spMask);

		// Starting at 0 makes spCom1 the larger indicator, matching the first page.
		rSc = 0.0f;
		fx = Macros.m_szScale.width;
		fy = Macros.m_szScale.height;
		spCom1 = CCSprite.sprite("exp_grenade1.png");
		spCom1.setScaleX((0.1f - rSc) + fx * 0.2f);
		spCom1.setScaleY((0.1f - rSc) + fy * 0.2f);
		Macros.POSITION_NODE(spCom1, Macros.m_szLogical.width / 2 - 20,
				Macros.m_szLogical.height / 19);
		addChild(spCom1, 1);

		spCom2 = CCSprite.sprite("exp_grenade1.png");
		spCom2.setScaleX(rSc + fx * 0.2f);
		spCom2.setScaleY(rSc + fy * 0.2f);
		Macros.POSITION_NODE(spCom2, Macros.m_szLogical.width / 2 + 20,
				Macros.m_szLogical.height / 19);
		addChild(spCom2, 1);

		rX = (Macros.m_szWindow.width / 20);
		nTime = 0;
		rCalculator = 0;

		pBtnArray = new ArrayList<LevelButton>();
		for (int i = 0; i < Global.MAX_LEVEL_NUM; i++) {
			// The three tests cover every case, so btn is never left null; with Global.nLevel at
			// 3, levels 1 and 2 are btn_enable, level 3 is btn_normal and level 4 onward
			// btn_disable.
			Global.BtnState btn = null;
			if (i + 1 == Global.nLevel)
				btn = Global.BtnState.btn_normal;
			if (i + 1 < Global.nLevel)
				btn = Global.BtnState.btn_enable;
			if (i + 1 > Global.nLevel)
				btn = Global.BtnState.btn_disable;

			CGPoint posLevel;
			// Column is (i%4)+1 in fifths of the width and row is (i/4)+1 in sevenths of the
			// height down from the top; i = 5 gives column 2, row 2, so x = mask.x - W/2 + 2W/5
			// and y = H - 2H/7.
			if (i >= 0 && i < 24) {
				int nColumn = (i % 4) + 1;
				posLevel = CGPoint
						.make(
								spMask.getPosition().x
										- (Macros.m_szWindow.width / 2)
										+ Macros.m_szWindow.width / 5 * nColumn,
								Macros.m_szWindow.height
										- Macros.m_szWindow.height / 7
										* ((i / 4) + 1));
			} else {
				// Levels past 24 restart the rows at the top and add one window width, so i = 29
				// lands at column 2, row 2 on the second page.
				posLevel = CGPoint
						.make(
								spMask.getPosition().x
										- (Macros.m_szWindow.width / 2)
										+ Macros.m_szWindow.width / 5
										* ((i % 4) + 1) + Macros.m_szWindow.width,
								Macros.m_szWindow.height
										- Macros.m_szWindow.height / 7
										* (((i - 24) / 4) + 1));
			}
			LevelButton pLevel = new LevelButton(this, posLevel, btn, i + 1);
			pBtnArray.add(pLevel);
		}

		setIsTouchEnabled(true);
	}

	/**
	 * Recomputes each button's position from the mask's current x with the same grid formula as
	 * the constructor and moves it there, which also rebuilds its tap rectangle.
	 */
	void updatePosBtn() {
		for (int i = 0; i < Global.MAX_LEVEL_NUM; i++) {
			Global.BtnState btn = null;
			if (i + 1 == Global.nLevel)
				btn = Global.BtnState.btn_normal;
			if (i + 1 < Global.nLevel)
				btn = Global.BtnState.btn_enable;
			if (i + 1 > Global.nLevel)
				btn = Global.BtnState.btn_disable;

			if (i >= 0 && i < 24) {
				int nColumn = (i % 4) + 1;
				// Skips indices beyond the buttons that were created.
				if (i < pBtnArray.size()) {
					CGPoint posLevel = CGPoint.make(spMask.getPosition().x
							- (Macros.m_szWindow.width / 2)
							+ Macros.m_szWindow.width / 5 * nColumn,
							Macros.m_szWindow.height
									- Macros.m_szWindow.height / 7
									* ((i / 4) + 1));
					LevelButton pBtn = pBtnArray.get(i);
					if (pBtn != null)
						pBtn.move(posLevel);
				}
			}
			if (i >= 24 && i < Global.MAX_LEVEL_NUM) {
				if (i < pBtnArray.size()) {
					CGPoint posLevel = CGPoint.make(spMask.getPosition().x
							- (Macros.m_szWindow.width / 2)
							+ Macros.m_szWindow.width / 5 * ((i % 4) + 1)
							+ Macros.m_szWindow.width, Macros.m_szWindow.height
							- Macros.m_szWindow.height / 7
							* (((i - 24) / 4) + 1));
					LevelButton pBtn = pBtnArray.get(i);
					if (pBtn != null)
						pBtn.move(posLevel);
				}
			}
		}
	}

	@Override
	public void draw(GL10 gl) {
		// Sliding right stops at 160*fx and clears both flags, ending the slide; rSc steps down by
		// 0.02 toward 0 so spCom1 grows.
		if (bRight) {
			spMask.setPosition(spMask.getPosition().x + rX, spMask.getPosition().y);
			if (spMask.getPosition().x > 160 * fx) {
				spMask.setPosition(160 * fx, spMask.getPosition().y);
				bRight = false;
				bLeft = false;
			}
			// The scales are set from rSc before this frame's step, so they show the value left by
			// the previous frame.
			if (rSc >= 0) {
				spCom1.setScaleX((0.1f - rSc) + fx * 0.2f);
				spCom1.setScaleY((0.1f - rSc) + fy * 0.2f);
				spCom2.setScaleX(rSc + fx * 0.2f);
				spCom2.setScaleY(rSc + fy * 0.2f);
			}
			rSc -= 0.02f;
			if (rSc <= 0.0f)
				rSc = 0.0f;
		}
		// Mirror of the right slide: the mask stops at -160*fx and rSc steps up by 0.02 toward 0.1
		// so spCom2 grows.
		if (bLeft) {
			spMask.setPosition(spMask.getPosition().x - rX, spMask.getPosition().y);
			if (spMask.getPosition().x < (-160) * fx) {
				spMask.setPosition(-160 * fx, spMask.getPosition().y);
				bRight = false;
				bLeft = false;
			}
			if (rSc <= 0.1f) {
				spCom1.setScaleX((0.1f - rSc) + fx * 0.2f);
				spCom1.setScaleY((0.1f - rSc) + fy * 0.2f);
				spCom2.setScaleX(rSc + fx * 0.2f);
				spCom2.setScaleY(rSc + fy * 0.2f);
			}
			rSc += 0.02f;
			if (rSc >= 0.1f)
				rSc = 0.1f;
		}
		 // Runs every frame, even while the mask is still, so the buttons always follow it.
		 updatePosBtn();
	}

	boolean commonTouchBegan(CGPoint touchPoint) {
		posTouchStart = touchPoint;

		return true;
	}

	boolean commonTouchMove(CGPoint touchPoint) {
		// The drag is measured from the touch start, not from the last move: beyond 10*fx either
		// way picks a direction, and coming back within that band stops the slide wherever the
		// mask is.
		if (touchPoint.x - posTouchStart.x > 10 * fx) {
			bRight = true;
			bLeft = false;
		} else if (touchPoint.x - posTouchStart.x < -10 * fx) {
			bLeft = true;
			bRight = false;
		} else if (Math.abs((int) (touchPoint.x - posTouchStart.x)) <= 10 * fx) {
			bRight = false;
			bLeft = false;
		}
		rCalculator = 0;
		return true;
	}

	boolean commonTouchEnd(CGPoint touchPoint) {
		// A tap counts only when it lands inside a button's recSp, no slide is running and the
		// button is not locked.
		for (int i = 0; i < pBtnArray.size(); i++) {
			LevelButton pBtn = pBtnArray.get(i);
			if (pBtn != null)
				if (CGRect.containsPoint(pBtn.recSp, touchPoint) && !bRight
						&& !bLeft
						&& pBtn.btnState != Global.BtnState.btn_disable) {

					if (!Global.bSoundMute) {
						SoundManager.sharedSoundManager().playEffect(
								R.raw.hit);
						SoundManager.sharedSoundManager().setSoundVolume(1.0f);
					}
					// The chosen level is stored before the new PlayLayer is created and replaces
					// this layer.
					Global.nCurLevel = pBtn.nBtnLevel;
					Macros.REPLACE_LAYER(this, new PlayLayer());

				}
		}
		return true;
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// Touch coordinates arrive with the origin at the top left; convertToGL flips them into
		// the bottom-left space that sprite positions and recSp use.
		CGPoint touchPoint = CGPoint.make(event.getX(), event.getY());
		touchPoint = CCDirector.sharedDirector().convertToGL(touchPoint);
		return commonTouchBegan(touchPoint) ? super.ccTouchesBegan(event)
				: super.ccTouchesBegan(event);
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		CGPoint touchPoint = CGPoint.make(event.getX(), event.getY());
		touchPoint = CCDirector.sharedDirector().convertToGL(touchPoint);
		return commonTouchMove(touchPoint) ? super.ccTouchesBegan(event)
				: super.ccTouchesBegan(event);
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		CGPoint touchPoint = CGPoint.make(event.getX(), event.getY());
		touchPoint = CCDirector.sharedDirector().convertToGL(touchPoint);
		return commonTouchEnd(touchPoint) ? super.ccTouchesBegan(event)
				: super.ccTouchesBegan(event);
	}
}
