/*
 * A yes/no dialog-styled activity that reports its answer by broadcasting a "CloseDetailActivity"
 * intent and then finishing. onCreate inflates the layout from getLayoutId, fills both message
 * views from overridable string resources, binds the optional title and description views, wires
 * the buttons to one click listener, and finally calls onExtraCreate for subclass setup. A button
 * press, back press, touch outside or any other finish all route through closeWithResult, whose
 * flag allows at most one broadcast per instance.
 */
package com.obralix.ringtone.forphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ConfirmationDialog extends AppCompatActivity {
    /**
     * Set on the first closeWithResult call, so the nested call that finish() makes returns at
     * once instead of sending a second result.
     */
    private boolean finishing;
    protected TextView title1;
    protected TextView description1;
    protected TextView title2;
    protected TextView description2;
    private Button noButton;
    private Button yesButton;

    /**
     * Any click not on btn_yes counts as a refusal, so the no button yields false.
     */
    private class ButtonClickListener implements View.OnClickListener {
        public void onClick(View view) {
            boolean isApproved;
            if (view.getId() == R.id.btn_yes) {
                isApproved = true;
            } else {
                isApproved = false;
            }
            ConfirmationDialog.this.closeWithResult(isApproved);
        }
    }

    /**
     * Subclasses may override this to add extras, or return null to finish without broadcasting;
     * SendFrom carries the concrete subclass name so receivers can tell dialogs apart.
     */
    protected Intent createResultIntent(boolean approved) {
        Intent responseIntent = new Intent("CloseDetailActivity");
        responseIntent.putExtra("SendFrom", getClass().getSimpleName());
        responseIntent.putExtra("isApproved", approved);
        return responseIntent;
    }

    protected void onExtraCreate(Bundle savedInstanceState) {
    }

    /**
     * The flag is raised before finish() is called, because finish() calls back into this method;
     * without that order a yes answer would be followed by a second broadcast saying false.
     */
    protected void closeWithResult(boolean approved) {
        if (!this.finishing) {
            this.finishing = true;
            Intent responseIntent = createResultIntent(approved);
            if (responseIntent != null) {
                getApplicationContext().sendBroadcast(responseIntent);
            }
            finish();
        }
    }

    protected void showDescription1(int text) {
        this.description1.setVisibility(View.VISIBLE);
        this.description1.setText(getString(text));
    }

    protected void showDescription2(int text) {
        this.description2.setVisibility(View.VISIBLE);
        this.description2.setText(getString(text));
    }

    /**
     * Covers finishes that closeWithResult did not start, such as a touch outside the window, and
     * reports them as false; when closeWithResult started it, the flag is already set and this
     * call does nothing.
     */
    public void finish() {
        super.finish();
        closeWithResult(false);
    }

    protected void setNoText(int text) {
        this.noButton.setText(getString(text));
    }

    protected void setYesText(int text) {
        this.yesButton.setText(getString(text));
    }

    protected void showTitle1(int text) {
        this.title1.setVisibility(View.VISIBLE);
        this.title1.setText(getString(text));
    }

    protected void showTitle2(int text) {
        this.title2.setVisibility(View.VISIBLE);
        this.title2.setText(getString(text));
    }

    /**
     * The refusal is recorded first; the super call then finishes the activity, and the second
     * closeWithResult that finish makes is a no-op.
     */
    public void onBackPressed() {
        closeWithResult(false);
        super.onBackPressed();
    }

    protected int getLayoutId() {
        return R.layout.dialog_permission_confirmation;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Emptying the bundle before super.onCreate means a recreated dialog restores no saved
        // view state.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        setFinishOnTouchOutside(true);
        ((TextView) findViewById(R.id.first_message)).setText(getFirstMessageRes());
        ((TextView) findViewById(R.id.second_message)).setText(getSecondMessageRes());
        this.title1 = findViewById(R.id.title1);
        this.title2 = findViewById(R.id.title2);
        this.description1 = findViewById(R.id.description1);
        this.description2 = findViewById(R.id.description2);
        this.noButton = findViewById(R.id.btn_no);
        // The no button may be absent from a subclass layout, but btn_yes is used without a check,
        // so every layout from getLayoutId must contain it.
        if (this.noButton != null) {
            this.noButton.setOnClickListener(new ButtonClickListener());
        }
        this.yesButton = findViewById(R.id.btn_yes);
        this.yesButton.setOnClickListener(new ButtonClickListener());
        onExtraCreate(savedInstanceState);
    }

    /**
     * Both message resources default to an empty string; subclasses override them to show text.
     */
    protected int getFirstMessageRes() {
        return R.string.empty;
    }

    protected int getSecondMessageRes() {
        return R.string.empty;
    }
}
