/*
 * Shows a string of decimal digits as a row of TextSwitchers, one per digit, acting as its own
 * ViewFactory for their TextViews. switchNumber first grows or shrinks the row to the new string's
 * length. It then sets every position, sliding and fading each changed digit in a direction that
 * depends on whether the digit went down or up. Unchanged digits are set with no visible
 * animation.
 */
package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alsavio.fitnessfamily.Managers.AppearanceManager;

public class NumberSwitcher extends LinearLayout implements ViewSwitcher.ViewFactory {

	public NumberSwitcher(Context context) {
		super(context);
	}

	public NumberSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumberSwitcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Each character must be a digit, because every one goes through Integer.parseInt.
	 */
	public void switchNumber(String newText, boolean animate){

		int initStringlength = getChildCount();

		if(newText.length() > getChildCount()) {
			for (int index = initStringlength; index < newText.length(); index++) {
				addSwitcher();
			}
		} else if(newText.length() < getChildCount()) {
			// Removes from the end backward, so the indices still to be removed stay valid.
			for (int index = initStringlength - 1; index >= newText.length(); index--) {
				removeSwitcher(index);
			}
		}

		for (int index = 0; index < getChildCount(); index++) {

			TextSwitcher textSwitcher = (TextSwitcher)getChildAt(index);

			int newChar = newText.length() > index ? Integer.parseInt(Character.toString(newText.charAt(index))) : 0;

			TextView tv = (TextView)textSwitcher.getCurrentView();

			// A fresh switcher has empty text and counts as 0. Example: "9" to "12" adds one
			// switcher; position 0 goes from 9 to 1 (down) and position 1 from 0 to 2 (up).
			int oldChar = tv.getText().toString().length() > 0 ? Integer.parseInt(tv.getText().toString()) : 0;

			if(oldChar > newChar) {
				animateLetter(textSwitcher, String.valueOf(newChar), true, animate);
			} else if(oldChar < newChar){
				animateLetter(textSwitcher, String.valueOf(newChar), false, animate);
			} else {
				// Equal digits still get their text set, with duration and offset both 0.
				animateLetter(textSwitcher, String.valueOf(newChar), false, false);
			}


		}
	}

	private void animateLetter(TextSwitcher textSwitcher, String newChars, boolean moveUp, boolean animate) {

		int duration = animate ? 1000 : 0;

		// With moveUp true the old digit slides down by half the parent's height and the new one
		// comes in from half a height above; false reverses both directions.
		TranslateAnimation moveOut = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT , 0.0f, TranslateAnimation.RELATIVE_TO_PARENT , 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT , 0.0f, TranslateAnimation.RELATIVE_TO_PARENT , moveUp ? 0.5f : -0.5f);
		moveOut.setDuration(duration);

		Animation alphaOut = new AlphaAnimation(1, 0);
		alphaOut.setDuration(duration);

		AnimationSet animationSetOut = new AnimationSet(true);
		animationSetOut.addAnimation(moveOut);
		animationSetOut.addAnimation(alphaOut);

		TranslateAnimation moveIn = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT , 0.0f, TranslateAnimation.RELATIVE_TO_PARENT , 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT , moveUp ? -0.5f : 0.5f, TranslateAnimation.RELATIVE_TO_PARENT , 0.0f);
		moveIn.setDuration(duration);

		Animation alphaIn = new AlphaAnimation(0, 1);
		alphaIn.setDuration(duration);

		AnimationSet animationSetIn = new AnimationSet(true);
		animationSetIn.addAnimation(moveIn);
		animationSetIn.addAnimation(alphaIn);
		// When animated, both halves wait 800 ms and then run for 1000 ms, so the change ends 1800
		// ms after the call.
		animationSetIn.setStartOffset(animate ? 800 : 0);
		animationSetOut.setStartOffset(animate ? 800 : 0);

		textSwitcher.setInAnimation(animationSetIn);
		textSwitcher.setOutAnimation(animationSetOut);

		textSwitcher.setText(newChars);
	}

	@Override
	public View makeView() {
		TextView textView = new TextView(getContext());
		textView.setTextColor(Color.BLACK);
		textView.setTypeface(AppearanceManager.sharedInstance().getTypefaceForFontType(AppearanceManager.FontsType.FontTypeSemiBold));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		return textView;

	}

	private void addSwitcher(){
		TextSwitcher numberSwitcher = new TextSwitcher(getContext());
		addView(numberSwitcher);
		// setFactory makes the switcher's two TextViews through makeView, so they get this class's
		// color, font and 14sp size.
		numberSwitcher.setFactory(this);
	}

	private void removeSwitcher(int index){

		// Indices outside the current children are ignored.
		if(getChildCount() > 0 && getChildCount() - 1 >= index)
		{
			removeViewAt(index);
		}
	}
}
