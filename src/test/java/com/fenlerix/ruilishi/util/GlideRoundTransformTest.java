/*
 * Checks that two transforms differing only in radius feed different bytes into Glide's disk cache
 * key and are not equal, so a cached result for one radius is not served for the other.
 */
package com.fenlerix.ruilishi.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.MessageDigest;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GlideRoundTransformTest {
    /**
     * Hashes the transform's key bytes with SHA-256 so that two keys compare as fixed-length
     * arrays.
     */
    static byte[] key(GlideRoundTransform t) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        t.updateDiskCacheKey(digest);
        return digest.digest();
    }

    @Test
    public void eachRadiusKeepsItsOwnCacheKey() throws Exception {
        GlideRoundTransform small = new GlideRoundTransform(4), large = new GlideRoundTransform(12);
        assertFalse(Arrays.equals(key(small), key(large)));
        assertNotEquals(small, large);
    }
}
