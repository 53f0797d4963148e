/*
 * Keeps the clear icon in step with the text: only onTextChanged acts, and the other two callbacks
 * are left empty.
 */
package com.cydarex.qkliveInteract.custom;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows the clear icon while the field is focused and holds text; ClearFocusListener handles focus
 * changes.
 */
class ClearTextWatcher implements TextWatcher {
    final CustomEditText editText;

    ClearTextWatcher(CustomEditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Checks the field's focused flag first, so an unfocused field never shows the icon, even
        // when its text is set from code.
        if (editText.focused) {
            // An empty field hides the icon, and any text shows it.
            editText.setClearDrawableVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
