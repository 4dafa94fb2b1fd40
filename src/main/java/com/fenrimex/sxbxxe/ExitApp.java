/*
 * Gives one lazily created exit handler for the app, in which killing pops every activity off
 * ActivityStack and closing does nothing.
 */
package com.fenrimex.sxbxxe;

import belletec.frame.BaseExitApp;
import belletec.frame.act.ActivityStack;

public class ExitApp extends BaseExitApp {
	
	private static volatile ExitApp instance = null;

	
	public static ExitApp instance(){
		
		if(instance==null){
			synchronized (ExitApp.class) {
				if(instance==null){
					instance = new ExitApp();
				}
			}
		}
		
		return instance; 
	}

	@Override
	protected void _kill() {
		ActivityStack.instance().popAllActivity();
	}

	@Override
	protected void _close() {
		
	}

}
