/*
 * Wraps a titleless translucent dialog that shows one waiting message; the show overloads set or
 * clear that text and open the dialog only if it is not already open, so calling them again just
 * updates the message.
 */
package com.belnovio.smarthome.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.belnovio.smarthome.R;

public class DialogWaitting {
	Animation animation;
	private Dialog mDialog = null;
	private TextView mTextView = null;
	public DialogWaitting(Context context) {
		mDialog = new Dialog(context, R.style.dialog_translucent);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_orange);
		mTextView = (TextView) mDialog.findViewById(R.id.waittingText);
        animation = AnimationUtils.loadAnimation(context, R.anim.dialog_wait_logo);
	}
	
	public void show() {
		mTextView.setText("");
		if(!isShowing()) {
			mDialog.show();
		}
	}

    public void show(String str) {
        mTextView.setText(str);
        if(!isShowing()) {
            mDialog.show();
        }
    }

	/**
	 * id is a string resource id; TextView.setText(int) looks it up, so passing a plain number
	 * that is not a resource id throws.
	 */
	public void show(int id) {
		mTextView.setText(id);
		if(!isShowing()) {
			mDialog.show();
		}
	}

	public void dismiss() {
		mDialog.dismiss();
	}
	
	public void cancel() {
		mDialog.cancel();
	}
	
	
    public boolean isShowing() {
        return mDialog.isShowing();
    }
}
