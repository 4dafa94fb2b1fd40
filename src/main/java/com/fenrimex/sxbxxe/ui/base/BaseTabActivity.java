/*
 * Base tab activity whose onCreate runs a fixed sequence. It tints the system bar before the
 * superclass creates the window, then runs the subclass's _onCreate. It then sets
 * fits-system-windows, attaches an ActionBar and calls findView, setListener and initData.
 */
package com.fenrimex.sxbxxe.ui.base;

import android.os.Bundle;

import belletec.frame.ui.BaseUITabActivity;

import com.fenrimex.sxbxxe.R;
import com.fenrimex.sxbxxe.actionbar.ActionBar;
import com.fenrimex.sxbxxe.actionbar.FitsSystemUtils;
import com.fenrimex.sxbxxe.util.ValidateUtil;

/**
 * 基类TabActivity
 */
public abstract class BaseTabActivity extends BaseUITabActivity{

    protected ActionBar actionBar = null;

    /**
     * System-bar tinting follows isActionbar unless a subclass overrides this.
     */
    public boolean isSystemBar(){
        return isActionbar();
    }

    public int getSystemBarResources(){
        return R.color.blue;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (isSystemBar()){
            FitsSystemUtils.initTint(getThis(), getSystemBarResources());
        }

        super.onCreate(savedInstanceState);

        // Fitting system windows and creating the ActionBar both come after _onCreate, so they act
        // on whatever the subclass sets up there.
        _onCreate(savedInstanceState);

        if (isSystemBar()){
            FitsSystemUtils.setFitsSystemWindows(getThis());
        }

        if (isActionbar()){
            actionBar = new ActionBar();
            actionBar.create(getThis());
        }

        findView();
        setListener();
        initData();
    }

    @Override
    public BaseTabActivity getThis() {
        return this;
    }

    public boolean validate(int type) {
        return ValidateUtil.validate(getThis(), type);
    }

    protected abstract void _onCreate(Bundle savedInstanceState);

    protected abstract boolean isActionbar();

    public abstract void initData();

    public abstract void setListener();

    public abstract void findView();
}
