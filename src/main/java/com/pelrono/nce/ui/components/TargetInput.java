/*
 * Wraps the target_input layout's edit text and list button. It removes the edit text's background
 * and lets callers read or set the text and reach the text box and list button directly.
 */
package com.pelrono.nce.ui.components;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrono.nce.R;
import com.pelrono.nce.ui.components.views.BaseEditText;

public class TargetInput extends FrameLayout {

    public BaseEditText mEditText = null;
    private ImageButton showListBtn = null;
    private ImageView mXbutton = null;
    private String TAG = "TargetInput";

    public TargetInput(Context context, AttributeSet attribs) {
        super(context, attribs);
        init(context);
    }

    public void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View containerView = inflater.inflate(R.layout.target_input, this);

        mEditText = (BaseEditText) containerView.findViewById(R.id.et_target);

        // setBackground exists only from API 16, so older devices use setBackgroundDrawable to
        // clear the same background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mEditText.setBackground(null);
        } else {
            mEditText.setBackgroundDrawable(null);
        }
        showListBtn = (ImageButton) containerView.findViewById(R.id.btn_target);
        mXbutton = ((ImageView) containerView.findViewById(R.id.search_bar_x_button));
    }

    public void showXbutton(boolean visible) {
    }


    public void setText(String text) {

        // text must not be null, since its length is read. The cursor is placed after the last
        // character so typing continues at the end.
        mEditText.setText(text, TextView.BufferType.NORMAL);
        mEditText.setSelection(text.length());
    }

    public EditText getTextBox() {
        return mEditText;
    }

    /**
     * Returns the current contents as a String.
     */
    public String getText() {
        return mEditText.getText().toString();
    }

    public ImageButton getShowListBtn() {
        return showListBtn;
    }
}
