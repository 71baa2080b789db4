// Stand-in for the cocos2d-android engine (not served by any registry here): a menu, a layer that
// takes the touches that begin on one of its visible items and activates the item when the touch
// ends on it.
package org.cocos2d.menus;

import android.view.MotionEvent;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class CCMenu extends CCLayer {
	private CCMenuItem touched;

	public static CCMenu menu(CCMenuItem... items) {
		CCMenu menu = new CCMenu();
		for (CCMenuItem item : items)
			menu.addChild(item);
		menu.setIsTouchEnabled(true);
		return menu;
	}

	/** The visible item under a point given in the window's coordinates, or null. */
	public CCMenuItem itemForTouch(CGPoint point) {
		CGPoint local = CGPoint.make(point.x - getPosition().x, point.y - getPosition().y);
		for (CCNode child : getChildren())
			if (child.getVisible() && CGRect.containsPoint(child.getBoundingBox(), local))
				return (CCMenuItem) child;
		return null;
	}

	private CCMenuItem itemForTouch(MotionEvent event) {
		return itemForTouch(CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(), event.getY())));
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		touched = itemForTouch(event);
		return true;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		if (touched != null && touched == itemForTouch(event))
			touched.activate();
		touched = null;
		return true;
	}
}
