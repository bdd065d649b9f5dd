/*
 * Wraps an Android DatePickerDialog set up from a JSON config and, when the user sets a date,
 * writes the result into a web page through JavaScript. The constructor builds the dialog at once,
 * so getDialog returns it ready to show. On a set date it may call an action function and assign
 * page variables for year, month, day and a formatted date text, each only if its key is present.
 */
package com.jalvedex.view;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.jalvedex.utils.Codec;
import com.jalvedex.utils.StringUtils;
import com.jalvedex.web.PPYWebView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class WebDatePicker implements DatePickerDialog.OnDateSetListener {
    private DatePickerDialog dialog;
    private JSONObject config;
    /**
     * Month abbreviation, day and four-digit year, formatted in the default locale.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");
    private PPYWebView webView;

    public WebDatePicker(PPYWebView web, JSONObject config) {
        this.webView = web;
        this.config = config;
        createDialog();
    }

    private void createDialog() {
        Calendar cal = Calendar.getInstance();
        // Each initial field falls back to the matching field of the current date through toInt's
        // default argument.
        int year = StringUtils.toInt(Codec.getString(this.config, "initYear"), cal.get(Calendar.YEAR));
        // initMonth goes to the dialog unchanged, so it is read as 0-based like Calendar.MONTH,
        // while the month sent back to the page is 1-based.
        int month = StringUtils.toInt(Codec.getString(this.config, "initMonth"), cal.get(Calendar.MONTH));
        int day = StringUtils.toInt(Codec.getString(this.config, "initDay"), cal.get(Calendar.DAY_OF_MONTH));
        String title = Codec.getString(this.config, "title");
        this.dialog = new DatePickerDialog(this.webView.getActivity(), this, year, month, day);
        this.dialog.setTitle(title);
    }

    public DatePickerDialog getDialog() {
        return this.dialog;
    }

    @Override // android.app.DatePickerDialog.OnDateSetListener
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // DatePicker months are 0-based and the page gets 1-based months: March comes in as 2 and
        // goes out as 3.
        int pageMonth = month + 1;
        String action = Codec.getString(this.config, "action");
        if (action != null) {
            // Sent as action(year, month, day), with the month already 1-based.
            this.webView.runJavascript(StringUtils.format("%s(%d, %d, %d)", action, Integer.valueOf(year), Integer.valueOf(pageMonth), Integer.valueOf(day)));
        }
        String year_var = Codec.getString(this.config, "year");
        if (year_var != null) {
            this.webView.runJavascript(year_var + "=" + year);
        }
        String month_var = Codec.getString(this.config, "month");
        if (month_var != null) {
            this.webView.runJavascript(month_var + "=" + pageMonth);
        }
        String day_var = Codec.getString(this.config, "day");
        if (day_var != null) {
            this.webView.runJavascript(day_var + "=" + day);
        }
        String text_var = Codec.getString(this.config, "datetext");
        if (text_var != null) {
            this.webView.runJavascript(StringUtils.format("%s=''", text_var));
            // The text variable is set to an empty string, then to the formatted date. The Date
            // constructor takes the year minus 1900 and a 0-based month, so pageMonth - 1 gives
            // back the picker's month.
            this.webView.runJavascript(StringUtils.format("%s='%s'", text_var, this.dateFormat.format(new Date(year - 1900, pageMonth - 1, day))));
        }
    }
}
