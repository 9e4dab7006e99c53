package ir.zenvadex.helper;

public final class StringHelper {

    private StringHelper() {
    }

    /**
     * Normalizes an Iranian mobile number (09xxxxxxxxx, 9xxxxxxxxx, 989xxxxxxxxx, +98 9xx xxx xxxx,
     * 00989xxxxxxxxx; Persian or Arabic digits, spaces and dashes allowed) to 09xxxxxxxxx, or to
     * 9xxxxxxxxx without withZero. Anything else gives null.
     */
    public static String getValidMobileNumber(String number, boolean withZero) {
        if (number == null) {
            return null;
        }
        StringBuilder digits = new StringBuilder();
        for (char c : number.trim().toCharArray()) {
            if (Character.isDigit(c)) {
                digits.append(Character.digit(c, 10));
            } else if (c != ' ' && c != '-' && !(c == '+' && digits.length() == 0)) {
                return null;
            }
        }
        String n = digits.toString();
        if (n.startsWith("0098")) {
            n = n.substring(4);
        } else if (n.startsWith("98") && n.length() == 12) {
            n = n.substring(2);
        } else if (n.startsWith("0")) {
            n = n.substring(1);
        }
        if (!n.matches("9\\d{9}")) {
            return null;
        }
        return withZero ? "0" + n : n;
    }
}
