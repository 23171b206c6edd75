/*
 * Wraps a centered DialogPlus with a transparent background that asks for a position name and
 * hands it to an optional AddPositionListener. The constructor builds the dialog first and only
 * then looks up its views, because initView reads the holder view that createDialog produced.
 * Cancel just closes the dialog; OK closes it and then reports the typed text.
 */
package com.belnovio.smarthome.module.camera.show;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.belnovio.smarthome.R;

public class AddPositionDialog implements View.OnClickListener {
    private TextView tvCancel;
    private TextView tvOk;
    private ImageView ivPosition;
    private EditText etInput;
    private Context mContext;
    private DialogPlus dialogPlus;
    private View viewHolder;
    private AddPositionListener listener;

    public AddPositionDialog(Context context) {
        mContext = context;
        // createDialog also stores the dialog in dialogPlus, which showDialog and onClick use
        // later.
        viewHolder = createDialog().getHolderView();
        initView();
    }

    private DialogPlus createDialog() {
        dialogPlus = DialogPlus.newDialog(mContext)
                .setContentHolder(new ViewHolder(R.layout.dialog_add_position))
                .setGravity(Gravity.CENTER)
                .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .create();
        return dialogPlus;
    }


    private void initView() {
        tvCancel = viewHolder.findViewById(R.id.tv_cancel);
        tvOk = viewHolder.findViewById(R.id.tv_ok);
        ivPosition = viewHolder.findViewById(R.id.iv_position_pic);
        etInput = viewHolder.findViewById(R.id.et_input);

        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    /**
     * Shows only when not already visible, so repeated calls leave a single dialog on screen.
     */
    public void showDialog() {
        if (!dialogPlus.isShowing()) {
            dialogPlus.show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tvCancel) {
            dialogPlus.dismiss();
        } else if (v == tvOk) {
            // The dialog is dismissed before the callback runs, and the success flag is always
            // true here; the name is passed as typed, including an empty string.
            dialogPlus.dismiss();
            if (listener != null) {
                listener.addListener(true, etInput.getText().toString());
            }
        }

    }

    public interface AddPositionListener {
        void addListener(boolean succ, String name);
    }

    public void setListener(AddPositionListener listener) {
        this.listener = listener;
    }
}
