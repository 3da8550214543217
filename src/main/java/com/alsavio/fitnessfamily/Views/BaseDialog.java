package com.alsavio.fitnessfamily.Views;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alsavio.fitnessfamily.R;

/**
 * The app's dialog frame: no window title, a rounded white card. Built with a title and a
 * message it is the plain information dialog (the exercise "how to") with one OK button that
 * closes it; subclasses put their own content in the frame.
 */
public class BaseDialog extends Dialog {

    protected BaseDialog(Activity activity) {
        super(activity, R.style.FitnessDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public BaseDialog(Activity activity, String title, String message) {
        this(activity);
        setContentView(R.layout.dialog_base);
        ((TextView) findViewById(R.id.tv_base_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.tv_base_dialog_message)).setText(message);
        findViewById(R.id.tv_base_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
