package com.nortedex.usermanager.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Weight and height conversions as the profile rows and pickers show them.
 */
@RunWith(RobolectricTestRunner.class)
public class UserManagerUtilsTest {

    @Test
    public void poundsShownRoundToHalvesAndConvertBack() {
        // 80 kg is 176.37 lbs: the row shows "176.5 lbs", the picker 176 and a half.
        assertEquals(176.5, UserManagerUtils.calculateKgToLbs(80, true), 0);
        assertEquals(80.059, UserManagerUtils.calculateLbsToKg(176.5, false), 0.001);
    }

    @Test
    public void heightInFeetAndInches() {
        assertArrayEquals(new int[]{5, 11}, UserManagerUtils.calculateCmToFoot(180));
        // 182.9 cm is 72.01 inches: 6 ft 0 in, not 5 ft 12 in.
        assertArrayEquals(new int[]{6, 0}, UserManagerUtils.calculateCmToFoot(182.9));
        assertEquals(182.88, UserManagerUtils.calculateFootToCm(6, 0, false), 0.001);
    }
}
