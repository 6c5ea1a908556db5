// Stand-in for the outside date picker library's DatePickDialog (com.codbking.widget), written
// from the app's callers; not the library's code. Built on Android's DatePicker and TimePicker,
// views made in code. The confirm button has the id android.R.id.button1 and the text "OK", the
// cancel button android.R.id.button2 and "Cancel".
package com.codbking.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.codbking.widget.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A dialog to pick a date (TYPE_YMD), a time (TYPE_HM) or both (TYPE_ALL). The pickers start at
 * the start date (now if none is set); the date picker allows the years from the start year minus
 * the year limit to the start year plus the limit. Confirming closes the dialog and passes the
 * start date with the shown fields replaced (seconds cleared) to the OnSureLisener.
 */
public class DatePickDialog extends Dialog {

    /**
     * onCreate reads these fields once, when the dialog is first shown, so the setters only take
     * effect if called before that. It builds a message line, the pickers the type asks for and
     * the two buttons in code. Each picker change runs changed(), which refreshes the message and
     * notifies the change listener. getPickedDate lays the pickers' fields over a copy of the
     * start date, so a TYPE_HM pick keeps the start date's day and a TYPE_YMD pick keeps its hour
     * and minute.
     */
    private int yearLimit = 10;
    private DateType type = DateType.TYPE_ALL;
    private String messageFormat = "yyyy-MM-dd HH:mm";
    private OnChangeLisener onChangeLisener;
    private OnSureLisener onSureLisener;
    private Date startDate = new Date();

    private DatePicker datePicker;
    private TimePicker timePicker;
    private TextView messageView;

    public DatePickDialog(Context context) {
        super(context);
    }

    public void setYearLimt(int yearLimit) {
        this.yearLimit = yearLimit;
    }

    public void setTitle(String title) {
        super.setTitle(title);
    }

    public void setType(DateType type) {
        this.type = type;
    }

    public void setMessageFormat(String messageFormat) {
        this.messageFormat = messageFormat;
    }

    public void setOnChangeLisener(OnChangeLisener onChangeLisener) {
        this.onChangeLisener = onChangeLisener;
    }

    public void setOnSureLisener(OnSureLisener onSureLisener) {
        this.onSureLisener = onSureLisener;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        Calendar start = Calendar.getInstance();
        start.setTime(startDate);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        messageView = new TextView(context);
        root.addView(messageView);

        if (type != DateType.TYPE_HM) {
            datePicker = new DatePicker(context);
            Calendar min = Calendar.getInstance();
            min.clear();
            min.set(start.get(Calendar.YEAR) - yearLimit, Calendar.JANUARY, 1);
            Calendar max = Calendar.getInstance();
            max.clear();
            max.set(start.get(Calendar.YEAR) + yearLimit, Calendar.DECEMBER, 31);
            datePicker.setMinDate(min.getTimeInMillis());
            datePicker.setMaxDate(max.getTimeInMillis());
            datePicker.init(start.get(Calendar.YEAR), start.get(Calendar.MONTH),
                    start.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int month, int day) {
                            changed();
                        }
                    });
            root.addView(datePicker);
        }
        if (type != DateType.TYPE_YMD) {
            timePicker = new TimePicker(context);
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(start.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(start.get(Calendar.MINUTE));
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hour, int minute) {
                    changed();
                }
            });
            root.addView(timePicker);
        }

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setId(android.R.id.button2);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button ok = new Button(context);
        ok.setId(android.R.id.button1);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onSureLisener != null) {
                    onSureLisener.onSure(getPickedDate());
                }
            }
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons);

        ScrollView scroll = new ScrollView(context);
        scroll.addView(root);
        setContentView(scroll);
        showMessage();
    }

    private void changed() {
        showMessage();
        if (onChangeLisener != null) {
            onChangeLisener.onChanged(getPickedDate());
        }
    }

    private void showMessage() {
        messageView.setText(new SimpleDateFormat(messageFormat).format(getPickedDate()));
    }

    private Date getPickedDate() {
        Calendar picked = Calendar.getInstance();
        picked.setTime(startDate);
        if (datePicker != null) {
            picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
        if (timePicker != null) {
            picked.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            picked.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        }
        picked.set(Calendar.SECOND, 0);
        picked.set(Calendar.MILLISECOND, 0);
        return picked.getTime();
    }
}
