package com.pelrono.nce.sharing.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrono.nce.R;

/**
 * Base dialog for all share types that need typing text.
 * No text or date are created here, just limiting user to maximum number of characters and
 * present the message they type without any parsing.
 */
public class ShareResultsDialog extends Dialog {
    public interface ShareResultsDialogListener {
        void onTextReady(String text);
    }

    /**
     * -1 (NO_LIMIT) means no limit shown to the user; the field is still capped at MAX_LIMIT.
     */
    private int mMaxChars = -1;
    private int mTitleId;
    private String mInitialMessage;
    private ShareResultsDialogListener mListener;
    private final int MAX_LIMIT = 700;
    public final int NO_LIMIT = -1;

    /**
     *
     * @param context Context (activity)
     * @param maxChars Maximum characters to allow, or -1 for no limit, 700 will be considered your maximum,
     *                 more than that and we truncate the message
     * @param titleId String resource of the dialog title
     * @param initialMessage Text the message field starts with
     * @param listener Receives the typed text when send is pressed
     */
    public ShareResultsDialog(Context context, int maxChars, int titleId, String initialMessage, ShareResultsDialogListener listener) {
        super(context, R.style.ShareDialog);

        mMaxChars = maxChars;
        mTitleId = titleId;
        mInitialMessage = initialMessage;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_results_dialog);

        final EditText message = (EditText)findViewById(R.id.message);
        final TextView title = (TextView)findViewById(R.id.title);
        Button cancel = (Button)findViewById(R.id.btn_cancel);
        final Button send = (Button)findViewById(R.id.btn_send);
        final TextView footer = (TextView)findViewById(R.id.footer_text);

        title.setText(mTitleId);
        // The remaining-count footer only means something with a limit, so it is hidden for -1.
        footer.setVisibility(mMaxChars == NO_LIMIT ? View.GONE : View.VISIBLE);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text is read before dismiss, and the listener runs only after the dialog is
                // closed.
                String text = message.getText().toString();
                dismiss();
                mListener.onTextReady(text);
            }
        });

        // With -1 the cap is 700; any other value is used as given, even above 700. The filter
        // also truncates text set from code, including the initial message.
        InputFilter filter = new InputFilter.LengthFilter(mMaxChars == NO_LIMIT ? MAX_LIMIT : mMaxChars);
        message.setFilters(new InputFilter[]{filter});

        if (mMaxChars != NO_LIMIT) {
            footer.setText(String.format("%d", mMaxChars));
        }

        // Added before setText below so the initial message also sets the send button state and
        // the footer count.
        message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = message.getText().toString();
                send.setEnabled(text.length() > 0);
                if (mMaxChars != NO_LIMIT) {
                    // Remaining characters, e.g. a limit of 120 with 30 typed shows 90.
                    footer.setText(String.format("%d", (mMaxChars - text.length())));
                }
            }
        });

        message.setText(mInitialMessage);
        // Puts the cursor after the initial message.
        message.setSelection(message.getText().length());
        message.requestFocus();
    }
}
