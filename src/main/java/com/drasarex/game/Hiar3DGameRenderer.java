/*
 * GLSurfaceView renderer that starts the native game on its first frame and then has it draw every
 * frame. The two public flags gate this work. While neither is set, the next draw loads game info
 * from the app's external files directory and calls run. Once isGamePlayClose is true, no further
 * native frame calls are made.
 */
package com.drasarex.game;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Hiar3DGameRenderer implements GLSurfaceView.Renderer {

    public int viewWidth;
    public int viewHeight;
    public boolean isGamePlayClose=false;
    public boolean isGamePlayRunning=false;

    private final Context mContext;

    public Hiar3DGameRenderer(final Context context) {
        this.mContext = context;
        isGamePlayClose=false;
    }

    public void onSurfaceCreated(GL10 glUnused, EGLConfig eglGLConfig) {
        glUnused.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
    }

    public void onSurfaceChanged(GL10 glUnused, int width, int height) {

        viewWidth=width;
        viewHeight=height;

        // The native side learns the new size on every surface change, on the GL thread.
        HiAR3DGame.setSurfaceSize(viewWidth, height);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
    }

    public void onDrawFrame(GL10 glUnused) {

        if(!isGamePlayClose && !isGamePlayRunning)
        {
            //设置游戏信息路径
            String gameDir=mContext.getExternalFilesDir(null).getPath()+File.separator;
            if(!gameDir.endsWith("/")){gameDir+=File.separator;}
            HiAR3DGame.initGameInfo(gameDir);

            HiAR3DGame.run();
            isGamePlayRunning=true;
        }

        // Alpha 0 here overrides the clear colour set in onSurfaceCreated, so cleared areas stay
        // transparent.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glDepthMask(true);
        GLES20.glColorMask(true, true, true, true);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        renderWidgets(glUnused);
        // Blocks until all GL commands of this frame have completed.
        GLES20.glFinish();

    }

    private void renderWidgets(GL10 glUnused) {

        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        if(!isGamePlayClose && isGamePlayRunning)
        {
            HiAR3DGame.frame(null);
        }

        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }
}
