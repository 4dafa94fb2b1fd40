package com.example.mysdk;

/**
 * Receives the push client's progress messages (the lines it also writes to its log).
 */
public interface ReturnListener {
	void PushMsg(String msg);
}
