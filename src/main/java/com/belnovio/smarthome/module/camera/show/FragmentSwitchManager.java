/*
 * Switches between a fixed list of fragments inside the fragment_camera container of the given
 * context, which must be a FragmentActivity. switchTab walks every fragment with one transaction
 * each: the chosen fragment is added on first use with tag TAB plus its index, e.g. TAB1, and
 * shown afterwards, while every other added fragment is hidden, so fragments are kept rather than
 * recreated.
 */
package com.belnovio.smarthome.module.camera.show;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.belnovio.smarthome.R;

import java.util.List;

public class FragmentSwitchManager {
    private Context context;
    private int tabPostion = 0;
    private int animEnter = -1;// 进入动画
    private int animExit = -1;// 退出动画
    private List<Fragment> fragments;// Fragment集合
    private int layoutID = R.id.fragment_camera;// 需要替换的布局ID
    public static final String FRAGMENT_TAB = "TAB";// Fragment标签

    public FragmentSwitchManager(Context context, List<Fragment> fragments) {
        this.context = context;
        this.fragments = fragments;
    }

    public synchronized void switchTab(int tabPostion) {
        // A null or empty list makes switching a no-op.
        if (fragments == null || fragments.size() <= 0) {
            return;
        }
        for (int i = 0; i < fragments.size(); i++) {
            FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            if (fragmentTransaction == null) {
                return;
            }
            // Custom animations apply only when both ids are positive; both start at -1.
            if (animEnter > 0 && animExit > 0) {
                fragmentTransaction.setCustomAnimations(animEnter, animExit);
            }
            if (i == tabPostion) {
                if (!fragments.get(tabPostion).isAdded()) {
                    if (!fragments.get(i).isHidden()) {
                        fragmentTransaction.add(layoutID, fragments.get(tabPostion), FRAGMENT_TAB + tabPostion);
                    }
                } else {
                    fragmentTransaction.show(fragments.get(tabPostion));
                }
            } else if (fragments.get(i).isAdded()) {
                fragmentTransaction.hide(fragments.get(i));
            }
            // commitAllowingStateLoss lets a switch go through after state has been saved, though
            // such a change may not survive a restore.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
}
