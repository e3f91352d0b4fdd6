/*
 * Checks that compareVersion compares dotted parts as numbers, with missing parts counted as zero,
 * so "3.10" beats "3.9.9" and "3.2" equals "3.2.0"; only the sign of the result is checked.
 */
package com.soldano.report;

import org.junit.Test;

import static org.junit.Assert.*;

public class ExtensionUtilTest {
    @Test
    public void comparesPartsAsNumbersWithMissingPartsZero() {
        assertTrue(ExtensionUtil.compareVersion("3.2.0", "3.2.2.9") < 0);
        assertTrue(ExtensionUtil.compareVersion("3.10", "3.9.9") > 0);
        assertEquals(0, ExtensionUtil.compareVersion("3.2", "3.2.0"));
        assertTrue(ExtensionUtil.compareVersion("3.2.2.10", "3.2.2.9") > 0);
    }
}
