package com.soltarex.jombudget.Helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.soltarex.jombudget.util.CalendarHelper;
import com.soltarex.jombudget.util.CurrencyRateFetchTask;

/**
 * Receiver for alarm manager to refresh currency rates.
 */
public class AlarmCurrencyRateReceiver extends BroadcastReceiver
{
    /**
     * Assigned in onReceive before fetchCurrencyRates reads it. It stays null in an instance used
     * only for scheduling.
     */
    private AppPreferences settings;

    /**
     * This method is to fetch the currency rates for the default currency.
     */
    private void fetchCurrencyRates(Context context)
    {
        // Check internet connection
        if (NetworkUtils.isConnected(context))
        {
            // Initialize currency rate text
            String      baseCurrencyCode = settings.getCurrencyDefaultCode();

            // Check if base currency code is not empty
            if (null != baseCurrencyCode && !baseCurrencyCode.isEmpty())
            {
                // Fetch currency rates
                CurrencyRateFetchTask rateFetchTask = new CurrencyRateFetchTask(baseCurrencyCode, context, false);
                // Without a connection or a default currency the run is skipped, and nothing
                // retries before the next alarm.
                rateFetchTask.execute();
            }
        }
    }

    /**
     * This method is to set a twice-daily schedule for the currency rate update.
     */
    public void scheduleRateUpdates(Context context)
    {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intentAlarm = new Intent(context, AlarmCurrencyRateReceiver.class);
        // This extra must equal the value onReceive checks. An intent without it does nothing.
        intentAlarm.putExtra("ALARM_KEY", 105);
        // The same request code and intent return the same PendingIntent, so calling this again
        // replaces the existing alarm instead of adding a second one. FLAG_UPDATE_CURRENT
        // refreshes its extras.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 105,
                intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Add 12-hr alarm using RTC wakeup clock
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, CalendarHelper.getCalendarAt(0, 0).getTimeInMillis(), AlarmManager.INTERVAL_HALF_DAY, alarmIntent);

        // Enable boot receiver to restore alarm after reboot
        ComponentName receiver = new ComponentName(context,
                AlarmCurrencyRateBootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * This method is for triggering the currency rate update.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Get settings
        settings = new AppPreferences(context);

        // Get alarm key
        int alarmKey = intent.getIntExtra("ALARM_KEY", 0);

        // Check alarm key
        if (alarmKey == 105)
        {
            // Fetch currency rates
            fetchCurrencyRates(context);
        }
    }
}
