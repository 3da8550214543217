package com.alsavio.fitnessfamily.DataModel;

import java.util.List;

/**
 * One row of the settings list.
 */
public class SettingsCellData {
    public String title;
    public String subTitle;
    public String titleDescription;
    /**
     * One entry is a single button, two or more a segmented control.
     */
    public List<String> buttonsArray;
    public boolean enabled;
    public int selectedButton;
    public boolean isDarkBackground;
    public boolean isDividerHidden;
    public int index;
}
