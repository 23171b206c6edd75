/*
 * Feeds a list or grid of selectable scene images, showing a check mark on each selected item.
 * getView reuses a recycled row when given one, reading its cached views from the row's tag;
 * otherwise it inflates a new row and caches the row's two image views there. Each image is found
 * by looking up the item's image name as a drawable resource in this app's package.
 */
package com.belnovio.smarthome.module.set.system.scene;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belnovio.smarthome.R;
import com.belnovio.smarthome.bean.scene.SceneSelectImage;

import java.util.List;

public class SceneSelectAdapter extends BaseAdapter {

    private List<SceneSelectImage> mSelectImages;
    private Context mContext;

    public SceneSelectAdapter(List<SceneSelectImage> selectImages, Context context) {
        this.mSelectImages = selectImages;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // The list is held by reference, so changes the caller makes to it show after
        // notifyDataSetChanged.
        return mSelectImages.size();
    }

    @Override
    public Object getItem(int position) {
        return mSelectImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with items when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        SceneHoldView holdView = null;
        if (convertView != null) {
            view = convertView;
            holdView = (SceneHoldView) view.getTag();
        } else {
            holdView = new SceneHoldView();
            // Inflating with a null parent means the item root's layout parameters are not
            // applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_scene_select_img, null);
            holdView.mImageView = (ImageView) view.findViewById(R.id.scene_img);
            holdView.mCheckBox = (ImageView) view.findViewById(R.id.scene_check_img);
            view.setTag(holdView);
        }
        SceneSelectImage selectImage = mSelectImages.get(position);
        // getIdentifier returns 0 when no drawable has that name, and setImageResource with 0
        // leaves the image empty.
        int resId = mContext.getResources().getIdentifier(selectImage.getImageName(), "drawable", mContext.getPackageName());
        holdView.mImageView.setImageResource(resId);
        if (selectImage.isSelect()) {
            holdView.mCheckBox.setVisibility(View.VISIBLE);
        } else {
            holdView.mCheckBox.setVisibility(View.GONE);
        }
        return view;
    }

    public class SceneHoldView {
        public ImageView mImageView;
        public ImageView mCheckBox;
    }
}
