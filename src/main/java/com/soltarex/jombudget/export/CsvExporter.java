/*
 * Writes budget items to a CSV report: a header row built from the label provider's texts, then
 * one row per item, each passed to CsvWriter.writeRow with a comma separator and a double-quote
 * character. The account shown in the amount header comes from the first item whose account is
 * non-empty. Any exception while opening, writing or closing the file is printed and reported as a
 * false result instead of being thrown.
 */
package com.soltarex.jombudget.export;

import com.soltarex.jombudget.icons.StoragePaths;
import com.soltarex.jombudget.icons.TransactionType;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.info.ExtendedInfo;
import com.soltarex.jombudget.util.CsvWriter;
import com.soltarex.jombudget.util2.DateUtils;
import com.soltarex.jombudget.util2.NumberUtils;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CsvExporter {

    public String getOutputPath() {
        return StoragePaths.getReportPath("CSV");
    }

    /**
     * Returns true only when the header, every item row, the flush and the close all ran without
     * an exception.
     */
    public boolean export(List<BudgetItem> items, ExtendedInfo labels) {
        try {
            FileWriter writer = new FileWriter(getOutputPath());

            // Look for the first non-empty account among the items.
            String account = "";
            // With an empty list, or when every item's account is empty, account ends up empty and
            // the amount header ends in "()".
            for (BudgetItem item : items) {
                account = item.getAccount();
                if (!account.isEmpty())
                    break;
            }

            List<String> header = Arrays.asList(
                labels.getAmountLabel() + "(" + account + ")",
                labels.getAccountLabel(),
                labels.getCategoryLabel(),
                labels.getTypeLabel(),
                labels.getNotesLabel(),
                labels.getCreatedOnLabel(),
                labels.getModifiedOnLabel()
            );

            CsvWriter.writeRow(writer, header, ',', '"');

            for (BudgetItem item : items) {
                List<String> row = new ArrayList<>();

                // The seven values line up with the seven header entries: the column under the
                // account label is filled from getDescription, the category column from getTag and
                // the type column from the item's payee through TransactionType.labelFromCode.
                row.add(NumberUtils.formatCurrency(item.getAmount()));
                row.add(item.getDescription());
                row.add(item.getTag());
                row.add(TransactionType.labelFromCode(item.getPayee()));
                row.add(item.getMemo());
                row.add(DateUtils.formatDateTime(item.getCreatedAt()));
                row.add(DateUtils.formatDateTime(item.getUpdatedAt()));

                // Each value is quoted: amounts ("1,234.50") and notes may hold commas.
                CsvWriter.writeRow(writer, row, ',', '"');
            }

            writer.flush();
            writer.close();

            return true; 
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false; 
    }
}
