/*
 * Runs one level of a falling-box matching puzzle on a grid whose cell values live in the shared
 * Global.nnMapInfo array, with one Box sprite in pBoxArray per non-zero cell. A touch picks a box
 * and its four neighbours, and a drag then swaps it with a neighbour or slides it into an empty
 * cell, counting one move. Each frame, draw drops boxes under gravity, rebuilds nnMapInfo from box
 * positions and, once nothing moves, clears runs of three equal cells with explosions. preInfo
 * keeps one board snapshot per move count so Undo can rebuild the boxes, and the level ends on an
 * empty board or the move cap.
 */
package com.belvelix.Layer;

import android.view.MotionEvent;

import com.zenvario.R;
import com.belvelix.Object.Box;
import com.belvelix.Object.Explosion;
import com.belvelix.Object.Map;
import com.belvelix.common.Global;
import com.belvelix.common.Macros;
import com.belvelix.common.SharedPref;
import com.belvelix.common.SoundManager;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.menus.CCMenuItemToggle;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;

public class PlayLayer extends CCLayer {

	CCSprite spBackground;
	CCSprite spCrossprotect;
	CCSprite spSound;
	CCSprite spBack;
	CCSprite spAgain;
	CCSprite spDone;
	
	CCSprite spEndAgain;
	CCSprite spEndDone;
	
	CGRect recSound;
	
	CCMenuItemImage itemBack;
	CCMenuItemImage itemUndo;
	CCMenuItemToggle btSound;
	CCMenu menu;
	
	/**
	 * Live boxes; each Box carries nCurIndex, its grid cell, which searchBox and getBoxs match
	 * against.
	 */
	ArrayList<Box> pBoxArray;
	ArrayList<Explosion> pExpArray;
	
	/**
	 * Holds the result of getBoxs and keeps the last box found between calls.
	 */
	Box pTmpBox;
	/**
	 * Set in commonTouchBegan and read by moveBoxs; a null neighbour means the cell on that side
	 * is empty or off the board.
	 */
	Box boxTouch;	
	Box boxLeft;
	Box boxRight;
	Box boxUp;
	Box boxDown;
	
	Map map;
	
	/**
	 * Counts frames spent in the search state; searchBox runs when it reaches 4 modulo 5, then it
	 * is reset.
	 */
	int nT;
	int nSound;
	
	/**
	 * Scratch values for writeMapInfoTouch, held as fields rather than locals.
	 */
	int ntmpMapIndex;
	int ntmpBoxType;
	int nBoxTypeOfTouchBox;
	/**
	 * Cell of the touched box, or -1 when the last touch hit no box.
	 */
	int nMapIndexOfTouchBox;
	
	// the board is 7 columns by 9 rows
	int[] nSearchMapInfo = new int[Global.MAX_MAPINDEX];
	
	Global.GameState gameState;
	CGPoint posTouchStart;
	/**
	 * True when no drag is armed: drawBox gravity runs only then, and moveBoxs sets it back after
	 * one move so a single drag makes at most one move.
	 */
	boolean bTouchEnd;
	boolean bF;
	/**
	 * Set when the 47-move cap is hit; draw and commonTouchBegan then treat the level as over even
	 * with boxes left.
	 */
	boolean bMoveLimitReached;
	
	CCSprite spLevelTitle;
	CCSprite spLevelNum;
	
	CCSprite spTouchNum;
	CCSprite spTotolNum;
	CCSprite spTouchNumTitle;
	
	int nTotolTouchNum;
	
	/**
	 * Per-frame slide offsets for the level title and the move counter, in logical units scaled by
	 * m_szScale.
	 */
	int nLevelStepY;
	int nTouchStepY;

	boolean bUndo;
	
    /**
     * Drag threshold in logical units; with a scale of 1.5 a drag must exceed 3 pixels along its
     * dominant axis.
     */
    public final int MOVE_MARGIN	= 2;
    
	/**
	 * nMemInfo[k] holds the board after k moves and nTouchNum is the move count; slot 0 is the
	 * starting board.
	 */
	Global.MemoryTouchInfo preInfo = new Global.MemoryTouchInfo();

    /**
     * Builds the scene, creates the level board through Map.CreatLevel, which fills
     * Global.nnMapInfo, then makes one box per filled cell and records snapshot 0.
     */
    public PlayLayer() {    	
    	super();
    	this.setIsTouchEnabled(true);
    	
		SoundManager.sharedSoundManager().playMusic(R.raw.collectstar);
    	
    	spBack = CCSprite.sprite("boston.png");
    	Macros.LOCATE_NODE_CENTER(spBack);
    	addChild(spBack, Global.Z_BACK);
    	
    	spBackground = CCSprite.sprite("grnd.png");
    	spBackground.setAnchorPoint(0.0f, 0.0f);
    	Macros.LOCATE_NODE(spBackground, 0.0f, 0.0f);
    	addChild(spBackground, Global.Z_BACKGROUND);
    	
    	spCrossprotect = CCSprite.sprite("crosspiece.png");
    	Macros.LOCATE_NODE(spCrossprotect, Macros.m_szLogical.width / 2.0f, spCrossprotect.getContentSize().height / 2.0f + spBackground.getContentSize().height - 2.0f);
    	addChild(spCrossprotect, Global.Z_CROSSPROTECT);

    	// Publishes the ground height in real pixels through Global for other code to read.
    	Global.rGndHigh = Macros.LOGICAL_TO_REAL_Y(spBackground.getContentSize().height);
    	
    	itemBack = CCMenuItemImage.item("btnBack.png", "btnBack.png", this, "onMenu");
		Macros.LOCATE_NODE(itemBack, 30, 450);
		itemUndo = CCMenuItemImage.item("Undo.png", "Undo.png", this, "onMenu");
		Macros.LOCATE_NODE(itemUndo, 30, 400);
		
		btSound = CCMenuItemToggle.item(this, "selSound", CCMenuItemImage.item("btnSoundOn.png", "btnSoundOn.png"), CCMenuItemImage.item("btnSoundOff.png", "btnSoundOff.png"));
		Macros.LOCATE_NODE(btSound, 290, 450);
		// Toggle index 1 is the muted image, so the button matches the saved mute flag.
		btSound.setSelectedIndex(Global.bSoundMute?1:0);

		menu = CCMenu.menu(itemBack, itemUndo, btSound);
		menu.setPosition(0, 0);
		addChild(menu, Global.Z_OTHER);
    	    	
    	pBoxArray = new ArrayList<Box>();    	 
    	   	
    	pExpArray = new ArrayList<Explosion>();    	   		
    	
    	map = new Map();
    	map.CreatLevel(Global.nCurLevel, Global.RegionPark.rgn_boston);
    	
    	for(int i = 0; i < Global.MAX_MAPINDEX; ++i) {
    		
    		if(Global.nnMapInfo[i] != 0) {
	    		// Every box starts in state_down at its cell's position; gravity in drawBox
	    		// settles it from there.
	    		Box boxs = new Box(this, map.GetBoxType(Global.nnMapInfo[i]), Global.BoxState.state_down, map.GetObjPosition(i), i);
	    		pBoxArray.add(boxs);
    		}    		   		
    		
    		// Copies every cell, empty ones included, so undo to 0 restores the exact starting
    		// board.
    		preInfo.nMemInfo[0][i] = Global.nnMapInfo[i];
    	}
    	
    	nT = 0;
    	bTouchEnd = true;
    	bUndo = false;
    	preInfo.nTouchNum = 0;
    	
    	spLevelTitle = CCSprite.sprite("level.png");
    	spLevelTitle.setScaleX(Macros.m_szScale.width);
    	spLevelTitle.setScaleY(Macros.m_szScale.height);
    	nLevelStepY = 0;
    	// Starts 30 logical units above the top edge; updateLevelTitlePosition slides it down each
    	// frame.
    	spLevelTitle.setPosition(Macros.m_szWindow.width / 2.0f - 30 * Macros.m_szScale.width, Macros.m_szWindow.height + (30 - nLevelStepY) * Macros.m_szScale.height);
    	addChild(spLevelTitle, Global.Z_OTHER);
    	    	
    	String strLevelNum = String.format("num%d.png", Global.nCurLevel);
    	spLevelNum = CCSprite.sprite(strLevelNum);
    	spLevelNum.setScaleX(Macros.m_szScale.width);
    	spLevelNum.setScaleY(Macros.m_szScale.height);
    	spLevelNum.setPosition(Macros.m_szWindow.width / 2.0f + 30 * Macros.m_szScale.width, Macros.m_szWindow.height + (30 - nLevelStepY) * Macros.m_szScale.height);
    	addChild(spLevelNum, Global.Z_OTHER);
    	
    	// The counter shows the number of the move about to be made, so a fresh level shows 1.
    	String strTouchNum = String.format("num%d.png", preInfo.nTouchNum + 1);   	
    	spTouchNum = CCSprite.sprite(strTouchNum);
    	spTouchNum.setScaleX(Macros.m_szScale.width);
    	spTouchNum.setScaleY(Macros.m_szScale.height);
    	nTouchStepY = 0;
    	spTouchNum.setPosition(Macros.m_szWindow.width / 2.0f - 50 * Macros.m_szScale.width, nTouchStepY * Macros.m_szScale.height);
    	addChild(spTouchNum, Global.Z_OTHER);
        
    	// Allowance of moves for this level; using more than this loses the level.
    	nTotolTouchNum = getTouchTotolNum();
        
    	String strTotolNum = String.format("num%d.png", nTotolTouchNum);
    	spTotolNum = CCSprite.sprite(strTotolNum);
    	spTotolNum.setScaleX(Macros.m_szScale.width);
    	spTotolNum.setScaleY(Macros.m_szScale.height);
    	spTotolNum.setPosition(Macros.m_szWindow.width / 2.0f + 50 * Macros.m_szScale.width, nTouchStepY * Macros.m_szScale.height);
    	addChild(spTotolNum, Global.Z_OTHER);   	
    	
    	spTouchNumTitle = CCSprite.sprite("moveof.png");
    	spTouchNumTitle.setScaleX(Macros.m_szScale.width);
    	spTouchNumTitle.setScaleY(Macros.m_szScale.height);
    	spTouchNumTitle.setPosition(Macros.m_szWindow.width / 2.0f, nTouchStepY * Macros.m_szScale.height);
    	addChild(spTouchNumTitle, Global.Z_OTHER);
    	
    	// Must run here: draw, onMenu and commonTouchBegan call setVisible on these sprites on
    	// every frame and touch.
    	this.installend();
    	
    	bMoveLimitReached = false;
    }   
        
    /**
     * Flips the global mute flag and sets music and effect volumes together to 1 or 0, keeping the
     * toggle image in step.
     */
    public void selSound(Object sender) {
		Global.bSoundMute = !Global.bSoundMute;
		if (!Global.bSoundMute) {
			btSound.setSelectedIndex(0);
			SoundManager.sharedSoundManager().setSoundVolume(1.0f);
			SoundManager.sharedSoundManager().setEffectVolume(1.0f);		
    	}
		else {
			btSound.setSelectedIndex(1);
			SoundManager.sharedSoundManager().setSoundVolume(0.0f);
			SoundManager.sharedSoundManager().setEffectVolume(0.0f);	
		}
    }
    
    /**
     * Returns true as soon as one non-zero cell is found; an empty board ends the level in draw.
     */
    public boolean hasBoxOnBoard() {
    	boolean bBoxOnBoard;
    	bBoxOnBoard = false;
		
    	for(int i = 0; i < Global.MAX_MAPINDEX; ++i) {
			if(Global.nnMapInfo[i] != 0) {
				bBoxOnBoard = true;
				break;
			}
		}
    	
    	return bBoxOnBoard;
    }
    
    /**
     * Called once per frame: the step grows by 10, so y = window height + (30 - step) * scale.
     * With a 480-high window and scale 1, y runs 500, 490, … and at step 70 would be 440, so it is
     * clamped to 450 from the seventh frame on.
     */
    public void updateLevelTitlePosition() {
    	nLevelStepY += 10;
    	spLevelTitle.setPosition(Macros.m_szWindow.width / 2.0f - Macros.m_szScale.width * 30, Macros.m_szWindow.height + (30 - nLevelStepY) * Macros.m_szScale.height);
    	spLevelNum.setPosition(Macros.m_szWindow.width / 2.0f + Macros.m_szScale.width * 30, Macros.m_szWindow.height + (30 - nLevelStepY) * Macros.m_szScale.height);
    	if (spLevelTitle.getPosition().y < 450 * Macros.m_szScale.height) {
    		spLevelTitle.setPosition(Macros.m_szWindow.width / 2.0f - Macros.m_szScale.width * 30, 450 * Macros.m_szScale.height);
    		spLevelNum.setPosition(Macros.m_szWindow.width / 2.0f + Macros.m_szScale.width * 30, 450 * Macros.m_szScale.height);
    	}    	
    }

    /**
     * Called every frame; the counter sprite is recreated from the current count each time so undo
     * and new moves show at once, and the row rises 5 units per frame until it is clamped at one
     * sixteenth of the window height.
     */
    public void updateTouchNumPosition() {
   	
	nTouchStepY += 5;
    		   	
	if(spTouchNum != null) {
		this.removeChild(spTouchNum, true);
		spTouchNum = null;
	}
	
	// Past 47 the count is pinned and the Retry button is shown.
	if (preInfo.nTouchNum > 47) {
		preInfo.nTouchNum = 47;
		spAgain.setVisible(true);
	}
	else {
		String strTouchNum = String.format("num%d.png", preInfo.nTouchNum + 1);
    	spTouchNum = CCSprite.sprite(strTouchNum);
    	spTouchNum.setScaleX(Macros.m_szScale.width);
    	spTouchNum.setScaleY(Macros.m_szScale.height);
    	spTouchNum.setPosition(Macros.m_szWindow.width / 2.0f, nTouchStepY * Macros.m_szScale.height);
    	addChild(spTouchNum, Global.Z_OTHER);
	}
    	    	
    	if((spDone != null || spAgain != null) && (spDone.getVisible() || spAgain.getVisible())) {
    		spTouchNum.setVisible(false);
    	}
    		
    	spTotolNum.setPosition(Macros.m_szWindow.width / 2.0f + Macros.m_szScale.width * 50, nTouchStepY * Macros.m_szScale.height);
    	spTouchNumTitle.setPosition(Macros.m_szWindow.width / 2.0f, nTouchStepY * Macros.m_szScale.height);
    	if (spTouchNumTitle.getPosition().y > Macros.m_szWindow.height / 16.0f) {
    		spTouchNumTitle.setPosition(Macros.m_szWindow.width / 2.0f, Macros.m_szWindow.height / 16.0f);
    		spTouchNum.setPosition(Macros.m_szWindow.width / 2.0f, Macros.m_szWindow.height / 16.0f);
    		spTotolNum.setPosition(Macros.m_szWindow.width / 2.0f + Macros.m_szScale.width * 50, Macros.m_szWindow.height / 16.0f);
    	}    	
    	
    	// Turns the row yellow once the next move would exceed the allowance: with an allowance of
    	// 2, after two moves 2 + 1 > 2.
    	if (preInfo.nTouchNum + 1 > nTotolTouchNum) {
    		spTotolNum.setColor(ccColor3B.ccYELLOW);
    		spTouchNum.setColor(ccColor3B.ccYELLOW);
    		spTouchNumTitle.setColor(ccColor3B.ccYELLOW);
    	}
    	else {
    		spTotolNum.setColor(ccColor3B.ccWHITE);
    		spTouchNum.setColor(ccColor3B.ccWHITE);
    		spTouchNumTitle.setColor(ccColor3B.ccWHITE);
    	}
    }
    
    /**
     * Maps the current level to its move allowance by range; level 23 gives 3, level 30 gives 2,
     * and any level outside 1 to 48 gives 0.
     */
    public int getTouchTotolNum() {
    	int nTotol = 0;
    	if (Global.nCurLevel >= 1 && Global.nCurLevel <= 9) {
    		nTotol = 1;
    	}
    	if (Global.nCurLevel >= 10 && Global.nCurLevel <= 21) {
    		nTotol = 2;
    	}
    	if (Global.nCurLevel >= 22 && Global.nCurLevel <= 24) {
    		nTotol = 3;
    	}
    	if (Global.nCurLevel >= 25 && Global.nCurLevel <= 36) {
    		nTotol = 2;
    	}
    	if (Global.nCurLevel >= 37 && Global.nCurLevel <= 48) {
    		nTotol = 3;
    	}
    	return nTotol;
    }
    
	public void onMenu(Object sender) {
		if(sender == itemBack) {
			SoundManager.sharedSoundManager().playEffect(R.raw.hit);
			// Leaving through REPLACE_LAYER triggers onExit, which saves the unlocked level.
			Macros.REPLACE_LAYER(this, new LevelLayer());
		}
		if(sender == itemUndo) {
			
			SoundManager.sharedSoundManager().playEffect(R.raw.hit);
			
			bMoveLimitReached = false;
			bUndo = true;
		
			// After the level has ended, Undo rewinds to snapshot 0, restarting the level;
			// otherwise it steps back one move, never below 0.
			if(spAgain.getVisible() || spDone.getVisible()) {
				preInfo.nTouchNum = 0;
			}
			else {
				if(preInfo.nTouchNum < 1)
					preInfo.nTouchNum = 0;
				else
					preInfo.nTouchNum--;
			}
			
			// Restores the board and rebuilds all boxes; switching to game_move lets gravity and
			// the next search run on the restored board.
			readMemoryInfo(preInfo.nTouchNum);
			gameState = Global.GameState.game_move;
			
			bTouchEnd = true;
			bUndo = false;
			
			spEndAgain.setVisible(false);
			spEndDone .setVisible(false);
			
			spAgain.setVisible(false);
			spDone.setVisible(false);
			
			if(spTotolNum != null) {
				spTotolNum.setVisible(true);
			}			
			
			if(spTouchNum != null) {
				spTouchNum.setVisible(true);
			}
			
			if(spTouchNumTitle != null) {
				spTouchNumTitle.setVisible(true);
			}			
		}
	}
	
    /**
     * Copies the board into slot nTouch; slot 0 is never overwritten, so it always stays the
     * starting board saved by the constructor. Callers write before incrementing the count, so
     * each slot ends up holding the board as it stood at that count.
     */
    public void writeMemoryInfo(int nTouch) {
    	
    	if(nTouch != 0) {
    		for(int i = 0; i < Global.MAX_MAPINDEX; ++i) {
        		preInfo.nMemInfo[nTouch][i] = Global.nnMapInfo[i];        		
        	}
    		
    	}
    }
    
    /**
     * Restores the board from slot nTouch, drops every current box sprite and creates fresh boxes
     * at their cells' grid positions.
     */
    public void readMemoryInfo(int nTouch) {
    	Box boxs;
    	
		for(int i = 0; i < Global.MAX_MAPINDEX; ++i) {		     
			Global.nnMapInfo[i] = preInfo.nMemInfo[nTouch][i];		 
		}
		for(int i = 0; i < pBoxArray.size(); ++i) {
			boxs = pBoxArray.get(i);
			if(boxs != null) {
	    			boxs.removeCache();	    			
	    	}
		}
		pBoxArray.clear();
		
		for(int i = 0; i < Global.MAX_MAPINDEX; ++i) {    		
    		if(Global.nnMapInfo[i] != 0) {
	    		boxs = new Box(this, map.GetBoxType(Global.nnMapInfo[i]), Global.BoxState.state_down, map.GetObjPosition(i), i);
	    		pBoxArray.add(boxs);
    		}
    	} 
    }

	/**
	 * One gravity step per frame. posD is the point just under a box's bottom edge; while that
	 * point is above the ground, the box falls 10 scaled units, otherwise it is snapped to rest on
	 * the ground.
	 */
	public void drawBox() {
		Box pBox;
		Box pBoxs;
		
		for(int i = 0; i < pBoxArray.size(); ++i) {
			
			pBox = pBoxArray.get(i);
			if(pBox != null) {
				
				pBox.recSp = pBox.sp.getBoundingBox();
				pBox.posD = CGPoint.ccp(pBox.sp.getPosition().x, pBox.sp.getPosition().y - (pBox.sp.getContentSize().height / 2.0f + 1.0f) * Macros.m_szScale.height);
								
				if(!CGRect.containsPoint(spBackground.getBoundingBox(), pBox.posD) && !(pBox.posD.y <= (pBox.sp.getContentSize().height / 2.0f + spBackground.getContentSize().height) * Macros.m_szScale.height)) {					
					pBox.sp.setPosition(pBox.sp.getPosition().x, (pBox.sp.getPosition().y - 10.0f * Macros.m_szScale.height));					
				}
				else {
					pBox.sp.setPosition(pBox.sp.getPosition().x, (pBox.sp.getContentSize().height / 2.0f + spBackground.getContentSize().height) * Macros.m_szScale.height);					
				}
				
				// Index minus 7 is the cell directly below, so row numbers grow upward; a box
				// whose probe point reaches the box below snaps back to its own cell position.
				for(int j = 0; j < pBoxArray.size(); ++j) {
					pBoxs = pBoxArray.get(j);
					if(pBoxs != null) {
						if(pBox.nCurIndex != pBoxs.nCurIndex) {					
							if(pBox.nCurIndex - 7 == pBoxs.nCurIndex) {
								if(CGRect.containsPoint(pBoxs.recSp, pBox.posD)) {
									pBox.sp.setPosition(map.GetObjPosition(pBox.nCurIndex));
									pBox.rCurrentPos = pBox.sp.getPosition();
				    				pBox.nCurIndex = map.GetObjIndex(pBox.rCurrentPos);
								}
							}
						}
					}
				} 			     	    		
			}
		}
		
		// nCurIndex is taken from rCurrentPos before that is refreshed, so it reflects last
		// frame's position; bF marks boxes that moved since the previous frame and drives the
		// state choice in draw.
		for(int i = 0; i < pBoxArray.size(); ++i) {
			pBox = pBoxArray.get(i);
			if(pBox != null) {
				
				pBox.nCurIndex = map.GetObjIndex(pBox.rCurrentPos);
				pBox.rCurrentPos = pBox.sp.getPosition();
				
				if(pBox.rCurrentPos.y == pBox.rPrePos.y && pBox.rCurrentPos.x == pBox.rPrePos.x) {
					pBox.bF = false;
				}
				else {
					pBox.bF = true;
				}
				pBox.rPrePos = pBox.rCurrentPos;
			}
		}
	}
	
	/**
	 * Marks n and the two cells to its right when all three hold the same type. The caller passes
	 * only columns 0 to 4, so the run never wraps: for n = 12 (column 5), cell 14 would be column
	 * 0 of the next row.
	 */
	public void horizonObj(int n) {
		if(Global.nnMapInfo[n] == Global.nnMapInfo[n + 1] && Global.nnMapInfo[n] == Global.nnMapInfo[n + 2]) {
			nSearchMapInfo[n] = 1;
			nSearchMapInfo[(n + 1)] = 1;
			nSearchMapInfo[(n + 2)] = 1;			
		}
	}
	
	/**
	 * Marks n and the two cells above it when all three match; the caller limits n below 49 so n +
	 * 14 stays on the board.
	 */
	public void verticalObj(int n) {
		 if(Global.nnMapInfo[n] == Global.nnMapInfo[n + 7] && Global.nnMapInfo[n] == Global.nnMapInfo[n + 14]) {
			nSearchMapInfo[n] = 1;
			nSearchMapInfo[(n + 7)] = 1;
			nSearchMapInfo[(n + 14)] = 1;			
		}
	}

	/**
	 * Clears the marks, then tests every non-empty cell for a horizontal and a vertical run;
	 * overlapping tests let a run of four or a cross be marked whole. Each marked cell's box
	 * explodes at its position and is removed, and the cell is emptied.
	 */
	public void searchBox() {
		Box pBoxs;
		Explosion pExp;
		
		for(int i = 0; i < Global.MAX_MAPINDEX; ++i)
			nSearchMapInfo[i] = 0;

		for(int i = 0; i < Global.MAX_MAPINDEX; ++i) {
			
			if(Global.nnMapInfo[i] != 0) {
		
				// Empty cells are skipped, so runs of three empty cells are never marked.
				if((i % 7) < 5)
					this.horizonObj(i);
				
				if(i < 49)
					this.verticalObj(i);
			}		
		}
		
		for(int i = 0; i < Global.MAX_MAPINDEX; ++i) {
			
			if(nSearchMapInfo[i] == 1) {
				for(int j = 0; j < pBoxArray.size(); ++j) {
					pBoxs = pBoxArray.get(j);
					if(pBoxs != null) {
						if(i == pBoxs.nCurIndex) {						
							pExp = new Explosion(this, pBoxs.sp.getPosition());
							pExpArray.add(pExp);
							pBoxs.removeCache();
							pBoxArray.remove(pBoxs);
						}
					}
				}
				nSearchMapInfo[i] = 0;
				Global.nnMapInfo[i] = 0;
			}
		}
	}
		
	/**
	 * Creates the lose and win banners near the bottom and the Retry and Done buttons at the
	 * centre, all hidden; their visibility is what the touch and undo code later test.
	 */
	public void installend() {
		spEndAgain = CCSprite.sprite("tryagain.png");
		spEndAgain.setScaleX(Macros.m_szScale.width);
		spEndAgain.setScaleY(Macros.m_szScale.height);
		spEndAgain.setPosition(Macros.m_szWindow.width / 2.0f, Macros.m_szWindow.height / 14.0f);		
		addChild(spEndAgain, Global.Z_OTHER);
	
		spEndDone = CCSprite.sprite("excell.png");
		spEndDone.setScaleX(Macros.m_szScale.width);
		spEndDone.setScaleY(Macros.m_szScale.height);
		spEndDone.setPosition(Macros.m_szWindow.width / 2.0f, Macros.m_szWindow.height / 14.0f);
		addChild(spEndDone, Global.Z_OTHER);
		
		spAgain = CCSprite.sprite("btnRetry.png");
		spAgain.setScaleX(Macros.m_szScale.width);
		spAgain.setScaleY(Macros.m_szScale.height);
		spAgain.setPosition(Macros.m_szWindow.width / 2.0f, Macros.m_szWindow.height / 2.0f);		
		addChild(spAgain, Global.Z_OTHER);
	
		spDone = CCSprite.sprite("Done.png");
		spDone.setScaleX(Macros.m_szScale.width);
		spDone.setScaleY(Macros.m_szScale.height);
		spDone.setPosition(Macros.m_szWindow.width / 2.0f, Macros.m_szWindow.height / 2.0f);
		addChild(spDone, Global.Z_OTHER);
    	
		spEndAgain.setVisible(false);
		spEndDone .setVisible(false);
		
		spAgain.setVisible(false);
    	spDone.setVisible(false);
	}
	
    @Override
    public void draw(GL10 gl) {
    	Box pBox;
    	Explosion pExp;
    	
    	bF = false;
    	
    	// The level is over when the board is empty, or when the move cap set bMoveLimitReached.
    	// The level is won only if the moves used do not exceed the allowance.
    	if(!hasBoxOnBoard() || bMoveLimitReached) {
    		
    		// Using more moves than the allowance shows the lose banner and Retry; otherwise the
    		// win banner and Done show and the unlocked level is saved.
    		if(preInfo.nTouchNum > nTotolTouchNum) {
    			spEndAgain.setVisible(true);
    			spAgain.setVisible(true);
    		}
    		else {
    			spEndDone.setVisible(true);
    			spDone.setVisible(true);    			

    			SharedPref.putValue("LevelInfo", Global.nLevel);
    		}
    		
    		if(spTotolNum != null) {
    			spTotolNum.setVisible(false);
    		}
    		
			if(spTouchNum != null) {
				spTouchNum.setVisible(false);
			}
			
			if(spTouchNumTitle != null) {
				spTouchNumTitle.setVisible(false);
			}			
    	}
    	
    	// Undo is offered only after at least one move.
    	if(preInfo.nTouchNum == 0) {
			itemUndo.setVisible(false);
		}
		else {
			itemUndo.setVisible(true);
		}
    	
    	// While boxes move, gravity runs only when no drag is armed, then nnMapInfo is rebuilt
    	// from box positions.
    	if(gameState == Global.GameState.game_move) {
	    	if(bTouchEnd) {
	    		drawBox();
	    	}
	    	writeMapInfoTouch();
    	} 
    	
    	// Any box that moved this frame keeps the layer in game_move; if every box is still the
    	// state becomes game_search, and an empty list leaves the state unchanged.
    	for(int i = 0; i < pBoxArray.size(); ++i) {  	
    		pBox = pBoxArray.get(i);
    		if(pBox != null) {
	    		if(pBox.bF) {	    			
	    			gameState = Global.GameState.game_move;
	    			break;
	    		}
	    		else {
	    			gameState = Global.GameState.game_search;
	    		}
    		}
    	}

    	if(gameState == Global.GameState.game_search) {		
    		
    		++nT;
    		
			// Matches are cleared on the fourth frame counted in the search state, giving falling
			// boxes time to settle; the board is snapshotted first, then searched and rebuilt.
			if(nT % 5 == 4) {

				gameState = Global.GameState.game_move;
				
				writeMemoryInfo(preInfo.nTouchNum);

	    		searchBox();

	    		writeMapInfoTouch();	    			    	
	    		
				nT = 0;
			} 
			
    	}
    	
    	// Each explosion animates one step; finished ones are removed and i is stepped back so the
    	// next one is not skipped.
    	for(int i = 0; i < pExpArray.size(); ++i) {
    		pExp = pExpArray.get(i);
    		if(pExp != null){
    			pExp.drawExp();
    			if(!pExp.isAble()){
    				pExp.removeCache();
    				pExpArray.remove(pExp);
    				--i;
    			}
    		}    		
    	}   	   	   

    	// The title and counter are repositioned every frame, after all board updates.
    	this.updateLevelTitlePosition();
    	this.updateTouchNumPosition();   	
	}
    
    /**
     * Rebuilds nnMapInfo from box positions: each cell gets the boxType ordinal of the box whose
     * rCurrentPos maps to it, or 0 when none does. If two boxes map to one cell, the later one in
     * the list wins.
     */
    public void writeMapInfoTouch() {
    	Box pBox;
    	
    	for(int i = 0; i < Global.MAX_MAPINDEX; ++i) {
    		
			Global.nnTemp[i] = 0;
			
			for(int j = 0; j < pBoxArray.size(); ++j) {
				
				pBox = pBoxArray.get(j);
				
				if(pBox != null) {				
					
					ntmpMapIndex = map.GetObjIndex(pBox.rCurrentPos);
					ntmpBoxType = pBox.boxType.ordinal();
		    		
		    		if(i == ntmpMapIndex) {				    			
		    			Global.nnTemp[i] = ntmpBoxType; 				    			
		    		}
				}
			}			
			
    		Global.nnMapInfo[i] = Global.nnTemp[i];
		}
    }
    
    /**
     * Linear search for the box whose nCurIndex equals nIndex, returned through pTmpBox.
     */
    public Box getBoxs(int nIndex) {
    	
    	Box pBoxs;
    	
    	for(int i = 0; i < pBoxArray.size(); ++i) {			
			pBoxs = pBoxArray.get(i);
			
			if(pBoxs != null) {
				
				if(nIndex == pBoxs.nCurIndex) {
					pTmpBox = pBoxs;
					break;
				}
			}   		
    	}
    	
    	return pTmpBox;
    }

    /**
     * The four tests are exclusive, since each needs its own axis to dominate and its own sign, so
     * one call makes at most one move. For dx = -10 and dy = 3 at scale 1, only the left branch
     * fires.
     */
    public void moveBoxs(CGPoint pos) {
    	CGPoint tmpPos;
    	int tmpIndex;
    	
		if(((int)(pos.x - posTouchStart.x)) < 0 && Math.abs((int)(pos.x - posTouchStart.x)) > Macros.m_szScale.width * MOVE_MARGIN && Math.abs((int)(pos.x - posTouchStart.x)) > Math.abs((int)(pos.y - posTouchStart.y))) {
    		
			writeMemoryInfo(preInfo.nTouchNum);
    		
			// With a neighbour, the two boxes trade sprite positions and cells. Without one, the
			// touched box moves into the empty cell, or stays in its own cell at the board edge,
			// and gravity takes over.
			if(boxLeft != null) {				
    			
    			tmpPos = boxTouch.sp.getPosition();
    			boxTouch.sp.setPosition(boxLeft.sp.getPosition());
    			boxLeft.sp.setPosition(tmpPos);
    			
    			tmpIndex = boxTouch.nCurIndex;
    			boxTouch.nCurIndex = boxLeft.nCurIndex;
    			boxLeft.nCurIndex = tmpIndex;    			
    			
    		} 
    		else {    			
    			if(nMapIndexOfTouchBox % 7 > 0) {
    				
    				boxTouch.sp.setPosition(map.GetObjPosition(nMapIndexOfTouchBox - 1));    				
    			}
    			else {
    				boxTouch.sp.setPosition(map.GetObjPosition(nMapIndexOfTouchBox));    				
    			}    			
    		}
    		// Disarms the drag so further move events do nothing until the next touch; the count
    		// rises after the pre-move snapshot.
    		bTouchEnd = true;
    		++preInfo.nTouchNum;
    	}
		
    	if(((int)(pos.x - posTouchStart.x)) > 0 && Math.abs((int)(pos.x - posTouchStart.x)) > Macros.m_szScale.width * MOVE_MARGIN && Math.abs((int)(pos.x - posTouchStart.x)) > Math.abs((int)(pos.y - posTouchStart.y))) {
    		
    		writeMemoryInfo(preInfo.nTouchNum);
    		
    		if(boxRight != null) {
    			
    			tmpPos = boxTouch.sp.getPosition();
    			boxTouch.sp.setPosition(boxRight.sp.getPosition());
    			boxRight.sp.setPosition(tmpPos);
    			
    			tmpIndex = boxTouch.nCurIndex;
    			boxTouch.nCurIndex = boxRight.nCurIndex;
    			boxRight.nCurIndex = tmpIndex;    			
    			
    		} 
    		else {    			
    			if(nMapIndexOfTouchBox % 7 < 6) {
    				
    				boxTouch.sp.setPosition(map.GetObjPosition(nMapIndexOfTouchBox + 1));    				
    			}
    			else {
    				boxTouch.sp.setPosition(map.GetObjPosition(nMapIndexOfTouchBox));    				
    			}
    		}
    		bTouchEnd = true;
    		++preInfo.nTouchNum;
    	}
    	
    	if(((int)(pos.y - posTouchStart.y)) < 0 && Math.abs((int)(pos.y - posTouchStart.y)) > Macros.m_szScale.height * MOVE_MARGIN && Math.abs((int)(pos.y - posTouchStart.y)) > Math.abs((int)(pos.x - posTouchStart.x))) {
    		
    		writeMemoryInfo(preInfo.nTouchNum);
    		
    		if(boxDown != null) {
    			
    			tmpPos = boxTouch.sp.getPosition();
    			boxTouch.sp.setPosition(boxDown.sp.getPosition());
    			boxDown.sp.setPosition(tmpPos);
    			
    			tmpIndex = boxTouch.nCurIndex;
    			boxTouch.nCurIndex = boxDown.nCurIndex;
    			boxDown.nCurIndex = tmpIndex;   			    			
    			
    		} 
    		else {    			
    			// Index above 6 means the box is not on the bottom row, so the cell below exists.
    			if(nMapIndexOfTouchBox > 6) {
    				
    				boxTouch.sp.setPosition(map.GetObjPosition(nMapIndexOfTouchBox - 7));    				
    			}
    			else {
    				boxTouch.sp.setPosition(map.GetObjPosition(nMapIndexOfTouchBox));    				
    			}
    		}
    		bTouchEnd = true;
    		++preInfo.nTouchNum;
    	}
    	
    	if(((int)(pos.y - posTouchStart.y)) > 0 && Math.abs((int)(pos.y - posTouchStart.y)) > Macros.m_szScale.height * MOVE_MARGIN && Math.abs((int)(pos.y - posTouchStart.y)) > Math.abs((int)(pos.x - posTouchStart.x))) {
    		
    		writeMemoryInfo(preInfo.nTouchNum);
    		
    		if(boxUp != null) {
    			
    			tmpPos = boxTouch.sp.getPosition();
    			boxTouch.sp.setPosition(boxUp.sp.getPosition());
    			boxUp.sp.setPosition(tmpPos);
    			
    			tmpIndex = boxTouch.nCurIndex;
    			boxTouch.nCurIndex = boxUp.nCurIndex;
    			boxUp.nCurIndex = tmpIndex;
    			    			
    		} 
    		else {    			
    			// Index below 56 means the box is not on the top row.
    			if(nMapIndexOfTouchBox < 56) {
    				
    				boxTouch.sp.setPosition(map.GetObjPosition(nMapIndexOfTouchBox + 7));    				
    			}
    			else {
    				boxTouch.sp.setPosition(map.GetObjPosition(nMapIndexOfTouchBox));    				
    			}
    		}
    		bTouchEnd = true;
    		++preInfo.nTouchNum;
    	}
    	
    	// Runs on every move event, even when no branch fired, so nnMapInfo tracks the new
    	// positions at once.
    	writeMapInfoTouch();
    }
    
	/**
	 * When the level is over, only Retry and Done respond. Otherwise it finds the touched box
	 * through recSp, which drawBox refreshes each frame, arms the drag and caches the four
	 * neighbours for moveBoxs.
	 */
	public boolean commonTouchBegan(CGPoint touchPoint) {
		Box pBoxs;
		
		if(!hasBoxOnBoard() || bMoveLimitReached) {
			
			if(spAgain.getVisible() && CGRect.containsPoint(spAgain.getBoundingBox(), touchPoint)) {
				Macros.REPLACE_LAYER(this, new PlayLayer());
			}
			
			if(spDone.getVisible() && CGRect.containsPoint(spDone.getBoundingBox(), touchPoint)) {
				// Done raises the unlocked level only when advancing past it: at current 5 and
				// unlocked 5, both become 6 and are saved; at current 3 and unlocked 5, only the
				// current level moves to 4.
				if(Global.nCurLevel + 1 > Global.nLevel) {
					++Global.nCurLevel;
					Global.nLevel = Global.nCurLevel;

					SharedPref.putValue("LevelInfo", Global.nLevel);
				}
				else {
					++Global.nCurLevel;
				}
				Macros.REPLACE_LAYER(this, new PlayLayer());
			}
		
			return true;
		}
		
		nMapIndexOfTouchBox = -1;
		nBoxTypeOfTouchBox = 0;
	
		for(int i = 0; i < pBoxArray.size(); ++i) {
			
			pBoxs = pBoxArray.get(i);
			
			if(pBoxs != null) {
				if((CGRect.containsPoint(pBoxs.recSp, touchPoint))) {
					
					// At 47 moves the count is pinned and the level is forced to end as a loss
					// through bMoveLimitReached.
					if(preInfo.nTouchNum > 46) {
						preInfo.nTouchNum = 46;
						bMoveLimitReached = true;
						spEndAgain.setVisible(true);
						spAgain.setVisible(true);
						if(spTotolNum != null) {
			    			spTotolNum.setVisible(false);
			    		}
						if(spTouchNum != null) {
			    			spTouchNum.setVisible(false);
						}
						if(spTouchNumTitle != null) {
			    			spTouchNumTitle.setVisible(false);
						}
					}
					
					// Restarts the move counter's slide from the bottom of the screen.
					nTouchStepY = 0;
					
					writeMemoryInfo(preInfo.nTouchNum);
					
					// Arms moveBoxs and pauses gravity in drawBox while the finger is down.
					bTouchEnd = false;

					posTouchStart = touchPoint;
					
					nMapIndexOfTouchBox = map.GetObjIndex(pBoxs.rCurrentPos);
					nBoxTypeOfTouchBox = pBoxs.boxType.ordinal();
					
					boxTouch = pBoxs;
					
					// Column checks stop left and right lookups from wrapping into the next row; a
					// neighbour is looked up only if its cell is non-empty.
					if(nMapIndexOfTouchBox % 7 != 0) {
						if(Global.nnMapInfo[nMapIndexOfTouchBox - 1] != 0) {
							boxLeft = this.getBoxs(nMapIndexOfTouchBox - 1);
						}
						else {
							boxLeft = null;
						}
					}
					else {
						boxLeft = null;
					}
					
					if(nMapIndexOfTouchBox % 7 != 6) {
						if(Global.nnMapInfo[nMapIndexOfTouchBox + 1] != 0) {
							boxRight = this.getBoxs(nMapIndexOfTouchBox + 1);
						}
						else {
							boxRight = null;
						}
					}
					else {
						boxRight = null;
					}
					
					if(nMapIndexOfTouchBox + 7 < Global.MAX_MAPINDEX) {
						if(Global.nnMapInfo[nMapIndexOfTouchBox + 7] != 0) {
							boxUp = this.getBoxs(nMapIndexOfTouchBox + 7);
						}
						else {
							boxUp = null;
						}
					}
					else {
						boxUp = null;
					}
					
					if(nMapIndexOfTouchBox > 6) {
						if(Global.nnMapInfo[nMapIndexOfTouchBox - 7] != 0) {
							boxDown = this.getBoxs(nMapIndexOfTouchBox - 7);
						}
						else {
							boxDown = null;
						}
					}
					else {
						boxDown = null;
					}
					break;
				}
			}
		}
		return true;
	}
	
    /**
     * Drags are ignored unless a box was touched and no move has yet been made in this touch.
     */
    public boolean commonTouchMove(CGPoint touchPoint) {
    	
    	if(!bTouchEnd) {
    		moveBoxs(touchPoint);
    	}
		return true;
	}
	
	/**
	 * Re-enables gravity once the finger lifts.
	 */
	public boolean commonTouchEnd(CGPoint touchPoint) {

		bTouchEnd = true;

		return true;
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// Screen coordinates run from the top-left; convertToGL turns them into the bottom-left
		// origin that the sprite bounds use.
		CGPoint touchPoint = CGPoint.make(event.getX(), event.getY());
		touchPoint = CCDirector.sharedDirector().convertToGL(touchPoint);
		if (!this.commonTouchBegan(touchPoint)) {
			return super.ccTouchesBegan(event);
		}
		return super.ccTouchesBegan(event);
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		CGPoint touchPoint = CGPoint.make(event.getX(), event.getY());
		touchPoint = CCDirector.sharedDirector().convertToGL(touchPoint);
		if (!this.commonTouchMove(touchPoint)) {
			return super.ccTouchesBegan(event);
		}
		return super.ccTouchesBegan(event);
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {		
		CGPoint touchPoint = CGPoint.make(event.getX(), event.getY());
		touchPoint = CCDirector.sharedDirector().convertToGL(touchPoint);
		if (!this.commonTouchEnd(touchPoint)) {
			return super.ccTouchesBegan(event);
		}
		return super.ccTouchesBegan(event);
	}
	
	/**
	 * Saves the unlocked level whenever the layer leaves the scene, including Back, Retry and
	 * Done.
	 */
	@Override
	public void onExit() {
		SharedPref.putValue("LevelInfo", Global.nLevel);
		super.onExit();
	}
}
