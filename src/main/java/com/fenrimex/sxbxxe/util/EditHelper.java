/*
 * Keeps an EditText closed to typing until it is tapped: init calls hide, which clears focus,
 * makes the view non-focusable and dismisses the keyboard, then a click listener calls show to
 * restore focusability, request focus and raise the keyboard. Exceptions in either step are
 * printed, not thrown.
 */
package com.fenrimex.sxbxxe.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditHelper {
    private Activity act;
    public EditHelper(Activity act) {
        this.act = act;
    }

    public void init(final EditText view) {
        hide(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(view);
            }
        });
    }

    public void show(EditText view){
        try {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            // Puts the cursor after the last character, so for "abc" the index is 3.
            view.setSelection(view.getText().length());
            InputMethodManager imm = (InputMethodManager) act.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void hide(EditText view){
        try {
            view.clearFocus();
            view.setFocusable(false);
            view.setFocusableInTouchMode(false);
            InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
