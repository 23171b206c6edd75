/*
 * Shows a numbered list of lock user slots and reports taps as positions through an RxJava
 * Observable. The row count comes from sizeCount, which is 100 until refreshAdapter(int) changes
 * it, not from the member list. Each row is labelled by its position, zero-padded to two digits
 * below 10. itemClick must be subscribed before any row is tapped, because the click handler
 * pushes positions into the emitter that subscription stores.
 */
package com.belnovio.smarthome.module.set.system.scene.trigger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnovio.smarthome.R;
import com.belnovio.smarthome.bean.member.MemberResult;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;

public class LockMemberAdapter extends RecyclerView.Adapter<LockMemberAdapter.LockViewHolder> {

    private Context mContext;
    private ArrayList<MemberResult.AuthListBean> authListBeans;

    public LockMemberAdapter(Context context, ArrayList<MemberResult.AuthListBean> beans) {
        this.mContext = context;
        this.authListBeans = beans;
    }

    private ObservableEmitter<Integer> itemObservableEmitter = null;
    private int sizeCount = 100;

    public Observable<Integer> itemClick() {
        // Each new subscription replaces the stored emitter, so only the most recent subscriber
        // receives clicks.
        return Observable.create(itemObservableEmitter -> this.itemObservableEmitter = itemObservableEmitter);
    }

    @Override
    public LockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LockViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_lock_user_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(LockViewHolder holder, int position) {
        // Example: position 7 is formatted with "07" and position 12 with "12"; positions of three
        // digits or more pass through as they are.
        if (position < 10) {
            holder.memberName.setText(mContext.getString(R.string.user_number_index, "0"+position));
        } else {
            holder.memberName.setText(mContext.getString(R.string.user_number_index, String.valueOf(position)));
        }

        // The position is captured when the row is bound and emitted when the row is tapped.
        holder.itemView.setOnClickListener(view -> itemObservableEmitter.onNext(position));
    }

    @Override
    public int getItemCount() {
        return sizeCount;
    }

    class LockViewHolder extends RecyclerView.ViewHolder {

        public ImageView memberImg;
        public TextView memberName;

        public LockViewHolder(View itemView) {
            super(itemView);
            memberImg = itemView.findViewById(R.id.vLockAvatar);
            memberName = itemView.findViewById(R.id.vLockUserName);

        }
    }

    public void refreshAdapter(ArrayList<MemberResult.AuthListBean> beans){
        // An empty list is ignored and the current items are kept. Otherwise the held list, which
        // is the one given to the constructor, is cleared and refilled in place.
        if (!beans.isEmpty()){
            authListBeans.clear();
            authListBeans.addAll(beans);
            notifyDataSetChanged();
        }
    }

    /**
     * Sets how many rows are shown and redraws all of them.
     */
    public void refreshAdapter(int sizeCount) {
        this.sizeCount = sizeCount;
        notifyDataSetChanged();
    }
}
