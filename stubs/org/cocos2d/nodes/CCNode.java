// Stand-in for the cocos2d-android engine (not served by any registry here): a node of the
// scene tree. It keeps the geometry the game reads back; it draws nothing.
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCNode {
	private final List<CCNode> children = new ArrayList<CCNode>();
	private final List<Integer> zOrders = new ArrayList<Integer>();
	private CGPoint position = CGPoint.make(0, 0);
	private CGPoint anchorPoint = CGPoint.make(0.5f, 0.5f);
	private float scaleX = 1;
	private float scaleY = 1;
	private boolean visible = true;
	protected CGSize contentSize = CGSize.make(0, 0);

	public void addChild(CCNode child) {
		addChild(child, 0);
	}

	/** Children stay ordered by z, a child added later standing over one of the same z. */
	public void addChild(CCNode child, int z) {
		int i = 0;
		while (i < zOrders.size() && zOrders.get(i) <= z)
			i++;
		children.add(i, child);
		zOrders.add(i, z);
	}

	/**
	 * cleanup is ignored here. In cocos2d, cleanup also stops the child's actions and scheduled
	 * selectors.
	 */
	public void removeChild(CCNode child, boolean cleanup) {
		int i = children.indexOf(child);
		if (i >= 0) {
			children.remove(i);
			zOrders.remove(i);
		}
	}

	public List<CCNode> getChildren() {
		return children;
	}

	public void setPosition(CGPoint point) {
		position = CGPoint.make(point.x, point.y);
	}

	public void setPosition(float x, float y) {
		position = CGPoint.make(x, y);
	}

	public CGPoint getPosition() {
		return CGPoint.make(position.x, position.y);
	}

	public void setAnchorPoint(float x, float y) {
		anchorPoint = CGPoint.make(x, y);
	}

	public void setScaleX(float scale) {
		scaleX = scale;
	}

	public void setScaleY(float scale) {
		scaleY = scale;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean getVisible() {
		return visible;
	}

	public CGSize getContentSize() {
		return CGSize.make(contentSize.width, contentSize.height);
	}

	/** The content size through anchor point, scale and position, in the parent's space. */
	public CGRect getBoundingBox() {
		float width = contentSize.width * scaleX;
		float height = contentSize.height * scaleY;
		return CGRect.make(position.x - anchorPoint.x * width, position.y - anchorPoint.y * height,
				width, height);
	}

	public void onExit() {
		for (CCNode child : new ArrayList<CCNode>(children))
			child.onExit();
	}

	public void draw(GL10 gl) {
	}

	/** One frame: draws this node, then its children, when visible. */
	void visit(GL10 gl) {
		if (!visible)
			return;
		draw(gl);
		for (CCNode child : new ArrayList<CCNode>(children))
			child.visit(gl);
	}
}
