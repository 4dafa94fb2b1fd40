/*
 * Base fragment for tab screens. onCreate passes getRootId to create. onActivityCreated attaches
 * an ActionBar to the fragment's view when isActionbar is true, then runs the subclass steps in a
 * fixed order: _onActivityCreated, findView, setListener and initData. Showing and hiding the
 * fragment are mapped onto onResume and onPause.
 */
package com.fenrimex.sxbxxe.ui.base;

import android.os.Bundle;
import android.view.View;

import belletec.frame.ui.BaseUIFragment;

import com.fenrimex.sxbxxe.R;
import com.fenrimex.sxbxxe.actionbar.ActionBar;
import com.fenrimex.sxbxxe.util.ValidateUtil;

public abstract class BaseFragment extends BaseUIFragment {
    protected ActionBar actionBar = null;

    /**
     * Returns 0 unless overridden, and the value goes to create in onCreate.
     */
    protected int getRootId() {
        return 0;
    }

    protected abstract boolean isActionbar();

    /**
     * 添加左边的返回按钮（类似actionbar）
     */
    protected void addActionBack() {
        // actionBar is null unless isActionbar returned true, so call this only in that case and
        // only after onActivityCreated.
        actionBar.Build().image(R.drawable.back).OnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getThis().onBackPressed();
            }
        }).buildLeft();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        create(getRootId());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment's view exists by now, so the ActionBar can attach to it, and the subclass
        // steps that follow can use actionBar.
        if (isActionbar()) {
            actionBar = new ActionBar();
            actionBar.create(this.getView());
        }

        _onActivityCreated(savedInstanceState);

        findView();
        setListener();
        initData();
    }

    @Override
    protected void onShowFragment() {
        onResume();
    }

    @Override
    protected void onHideFragment() {
        onPause();
    }

    protected abstract void _onActivityCreated(Bundle savedInstanceState);

    public abstract void initData();

    public abstract void setListener();

    public abstract void findView();

    /**
     * Casts the host to BaseTabActivity. If super.getThis returns any other activity, the cast
     * throws ClassCastException.
     */
    @Override
    public BaseTabActivity getThis() {
        return (BaseTabActivity) super.getThis();
    }

    public boolean validate(int type) {
        return ValidateUtil.validate(getThis(), type);
    }
}
