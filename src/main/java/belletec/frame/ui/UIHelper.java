/*
 * Gives an Activity or Fragment shared helpers. create() must run before execute, cancelAllTask or
 * destroy, since it builds the TaskManager and LayoutInflater. execute starts PENDING tasks and
 * registers them, so destroy can cancel them all and drop observers. Activity stack push and pop
 * act only when the helper was built from an Activity.
 */
package belletec.frame.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;

import belletec.frame.act.ActivityStack;
import belletec.frame.task.GenericTask;
import belletec.frame.task.TaskManager;

import com.blueware.agent.android.instrumentation.AsyncTaskInstrumentation;

public class UIHelper {

	/**
	 * 便于针对Activity或Fragment的较通用业务处理
	 * 
	 * 1、添加对异步任务管理功能
	 * 2、添加自动页面是否添加统一/自动入栈功能
	 */

	// =============================================================================
	private TaskManager taskManager = null;
	public LayoutInflater inflater = null;
	
	/**
	 * 0 means built from an Activity, 1 from a Fragment; only 0 allows activity stack calls.
	 */
	protected int mode = 0;
	protected Activity act;
	protected UIInterface ai;
	
	// =============================================================================
	
	public UIHelper(Activity act, UIInterface ai) {
		this.mode = 0;
		this.act = act;
		this.ai = ai;
	}

	public UIHelper(Fragment fg, UIInterface ai) {
		this.mode = 1;
		// The host activity is read once here, and create() calls getSystemService on it, so the
		// fragment must already have an activity.
		this.act = fg.getActivity();
		this.ai = ai;
	}

	public void create(){
		taskManager = new TaskManager();
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Call after create(). It nulls taskManager, so later execute or cancelAllTask calls need
	 * create() again.
	 */
	public void destroy(){
		cancelAllTask();
		taskManager.deleteObservers();
		taskManager = null;
		inflater = null;
	}

	public void pushActivity(){
		if(mode == 0){
			ActivityStack.instance().pushActivity(act, 0);
		}
	}

	public void pushActivity(int flag){
		if(mode == 0){
			ActivityStack.instance().pushActivity(act, flag);
		}
	}

	public void popActivity(){
		if(mode == 0){
			ActivityStack.instance().popActivity(act);
		}
	}

	public void popActivity(int ANIM){
		if(mode == 0){
			ActivityStack.instance().popActivity(act, ANIM);
		}
	}

	/**
	 * True for null, blank, or the text "null" after trimming; for example, " null " gives true
	 * and "a" gives false.
	 */
	public boolean isNull(String s){
		boolean b = true;
		if(s != null){
			String s2 = s.trim();
			b = (s2.equals("null") || s2.equals(""));
		}
		return b;
	}

	public void setVisibility(int visible, View... views){
		for (View v : views) {
			v.setVisibility(visible);
		}
	}

	public void setClickListener(View.OnClickListener click, View... views){
		for (View v : views) {
			v.setOnClickListener(click);
		}
	}

	// =============================================================================
	
	public <T> void execute(GenericTask<T> genericTask){
		// Only PENDING tasks are started and registered; a running or finished task is ignored.
		if(genericTask.getStatus() == AsyncTask.Status.PENDING){
			Object[] os = {};
			
			// AsyncTask instances are started through the BlueWare instrumentation
			if (!(genericTask instanceof AsyncTask)) {
				genericTask.execute((T[]) os);
			} else {
				AsyncTaskInstrumentation.execute((AsyncTask)genericTask, os);
			}
			
			taskManager.addTask(genericTask);
		}
	}
	
	public <T> void execute(GenericTask<T> genericTask, T... params){
		if(genericTask.getStatus() == AsyncTask.Status.PENDING){
			// AsyncTask instances are started through the BlueWare instrumentation
			if (!(genericTask instanceof AsyncTask)) {
				genericTask.execute(params);
			} else {
				AsyncTaskInstrumentation.execute((AsyncTask)genericTask, params);
			}			
			
			taskManager.addTask(genericTask);
		}
	}
	
	// =============================================================================

	public void cancelAllTask(){
		taskManager.cancelAll();
	}

	// =============================================================================
}
