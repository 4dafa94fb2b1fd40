/*
 * GLSurfaceView that acts as its own renderer. init configures an OpenGL ES 2 context, and
 * GLCameraRecognizeHandler receives the surface size, the preview size and the shader setup call.
 * The view redraws only on request or on surface events, and each draw clears the colour and depth
 * buffers to opaque black.
 */
package com.drasarex.sdk.recognize;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLCameraRecognize extends GLSurfaceView implements GLSurfaceView.Renderer{

    public  int screenWidth;
    public  int screenHeight;
    public float[] projectionMatrix = null;
    public boolean isGamePlayRunning = false;

    //处理GL
    private GLCameraRecognizeHandler glRendererHandler;
    //着色器初始化
    private boolean isShaderInitialed = false;
    boolean isGPInitialed = false;

    public GLCameraRecognize(Context context) {
        super(context);
        init(context);
    }

    public GLCameraRecognize(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        glRendererHandler = new GLCameraRecognizeHandler(context);

        // The client version and the config chooser must be set before setRenderer. The chooser
        // asks for 8-bit RGBA, a 24-bit depth buffer and an 8-bit stencil buffer.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 24, 8);
        setRenderer(this);
        // Set after setRenderer, as GLSurfaceView requires. With RENDERMODE_WHEN_DIRTY,
        // onDrawFrame runs only after requestRender or a surface change.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void onSurfaceCreated(GL10 glUnused, EGLConfig eglGLConfig) {
        // A new GL context has none of the old shaders, so the next draw sets them up again.
        isShaderInitialed = false;
        glUnused.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
    }

    public void onSurfaceChanged(GL10 glUnused, int width, int height) {

        screenWidth=width;
        screenHeight=height;

        // Forwarded on the GL thread before the next onDrawFrame.
        glRendererHandler.onSurfaceChanged(screenWidth,screenHeight);

        GLES20.glDisable(GLES20.GL_CULL_FACE);
    }
    public void setPreviewFrameSize(int realPreviewFrameWidth, int realPreviewFrameHeight){
        glRendererHandler.setPreviewFrameSize(realPreviewFrameWidth, realPreviewFrameHeight);
    }
    public void onDrawFrame(GL10 glUnused) {

        // Shader setup needs a current GL context, so it runs on the first draw on the GL thread
        // after each onSurfaceCreated rather than in init.
        if(!isShaderInitialed) {

            glRendererHandler.initCameraRendering(glUnused);
            isShaderInitialed=true;
        }

        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glDepthMask(true);
        GLES20.glColorMask(true, true, true, true);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);


        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        // Waits for this frame's GL commands to finish before the buffer swap.
        GLES20.glFinish();
    }

}
