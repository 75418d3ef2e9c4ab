/*
 * Builds a PDF report of budget items. export opens a document on the report path, picks the
 * account to show, then adds metadata and content before closing the document. addContent writes a
 * centred title and subtitle, then an eight-column table: addHeaderRow supplies the header row,
 * and the body has one row per item, numbered from 1. The header texts come from the same label
 * provider and the cells from the same item getters as the CSV export. Each body text passes
 * through StringDefaults.orDefault with an empty-string default. Failures are printed and turned
 * into a false result.
 */
package com.soltarex.jombudget.export;

import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.soltarex.jombudget.icons.StoragePaths;
import com.soltarex.jombudget.icons.TransactionType;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.info.ExtendedInfo;
import com.soltarex.jombudget.util.StringDefaults;
import com.soltarex.jombudget.util2.DateUtils;
import com.soltarex.jombudget.util2.NumberUtils;

import java.io.FileOutputStream;
import java.util.List;

public class PdfExporter {

    /**
     * Must run before any body cell is added, because it sets the table's width, spacing and
     * column widths and adds the eight header cells first. The widths are relative: they sum to
     * 69, so the notes column gets 20 of 69 parts, about 29% of the page width.
     */
    private void addHeaderRow(PdfPTable table, Font cellFont, ExtendedInfo labels, String account) throws DocumentException {
        table.setWidthPercentage(100.0f);
        // Eight values, one per column of the PdfPTable(8) table built in addContent.
        table.setWidths(new float[] {3f, 7f, 10f, 10f, 5f, 20f, 7f, 7f});

        table.setSpacingBefore(5f);

        // One cell object is reused for all eight header cells: padding and centring are set once,
        // and only its phrase changes before each addCell.
        PdfPCell cell = new PdfPCell();
        cell.setPadding(5f);

        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPhrase(new Phrase(labels.getNoLabel(), cellFont));
        table.addCell(cell);
        cell.setPhrase(new Phrase(labels.getAmountLabel() + " (" + account + ")", cellFont));
        table.addCell(cell);
        cell.setPhrase(new Phrase(labels.getAccountLabel(), cellFont));
        table.addCell(cell);
        cell.setPhrase(new Phrase(labels.getCategoryLabel(), cellFont));
        table.addCell(cell);
        cell.setPhrase(new Phrase(labels.getTypeLabel(), cellFont));
        table.addCell(cell);
        cell.setPhrase(new Phrase(labels.getNotesLabel(), cellFont));
        table.addCell(cell);
        cell.setPhrase(new Phrase(labels.getCreatedOnLabel(), cellFont));
        table.addCell(cell);
        cell.setPhrase(new Phrase(labels.getModifiedOnLabel(), cellFont));
        table.addCell(cell);
    }

    /**
     * Called by export after document.open() and before addContent.
     */
    private void addMetadata(Document document, ExtendedInfo labels) {
        // The report's own title and date range, as the heading shows them.
        document.addTitle(labels.getTitle());
        document.addSubject(StringDefaults.orDefault(labels.getSubtitle(), ""));
    }

    private void addContent(Document document, List<BudgetItem> items, ExtendedInfo labels, String account) throws DocumentException {
        // Heading paragraphs
        Paragraph heading = new Paragraph(new Phrase(labels.getTitle(), FontFactory.getFont("Helvetica", 13f)));
        Paragraph subheading = new Paragraph(new Phrase(labels.getSubtitle(), FontFactory.getFont("Helvetica", 10f)));

        subheading.setSpacingBefore(2f);
        subheading.setSpacingAfter(5f);

        heading.setAlignment(Element.ALIGN_CENTER);
        subheading.setAlignment(Element.ALIGN_CENTER);

        document.add(heading);
        document.add(subheading);

        // Table and cell font
        PdfPTable table = new PdfPTable(8);

        // A 7-point Helvetica font shared by every header and body cell.
        Font cellFont = FontFactory.getFont("Helvetica");
        cellFont.setSize(7f);

        addHeaderRow(table, cellFont, labels, account);

        // Table body


        // Create cells for data columns
        PdfPCell cell = new PdfPCell();
        // cell centres the type column and the two date columns, while cellRow right-aligns the
        // row number and the amount. The description, tag and memo columns go through
        // table.addCell(Phrase), so they take the table's default cell settings.
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(1);
        PdfPCell cellRow = new PdfPCell();
        cellRow.setHorizontalAlignment(Element.ALIGN_RIGHT);

        // Generate table with data
        int index = 0;
        // Each pass adds exactly eight cells, one per column, so every item fills one full row. An
        // empty list leaves only the header row.
        for (BudgetItem item : items) {
            // Table cell for 'num'
            cellRow.setPhrase(new Phrase(String.valueOf(index+1), cellFont));
            table.addCell(cellRow);

            cellRow.setPhrase(new Phrase(NumberUtils.formatCurrency(item.getAmount()), cellFont));
            table.addCell(cellRow);

            // These three columns use the Phrase overload of addCell rather than the shared cell
            // objects.
            table.addCell(new Phrase(StringDefaults.orDefault(item.getDescription(), ""), cellFont));
            table.addCell(new Phrase(StringDefaults.orDefault(item.getTag(), ""), cellFont));

            cell.setPhrase(new Phrase(StringDefaults.orDefault(TransactionType.labelFromCode(item.getPayee()), ""), cellFont));
            table.addCell(cell);

            table.addCell(new Phrase(StringDefaults.orDefault(item.getMemo(), ""), cellFont));

            cell.setPhrase(new Phrase(StringDefaults.orDefault(DateUtils.formatDateTime(item.getCreatedAt()), ""), cellFont));
            table.addCell(cell);

            cell.setPhrase(new Phrase(StringDefaults.orDefault(DateUtils.formatDateTime(item.getUpdatedAt()), ""), cellFont));
            table.addCell(cell);

            // index starts at 0 and is printed as index+1, so the third item's row shows "3".
            index++;
        }

        // Add table
        document.add(table);
    }

    public String getOutputPath() {
        return StoragePaths.getReportPath("PDF");
    }

    /**
     * Returns true only when the whole document was built and closed without an exception.
     */
    public boolean export(List<BudgetItem> items, ExtendedInfo labels) {
        try {
            Document document = new Document();

            // The output stream is passed in before document.open() and before any content is added.
            PdfWriter.getInstance(document, new FileOutputStream(getOutputPath()));
            document.open();

            // Uses the same account choice as the CSV export: the first item with a non-empty
            // account. If no item has one, the amount header ends in " ()".
            String account = "";
            for (BudgetItem item : items) {
                account = item.getAccount();
                if (!account.isEmpty())
                    break;
            }

            // Metadata goes in before addContent, which writes the heading paragraphs and the
            // table.
            addMetadata(document, labels);
            addContent(document, items, labels, account);

            // close() finishes the PDF file. An exception before this point makes export return
            // false.
            document.close();
            
            return true; 
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false; 
    }
}
