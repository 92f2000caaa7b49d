package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The figures a scan rests on: block luma of a camera frame, the stress index. */
@RunWith(RobolectricTestRunner.class)
public class HrvUtilsTest {

    @Test
    public void brightLumaAndEqualBeats() {
        // one 16x16 block, half its rows at 100 and half at 200 (a byte above 127)
        byte[] frame = new byte[256], reduced = new byte[1];
        Arrays.fill(frame, 0, 128, (byte) 100);
        Arrays.fill(frame, 128, 256, (byte) 200);
        assertEquals(150, SignalProcessor.downsampleLuma(1, 1, frame, reduced, 16));
        assertEquals(150, reduced[0] & 0xFF);

        // no spread between the beats: the index has no bound and must not turn negative
        assertEquals(Integer.MAX_VALUE, HrvUtils.stressIndex(new int[] {800, 800, 800}));
        assertEquals(833, HrvUtils.stressIndex(new int[] {800, 800, 850}));
    }
}
