// Stand-in for the cocos2d-android engine (not served by any registry here): a sprite, sized
// from the PNG of its name in the app's assets. It draws nothing.
package org.cocos2d.nodes;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class CCSprite extends CCNode {
	/** Image sizes by name, read once: the game makes sprites anew every frame. */
	private static final HashMap<String, CGSize> sizes = new HashMap<String, CGSize>();

	private ccColor3B color = ccColor3B.ccWHITE;

	public static CCSprite sprite(String name) {
		if (!sizes.containsKey(name)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			try (InputStream in = CCDirector.sharedDirector().getActivity().getAssets().open(name)) {
				BitmapFactory.decodeStream(in, null, options);
			} catch (IOException e) {
				throw new IllegalArgumentException("no image " + name, e);
			}
			sizes.put(name, CGSize.make(options.outWidth, options.outHeight));
		}
		CCSprite sprite = new CCSprite();
		sprite.contentSize = sizes.get(name);
		return sprite;
	}

	/**
	 * Only stores the colour; the real sprite tints its drawing with it.
	 */
	public void setColor(ccColor3B color) {
		this.color = color;
	}
}
