/*
 * Plain GLSurfaceView subclass. The AttributeSet constructor lets layouts inflate it from XML.
 */
package com.drasarex.game;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class Hiar3DGameSurfaceView extends GLSurfaceView {

    public Hiar3DGameSurfaceView(Context context) {
        super(context);
    }
    public Hiar3DGameSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
