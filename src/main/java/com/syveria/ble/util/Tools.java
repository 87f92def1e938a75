package com.syveria.ble.util;

/**
 * Byte helpers for the bracelet frames, and the do-not-disturb window check of the pushes.
 */
public final class Tools {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private Tools() {
    }

    /**
     * Upper-case hex with a space between bytes, e.g. {0x30, 0x02} gives "30 02".
     */
    public static String Byte2hexString(byte[] bytes) {
        return Byte2hexString(bytes, true);
    }

    /**
     * Upper-case hex; withSpace puts a space between bytes. A null array gives "".
     */
    public static String Byte2hexString(byte[] bytes, boolean withSpace) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (withSpace && i > 0) {
                sb.append(' ');
            }
            sb.append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * High nibble of a frame header: the frame count.
     */
    public static int hiUint8(byte b) {
        return (b & 0xF0) >> 4;
    }

    /**
     * Low nibble of a frame header: the frame index.
     */
    public static int loUint8(byte b) {
        return b & 0x0F;
    }

    public static int buildUint16(byte hi, byte lo) {
        return ((hi & 0xFF) << 8) | (lo & 0xFF);
    }

    /**
     * The low three bytes of value, most significant first: 0x123456 gives {0x12, 0x34, 0x56}.
     */
    public static byte[] get3Byte(int value) {
        return new byte[]{(byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * Whether now ("HH:mm") falls in the do-not-disturb window [start, end). A window whose end is
     * earlier than its start runs across midnight (23:00-08:00 holds 23:30 and 07:59). Equal ends
     * make an empty window, and a time that does not parse is outside.
     */
    public static boolean isDND(String start, String end, String now) {
        int from = minutes(start);
        int to = minutes(end);
        int at = minutes(now);
        if (from < 0 || to < 0 || at < 0) {
            return false;
        }
        if (from <= to) {
            return at >= from && at < to;
        }
        return at >= from || at < to;
    }

    private static int minutes(String hhmm) {
        if (hhmm == null) {
            return -1;
        }
        String[] parts = hhmm.trim().split(":");
        if (parts.length != 2) {
            return -1;
        }
        try {
            int h = Integer.parseInt(parts[0]);
            int m = Integer.parseInt(parts[1]);
            return h >= 0 && h < 24 && m >= 0 && m < 60 ? h * 60 + m : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
