/*
 * Shows the list of aim positions in a two-column grid and lets the user add new ones through
 * AddPositionDialog. The fragment and its adapter share the same aimLists instance, so the dialog
 * callback appends to that list and calls notifyDataSetChanged to show the new row. The views are
 * looked up in onActivityCreated, after onCreateView has stored the inflated root in view.
 */
package com.belnovio.smarthome.module.camera.show;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnovio.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class AimListFragment extends Fragment implements AimListAdapter.OnClickListener {
    private View view;
    private RecyclerView aimRecycler;
    private List<AimList> aimLists = new ArrayList<>();
    private AimListAdapter aimListAdapter;
    private Context mContext;
    private AddPositionDialog addPositionDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used to build the dialog and the layout manager; onAdd casts it to Activity, so the host
        // must be one.
        mContext = context;
    }

    public static Fragment newInstance() {
        return new AimListFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_aim, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }


    private void initView() {
        aimRecycler = view.findViewById(R.id.aim_recycler);

        aimListAdapter = new AimListAdapter(aimLists);
        aimListAdapter.setOnClickListener(this);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        aimRecycler.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        aimRecycler.setAdapter(aimListAdapter);
        aimRecycler.addItemDecoration(new GridSpacingItemDecoration(2, 25, true));
        aimRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onAdd() {
        // The dialog is created on the first header tap and reused on later taps.
        if(addPositionDialog ==null){
            addPositionDialog=new AddPositionDialog(mContext);
            addPositionDialog.setListener((succ, name) -> {
                // New entries carry only the name and a null image URL, and the succ flag is not
                // checked.
                aimLists.add(new AimList(name, null));
                aimListAdapter.notifyDataSetChanged();
            });
        }
        // Skips showing the dialog while the host activity is finishing.
        if(!((Activity)mContext).isFinishing()){
            addPositionDialog.showDialog();
        }
    }

    @Override
    public void onClick(int position) {

    }
}
