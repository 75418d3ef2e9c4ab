/*
 * Collects the details of a recurring transaction and saves them through RecurringDao as a new
 * record or as an update to an existing one. onCreate binds the views, sets tomorrow as the start
 * date, fills the reminder spinner, then prefills everything when the intent carries a record id.
 * Account, category, date and recurrence pickers report back through listener callbacks that write
 * into shared fields such as accountId, categoryId, year/month/day and rrule. updateFrequencyText
 * parses rrule into the frequency fields and a readable summary, which saveRecurring copies into
 * the record before finishing with a result code.
 */
package com.soltarex.jombudget.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.format.Time;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.codetroopers.betterpickers.recurrencepicker.EventRecurrence;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.dao.RecurringDao;
import com.soltarex.jombudget.dialog.AccountSelectActivityDialog;
import com.soltarex.jombudget.dialog.CategorySelectActivityDialog;
import com.soltarex.jombudget.icons.ReminderOption;
import com.soltarex.jombudget.icons.TransactionType;
import com.soltarex.jombudget.model.Category;
import com.soltarex.jombudget.model.LedgerEntry;
import com.soltarex.jombudget.model.RecurringRecord;
import com.soltarex.jombudget.util.AppHelper;
import com.soltarex.jombudget.util2.NumberUtils;
import com.soltarex.jombudget.validation.InputValidator;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Handles events on Recurring Add transaction activity.
 *
 */
public class RecurringAddActivity extends BaseActivity implements View.OnClickListener,  com.codetroopers.betterpickers.recurrencepicker.RecurrencePickerDialogFragment.OnRecurrenceSetListener, AccountSelectActivityDialog.AccountSelectActivityListener, CategorySelectActivityDialog.CategorySelectActivityListener {

    /**
     * Log tag used when prefill or until-date parsing throws.
     */
    private static final String TAG = RecurringAddActivity.class.toString();
    private RecurringDao recurringDao;
    private LinearLayout categoryLayout;
    private LinearLayout accountLayout;
    private LinearLayout typeLayout;
    private TextView dateFromText;
    private TextView frequencyText;
    private ArrayAdapter<String> reminderAdapter;
    private EditText amountInput;
    private EditText nameInput;
    private Spinner reminderSpinner;
    private Switch paymentSwitch;
    private TextView accountNameText;
    private TextView categoryNameText;
    private TextView notesText;
    private ImageView accountImage;
    private ImageView categoryImage;
    private TextView categoryTypeText;
    private TextView amountTitle;
    private AppHelper alertHelper;
    /**
     * Chosen start date; month is the 0-based Calendar month, so every display adds 1.
     */
    private int day, month, year;
    private com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment datePicker;
    /**
     * Single parser reused by updateFrequencyText; each parse overwrites its fields, which are
     * then copied into the fields below.
     */
    private com.codetroopers.betterpickers.recurrencepicker.EventRecurrence rules = new com.codetroopers.betterpickers.recurrencepicker.EventRecurrence();

    /**
     * Parsed-rule values read by saveRecurring; they keep the last parsed values until another
     * rule is parsed.
     */
    int frequencyType;
    int interval;
    int occurrenceCount;
    /**
     * Set only when a parsed rule carries an until date that converts without error.
     */
    long untilMillis;
    String untilDate;
    int[] byDay;
    int bySetPos;
    /**
     * Null means no recurrence was chosen, and saveRecurring then stores an empty rule with count
     * 1.
     */
    private String rrule;
    private int accountId;
    private int categoryId;
    /**
     * Id of the record being edited, copied in by loadRecurringForEdit and sent with the update.
     */
    private int recurringId;
    /**
     * Comma-terminated weekday list built for weekly rules, e.g. "Mon,Wed,", stored as the weekday
     * value.
     */
    String dayNames = "";
    private Toolbar toolbar;
    /**
     * Chooses update over insert in saveRecurring; becomes true only after a record has been
     * loaded.
     */
    private boolean editing = false;
    /**
     * Readable rule text shown in frequencyText and saved with the record.
     */
    String frequencySummary = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recurring_add_activity);

        toolbar = (Toolbar) findViewById(R.id.recurringToolbar);
        toolbar.setTitle(getString(R.string.recurring_add));
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();

        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Order matters: views and the DAO must exist first, and setDefaultDate and
        // initReminderSpinner run before loadRecurringForEdit so an edited record can overwrite
        // the default date and select a spinner position.
        initWidgets();
        setListeners();
        setDefaultDate();
        initReminderSpinner();
        loadRecurringForEdit();
    }

    /**
     * Sets tomorrow's date as the default start date
     *
     */
    protected void setDefaultDate() {
        // default start date is one day after today
        Date now = new Date();
        // Example: run on 31 January, adding one day rolls over to day=1, month=1 (February,
        // 0-based), shown as 1/2/year.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now.getTime());
        calendar.add(Calendar.DATE,1);

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        dateFromText.setText(day + "/" + (month + 1) + "/" + year);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The recurrence picker is recreated in onResume() if it is open. If that is true, we need to re-set the listener to get the results.
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // The tag must match the one used in showRecurrencePicker, or a recreated picker would not
        // be found and its result would not reach this activity.
        final com.codetroopers.betterpickers.recurrencepicker.RecurrencePickerDialogFragment dialog = (com.codetroopers.betterpickers.recurrencepicker.RecurrencePickerDialogFragment)
                fragmentManager.findFragmentByTag("recurrencePickerDialogFragment");
        if (dialog != null) {
            dialog.setOnRecurrenceSetListener((com.codetroopers.betterpickers.recurrencepicker.RecurrencePickerDialogFragment.OnRecurrenceSetListener) this);
        }
    }

    /**
     * Init widgets
     *
     */
    private void initWidgets() {
        // The DAO and helper are created here, so this must run before loadRecurringForEdit
        // queries the DAO or any alert is shown.
        recurringDao = new RecurringDao(this);
        alertHelper = new AppHelper( this );
        amountInput = (EditText) findViewById(R.id.amountTxt);
        nameInput = (EditText) findViewById(R.id.nameTxt);
        dateFromText = (TextView) findViewById(R.id.dateFromTxt);
        reminderSpinner = (Spinner) findViewById(R.id.reminderTxt);
        frequencyText = (TextView) findViewById(R.id.frequencyTxt);
        paymentSwitch = (Switch) findViewById(R.id.paymentSwtc);
        categoryLayout = (LinearLayout) findViewById(R.id.categorySelect);
        accountLayout = (LinearLayout) findViewById(R.id.accountSelect);
        typeLayout = (LinearLayout) findViewById(R.id.typeSelect);
        accountImage = (ImageView) findViewById(R.id.accountImage);
        categoryImage = (ImageView) findViewById(R.id.categoryImage);
        amountTitle = (TextView) findViewById(R.id.amountTitle);
        accountNameText = (TextView) findViewById(R.id.accountNameTxt);
        categoryNameText = (TextView) findViewById(R.id.categoryNameTxt);
        categoryTypeText = (TextView) findViewById(R.id.categoryTypeTxt);
        notesText = (TextView) findViewById(R.id.notesTxt);
    }

    /**
     * All five views share this activity as listener; onClick dispatches on the view id.
     */
    private void setListeners() {
        accountLayout.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        dateFromText.setOnClickListener(this);
        frequencyText.setOnClickListener(this);
    }

    /**
     * Adds reminder option to spinner
     *
     */
    private void initReminderSpinner() {
        List<String> reminderOptions = new ArrayList<>();

        ReminderOption remindOption[] = ReminderOption.values();
        // Spinner positions follow ReminderOption declaration order. Saving maps the label back
        // with labelToCode, and editing selects by indexOfCode.
        for(ReminderOption remind : remindOption) {
            reminderOptions.add(remind.getLabel());
        }

        // The adapter holds the labels themselves, and saveRecurring reads the selected label
        // string back.
        reminderAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item,
                reminderOptions);
        reminderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reminderSpinner.setAdapter(reminderAdapter);
    }

    /**
     * Displays account selection dialog
     *
     */
    private void showAccountDialog() {
        // The chosen account comes back through onAccountSelected.
        Bundle bundle = new Bundle();
        bundle.putInt("ACCOUNT_PARAM_KEY", 200);

        AccountSelectActivityDialog accountSelectActivityDialog = new AccountSelectActivityDialog();
        accountSelectActivityDialog.setArguments(bundle);
        accountSelectActivityDialog.show(getSupportFragmentManager(), "accountListDialog");
    }

    /**
     * Displays date selection dialog
     *
     */
    private void showDatePicker() {
        // Preselects the last accepted start date, so reopening the picker after an error or an
        // earlier choice starts from that date.
        datePicker = new com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment()
                .setThemeLight()
                .setPreselectedDate(
                        year,
                        month,
                        day)
                .setOnDateSetListener(new com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment.OnDateSetListener() {
                    @Override
                    public void onDateSet(com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                        // Compared against the current moment, not midnight, so today's midnight
                        // is always earlier and rejected, while tomorrow is accepted.
                        Calendar today = Calendar.getInstance();
                        today.setTime(new Date());

                        Calendar selectedDateHolder = Calendar.getInstance();
                        // Midnight of the chosen day, so today itself is not a future date.
                        selectedDateHolder.set(year,monthOfYear,dayOfMonth, 0, 0, 0);

                        Date currentDate = today.getTime();
                        Date selectedDate = selectedDateHolder.getTime();

                        //Show error dialog if the selected date is current or past date.
                        if(currentDate.equals(selectedDate) || selectedDate.before(currentDate)){
                            new AlertDialog.Builder(RecurringAddActivity.this)
                                    .setTitle(alertHelper.getString(R.string.error))
                                    .setMessage(
                                            alertHelper.getString(R.string.please_future_date))
                                    .setCancelable(false)
                                    .setNegativeButton(alertHelper.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton(alertHelper.getString(R.string.retry), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Reopens the date picker
                                            showDatePicker();
                                        }
                                    })
                                    .show();
                        }else{
                            // The callback parameters shadow the fields, so the fields are
                            // qualified with the outer instance.
                            RecurringAddActivity.this.year = year;
                            RecurringAddActivity.this.month = monthOfYear;
                            RecurringAddActivity.this.day = dayOfMonth;
                            dateFromText.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

                            // Rebuilds the summary from the stored rule only when a rule has been
                            // chosen; otherwise frequencyText is left as is.
                            if( rrule != null && ! rrule.isEmpty() ) {
                                updateFrequencyText(rrule);
                            }
                        }
                     }
        });
        // Shown under its own tag, separate from the recurrence picker's tag.
        datePicker.show(getSupportFragmentManager(), "date_picker_name");
    }

    /**
     * Displays recurring transaction dialog
     *
     */
    private void showRecurrencePicker(){
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Bundle b = new Bundle();
        Time t = new Time();
        t.setToNow();

        Calendar time = Calendar.getInstance();
        time.setTime(new Date());
        // The picker receives the current moment as the event start, not the start date chosen in
        // this form.
        b.putLong("bundle_event_start_time", time.getTimeInMillis());
        b.putString("bundle_event_time_zone", t.timezone);

        // The current rule goes in the arguments; it is null when none has been chosen yet.
        b.putString("bundle_event_rrule", rrule);

        final com.codetroopers.betterpickers.recurrencepicker.RecurrencePickerDialogFragment dialog = (com.codetroopers.betterpickers.recurrencepicker.RecurrencePickerDialogFragment)
                fragmentManager.findFragmentByTag("recurrencePickerDialogFragment");
        // Dismisses any picker already shown under the tag, so only one is open at a time.
        if (dialog != null) {
            dialog.dismiss();
        }

        final com.codetroopers.betterpickers.recurrencepicker.RecurrencePickerDialogFragment recurrencePicker = new com.codetroopers.betterpickers.recurrencepicker.RecurrencePickerDialogFragment();
        recurrencePicker.setArguments(b);
        // The picker's result arrives in onRecurrenceSet.
        recurrencePicker.setOnRecurrenceSetListener((com.codetroopers.betterpickers.recurrencepicker.RecurrencePickerDialogFragment.OnRecurrenceSetListener) this);
        recurrencePicker.show(fragmentManager, "recurrencePickerDialogFragment");
    }

    /**
     * Switches between expense and income type and resets the selected category
     *
     */
    private void toggleCategoryType(){
        // Categories belong to one type, so the selection is cleared; categoryId 0 makes
        // saveRecurring refuse to save until a new category is picked.
        categoryId = 0;
        categoryNameText.setText(getString(R.string.category_select));
        categoryImage.setImageResource(R.drawable.ic_help);

        // Any label other than the expenses text flips to expenses, so the label always ends up as
        // one of the two strings.
        if(categoryTypeText.getText().toString().equals(getString(R.string.expenses))){
            categoryTypeText.setText(getString(R.string.income));
        } else {
            categoryTypeText.setText(getString(R.string.expenses));
        }
    }

    /**
     * Displays category selection dialog
     *
     * @param paramExpenses determines if displays expense or income categories
     */
    private void showCategoryDialog(boolean paramExpenses) {
        Bundle bundle = new Bundle();
        // "E" or "I" tells the dialog which categories to list; the choice returns through
        // onCategorySelected.
        if(paramExpenses) {
            bundle.putString("KEY_CATEGORY_PARAM", "E");
        } else {
            bundle.putString("KEY_CATEGORY_PARAM", "I");
        }

        CategorySelectActivityDialog categoryDialog = new CategorySelectActivityDialog();
        categoryDialog.setArguments(bundle);
        categoryDialog.show(getSupportFragmentManager(), "categoryListDialog");
    }

    /**
     * Checks run in order and the first failure shows a single message and returns without saving
     * or finishing; an empty amount is reported before an empty name.
     */
    public void saveRecurring() {
        if( InputValidator.isFilled(amountInput) == false ){
            alertHelper.showMessage(getString(R.string.error_amount_required));
        } else if( InputValidator.isFilled(nameInput) == false ){
            alertHelper.showMessage(getString(R.string.error_name_required));
        } else if( accountId == 0 || InputValidator.isFilled(accountNameText) == false ){
            alertHelper.showMessage(getString(R.string.error_account_name_required));
        } else if( categoryId == 0 || InputValidator.isFilled(categoryNameText) == false ){
            alertHelper.showMessage(getString(R.string.error_category_name_required));
        } else if( InputValidator.isFilled(frequencyText) == false ) {
            alertHelper.showMessage(getString(R.string.error_frequency_text_required));
        } else if( frequencyType == EventRecurrence.HOURLY ) {
            alertHelper.showMessage(getString(R.string.recurringHourlyBlocked));
        } else {
            long result = 0;
            Calendar calendar = Calendar.getInstance();
            // Only year, month and day are set, so the saved start keeps the current time of day.
            calendar.set(year, month, day);

            int payment = 0;

            if(paymentSwitch.isChecked()) {
                payment = 1;
            }

            // build recurring record
            RecurringRecord recurring = new RecurringRecord();
            recurring.setName(nameInput.getText().toString());
            recurring.setFrom(calendar.getTimeInMillis());
            // The selected label is mapped back to its stored code.
            recurring.setReminder(ReminderOption.labelToCode(reminderSpinner.getSelectedItem().toString()));

            // No rule chosen means a one-time record: an empty rule and a count of 1.
            if( rrule == null ) {
                recurring.setMRule("");
                recurring.setCount(1);
            } else {
                recurring.setCount(occurrenceCount);
                // A parsed rule without an interval leaves 0, so e.g. FREQ=WEEKLY is stored with
                // interval 1.
                if(interval == 0) {
                    interval = 1;
                }
                recurring.setInterval(interval);
                recurring.setFrequencyText(frequencySummary);
                recurring.setFrequency(frequencyType);
                recurring.setUntil(untilMillis);
                recurring.setByDayCount(bySetPos);
                recurring.setWeekday(dayNames);
                recurring.setMRule(rrule);
            }

            recurring.setActive(1);
            // The next due date starts equal to the start date.
            recurring.setNextDate(calendar.getTimeInMillis());
            recurring.setPayment(payment);
            recurring.setAmount(NumberUtils.parseDoubleSafe(amountInput.getText().toString()));
            recurring.setCategoryId(categoryId);
            recurring.setAccountId(accountId);
            // The stored type code comes from the displayed expenses/income label.
            recurring.setType(TransactionType.codeFromLabel(categoryTypeText.getText().toString()));
            recurring.setNotes(notesText.getText().toString());
            recurring.setCdt(System.currentTimeMillis());
            recurring.setMdt( System.currentTimeMillis() );


            // Insert for a new record; an update needs recurringId, which loadRecurringForEdit
            // sets.
            if(! editing ) {
                recurring.setCdt(System.currentTimeMillis());
                recurring.setMdt( System.currentTimeMillis() );
                result = recurringDao.insertRecurring(recurring);
            } else {
                recurring.setMdt(System.currentTimeMillis());
                recurring.setId(recurringId);
                result = recurringDao.updateRecurring( recurring );
            }

            // A positive DAO result reports RESULT_OK to the caller, and anything else reports
            // RESULT_CANCELED.
            if(result > 0) {
                setResult(Activity.RESULT_OK, new Intent());
            } else {
                setResult(Activity.RESULT_CANCELED, new Intent());
            }

            // Closes the screen after either outcome; only failed validation keeps it open.
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.accountSelect:
                showAccountDialog();
                break;
            case R.id.categorySelect:
                // The category list follows the current type label.
                if(categoryTypeText.getText().toString().equals(getString(R.string.expenses))){
                    showCategoryDialog(true);
                }else{
                    showCategoryDialog(false);
                }
                break;
            case R.id.typeSelect:
                toggleCategoryType();
                break;
            case R.id.dateFromTxt:
                showDatePicker();
                break;
            case R.id.frequencyTxt:
                showRecurrencePicker();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back button.
                onBackPressed();
                handled = true;
                break;
            case R.id.action_save_account:
                // saveRecurring may already have finished the activity; the item is still passed
                // on to the superclass for its return value.
                saveRecurring();
                handled = super.onOptionsItemSelected(item);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onRecurrenceSet(String s) {
        // The rule is stored before the summary is built so later date changes and the save reuse
        // it.
        this.rrule = s;
        updateFrequencyText(s);
    }

    /**
     * Converts recurrence rules into readable text
     *
     * @param rule RRULE
     */
    private void updateFrequencyText(String rule) {
        if( rule != null && ! rule .isEmpty() ) {
            // Overwrites the parser's previous fields with those of this rule.
            rules.parse(rule);

            // These copies are what saveRecurring stores, so they must be refreshed on every
            // parse.
            frequencyType = rules.freq;
            interval = rules.interval;
            occurrenceCount = rules.count;
            untilDate = rules.until;
            byDay = rules.byday;
            bySetPos = rules.bydayCount;

            // With an interval above 1 this Every N text is kept; weekly day names and the monthly
            // day are appended below.
            if(interval > 1) {
                String typeName = "";
                if (frequencyType == EventRecurrence.HOURLY) {
                    typeName = "Hours";
                } else if (frequencyType == EventRecurrence.DAILY) {
                    typeName = "Days";
                } else if (frequencyType == EventRecurrence.WEEKLY) {
                    typeName = "Weeks";
                } else if (frequencyType == EventRecurrence.MONTHLY) {
                    typeName = "Months";
                } else if (frequencyType == EventRecurrence.YEARLY) {
                    typeName = "Years";
                }
                frequencySummary = "Every " + interval + " " + typeName;
            }

            if (frequencyType == EventRecurrence.HOURLY) {
                // Interval 1 or an unset interval (0) uses the single-word form; a larger interval
                // keeps the "Every N" text.
                if( interval <= 1 ) frequencySummary = "Hourly - ";
            } else if (frequencyType == EventRecurrence.DAILY) {
                if( interval <= 1 ) frequencySummary = "Daily";
            } else if (frequencyType == EventRecurrence.WEEKLY) {
                if( interval <= 1 ) {
                    frequencySummary = "Weekly";
                }
                // Reset on each weekly parse so days from an earlier rule are not carried over.
                dayNames = "";
                for(int i = 0; i < byDay.length; i++) {

                    if (byDay[i] == EventRecurrence.SU) {
                        dayNames += "Sun" + ",";
                    } else if (byDay[i] == EventRecurrence.MO) {
                        dayNames += "Mon" + ",";
                    } else if (byDay[i] == EventRecurrence.TU) {
                        dayNames += "Tue" + ",";
                    } else if (byDay[i] == EventRecurrence.WE) {
                        dayNames += "Wed" + ",";
                    } else if (byDay[i] == EventRecurrence.TH) {
                        dayNames += "Thu" + ",";
                    } else if (byDay[i] == EventRecurrence.FR) {
                        dayNames += "Fri" + ",";
                    } else if (byDay[i] == EventRecurrence.SA) {
                        dayNames += "Sat" + ",";
                    }
                }

                if( dayNames != null && ! dayNames.isEmpty() ) {
                    frequencySummary += " on " + dayNames;
                }
            } else if (frequencyType == EventRecurrence.MONTHLY) {
                if( interval <= 1 ) frequencySummary = "Monthly";
                // A rule on the nth weekday (BYDAY=3SA; -1 is the last one) names that day.
                if(bySetPos == 1) {
                    int nth = rules.bydayNum[0];
                    frequencySummary += " on every " + (nth == -1 ? "last" : new String[]{"", "first", "second", "third", "fourth", "fifth"}[nth])
                            + " " + new DateFormatSymbols(Locale.ENGLISH).getWeekdays()[com.codetroopers.betterpickers.recurrencepicker.EventRecurrence.day2CalendarDay(byDay[0])];
                }
            } else if (frequencyType == EventRecurrence.YEARLY) {
                if( interval <= 1 ) frequencySummary = "Yearly";
            }

            // Exactly one ending is appended: a count first, otherwise an until date, otherwise
            // unlimited.
            if (occurrenceCount > 0) {
                String countText = "for " + occurrenceCount + " times";
                if(occurrenceCount == 1) {
                    countText = "for One time";
                }
                frequencySummary += " " + countText;
            } else if (untilDate != null) {
                try {
                    // The first eight characters are read as four digits of year, two of month and
                    // two of day.
                    int untilYear = Integer.parseInt(untilDate.substring(0, 4));
                    int untilMonth = Integer.parseInt(untilDate.substring(4, 6));
                    int untilDay = Integer.parseInt(untilDate.substring(6, 8));
                    // The display keeps the rule's 1-based month, e.g. "03" becomes 3 here but
                    // Calendar month 2 below.
                    String dateText = untilDay + "/" + untilMonth + "/" + untilYear;
                    // the rule's month is 1-based, Calendar months are 0-based
                    Calendar untilCalendar = Calendar.getInstance();
                    untilCalendar.set(untilYear, untilMonth - 1, untilDay);
                    untilMillis = untilCalendar.getTimeInMillis();
                    frequencySummary += " until " + dateText;
                } catch (Exception e) {
                    // On a parse failure the summary gets no ending and untilMillis keeps its
                    // previous value.
                    Log.e(TAG, e.getMessage());
                }
            } else {
                frequencySummary += " for Unlimited times";
            }
        } else {
            // A null or empty rule only changes the text; the parsed-rule fields are left
            // unchanged.
            frequencySummary = "One time";
        }
        frequencyText.setText(frequencySummary);
    }

    @Override
    public void onAccountSelected(LedgerEntry account, int position) {
        // The account's code is shown as its name.
        accountNameText.setText(account.getCode());
        // The account's getParentId() value is used as the image resource id.
        accountImage.setImageResource(account.getParentId());
        accountId = account.getId();
    }

    @Override
    public void onCategorySelected(Category category) {
        categoryNameText.setText(category.getName());
        categoryImage.setImageResource(category.getImageResource());
        categoryId = category.getId();
    }

    /**
     * Prefills widgets with repeating transaction data for editing
     *
     */
    private void loadRecurringForEdit() {
        try {
            Intent intent = getIntent();
            if( intent != null ) {
                // A missing PARAM_KEY gives 0, which keeps the screen in add mode; this local
                // shadows the field, which is set at the end.
                int recurringId = intent.getIntExtra("PARAM_KEY", 0);

                if(recurringId > 0) {
                    // The id is concatenated into the filter clause passed to the DAO.
                    List<RecurringRecord> recurrings = recurringDao.findRecurring("AND RR_ID = '" + recurringId + "'");
                    // No match leaves the form in add mode with its defaults.
                    if( recurrings != null && recurrings.size() > 0 ) {
                        RecurringRecord recurring = recurrings.get(0);
                        toolbar.setTitle(getString(R.string.recurring_edit));

                        if(recurring.getAccountPhotoName() != null ) {
                            accountImage.setImageResource( alertHelper.getIconResource( recurring.getAccountPhotoName() ) );
                        }
                        if(recurring.getCategoryImageName() != null ){
                            categoryImage.setImageResource( alertHelper.getIconResource( recurring.getCategoryImageName() ) );
                        }

                        // The amount is shown with two decimals.
                        amountInput.setText( NumberUtils.formatTwoDecimals( recurring.getAmount() ) );
                        categoryTypeText.setText(TransactionType.labelFromCode( recurring.getType() ));

                        // The amount title shows the record's currency.
                        amountTitle.setText( getString(R.string.amount) + " (" + recurring.getCurrency() + ")" );
                        nameInput.setText( recurring.getName() );
                        notesText.setText( recurring.getNotes() );

                        // account and category
                        accountNameText.setText( recurring.getAccountName() );
                        categoryNameText.setText( recurring.getCategoryName() );
                        accountId = recurring.getAccountId();
                        categoryId = recurring.getCategoryId();

                        // date from
                        Calendar calendar = Calendar.getInstance();
                        // Replaces the default date set earlier in onCreate.
                        calendar.setTimeInMillis( recurring.getFrom() );
                        year = calendar.get(Calendar.YEAR);
                        month = calendar.get(Calendar.MONTH);
                        day = calendar.get(Calendar.DAY_OF_MONTH);
                        dateFromText.setText( day + "/" + (month + 1) + "/" + year );

                        // rrule
                        rrule = recurring.getMRule();
                        updateFrequencyText(recurring.getMRule());

                        // Selects the spinner position for the stored reminder code, matching the
                        // order initReminderSpinner used.
                        reminderSpinner.setSelection(ReminderOption.indexOfCode(recurring.getReminder()));
                        if( recurring.getPayment() == 1 ) {
                            paymentSwitch.setChecked(true);
                        } else {
                            paymentSwitch.setChecked(false);
                        }

                        // Set only after every field is filled, so an exception above leaves the
                        // screen inserting a new record.
                        editing = true;
                        this.recurringId = recurring.getId();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while loading is only logged; fields filled before it stay filled.
            Log.e(TAG, e.getMessage());
        }
    }
}
