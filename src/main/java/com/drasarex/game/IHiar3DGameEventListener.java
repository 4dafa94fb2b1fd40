/*
 * Callback contract that HiAR3DGame.callbackMethod invokes on every registered listener.
 */
package com.drasarex.game;

public interface IHiar3DGameEventListener {

    /**
     * 收到游戏3D回调
     */
    int hiar3DGameCallbackMethod(int methodId,int value);
}
