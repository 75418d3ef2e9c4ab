/*
 * Runs TransactionListActivity under Robolectric against a TransactionFixture database and drives
 * it the way a user would: long-press and tap rows to select them, press action-bar items, confirm
 * dialogs and pick tiles in dialog grids. Each test adds transactions through the fixture, opens
 * the list with filter extras through open(), and reads the rows back as strings through rows().
 * It then checks those rows, the account balances, toasts, written report files and started
 * intents. setUp must run in full before open(): it clears FileProvider's cache, builds a new
 * fixture and brings up MainActivity.
 */
package com.soltarex.jombudget.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.dialog.LicenseDialog;
import com.soltarex.jombudget.fragment.TransactionFixture;
import com.soltarex.jombudget.icons.StoragePaths;
import com.soltarex.jombudget.util.AppHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** The filtered list (TransactionListFragment in TransactionListActivity): selection, delete, menu, export. */
@RunWith(RobolectricTestRunner.class)
public class TransactionListActivityTest {

    /**
     * Built anew in setUp and released in tearDown, so no rows carry over from one test to the
     * next.
     */
    private TransactionFixture db;
    /**
     * Set only by open(); rows(), row() and every menu lookup read it, so they need an open() call
     * first.
     */
    private TransactionListActivity activity;
    /**
     * The ISO date of the fixture's day 0. It serves as both date bounds of the filter and as the
     * header row text "# " + today.
     */
    private final String today = iso(TransactionFixture.day(0, 10));

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the folders it found in a static cache; each test has new ones.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it needs setAccessible, and it is read with a null
        // instance.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        db = new TransactionFixture();
        new com.soltarex.jombudget.Helper.AppPreferences(db.app).setDate(3);
        // The list drives the main screen's shared add button, so the main screen is up first.
        Robolectric.buildActivity(MainActivity.class).setup(new android.os.Bundle());
    }

    @After
    public void tearDown() throws Exception {
        db.tearDown();
    }

    /**
     * Keeps only the date, so every hour of one day gives the same string and can match the date
     * extras.
     */
    private static String iso(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Same day as today with only the hour changed, so rows stay inside the today filter while
     * their times set the display order, for example at(9) shows below at(12).
     */
    private static Calendar at(int hour) {
        Calendar c = TransactionFixture.day(0, 10);
        c.set(Calendar.HOUR_OF_DAY, hour);
        return c;
    }

    /** Opens the list with the extras a caller puts, each pair a key and its value. */
    private List<String> open(String... extras) {
        // Every list this test opens carries KEY_FAB_PARAM "REMOVE", and the caller's pairs are
        // added on top of it.
        Intent intent = new Intent(db.app, TransactionListActivity.class).putExtra("KEY_FAB_PARAM", "REMOVE");
        // Reads the extras two at a time as key and value. An odd count throws
        // ArrayIndexOutOfBoundsException on the missing value.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() takes the activity through create, start and resume, so the list is filled
        // before rows() reads it.
        activity = Robolectric.buildActivity(TransactionListActivity.class, intent).setup().get();
        return rows();
    }

    private List<String> rows() {
        return TransactionFixture.rows((RecyclerView) activity.findViewById(R.id.recycler_view));
    }

    /** A row's tap target, after the layout pass a tap on a device follows. */
    private View row(int index) {
        // The returned list is dropped; the call is made only for the layout pass, so that
        // getChildAt finds children.
        rows();
        // Child 0 is the date header, so row(1) is the first transaction shown.
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(index)
                .findViewById(R.id.transaction_line);
    }

    /**
     * Depth-first search of the view tree for the ActionMenuItemView with this item id. It returns
     * the first match, or null if none is found. Non-group views end the loop at once.
     */
    private static View actionItem(View view, int id) {
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == id) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = actionItem(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void listsOnlyWhatTheExtrasSelect() {
        // Only the first row matches every filter. The others differ in one way each: account
        // saving, category 1, type "I", or the previous day.
        String food = db.categoryName("E", 0);
        db.add("E", "", db.cash, db.category("E", 0), 12, "", at(9));
        db.add("E", "", db.saving, db.category("E", 0), 13, "", at(10));
        db.add("E", "", db.cash, db.category("E", 1), 14, "", at(11));
        db.add("I", "", db.cash, db.category("E", 0), 15, "", at(12));
        db.add("E", "", db.cash, db.category("E", 0), 16, "", TransactionFixture.day(-1, 10));

        assertEquals(Arrays.asList("# " + today, food + " –12.00"),
                open("A_TRANSACTION_PARAM_KEY", String.valueOf(db.category("E", 0)),
                        "KEY_DATE_FROM_PARAM", today, "KEY_DATE_TO_PARAM", today,
                        "KEY_ACCOUNT_PARAM", String.valueOf(db.cash), "KEY_TYPE_TRANS_PARAM", "E"));
    }

    @Test
    public void deletesTheSelectedRowsWithATransfersPartnerAndRevertsTheBalances() {
        String pay = db.categoryName("I", 0), food = db.categoryName("E", 0);
        db.add("I", "", db.cash, db.category("I", 0), 100, "", at(9));
        db.add("E", "", db.cash, db.category("E", 0), 30, "", at(10));
        db.add("T", "0", db.cash, 1, 20, "", at(11));
        db.add("T", "1", db.saving, 1, 20, "", at(11));
        // Cash holds 100 − 30 − 20 = 50, and saving holds the incoming 20.
        assertEquals(50, db.balance(db.cash), 0.001);
        assertEquals(20, db.balance(db.saving), 0.001);
        List<String> shown = open("KEY_DATE_FROM_PARAM", today, "KEY_DATE_TO_PARAM", today);
        // Newest first: the transfer at 11 gives two rows, then the expense at 10, then the income
        // at 9.
        assertEquals(Arrays.asList("# " + today, "Transfer –20.00", "Transfer +20.00", food + " –30.00",
                pay + " +100.00"), shown);

        // The expense and the transfer's outgoing row; its incoming row goes with it.
        row(3).performLongClick();
        row(1).performClick();
        // Lets the selection's action menu build before the decor view is searched for its delete
        // item.
        ShadowLooper.idleMainLooper();
        actionItem(activity.getWindow().getDecorView(), R.id.action_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("# " + today, pay + " +100.00"), rows());
        // Cash gets back the 30 and the 20 (50 + 50 = 100), and saving loses the 20 it received.
        // So deleting one side of a transfer reverts both accounts.
        assertEquals(100, db.balance(db.cash), 0.001);
        assertEquals(0, db.balance(db.saving), 0.001);
        // The count is the two rows that were selected, not the three rows that left the list.
        assertEquals("2 item deleted.", ShadowToast.getTextOfLatestToast());

        // Both rows of a transfer selected (select all): the second finds its partner gone.
        db.add("T", "0", db.cash, 1, 5, "", at(12));
        db.add("T", "1", db.saving, 1, 5, "", at(12));
        // Header, the two transfer rows and the remaining income row.
        assertEquals(4, open("KEY_DATE_FROM_PARAM", today, "KEY_DATE_TO_PARAM", today).size());
        row(1).performLongClick();
        ShadowLooper.idleMainLooper();
        actionItem(activity.getWindow().getDecorView(), R.id.action_copy).performClick();
        actionItem(activity.getWindow().getDecorView(), R.id.action_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Every row was selected, so the income goes too. Cash 100 − 5 loses 100 and regains 5,
        // which gives 0, and saving's 5 is removed.
        assertEquals(0, db.transactions.loadTransactions("").size());
        assertEquals(0, db.balance(db.cash), 0.001);
        assertEquals(0, db.balance(db.saving), 0.001);
    }

    @Test
    public void theMenuChangesTheAccount() {
        db.add("E", "", db.cash, db.category("E", 0), 12, "", at(9));
        db.add("E", "", db.saving, db.category("E", 1), 13, "", at(10));
        db.add("I", "", db.saving, db.category("I", 0), 14, "", at(11));
        // With only the category extra, the list shows the header plus cash's expense of 12.
        assertEquals(2, open("A_TRANSACTION_PARAM_KEY", String.valueOf(db.category("E", 0))).size());

        shadowOf(activity).clickMenuItem(R.id.action_account2);
        ShadowLooper.idleMainLooper();
        Dialog picker = ShadowDialog.getLatestDialog();
        // rows() is used here on the picker's grid only to lay it out so its view holders exist.
        RecyclerView accounts = picker.findViewById(R.id.image_recycler);
        TransactionFixture.rows(accounts);
        // Adapter position 2 is expected to be the saving account, as the next assertion checks.
        accounts.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(db.saving, com.soltarex.jombudget.icons.AppState.selectedAccountId);
        // After the switch the list shows saving's rows of both types and both categories, newest
        // first: the income at 11, then the expense at 10.
        assertEquals(Arrays.asList("# " + today, db.categoryName("I", 0) + " +14.00",
                db.categoryName("E", 1) + " –13.00"), rows());
    }

    /** A calendar day's list (both types), exported through the format grid's tile. */
    private File export(int tile, String mode) throws Exception {
        // The large amount and the comma inside the note test number grouping and CSV quoting. The
        // previous day's row must stay out of the export.
        db.add("E", "", db.cash, db.category("E", 0), 1234.5, "Dinner, with friends", at(20));
        db.add("I", "", db.cash, db.category("I", 0), 50, "", at(9));
        db.add("E", "", db.cash, db.category("E", 0), 7, "", TransactionFixture.day(-1, 10));
        File report = new File(StoragePaths.getReportPath(mode));
        // The old report is deleted first so that a file's presence can only come from this
        // export.
        Files.deleteIfExists(report.toPath());
        open("KEY_DATE_FROM_PARAM", today, "KEY_DATE_TO_PARAM", today,
                "KEY_ACCOUNT_PARAM", "0", "KEY_TYPE_TRANS_PARAM", "E','I");
        activity.findViewById(R.id.buttonEXPORT).performClick();
        RecyclerView tiles = ShadowDialog.getLatestDialog().findViewById(R.id.image_recycler);
        TransactionFixture.rows(tiles);
        // Callers pass tile 0 with "CSV" and tile 1 with "PDF".
        tiles.getChildAt(tile).performClick();
        // Runs the work posted by the tile click before the caller reads the file or the intents.
        ShadowLooper.idleMainLooper();
        return report;
    }

    @Test
    public void exportsTheListAsCsvWithEachValueQuoted() throws Exception {
        new AppHelper(db.app).recordLicence(AppHelper.LICENCE_PRO);
        List<String> lines = Files.readAllLines(export(0, "CSV").toPath());

        // A header line plus today's two rows. The previous day's 7 is filtered out.
        assertEquals(3, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("\"Amount()\",\"Account\",\"Category\""));
        // "1,234.50" and "Dinner, with friends" each stay one field because every value is wrapped
        // in quotes.
        assertTrue(lines.get(1), lines.get(1).startsWith("\"1,234.50\",\"Cash\",\"" + db.categoryName("E", 0)
                + "\",\"Expenses\",\"Dinner, with friends\",\""));
        assertTrue(lines.get(2), lines.get(2).startsWith("\"50.00\",\"Cash\""));
        // The started activity carries the send intent inside EXTRA_INTENT. Its stream is a
        // content Uri, not a file path.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void exportsTheListAsPdfInTrial() throws Exception {
        new AppHelper(db.app).recordLicence(AppHelper.LICENCE_TRIAL);
        PdfReader pdf = new PdfReader(export(1, "PDF").getPath());
        String text = new PdfTextExtractor(pdf).getTextFromPage(1);

        assertTrue(text, text.contains("Transactions"));
        assertTrue(text, text.contains(today + " - " + today));
        assertTrue(text, text.contains("1,234.50") && text.contains("Dinner, with friends") && text.contains("50.00"));
        // The previous day's 7 must not appear, so the date filter applies to the PDF too.
        assertTrue(text, !text.contains("7.00"));
        assertEquals("Transactions", pdf.getInfo().get("Title"));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ((Intent) open.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void exportWithoutProOrTrialShowsTheLicenceDialog() throws Exception {
        // No licence is recorded in this test, so the export is refused and the licence dialog is
        // shown instead.
        File report = export(0, "CSV");
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("licensePro") instanceof LicenseDialog);
        assertTrue(!report.exists());
        // A second call adds its three rows again and reopens the list. The PDF is still not
        // written.
        report = export(1, "PDF");
        assertTrue(!report.exists());
    }
}
