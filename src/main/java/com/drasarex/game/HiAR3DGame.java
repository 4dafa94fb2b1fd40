/*
 * Bridges Java to the native hiar3dgame library. The static block loads the library when the class
 * is first used, the native methods drive the game's lifecycle and per-frame drawing, and events
 * come back through callbackMethod to a static listener list. That list is shared process-wide by
 * every caller and is a plain ArrayList with no locking of its own.
 */
package com.drasarex.game;

import android.content.res.AssetManager;

import com.drasarex.log.AR3DLibLog;

import java.util.ArrayList;

@SuppressWarnings("JniMissingFunction")

public class HiAR3DGame
{
    public static final int GAME_METHOD_ID_NEW_GAME_FINISH=100;    //新游戏创建完毕
    public static final int GAME_METHOD_ID_INIT_LOAD_FINISH=110;   //游戏初始化加载完毕
    public static final int GAME_METHOD_ID_GAME_RESUME=111;         //游戏恢复运行
    public static final int GAME_METHOD_ID_GAME_PAUSE=112;          //游戏暂停
    public static final int GAME_METHOD_ID_GAME_FINALIZE=115;       //游戏结束
    public static final int GAME_METHOD_ID_LOAD_SCENE_START=120;    //场景加载开始
    public static final int GAME_METHOD_ID_LOAD_SCENE_END=130;      //场景加载结束
    public static final int GAME_METHOD_ID_GAME_OVER=900;           //游戏结束
    public static final int PLATFROM_METHOD_ID_CLICK_RESCAN=1000;   //点击重新扫描


    /**
     * Listeners are kept in registration order. addAR3DEventListener keeps out nulls and anything
     * already equal to a registered listener, so each one appears at most once.
     */
    private static ArrayList<IHiar3DGameEventListener> listHiar3DGameEventListener=new ArrayList<IHiar3DGameEventListener>();

    static {
        // Runs once when the class initializes, so any native call or callbackMethod use first
        // loads the library. A missing library surfaces as an UnsatisfiedLinkError from class
        // initialization.
        System.loadLibrary("hiar3dgame");
    }

    public static native void initHiAR3DGame(AssetManager assetManager);
    public static native void run();
    public static native void resume();
    public static native void pause();
    public static native void exit();
    public static native void startGame(int gameId,int gameParam);
    public static native void setGameDir(String gameDir);
    public static native boolean initGameInfo(String gameInfoPath);
    public static native int sendLocelCtrl(int ctrlId,int ctrlValue);
    public static native void setSurfaceSize(int width, int height);
    public static native void frame(float[] modelViewMatrix);
    public static native void sendGameResult(int resultCode);


    public static void clearAllAR3DEventListener() {
        listHiar3DGameEventListener.clear();
    }

    /**
     * Out-of-range indices are ignored instead of throwing. Indices follow registration order and
     * shift down after each removal.
     */
    public static void removeAR3DEventListener(int index) {
        if(index >=0 && index < listHiar3DGameEventListener.size()) {
            listHiar3DGameEventListener.remove(index);
        }
    }

    /**
     * Matching uses equals through contains and remove, so a null or unregistered listener is a
     * no-op.
     */
    public static void removeAR3DEventListener(IHiar3DGameEventListener listener) {
        if(listener != null && listHiar3DGameEventListener.contains(listener)) {
            listHiar3DGameEventListener.remove(listener);
        }
    }

    public static void addAR3DEventListener(IHiar3DGameEventListener listener) {
        if(listener != null && !listHiar3DGameEventListener.contains(listener)) {
            listHiar3DGameEventListener.add(listener);
        }
    }

    /**
     * 由原生层调用，将事件分发给所有已注册的监听器
     */
    public static int callbackMethod(int methodId,int value)
    {
        AR3DLibLog.d("callbackMethod=>methodId="+methodId+" value="+value);

        // Dispatch runs over a copy, so a listener that removes itself during dispatch does not
        // make the next listener miss this event.
        for (IHiar3DGameEventListener listener : new ArrayList<IHiar3DGameEventListener>(listHiar3DGameEventListener)) {
            if (listener != null ) {
                listener.hiar3DGameCallbackMethod(methodId,value);
            }
        }
        // Listener return values are ignored, and the native side always gets 0.
        return 0;
    }
}
