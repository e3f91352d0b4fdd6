package com.soldano.report;

public class ExtensionUtil {
    /**
     * Compares dotted versions part by part as numbers, a missing part counting 0: below 0 when
     * a &lt; b, 0 when equal, above 0 when a &gt; b. "3.2.0" &lt; "3.2.2.9" &lt; "3.10".
     */
    public static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }
}
