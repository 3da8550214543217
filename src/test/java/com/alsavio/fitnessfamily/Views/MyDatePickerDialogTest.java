/*
 * Checks MyDatePickerDialog under Robolectric. open builds the dialog on a set-up activity with a
 * listener that sets reported and copies the date into picked. It then applies the given max date,
 * shows the dialog and takes it back from ShadowDialog. Each test presses one button and idles the
 * main looper before checking what the listener recorded.
 */
package com.alsavio.fitnessfamily.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import androidx.appcompat.app.AppCompatActivity;

@RunWith(RobolectricTestRunner.class)
public class MyDatePickerDialogTest {

    /**
     * The listener fills this as year, month, day; month follows DatePickerDialog's zero-based
     * numbering, so the 2 in the first test is March.
     */
    private final int[] picked = new int[3];
    private boolean reported;

    private DatePickerDialog open(long maxDate) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MyDatePickerDialog dialog = new MyDatePickerDialog(activity, (view, year, month, day) -> {
            reported = true;
            picked[0] = year; picked[1] = month; picked[2] = day;
        }, 1990, 5, 15);
        dialog.setMaxDate(maxDate);
        dialog.show();
        // The cast works only if the latest dialog is a DatePickerDialog, which holds when
        // MyDatePickerDialog is one. getButton gives the buttons only after show() has built them.
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void okReportsThePickedDateWithinTheMaxDate() {
        DatePickerDialog picker = open(System.currentTimeMillis());
        // 1984 lies before the max date of now, so the picker keeps it as set rather than clamping
        // it.
        picker.updateDate(1984, 2, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1984, picked[0]);
        assertEquals(2, picked[1]);
        assertEquals(9, picked[2]);
    }

    @Test
    public void cancelReportsNothing() {
        DatePickerDialog picker = open(System.currentTimeMillis());
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(reported);
    }
}
