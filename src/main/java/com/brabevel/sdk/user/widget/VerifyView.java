package com.brabevel.sdk.user.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The SMS-code input of the phone-verify step: one line that takes up to 6 digits.
 * Inflated from brabevel_phoneverify_view, hence the (Context, AttributeSet) constructor.
 */
public class VerifyView extends EditText {

    public static final int CODE_LENGTH = 6;

    public VerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Anything beyond the sixth character is dropped.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
    }

    /**
     * Focuses the input, puts the cursor at the end and shows the soft keyboard.
     */
    public void requestInput() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        setSelection(getText().length());
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * What has been typed so far, "" when nothing.
     */
    public String getContent() {
        return getText() == null ? "" : getText().toString();
    }
}
