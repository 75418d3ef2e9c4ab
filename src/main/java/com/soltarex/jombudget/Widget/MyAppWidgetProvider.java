/*
 * Taps on the widget arrive as broadcasts whose action names the button; onReceive records the
 * chosen period or account step and then forces onUpdate on every widget of this provider.
 * onUpdate restores the saved period and account index, then for each widget calls updateTotals,
 * which picks the account, builds a condition string from the date range and account, and sums the
 * income and expense rows into formatted strings held in fields. Those fields fill the
 * RemoteViews, and selectionColor highlights the active period tab. The period and index are
 * written back only after all widgets are drawn.
 */
package com.soltarex.jombudget.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.soltarex.jombudget.Activity.TransactionActivity;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.dao.TransactionDao;
import com.soltarex.jombudget.icons.DateUtils;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.LedgerEntry;
import com.soltarex.jombudget.util.AppHelper;
import com.soltarex.jombudget.util2.NumberUtils;

import java.util.List;

/**
 * Home-screen widget that shows income, expense and balance for a period (today, last 7 days or
 * last 30 days) and for an account picked with the back/next buttons. The system makes a new
 * provider object for each broadcast, so the chosen period and account position are kept in the
 * widget's own preferences, which onUpdate reads before and writes after each redraw.
 */
public class MyAppWidgetProvider extends AppWidgetProvider {

    /**
     * The three helpers are built fresh in each onUpdate from the broadcast's context;
     * updateTotals and selectionColor both use them, so neither may run before onUpdate has set
     * them.
     */
    private TransactionDao transactionRepo;
    private AppPreferences appSettings;
    private AppHelper accountRepo;
    /**
     * Display strings that updateTotals fills and onUpdate copies into the views; they start at
     * "0", and updateTotals replaces an amount only when its sum is positive.
     */
    private String incomeAmount = "0", expenseAmount = "0", totalAmount = "0", currency = "";
    /**
     * whichOnClick holds the chosen period action and survives in preferences; onClickAccount
     * holds a pending back or next step for a single update and is cleared once applied.
     */
    private String whichOnClick = "", onClickAccount = "", accountName = "";
    /**
     * count indexes the account summaries list, with -1 meaning no account picked yet; accountId
     * then stays 0, which drops the account condition and turns on currency conversion of each
     * row.
     */
    private int accountId = 0, count = -1;

    /**
     * Builds a broadcast back to this provider carrying the given action. All buttons share
     * request code 0, yet each gets its own PendingIntent because the intents differ in action,
     * and onReceive tells the buttons apart by that action.
     */
    protected PendingIntent createPendingIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class still dispatches the standard widget broadcasts, such as the periodic
        // update, to onUpdate.
        super.onReceive(context, intent);
        if ("MyOnClickTransaction".equals(intent.getAction())) {
            // Transaction Activity
            Intent launchIntent = new Intent(context, TransactionActivity.class);
            // A receiver's context is not an activity, so the activity has to be started in a new
            // task.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        } else if ("MyOnClickToday".equals(intent.getAction()) || "MyOnClick7days".equals(intent.getAction()) || "MyOnClick30days".equals(intent.getAction())
                || "MyOnClickBack".equals(intent.getAction()) || "MyOnClickNext".equals(intent.getAction())) {
            // A period tap changes only whichOnClick and an account tap only onClickAccount, so
            // the other choice is kept from the saved preferences.
            if ("MyOnClickToday".equals(intent.getAction())) {
                whichOnClick = "MyOnClickToday";
            } else if ("MyOnClick7days".equals(intent.getAction())) {
                whichOnClick = "MyOnClick7days";
            } else if ("MyOnClick30days".equals(intent.getAction())) {
                whichOnClick = "MyOnClick30days";
            } else if ("MyOnClickBack".equals(intent.getAction())) {
                onClickAccount = "MyOnClickBack";
            } else if ("MyOnClickNext".equals(intent.getAction())) {
                onClickAccount = "MyOnClickNext";
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Every widget of this provider is redrawn, not just the one tapped, so all copies
            // show the same period and account.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), MyAppWidgetProvider.class.getName()));
            onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        transactionRepo = new TransactionDao(context);
        appSettings = new AppPreferences(context);
        accountRepo = new AppHelper(context);
        // Private preference file that carries whichOnClick and count from one broadcast, and so
        // one provider object, to the next.
        SharedPreferences widgetState = context.getSharedPreferences("MyAppWidgetProvider", Context.MODE_PRIVATE);
        // A period clicked in this broadcast is already set by onReceive.
        if (whichOnClick.isEmpty()) {
            whichOnClick = widgetState.getString("whichOnClick", "");
        }
        // count is always restored, because a back/next tap only records a direction; the step
        // itself is applied to this saved index inside updateTotals.
        count = widgetState.getInt("count", -1);
        // The appWidgetIds argument is not used; each widget of this provider found here is
        // redrawn.
        ComponentName componentName = new ComponentName(context, MyAppWidgetProvider.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        // Pour chaque composant d'accueil trouvé
        for (int widgetId : allWidgetIds) {
            // Runs once per widget with the same inputs, so every widget receives identical text;
            // it relies on the helpers built at the top of this method.
            updateTotals();
            // Construit la présentation de notre composant avec le layout
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_big_transaction);
            // On associe les actions aux clics
            remoteViews.setOnClickPendingIntent(R.id.btnTransaction, createPendingIntent(context, "MyOnClickTransaction"));
            remoteViews.setOnClickPendingIntent(R.id.btnAccountBack, createPendingIntent(context, "MyOnClickBack"));
            remoteViews.setOnClickPendingIntent(R.id.btnAccountNext, createPendingIntent(context, "MyOnClickNext"));
            remoteViews.setOnClickPendingIntent(R.id.btnTitleToday, createPendingIntent(context, "MyOnClickToday"));
            remoteViews.setOnClickPendingIntent(R.id.btnTitle7days, createPendingIntent(context, "MyOnClick7days"));
            remoteViews.setOnClickPendingIntent(R.id.btnTitle30days, createPendingIntent(context, "MyOnClick30days"));
            // onReceive has no branch for this action, so a tap on the widget body reaches only
            // the base class's onReceive.
            remoteViews.setOnClickPendingIntent(R.id.widget_big, createPendingIntent(context, "MyOnClickWidget"));
            // Mise à jour des totaux
            remoteViews.setTextViewText(R.id.summary_balance_cincome, currency + " " + incomeAmount);
            remoteViews.setTextViewText(R.id.summary_balance_cexpenses, currency + " " + expenseAmount);
            // The balance line joins currency, a space, the formatted total, " - " and the account
            // code, all set by updateTotals.
            remoteViews.setTextViewText(R.id.summary_balance_caccount, currency + " " + totalAmount + " - " + accountName);
            selectionColor(remoteViews);
            // On demande la mise à jour de notre composant (instance)
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
        // Saved only after the loop, so the next broadcast's fresh provider object starts from the
        // period and account index shown now.
        widgetState.edit().putString("whichOnClick", whichOnClick).putInt("count", count).apply();
    }

    /**
     * Highlights the tab for whichOnClick with color85 and white text, and paints the other two
     * white with black text. An empty or unknown value falls to the default, which highlights
     * Today, matching updateTotals, which also uses today's date when whichOnClick is empty.
     */
    private void selectionColor(RemoteViews remoteViews) {
        switch (whichOnClick) {
            case "MyOnClickToday":
                // Set Background color
                remoteViews.setInt(R.id.btnTitleToday, "setBackgroundColor", accountRepo.resolveColor(R.color.color85));
                remoteViews.setInt(R.id.btnTitle7days, "setBackgroundColor", accountRepo.resolveColor(R.color.white));
                remoteViews.setInt(R.id.btnTitle30days, "setBackgroundColor", accountRepo.resolveColor(R.color.white));
                // Set Text Color
                remoteViews.setTextColor(R.id.txtToday, accountRepo.resolveColor(R.color.white));
                remoteViews.setTextColor(R.id.txtLast7, accountRepo.resolveColor(R.color.black));
                remoteViews.setTextColor(R.id.txtLast30, accountRepo.resolveColor(R.color.black));
                break;
            case "MyOnClick7days":
                // Set Background color
                remoteViews.setInt(R.id.btnTitleToday, "setBackgroundColor", accountRepo.resolveColor(R.color.white));
                remoteViews.setInt(R.id.btnTitle7days, "setBackgroundColor", accountRepo.resolveColor(R.color.color85));
                remoteViews.setInt(R.id.btnTitle30days, "setBackgroundColor", accountRepo.resolveColor(R.color.white));
                // Set Text Color
                remoteViews.setTextColor(R.id.txtLast7, accountRepo.resolveColor(R.color.white));
                remoteViews.setTextColor(R.id.txtToday, accountRepo.resolveColor(R.color.black));
                remoteViews.setTextColor(R.id.txtLast30, accountRepo.resolveColor(R.color.black));
                break;
            case "MyOnClick30days":
                // Set Background color
                remoteViews.setInt(R.id.btnTitleToday, "setBackgroundColor", accountRepo.resolveColor(R.color.white));
                remoteViews.setInt(R.id.btnTitle7days, "setBackgroundColor", accountRepo.resolveColor(R.color.white));
                remoteViews.setInt(R.id.btnTitle30days, "setBackgroundColor", accountRepo.resolveColor(R.color.color85));
                // Set Text Color
                remoteViews.setTextColor(R.id.txtLast30, accountRepo.resolveColor(R.color.white));
                remoteViews.setTextColor(R.id.txtLast7, accountRepo.resolveColor(R.color.black));
                remoteViews.setTextColor(R.id.txtToday, accountRepo.resolveColor(R.color.black));
                break;
            default:
                // Set Background color
                remoteViews.setInt(R.id.btnTitleToday, "setBackgroundColor", accountRepo.resolveColor(R.color.color85));
                remoteViews.setInt(R.id.btnTitle7days, "setBackgroundColor", accountRepo.resolveColor(R.color.white));
                remoteViews.setInt(R.id.btnTitle30days, "setBackgroundColor", accountRepo.resolveColor(R.color.white));
                // Set Text Color
                remoteViews.setTextColor(R.id.txtToday, accountRepo.resolveColor(R.color.white));
                remoteViews.setTextColor(R.id.txtLast7, accountRepo.resolveColor(R.color.black));
                remoteViews.setTextColor(R.id.txtLast30, accountRepo.resolveColor(R.color.black));
        }
    }

    /**
     * Steps forward with wraparound: with 3 accounts, count 2 becomes 3 and wraps to 0, and from
     * the initial -1 the first tap gives 0. The returned entry is not used; updateTotals reads
     * count.
     */
    private LedgerEntry nextAccount(List<LedgerEntry> accounts) {
        count++;
        if (count >= accounts.size()) {
            count = 0;
        }
        return accounts.get(count);
    }

    /**
     * Steps back with wraparound: from 0 or from the initial -1, count drops below 0 and becomes
     * size - 1, the last account, which is 2 when there are 3 accounts.
     */
    private LedgerEntry previousAccount(List<LedgerEntry> accounts) {
        count--;
        if (count < 0) {
            count = accounts.size() - 1;
        }
        return accounts.get(count);
    }

    /**
     * Computes the strings that onUpdate shows. Entry 0 of the account summaries supplies balance,
     * currency and name until an account index is set, after which the indexed entry replaces
     * them; the date range and account then form the condition passed to loadInOutSummary, whose
     * rows are summed by payee flag.
     */
    private void updateTotals() {
        List<LedgerEntry> accountData = accountRepo.getAccountSummaries();
        if (accountData != null) {
            // getKind carries the balance as a numeric string; Double.parseDouble throws
            // NumberFormatException on any other text.
            totalAmount = NumberUtils.formatCurrency(Double.parseDouble(accountData.get(0).getKind()));
        }
        String defaultCurrencyCode = appSettings.getCurrencyDefaultCode();
        currency = accountData.get(0).getCurrency();
        accountName = accountData.get(0).getCode();

        if (onClickAccount.equals("MyOnClickBack")) {
            //set Account position
            previousAccount(accountData);
        } else if (onClickAccount.equals("MyOnClickNext")) {
            //set Account position
            nextAccount(accountData);
        }
        // One step per tap: every widget redrawn after this one shows the same account.
        onClickAccount = "";
        // count stays -1 until back/next is first used; later updates get it back from the
        // widget's preferences. An account deleted since then moves it back to entry 0.
        if (count >= 0) {
            if (count >= accountData.size()) {
                count = 0;
            }
            LedgerEntry accounts = accountData.get(count);
            accountId = accounts.getId();
            totalAmount = NumberUtils.formatCurrency(Double.parseDouble(accounts.getKind()));
            currency = accounts.getCurrency();
            accountName = accounts.getCode();
        }

        // Retrieve Date
        String fromDate = "", toDate = "";
        // Empty means no period chosen yet and gives today. A non-empty value other than the three
        // actions leaves both dates empty, so no date condition is added.
        if (whichOnClick != null && !whichOnClick.isEmpty()) {
            if (whichOnClick.equals("MyOnClickToday")) {
                fromDate = DateUtils.getToday();
                toDate = DateUtils.getToday();
            } else if (whichOnClick.equals("MyOnClick7days")) {
                fromDate = DateUtils.getLastWeekDate();
                toDate = DateUtils.getToday();
            } else if (whichOnClick.equals("MyOnClick30days")) {
                fromDate = DateUtils.getLastMonthDate();
                toDate = DateUtils.getToday();
            }
        } else {
            fromDate = DateUtils.getToday();
            toDate = DateUtils.getToday();
        }

        // Create Query statement
        StringBuilder conditions = new StringBuilder();
        if (fromDate != null && !fromDate.isEmpty()) {
            // Each fragment starts with AND and ends with a space so fragments chain; with both
            // parts the string reads like AND tt_ddt BETWEEN 'from' AND 'to' AND ac_id = '4'.
            conditions.append("AND tt_ddt BETWEEN " + "'" + fromDate + "'" + " AND " + "'" + toDate + "'" + " ");
        }
        if (accountId > 0) {
            conditions.append("AND ac_id = " + "'" + accountId + "'" + " ");
        }

        List<BudgetItem> timelineDatas = transactionRepo.loadInOutSummary(conditions.toString());
        double income = 0, expense = 0;
        if (timelineDatas != null && timelineDatas.size() > 0) {
            for (BudgetItem data : timelineDatas) {
                // Conversion runs only when no account is picked: each row is multiplied by the
                // rate looked up for the default currency code and the row's currency, so amount
                // 100 at rate 0.25 becomes 25, while a rate of 0 or less leaves the amount
                // unchanged.
                if (accountId == 0) {
                    Float rate = accountRepo.getExchangeRate(defaultCurrencyCode, data.getCurrency());
                    if (rate > 0) {
                        data.setAmount(data.getAmount() * rate);
                    }
                }

                // getPayee holds the row type here: "I" adds to income, "E" to expense, and any
                // other value counts toward neither. Rows 50 I, 20 E and 30 E give income 50 and
                // expense 50.
                if (data.getPayee().equals("I")) {
                    income = income + data.getAmount();
                }
                expense = data.getPayee().equals("E") ? expense + data.getAmount() : expense;
            }
        }

        // Set Amount Total String Results
        if (income > 0) {
            incomeAmount = NumberUtils.formatCurrency(income);
        }
        if (expense > 0) {
            expenseAmount = NumberUtils.formatCurrency(expense);
        }
    }
}
