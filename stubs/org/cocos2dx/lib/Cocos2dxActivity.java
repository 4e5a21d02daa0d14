/*
 * Stand-in for the cocos2d-x engine's activity; the engine is not rebuilt here. It shows the view
 * that the game's onCreateView() makes, where the engine would draw the game.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike cocos2d-x, whose activity gives the view the engine's renderer and places it in a
        // layout, this shows the bare view as the whole content.
        setContentView(onCreateView());
    }

    public abstract Cocos2dxGLSurfaceView onCreateView();
}
