/*
 * Writes one CSV line per call from a list of strings to a Writer the caller owns; it neither
 * flushes nor closes it.
 */
package com.soltarex.jombudget.util;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

public class CsvWriter {

    private static String escapeCsv(String input) {
        if(input.contains("\"")){
            input = input.replace("\"", "\"\"");
        }
        return input;
    }

    public static void writeRow(Writer writer, List<String> values) throws IOException {
        writeRow(writer, values, ',', '"');
    }

    public static void writeRow(Writer writer, List<String> values, char columnSeparator, char stringSeparator) throws IOException {
        // A space as either separator means the default: ',' between columns, or no quoting around
        // values.
        if(columnSeparator == ' ') {
            columnSeparator = ',';
        }
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        for(String value : values) {
            if(!first) {
                sb.append(columnSeparator);
            }
            if(stringSeparator == ' ') {
                // escapeCsv doubles every '"' whatever quote character is used, so say "hi" is
                // written as "say ""hi""" inside the quotes.
                sb.append(escapeCsv(value));
            }
            else {
                sb.append(stringSeparator).append(escapeCsv(value)).append(stringSeparator);
            }
            first = false;
        }
        // An empty list still writes a bare newline.
        sb.append("\n");
        writer.append(sb.toString());
    }
}
