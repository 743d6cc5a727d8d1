/*
 * Checks that the formatters write a padded decimal into the builder and return the value they
 * wrote.
 */
package com.velsaria.awestuner.pitch;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberFormatterTest {

    @Test
    public void writesTheFractionAndTheMinusOfTheValueItReturns() {
        StringBuilder text = new StringBuilder();
        // With 3 and 2, 7.29 is written as two spaces, 7, a point and 29, and the float returned
        // must equal 7.29f exactly (delta 0).
        assertEquals(7.29f, NumberFormatter.formatDecimal(text, 7.29, 3, 2), 0);
        assertEquals("  7.29", text.toString());

        // Empties the builder so the second call's text is checked on its own.
        text.setLength(0);
        assertEquals(-7f, NumberFormatter.formatSignedDecimal(text, -7, 2, 0), 0);
        assertEquals("-7", text.toString());
    }
}
