// Stand-in for the AndroidSwipeLayout library (com.daimajia.swipe), which no registry serves in an androidx form: written from this app's callers.
package com.daimajia.swipe.adapters;

import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView adapter whose rows contain SwipeLayouts (the rows manage their own swiping). */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public RecyclerSwipeAdapter() {
    }
}
