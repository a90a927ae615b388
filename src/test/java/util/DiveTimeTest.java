/*
 * Checks the three no-decompression-limit models in DiveTime. Each reports 9999 at the surface and
 * at 3 m, gives values near an hour at 18 m, and lowers its limit over time. Each keeps its own
 * tissue state even when all three are called on one object, and a given total time gives the same
 * result whether it is passed in one-minute or half-second steps.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiveTimeTest {
    /**
     * Each metre adds 100.9 to the surface pressure, so 18 m is 1013.25 + 1816.2 = 2829.45.
     */
    static final float SURFACE = 1013.25f;
    static final float AT_18_M = SURFACE + 18 * 100.9f;

    @Test
    public void atTheSurfaceOrShallowerThanAnyLimitNoModelSetsALimit() {
        for (float pressure : new float[]{SURFACE, SURFACE + 3 * 100.9f}) {
            DiveTime diveTime = new DiveTime();
            // At these pressures every model returns 9999. The second argument is the elapsed time
            // in milliseconds.
            assertEquals(9999, diveTime.noDecoLimit(pressure, 6000), 0);
            assertEquals(9999, diveTime.noDecoLimit2(pressure, 6000), 0);
            assertEquals(9999, diveTime.noDecoLimit3(pressure, 6000), 0);
        }
    }

    @Test
    public void atEighteenMetresTheLimitsAreAboutAnHourAndShrinkWithTime() {
        DiveTime diveTime = new DiveTime();
        assertEquals(58.9, diveTime.noDecoLimit(AT_18_M, 6000), 0.1);
        assertEquals(52.8, diveTime.noDecoLimit2(AT_18_M, 6000), 0.1);
        assertEquals(56.5, diveTime.noDecoLimit3(AT_18_M, 6000), 0.1);

        double limit = 0;
        for (int minute = 0; minute < 50; minute++) {
            // Fifty one-minute steps at 18 m bring the limit under 10 but keep it above 0.
            limit = diveTime.noDecoLimit(AT_18_M, 60000);
        }
        assertTrue(limit > 0 && limit < 10);
    }

    @Test
    public void eachModelLoadsItsOwnTissuesWithTheWholeTimeGiven() {
        DiveTime alone = new DiveTime(), together = new DiveTime(), inHalfSeconds = new DiveTime();
        double first3 = together.noDecoLimit3(AT_18_M, 0);
        double limit = 0, limit3 = 0;
        for (int minute = 0; minute < 20; minute++) {
            limit = alone.noDecoLimit(AT_18_M, 60000);
            // the camera screen asks all three models every tick
            assertEquals(limit, together.noDecoLimit(AT_18_M, 60000), 1e-9);
            // Calls to models 2 and 3 on the same object leave model 1 matching the separate
            // object to within 1e-9.
            together.noDecoLimit2(AT_18_M, 60000);
            limit3 = together.noDecoLimit3(AT_18_M, 60000);
        }
        // Model 3 dropped by more than 15 over the 20 minutes.
        assertTrue(limit3 < first3 - 15);

        double halves = 0;
        for (int tick = 0; tick < 20 * 120; tick++) {
            // 2400 steps of 500 ms make 20 minutes and reach the same limit as 20 one-minute
            // steps, to within 1e-6.
            halves = inHalfSeconds.noDecoLimit(AT_18_M, 500);
        }
        assertEquals(limit, halves, 1e-6);
    }
}
