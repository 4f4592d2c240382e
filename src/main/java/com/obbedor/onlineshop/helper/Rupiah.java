package com.obbedor.onlineshop.helper;

/**
 * Formats an amount for display, e.g. "15000" becomes "Rp 15.000".
 */
public class Rupiah {

    public Rupiah() {
    }

    /**
     * Null or empty gives "Rp 0". Input that is not a whole number comes back unchanged.
     */
    public String toRupiah(String value) {
        if (value == null || value.trim().length() == 0) {
            return "Rp 0";
        }
        long amount;
        try {
            amount = Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return value;
        }

        String digits = String.valueOf(Math.abs(amount));
        StringBuilder sb = new StringBuilder();
        int first = digits.length() % 3;
        if (first == 0) {
            first = 3;
        }
        sb.append(digits, 0, first);
        for (int i = first; i < digits.length(); i += 3) {
            sb.append('.');
            sb.append(digits, i, i + 3);
        }
        return "Rp " + (amount < 0 ? "-" : "") + sb.toString();
    }
}
