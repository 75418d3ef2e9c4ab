package com.soltarex.jombudget.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceManager;

import com.soltarex.jombudget.R;

import java.util.HashMap;

/**
 * The app's settings, kept in the default SharedPreferences, the same file R.xml.preferences
 * writes. Values the settings screen owns are read under its keys (key_pref_currency,
 * key_pref_themecolor, key_pref_dformat, key_pref_initialday). A value called under several names
 * is one key.
 */
public class AppPreferences {

    private static final String KEY_ACCOUNT = "PEARLTECH_EBUDGET_KEY_ACCOUNT";

    private Context context;
    private SharedPreferences preferences;
    private HashMap<String, Integer> accountMap;

    public AppPreferences(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    // Current account (0 = all accounts)

    public void setAccountId(int id) {
        putInt(KEY_ACCOUNT, id);
    }

    public void initAccount() {
        accountMap = new HashMap<>();
        accountMap.put(KEY_ACCOUNT, preferences.getInt(KEY_ACCOUNT, 0));
    }

    public HashMap<String, Integer> getAccountMap() {
        if (accountMap == null) {
            initAccount();
        }
        return accountMap;
    }

    // Currency

    public String getCurrencyDefaultCode() {
        return preferences.getString(context.getString(R.string.key_pref_currency), "");
    }

    public String getCurrencyCode() {
        return getCurrencyDefaultCode();
    }

    public String getMainCurrency() {
        return getCurrencyDefaultCode();
    }

    public String getBaseCurrency() {
        return getCurrencyDefaultCode();
    }

    public void setCurrencyDefaultCode(String code) {
        putString(context.getString(R.string.key_pref_currency), code);
    }

    public String getCurrencySymbol() {
        return preferences.getString("currency_symbol", "");
    }

    public void setCurrencySymbol(String symbol) {
        putString("currency_symbol", symbol);
    }

    // Periods

    /** The period type 0-6 of IntervalPickerDialog; monthly (3) until one is chosen. */
    public int getInterval() {
        return preferences.getInt("interval", 3);
    }

    public int getDefaultPeriod() {
        return getInterval();
    }

    public void setInterval(int interval) {
        putInt("interval", interval);
    }

    /** The custom range as {start, end} in the display format dd-MMM-yyyy; "" when none. */
    public String[] getCustomDateRange() {
        return new String[]{preferences.getString("custom_date_from", ""),
                preferences.getString("custom_date_to", "")};
    }

    public void setCustomDateRange(String from, String to) {
        preferences.edit().putString("custom_date_from", from).putString("custom_date_to", to).apply();
    }

    /** First day (1-28) of the income-based month. */
    public int getInitialDay() {
        return preferences.getInt(context.getString(R.string.key_pref_initialday), 1);
    }

    public void setInitialDay(int day) {
        putInt(context.getString(R.string.key_pref_initialday), day);
    }

    /** Index of the date pattern for icons.DateUtils.getDateFormat. */
    public int getDate() {
        return preferences.getInt(context.getString(R.string.key_pref_dformat), 0);
    }

    public void setDate(int index) {
        putInt(context.getString(R.string.key_pref_dformat), index);
    }

    /** "E" (expense) or "I" (income), the type the charts show. */
    public String getChartSelection() {
        return preferences.getString("chart_selection", "E");
    }

    public void setChartSelection(String type) {
        putString("chart_selection", type);
    }

    /** Code of icons.Theme for the transaction screens. */
    public String getTransactionTheme() {
        return preferences.getString("transaction_theme", "C");
    }

    // Theme colour

    public int getThemeColor() {
        return preferences.getInt(context.getString(R.string.key_pref_themecolor), 0);
    }

    public void setThemeColor(int color) {
        putInt(context.getString(R.string.key_pref_themecolor), color);
    }

    /** The theme style of the stored colour (ThemeActivity's twelve); AppTheme when none matches. */
    public int getThemeStyle() {
        int[] colors = {R.color.colorPrimary, R.color.indigoPrimary, R.color.pinkPrimary,
                R.color.yellowPrimary, R.color.purplePrimary, R.color.tealPrimary, R.color.redPrimary,
                R.color.greenPrimary, R.color.orangePrimary, R.color.bgreyPrimary,
                R.color.brownPrimary, R.color.dpurplePrimary};
        int[] styles = {R.style.AppTheme, R.style.AppTheme_Indigo, R.style.AppTheme_Pink,
                R.style.AppTheme_Yellow, R.style.AppTheme_Purple, R.style.AppTheme_Teal,
                R.style.AppTheme_Red, R.style.AppTheme_Green, R.style.AppTheme_Orange,
                R.style.AppTheme_BlueGrey, R.style.AppTheme_Brown, R.style.AppTheme_DeepPurple};
        int color = getThemeColor();
        for (int i = 0; i < colors.length; i++) {
            if (ContextCompat.getColor(context, colors[i]) == color) {
                return styles[i];
            }
        }
        return R.style.AppTheme;
    }

    // Licence state as last copied from AppHelper (MainActivity and AppHelper.recordLicence)

    public boolean isPro() {
        return preferences.getBoolean("pro", false);
    }

    public void setPro(boolean pro) {
        putBoolean("pro", pro);
    }

    public void setFreeTrial(boolean trial) {
        putBoolean("free_trial", trial);
    }

    // Start-up, PIN, update check, alarms

    public boolean isFirstTimeLaunch() {
        return preferences.getBoolean("first_time_launch", true);
    }

    public void setFirstTimeLaunch(boolean first) {
        putBoolean("first_time_launch", first);
    }

    /** The PIN; the key_pref_password switch only says whether it is asked for. */
    public String getPassword() {
        return preferences.getString("password_pin", "");
    }

    public void setPassword(String pin) {
        putString("password_pin", pin);
    }

    public boolean isUpdate() {
        return preferences.getBoolean("update_check", true);
    }

    public String getUpdateToday() {
        return preferences.getString("update_today", "");
    }

    public void setUpdateToday(String day) {
        putString("update_today", day);
    }

    public boolean isCurrencyConversionAlarm() {
        return preferences.getBoolean("currency_conversion_alarm", false);
    }

    public void setCurrencyConversionAlarm(boolean scheduled) {
        putBoolean("currency_conversion_alarm", scheduled);
    }

    /** Address (scheme, host, port) of the quotes service the exchange-rate fetch tasks ask. */
    public String getQuotesAddress() {
        return preferences.getString("quotes_address", "http://finance.yahoo.com");
    }

    public void setQuotesAddress(String address) {
        putString("quotes_address", address);
    }

    /**
     * Tutorial slots: true while still to be shown. Slot 1 (the toolbar tour) waits until the
     * expense tutorial sets it, so it starts false; the others start true.
     */
    public boolean isTutorialShown(int slot) {
        return preferences.getBoolean("tutorial_" + slot, slot != 1);
    }

    public void setTutorialShown(int slot, boolean show) {
        putBoolean("tutorial_" + slot, show);
    }

    public boolean isTutorialEnabled(int slot) {
        return isTutorialShown(slot);
    }

    public void setTutorialEnabled(int slot, boolean show) {
        setTutorialShown(slot, show);
    }

    public boolean isTutorialStatus(int slot) {
        return isTutorialShown(slot);
    }

    public void setTutorialStatus(int slot, boolean show) {
        setTutorialShown(slot, show);
    }

    // Backup

    /** Backup interval: 0 never, 1 daily, 2 weekly, 3 monthly, 4 on tap. */
    public int getIntervalType() {
        return preferences.getInt("backup_interval", 0);
    }

    public void setIntervalType(int type) {
        putInt("backup_interval", type);
    }

    /** Network for the Drive upload: 0 Wi-Fi only, 1 any. */
    public int getNetworkType() {
        return preferences.getInt("backup_network", 0);
    }

    public void setNetworkType(int type) {
        putInt("backup_network", type);
    }

    public int getBackupHour() {
        return preferences.getInt("backup_hour", 0);
    }

    public int getBackupMinute() {
        return preferences.getInt("backup_minute", 0);
    }

    public void setBackupTime(int hour, int minute) {
        preferences.edit().putInt("backup_hour", hour).putInt("backup_minute", minute).apply();
    }

    /** A null argument keeps the stored value. */
    public void setBackupInfo(String localTime, String driveTime, String size) {
        SharedPreferences.Editor editor = preferences.edit();
        if (localTime != null) editor.putString("backup_local_time", localTime);
        if (driveTime != null) editor.putString("backup_drive_time", driveTime);
        if (size != null) editor.putString("backup_size", size);
        editor.apply();
    }

    /** 1 local backup time, 2 Drive backup time, 3 size; "" when unset. */
    public String getBackupInfo(int which) {
        String[] keys = {"backup_local_time", "backup_drive_time", "backup_size"};
        return preferences.getString(keys[which - 1], "");
    }

    /** {account name, account type}; "" when unset. */
    public String[] getDriveAccount() {
        return new String[]{preferences.getString("drive_account_name", ""),
                preferences.getString("drive_account_type", "")};
    }

    public void setDriveAccount(String name, String type) {
        preferences.edit().putString("drive_account_name", name).putString("drive_account_type", type).apply();
    }
}
