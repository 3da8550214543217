/*
 * Checks the list of installed versions that VersionTracking keeps across simulated app starts.
 * start clears the private INSTANCE field by reflection and makes a new instance on the same
 * preferences, so each call acts like a fresh process reading what earlier starts saved. The app's
 * VersionUtilsDelegate supplies the current version, which the tests expect to be 63. version62
 * overrides it to report 62 for an earlier install.
 */
package com.nortedex.sharedutils.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsavio.fitnessfamily.Managers.VersionUtilsDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The version history kept across app starts and an update from 62 to 63.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionTrackingTest {

    private Context context;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Every start reads the same preferences file, so the history one start writes is seen by
        // the next.
        preferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    /**
     * A new process: VersionTracking builds its instance once per process.
     */
    private VersionTracking start(com.nortedex.sharedutils.version.VersionUtilsDelegate delegate) throws Exception {
        Field instance = VersionTracking.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // The null receiver addresses the static field. Emptying it lets makeInstance build anew
        // rather than keep the first instance.
        instance.set(null, null);
        VersionTracking.makeInstance(context, preferences, delegate, true);
        return VersionTracking.getInstance();
    }

    private static com.nortedex.sharedutils.version.VersionUtilsDelegate version62() {
        // The app's delegate is a subtype of the library interface named in the return type; this
        // subclass only changes the version code.
        return new VersionUtilsDelegate() {
            @Override
            public int getAppVersionCode() {
                return 62;
            }
        };
    }

    @Test
    public void restartsAtTheSameVersionAddNoEntry() throws Exception {
        start(new VersionUtilsDelegate());
        start(new VersionUtilsDelegate());
        VersionTracking tracking = start(new VersionUtilsDelegate());

        // Three starts at 63 leave a single entry, so a version already listed is not added again.
        assertEquals(1, tracking.getVersionsArray().size());
        assertEquals(63, tracking.getVersionsArray().get(0).getVersionCode());
    }

    @Test
    public void anUpdateKeepsTheOlderVersion() throws Exception {
        start(version62());
        VersionTracking tracking = start(new VersionUtilsDelegate());
        // A second start at 63 after the update checks that 63 is not recorded twice.
        tracking = start(new VersionUtilsDelegate());

        assertEquals(2, tracking.getVersionsArray().size());
        assertTrue(tracking.versionWasInstalled(62));
        assertTrue(tracking.isLowerVersionAvailable(63));
        // With 62 then 63 installed, only 63 has a lower version on record.
        assertEquals(false, tracking.isLowerVersionAvailable(62));
    }

    @Test
    public void withoutPreferencesTheHistoryIsKeptInMemory() throws Exception {
        // With no preferences, the test expects the instance still to list the current version 63.
        preferences = null;
        VersionTracking tracking = start(new VersionUtilsDelegate());

        assertEquals(1, tracking.getVersionsArray().size());
        assertEquals(63, tracking.getVersionsArray().get(0).getVersionCode());
    }
}
