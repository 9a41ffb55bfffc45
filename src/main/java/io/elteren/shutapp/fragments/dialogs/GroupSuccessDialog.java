/*
 * Shows two horizontal rows of user images, one for the success list and one for the fail list, in
 * a borderless dialog with a done button. newInstance stores both lists as serializable arguments,
 * and onCreateView reads them back. onCreateView also binds the views through ButterKnife, sets
 * fonts, and gives each RecyclerView its own ImageAdapter and layout manager. The done button
 * dismisses the dialog, and onDestroyView clears the bound fields. Build it through newInstance,
 * since onCreateView casts whatever the arguments hold under both keys.
 */
package io.elteren.shutapp.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import io.elteren.shutapp.App;
import io.elteren.shutapp.R;
import io.elteren.shutapp.adapters.ImageAdapter;
import io.elteren.shutapp.data.UserAndStatus;
import io.elteren.shutapp.util.Utils;
import io.elteren.shutapp.views.CustomLayoutManager;

import java.util.ArrayList;

public class GroupSuccessDialog extends DialogFragment {
    @InjectView(R.id.success) TextView mSuccess;
    @InjectView(R.id.successList) RecyclerView mSuccessList;
    @InjectView(R.id.fail) TextView mFail;
    @InjectView(R.id.failList) RecyclerView mFailList;
    @InjectView(R.id.btnDone) Button mBtnDone;

    @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The DialogNoBorder style sets the look; the title bar is removed separately in
        // onCreateView.
        return new Dialog(getActivity(), R.style.DialogNoBorder);
    }

    public static GroupSuccessDialog newInstance(ArrayList<UserAndStatus> successList, ArrayList<UserAndStatus> failList) {
        GroupSuccessDialog groupSuccessDialog = new GroupSuccessDialog();
        Bundle args = new Bundle();
        // ArrayList is Serializable, so each list goes into the Bundle as is and comes back when
        // the system recreates the fragment from its arguments.
        args.putSerializable("successList", successList);
        args.putSerializable("failList", failList);
        groupSuccessDialog.setArguments(args);
        return groupSuccessDialog;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must run before the dialog gets its content, and DialogFragment sets that
        // content only after onCreateView returns, so this call is in time.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        View v = inflater.inflate(R.layout.dialog_group_success, container, false);
        // Injection must come before the setTypeface calls below, which would otherwise hit null
        // fields.
        ButterKnife.inject(this, v);

        mSuccess.setTypeface(App.fontRegular);
        mFail.setTypeface(App.fontRegular);
        mBtnDone.setTypeface(App.fontRegular);

        ImageAdapter successAdapter = new ImageAdapter(getActivity(), (ArrayList<UserAndStatus>) getArguments().getSerializable("successList"), false);
        ImageAdapter failAdapter = new ImageAdapter(getActivity(), (ArrayList<UserAndStatus>) getArguments().getSerializable("failList"), false);
        // A layout manager can serve only one RecyclerView, so getLayoutManager builds a fresh one
        // on each call.
        mSuccessList.setLayoutManager(getLayoutManager());
        mFailList.setLayoutManager(getLayoutManager());
        mSuccessList.setAdapter(successAdapter);
        mFailList.setAdapter(failAdapter);
        return v;
    }

    @OnClick(R.id.btnDone) void done() {
        getDialog().dismiss();
    }

    /**
     * Both sizes are given in dp and converted to pixels on the current device, so the row scales
     * with screen density.
     */
    private RecyclerView.LayoutManager getLayoutManager() {
        CustomLayoutManager clm = new CustomLayoutManager(getActivity(),
                (int) Utils.convertDpToPixel(250, getActivity()),
                (int) Utils.convertDpToPixel(55, getActivity()));
        clm.setOrientation(LinearLayoutManager.HORIZONTAL);
        return clm;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Runs after super so the injector's reset nulls the view fields and the fragment no
        // longer holds the destroyed views.
        ButterKnife.reset(this);
    }
}
