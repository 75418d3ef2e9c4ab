package com.soltarex.jombudget.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Boot receiver to restore the currency rate alarm. It is declared disabled and
 * AlarmCurrencyRateReceiver.scheduleRateUpdates enables it once the updates are scheduled.
 */
public class AlarmCurrencyRateBootReceiver extends BroadcastReceiver
{
    AlarmCurrencyRateReceiver alarmReceiver = new AlarmCurrencyRateReceiver();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Alarms do not survive a restart, so the rate schedule is set again here.
        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            alarmReceiver.scheduleRateUpdates(context);
        }
    }
}
