package com.peltatix.crm.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Checks and forms of strings, numbers and times.
 */
public class StringUtils {

    /**
     * False for null, an empty or a blank string.
     */
    public static boolean isValide(String str) {
        return str != null && str.trim().length() > 0;
    }

    /**
     * True when the string is one or more digits and nothing else.
     */
    public static boolean isNumer(String str) {
        return str != null && str.matches("\\d+");
    }

    /**
     * A phone number with only its digits, without the country code 86 (+86, 0086), so the same
     * number from the call log, the address book and the server compares equal,
     * e.g. "+86 138-1234-5678" gives "13812345678". Null stays null.
     */
    public static String getNumber(String number) {
        if (number == null) {
            return null;
        }
        String digits = number.replaceAll("\\D", "");
        if (digits.startsWith("0086")) {
            digits = digits.substring(4);
        } else if (digits.startsWith("86") && digits.length() == 13) {
            digits = digits.substring(2);
        }
        return digits;
    }

    /**
     * A call's time as a call list shows it: "HH:mm" today, "昨天 HH:mm" yesterday, "MM月dd日" in
     * this year, "yyyy年MM月dd日" before.
     */
    public static String callRecordsTime(long millis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        Date date = time.getTime();
        if (sameDay(time, today)) {
            return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        if (sameDay(time, yesterday)) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        if (time.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM月dd日", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(date);
    }

    /**
     * Unix seconds as "yyyy/MM/dd  周X  HH:mm", the form the time pickers write
     * (TimeUtil.getLong reads it back).
     */
    public static String getTimeDetail(long seconds) {
        return TimeUtil.getRemindTime(String.valueOf(seconds));
    }

    /**
     * The SHA-256 digest of the string's UTF-8 bytes as 64 lowercase hex digits: what the "USER"
     * preferences keep of a password instead of the password itself.
     */
    public static String sha256Hex(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e); // every Java and Android runtime has SHA-256
        }
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
