package com.lansalia.farmoonplus.util;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

public class BaseUtility {
    private static final String PERSIAN_DIGITS = "۰۱۲۳۴۵۶۷۸۹";
    private static final String ARABIC_DIGITS = "٠١٢٣٤٥٦٧٨٩";
    /** Plate letters after "الف" (01), in the order of their two-digit codes 02, 03, ... */
    private static final String PLATE_LETTERS = "بپتثجچحخدذرزژسشصضطظعغفقکگلمنوهی";

    /** ASCII digits to Persian ones; every other character stays. */
    public static String convertToPersianDigits(String text) {
        StringBuilder out = new StringBuilder(text);
        for (int i = 0; i < out.length(); i++) {
            char c = out.charAt(i);
            if (c >= '0' && c <= '9')
                out.setCharAt(i, PERSIAN_DIGITS.charAt(c - '0'));
        }
        return out.toString();
    }

    /** Persian and Arabic digits to ASCII ones; every other character stays. */
    public static String convertToEnglishDigits(String text) {
        StringBuilder out = new StringBuilder(text);
        for (int i = 0; i < out.length(); i++) {
            int digit = Math.max(PERSIAN_DIGITS.indexOf(out.charAt(i)), ARABIC_DIGITS.indexOf(out.charAt(i)));
            if (digit >= 0)
                out.setCharAt(i, (char) ('0' + digit));
        }
        return out.toString();
    }

    /** A plate letter to its two-digit code ("الف" 01 ... "ی" 32); "0" for anything else. */
    public static String changeFaCharToInt(String letter) {
        String trimmed = letter.trim();
        if (trimmed.equals("الف"))
            return "01";
        int index = trimmed.length() == 1 ? PLATE_LETTERS.indexOf(trimmed) : -1;
        return index < 0 ? "0" : String.format(java.util.Locale.US, "%02d", index + 2);
    }

    /** True while a VPN interface (tun, ppp, pptp) is up. */
    public static boolean isVPNConnected() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null)
                return false;
            for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                String name = networkInterface.getName();
                if (networkInterface.isUp() && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp")))
                    return true;
            }
        } catch (SocketException e) {
            return false;
        }
        return false;
    }
}
