/*
 * Shows a frame-by-frame explosion at a fixed spot, from exp_time_bomb1.png to exp_time_bomb8.png.
 * Each drawExp call advances the frame, removes the current sprite and adds the next one at the
 * same position, scale and depth. isAble turns false once frame 8 is on screen. removeCache
 * detaches the sprite, after which drawExp only advances the counter.
 */
package com.belvelix.Object;

import com.zenvario.R;
import com.belvelix.common.Global;
import com.belvelix.common.Macros;
import com.belvelix.common.SoundManager;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class Explosion {
	CCLayer m_Parent;
	int nIndex;
	CCSprite sp;
	String g_ExpFileName = "exp_time_bomb%d.png";
	int g_nExpFile = 8;

	public Explosion(CCLayer pParent, CGPoint ptPos) {
		m_Parent = pParent;
		nIndex = 1;
		String strName = String.format(g_ExpFileName, nIndex);
		sp = CCSprite.sprite(strName);
		// Drawn at 0.3 of the screen scale on each axis.
		sp.setScaleX(Macros.m_szScale.width * 0.3f);
		sp.setScaleY(Macros.m_szScale.height * 0.3f);
		sp.setPosition(ptPos);
		sp.setColor(ccColor3B.ccWHITE);
		m_Parent.addChild(sp, Global.Z_EXPLOSION);
	}

	public void drawExp() {
		nIndex++;
		// The bomb sound plays once, on the second call, when frame 3 appears.
		if (nIndex == 3) {
			SoundManager.sharedSoundManager().playEffect(R.raw.bomb3);
		}
		if (sp != null) {
			// The position is read before removal so the new frame takes the old one's place.
			CGPoint rt = sp.getPosition();
			m_Parent.removeChild(sp, true);
			sp = null;
			String strName = String.format(g_ExpFileName, nIndex);
			sp = CCSprite.sprite(strName);
			sp.setScaleX(Macros.m_szScale.width * 0.3f);
			sp.setScaleY(Macros.m_szScale.height * 0.3f);
			sp.setPosition(rt);
			sp.setColor(ccColor3B.ccWHITE);
			m_Parent.addChild(sp, Global.Z_EXPLOSION);
		}
	}

	public boolean isAble() {
		return nIndex != g_nExpFile;
	}

	public void removeCache() {
		if (sp != null) {
			m_Parent.removeChild(sp, true);
			sp = null;
		}
	}
}
