/*
 * Opens the dialog through FitnessUtils.showPopup on a bare activity and clicks its buttons by
 * view ID. Each click is followed by a main-looper idle so that posted work, such as the dismiss,
 * has run before the checks. The confirm listener records every which value it gets in confirmed,
 * and an empty list shows that confirm never ran.
 */
package com.alsavio.fitnessfamily.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * The app's alert as FitnessUtils.showPopup opens it: each button closes it and only runs its
 * own listener.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralDialogTest {

    private GeneralDialog dialog;
    /**
     * Each confirm call adds its which value, so both the number of calls and the button are
     * checked.
     */
    private final ArrayList<Integer> confirmed = new ArrayList<>();

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The dialog returned here is the one already showing, so its views can be found by ID.
        dialog = FitnessUtils.showPopup(activity, "END WORKOUT?", "Your progress will not be saved",
                "END WORKOUT", (d, which) -> confirmed.add(which));
    }

    private void click(int id) {
        dialog.findViewById(id).performClick();
        // Runs whatever the click posted, so isShowing reflects any dismiss.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void confirmRunsItsListenerAndCloses() {
        click(R.id.tv_general_dialog_confirm);

        assertEquals(1, confirmed.size());
        // The confirm listener is expected to receive BUTTON_POSITIVE as its which value.
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) confirmed.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelClosesWithoutConfirming() {
        click(R.id.tv_general_dialog_cancel);

        assertEquals(0, confirmed.size());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bottomButtonRunsOnlyItsOwnListener() {
        final boolean[] bottomClicked = new boolean[1];
        // hideCancelButton returns the dialog, so the bottom-button setup can be chained on the
        // same call.
        dialog.hideCancelButton().setBottomButtonClickListener((d, which) -> bottomClicked[0] = true, "Got it, don't show again");
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_general_dialog_cancel).getVisibility());

        click(R.id.tv_general_dialog_bottom_button);

        assertEquals(true, bottomClicked[0]);
        // A click on the bottom button must not also run the confirm listener.
        assertEquals(0, confirmed.size());
        assertFalse(dialog.isShowing());
    }
}
