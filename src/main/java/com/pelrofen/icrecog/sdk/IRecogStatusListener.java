/*
 * Receives recognizeCard's outcome, one callback per call, on the calling thread.
 */
package com.pelrofen.icrecog.sdk;

public interface IRecogStatusListener {
	public void onRecognizeIDCardFront(FrontIDCardEntity cardEntity);
	public void onRecognizeError(int errorCode);
	public void onRecognizeIDCardBack(BackIDCardEntity backIDCardEntity);
}
