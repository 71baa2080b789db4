// Stand-in for the cocos2d-android engine (not served by any registry here): a menu item that
// shows one of its items, and the next one each time it is tapped.
package org.cocos2d.menus;

public class CCMenuItemToggle extends CCMenuItem {
	private CCMenuItem[] items;
	private int selectedIndex;

	public static CCMenuItemToggle item(Object target, String selector, CCMenuItem... items) {
		CCMenuItemToggle toggle = new CCMenuItemToggle();
		toggle.target = target;
		toggle.selector = selector;
		toggle.items = items;
		for (CCMenuItem item : items)
			toggle.addChild(item);
		toggle.setSelectedIndex(0);
		return toggle;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
		for (int i = 0; i < items.length; i++)
			items[i].setVisible(i == index);
		contentSize = items[index].getContentSize();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	void activate() {
		setSelectedIndex((selectedIndex + 1) % items.length);
		super.activate();
	}
}
