package com.example.mysdk;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
