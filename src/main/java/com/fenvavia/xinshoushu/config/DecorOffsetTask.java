package com.fenvavia.xinshoushu.config;

import android.graphics.Rect;
import android.view.Window;

// records the window's top offsets once the content view has been laid out
final class DecorOffsetTask implements Runnable{

	@Override
	public final void run(){
		// Runs after layout because it is posted to the content view. The visible frame's top is
		// the space taken above the app window.
		Rect rect = new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		manager.appTopOffset = rect.top;
		manager.contentTop = window.findViewById(android.R.id.content).getTop();
	}

	private ConfigManager manager;
	private final Window window;

	DecorOffsetTask(ConfigManager manager, Window window){
		this.manager = manager;
		this.window = window;
	}
}
