/*
 * Resolves layout and view ids from their names at run time for the activities' header bars.
 */
package com.example.hcicloud.entity;

import android.content.Context;

public class MResource {
	/**
	 * 按名称取应用包内的资源id，type 如 "layout"、"id"；找不到时为 0
	 */
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
