/*
 * Bundles the Context-bound helpers the screens share: resource lookups and toasts, date and
 * amount formatting, account summaries converted by stored exchange rates, licence state and the
 * prompts shown after saving an expense. An instance keeps only the Context it was built with.
 * Each call opens a fresh AccountDao, ConversionDao, PremiumDao or AppPreferences, so results
 * reflect the stored data at call time and nothing is cached between calls. Many public methods
 * only forward to one implementation (getColor, getString, getDrawableId, formatIsoDate,
 * isProEnabled), so changing that implementation changes every alias. recordLicence writes
 * CC_PREMIUM and then copies what getLicence reads back into AppPreferences.
 */
package com.soltarex.jombudget.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.dao.ConversionDao;
import com.soltarex.jombudget.dao.PremiumDao;
import com.soltarex.jombudget.icons.CategoryIcon;
import com.soltarex.jombudget.icons.DateUtils;
import com.soltarex.jombudget.model.CurrencyConversion;
import com.soltarex.jombudget.model.Bill;
import com.soltarex.jombudget.model.LedgerEntry;
import com.soltarex.jombudget.model.NamedCount;
import com.soltarex.jombudget.util2.NumberUtils;
import com.soltarex.jombudget.util2.TimeUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shared helpers: resources, toasts, formats, account summaries, exchange rates and the licence.
 */
public class AppHelper {

    /**
     * Licence types in CC_PREMIUM.PR_ISPREMIUM; the newest row counts. The database seeds BASIC;
     * only the billing flow records PRO or TRIAL, through recordLicence.
     */
    public static final int LICENCE_BASIC = 1;
    public static final int LICENCE_PRO = 2;
    public static final int LICENCE_TRIAL = 3;

    /**
     * Matched exactly against the count passed in, so a count that is past it never shows the rate
     * dialog again.
     */
    private static final int RATE_AFTER_EXPENSES = 10;
    /**
     * Counts 5, 10, 15 and so on qualify for an interstitial while the licence is not PRO.
     */
    private static final int INTERSTITIAL_EVERY = 5;

    /**
     * Source of every resource, toast, DAO and preference used here; the AlertDialog in
     * checkForUpdate also shows through it.
     */
    private Context context;

    public AppHelper(Context context) {
        this.context = context;
    }

    // Resources and messages

    public int getColor(int colorRes) {
        // ContextCompat picks the right platform call for the running version, so callers need no
        // version check.
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * resolveColor and getColorValue forward to getColor unchanged, so the colour lookup lives in
     * one place.
     */
    public int resolveColor(int colorRes) {
        return getColor(colorRes);
    }

    public int getColorValue(int colorRes) {
        return getColor(colorRes);
    }

    public Drawable resolveDrawable(int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    public String getString(int stringRes) {
        return context.getString(stringRes);
    }

    public String resolveString(int stringRes) {
        return getString(stringRes);
    }

    /** The drawable with this entry name, or 0. */
    public int getDrawableId(String name) {
        // getIdentifier searches this package's drawables by entry name and returns 0 when nothing
        // matches, so an unknown name gives the same 0 as null.
        return name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public int getIconResource(String name) {
        return getDrawableId(name);
    }

    public void showShortToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message) {
        showShortToast(message);
    }

    public void showLongMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** Places the dialog's top-left corner under the anchor view. */
    public void positionDialog(Dialog dialog, View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Top-start gravity makes x and y offsets from the screen's top-left corner rather than
        // from the centre, so the anchor's screen coordinates can be used as they are.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = location[0];
        // Adding the anchor's height puts the dialog just below the anchor's bottom edge instead
        // of over it.
        params.y = location[1] + anchor.getHeight();
        window.setAttributes(params);
    }

    // Formats

    public String formatIsoDate(long millis) {
        return com.soltarex.jombudget.util2.DateUtils.formatIsoDate(millis);
    }

    public String formatIsoDate(Calendar calendar) {
        return formatIsoDate(calendar.getTimeInMillis());
    }

    public String formatDate(Calendar calendar) {
        return formatIsoDate(calendar.getTimeInMillis());
    }

    public String formatDateText(long millis) {
        return formatIsoDate(millis);
    }

    public String formatTime(long millis, boolean use24Hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Hour and minute are read in the default time zone and seconds are dropped, so two times
        // within the same minute format alike.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        return use24Hour ? TimeUtils.formatTime24(hour, minute) : TimeUtils.formatTime12(hour, minute);
    }

    /** One decimal and a K, M, B or T suffix, e.g. 1234567 gives "1.2M". */
    public String formatShortAmount(double amount) {
        String[] units = {"", "K", "M", "B", "T"};
        double value = Math.abs(amount);
        int unit = 0;
        // Stops at T, so larger values stay in trillions. Example: -2500 becomes abs 2500, is
        // divided once to 2.5 with unit K, and the sign is added back in front of NumberUtils'
        // text for 2.5.
        while (value >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        return (amount < 0 ? "-" : "") + NumberUtils.formatDecimal(value) + units[unit];
    }

    /** part as a whole percentage of total; 0 when total is 0. */
    public int calculatePercent(double part, double total) {
        // The int cast cuts toward zero, so 2 of 3 gives 66, not 67, and -1 of 3 gives -33; a part
        // above total gives more than 100.
        return total == 0 ? 0 : (int) (part * 100 / total);
    }

    /** Grouping keys of the date report: 2 week number, 3 month, 4 year, otherwise the day. */
    public DateFormat getDateFormat(int grouping) {
        // Each call builds a new SimpleDateFormat in the default locale, so a caller may keep or
        // change it without affecting other callers.
        switch (grouping) {
            case 2:
                return new SimpleDateFormat("w");
            case 3:
                return new SimpleDateFormat("MMMM yyyy");
            case 4:
                return new SimpleDateFormat("yyyy");
            default:
                return new SimpleDateFormat("yyyy-MM-dd");
        }
    }

    /** Oldest first: by the dates the format parses, or as numbers when format is null. */
    public List<String> sortDateStrings(List<String> dates, final DateFormat format) {
        // Sorts a copy, so the caller's list keeps its order.
        List<String> sorted = new ArrayList<>(dates);
        Collections.sort(sorted, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Without a format the keys are whole numbers written as text, compared by value,
                // so "9" comes before "10".
                if (format == null) {
                    return Long.compare(Long.parseLong(a), Long.parseLong(b));
                }
                try {
                    // Comparing parsed dates puts month names from "MMMM yyyy" in calendar order
                    // rather than alphabetical order.
                    return format.parse(a).compareTo(format.parse(b));
                } catch (ParseException e) {
                    // Only the pair that fails to parse falls back to plain text order.
                    return a.compareTo(b);
                }
            }
        });
        return sorted;
    }

    /** The name of period type 0-6 (IntervalPickerDialog's options); "" for anything else. */
    public String getIntervalLabel(String interval) {
        // String.valueOf turns a null interval into the text "null", which reaches the default
        // case and gives "" instead of throwing.
        switch (String.valueOf(interval)) {
            case "0": return getString(R.string.intervalAll);
            case "1": return getString(R.string.intervalDaily);
            case "2": return getString(R.string.intervalWeekly);
            case "3": return getString(R.string.intervalMonthly);
            // Type 4 puts the saved initial day into its label, read fresh from AppPreferences on
            // each call.
            case "4": return context.getString(R.string.intervalMonthlyBasedIncome,
                    String.valueOf(new AppPreferences(context).getInitialDay()));
            case "5": return getString(R.string.intervalYearly);
            // Type 6 fills its format argument with an empty string, so this label carries no
            // range.
            case "6": return context.getString(R.string.intervalCustomDate, "");
            default: return "";
        }
    }

    /**
     * {from, to, label} with from and to as yyyy-MM-dd. Type 6 gives the saved custom range. Types
     * 1-5 stretch start and end to the whole periods holding them, labelled as one period or as
     * "dd/MM/yyyy - dd/MM/yyyy"; any other type (all) gives the span from start to end.
     */
    public String[] getDateRangeLabels(int interval, long start, long end) {
        // Both formats use the default time zone: iso for the returned bounds, display for the
        // label built below.
        DateFormat iso = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat display = new SimpleDateFormat("dd/MM/yyyy");
        if (interval == 6) {
            // The custom range is saved as two texts in DateUtils' display format; both are
            // re-read into yyyy-MM-dd, while the label joins the saved texts unchanged.
            String[] range = new AppPreferences(context).getCustomDateRange();
            DateFormat saved = DateUtils.getDisplayDateFormat();
            try {
                return new String[]{iso.format(saved.parse(range[0])), iso.format(saved.parse(range[1])),
                        range[0] + " - " + range[1]};
            } catch (ParseException e) {
                // If either saved date fails to parse, all three strings are empty rather than
                // giving a partial range.
                return new String[]{"", "", ""};
            }
        }
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(start);
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(end);
        // Starts from the plain days of start and end; types 1-5 replace them with period bounds
        // below, and any other type keeps them.
        String[] labels = {iso.format(first.getTime()), iso.format(last.getTime()), ""};
        String firstLabel = null, lastLabel = null;
        if (interval >= 1 && interval <= 5) {
            // Each end is widened on its own: the range runs from the first bound of start's
            // period to the last bound of end's period.
            String[] firstPeriod = DateRangeFormatter.formatRange(interval, first);
            String[] lastPeriod = DateRangeFormatter.formatRange(interval, last);
            labels[0] = firstPeriod[0];
            labels[1] = lastPeriod[1];
            firstLabel = firstPeriod[2];
            lastLabel = lastPeriod[2];
        }
        // A single period label is used only when both ends fall in the same period; for type 0 or
        // any unknown type firstLabel stays null, so the span is always built.
        if (firstLabel != null && firstLabel.equals(lastLabel)) {
            labels[2] = firstLabel;
        } else {
            try {
                // Re-parses the iso bounds just set, so the label shows the widened period bounds,
                // not the raw start and end.
                labels[2] = display.format(iso.parse(labels[0])) + " - " + display.format(iso.parse(labels[1]));
            } catch (ParseException e) {
                labels[2] = "";
            }
        }
        return labels;
    }

    // Accounts and rates

    /**
     * Entry 0 is all accounts (id 0): the balances and opening amounts added up in the default
     * currency. Then every account as AccountDao reads it, with its icon resolved from its name
     * and its amount colour (red below zero) in version.
     */
    public List<LedgerEntry> getAccountSummaries() {
        AppPreferences preferences = new AppPreferences(context);
        String defaultCode = preferences.getCurrencyDefaultCode();
        List<LedgerEntry> accounts = new AccountDao(context).getAllAccounts();
        List<CurrencyConversion> conversions = new ConversionDao(context).getConversions(null);
        double balance = 0, opening = 0;
        for (LedgerEntry account : accounts) {
            // The current balance is kept as text in kind, the opening amount in amount and the
            // currency code in notes.
            double accountBalance = NumberUtils.parseDoubleSafe(account.getKind());
            // A rate of 0 means no stored row, which includes an account already in the default
            // currency; such amounts are added unconverted.
            float rate = findRate(conversions, defaultCode, account.getNotes());
            // Example: a balance of 200 at rate 0.25 adds 50 to the total; with no rate it adds
            // 200.
            balance += rate > 0 ? accountBalance * rate : accountBalance;
            opening += rate > 0 ? account.getAmount() * rate : account.getAmount();
            // parentId is replaced only when a drawable matches the account's name; otherwise it
            // keeps what AccountDao read.
            int icon = getDrawableId(account.getName());
            if (icon != 0) {
                account.setParentId(icon);
            }
            // The colour follows the account's own unconverted balance, so only its sign matters.
            account.setVersion(getColor(accountBalance < 0 ? R.color.colorRed : R.color.tab3));
        }
        // The total is built after the loop and inserted at index 0, so the loop never counts it
        // and position 0 is always the total.
        LedgerEntry all = new LedgerEntry();
        all.setId(0);
        all.setParentId(R.drawable.ic_account);
        all.setName("ic_account");
        all.setCode(getString(R.string.all_accounts));
        all.setKind(String.valueOf(balance));
        all.setAmount(opening);
        all.setCurrency(preferences.getCurrencySymbol());
        all.setNotes(defaultCode);
        all.setVersion(getColor(balance < 0 ? R.color.colorRed : R.color.tab3));
        accounts.add(0, all);
        return accounts;
    }

    public List<LedgerEntry> getSummaries() {
        return getAccountSummaries();
    }

    /** The account's name, or "" when no account has that id. */
    public String getAccountName(int accountId) {
        // Each call reads all accounts fresh and scans them in order, returning the display name
        // held in code.
        for (LedgerEntry account : new AccountDao(context).getAllAccounts()) {
            if (account.getId() == accountId) {
                return account.getCode();
            }
        }
        return "";
    }

    /** The five account types; ac_type is the position + 1. count is the type's colour. */
    public List<NamedCount> getDefaultAccountTypes() {
        List<NamedCount> types = new ArrayList<>();
        // Order matters: the list position plus one is stored as ac_type, so inserting or
        // reordering entries changes the meaning of saved accounts.
        types.add(new NamedCount(getString(R.string.account_type_cash), CategoryIcon.Money4.getColorRes()));
        types.add(new NamedCount(getString(R.string.account_type_saving), CategoryIcon.Money6.getColorRes()));
        types.add(new NamedCount(getString(R.string.account_type_credit_card), CategoryIcon.CreditCard2.getColorRes()));
        types.add(new NamedCount(getString(R.string.account_type_debt), CategoryIcon.Money3.getColorRes()));
        types.add(new NamedCount(getString(R.string.account_type_loan), CategoryIcon.Loan.getColorRes()));
        return types;
    }

    public NamedCount getAccountType(int index) {
        // Builds the whole list on each call; an index outside 0-4 throws
        // IndexOutOfBoundsException.
        return getDefaultAccountTypes().get(index);
    }

    /**
     * The factor that turns an amount in fromCode into baseCode, from CC_CONVERSION (base currency,
     * currency, value); 0 when no rate is stored. Never null.
     */
    public Float getExchangeRate(String baseCode, String fromCode) {
        // Reads every conversion on each call; getAccountSummaries instead reads them once and
        // reuses findRate for each account.
        return findRate(new ConversionDao(context).getConversions(null), baseCode, fromCode);
    }

    private static float findRate(List<CurrencyConversion> conversions, String baseCode, String fromCode) {
        for (CurrencyConversion conversion : conversions) {
            // name holds the base currency and description the source currency; the first matching
            // row wins, and TextUtils.equals also treats two null codes as a match.
            if (TextUtils.equals(baseCode, conversion.getName()) && TextUtils.equals(fromCode, conversion.getDescription())) {
                // The factor is kept as text in code and narrowed to float, so only about seven
                // significant digits survive.
                return (float) NumberUtils.parseDoubleSafe(conversion.getCode());
            }
        }
        return 0F;
    }

    public Float convertRate(String baseCode, String fromCode) {
        return getExchangeRate(baseCode, fromCode);
    }

    // Licence

    private int getLicence() {
        List<Bill> premiums = new PremiumDao(context).getPremiums();
        // With no CC_PREMIUM row the licence is BASIC; otherwise the first row the DAO returns
        // decides.
        return premiums.isEmpty() ? LICENCE_BASIC : premiums.get(0).getPremium();
    }

    public boolean isProEnabled() {
        // Only PRO unlocks, so TRIAL and BASIC both give false here and in every alias below.
        return getLicence() == LICENCE_PRO;
    }

    public boolean isPremium() {
        return isProEnabled();
    }

    public boolean isProVersion() {
        return isProEnabled();
    }

    public boolean isUnlocked() {
        return isProEnabled();
    }

    public boolean isFreeTrial() {
        return getLicence() == LICENCE_TRIAL;
    }

    public boolean isRenewalDue() {
        return isFreeTrial();
    }

    /**
     * Records a licence the billing flow has confirmed (ProLicenseActivity after a successful
     * purchase: LICENCE_PRO) as the newest CC_PREMIUM row, and copies the state to AppPreferences
     * as MainActivity does.
     */
    public void recordLicence(int licence) {
        // Created and updated carry the same current time.
        Bill premium = new Bill(licence, System.currentTimeMillis());
        premium.setUpdatedAt(premium.getCreatedAt());
        new PremiumDao(context).insertPremium(premium);
        AppPreferences preferences = new AppPreferences(context);
        // Reads the licence back from the table instead of using the argument, so the preferences
        // match what getLicence now finds; recording TRIAL sets pro false and free trial true.
        preferences.setPro(isProVersion());
        preferences.setFreeTrial(isRenewalDue());
    }

    // After saving an expense

    /** Once, when the expense count reaches RATE_AFTER_EXPENSES. */
    public boolean shouldShowRateDialog(int expenseCount) {
        return expenseCount == RATE_AFTER_EXPENSES;
    }

    /** Pro users see no interstitial ad, so the form just closes. */
    public boolean shouldFinishAfterSave() {
        return isProEnabled();
    }

    /** Every INTERSTITIAL_EVERY-th expense without pro. */
    public boolean shouldShowInterstitial(int expenseCount) {
        // The count > 0 check keeps a count of 0, which divides evenly by 5, from showing an ad;
        // e.g. 4 gives false, 5 and 10 give true.
        return !isProEnabled() && expenseCount > 0 && expenseCount % INTERSTITIAL_EVERY == 0;
    }

    /**
     * Offers the app's store page, where a newer version is installed: with ask, after a dialog;
     * otherwise, with openStore, at once.
     */
    public void checkForUpdate(boolean openStore, boolean ask) {
        // Built once before the branch, so the dialog and the direct path open the same store page
        // for this package.
        final Intent store = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        // ask takes precedence over openStore, and with both false nothing happens.
        if (ask) {
            // Update starts the store intent; Cancel has no listener, so it only closes the
            // dialog.
            new AlertDialog.Builder(context)
                    .setTitle(R.string.update_check_title)
                    .setMessage(R.string.update_check_message)
                    .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            context.startActivity(store);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else if (openStore) {
            context.startActivity(store);
        }
    }
}
