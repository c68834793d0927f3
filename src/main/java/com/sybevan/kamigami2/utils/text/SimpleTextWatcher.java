package com.sybevan.kamigami2.utils.text;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A text watcher that only worries about when the text is changed.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    /**
     * Subclasses only implement onTextChanged; the other two callbacks are deliberately empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
