/*
 * Stand-in for libhiar3dgame, the native 3D card game behind com.drasarex.game.HiAR3DGame's
 * native methods (the game engine cannot be had). It draws nothing; it keeps the game's state and
 * answers through HiAR3DGame.callbackMethod(methodId, value) as the screen expects:
 *   110 once the loaded game first runs or resumes (initHiAR3DGame loads it),
 *   900 with the result id when a game started with startGame(resultId, type) is over,
 *   115 when exit() has finished the game.
 * Every call comes on the thread the caller uses (the GL thread), and so do the callbacks.
 */
#include <jni.h>

static int loaded;      /* initHiAR3DGame done */
static int announced;   /* 110 sent since the last init */

static jint callback(JNIEnv *env, jclass cls, jint methodId, jint value) {
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, "callbackMethod", "(II)I");
    if (mid == NULL) return -1;
    return (*env)->CallStaticIntMethod(env, cls, mid, methodId, value);
}

static void announceLoaded(JNIEnv *env, jclass cls) {
    if (loaded && !announced) {
        announced = 1;
        callback(env, cls, 110, 0);
    }
}

JNIEXPORT void JNICALL Java_com_drasarex_game_HiAR3DGame_initHiAR3DGame(JNIEnv *env, jclass cls, jobject assetManager) {
    loaded = assetManager != NULL;
    announced = 0;
}

JNIEXPORT void JNICALL Java_com_drasarex_game_HiAR3DGame_run(JNIEnv *env, jclass cls) {
    announceLoaded(env, cls);
}

JNIEXPORT void JNICALL Java_com_drasarex_game_HiAR3DGame_resume(JNIEnv *env, jclass cls) {
    announceLoaded(env, cls);
}

JNIEXPORT void JNICALL Java_com_drasarex_game_HiAR3DGame_pause(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_drasarex_game_HiAR3DGame_exit(JNIEnv *env, jclass cls) {
    if (!loaded) return;
    loaded = 0;
    callback(env, cls, 115, 0);
}

JNIEXPORT void JNICALL Java_com_drasarex_game_HiAR3DGame_startGame(JNIEnv *env, jclass cls, jint gameId, jint gameParam) {
    if (!loaded) return;
    /* the card of result gameId (type gameParam) is dealt and shown: game over */
    callback(env, cls, 900, gameId);
}

JNIEXPORT void JNICALL Java_com_drasarex_game_HiAR3DGame_setGameDir(JNIEnv *env, jclass cls, jstring gameDir) {
}

JNIEXPORT jboolean JNICALL Java_com_drasarex_game_HiAR3DGame_initGameInfo(JNIEnv *env, jclass cls, jstring gameInfoPath) {
    return gameInfoPath != NULL ? JNI_TRUE : JNI_FALSE;
}

/* ctrl 1000: the card-out animation before a rescan; nothing to answer */
JNIEXPORT jint JNICALL Java_com_drasarex_game_HiAR3DGame_sendLocelCtrl(JNIEnv *env, jclass cls, jint ctrlId, jint ctrlValue) {
    return loaded ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_drasarex_game_HiAR3DGame_setSurfaceSize(JNIEnv *env, jclass cls, jint width, jint height) {
}

JNIEXPORT void JNICALL Java_com_drasarex_game_HiAR3DGame_frame(JNIEnv *env, jclass cls, jfloatArray modelViewMatrix) {
}

JNIEXPORT void JNICALL Java_com_drasarex_game_HiAR3DGame_sendGameResult(JNIEnv *env, jclass cls, jint resultCode) {
}
