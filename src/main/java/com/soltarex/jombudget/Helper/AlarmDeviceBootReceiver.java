/*
 * Re-arms the reminder and backup alarms after the device restarts, since the alarm manager drops
 * alarms on reboot. It acts only on the boot-completed action and decides separately for each
 * alarm whether to schedule or cancel it. The notification preference controls the reminder and
 * the saved backup interval controls the backup.
 */
package com.soltarex.jombudget.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.soltarex.jombudget.R;

/**
 * Boot receiver to reset the alarms
 */
public class AlarmDeviceBootReceiver extends BroadcastReceiver
{
    private         SharedPreferences  preferences;
    AlarmReceiver alarmReceiver = new AlarmReceiver();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            preferences = android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context);

            // A missing preference counts as off, so the reminder alarm is cancelled.
            Boolean pref_notification = preferences.getBoolean(context.getString(R.string.key_pref_notification), false);
            if (pref_notification)
            {
                alarmReceiver.scheduleDaily(context);
            } else
            {
                alarmReceiver.cancelDaily(context);
            }

            // Restore backup alarm from the saved backup interval (1 daily, 2 weekly, 3 monthly)
            int intervalType = new AppPreferences(context).getIntervalType();
            // Only interval types 1 to 3 restore the backup alarm; 0 or any other value cancels
            // it.
            Boolean pref_backup = intervalType >= 1 && intervalType <= 3;
            if (pref_backup)
            {
                alarmReceiver.scheduleBackup(context);
            } else
            {
                alarmReceiver.cancelBackup(context);
            }
        }
    }
}
