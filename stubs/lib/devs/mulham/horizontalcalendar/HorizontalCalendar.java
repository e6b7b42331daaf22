/*
 * Creates every day of the range up front as a plain view in a HorizontalScrollView, which it puts
 * into whatever ViewGroup has the given id. Each cell gets a 1/datesNumberOnScreen share of the
 * scroll width. The library itself expects that id to name its own HorizontalCalendarView, a
 * RecyclerView, and binds the day views through an adapter.
 */
package devs.mulham.horizontalcalendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

/**
 * Stand-in for HorizontalCalendar of Mulham Raee's HorizontalCalendar library, used because that
 * library is not served here. Fills the view with the given id with a scrolling row of day cells
 * (top, middle and bottom text); a tap selects the day and tells the listener.
 */
public class HorizontalCalendar {

    private static final int SELECTED_BACKGROUND = 0x33000000;

    private final List<Calendar> dates = new ArrayList<>();
    private final LinearLayout strip;
    private HorizontalCalendarListener calendarListener;
    private int selectedPosition = -1;

    private HorizontalCalendar(Builder builder) {
        ViewGroup container = builder.rootView.findViewById(builder.viewId);
        Context context = container.getContext();

        Calendar day = (Calendar) builder.startDate.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        while (!day.after(builder.endDate)) {
            dates.add((Calendar) day.clone());
            day.add(Calendar.DATE, 1);
        }

        strip = new LinearLayout(context);
        ConfigBuilder config = builder.config;
        for (int i = 0; i < dates.size(); i++) {
            strip.addView(cell(context, dates.get(i), config, i));
        }

        int perScreen = builder.datesNumberOnScreen;
        HorizontalScrollView scroll = new HorizontalScrollView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int cellWidth = MeasureSpec.getSize(widthMeasureSpec) / perScreen;
                for (int i = 0; i < strip.getChildCount(); i++) {
                    strip.getChildAt(i).getLayoutParams().width = cellWidth;
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.addView(strip);
        container.removeAllViews();
        container.addView(scroll);

        if (builder.defaultSelectedDate != null) {
            for (int i = 0; i < dates.size(); i++) {
                Calendar date = dates.get(i);
                if (date.get(Calendar.YEAR) == builder.defaultSelectedDate.get(Calendar.YEAR)
                        && date.get(Calendar.DAY_OF_YEAR) == builder.defaultSelectedDate.get(Calendar.DAY_OF_YEAR)) {
                    select(i);
                }
            }
        }
    }

    public void setCalendarListener(HorizontalCalendarListener calendarListener) {
        this.calendarListener = calendarListener;
    }

    private View cell(Context context, Calendar date, ConfigBuilder config, int position) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        cell.setPadding(0, padding, 0, padding);
        if (config.showTopText) {
            cell.addView(text(context, config.formatTopText, date, 12));
        }
        cell.addView(text(context, config.formatMiddleText, date, 20));
        if (config.showBottomText) {
            cell.addView(text(context, config.formatBottomText, date, 12));
        }
        cell.setOnClickListener(v -> {
            select(position);
            if (calendarListener != null) {
                calendarListener.onDateSelected((Calendar) date.clone(), position);
            }
        });
        return cell;
    }

    private static TextView text(Context context, String format, Calendar date, float sizeSp) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(sizeSp);
        text.setText(new SimpleDateFormat(format, Locale.getDefault()).format(date.getTime()));
        return text;
    }

    /**
     * Only moves the highlight. Unlike the library, selecting a date here, including the default
     * date at build time, does not scroll it to the centre of the strip.
     */
    private void select(int position) {
        if (selectedPosition >= 0) {
            strip.getChildAt(selectedPosition).setBackgroundColor(Color.TRANSPARENT);
        }
        selectedPosition = position;
        strip.getChildAt(position).setBackgroundColor(SELECTED_BACKGROUND);
    }

    public static class Builder {

        private final View rootView;
        private final int viewId;
        private final ConfigBuilder config = new ConfigBuilder(this);
        private Calendar startDate;
        private Calendar endDate;
        private Calendar defaultSelectedDate;
        private int datesNumberOnScreen = 5;

        public Builder(View rootView, int viewId) {
            this.rootView = rootView;
            this.viewId = viewId;
        }

        public Builder range(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder datesNumberOnScreen(int datesNumberOnScreen) {
            this.datesNumberOnScreen = datesNumberOnScreen;
            return this;
        }

        public ConfigBuilder configure() {
            return config;
        }

        public Builder defaultSelectedDate(Calendar defaultSelectedDate) {
            this.defaultSelectedDate = defaultSelectedDate;
            return this;
        }

        public HorizontalCalendar build() {
            return new HorizontalCalendar(this);
        }
    }

    public static class ConfigBuilder {

        private final Builder builder;
        private String formatTopText = "MMM";
        private String formatMiddleText = "dd";
        private String formatBottomText = "EEE";
        private boolean showTopText = true;
        private boolean showBottomText = true;

        ConfigBuilder(Builder builder) {
            this.builder = builder;
        }

        public ConfigBuilder formatTopText(String format) {
            formatTopText = format;
            return this;
        }

        public ConfigBuilder formatMiddleText(String format) {
            formatMiddleText = format;
            return this;
        }

        public ConfigBuilder formatBottomText(String format) {
            formatBottomText = format;
            return this;
        }

        public ConfigBuilder showTopText(boolean show) {
            showTopText = show;
            return this;
        }

        public ConfigBuilder showBottomText(boolean show) {
            showBottomText = show;
            return this;
        }

        public Builder end() {
            return builder;
        }
    }
}
