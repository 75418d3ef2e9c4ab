/*
 * Checks CsvWriter.writeRow: every value is wrapped in double quotes, embedded quotes are doubled,
 * values are joined by commas and the row ends with "\n".
 */
package com.soltarex.jombudget.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.StringWriter;
import java.util.Arrays;

public class CsvWriterTest {

    @Test
    public void defaultRowQuotesEachValueSoCommasAndQuotesStayInTheirColumn() throws Exception {
        StringWriter out = new StringWriter();
        CsvWriter.writeRow(out, Arrays.asList("Lunch, \"Ann\"", "12.50"));
        assertEquals("\"Lunch, \"\"Ann\"\"\",\"12.50\"\n", out.toString());
    }
}
