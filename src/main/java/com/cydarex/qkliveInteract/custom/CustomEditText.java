/*
 * EditText with a clear icon in the right compound-drawable slot. init takes the right drawable
 * declared in the layout, or a default one, then attaches a focus listener and a text watcher that
 * toggle the icon, and starts with it hidden. Releasing a tap over the icon's horizontal band
 * empties the text.
 */
package com.cydarex.qkliveInteract.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.cydarex.qkliveInteract.R;

public class CustomEditText extends EditText {

    private Drawable clearDrawable;
    boolean focused;

    public CustomEditText(Context context) {
        super(context);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Index 2 is the right drawable. The fallback needs explicit bounds because
        // setCompoundDrawables does not compute them.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.mipmap.cancel_icon);
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }

        setOnFocusChangeListener(new ClearFocusListener(this));
        addTextChangedListener(new ClearTextWatcher(this));
        setClearDrawableVisible(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:

                // The band starts at the inner edge of the right padding plus drawable and ends at
                // the outer padding edge. For example, with width 300, total right padding 60 and
                // right padding 10, x must lie in (240, 290).
                boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight())) && (event.getX() < (getWidth() - getPaddingRight()));

                if (isInnerWidth)
                {
                    this.setText("");
                }
                break;

            default:
                break;
        }

        // The event still reaches EditText, so cursor placement and focus handling run as usual.
        return super.onTouchEvent(event);
    }

    public void setClearDrawableVisible(boolean show) {
        Drawable right = show ? clearDrawable : null;
        // Slots 0, 1 and 3 are passed back as they are, so only the right drawable changes.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }
}
