// Stand-in for the cocos2d-android engine (not served by any registry here): a scene, the root
// of the tree the director runs.
package org.cocos2d.layers;

import org.cocos2d.nodes.CCNode;

public class CCScene extends CCNode {
	public static CCScene node() {
		return new CCScene();
	}
}
