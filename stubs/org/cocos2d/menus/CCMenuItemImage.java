// Stand-in for the cocos2d-android engine (not served by any registry here): a menu item shown by
// an image, sized from its normal one.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCSprite;

public class CCMenuItemImage extends CCMenuItem {
	public static CCMenuItemImage item(String normal, String selected) {
		return item(normal, selected, null, null);
	}

	public static CCMenuItemImage item(String normal, String selected, Object target, String selector) {
		CCMenuItemImage item = new CCMenuItemImage();
		CCSprite image = CCSprite.sprite(normal);
		item.addChild(image);
		item.contentSize = image.getContentSize();
		item.target = target;
		item.selector = selector;
		return item;
	}
}
