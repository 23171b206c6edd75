/*
 * Feeds a RecyclerView with a fixed first row followed by one row per AimList entry. Position 0 is
 * the header, and adapter position p shows list item p - 1, which is why getItemCount adds one; an
 * empty list still yields a single header row. Clicks on the header go to onAdd, and clicks on any
 * other row go to onClick with the adapter position.
 */
package com.belnovio.smarthome.module.camera.show;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belnovio.smarthome.R;

import java.util.List;

public class AimListAdapter extends RecyclerView.Adapter<AimListAdapter.ViewHolder> {
    /**
     * Held by reference, so a caller that changes this list must notify the adapter itself.
     */
    private List<AimList> aimLists;
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_BODY = 1;
    private OnClickListener onClickListener;

    public AimListAdapter(List<AimList> aimLists) {
        this.aimLists = aimLists;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_aim_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The lambda captures the bound position, and the value passed to onClick is the adapter
        // position, one above the list index: the first entry reports 1.
        holder.itemView.setOnClickListener(v -> {
            if (onClickListener != null) {
                if(getItemViewType(position)==TYPE_HEADER){
                    onClickListener.onAdd();
                }else {
                    onClickListener.onClick(position);
                }
            }
        });
        // Header rows reuse the item layout but get no title or image from this method.
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        holder.tvTitle.setText(aimLists.get(position - 1).getTitle());
        if(!TextUtils.isEmpty(aimLists.get(position-1).getImgUrl())){
            Glide.with(holder.ivAim.getContext()).load(aimLists.get(position-1).getImgUrl()).into(holder.ivAim);
        }
    }

    @Override
    public int getItemCount() {
        return aimLists.size()+1;
    }


    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_BODY;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public ImageView ivAim;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_aim);
            ivAim = itemView.findViewById(R.id.iv_aim);
        }
    }

    public interface OnClickListener {
        void onAdd();
        void onClick(int position);
    }
}
