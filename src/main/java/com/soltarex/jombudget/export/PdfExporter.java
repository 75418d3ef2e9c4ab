package com.soltarex.jombudget.export;

import com.c.b.ag;
import com.c.b.ah;
import com.c.b.f.cm;
import com.c.b.f.cq;
import com.c.b.f.dv;
import com.c.b.k;
import com.c.b.l;
import com.c.b.p;
import com.c.b.q;
import com.soltarex.jombudget.icons.StoragePaths;
import com.soltarex.jombudget.icons.TransactionType;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.info.ExtendedInfo;
import com.soltarex.jombudget.util.StringDefaults;
import com.soltarex.jombudget.util2.DateUtils;
import com.soltarex.jombudget.util2.NumberUtils;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Writes the item list as a PDF to the report path for "PDF". There is a title, a subtitle and an
 * eight-column table.
 */
public class PdfExporter {

    /**
     * Adds the eight header cells. The label order must match the eight values each body row adds
     * in addContent.
     */
    private void addHeaderRow(cq table, p cellFont, ExtendedInfo labels, String account) throws l {
        table.b(100.0f);
        // Eight values, one per column of the cq(8) table built in addContent.
        table.a(new float[] {3f, 7f, 10f, 10f, 5f, 20f, 7f, 7f});

        table.c(5f);

        cm cell = new cm();
        cell.a(5f);

        // The same cell object is reused, and its content is reset before each add. For text2
        // "Amount" and account "Cash", the second cell reads "Amount (Cash)".
        cell.a(1);
        cell.a(new ah(labels.getText1(), cellFont));
        table.a(cell);
        cell.a(new ah(labels.getText2() + " (" + account + ")", cellFont));
        table.a(cell);
        cell.a(new ah(labels.getText3(), cellFont));
        table.a(cell);
        cell.a(new ah(labels.getText4(), cellFont));
        table.a(cell);
        cell.a(new ah(labels.getText5(), cellFont));
        table.a(cell);
        cell.a(new ah(labels.getText6(), cellFont));
        table.a(cell);
        cell.a(new ah(labels.getText7(), cellFont));
        table.a(cell);
        cell.a(new ah(labels.getText8(), cellFont));
        table.a(cell);
    }

    private void addMetadata(k document) {
        // Fixed strings, the same on every export. None come from the items or the labels.
        document.a("My first PDF");
        document.b("Using iText");
        document.c("Java, PDF, iText");
        document.d("Acme Ledger");
        document.e("Example Works");
    }

    private void addContent(k document, List<BudgetItem> items, ExtendedInfo labels, String account) throws l {
        // Heading paragraphs
        ag heading = new ag(new ah(labels.getTitle(), q.a("Helvetica", 13f)));
        ag subheading = new ag(new ah(labels.getSubtitle(), q.a("Helvetica", 10f)));

        subheading.d(2f);
        subheading.e(5f);

        heading.a(1);
        subheading.a(1);

        document.a(heading);
        document.a(subheading);

        // Table and cell font
        cq table = new cq(8);

        p cellFont = q.a("Helvetica");
        cellFont.b(7f);

        addHeaderRow(table, cellFont, labels, account);

        // Table body


        // Create cells for data columns
        cm cell = new cm();
        // Payee and both date columns go through this cell. The number and amount columns go
        // through cellRow. Description, tag and memo are added as text directly.
        cell.a(1);
        cell.e(1);
        cm cellRow = new cm();
        cellRow.a(2);

        // Generate table with data
        int index = 0;
        for (BudgetItem item : items) {
            // Table cell for 'num'
            cellRow.a(new ah(String.valueOf(index+1), cellFont));
            table.a(cellRow);

            cellRow.a(new ah(NumberUtils.formatCurrency(item.getAmount()), cellFont));
            table.a(cellRow);

            table.a(new ah(StringDefaults.orDefault(item.getDescription(), ""), cellFont));
            table.a(new ah(StringDefaults.orDefault(item.getTag(), ""), cellFont));

            cell.a(new ah(StringDefaults.orDefault(TransactionType.labelFromCode(item.getPayee()), ""), cellFont));
            table.a(cell);

            table.a(new ah(StringDefaults.orDefault(item.getMemo(), ""), cellFont));

            cell.a(new ah(StringDefaults.orDefault(DateUtils.formatDateTime(item.getCreatedAt()), ""), cellFont));
            table.a(cell);

            cell.a(new ah(StringDefaults.orDefault(DateUtils.formatDateTime(item.getUpdatedAt()), ""), cellFont));
            table.a(cell);

            index++;
        }

        // Add table
        document.a(table);
    }

    public String getOutputPath() {
        return StoragePaths.getReportPath("PDF");
    }

    /**
     * Returns true only when every step finishes. Any exception is printed and turns into false.
     */
    public boolean export(List<BudgetItem> items, ExtendedInfo labels) {
        try {
            k document = new k();

            // The output stream is passed in before document.a() and before any content is added.
            dv.a(document, new FileOutputStream(getOutputPath()));
            document.a();

            String account = "";
            // Same account choice as the CSV export. With an empty list or no account, the header
            // shows "()".
            for (BudgetItem item : items) {
                account = item.getAccount();
                if (!account.isEmpty())
                    break;
            }

            addMetadata(document);
            addContent(document, items, labels, account);

            // Runs only after the metadata and the table have been added.
            document.b();
            
            return true; 
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false; 
    }
}
