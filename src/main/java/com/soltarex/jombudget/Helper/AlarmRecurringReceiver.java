/*
 * Runs two daily background jobs for recurring records. scheduleReminderAlarm and
 * scheduleRecurringAlarm each register an inexact daily broadcast back to this receiver, carrying
 * ALARM_KEY 103 or 104, and enable the boot receiver. onReceive builds the DAOs and picks the job
 * from that key. Key 103 posts a notification for each active record whose reminder lead time
 * before its next date falls on today. Key 104 enters each active record whose next date is today
 * or earlier, logs a row in the recurring-transaction table, then stores the next date and active
 * flag that computeNextRecurrence derives. The context and DAO fields are set only in onReceive,
 * so both job methods depend on running after it.
 */
package com.soltarex.jombudget.Helper;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.codetroopers.betterpickers.recurrencepicker.EventRecurrence;
import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.dao.RecurringDao;
import com.soltarex.jombudget.dao.RecurringTransactionDao;
import com.soltarex.jombudget.dao.TransactionDao;
import com.soltarex.jombudget.icons.ReminderOption;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.RecurringEntry;
import com.soltarex.jombudget.model.RecurringRecord;
import com.soltarex.jombudget.util.AppHelper;
import com.soltarex.jombudget.util.CalendarHelper;
import com.soltarex.jombudget.util2.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmRecurringReceiver extends BroadcastReceiver {

    /**
     * Context of the broadcast being handled. showNotification reads it, so it stays null until
     * onReceive has stored it.
     */
    private Context context;
    /**
     * These DAOs are rebuilt on every delivery in onReceive. The two schedule methods use none of
     * them and take their own Context instead.
     */
    private RecurringTransactionDao recurringTransactionRepo;
    private RecurringDao recurringRepo;
    private TransactionDao transactionRepo;
    /**
     * Its only use is to turn the current time into the text stored through setColor on each
     * auto-entered transaction.
     */
    private AppHelper dateFormatter;

    //Transaction entry
    //If unpaid, do transaction entry
    //increase next date of recurring

    @Override
    public void onReceive(Context context, Intent intent) {

        // All fields are assigned here, before either job method runs, because both of them read
        // the fields rather than take parameters.
        recurringTransactionRepo = new RecurringTransactionDao(context);
        recurringRepo = new RecurringDao(context);
        transactionRepo = new TransactionDao(context);
        dateFormatter = new AppHelper(context);

        this.context = context;

        // The default of 0 matches neither key, so a broadcast without ALARM_KEY does nothing. 103
        // and 104 are the values the two schedule methods below put into their intents.
        int alarmKey = intent.getIntExtra("ALARM_KEY", 0);
        if(alarmKey == 103){//Alarm one
            showReminderNotifications();
        }else if(alarmKey == 104){//Alarm two
            processRecurringTransactions();
        }

    }

    //Alarm for reminder notification
    public void showReminderNotifications() {

        //Current Date
        Date date = new Date();
        Calendar current_calendar = Calendar.getInstance();
        current_calendar.setTimeInMillis(date.getTime());
        // Only the calendar day is compared, not the hour, so whichever run lands on the matching
        // day shows the reminder.
        String currentDate = DateUtils.formatIsoDate(current_calendar.getTimeInMillis());

        // One Calendar is reused for every record. setTimeInMillis resets it to that record's next
        // date before any day offset is applied, so one record's shift does not carry into the
        // next.
        Calendar calendar = Calendar.getInstance();

        // The cast picks the findRecurring overload that takes a String. If the result is null, no
        // records are processed.
        List<RecurringRecord> recurrings = recurringRepo.findRecurring((String) null);

        if(recurrings != null){
            for(int i=0; i<recurrings.size(); i++){
                RecurringRecord record = recurrings.get(i);

                // Skips inactive records and records whose reminder is NEVER. getReminder() must
                // not return null, or the equals calls throw.
                if(record.getActive() > 0 && !record.getReminder().equals(ReminderOption.NEVER.getCode())){

                    //Display notifications
                    calendar.setTimeInMillis(record.getNextDate());

                    // If the reminder code matches none of the four options below, the calendar
                    // stays on the next date and the text stays empty. The notification then shows
                    // on the due day itself.
                    String reminderTime = "";

                    if(record.getReminder().equals(ReminderOption.ONE.getCode())){

                        // Example: for a next date on the 10th with reminder ONE, the calendar
                        // moves to the 9th, and the run on the 9th posts the notification.
                        calendar.add(Calendar.DAY_OF_MONTH, -1);//Subtract 1 day from calendar
                        reminderTime = "1 day";

                    }else if(record.getReminder().equals(ReminderOption.TWO.getCode())){

                        calendar.add(Calendar.DAY_OF_MONTH, -2);//Subtract 2 days from calendar
                        reminderTime = "2 days";

                    }else if(record.getReminder().equals(ReminderOption.THREE.getCode())){

                        calendar.add(Calendar.DAY_OF_MONTH, -3);//Subtract 3 days from calendar
                        reminderTime = "3 days";

                    }else if(record.getReminder().equals(ReminderOption.WEEK.getCode())){

                        // Steps back seven days: a next date on the 10th gives the 3rd. Month and
                        // year boundaries are handled by Calendar.add.
                        calendar.add(Calendar.WEEK_OF_YEAR, -1);//Subtract 1 week from calendar
                        reminderTime = "1 week";

                    }

                    // The match must be exact. If the inexact daily alarm skips that day, the
                    // reminder for that occurrence is never shown later.
                    if(DateUtils.formatIsoDate(calendar.getTimeInMillis()).equals(currentDate)){
                        showNotification(record, reminderTime);
                    }

                }

            }
        }
    }

    /**
     * Posts one reminder. The title and text come from string resources, and the record name and
     * lead time are formatted into the description. Uses the context stored by onReceive.
     */
    public void showNotification(RecurringRecord recurringModel, String reminderTime){

        String title = context.getString(R.string.recurring_notification_title);
        String text = context.getString(R.string.recurring_notification_desc, recurringModel.getName(), reminderTime);

        Intent notificationIntent = new Intent(context, MainActivity.class);

        // Tapping the notification opens MainActivity. Every reminder uses request code 101 with
        // the same extra-free intent, so they share one PendingIntent and FLAG_UPDATE_CURRENT has
        // nothing to overwrite.
        PendingIntent intent = PendingIntent.getActivity(
                context,
                101,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // The channel id must match the id of the channel created below. On Android 8 and later, a
        // notification on a channel that does not exist is not shown.
        NotificationCompat.Builder reminderBuilder =  new NotificationCompat.Builder(context, "recurring_reminder")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(text)
                .setDefaults(5)
                .setContentIntent(intent)
                ;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android 8 a notification shows only on a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel("recurring_reminder", context.getString(R.string.notification_channel_recurring), NotificationManager.IMPORTANCE_DEFAULT));
        // Tag plus record id form the notification key, so a later reminder for the same record
        // replaces its earlier one.
        manager.notify("recurring_reminder", recurringModel.getId(), reminderBuilder.build());//One per record, so reminders due the same day do not replace each other
    }

    /**
     * Registers the daily reminder alarm. Each call builds the same intent with the same request
     * code, so AlarmManager replaces the existing alarm instead of adding a second one.
     */
    public void scheduleReminderAlarm(Context context) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        int notificationId = 103;

        Intent notifyIntent = new Intent(context, AlarmRecurringReceiver.class);
        // onReceive branches on this extra. The same number serves as the request code, which
        // keeps this PendingIntent separate from the one for key 104.
        notifyIntent.putExtra("ALARM_KEY", notificationId);//Used as key to identify alarm

        PendingIntent notifyPendingIntent = PendingIntent.getBroadcast(
                context,
                notificationId,
                notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // The start time comes from CalendarHelper.getCalendar. setInexactRepeating lets the
        // system shift each delivery, so runs do not happen at exact times.
        Calendar base_calendar = CalendarHelper.getCalendar(0, 1);

        //Define the time of the alarm
        //Interval (1 day in milliseconds) (86400000)
        //Repeat daily
        alarmManager.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                base_calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY,
                notifyPendingIntent
        );

        //Enable {@link AlarmRecurringBootReceiver} when it is first called,
        //so it will executed automatically if device reboots,
        //otherwise it will be disable

        ComponentName receiver = new ComponentName(context, AlarmRecurringBootReceiver.class);
        // The component state is changed with DONT_KILL_APP, so the running process is not stopped
        // while the boot receiver is switched on.
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(
                receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
        );
    }

    //Alarm for auto transaction entry
    public void processRecurringTransactions() {

        //Current Date
        Date date = new Date();
        Calendar current_calendar = Calendar.getInstance();
        current_calendar.setTimeInMillis(date.getTime());
        // Today as date text, compared as a string with each record's next date below.
        String currentDate = DateUtils.formatIsoDate(current_calendar.getTimeInMillis());

        Calendar calendar = Calendar.getInstance();

        List<RecurringRecord> recurrings = recurringRepo.findRecurring((String) null);

        if(recurrings != null){
            for(int i=0; i<recurrings.size(); i++){
                RecurringRecord record = recurrings.get(i);

                // Only active records are entered. Once computeNextRecurrence returns 0 for a
                // record, this loop never enters it again.
                if(record.getActive() > 0){

                    //Do transactions entry
                    calendar.setTimeInMillis(record.getNextDate());

                    //Due today, or missed on an earlier day: both yyyy-MM-dd, so they compare as text
                    if(DateUtils.formatIsoDate(calendar.getTimeInMillis()).compareTo(currentDate) <= 0) {

                        //Add the entry to recurring transaction table
                        RecurringEntry recurringEntry = new RecurringEntry();
                        // The log row ties back to the record by id. Ddt holds today's date, not
                        // the date the entry was due.
                        recurringEntry.setRecurringId(record.getId());
                        recurringEntry.setCdt(System.currentTimeMillis());
                        recurringEntry.setMdt(System.currentTimeMillis());
                        recurringEntry.setDdt(DateUtils.formatIsoDate(System.currentTimeMillis()));

                        //Add the entry to Transaction table or Transfer table
                        long entryID;//Transaction entry id

                        // When payment is above 0, nothing goes into the transaction table. Only a
                        // pending log row with status 0 is written, and its insert id decides
                        // whether the next date advances.
                        if(record.getPayment() > 0){
                            recurringEntry.setStatus(0);//Not paid yet, recurring entry pending
                            entryID = recurringTransactionRepo.insertRecurringTransaction(recurringEntry);
                        }else{
                            // Otherwise a transaction is built from the record's amount, notes,
                            // ids and type and inserted directly, with creation and update times
                            // set to now.
                            BudgetItem transaction = new BudgetItem();
                            transaction.setAmount(record.getAmount());
                            transaction.setCategoryId(record.getAccountId());
                            transaction.setType(record.getCategoryId());
                            transaction.setPayee(record.getType());
                            transaction.setMemo(record.getNotes());
                            transaction.setCreatedAt(System.currentTimeMillis());
                            transaction.setUpdatedAt(System.currentTimeMillis());
                            transaction.setColor(dateFormatter.formatDateText(System.currentTimeMillis()));
                            transaction.setSortOrder(record.getId());

                            //New entry insert into database
                            entryID = transactionRepo.insert(transaction);

                            //Set the recurring transaction status to paid
                            if(entryID > 0){
                                // The paid log row is written only after the transaction insert
                                // returned a positive id. The log row's own insert id is not
                                // checked.
                                recurringEntry.setStatus(2);//Paid
                                recurringTransactionRepo.insertRecurringTransaction(recurringEntry);
                            }
                        }

                        //Set the next date for recurring entry
                        if(entryID > 0){

                            // The schedule moves forward only after a successful insert. If the
                            // insert fails, the record keeps its old next date and is tried again
                            // on the next run. The new date is counted from the current time, so a
                            // record missed on several days gets one entry per run, not one per
                            // missed day.
                            RecurringRecord r = computeNextRecurrence(record);

                            // A new object carries only the id, next date, active flag and
                            // modification time to updateRecurringActive. Other columns are not
                            // read from it here.
                            RecurringRecord newRecord = new RecurringRecord();
                            newRecord.setNextDate(r.getNextDate());

                            // r's flag is narrowed to 0 or 1: 0 stays 0 and any other value
                            // becomes 1.
                            if(r.getActive() == 0){//Set the repeatable in recurring transaction to false
                                newRecord.setActive(0);
                            }else{
                                newRecord.setActive(1);
                            }

                            newRecord.setId(record.getId());//Recurring ID
                            newRecord.setMdt(System.currentTimeMillis());

                            recurringRepo.updateRecurringActive(newRecord);

                        }

                    }

                }

            }
        }
    }

    /**
     * Same steps as scheduleReminderAlarm, but with key 104, which makes onReceive run
     * processRecurringTransactions. The two alarms have different request codes, so both stay
     * registered side by side.
     */
    public void scheduleRecurringAlarm(Context context) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        int notifyID = 104;

        Intent notifyIntent = new Intent(context, AlarmRecurringReceiver.class);
        notifyIntent.putExtra("ALARM_KEY", notifyID);//Used as key to identify alarm

        PendingIntent notifyPendingIntent = PendingIntent.getBroadcast(
                context,
                notifyID,
                notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Both alarms take their start time from the same CalendarHelper call, so they are due at
        // the same moment. The system may deliver them in either order.
        Calendar base_calendar = CalendarHelper.getCalendar(0, 1);

        //Define the time of the alarm
        //Interval (1 day in milliseconds) (86400000)
        //Repeat daily
        alarmManager.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                base_calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY,
                notifyPendingIntent
        );

        //Enable {@link AlarmRecurringBootReceiver} when it is first called,
        //so it will executed automatically if device reboots,
        //otherwise it will be disable

        ComponentName receiver = new ComponentName(context, AlarmRecurringBootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(
                receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
        );
    }

    /**
     * Returns a record holding only the next date and active flag. The next date is counted from
     * the moment of the call, not from the record's stored next date. Example: a MONTHLY rule with
     * INTERVAL=2 run today gives the same time of day two months from now.
     */
    private RecurringRecord computeNextRecurrence(RecurringRecord record){

        RecurringRecord updatedRecord = new RecurringRecord();

        EventRecurrence recurrence = new EventRecurrence();

        //Current Date
        Calendar current_calendar = Calendar.getInstance();

        // A null or empty rule means the record does not repeat. It becomes inactive, and its next
        // date is set to the current time.
        if(record.getMRule() != null && !record.getMRule().isEmpty()){

            recurrence.parse(record.getMRule());
            //Get the frequency of the repeating event
            int rFRequencyConstant = recurrence.freq;
            //Get the interval of the repeating event
            int rFrequencyInterval = recurrence.interval;
            //Get number of occurrences of the repeating event
            int rFrequencyCount = recurrence.count;
            //Get the end date of the repeating event
            String rFrequencyUntil = recurrence.until;

            //Calculate the difference between last transaction date and current frequency to get the new recurring date

            //Interval starts from the second occurrence
            if(rFrequencyInterval > 1){

                // An interval above 1 steps by that many units of the frequency, e.g.
                // FREQ=WEEKLY;INTERVAL=3 adds three weeks. A frequency outside these five leaves
                // the date at the current time in both branches.
                if(rFRequencyConstant == EventRecurrence.HOURLY){
                    //Frequency Hourly
                    //Recurring Interval
                    current_calendar.add(Calendar.HOUR, rFrequencyInterval);

                }else if(rFRequencyConstant == EventRecurrence.DAILY){
                    //Frequency Daily
                    //Recurring Interval
                    current_calendar.add(Calendar.DATE, rFrequencyInterval);

                }else if(rFRequencyConstant == EventRecurrence.WEEKLY){
                    //Frequency Weekly
                    //Recurring Interval for weekly option
                    current_calendar.add(Calendar.WEEK_OF_YEAR, rFrequencyInterval);

                }else if(rFRequencyConstant == EventRecurrence.MONTHLY){
                    //Frequency Monthly
                    //Recurring Interval
                    current_calendar.add(Calendar.MONTH, rFrequencyInterval);

                }else if(rFRequencyConstant == EventRecurrence.YEARLY){
                    //Frequency Yearly
                    //Recurring Interval
                    current_calendar.add(Calendar.YEAR, rFrequencyInterval);

                }

            } else
            //frequency starts from first occurrence
            if(rFRequencyConstant == EventRecurrence.HOURLY){
                //Frequency Hourly
                current_calendar.add(Calendar.HOUR, 1);

            }else if(rFRequencyConstant == EventRecurrence.DAILY){
                //Frequency Daily
                current_calendar.add(Calendar.DATE, 1);

            }else if(rFRequencyConstant == EventRecurrence.WEEKLY){
                //Frequency Weekly
                if(rFrequencyInterval <= 1){
                    // This check always holds here, because the outer else runs only when the
                    // interval is 1 or less. Weekly therefore adds exactly one week, like the
                    // other single-step frequencies.
                    current_calendar.add(Calendar.WEEK_OF_YEAR, 1);
                }

            }else if(rFRequencyConstant == EventRecurrence.MONTHLY){
                //Frequency Monthly
                current_calendar.add(Calendar.MONTH, 1);

            }else if(rFRequencyConstant == EventRecurrence.YEARLY){
                //Frequency Yearly
               current_calendar.add(Calendar.YEAR, 1);

            }


            //Number of occurrences
            if(rFrequencyCount > 0){
                //Select by bill item and return the number of counts
                // (number of entries inserted
                int billCount = transactionRepo.countFiltered("AND TT_RECURRINGID = '"+record.getId()+"'");

                //If the number of repeated occurrences of the event
                // equal with the number of counts from transactions table
                //then set the repeatable to false
                //indicating no future entries for this event
                if(billCount >= rFrequencyCount){
                    // The record ends once the transaction rows whose TT_RECURRINGID equals its id
                    // reach COUNT. With COUNT=5, five or more rows give 0 and four rows give 1. A
                    // COUNT of 0 or less skips this check and goes on to UNTIL.
                    updatedRecord.setActive(0);
                }else{
                    updatedRecord.setActive(1);
                }
            }
            else if(rFrequencyUntil != null){//This is the last occurrence for this repeating event

                //Current date
                //Compare current date with the date from the repo
                //If current date is greater than the date in the repo
                //set the repeatable to false
                try {

                    // UNTIL is read as year, month and day from its first eight characters. A
                    // shorter or non-numeric value throws, and the catch below keeps the record
                    // active.
                    String year = rFrequencyUntil.substring(0, 4);
                    String month = rFrequencyUntil.substring(4, 6);
                    String day = rFrequencyUntil.substring(6, 8);

                    int year_val = Integer.parseInt(year);
                    int month_val = Integer.parseInt(month);
                    int day_val = Integer.parseInt(day);

                    // getInstance keeps the current time of day, and only year, month and day are
                    // overwritten. On the UNTIL day, the comparison therefore depends on the hour.
                    Calendar cal_until = Calendar.getInstance();
                    //Calendar months are zero-based
                    cal_until.set(year_val, month_val - 1, day_val);

                    // Compares the already advanced next date, not today. When the next step would
                    // land past UNTIL, the record turns inactive now, so the entry just made is
                    // its last.
                    if(current_calendar.after(cal_until)){//Current date
                        updatedRecord.setActive(0);
                    }else{
                        updatedRecord.setActive(1);
                    }

                }catch (Exception ex){
                    updatedRecord.setActive(1);
                }

            }//Forever
            else{
                // Neither COUNT nor UNTIL is set, so the record repeats without end.
                updatedRecord.setActive(1);
            }

        }else{//Non recurring bill item, set the repeating event to false

            updatedRecord.setActive(0);

        }

        // The next date is set in every branch, including those that turn the record inactive.
        updatedRecord.setNextDate(current_calendar.getTimeInMillis());

        return updatedRecord;
    }
}
