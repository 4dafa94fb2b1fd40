/*
 * Base activity that reports lifecycle events to the analytics agent: resume and pause go to
 * AnalysisModule, and start and stop go to ApplicationStateMonitor.
 */
package com.fenrimex.sxbxxe.ui.base;

import android.app.Activity;

import com.blueware.agent.android.api.v2.TraceFieldInterface;
import com.blueware.agent.android.instrumentation.Instrumented;
import com.oneapm.agent.android.core.background.ApplicationStateMonitor;
import com.oneapm.agent.android.module.analysis.AnalysisModule;

/**
 * Activity基类
 */
@Instrumented
public class BaseActivity extends Activity implements TraceFieldInterface{
    /**
     * Reports resume to the analytics module after the framework's own handling, and pause before it.
     */
    @Override
    protected void onResume() {
    	super.onResume();
	    AnalysisModule.onResume();
    }

    @Override
    protected void onPause() {
        AnalysisModule.onPause();
        super.onPause();
    }
    /**
     * Start and stop are reported after the superclass call, as resume is, while pause is reported
     * before it.
     */
    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }
    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
