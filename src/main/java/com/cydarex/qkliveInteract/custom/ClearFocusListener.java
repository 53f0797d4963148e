/*
 * Tracks focus on its CustomEditText and shows the clear icon only while the field is focused and
 * holds text. Losing focus always hides the icon.
 */
package com.cydarex.qkliveInteract.custom;

import android.view.View;

class ClearFocusListener implements View.OnFocusChangeListener{
    final CustomEditText editText;

    ClearFocusListener(CustomEditText editText) {
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        editText.focused = hasFocus;

        if (editText.focused) {
            // A length below 1 means the field is empty, so the icon stays hidden.
            boolean visible = editText.getText().toString().length() < 1 ? false : true;
            editText.setClearDrawableVisible(visible);
        } else {
            editText.setClearDrawableVisible(false);
        }
    }
}
