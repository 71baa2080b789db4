// Stand-in for the cocos2d-android engine (not served by any registry here): the director. It
// runs one scene, calls draw on its visible nodes every 1/60 s on the main looper, and hands the
// view's touches to the scene's touch-enabled layers. It renders nothing.
package org.cocos2d.nodes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCDirector {
	private static final CCDirector director = new CCDirector();

	private Activity activity;
	private CGSize winSize = CGSize.make(0, 0);
	private CCScene runningScene;
	private Handler handler;
	private List<CCLayer> touchTargets = new ArrayList<CCLayer>();

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(this, 1000 / 60);
			((CCNode) runningScene).visit(null);
		}
	};

	public static CCDirector sharedDirector() {
		return director;
	}

	public void attachInView(View view) {
		activity = (Activity) view.getContext();
		DisplayMetrics metrics = view.getResources().getDisplayMetrics();
		winSize = CGSize.make(metrics.widthPixels, metrics.heightPixels);
	}

	public Activity getActivity() {
		return activity;
	}

	public CGSize winSize() {
		return CGSize.make(winSize.width, winSize.height);
	}

	/** From the view's coordinates, y down, to the engine's, y up. */
	public CGPoint convertToGL(CGPoint point) {
		return CGPoint.make(point.x, winSize.height - point.y);
	}

	public CCScene getRunningScene() {
		return runningScene;
	}

	public void runWithScene(CCScene scene) {
		runningScene = scene;
		if (handler != null)
			handler.removeCallbacks(frame);
		handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(frame, 1000 / 60);
	}

	/**
	 * Here the swap is immediate and the new scene gets no onEnter. cocos2d swaps on its next
	 * frame and calls onEnter on the new scene.
	 */
	public void replaceScene(CCScene scene) {
		CCScene old = runningScene;
		runningScene = scene;
		touchTargets = new ArrayList<CCLayer>();
		old.onExit();
	}

	/**
	 * A touch that begins on a visible item of a menu goes to that menu alone; any other goes to
	 * every other touch-enabled layer of the running scene.
	 */
	public void touch(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			List<CCLayer> layers = new ArrayList<CCLayer>();
			collectTouchLayers(runningScene, layers);
			CGPoint point = convertToGL(CGPoint.make(event.getX(), event.getY()));
			CCLayer menu = null;
			for (CCLayer layer : layers)
				if (layer instanceof CCMenu && ((CCMenu) layer).itemForTouch(point) != null)
					menu = layer;
			touchTargets = new ArrayList<CCLayer>();
			for (CCLayer layer : layers)
				if (menu == null ? !(layer instanceof CCMenu) : layer == menu)
					touchTargets.add(layer);
		}
		for (CCLayer layer : touchTargets) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				layer.ccTouchesBegan(event);
				break;
			case MotionEvent.ACTION_MOVE:
				layer.ccTouchesMoved(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				layer.ccTouchesEnded(event);
				break;
			default:
				break;
			}
		}
	}

	private static void collectTouchLayers(CCNode node, List<CCLayer> layers) {
		if (!node.getVisible())
			return;
		if (node instanceof CCLayer && ((CCLayer) node).isTouchEnabled())
			layers.add((CCLayer) node);
		for (CCNode child : node.getChildren())
			collectTouchLayers(child, layers);
	}
}
