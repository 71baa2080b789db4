// Stand-in for the cocos2d-android engine (not served by any registry here): a menu item, which
// calls the public method named by its selector on its target, with itself as the argument.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCNode;

public class CCMenuItem extends CCNode {
	Object target;
	String selector;

	void activate() {
		if (target == null)
			return;
		try {
			target.getClass().getMethod(selector, Object.class).invoke(target, this);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(selector, e);
		}
	}
}
