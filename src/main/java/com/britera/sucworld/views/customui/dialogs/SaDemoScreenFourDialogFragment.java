/*
 * Last demo screen. Finish records two demo flags in ObjectCache and then routes on the logged-in
 * user's role, while previous just closes this dialog. Role "100" opens the organization screen
 * with the user's unique code. Any other non-empty role closes the demo flow, saves the login with
 * remember-me on and back disabled, and opens the home screen. The LoginUser arrives in
 * newInstance's arguments and is read in onCreateDialog.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.HomeScreenView;
import com.britera.sucworld.views.OrganizationSuperHeadView;

import java.util.Objects;

public class SaDemoScreenFourDialogFragment extends DialogFragment {

    /**
     * Null until onCreateDialog reads it from the arguments; routeAfterLogin dereferences it.
     */
    private LoginUser loginDetail = null;

    /**
     * Does nothing once the activity is finishing. Otherwise it closes this dialog and finishes
     * the hosting activity.
     */
    private void finishDemoFlow() {
        if (!getActivity().isFinishing()) {
            dismissDialog();
            SaDemoScreenThreeDialogFragment.newInstance(loginDetail).dismissDialog();
            SaDemoScreenTwoDialogFragment.newInstance(loginDetail).dismissDialog();
            SaDemoScreenOneDialogFragment.newInstance(loginDetail).dismissDialog();
            getActivity().finish();
        }
    }

    private void routeAfterLogin() {
        // Compared without regard to case. An empty or null role id does nothing, so finish leaves
        // the user on this screen.
        String roleId = loginDetail.getRoleId();
        if (!TextUtils.isEmpty(roleId)) {
            if (roleId.equalsIgnoreCase("100")) {
                openOrganization(loginDetail.getUniqueCode());
            } else {
                completeLogin();
            }
        }
    }

    /**
     * The key must match the one that onCreateDialog reads.
     */
    public static SaDemoScreenFourDialogFragment newInstance(LoginUser loginUser) {
        SaDemoScreenFourDialogFragment saDemoScreenFourDialogFragment = new SaDemoScreenFourDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("LoginDetail", loginUser);
        saDemoScreenFourDialogFragment.setArguments(bundle);
        return saDemoScreenFourDialogFragment;
    }

    /**
     * finishDemoFlow runs first. The login is then cached with back disabled and remember-me on,
     * and HomeScreenView is started with CLEAR_TOP.
     */
    private void completeLogin() {
        finishDemoFlow();
        loginDetail.setBackEnabled(false);
        loginDetail.setRememberMe(true);
        ObjectCache.saveObject("cache_login_information", getActivity(), loginDetail, 1);
        Intent myIntent = new Intent(getActivity(), HomeScreenView.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);
    }

    /**
     * Unlike completeLogin, this path neither finishes the demo flow nor saves the login.
     */
    private void openOrganization(String organizationCode) {
        Intent intent = new Intent(getActivity(), OrganizationSuperHeadView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        startActivity(intent);
    }

    /**
     * Public so that other demo screens can call it. It does nothing when the dialog is absent or
     * not showing.
     */
    public void dismissDialog() {
        if (this.getDialog() != null && this.getDialog().isShowing()) {
            this.getDialog().dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        DebugLog.logInfo("Dialogs", "SaDemoScreenFourDialogFragment");
        // requireNonNull fails fast if the fragment is not attached to an activity.
        Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()), R.style.DialogFragmentStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View rootView = View.inflate(getActivity(), R.layout.sa_demo_screen_four_view, null);
        dialog.setContentView(rootView);
        ButterKnife.bind(this, rootView);
        Bundle bundle = getArguments();
        if (bundle != null) {
            loginDetail = (LoginUser) bundle.getSerializable("LoginDetail");
        }
        return dialog;
    }

    @OnClick(R.id.previous_btn_field)
    public void previousBtnSelected() {
        dismissDialog();
    }

    @OnClick(R.id.finish_btn_field)
    public void finishBtnSelected() {
        // Both flags are saved before routing, so they are stored even when the role id is empty
        // and no screen opens.
        ObjectCache.saveObject("cache_demo_screen_type", getActivity(), true, 1);
        ObjectCache.saveObject("cache_played_welcome_message", getActivity(), false, 1);
        routeAfterLogin();
    }
}
