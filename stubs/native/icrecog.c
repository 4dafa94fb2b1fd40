/*
 * Stand-in for the OCR vendor's native library libicrecog (ID-card recognition engine), which
 * no registry serves. It holds the `native` methods that the project's own class
 * com.pelrofen.icrecognizer.ICCardRecognizer declares.
 *
 * The licence check (init, given the app key) always refuses with -1 ("AppKEY错误" in
 * com.pelrofen.icrecog.sdk.CommonUtil): there is no key material here, so no key can pass.
 * Without a licence no template loads and no card is recognised.
 */
#include <jni.h>

/* AppKEY错误 (CommonUtil.commentMsg) */
#define LICENCE_REFUSED (-1)
/* ICCardRecognizer.CARD_NOT_RECOGNIZABLE */
#define CARD_NOT_RECOGNIZABLE (-4)

static int licensed = 0;

JNIEXPORT jint JNICALL
Java_com_pelrofen_icrecognizer_ICCardRecognizer_init(JNIEnv *env, jclass cls, jstring key)
{
    (void) env; (void) cls; (void) key;
    licensed = 0;
    return LICENCE_REFUSED;
}

JNIEXPORT jint JNICALL
Java_com_pelrofen_icrecognizer_ICCardRecognizer_initByFD(JNIEnv *env, jclass cls, jobject context,
        jobject fd, jlong offset, jlong length, jstring tmpFolder)
{
    (void) env; (void) cls; (void) context; (void) fd; (void) offset; (void) length; (void) tmpFolder;
    return licensed ? 0 : LICENCE_REFUSED;
}

JNIEXPORT jint JNICALL
Java_com_pelrofen_icrecognizer_ICCardRecognizer_initByTemplatePath(JNIEnv *env, jclass cls,
        jobject context, jstring configDirPath, jstring tmpFolder)
{
    (void) env; (void) cls; (void) context; (void) configDirPath; (void) tmpFolder;
    return licensed ? 0 : LICENCE_REFUSED;
}

JNIEXPORT void JNICALL
Java_com_pelrofen_icrecognizer_ICCardRecognizer_destroy(JNIEnv *env, jclass cls)
{
    (void) env; (void) cls;
}

JNIEXPORT jint JNICALL
Java_com_pelrofen_icrecognizer_ICCardRecognizer_recognizeCardData(JNIEnv *env, jclass cls,
        jbyteArray data, jobject resultCard)
{
    (void) env; (void) cls; (void) data; (void) resultCard;
    return licensed ? CARD_NOT_RECOGNIZABLE : LICENCE_REFUSED;
}

JNIEXPORT jint JNICALL
Java_com_pelrofen_icrecognizer_ICCardRecognizer_recognizeCardJpg(JNIEnv *env, jclass cls,
        jstring path, jobject resultCard)
{
    (void) env; (void) cls; (void) path; (void) resultCard;
    return licensed ? CARD_NOT_RECOGNIZABLE : LICENCE_REFUSED;
}
