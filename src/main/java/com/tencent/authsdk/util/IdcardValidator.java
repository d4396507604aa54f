package com.tencent.authsdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class IdcardValidator {

    private static final int[] PROVINCE_CODES = {
            11, 12, 13, 14, 15,
            21, 22, 23,
            31, 32, 33, 34, 35, 36, 37,
            41, 42, 43, 44, 45, 46,
            50, 51, 52, 53, 54,
            61, 62, 63, 64, 65,
            71, 81, 82
    };

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private static final String CHECK_CODES = "10X98765432";

    public static boolean isValidName(String name) {
        if (name == null) {
            return false;
        }
        int length = name.length();
        if (length < 2 || length > 30) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            char c = name.charAt(i);
            if (c == '·') {
                if (i == 0 || i == length - 1) {
                    return false;
                }
            } else if (c < '\u4e00' || c > '\u9fa5') {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidIdCard(String id) {
        if (id == null || id.length() != 18) {
            return false;
        }
        for (int i = 0; i < 17; i++) {
            char c = id.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        char last = id.charAt(17);
        if (!((last >= '0' && last <= '9') || last == 'X' || last == 'x')) {
            return false;
        }
        if (!isValidProvince(Integer.parseInt(id.substring(0, 2)))) {
            return false;
        }
        if (!isValidBirthday(id.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        char expected = CHECK_CODES.charAt(sum % 11);
        return Character.toUpperCase(last) == expected;
    }

    private static boolean isValidProvince(int code) {
        for (int province : PROVINCE_CODES) {
            if (province == code) {
                return true;
            }
        }
        return false;
    }

    private static boolean isValidBirthday(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        Date date;
        try {
            date = format.parse(text);
        } catch (ParseException e) {
            return false;
        }
        if (date == null || !text.equals(format.format(date))) {
            return false;
        }
        if (Integer.parseInt(text.substring(0, 4)) < 1900) {
            return false;
        }
        Calendar today = Calendar.getInstance();
        String todayText = format.format(today.getTime());
        return text.compareTo(todayText) <= 0;
    }
}
