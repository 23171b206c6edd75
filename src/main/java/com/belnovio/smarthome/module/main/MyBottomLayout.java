/*
 * Implements a four-tab bottom navigation bar for home, device, defense and personal. Construction
 * inflates the tab layout into this view, finds the four tabs and a dot indicator, highlights the
 * home tab, and registers this view as each tab's click listener. A click re-renders all four tabs
 * so only the clicked one gets its _1 icon and primary text colour, then reports the clicked
 * view's id to the listener set through setOnCallbackListener. setResidAndColor can also be called
 * from outside to move the highlight without a click.
 */
package com.belnovio.smarthome.module.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnovio.smarthome.R;
import com.belnovio.smarthome.base.view.VerticalImgTextView;

public class MyBottomLayout extends LinearLayout implements
        View.OnClickListener {

    /**
     * Set in every constructor before initView runs, because inflation and the string lookups
     * depend on it.
     */
    private Context context;
    private VerticalImgTextView homeLayout;
    private VerticalImgTextView deviceLayout;
    private VerticalImgTextView defenseLayout;
    private VerticalImgTextView personalLayout;
    private ImageView vDot;


    /**
     * Must be set before any tab is clicked, because onClick calls it unconditionally.
     */
    private ICallbackListener iCallbackListener = null;

    public interface ICallbackListener {
        void click(int flag);
    }

    public MyBottomLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MyBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public MyBottomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * GONE rather than INVISIBLE, so the hidden dot takes no space in the layout.
     */
    public void setDefenseDotVisiable(boolean visibility) {
        if (visibility) {
            vDot.setVisibility(VISIBLE);
        } else {
            vDot.setVisibility(GONE);
        }
    }


    private void initView() {
        // Inflating with this view as root attaches the layout's children to this LinearLayout and
        // returns this view, so findView searches this view's own children.
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_bottom, this);
        findView(view);
        initData();
        initListener();
    }

    private void initData() {
        // 0 1 2 3 4 代表不同的布局切换
        setResidAndColor(0);
    }

    /**
     * resid and flag are parallel arrays in tab order home, device, defense, personal, and each
     * must hold at least four entries.
     */
    private void changeDataItem(int[] resid, int[] flag) {
        initDataItem(homeLayout, resid[0], context.getResources().getString(R.string.main_menu_home), flag[0]);
        initDataItem(deviceLayout, resid[1], context.getResources().getString(R.string.main_menu_device), flag[1]);
        initDataItem(defenseLayout, resid[2], context.getResources().getString(R.string.main_menu_defense), flag[2]);
        initDataItem(personalLayout, resid[3], context.getResources().getString(R.string.main_menu_personal), flag[3]);
    }

    /**
     * A flag of 1 gives the primary text colour and any other value the light one, while the icon
     * resource arrives already chosen by setResid.
     */
    private void initDataItem(View view, int iconRes, String value, int flag) {
        ImageView icon = view.findViewById(R.id.icon);
        TextView text = view.findViewById(R.id.text);
        icon.setImageResource(iconRes);
        text.setText(value);
        text.setTextColor(getResources().getColor(flag == 1 ? R.color.primary : R.color.textLight));
    }

    private void findView(View view) {
        homeLayout = view.findViewById(R.id.vMain);
        deviceLayout = view.findViewById(R.id.vDevice);
        defenseLayout = view.findViewById(R.id.vDefense);
        personalLayout = view.findViewById(R.id.vPersonal);
        vDot = view.findViewById(R.id.vDot);
    }

    private void initListener() {
        homeLayout.setOnClickListener(this);
        deviceLayout.setOnClickListener(this);
        defenseLayout.setOnClickListener(this);
        personalLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each tab id maps to its index for setResidAndColor. A view with any other id leaves the
        // tabs unchanged but is still reported to the listener.
        switch (view.getId()) {
            case R.id.vMain:
                setResidAndColor(0);
                break;
            case R.id.vDevice:
                setResidAndColor(1);
                break;
            case R.id.vDefense:
                setResidAndColor(2);
                break;
            case R.id.vPersonal:
                setResidAndColor(3);
                break;
        }
        // Reports the view id rather than the tab index, so listeners must compare against R.id
        // values.
        iCallbackListener.click(view.getId());
    }

    /**
     * Indexes 0 to 3 select one tab, 4 is treated like 3, and any other value changes nothing.
     * Example: 2 builds {0,0,1,0}, so only defense gets its _1 icon and primary colour.
     */
    public void setResidAndColor(int prop) {
        switch (prop) {
            case 0: {
                // 主页,
                changeDataItem(setResid(new int[]{1, 0, 0, 0}), new int[]{1, 0, 0, 0});
                break;
            }
            case 1: {
                // 设备
                changeDataItem(setResid(new int[]{0, 1, 0, 0}), new int[]{0, 1, 0, 0});
                break;
            }
            case 2: {
                // 安防
                changeDataItem(setResid(new int[]{0, 0, 1, 0}), new int[]{0, 0, 1, 0});
                break;
            }
            case 4:
            case 3: {
                // 个人
                changeDataItem(setResid(new int[]{0, 0, 0, 1}), new int[]{0, 0, 0, 1});
                break;
            }
            default:
                break;
        }
    }

    /**
     * Maps a flag per tab to that tab's _1 drawable when the entry is 1 and its _0 drawable
     * otherwise. It reads exactly four entries.
     */
    public int[] setResid(int[] prop) {
        int[] resid = {
                prop[0] == 1 ? R.drawable.home_homepage_logo_1 : R.drawable.home_homepage_logo_0,
                prop[1] == 1 ? R.drawable.home_equipment_logo_1 : R.drawable.home_equipment_logo_0,
                prop[2] == 1 ? R.drawable.home_security_logo_1 : R.drawable.home_security_logo_0,
                prop[3] == 1 ? R.drawable.home_personal_logo_1 : R.drawable.home_personal_logo_0
        };
        return resid;
    }

    /*
     * 供外部调用的函数
     */
    public void setOnCallbackListener(ICallbackListener iCallbackListener) {
        this.iCallbackListener = iCallbackListener;
    }

}
