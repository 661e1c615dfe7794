package com.elmerio.xicheclient.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * String and number helpers, and the request signature the server checks.
 */
public final class StringUtils {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Random RANDOM = new Random();

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** Half-up to n decimals, e.g. (1.25, 1) gives "1.3". */
    public static String getRoundDouble(double value, int n) {
        return new BigDecimal(Double.toString(value)).setScale(n, RoundingMode.HALF_UP).toPlainString();
    }

    /** At most n decimals without trailing zeros, e.g. 12.0 gives "12" and 12.50 gives "12.5". */
    public static String isInt(double value, int n) {
        BigDecimal d = new BigDecimal(Double.toString(value)).setScale(n, RoundingMode.HALF_UP).stripTrailingZeros();
        return d.scale() < 0 ? d.setScale(0).toPlainString() : d.toPlainString();
    }

    public static String isInt(float value, int n) {
        return isInt(Double.parseDouble(Float.toString(value)), n);
    }

    /** SHA-1 hex of "k1=v1&k2=v2..." with the keys in sorted order. */
    public static String getSignature(HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return DecriptUtil.SHA_1(sb.toString());
    }

    public static boolean isUrlString(String s) {
        return s != null && s.toLowerCase().matches("^https?://.+");
    }

    /** The query of a URL as a map; an empty map when there is none. */
    public static HashMap<String, String> urlParseToMap(String url) {
        HashMap<String, String> map = new HashMap<String, String>();
        int q = url == null ? -1 : url.indexOf('?');
        if (q < 0) {
            return map;
        }
        for (String pair : url.substring(q + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String v = pair.substring(eq + 1);
                try {
                    v = URLDecoder.decode(v, "UTF-8");
                } catch (Exception e) {
                    // kept as it is
                }
                map.put(pair.substring(0, eq), v);
            }
        }
        return map;
    }
}
