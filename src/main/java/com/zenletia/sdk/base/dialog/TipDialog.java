/*
 * Title and message are kept from the constructor and bound in onCreate. The click listeners
 * capture onConfirm and onCancel in onCreate, so both setters must be called before the dialog is
 * first shown. Later calls do not reach the buttons.
 */
package com.zenletia.sdk.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenletia.sdk.base.http.R;

/**
 * A title, a message and two buttons; each button dismisses the dialog and runs its task.
 */
public class TipDialog extends Dialog {

    private final String title;
    private final String message;
    private Runnable onConfirm;
    private Runnable onCancel;

    public TipDialog(Activity activity, String title, String message) {
        super(activity);
        this.title = title;
        this.message = message;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
    }

    public void setOnConfirm(Runnable onConfirm) {
        this.onConfirm = onConfirm;
    }

    public void setOnCancel(Runnable onCancel) {
        this.onCancel = onCancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zenletia_dialog_tip);
        ((TextView) findViewById(R.id.zenletia_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.zenletia_dialog_message)).setText(message);
        findViewById(R.id.zenletia_dialog_confirm).setOnClickListener(new Click(onConfirm));
        findViewById(R.id.zenletia_dialog_cancel).setOnClickListener(new Click(onCancel));
    }

    private class Click implements View.OnClickListener {
        private final Runnable task;

        Click(Runnable task) {
            this.task = task;
        }

        @Override
        public void onClick(View v) {
            // Dismisses first and then runs the task, so a dialog the task opens is not covered by
            // this one. A null task just closes the dialog.
            dismiss();
            if (task != null) {
                task.run();
            }
        }
    }
}
