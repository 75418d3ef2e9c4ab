/*
 * Builds the date cells of a month grid and draws each cell with its day number and that day's
 * income and expense totals. The constructor pins the given month to its 1st, marks today as the
 * selected date in AppState and calls buildDates. buildDates fills the static dates list with one
 * yyyy-MM-dd string per cell, from the start of the first week in the previous month through whole
 * weeks. getView reads that list by position and compares each cell with the list given to
 * setTransactions and with the selected date, and selectView tracks which cell carries the
 * highlight.
 */
package com.soltarex.jombudget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.util.AppHelper;
import com.soltarex.jombudget.util2.NumberUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarAdapter extends BaseAdapter{
	/**
	 * This is the caller's Calendar, changed in place: the constructor sets its day to the 1st.
	 */
	private Calendar month;
	private List<BudgetItem> transactions;

	private Context context;
	private AppHelper shortAmountFormatter;
	private View todayView;

	public Calendar gridCalendar;
	DateFormat dateFormat;
	String dateString;
	public Calendar gridStart;

	/**
	 * Static, so every instance shares one list; each constructor replaces it, and buildDates
	 * clears and refills it.
	 */
	public static List<String> dates;
	private TextView dateText;
	private TextView incomeText;
	private TextView expenseText;
	int daysInMonth;
	int firstDayOfWeek;
	int leadingBlanks;
	int cellCount;
	int weekCount;

	public CalendarAdapter(Context context, Calendar month) {
		dates = new ArrayList<String>();
		this.month = month;
		this.context = context;
		// Forcing day 1 makes DAY_OF_WEEK in buildDates give the weekday of the month's first day.
		this.month.set(Calendar.DAY_OF_MONTH, 1);
		transactions = new ArrayList<BudgetItem>();

		shortAmountFormatter = new AppHelper(this.context);

		Calendar today = Calendar.getInstance();
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// getView highlights the cell whose string equals AppState.selectedCalendarDate, so today
		// starts highlighted.
		AppState.selectedCalendarDate = dateFormat.format(today.getTime());
		buildDates();
	}

	// moves gridCalendar to the previous month and returns its number of days
	private int getPreviousMonthDays() {
		// In the first month of the year, gridCalendar moves to the last month of the previous
		// year; otherwise it steps back one month. The day stays 1 because the clone was taken
		// after month was set to the 1st.
		if (month.get(Calendar.MONTH) == month.getActualMinimum(Calendar.MONTH)) {
			gridCalendar.set((month.get(Calendar.YEAR) - 1),
					month.getActualMaximum(Calendar.MONTH), 1);
		} else {
			gridCalendar.set(Calendar.MONTH, month.get(Calendar.MONTH) - 1);
		}
		return gridCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Gives v the selected background and restores the default selector on the view highlighted
	 * before, so only one cell shows as selected.
	 */
	public View selectView(View v) {
		if (todayView != null) {
			todayView.setBackgroundResource(R.drawable.list_selector);
		}
		todayView = v;
		v.setBackgroundResource(R.drawable.list_item_selected);
		return v;
	}

	public void buildDates() {
		dates.clear();

		gridCalendar = (Calendar) month.clone();

		firstDayOfWeek = month.get(Calendar.DAY_OF_WEEK);

		// Example: a month whose 1st is a Wednesday (DAY_OF_WEEK 4) with 31 days gives (3 + 31 +
		// 6) / 7 = 5 weeks, or 35 cells; adding 6 rounds up to whole weeks.
		weekCount = (firstDayOfWeek - 1 + month.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;

		cellCount = weekCount * 7;

		// Despite the name, this holds the previous month's length, and gridCalendar now sits on
		// that month's 1st.
		daysInMonth = getPreviousMonthDays();

		// Continuing the example with a 30-day previous month: 30 - 3 = 27, so the grid starts on
		// the 28th and shows 28, 29 and 30 before the 1st. When the 1st is a Sunday, the day
		// becomes length + 1, which the lenient Calendar rolls over to the current month's 1st, so
		// there are no leading cells.
		leadingBlanks = daysInMonth - (firstDayOfWeek - 1);
		gridStart = (Calendar) gridCalendar.clone();
		gridStart.set(Calendar.DAY_OF_MONTH, (leadingBlanks + 1));

		for (int i = 0; i < cellCount; i++) {
			dateString = dateFormat.format(gridStart.getTime());
			// add rolls across month and year ends, so trailing cells continue into the next
			// month.
			gridStart.add(Calendar.DAY_OF_MONTH, 1);
			dates.add(dateString);
		}
	}

	public void setTransactions(List<BudgetItem> transactions) {
		this.transactions = transactions;
	}

	public int getCount() {
		return dates.size();
	}

	public Object getItem(int position) {
		return dates.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			final LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.calendar_item, null);
		}

		dateText = (TextView) convertView.findViewById(R.id.calTvDate);
		incomeText = (TextView) convertView.findViewById(R.id.calTvIncome);
		expenseText = (TextView) convertView.findViewById(R.id.calTvExpense);

		// separate the day part of the date string
		String day = dates.get(position).split("-")[2];

		// take out leading zeros
		day = day.replaceFirst("^0*", "");

		if (dates.get(position).equals(AppState.selectedCalendarDate)) {
			selectView(convertView);
			todayView = convertView;
		} else {
			convertView.setBackgroundResource(R.drawable.list_selector);
		}

		dateText.setText(day);

		// Cells before position firstDayOfWeek with a day above 1 belong to the previous month,
		// and cells past position 28 with a day below 7 belong to the next month. Both kinds are
		// drawn white and made non-clickable.
		if ((Integer.parseInt(day) > 1) && (position < firstDayOfWeek)) {
			// setting colors for days at month end
			dateText.setTextColor(Color.WHITE);
			dateText.setClickable(false);
			dateText.setFocusable(false);
		} else if ((Integer.parseInt(day) < 7) && (position > 28)) {
			// setting colors for days at month start
			dateText.setTextColor(Color.WHITE);
			dateText.setClickable(false);
			dateText.setFocusable(false);
		} else {
			// setting colors for days within this month
			dateText.setTextColor(Color.BLUE);
		}

		String date = dates.get(position);
		if (date.length() == 1) {
			date = "0" + date;
		}
		
		// With no transaction list, both totals are blanked so that a recycled view shows no old
		// amounts.
		if (date.length() > 0 && transactions != null) {

			double totalIncomeOnDay = 0;
			double totalExpenseOnDay = 0;
			// Items whose getColor() equals this cell's date string are summed, into income when
			// getPayee() is "I" and into expense when it is "E"; any other payee value is skipped.
			for (BudgetItem item : transactions) {
				if (item.getColor().equals(date)) {
					if (item.getPayee().equals("I")) {
						totalIncomeOnDay += item.getAmount();
					} else if (item.getPayee().equals("E")) {
						totalExpenseOnDay += item.getAmount();
					}
				}
			}
			
			String expenseTotalText = null;
			String incomeTotalText = null;

			// expenseTotalText and incomeTotalText hold the day's totals as text. A zero total leaves
			// them null, so the cell stays blank.
			if (totalExpenseOnDay > 0) {
				expenseTotalText = NumberUtils.formatCurrencyText(String.valueOf(totalExpenseOnDay));
			} 
			if (totalIncomeOnDay > 0) {
				incomeTotalText = NumberUtils.formatCurrencyText(String.valueOf(totalIncomeOnDay));
			}

			// Formatted text of 10 or more characters is replaced by AppHelper.formatShortAmount
			// of the raw total.
			if(incomeTotalText!=null){
				if(incomeTotalText.length()>=10){
					incomeTotalText = shortAmountFormatter.formatShortAmount(totalIncomeOnDay);
				}
				incomeText.setText(incomeTotalText);
			}else{
				incomeText.setText("");
			}

			if(expenseTotalText!=null){
				if(expenseTotalText.length()>=10){
					expenseTotalText = shortAmountFormatter.formatShortAmount(totalExpenseOnDay);
				}
				expenseText.setText(expenseTotalText);
			}else{
				expenseText.setText("");
			}
		} else {
			incomeText.setText("");
			expenseText.setText("");
		}
		return convertView;
	}
}
