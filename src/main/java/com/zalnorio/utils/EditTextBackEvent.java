/*
 * Text field that handles the back key itself while it has focus, dropping focus and hiding the
 * soft keyboard instead of passing back on.
 */
package com.zalnorio.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * An EditText that the back key leaves while typing: it loses focus and the keyboard is hidden.
 */
public class EditTextBackEvent extends EditText {

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme sees the key before the keyboard does. Both down and up are consumed so back
        // does not also close the screen, and the work runs once, on up.
        if (keyCode == KeyEvent.KEYCODE_BACK && hasFocus()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                clearFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
