/*
 * Auto-complete field that debounces filtering: each text change shows the optional progress bar
 * and reschedules one Handler message, and only if no newer change arrives within
 * autoCompleteDelay milliseconds does FilterHandler call performSuperFiltering to run the real
 * filter. onFilterComplete hides the progress bar again. Key presses are also reported, with the
 * current text, to an optional listener before normal handling.
 */
package com.obralix.ringtone.forphone.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.obralix.ringtone.forphone.KeyValue;
import com.obralix.ringtone.forphone.R;
import com.obralix.ringtone.forphone.ResultCallback;

public class RingAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    private ProgressBar loadingIndicator;
    /**
     * With 100, typing a then b 60 ms apart filters only once, for "ab", 100 ms after the b.
     */
    private int autoCompleteDelay = 100;
    private ResultCallback<KeyEvent> eventListener = null;
    private final Handler handler = new FilterHandler(this);

    public RingAutoCompleteTextView(Context context, AttributeSet attrs) {

        super(context, attrs);
        setDropDownBackgroundResource(R.color.backgroundDefault);
    }

    @Override
    public void onFilterComplete(int count) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (eventListener != null){
            KeyValue<KeyEvent> keyValue = new KeyValue<>(getText().toString(),event);
            eventListener.onResult(keyValue);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
        // Dropping the pending message with the same id is what lets a newer keystroke cancel the
        // older one; without it every keystroke would filter.
        handler.removeMessages(101220);
        handler.sendMessageDelayed(handler.
                        obtainMessage(101220, keyCode, 0, text),
                autoCompleteDelay);
    }

    /**
     * Runs the real filtering once the delayed message arrives.
     */
    void performSuperFiltering(CharSequence text, int keyCode) {
        super.performFiltering(text, keyCode);
    }

    public void setAutoCompleteDelay(int autoCompleteDelay) {
        this.autoCompleteDelay = autoCompleteDelay;
    }

    public void setEventListener(ResultCallback<KeyEvent> eventListener) {
        this.eventListener = eventListener;
    }

    public void setLoadingIndicator(ProgressBar view) {
        loadingIndicator = view;
    }
}
