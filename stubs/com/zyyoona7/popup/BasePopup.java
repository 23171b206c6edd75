// Stand-in for the EasyPopup library (com.zyyoona7.popup), which no registry serves: written from this app's callers.
package com.zyyoona7.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Builder around an android.widget.PopupWindow. setContentView inflates the layout, apply() creates
 * the window (wrap-content size); the fluent setters return the subclass type T.
 */
public abstract class BasePopup<T extends BasePopup> {
    private View contentView;
    private boolean focusAndOutsideEnable;
    private PopupWindow popupWindow;

    protected BasePopup() {
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    /** Inflates the layout as the popup's content (needs a non-null context). */
    public T setContentView(Context context, int layoutId) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        this.contentView = LayoutInflater.from(context).inflate(layoutId, null, false);
        return self();
    }

    /** Focusable and dismissed by a touch outside it. */
    public T setFocusAndOutsideEnable(boolean enable) {
        this.focusAndOutsideEnable = enable;
        if (popupWindow != null) {
            setUp(popupWindow);
        }
        return self();
    }

    /** Creates the window from the settings made so far. */
    public T apply() {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setUp(popupWindow);
        return self();
    }

    private void setUp(PopupWindow window) {
        window.setFocusable(focusAndOutsideEnable);
        window.setOutsideTouchable(focusAndOutsideEnable);
        // A background is needed for outside touches to dismiss the window.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        return contentView == null ? null : (V) contentView.findViewById(id);
    }

    public void showAsDropDown(View anchor, int xOffset, int yOffset) {
        if (popupWindow == null) {
            apply();
        }
        popupWindow.showAsDropDown(anchor, xOffset, yOffset);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
