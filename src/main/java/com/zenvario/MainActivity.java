/*
 * Attaches the engine to a new surface view, sets up Global and starts the level-select layer in a
 * fresh scene. It also derives the scale from the logical 320 x 480 screen to the real window, and
 * onDestroy undoes Global's setup.
 */
package com.zenvario;

import android.app.Activity;
import android.os.Bundle;

import com.belvelix.Layer.LevelLayer;
import com.belvelix.common.Global;
import com.belvelix.common.Macros;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGSize;

/**
 * The start: shows the engine's view and runs the level-select screen.
 */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CCGLSurfaceView view = new CCGLSurfaceView(this);
		setContentView(view);
		CCDirector.sharedDirector().attachInView(view);

		Global.initialize();

		// The window size must be read after attachInView, because the director takes its size
		// from the view there.
		Macros.m_szWindow = CCDirector.sharedDirector().winSize();
		// Each axis is scaled on its own, so a 640 x 960 window gives a scale of 2 x 2.
		Macros.m_szScale = CGSize.make(Macros.m_szWindow.width / Macros.m_szLogical.width,
				Macros.m_szWindow.height / Macros.m_szLogical.height);

		CCScene scene = CCScene.node();
		scene.addChild(new LevelLayer());
		CCDirector.sharedDirector().runWithScene(scene);
	}

	@Override
	protected void onDestroy() {
		Global.uninitialize();
		super.onDestroy();
	}
}
