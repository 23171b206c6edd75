/*
 * A fragment showing a selectable date above 24 hour marks. onAttach keeps the Context and
 * onCreateView inflates and stores the root view; onActivityCreated then fills it in initView,
 * which needs both to have run. The date label starts at today and a tap opens a date picker whose
 * choice replaces the label.
 */
package com.belnovio.smarthome.module.camera.show;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belnovio.smarthome.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Time axis of one day: the date on top opens DatePickerDialog, below it one mark per hour.
 */
public class TimeAxisFragment extends Fragment {
    private View view;
    private TextView tvDate;
    private LinearLayout llAxis;
    private Context mContext;
    /**
     * Null until the first tap on the date.
     */
    private DatePickerDialog datePickerDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    public static Fragment newInstance() {
        return new TimeAxisFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_time_axis, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        // view is the root stored by onCreateView.
        tvDate = view.findViewById(R.id.tv_date);
        llAxis = view.findViewById(R.id.ll_axis);

        // 默认显示今天
        tvDate.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().getTime()));
        tvDate.setOnClickListener(v -> {
            // Created on the first tap only and reused on later taps.
            if (datePickerDialog == null) {
                // mContext is the Context kept in onAttach.
                datePickerDialog = new DatePickerDialog(mContext);
                // Month and day are padded to two digits, so 3 and 7 print as 03 and 07; the
                // values are printed as the listener delivers them.
                datePickerDialog.setListener((year, month, day) ->
                        tvDate.setText(String.format(Locale.getDefault(), "%d-%02d-%02d", year, month, day)));
            }
            datePickerDialog.showDialog();
        });

        // 00:00 .. 23:00, one mark per hour
        for (int hour = 0; hour < 24; hour++) {
            // With attachToRoot false the inflated mark itself is returned, so it can be cast and
            // filled before addView adds it.
            TextView mark = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_time_axis, llAxis, false);
            // The hour goes in as the format argument of the string resource.
            mark.setText(getString(R.string.camera_time_axis_hour, hour));
            llAxis.addView(mark);
        }
    }
}
