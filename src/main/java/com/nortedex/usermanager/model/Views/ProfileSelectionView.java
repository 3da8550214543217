/*
 * Shows four editable profile rows (gender, age, weight, height) whose right-hand text is read
 * from the LocalF22User singleton, and lets the user change each value through a dialog. The
 * constructors run init(), which reads the setProfile attribute, inflates the layout, optionally
 * adds the header and builds the adapter. setup() must then be called: it caches the unit flags
 * and attaches the adapter, so the list is empty until it runs. Tapping a row's value opens a
 * gender list, a birth-date picker or a PickerDialog, writes the result back to LocalF22User and
 * rebuilds that row's text with getRowText().
 */
package com.nortedex.usermanager.model.Views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alsavio.fitnessfamily.Views.MyDatePickerDialog;
import com.nortedex.usermanager.R;
import com.nortedex.usermanager.model.OnWeightSetListener;
import com.nortedex.usermanager.model.UserManagerUtils;
import com.nortedex.usermanager.model.usermanager.LocalF22User;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * This view allows with minimum code to setup the profile section with all the necessary items row.
 * This view could be used only to setup a profile without its header or could include it as well.
 * The header is included by setting the attribute setProfile=true/false <br><br>
 *
 * <b>Notice!</b> If setProfile will not be set as attribute it would be false by default.
 * <br>
 */


public class ProfileSelectionView extends FrameLayout {
    /**
     * Fallback epoch-millisecond timestamp used only to position the date picker when no usable
     * birth date is stored; it is never written to LocalF22User by itself.
     */
    private static final long DEFAULT_DATE = 315576000000L;
    /**
     * Row titles, filled once in init() in ROW_SET_* order; the adapter holds this same list
     * object, so getCount() is its size, four.
     */
    private ArrayList<String> runnerFields = new ArrayList<>();
    private ProfileAdapter mAdapter;
    private ListView listView;
    private View headerView;
    /**
     * Starting units handed to PickerDialog; they are loaded by setup() through
     * initHealthDataUnits() and stay false until then, and each picker result overwrites the
     * matching flag.
     */
    private boolean shouldUseMetricForHeight;
    private boolean shouldUseMetricForWeight;
    /**
     * Set only from the setProfile attribute, so a view built with the single-argument constructor
     * never shows the header.
     */
    private boolean fullProfile;
    private ProfileHelper profileHelper;
    /**
     * Optional; null is allowed and the weight callback checks for it before calling.
     */
    private OnWeightSetListener weightListener;

    /**
     * Today's date captured in init() and passed to the MyDatePickerDialog constructor;
     * updateDate() then replaces it with the stored or fallback birth date before the dialog
     * shows.
     */
    int mYear;
    int mMonth;
    int mDay;
    /**
     * Row indexes in the order runnerFields is filled in init(). getView() and getRowText() switch
     * on the adapter position, so these values and that insertion order must change together.
     */
    private static final int ROW_SET_GENDER = 0;
    private static final int ROW_SET_AGE = 1;
    static final int ROW_SET_WEIGHT = 2;
    static final int ROW_SET_HEIGHT = 3;


    public ProfileSelectionView(Context context) {
        super(context);
        init(null);
    }

    public ProfileSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ProfileSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public void setProfileHelper(ProfileHelper helper) {
        profileHelper = helper;
    }

    public void setOnWeightSetListener(OnWeightSetListener listener) {
        this.weightListener = listener;
    }

    public ListView getListView() {
        return listView;
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * Flags the adapter as logged out, after which getView() returns rows without setting text or
     * click listeners; no data-change notification is sent here, so rows already on screen keep
     * their content until the list rebinds them.
     */
    public void getLoggedOut() {
        mAdapter.setLoggedOut();
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext()
                    .obtainStyledAttributes(attrs, R.styleable.ProfileSelectionView);
            fullProfile = ta.getBoolean(R.styleable.ProfileSelectionView_setProfile, false);
            ta.recycle();
        }
        // Passing this as root attaches the layout to this FrameLayout and returns this view, so
        // the findViewById() below searches its children.
        View view = inflate(getContext(), R.layout.profile_selector_view, this);

        // The header is inflated whether or not fullProfile is set, so getHeaderView() returns a
        // view in both cases even though it is only added to the list when fullProfile is true.
        headerView = LayoutInflater.from(getContext())
                .inflate(R.layout.profile_list_header, listView, false);

        // Today's date at construction time, the initial value for the birth-date picker.
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        runnerFields.add(getResources().getString(R.string.gender));
        runnerFields.add(getResources().getString(R.string.age));
        runnerFields.add(getResources().getString(R.string.weight));
        runnerFields.add(getResources().getString(R.string.height));

        listView = view.findViewById(R.id.profile_listView);

        // Runs before setup() calls setAdapter(), the order ListView expects for header views;
        // isSelectable is false so the header cannot be clicked, and the adapter still receives
        // positions 0 to 3 because the list wraps it behind the header.
        if (fullProfile) {
            listView.addHeaderView(headerView, null, false);
        }

        //Set up adapter
        mAdapter = new ProfileAdapter(getContext(), runnerFields);

    }

    /**
     * Call once after construction and before the list is shown; calling it again re-reads the
     * unit flags and sets the same adapter again.
     */
    public void setup() {
        initHealthDataUnits();
        listView.setAdapter(mAdapter);
    }

    private void initHealthDataUnits() {
        // Only PickerDialog uses these cached flags; getRowText() reads the units from
        // LocalF22User on each call.
        shouldUseMetricForHeight = LocalF22User.get().isMetricHeight();
        shouldUseMetricForWeight = LocalF22User.get().isMetricWeight();
    }

    /**
     * Rows are identified only by position: getItem() returns the position and getItemId() returns
     * 0 for every row, and both the click switch and getRowText() map that position to a ROW_SET_*
     * value.
     */
    private class ProfileAdapter extends BaseAdapter {
        /**
         * Set to true by setLoggedOut() and never reset in this class.
         */
        private boolean isLoggedOut = false;

        private ProfileAdapter(Context context, ArrayList<String> arrayList) {
            mContext = context;
            this.arrayList = arrayList;
        }

        private void setLoggedOut() {
            isLoggedOut = true;
        }

        private ArrayList<String> arrayList;
        private Context mContext;

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // Usual holder recycling: the fonts are applied only when a row is first inflated, and
            // reused rows take their views from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.profile_list_row, parent, false);

                holder.tvTitle = convertView.findViewById(R.id.profile_row_title_tv);
                holder.tvTitle.setTypeface(UserManagerUtils.getFont(mContext, "Light", false));
                holder.tvSet = convertView.findViewById(R.id.profile_row_set_tv);
                holder.tvSet.setTypeface(UserManagerUtils.getFont(mContext, "Light", false));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Returns before any text or listener is bound, so a recycled view keeps whatever text
            // and click listener it had from an earlier bind.
            if (isLoggedOut) {
                return convertView;
            }

            String input = arrayList.get(position);

            holder.tvTitle.setText(input);

            // The ripple is attached to the value text on every bind, recycled views included.
            com.alsavio.fitnessfamily.Views.LollipopAndAboveRippleView.on(holder.tvSet)
                    .setColor(Color.parseColor("#B3ECECEC"))
                    .create();
            holder.tvSet.setText(getRowText(position));


            // Final copy for the anonymous listeners; both the row and its value text stay
            // activated while a dialog is open, and each dialog's dismiss listener clears them.
            final View finalConvertView = convertView;
            // The listener is replaced on each bind and captures this position and holder, so a
            // recycled view always opens the dialog for the row it now shows.
            holder.tvSet.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalConvertView.setActivated(true);
                    holder.tvSet.setActivated(true);

                    switch (position) {
                        case ROW_SET_GENDER:
                            final String[] gender = {
                                    getResources().getString(R.string.male),
                                    getResources().getString(R.string.female)
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setItems(gender, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is the index into the gender array above, so 0 means
                                    // the first item (male) and 1 the second (female); the array
                                    // order and these cases must match.
                                    switch (which) {
                                        case 0:
                                            // "m"
                                            LocalF22User.get().setUserGender(LocalF22User.GENDER_MALE, System.currentTimeMillis());
                                            break;
                                        case 1:
                                            //"f"
                                            LocalF22User.get().setUserGender(LocalF22User.GENDER_FEMALE, System.currentTimeMillis());
                                            break;
                                    }
                                    // The text is rebuilt from the stored value rather than from
                                    // the tapped label, so it shows what LocalF22User now holds.
                                    holder.tvSet.setText(getRowText(position));
                                }
                            });
                            AlertDialog genderDialog = builder.create();
                            genderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finalConvertView.setActivated(false);
                                    holder.tvSet.setActivated(false);
                                }
                            });
                            genderDialog.show();

                            break;
                        case ROW_SET_AGE:
                            MyDatePickerDialog myDatePickerDialog = new MyDatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    // Calendar.getInstance() starts from the current moment, so
                                    // only year, month and day come from the picker; the stored
                                    // timestamp keeps the current time of day and the default time
                                    // zone, and monthOfYear is zero-based like Calendar.MONTH.
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.set(Calendar.YEAR, year);
                                    calendar.set(Calendar.MONTH, monthOfYear);
                                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    LocalF22User.get().setUserBirthDate(
                                            calendar.getTimeInMillis(),
                                            System.currentTimeMillis()
                                    );
                                    // Activation is cleared and the text set directly from the
                                    // chosen date, without going back through getRowText().
                                    finalConvertView.setActivated(false);
                                    holder.tvSet.setActivated(false);
                                    holder.tvSet.setText(displayAgeByDateOfBirth(calendar.getTimeInMillis()));
                                }
                            }, mYear, mMonth, mDay);
                            // Caps the picker at the current time, so a future birth date cannot
                            // be chosen.
                            myDatePickerDialog.setMaxDate(System.currentTimeMillis());
                            myDatePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    holder.tvSet.setActivated(false);
                                    finalConvertView.setActivated(false);
                                }
                            });
                            Calendar calendar;
                            // Same rule getRowText() uses for the row text: a 0 timestamp or a
                            // displayed age of "0" counts as unset and falls back to DEFAULT_DATE.
                            if (LocalF22User.get().getUserBirthDate() != 0) {
                                if (displayAgeByDateOfBirth(LocalF22User.get().getUserBirthDate()).equals("0")) {
                                    //default value when displayAgeByDateOfBirth function return 0
                                    calendar = getDateForDatePicker(DEFAULT_DATE);
                                } else
                                    calendar = getDateForDatePicker(LocalF22User.get().getUserBirthDate());
                            } else {
                                //default value when no birth date is set
                                calendar = getDateForDatePicker(DEFAULT_DATE);
                            }
                            // Overrides the constructor's date; for a stored birth date the picker
                            // opens on that day, otherwise on the DEFAULT_DATE day in the default
                            // time zone.
                            myDatePickerDialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                            TextView bdayTitleView = new TextView(getContext());
                            bdayTitleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                            // Padding is in pixels and setTextSize(float) takes scaled pixels, so
                            // the title scales with the user's font setting but its padding does
                            // not.
                            bdayTitleView.setPadding(0, 15, 0, 15);
                            bdayTitleView.setTextSize(18f);
                            bdayTitleView.setText(R.string.select_birth_date);
                            myDatePickerDialog.setCustomTitle(bdayTitleView);
                            myDatePickerDialog.show();
                            break;

                        case ROW_SET_WEIGHT:
                            // Stored weight, which getRowText() displays as kilograms, passed so
                            // the picker opens on the current value; 0 means unset.
                            double w = getExistingValues(ROW_SET_WEIGHT);
                            // getContext() must be an Activity here, or the cast throws when the
                            // row is tapped.
                            PickerDialog p = new PickerDialog((Activity) getContext(), ROW_SET_WEIGHT, shouldUseMetricForWeight, w);
                            p.setOnSetValueListener(new PickerDialog.OnPickerSetValueListener() {
                                @Override
                                public void notifyCallback(int leftValue, int rightValueIndex, boolean isMetric, double wholeValue) {
                                    // Stored and the unit flag saved before getRowText() runs,
                                    // because getRowText() reads both back from LocalF22User.
                                    // getRowText() treats the stored weight as kilograms and
                                    // converts only for display, so wholeValue is expected in kg
                                    // whatever unit was picked.
                                    LocalF22User.get().setUserWeight(wholeValue, System.currentTimeMillis());
                                    LocalF22User.get().setMetricWeight(isMetric, System.currentTimeMillis());
                                    holder.tvSet.setText(getRowText(position));
                                    // Cached so the next picker opens in the unit just chosen; the
                                    // same flag is also saved to LocalF22User above for
                                    // getRowText().
                                    shouldUseMetricForWeight = isMetric;
                                    // Only weight changes are reported outside the view; height
                                    // changes have no matching listener.
                                    if (weightListener != null) {
                                        weightListener.onSet(wholeValue);
                                    }
                                }
                            });
                            p.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    holder.tvSet.setActivated(false);
                                    finalConvertView.setActivated(false);
                                }
                            });
                            p.show();
                            break;

                        case ROW_SET_HEIGHT:
                            // Stored height, displayed by getRowText() as centimetres, so the
                            // picker opens on it; 0 means unset.
                            double h = getExistingValues(ROW_SET_HEIGHT);
                            PickerDialog pickerDialog = new PickerDialog((Activity) getContext(), ROW_SET_HEIGHT, shouldUseMetricForHeight, h);
                            pickerDialog.setOnSetValueListener(new PickerDialog.OnPickerSetValueListener() {
                                @Override
                                public void notifyCallback(int leftValue, int rightValueIndex, boolean isMetric, double wholeValue) {
                                    // Same ordering as weight. getRowText() treats the stored
                                    // height as centimetres and converts only for the ft/in
                                    // display.
                                    LocalF22User.get().setUserHeight(wholeValue, System.currentTimeMillis());
                                    LocalF22User.get().setMetricHeight(isMetric, System.currentTimeMillis());
                                    holder.tvSet.setText(getRowText(position));
                                    shouldUseMetricForHeight = isMetric;
                                }
                            });
                            pickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    holder.tvSet.setActivated(false);
                                    finalConvertView.setActivated(false);
                                }
                            });
                            pickerDialog.show();
                            break;
                    }
                }
            });

            return convertView;
        }

        public class ViewHolder {
            TextView tvTitle;
            TextView tvSet;
        }
    }

    /**
     * Builds a row's value text from LocalF22User each time, ignoring the cached unit flags; an
     * unset value (gender neither constant, birth date 0 or age "0", weight or height exactly 0)
     * shows the R.string.set text instead of a value.
     */
    private StringBuilder getRowText(int position) {
        StringBuilder stringBuilder = new StringBuilder();
        switch (position) {
            case ROW_SET_GENDER:
                String userGender = LocalF22User.get().getUserGender();
                // Any stored gender other than the two constants, including an empty string, falls
                // through to the R.string.set text.
                stringBuilder.append(
                        userGender.equals(LocalF22User.GENDER_MALE) ?
                                getContext().getString(R.string.male) :
                                (userGender.equals(LocalF22User.GENDER_FEMALE) ?
                                        getContext().getString(R.string.female) :
                                        getContext().getString(R.string.set)));
                break;
            case ROW_SET_AGE:
                // Same rule the age dialog uses to choose its starting date;
                // displayAgeByDateOfBirth() runs twice on the stored timestamp, once for the "0"
                // test and once for the text.
                if (LocalF22User.get().getUserBirthDate() != 0) {
                    if (displayAgeByDateOfBirth(LocalF22User.get().getUserBirthDate()).equals("0")) {
                        stringBuilder.append(getContext().getString(R.string.set));
                    } else {
                        stringBuilder.append(displayAgeByDateOfBirth(LocalF22User.get().getUserBirthDate()));
                    }
                } else {
                    stringBuilder.append(getContext().getString(R.string.set));
                }
                break;
            case ROW_SET_WEIGHT:
                if (LocalF22User.get().getUserWeight() == 0.0) {
                    stringBuilder.append(getContext().getString(R.string.set));
                } else {
                    // Metric shows the stored number as appended by StringBuilder followed by "
                    // kg"; otherwise it is converted with calculateKgToLbs and followed by " lbs".
                    if (LocalF22User.get().isMetricWeight()) {
                        stringBuilder.append(LocalF22User.get().getUserWeight());
                        stringBuilder.append(" kg");
                    } else {
                        stringBuilder.append(UserManagerUtils.calculateKgToLbs(LocalF22User.get().getUserWeight(), true));
                        stringBuilder.append(" lbs");
                    }
                }
                break;
            case ROW_SET_HEIGHT:
                if (LocalF22User.get().getUserHeight() == 0.0) {
                    stringBuilder.append(getContext().getString(R.string.set));
                } else {
                    if (LocalF22User.get().isMetricHeight()) {
                        stringBuilder.append(LocalF22User.get().getUserHeight());
                        stringBuilder.append(" cm");
                    } else {
                        // footArr[0] is taken as feet and footArr[1] as inches, giving text of the
                        // form "5 ft 9 in".
                        int[] footArr = UserManagerUtils.calculateCmToFoot(LocalF22User.get().getUserHeight());
                        stringBuilder.append(String.valueOf(footArr[0]));
                        stringBuilder.append(" ft");
                        stringBuilder.append(" ");
                        stringBuilder.append(String.valueOf(footArr[1]));
                        stringBuilder.append(" in");
                    }
                }
                break;
        }
        return stringBuilder;
    }


    /**
     * Thin wrapper whose result callers compare with "0" to treat a timestamp as unset.
     */
    @NonNull
    private String displayAgeByDateOfBirth(long value) {
        return UserManagerUtils.getDisplayedAgeFromTimestamp(value);
    }

    /**
     * Wraps a timestamp in a Calendar in the default time zone so its year, month and day can be
     * handed to the picker.
     */
    private Calendar getDateForDatePicker(long value) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(value);
        return cal;
    }

    /**
     * Starting value for a PickerDialog: the stored weight or height for those two rows, and 0 for
     * any other row type.
     */
    private double getExistingValues(int rowType) {
        switch (rowType) {
            case ROW_SET_WEIGHT:

                return LocalF22User.get().getUserWeight();
            case ROW_SET_HEIGHT:
                return LocalF22User.get().getUserHeight();
            default:
                return 0;
        }
    }

    /**
     * Implemented by the host and passed in through setProfileHelper().
     */
    public interface ProfileHelper {
        void alertNoInternet();
    }
}
