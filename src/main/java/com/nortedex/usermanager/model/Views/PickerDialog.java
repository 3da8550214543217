/*
 * Shows a modal dialog for picking a weight or a height on two scrolling wheels: a whole number on
 * the left, and on the right either a half step or, for English height, inches. Radio buttons
 * switch between metric and English units. The constructor chooses weight or height from the
 * position and fills the wheels from an existing value, which is always given in kilograms or
 * centimetres. It then wires the unit radios to setNumberPickerValue, which converts whatever the
 * wheels show into the other unit. Tapping OK reads the wheels back, builds a total and reports it
 * to the listener, so setOnSetValueListener must be called before OK is tapped.
 */
package com.nortedex.usermanager.model.Views;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nortedex.usermanager.R;
import com.nortedex.usermanager.model.UserManagerUtils;

public class PickerDialog extends Dialog{

    /**
     * Receives the result on OK; it stays null until setOnSetValueListener is called.
     */
    private OnPickerSetValueListener mListener;
    /**
     * The left wheel holds kilograms, pounds, centimetres or a feet index; the right wheel holds a
     * half-step index (0 or 1) or, for English height, an inch index.
     */
    private NumberPicker npLeft, npRight;
    private double mExistingValue;
    private TextView btnOk, btnCancel;
    /**
     * Either ProfileSelectionView.ROW_SET_WEIGHT or ROW_SET_HEIGHT; any other value leaves both
     * wheels unconfigured, and OK then closes the dialog without notifying.
     */
    private int mPosition;
    private RadioButton radioMetric, radioEnglish;
    /**
     * Updated by the radio listeners so it follows the current unit; OK reads the radios directly
     * instead.
     */
    private boolean isMetric;
    /**
     * Field initialisers run after the Dialog super constructor and before the constructor body,
     * so getContext() is available here. andHalf labels the two-entry right wheel; heightFoot and
     * heightInch label the English height wheels.
     */
    private String[] andHalf = getContext().getResources().getStringArray(R.array.picker_and_half);
    private String[] heightFoot = getContext().getResources().getStringArray(R.array.picker_height_foot);
    private String[] heightInch = getContext().getResources().getStringArray(R.array.picker_height_inch);

    PickerDialog(Activity context, int position, boolean isMetric, double mExistingValue) {
        super(context, R.style.Theme_Dialog_WithAnimation);

        this.mPosition = position;
        this.isMetric = isMetric;
        this.mExistingValue = mExistingValue;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.profile_picker, null);

        npLeft = view.findViewById(R.id.picker_dialog_np_left);
        npRight = view.findViewById(R.id.picker_dialog_np_right);
        btnOk = view.findViewById(R.id.picker_dialog_btn_ok);
        btnCancel = view.findViewById(R.id.picker_dialog_btn_cancel);
        radioMetric = view.findViewById(R.id.picker_dialog_radio_button_metric);
        radioEnglish = view.findViewById(R.id.picker_dialog_radio_button_english);

        // Both radios are cleared and one is re-checked before any change listener is attached, so
        // this initial state never triggers a unit conversion.
        radioEnglish.setChecked(false);
        radioMetric.setChecked(false);

        // Disallows keyboard access
        npLeft.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        npRight.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        if (isMetric) {
            radioMetric.setChecked(true);
        } else {
            radioEnglish.setChecked(true);
        }

        // Each branch drops any label arrays, builds the wheels for the starting unit, then hooks
        // the radios so that later toggles convert the shown value in place.
        switch (mPosition) {
            case ProfileSelectionView.ROW_SET_WEIGHT: {

                if (isMetric) {
                    npLeft.setDisplayedValues(null);
                    npRight.setDisplayedValues(null);
                    // mExistingValue is used as-is in metric mode and converted inside
                    // setEnglishWeight otherwise, so callers pass kilograms for weight.
                    setMetricWeight(mExistingValue, true);
                } else {
                    npLeft.setDisplayedValues(null);
                    npRight.setDisplayedValues(null);
                    setEnglishWeight(mExistingValue, true);
                }

                radioMetric.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            PickerDialog.this.isMetric = true;
                            // The right wheel index is turned into 0 or 5 here because the
                            // conversion methods treat 5 as an added half unit.
                            setNumberPickerValue(npLeft, npRight, npLeft.getValue(), getValueByIndexForPoints(npRight.getValue()), mPosition, PickerDialog.this.isMetric);
                        }
                    }
                });

                radioEnglish.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            PickerDialog.this.isMetric = false;
                            setNumberPickerValue(npLeft, npRight, npLeft.getValue(), getValueByIndexForPoints(npRight.getValue()), mPosition, PickerDialog.this.isMetric);
                        }
                    }
                });


            }break;
            case ProfileSelectionView.ROW_SET_HEIGHT: {

                if (isMetric) {
                    npLeft.setDisplayedValues(null);
                    npRight.setDisplayedValues(null);
                    setMetricHeight(mExistingValue, true);
                } else {
                    npLeft.setDisplayedValues(null);
                    npRight.setDisplayedValues(null);
                    setEnglishHeight(mExistingValue, true);
                }

                radioMetric.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            PickerDialog.this.isMetric = true;
                            // Switching to metric height reads the English wheels as real feet and
                            // inches through the index maps. For example, indices 2 and 4 become 5
                            // ft 4 in, which setNumberPickerValue turns into 162.5 cm.
                            setNumberPickerValue(npLeft, npRight, getValueByIndexForFoot(npLeft.getValue()), getValueByIndexForInches(npRight.getValue()), mPosition, PickerDialog.this.isMetric);
                        }
                    }
                });

                radioEnglish.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            PickerDialog.this.isMetric = false;
                            // Switching to English height reads the wheels as centimetres plus a
                            // half flag. For example, 162 with index 1 gives 162.5 cm, which
                            // rounds to 64 inches and is shown as 5 ft 4 in.
                            setNumberPickerValue(npLeft, npRight, npLeft.getValue(), getValueByIndexForPoints(npRight.getValue()), mPosition, PickerDialog.this.isMetric);
                        }
                    }
                });

            }break;
        }

        setContentView(view);

        // Sizes the window to its content and dims the activity behind it at 0.7; touching outside
        // the dialog does not close it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        lp.dimAmount = 0.7f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(false);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mPosition) {
                    case ProfileSelectionView.ROW_SET_WEIGHT:
                        // rightValueIndex holds 0 or 5 here, not a wheel index;
                        // getValueByIndexForPointsForParse turns 5 into 0.5, so wheel values 72
                        // and index 1 give 72.5.
                        if (radioEnglish.isChecked()) {
                            int leftValue = npLeft.getValue();
                            int rightValueIndex = getValueByIndexForPoints(npRight.getValue());
                            double totalValue = leftValue + getValueByIndexForPointsForParse(rightValueIndex);

                            // English weight reports whole pounds and the half flag, but sends the
                            // total through UserManagerUtils.calculateLbsToKg to produce
                            // finalValue.
                            double finalValue = UserManagerUtils.calculateLbsToKg(totalValue, false);

                            mListener.notifyCallback(leftValue, rightValueIndex, false, finalValue);
                        } else {
                            int leftValue = npLeft.getValue();
                            int rightValueIndex = getValueByIndexForPoints(npRight.getValue());
                            double totalValue = leftValue + getValueByIndexForPointsForParse(rightValueIndex);

                            mListener.notifyCallback(leftValue, rightValueIndex, true, totalValue);
                        }
                        break;
                    case ProfileSelectionView.ROW_SET_HEIGHT:
                        if (radioEnglish.isChecked()) {
                            // For English height, leftValue is feet (3 to 8) and rightValueIndex
                            // is inches (0 to 11), and finalValue comes from
                            // UserManagerUtils.calculateFootToCm.
                            int leftValue = getValueByIndexForFoot(npLeft.getValue());
                            int rightValueIndex = getValueByIndexForInches(npRight.getValue());
                            double totalValue = UserManagerUtils.calculateFootToCm(leftValue, rightValueIndex, false);

                            mListener.notifyCallback(leftValue, rightValueIndex, false, totalValue);
                        } else {
                            int leftValue = npLeft.getValue();
                            int rightValueIndex = getValueByIndexForPoints(npRight.getValue());
                            double totalValue = leftValue + getValueByIndexForPointsForParse(rightValueIndex);

                            mListener.notifyCallback(leftValue, rightValueIndex, true, totalValue);
                        }
                        break;
                }

                // Runs for any position, so an unrecognised position closes the dialog without
                // notifying.
                dismiss();

            }
        });

    }
    /**
     * Called once per OK tap with the left wheel value, the right value (0 or 5 for half steps, or
     * inches for English height), the unit, and the combined or converted total.
     */
    public interface OnPickerSetValueListener {

        void notifyCallback(int leftValue, int rightValueIndex, boolean isMetric, double finalValue);

    }
    void setOnSetValueListener(OnPickerSetValueListener listener) {
        this.mListener = listener;
    }

    /**
     * Rebuilds the target unit's wheels with their defaults, converts the incoming value (a whole
     * part plus a 0 or 5 half flag, or feet and inches), and sets both wheels. The radio listeners
     * read leftValue and rightValue from the wheels before this call, so resetting the ranges
     * first does not lose them. The setup helpers work on the fields, and the constructor passes
     * those same fields as npLeft and npRight.
     */
    public void setNumberPickerValue(NumberPicker npLeft,
                                     NumberPicker npRight,
                                     double leftValue,
                                     double rightValue,
                                     int position,
                                     boolean isMetric) {

        int finalLeftValue = 0;
        int finalRightValue = 0;

        switch (position) {

            case ProfileSelectionView.ROW_SET_WEIGHT: {

                if (isMetric) {

                    setMetricWeight(0, false);

                    // Example: 165 lbs plus a half gives 165.5 × 0.453592 ≈ 75.07, which rounds to
                    // the nearest half as 75.0, so left is 75 and the right index is 0.
                    finalLeftValue = (int) calculateLbsToKg(leftValue, rightValue);
                    finalRightValue = getIndexByValueForPoints(getFractional(calculateLbsToKg(leftValue, rightValue)));

                } else {

                    setEnglishWeight(0, false);

                    // Example: 75 kg plus a half gives 75.5 × 2.20462 ≈ 166.45, which rounds to
                    // 166.5, so left is 166 and the right index is 1.
                    finalLeftValue = (int) calculateKgToLbs(leftValue, rightValue);
                    finalRightValue = getIndexByValueForPoints(getFractional(calculateKgToLbs(leftValue, rightValue)));

                }

            } break;

            case ProfileSelectionView.ROW_SET_HEIGHT: {

                if (isMetric) {

                    // Label arrays are cleared before the new range is set, so labels sized for
                    // the old range are never paired with a different range.
                    this.npLeft.setDisplayedValues(null);
                    this.npRight.setDisplayedValues(null);

                    setMetricHeight(0, false);

                    // Example: 5 ft 4 in is 152.4 + 10.16 = 162.56 cm, which rounds to 162.5, so
                    // left is 162 and the right index is 1.
                    finalLeftValue = (int) calculateFootToCm(leftValue, rightValue);
                    finalRightValue = getIndexByValueForPoints(getFractional(calculateFootToCm(leftValue, rightValue)));

                } else {

                    this.npLeft.setDisplayedValues(null);
                    this.npRight.setDisplayedValues(null);

                    setEnglishHeight(0, false);

                    // Feet are mapped to a wheel index (5 ft becomes index 2), while inches are
                    // used directly because the inch wheel index equals the inch value.
                    finalLeftValue = getIndexByValueForFoot(calculateCmToFoot(leftValue, rightValue)[0]);
                    finalRightValue = calculateCmToFoot(leftValue, rightValue)[1];

                }

            } break;

        }

        npLeft.setValue(finalLeftValue);
        npRight.setValue(finalRightValue);

    }
    /**
     * Converts kilograms, plus half a kilogram when rightValue is 5, to pounds rounded to the
     * nearest half by doubling, rounding and halving. The float cast keeps the division
     * fractional, since Math.round returns a long.
     */
    public double calculateKgToLbs(double leftValue, double rightValue) {

        double finalValue = 0;

        if (rightValue == 5) {
            finalValue = (float) Math.round((leftValue + 0.5) * 2.20462 * 2) / 2;
        } else {
            finalValue = (float) Math.round(leftValue * 2.20462 * 2) / 2;
        }

        return finalValue;

    }
    /**
     * Uses the same half-step rounding as calculateKgToLbs, converting pounds to kilograms.
     */
    public double calculateLbsToKg(double leftValue, double rightValue) {

        double finalValue = 0;

        if (rightValue == 5) {
            finalValue = (float) Math.round((leftValue + 0.5) * 0.453592 * 2) / 2;
        } else {
            finalValue = (float) Math.round(leftValue * 0.453592 * 2) / 2;
        }

        return finalValue;

    }
    /**
     * Adds half a centimetre when rightValue is 5, rounds to whole inches, then splits the total
     * into feet and inches; feet are capped at 8, the highest foot getIndexByValueForFoot maps.
     * Example: 110 cm is about 43.3, so 43 inches, or 3 ft 7 in.
     */
    public int[] calculateCmToFoot(double leftValue, double rightValue) {

        if (rightValue == 5) {
            leftValue = leftValue + 0.5;
        }

        int totalInches = (int) Math.round(leftValue / 2.54);
        int inchesTemp = totalInches % 12;
        int foot = totalInches / 12;

        int[] footInches = new int[2];

        if (inchesTemp > 11) {
            inchesTemp = 11;
        }

        if (foot > 8) {
            footInches[0] = 8;
        } else {
            footInches[0] = foot;
        }
        footInches[1] = inchesTemp;

        return footInches;

    }
    /**
     * Rounds to the nearest half centimetre and clamps to 110–243, the same range setMetricHeight
     * gives the left wheel.
     */
    public double calculateFootToCm(double leftValue, double rightValue) {

        double finalValue = (float) Math.round((leftValue * 30.48 + rightValue * 2.54) * 2) / 2;

        if (finalValue > 243) {
            finalValue = 243;
        }
        if (finalValue < 110) {
            finalValue = 110;
        }

        return finalValue;

    }
    /**
     * Resets ranges and defaults on every call, then shows value only when shouldUseValue is true
     * and value is not 0. A value of 0 means there is no existing value, so the wheels keep 80 kg;
     * for example, 72.5 sets 72 and index 1.
     */
    public void setMetricWeight(double value, boolean shouldUseValue) {

        npLeft.setMinValue(20);
        npLeft.setMaxValue(181);
        npLeft.setValue(80);

        npRight.setMinValue(0);
        npRight.setMaxValue(1);
        npRight.setDisplayedValues(andHalf);

        if (shouldUseValue) {
            if (value != 0) {
                npLeft.setValue((int) value);
                npRight.setValue(getIndexByValueForPoints(getFractional(value)));
            }
        }

    }
    /**
     * Range 44–400 lbs with a default of 165; an existing value is taken as kilograms and
     * converted with UserManagerUtils.calculateKgToLbs before being split into whole pounds and a
     * half flag.
     */
    public void setEnglishWeight(double value, boolean shouldUseValue) {

        npLeft.setMinValue(44);
        npLeft.setMaxValue(400);
        npLeft.setValue(165);

        npRight.setMinValue(0);
        npRight.setMaxValue(1);
        npRight.setDisplayedValues(andHalf);

        if (shouldUseValue) {
            if (value != 0) {
                npLeft.setValue((int) UserManagerUtils.calculateKgToLbs(value, true));
                npRight.setValue(getIndexByValueForPoints(getFractional(UserManagerUtils.calculateKgToLbs(value, true))));
            }
        }

    }
    /**
     * Range 110–243 cm with a default of 160; an existing value is in centimetres and is split the
     * same way as in setMetricWeight.
     */
    public void setMetricHeight(double value, boolean shouldUseValue) {

        npLeft.setMinValue(110);
        npLeft.setMaxValue(243);
        npLeft.setValue(160);

        npRight.setMinValue(0);
        npRight.setMaxValue(1);
        npRight.setDisplayedValues(andHalf);

        if (shouldUseValue) {
            if (value != 0) {
                npLeft.setValue((int) value);
                npRight.setValue(getIndexByValueForPoints(getFractional(value)));
            }
        }

    }
    /**
     * The wheels show the heightFoot and heightInch labels, so their values are indices; the
     * defaults 2 and 4 mean 5 ft 4 in through getValueByIndexForFoot and getValueByIndexForInches.
     * An existing value in centimetres is split by UserManagerUtils.calculateCmToFoot.
     */
    public void setEnglishHeight(double value, boolean shouldUseValue) {

        npLeft.setMinValue(0);
        npLeft.setMaxValue(heightFoot.length - 1);
        npLeft.setDisplayedValues(heightFoot);
        npLeft.setValue(2);

        npRight.setMinValue(0);
        npRight.setMaxValue(heightInch.length - 1);
        npRight.setDisplayedValues(heightInch);
        npRight.setValue(4);

        if (shouldUseValue) {
            if (value != 0) {

                int[] footInch = UserManagerUtils.calculateCmToFoot(value);

                npLeft.setValue(getIndexByValueForFoot(footInch[0]));
                npRight.setValue(footInch[1]);

            }
        }

    }

    /**
     * Returns 5 when the tenths of value are exactly 5 and 0 otherwise, so 72.5 gives 5 while 72.3
     * gives 0. The conversion methods here round to halves, so their results land on 0 or 5.
     */
    public int getFractional(double value) {

        double fractional = 0;
        int finalValue = 0;

        fractional = value % 1;
        fractional = fractional * 10;

        if (fractional == 0) {
            finalValue = 0;
        } else if (fractional == 5) {
            finalValue = 5;
        }

        return finalValue;

    }
    /**
     * Maps feet 3 through 8 to wheel indices 0 through 5; any other value, such as 2, falls back
     * to index 0.
     */
    public int getIndexByValueForFoot(int value) {

        int finalValue = 0;

        switch (value) {
            case 3: {
                finalValue = 0;
            } break;
            case 4: {
                finalValue = 1;
            } break;
            case 5: {
                finalValue = 2;
            } break;
            case 6: {
                finalValue = 3;
            } break;
            case 7: {
                finalValue = 4;
            } break;
            case 8: {
                finalValue = 5;
            } break;
        }
        return finalValue;

    }
    /**
     * Turns a 0 or 5 half flag into the right wheel index 0 or 1; any other value gives 0.
     */
    public int getIndexByValueForPoints(int value) {

        int finalValue = 0;

        if (value == 0) {
            finalValue = 0;
        } else if (value == 5) {
            finalValue = 1;
        }

        return finalValue;

    }

    /**
     * Inverse of getIndexByValueForFoot: indices 0 through 5 give 3 through 8 ft, and anything
     * else gives 0.
     */
    public int getValueByIndexForFoot(int value) {

        int finalValue = 0;

        switch (value) {
            case 0: {
                finalValue = 3;
            } break;
            case 1: {
                finalValue = 4;
            } break;
            case 2: {
                finalValue = 5;
            } break;
            case 3: {
                finalValue = 6;
            } break;
            case 4: {
                finalValue = 7;
            } break;
            case 5: {
                finalValue = 8;
            } break;
        }
        return finalValue;

    }
    /**
     * Indices 0 through 11 return themselves; any other index returns 0.
     */
    public int getValueByIndexForInches(int value) {

        int finalValue = 0;

        switch (value) {
            case 0: {
                finalValue = 0;
            } break;
            case 1: {
                finalValue = 1;
            } break;
            case 2: {
                finalValue = 2;
            } break;
            case 3: {
                finalValue = 3;
            } break;
            case 4: {
                finalValue = 4;
            } break;
            case 5: {
                finalValue = 5;
            } break;
            case 6: {
                finalValue = 6;
            } break;
            case 7: {
                finalValue = 7;
            } break;
            case 8: {
                finalValue = 8;
            } break;
            case 9: {
                finalValue = 9;
            } break;
            case 10: {
                finalValue = 10;
            } break;
            case 11: {
                finalValue = 11;
            } break;
        }
        return finalValue;

    }
    /**
     * Turns the right wheel index into the half flag: 1 gives 5, and anything else gives 0.
     */
    public int getValueByIndexForPoints(int value) {

        int finalValue = 0;

        switch (value) {
            case 0: {
                finalValue = 0;
            } break;
            case 1: {
                finalValue = 5;
            } break;
        }
        return finalValue;

    }
    /**
     * Takes the 0 or 5 half flag from getValueByIndexForPoints, not a wheel index: 5 gives 0.5,
     * and anything else gives 0.
     */
    public double getValueByIndexForPointsForParse(int value) {

        double finalValue = 0;

        if (value == 0) {
            finalValue = 0;
        } else if (value == 5) {
            finalValue = 0.5;
        }

        return finalValue;

    }
}
