package com.soltarex.jombudget.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Boot receiver to restore the recurring alarms (bill reminders, request 103, and posting of the
 * recurring transactions, request 104). It is declared disabled and AlarmRecurringReceiver
 * enables it when it schedules them.
 */
public class AlarmRecurringBootReceiver extends BroadcastReceiver
{
    AlarmRecurringReceiver alarmReceiver = new AlarmRecurringReceiver();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Alarms do not survive a restart, so both schedules are set again here.
        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            alarmReceiver.scheduleReminderAlarm(context);
            alarmReceiver.scheduleRecurringAlarm(context);
        }
    }
}
