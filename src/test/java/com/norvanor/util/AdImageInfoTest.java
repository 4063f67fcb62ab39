package com.norvanor.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * A channel picture comes in several heights; the view takes the one that fits its own height.
 */
@RunWith(RobolectricTestRunner.class)
public class AdImageInfoTest {

    @Test
    public void aViewAsTallAsTheLargestPictureGetsTheLargest() throws Exception {
        JSONObject small = new JSONObject().put("height", "50").put("url", "http://pictures/50");
        JSONObject middle = new JSONObject().put("height", "100").put("url", "http://pictures/100");
        JSONObject large = new JSONObject().put("height", "200").put("url", "http://pictures/200");

        assertEquals("http://pictures/200", AdImageInfo.selectBestFit(Arrays.asList(small, middle, large), 200).url);
    }
}
