// Stand-in for the maker's rate-us library (com.nortedex.rateusmanager): the rate-us dialog, built in code, with
// "Rate", "Feedback" and "Not now"; each answer goes to RateUsManager.
package com.nortedex.rateusmanager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortedex.rateusmanager.interfaces.RateUsManagerHelper;

public class RateUsDialog extends Dialog {

    private final Context context;
    private final Typeface font;

    public RateUsDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final RateUsManager manager = RateUsManager.sharedInstance();
        RateUsManagerHelper helper = manager.getHelper();
        font = helper.getRateUsPopupFont(context);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = addText(layout, "Enjoying " + helper.getAppName(context) + "?");
        title.setTextSize(20);
        addText(layout, "If you like the app, please take a moment to rate it. Your feedback helps us make it better.")
                .setPadding(0, padding / 2, 0, padding / 2);

        addButton(layout, "Rate").setOnClickListener(v -> {
            dismiss();
            manager.onRateClick(context);
        });
        addButton(layout, "Feedback").setOnClickListener(v -> {
            dismiss();
            manager.onFeedbackClick(context);
        });
        addButton(layout, "Not now").setOnClickListener(v -> {
            dismiss();
            manager.onCloseClick(context);
        });
        // Back or a touch outside counts as "not now"; the caller keeps the dismiss listener for itself.
        setOnCancelListener(d -> manager.onCloseClick(context));

        setContentView(layout);
    }

    private TextView addText(LinearLayout layout, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        if (font != null) {
            textView.setTypeface(font);
        }
        layout.addView(textView);
        return textView;
    }

    private Button addButton(LinearLayout layout, String text) {
        Button button = new Button(context);
        button.setText(text);
        if (font != null) {
            button.setTypeface(font);
        }
        layout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return button;
    }
}
