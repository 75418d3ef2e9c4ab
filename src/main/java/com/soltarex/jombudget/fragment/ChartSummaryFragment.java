/*
 * Builds and shows two charts for one pager page, a per-category breakdown and a per-date amount
 * series of transactions of the chosen type, and lets the user share or save either chart as an
 * image. onCreate reads the page arguments and creates the DAOs. onCreateView binds the date
 * navigation and starts LoadChartTask, which runs loadChartData on the UI thread and then hands
 * the filled items list to ChartAdapter through setupAdapter. loadChartData builds one SQL filter
 * fragment from the type, the selected account and the date range, and passes it to the category,
 * daily and date-range queries. An export action renders the tapped chart view to a PNG, then
 * either shares it or copies it into the media store, with DownloadChartTask driving a progress
 * notification.
 */
package com.soltarex.jombudget.fragment;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.ChartAdapter;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.dao.ConversionDao;
import com.soltarex.jombudget.dao.TransactionDao;
import com.soltarex.jombudget.dialog.LicenseDialog;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.icons.CategoryIcon;
import com.soltarex.jombudget.icons.DateUtils;
import com.soltarex.jombudget.icons.IconType;
import com.soltarex.jombudget.icons.StoragePaths;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.Placeholder;
import com.soltarex.jombudget.model.Report;
import com.soltarex.jombudget.model.Statement;
import com.soltarex.jombudget.model.Summary;
import com.soltarex.jombudget.model.TypedBase;
import com.soltarex.jombudget.pager.BudgetPagerFragment;
import com.soltarex.jombudget.util.AppHelper;
import com.soltarex.jombudget.util.MediaStoreUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Assigns inherited members such as settingsHelper, appHelper, dateArgs and the date navigation
 * views in onCreate and bindViews, so those steps must run before loadChartData.
 */
public class ChartSummaryFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Adapter data, rebuilt by loadChartData in a fixed order: a Placeholder header at index 0,
     * then the category Statement, then the daily Report. Chart actions index into it with
     * chartPos.
     */
    private List<TypedBase> items;

    private TransactionDao transactionDao;
    private AccountDao accountDao;
    private ConversionDao conversionDao;

    private RecyclerView recyclerView;
    private ChartAdapter adapter;
    private View rootView;

    /**
     * Pager page index from newInstance; onClick asks for the pages one below and one above it.
     */
    private int position;
    /**
     * Its meaning depends on the interval number: day of month for daily, week of month for
     * weekly, zero-based month for monthly and year for yearly. updateMonth is read only by the
     * daily and weekly cases.
     */
    private int updateDay;
    private int updateMonth;

    /**
     * Chart type kept in preferences and inserted into the tt_type filter; onTypeSelected replaces
     * it.
     */
    private String transactionType;

    /**
     * Last export action and chart view, kept so onRequestPermissionsResult can resume the export
     * after the user grants access.
     */
    private int clickedPosition;
    private View clickedView;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * One fixed id, so every notify call for a save replaces the same notification instead of
     * stacking new ones.
     */
    int notificationId = 1;

    /**
     * dateRange needs at least four entries, as loadChartData reads them: start date, end date,
     * display label and the interval number as text. An empty start makes loadChartData derive the
     * range and write it back into this same array.
     */
    public static ChartSummaryFragment newInstance(int position, String[] dateRange, int day, int month) {
        ChartSummaryFragment fragment = new ChartSummaryFragment();

        Bundle args = new Bundle();
        args.putInt("ARG_POS", position);
        args.putStringArray("ARG_DATE", dateRange);
        args.putInt("ARG_UDATE", day);
        args.putInt("ARG_UMONTH", month);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 123: {
                // Redoes the export the user asked for before the permission prompt, using the
                // action and view saved in onChartActionClicked; on denial nothing happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    exportChart(clickedPosition, clickedView);
                }
            }
        }
    }

    //Override onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settingsHelper = new AppPreferences(getActivity());

        items = new ArrayList<>();
        transactionDao = new TransactionDao(getActivity());
        accountDao = new AccountDao(getActivity());
        conversionDao = new ConversionDao(getActivity());
        appHelper = new AppHelper(getActivity());

        // The chart type carries across pages through preferences, because onTypeSelected writes
        // each new choice back there.
        transactionType = settingsHelper.getChartSelection();

        if (getArguments() != null) {
            position = getArguments().getInt("ARG_POS");
            dateArgs = getArguments().getStringArray("ARG_DATE");
            updateDay = getArguments().getInt("ARG_UDATE");
            updateMonth = getArguments().getInt("ARG_UMONTH");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.summary_recycler, container, false);

        bindViews();
        hideMainTitle();
        setupRecyclerView();
        // Started last because loadChartData sets the date text and button visibility bound above,
        // and setupAdapter attaches to the recycler set up above.
        new LoadChartTask().execute();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.previousMonthLayout:
                BudgetPagerFragment pagerFragment = new BudgetPagerFragment();
                pagerFragment.setPage(position - 1, true);
                break;

            case R.id.nextMonthLayout:
                BudgetPagerFragment pagerFragment2 = new BudgetPagerFragment();
                pagerFragment2.setPage(position + 1, true);
                break;
        }
    }

    /**
     * position here is the chart action from ChartAdapter, not the pager page: 1 shares, 2 saves
     * to the gallery, and any other value only writes the PNG. The view is drawn at its current
     * size into an ARGB bitmap and written as PNG at quality 100 to the chart path; IO failures
     * are only logged.
     */
    private void exportChart(int position, View v) {
        StoragePaths.ensureAppFolder();

        //prepare some Bitmap and draw on Canvas
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);

        File path = new File(StoragePaths.getChartPath());
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // The stream is closed before the uri is built, so the file is complete when a
            // receiving app or saveChartImage reads it.
            fos.flush();
            fos.close();
            // A content uri from the app's file provider: other apps may not be handed file uris.
            Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.soltarex.jombudget.provider", path);

            if (position == 1) {
                //share chart
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, contentUri);
                share.setType("image/*");
                // Without this read grant the receiving app could not open the content uri.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, appHelper.resolveString(R.string.share_via)));
            } else if (position == 2) {
                saveChartImage(StoragePaths.getChartPath(), contentUri);

                Toast.makeText(getActivity(), appHelper.resolveString(R.string.toast_save_image_successful), Toast.LENGTH_SHORT).show();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the exported PNG into the media store and posts a notification whose tap opens the
     * inserted image. The bitmap is decoded back from the provider uri and inserted under CHART_
     * plus the current date as yyyyMMdd, so every export on the same day gets the same file name.
     */
    private void saveChartImage(String savedChartDirectory, Uri contentUri) {
        String outputPath = "";
        String filename = "CHART_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".png";

        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentUri);
            outputPath = MediaStoreUtils.insertImage(getActivity().getContentResolver(), bitmap, filename, "Chart");
        } catch (IOException e) {
            e.printStackTrace();
        }

        Uri path = Uri.parse(outputPath);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "image/*");
        // FLAG_IMMUTABLE keeps other apps from altering the wrapped intent; recent Android
        // versions require the mutability of a PendingIntent to be stated.
        PendingIntent pIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification shows only on a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new NotificationChannel("chart_save", getString(R.string.notification_channel_chart), NotificationManager.IMPORTANCE_LOW));
        // The channel id must match the one created above; older versions ignore it.
        notificationBuilder = new NotificationCompat.Builder(getActivity(), "chart_save");
        notificationBuilder.setContentTitle(getResources().getString(R.string.downloading))
                .setContentText(getResources().getString(R.string.download_in_progress))
                .setAutoCancel(true)
                .addAction(R.drawable.ic_trending_down, appHelper.resolveString(R.string.download), pIntent)
                .setContentIntent(pIntent)
                .setSmallIcon(R.mipmap.ic_launcher);

        // The image was already inserted synchronously above; the task only steps this
        // notification's progress bar and then marks it complete.
        DownloadChartTask task = new DownloadChartTask();
        task.execute();
    }

    private void setupAdapter() {
        // Must run after loadChartData has filled items, which LoadChartTask ensures by calling
        // this from onPostExecute.
        adapter = new ChartAdapter(items, getActivity(), appHelper, transactionType);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        adapter.setListener(new ChartAdapter.ChartListener() {
            @Override
            public void onChartClicked(View v, int position) {

            }

            @Override
            public void onChartActionClicked(int position, View v, int chartPos) {
                // Saved before the permission check so the export can be redone from
                // onRequestPermissionsResult.
                clickedPosition = position;
                clickedView = v;

                // Only Statement and Report entries can be exported; the Placeholder at index 0
                // matches neither branch, so its action does nothing. A chart whose item list is
                // null or empty shows the data_empty toast instead.
                if (items.get(chartPos) instanceof Statement) {
                    Statement statement = (Statement) items.get(chartPos);

                    if (statement.getItems() != null && statement.getItems().size() > 0) {
                        // Exports right away only when requestStoragePermission returns true;
                        // otherwise the export waits for the permission result.
                        if (requestStoragePermission()) {
                            exportChart(position, v);
                        }
                    } else {
                        appHelper.showShortToast(getString(R.string.data_empty));
                    }
                } else if (items.get(chartPos) instanceof Report) {
                    Report report = (Report) items.get(chartPos);

                    if (report.getItems() != null && report.getItems().size() > 0) {
                        if (requestStoragePermission()) {
                            exportChart(position, v);
                        }
                    } else {
                        appHelper.showShortToast(getString(R.string.data_empty));
                    }
                }
            }

            @Override
            public void onEmptyChartClicked() {
                LicenseDialog licenseDialog = new LicenseDialog();
                licenseDialog.show(getActivity().getSupportFragmentManager(), "licensePro");
            }

            @Override
            public void onTypeSelected(String s) {
                transactionType = s;
                // Persisted so each page built afterward reads the new type in onCreate. This
                // fragment's own items are not recomputed here; the rebuild is left to the pager
                // reload.
                settingsHelper.setChartSelection(s);

                BudgetPagerFragment pagerFragment = new BudgetPagerFragment();
                pagerFragment.reloadAdapter();
            }
        });
    }

    /**
     * Binds the inherited date views and routes both navigation layouts to onClick; must run
     * before loadChartData, which sets their text and visibility.
     */
    private void bindViews() {
        currentDateText = (TextView) rootView.findViewById(R.id.display_current_date);
        previousMonthButton = (RelativeLayout) rootView.findViewById(R.id.previousMonthLayout);
        nextMonthButton = (RelativeLayout) rootView.findViewById(R.id.nextMonthLayout);
        previousMonthButton.setOnClickListener(this);
        nextMonthButton.setOnClickListener(this);
    }

    /**
     * Reaches the activity's button through a static field, so MainActivity.fab must be set before
     * this view is created.
     */
    private void hideMainTitle() {
        // hide main action groups
        MainActivity.fab.setVisibility(View.GONE);
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Rebuilds items from the database for this page's range and must run on the UI thread,
     * because besides the queries it sets the date text and button visibility.
     */
    private void loadChartData() {
        String dateRangeStart = dateArgs[0];// 0 startDate
        String dateRangeEnd = dateArgs[1]; //  1 endDate
        // AppState.selectedAccountId is used as the account id. Above 0 it limits the data to that account in
        // its own currency; 0 means all accounts, converted to the default code.
        int account = AppState.selectedAccountId;
        int interval = settingsHelper.getInterval();

        // Cleared first so a rerun replaces the three entries instead of appending more.
        items.clear();
        String currency;
        String multiplier = "";

        // A single account keeps its own currency and no conversion happens; for all accounts
        // multiplier holds the default currency code used as the conversion target.
        if (account > 0) {
            currency = accountDao.getAccount(account).getCurrency();
        } else {
            currency = settingsHelper.getCurrencySymbol();
            multiplier = settingsHelper.getCurrencyDefaultCode();
        }

        // a dummy item for header
        Placeholder placeholder = new Placeholder();
        items.add(placeholder);

        StringBuilder sb = new StringBuilder();
        // A SQL fragment of AND clauses with values inserted as quoted text. The same fragment
        // goes to every DAO query below, so all of them share the type, account and date limits.
        sb.append("AND tt_type = '" + transactionType + "' ");

        if (account > 0) {
            sb.append("AND ac_id = '" + account + "' ");
        }

        // With no start date the range comes from the interval setting. Interval 6 gets labels
        // from getDateRangeLabels with zero times and adds a date clause. Any other interval
        // queries the data's date range under the type and account filter only, keeps the labels
        // of the last row and adds no date clause, so every matching date is counted. The derived
        // start, end and label are written back into dateArgs.
        if (dateRangeStart == null || dateRangeStart.isEmpty()) {
            String[] dateRange = {};

            if (interval == 6) {
                dateRange = appHelper.getDateRangeLabels(interval, 0, 0);
                sb.append("AND tt_ddt BETWEEN '" + dateRange[0] + "' AND '" + dateRange[1] + "' ");
            } else {
                List<BudgetItem> budgetItems = transactionDao.loadDateRange(sb.toString());
                for (BudgetItem item : budgetItems) {
                    dateRange = appHelper.getDateRangeLabels(interval, item.getStartTime(), item.getEndTime());
                }
            }

            dateArgs[0] = dateRange[0];
            dateArgs[1] = dateRange[1];
            dateArgs[2] = dateRange[2];

            // hide date nav
            previousMonthButton.setVisibility(View.GONE);
            nextMonthButton.setVisibility(View.GONE);
        } else {
            sb.append("AND tt_ddt BETWEEN '" + dateRangeStart + "' AND '" + dateRangeEnd + "' ");

            previousMonthButton.setVisibility(View.VISIBLE);
            nextMonthButton.setVisibility(View.VISIBLE);
        }

        // dateArgs[2] holds the display label, either from the arguments or derived above.
        currentDateText.setText(dateArgs[2]);

        double total = 0;
        List<BudgetItem> budgetItems = transactionDao.loadCategorySummary(sb.toString());
        for (BudgetItem item : budgetItems) {
            if (account == 0) {
                // Converts each row to the default currency when rows mix accounts: a rate of 0.25
                // turns 100 into 25, and a rate not above zero leaves the amount as it is.
                Float rate = appHelper.getExchangeRate(multiplier, item.getCurrency());

                if (rate > 0) {
                    item.setAmount(item.getAmount() * rate);
                }
            }

            // Summed after conversion, so the total matches the converted per-category amounts.
            total += item.getAmount();
            // The account field carries the currency string chosen above, and the quantity field
            // set below carries the resolved category colour.
            item.setAccount(currency);

            CategoryIcon categoryIcon = CategoryIcon.fromIconName(item.getNotes());
            // Rows whose icon name resolves to the account icon take their colour from IconType,
            // looked up by the same notes key.
            if (categoryIcon.getItemName().equals(CategoryIcon.Account.getItemName())) {
                item.setQuantity(appHelper.resolveColor(IconType.findByKey(item.getNotes()).getColorRes()));
            } else {
                item.setQuantity(appHelper.resolveColor(categoryIcon.getColorRes()));
            }
        }

        List<BudgetItem> summaryItems = new ArrayList<>();

        // Across all accounts, rows sharing getType merge into one slot in order of first
        // appearance, and the latest row takes the slot with its amount set to the running sum.
        // For types 5, 5, 7 with amounts 10, 20 and 4, summaryItems ends as the second row with 30
        // and the third with 4.
        if (account == 0) {
            Map<Integer, Double> amounts = new HashMap<>();
            // Maps each type to the index of its slot in summaryItems.
            Map<Integer, Integer> list = new HashMap<>();

            for (int i = 0; i < budgetItems.size(); i++) {
                int index = budgetItems.get(i).getType();

                if (amounts.containsKey(index)) {
                    double updateAmount = amounts.get(index) + budgetItems.get(i).getAmount();
                    amounts.put(index, updateAmount);
                    budgetItems.get(i).setAmount(updateAmount);

                    int summaryIndex = list.get(index);
                    summaryItems.set(summaryIndex, budgetItems.get(i));
                } else {
                    amounts.put(index, budgetItems.get(i).getAmount());
                    summaryItems.add(budgetItems.get(i));
                    list.put(index, summaryItems.size() - 1);
                }
            }
        } else {
            summaryItems.addAll(budgetItems);
        }

        // The title joins the interval label for dateArgs[3] with the category caption; the note
        // repeats the date label.
        Statement statement = new Statement();
        statement.setItems(summaryItems);
        statement.setTotal(total);
        statement.setTitle(appHelper.getIntervalLabel(dateArgs[3]) + " " + appHelper.resolveString(R.string.chart_by_category));
        statement.setNote(dateArgs[2]);
        items.add(statement);

        // chart data
        List<BudgetItem> reportItems = new ArrayList<>();
        // Per-date rows under the same filter; each row's date is read from getColor further down.
        List<BudgetItem> totals = transactionDao.loadDailySummary(sb.toString());
        Calendar calendar = Calendar.getInstance();
        List<String> dates = new ArrayList<>();
        List<Summary> summaries = new ArrayList<>();
        int count = 0;
        // The daily and monthly loops stop once the calendar field they watch no longer equals
        // this value.
        int day = updateDay;

        // Without an interval number no labels, summaries or report rows are built, and count
        // stays 0.
        if (dateArgs[3] != null && !dateArgs[3].isEmpty()) {
            count = Integer.parseInt(dateArgs[3]);

            // formatter gives the label format for this interval, while dateFormat, the monthly
            // format, parses row dates.
            DateFormat formatter = DateUtils.getChartDateFormat(count);
            DateFormat dateFormat = DateUtils.getChartDateFormat(3);

            // Moves to updateDay of updateMonth in the current year. The loop adds one label and
            // then moves a day ahead, which changes the day of month, so it yields one label. If
            // updateDay does not exist in that month, the lenient calendar rolls into the next
            // month and no label is made.
            if (count == 1) { // for daily date range
                calendar.set(Calendar.DAY_OF_MONTH, updateDay);
                calendar.set(Calendar.MONTH, updateMonth);

                while (day == calendar.get(Calendar.DAY_OF_MONTH)) {
                    dates.add(formatter.format(calendar.getTime()));
                    calendar.add(Calendar.DATE, 1);
                }
            } else if (count == 2) { // for weekly date range
                // Picks week updateDay of updateMonth and steps back to the locale's first
                // weekday. With Sunday as 1 and a Wednesday as 4 it adds -3 days, so the seven
                // labels run from that Sunday.
                calendar.set(Calendar.WEEK_OF_MONTH, updateDay);
                calendar.set(Calendar.MONTH, updateMonth);
                calendar.add(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek() - calendar.get(Calendar.DAY_OF_WEEK));

                for (int i = 0; i < 7; i++) {
                    dates.add(formatter.format(calendar.getTime()));
                    calendar.add(Calendar.DATE, 1);
                }
            } else if (count == 3) { // for monthly date range
                // The day is set to 1 before the month so the month change cannot roll over.
                // updateDay is a zero-based month index and day holds the same value, so the loop
                // adds one label per day until the month changes: updateDay 3, April, gives 30
                // labels.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, updateDay);

                while (day == calendar.get(Calendar.MONTH)) {
                    dates.add(formatter.format(calendar.getTime()));
                    calendar.add(Calendar.DATE, 1);
                }
            } else if (count == 5) { // for yearly date range
                // updateDay is the year here; with the day fixed at 1, each of the twelve month
                // settings lands inside its month.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.YEAR, updateDay);

                for (int i = 0; i < 12; i++) {
                    calendar.set(Calendar.MONTH, i);
                    dates.add(formatter.format(calendar.getTime()));
                }
            } else if (count == 4) {// for custom date range
                String startChartDate = dateArgs[0];
                String endChartDate = dateArgs[1];

                // The labels cover both ends inclusive: a start and end two days apart give a
                // difference of 2 and three labels. A parse failure leaves dates empty.
                DateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date startDate;

                try {
                    startDate = dFormat.parse(startChartDate);
                    Date endDate = dFormat.parse(endChartDate);

                    long different = endDate.getTime() - startDate.getTime();

                    long diffInDays = TimeUnit.DAYS.convert(different, TimeUnit.MILLISECONDS);

                    calendar.setTime(startDate);

                    for (int i = 0; i < (diffInDays + 1); i++) {
                        dates.add(formatter.format(calendar.getTime()));
                        calendar.add(Calendar.DATE, 1);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else { // any other range gets a single entry
                // Covers interval 6 and any unknown number: a single label for the current date.
                for (int i = 0; i < 1; i++) {
                    dates.add(formatter.format(calendar.getTime()));
                }
            }

            // Applies the same currency conversion as the category rows, now to the per-date rows.
            if (account == 0) {
                for (int i = 0; i < totals.size(); i++) {
                    BudgetItem item = totals.get(i);

                    double todayAmount = item.getAmount();

                    Float rate = appHelper.getExchangeRate(multiplier, item.getCurrency());
                    if (rate > 0) {
                        todayAmount = todayAmount * rate;
                    }

                    item.setAmount(todayAmount);
                    reportItems.add(item);
                }
            } else {
                reportItems.addAll(totals);
            }

            for (int i = 0; i < dates.size(); i++) {
                Summary summary = new Summary();

                String label = dates.get(i);
                summary.setLabel(label);
                summary.setNote("");

                float value = 0;
                // Each label is matched against every row's date, which is read from getColor with
                // the monthly format and reformatted with the interval's format. When several rows
                // share a label, their amounts are added up.
                if (count > 0 && count != 6) { // check for known date range
                    for (BudgetItem item : reportItems) {
                        item.setAccount(currency);

                        try {
                            // A row whose getColor text cannot be parsed is logged and adds
                            // nothing to this label.
                            Date date = dateFormat.parse(item.getColor());
                            String selectedDate = formatter.format(date.getTime());

                            if (label.equals(selectedDate)) {
                                summary.setNote(selectedDate);
                                value += (float) item.getAmount();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                } else { // sum all items into one value
                    // For interval 6 and other unmatched numbers, the single label carries the sum
                    // of every row.
                    double amountTotal = 0;
                    for (BudgetItem item : reportItems) {
                        item.setAccount(currency);
                        amountTotal = amountTotal + item.getAmount();
                    }

                    value = (float) amountTotal;
                }

                summary.setAmount(value);
                // i always equals the list size here, so this appends the summaries in label
                // order.
                summaries.add(i, summary);
            }
        }

        // report item
        Report report = new Report();
        report.setItems(reportItems);
        report.setSummaries(summaries);
        report.setCount(count);
        report.setTitle(appHelper.getIntervalLabel(dateArgs[3]) + " " + appHelper.resolveString(R.string.chart_by_amount));
        report.setNote(dateArgs[2]);
        items.add(report);
    }

    /**
     * Steps the save notification's progress bar through fixed values, each update reposting under
     * the same id. It finishes by switching the text to the completion message, and setProgress
     * with a maximum of 0 removes the bar.
     */
    private class DownloadChartTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            notificationBuilder.setProgress(100, 0, false);

            // show the progress notification
            notificationManager.notify(notificationId, notificationBuilder.build());
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Steps of 50 give exactly three updates: 0, 50 and 100.
            for (int i = 0; i <= 100; i += 50) {
                publishProgress(Math.min(i, 100));
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            //setting progress parameters
            notificationBuilder.setProgress(100, values[0], false);
            notificationManager.notify(notificationId, notificationBuilder.build());
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            notificationBuilder.setContentText(getResources().getString(R.string.download_complete))
                    .setProgress(0, 0, false);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * doInBackground only posts loadChartData to the UI thread, since that method touches views,
     * and reports 1 once the post succeeds. onPostExecute is queued on the same main thread after
     * that post, so setupAdapter sees the filled list.
     */
    public class LoadChartTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(String... queries) {
            Integer result = 0;
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadChartData();
                    }
                });
                result = 1;
            } catch (Exception e) {

            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer data) {
            onLoadResult(data);
        }

        /**
         * A 0 result means posting failed, for example when getActivity() returned null, and shows
         * the failed_fetch toast instead of building an adapter.
         */
        protected void onLoadResult(Integer result) {
            if (result == 1) {
                setupAdapter();
            } else {
                appHelper.showShortToast(appHelper.resolveString(R.string.failed_fetch));
            }
        }
    }
}
