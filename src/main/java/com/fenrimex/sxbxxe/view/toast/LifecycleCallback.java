package com.fenrimex.sxbxxe.view.toast;

public interface LifecycleCallback {

    /**
     * Some code that will be executed when the view is be displayed
     */
    void onDisplayed();

    /**
     * Some code that will be executed when the view is be removed
     */
    void onRemoved();
}
