package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiveTimeTest {
    static final float SURFACE = 1013.25f;
    static final float AT_18_M = SURFACE + 18 * 100.9f;

    @Test
    public void atTheSurfaceNoModelSetsALimit() {
        DiveTime diveTime = new DiveTime();
        assertEquals(9999, diveTime.noDecoLimit(SURFACE, 6000), 0);
        assertEquals(9999, diveTime.noDecoLimit2(SURFACE, 6000), 0);
        assertEquals(9999, diveTime.noDecoLimit3(SURFACE, 6000), 0);
    }

    @Test
    public void atEighteenMetresTheLimitsAreAboutAnHourAndShrinkWithTime() {
        DiveTime diveTime = new DiveTime();
        assertEquals(58.9, diveTime.noDecoLimit(AT_18_M, 6000), 0.1);
        assertEquals(52.8, diveTime.noDecoLimit2(AT_18_M, 6000), 0.1);
        assertEquals(56.3, diveTime.noDecoLimit3(AT_18_M, 6000), 0.1);

        double limit = 0;
        for (int minute = 0; minute < 50; minute++) {
            limit = diveTime.noDecoLimit(AT_18_M, 60000);
        }
        assertTrue(limit > 0 && limit < 10);
    }
}
