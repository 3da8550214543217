/*
 * Wraps a DatePickerDialog with its title removed. On API 16 and above, no listener is given to
 * the dialog itself: a custom OK button reports the picker's date only when it is not after the
 * stored max date, and Cancel does nothing. Below 16 the dialog's own listener reports the date.
 * setMaxDate limits the picker widget and also stores the limit for the OK check.
 */
package com.alsavio.fitnessfamily.Views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;

import java.util.Calendar;

public class MyDatePickerDialog {

	private DatePickerDialog mDialog;
	private Context context;
	private DatePickerDialog.OnDateSetListener mListener;
	private DialogInterface.OnDismissListener mOnDismissListener;
	/**
	 * -1 means no limit; isMaxDateOk only compares when the value is positive.
	 */
	private long mMaxDate = -1;

	public MyDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener listener, int year, int month, int day){
		this.context = context;
		mListener = listener;
		createContent(year, month, day);
	}

	private Context getContext(){
		return context;
	}


	private void createContent(int year, int month, int day){
		final DatePickerDialog picker = new DatePickerDialog(getContext(), getConstructorListener(), year, month, day);
		picker.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if(hasJellyBeanAndAbove()){
			// OK reads the year, month and day from the picker itself and calls the listener only
			// if the max date check passes; otherwise the click only closes the dialog.
			picker.setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DatePicker datePicker = picker.getDatePicker();

							if(isMaxDateOk(datePicker))
							{
								mListener.onDateSet(datePicker, datePicker.getYear(),
										datePicker.getMonth(), datePicker.getDayOfMonth());
							}
						}
					}
			);
			picker.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}
			);
		}

		if(hasLollipopAndAbove()){
			picker.setCustomTitle(null);
		}

		mDialog = picker;
	}

	private static boolean hasJellyBeanAndAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	private static boolean hasLollipopAndAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	private DatePickerDialog.OnDateSetListener getConstructorListener() {
		// On API 16 and above the constructor gets null, which leaves the custom OK button as the
		// only way a date is reported.
		return hasJellyBeanAndAbove() ? null : mListener;
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		mOnDismissListener = listener;
		mDialog.setOnDismissListener(mOnDismissListener);
		// A cancel, such as back or a touch outside, is passed on to the same dismiss listener.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mOnDismissListener.onDismiss(dialog);
			}
		});
	}


	public void updateDate(int year, int month, int day) {
		mDialog.updateDate(year, month, day);
	}

	public void setCustomTitle(View customTitle) {
		mDialog.setCustomTitle(customTitle);
	}

	public void show() {
		mDialog.show();
	}

	public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
		mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
	}

	public void setMaxDate(long maxDateMillis) {

		// The widget stops later dates from being picked, and the stored value is checked again on
		// OK.
		mDialog.getDatePicker().setMaxDate(maxDateMillis);

		mMaxDate = maxDateMillis;
	}

	private boolean isMaxDateOk(DatePicker datePicker) {

		if(mMaxDate > 0)
		{
			Calendar c = Calendar.getInstance();
			// The chosen day at 00:00:00 local time; set() does not touch milliseconds, so they
			// keep the current time's value. Example: with max set to today at noon, today passes
			// and tomorrow fails.
			c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0, 0);

			if(c.getTimeInMillis() > mMaxDate)
			{
				return false;
			}
		}

		return true;
	}
}
