/*
 * Stand-in for the game engine's activity (org.cocos2dx.lib.Cocos2dxActivity): not the engine.
 * It gives the game a full-screen frame holding the WebView and, above it, the view that the
 * engine draws battles in. Here nothing draws: that view is a plain black one.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	protected FrameLayout framelayout;
	protected WebView mWebView;
	private View mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewGroup.LayoutParams fill = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		framelayout = new FrameLayout(this);
		mWebView = new WebView(this);
		framelayout.addView(mWebView, fill);
		mGLSurfaceView = new View(this);
		mGLSurfaceView.setBackgroundColor(Color.BLACK);
		mGLSurfaceView.setVisibility(View.GONE);
		framelayout.addView(mGLSurfaceView, fill);
		setContentView(framelayout);
	}

	public void setGLSurfaceViewVisible() {
		mGLSurfaceView.setVisibility(View.VISIBLE);
	}

	public void setGLSurfaceViewGone() {
		mGLSurfaceView.setVisibility(View.GONE);
	}
}
