package com.lansalia.farmoonplus.util;

import java.security.SecureRandom;

/** The x-api-key of each app backend request: a fresh random key of 32 hex digits. */
public class APIKeyGenerator {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generateString() {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 32; i++)
            key.append(Character.forDigit(RANDOM.nextInt(16), 16));
        return key.toString();
    }
}
