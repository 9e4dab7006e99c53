package net.melsafen.amaroidsdk;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stable 64-bit FNV-1a hashes of string lists, the same on every run and device.
 */
class ListHasher {
    private static final long OFFSET = 0xcbf29ce484222325L;
    private static final long PRIME = 0x100000001b3L;

    /**
     * The ABI list is hashed in the order given; a null entry counts as an empty string.
     */
    static long hashAbiList(List<String> abis) {
        return hash(abis);
    }

    /**
     * Features are sorted first, so the order the platform lists them in does not matter.
     */
    static long hashFeatureList(List<String> features) {
        List<String> sorted = new ArrayList<>();
        for (String feature : features)
            sorted.add(feature == null ? "" : feature);
        Collections.sort(sorted);
        return hash(sorted);
    }

    private static long hash(List<String> items) {
        long hash = OFFSET;
        for (String item : items) {
            for (byte b : (item == null ? "" : item).getBytes(StandardCharsets.UTF_8)) {
                hash ^= (b & 0xff);
                hash *= PRIME;
            }
            // a separator, so that ["ab", "c"] and ["a", "bc"] differ
            hash ^= 0xff;
            hash *= PRIME;
        }
        return hash;
    }
}
