/*
 * Collects three marks through groups of tappable text options and returns them to a listener as a
 * TripleHolder. Each option is a TextView whose tag holds a Boolean selected flag. Its
 * GradientDrawable stroke and text colour show that state: green when selected, a light_black
 * stroke with black text when not. Tapping an option clears every other option in the same layout
 * and then flips its own flag, so each group keeps at most one selection and tapping the selected
 * one empties the group. submitRating reads the selected text from each layout, requires all
 * three, and only then calls the listener and closes; building the dialog also switches the host
 * activity to landscape.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.TripleHolder;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;

public class RatingDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Receives the TripleHolder. While it is null, a complete submission does nothing and the
     * dialog stays open.
     */
    private LoadListener listener;

    /**
     * There are four photo-quality options, four timeliness options and two address options, each
     * a child of one of the layouts below.
     */
    private TextView photoQualityOne, photoQualityTwo, photoQualityThree, photoQualityFour;
    private TextView withInTimeOne, withInTimeTwo, withInTimeThree, withInTimeFour;
    private TextView completeAddressOne, completeAddressTwo;

    /**
     * The clear, reset and submit loops scan these parents and cast every child to a TextView with
     * a GradientDrawable background and a Boolean tag, so a child of any other kind would throw.
     */
    private LinearLayout photoQualityLayout, withInTimeLayout, completeAddressLayout;

    /**
     * Stored so dismissDialog can close the dialog after a delivered rating.
     */
    private Dialog dialog;

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void initViews(View lView) {

        photoQualityLayout = lView.findViewById(R.id.photo_quality_layout_view);
        withInTimeLayout = lView.findViewById(R.id.with_in_time_layout_view);
        completeAddressLayout = lView.findViewById(R.id.complete_address_layout_view);

        // The fragment handles all eleven clicks itself, dispatching by view id in onClick.
        lView.findViewById(R.id.submit_btn_field).setOnClickListener(this);

        photoQualityOne = lView.findViewById(R.id.photo_quality_one_view);
        photoQualityTwo = lView.findViewById(R.id.photo_quality_two_view);
        photoQualityThree = lView.findViewById(R.id.photo_quality_three_view);
        photoQualityFour = lView.findViewById(R.id.photo_quality_four_view);

        photoQualityOne.setOnClickListener(this);
        photoQualityTwo.setOnClickListener(this);
        photoQualityThree.setOnClickListener(this);
        photoQualityFour.setOnClickListener(this);

        // Tags start as false because the toggles unbox getTag directly, and a null tag would
        // throw there.
        photoQualityOne.setTag(false);
        photoQualityTwo.setTag(false);
        photoQualityThree.setTag(false);
        photoQualityFour.setTag(false);

        withInTimeOne = lView.findViewById(R.id.with_in_time_one_view);
        withInTimeTwo = lView.findViewById(R.id.with_in_time_two_view);
        withInTimeThree = lView.findViewById(R.id.with_in_time_three_view);
        withInTimeFour = lView.findViewById(R.id.with_in_time_four_view);

        withInTimeOne.setOnClickListener(this);
        withInTimeTwo.setOnClickListener(this);
        withInTimeThree.setOnClickListener(this);
        withInTimeFour.setOnClickListener(this);

        withInTimeOne.setTag(false);
        withInTimeTwo.setTag(false);
        withInTimeThree.setTag(false);
        withInTimeFour.setTag(false);

        completeAddressOne = lView.findViewById(R.id.complete_address_one_view);
        completeAddressTwo = lView.findViewById(R.id.complete_address_two_view);

        completeAddressOne.setOnClickListener(this);
        completeAddressTwo.setOnClickListener(this);

        completeAddressOne.setTag(false);
        completeAddressTwo.setTag(false);


        // Also repaints every child of the three layouts with the default stroke and black text,
        // so the dialog opens with nothing selected.
        resetAllSelections();
    }

    /**
     * Takes no arguments; set the listener afterwards with setListener.
     */
    public static RatingDialogFragment newInstance() {
        return new RatingDialogFragment();
    }

    private void togglePhotoQualityFour() {
        // Siblings are matched by their text, so this view is skipped and its own tag is left for
        // the flip below. Example: with Two selected, tapping Four first sets Two to false and
        // light_black, then flips Four from false to true and paints it green.
        clearPhotoQualityExcept(photoQualityFour.getText().toString());
        // Tapping an option that is already selected flips it back to false, leaving the group
        // empty.
        boolean isSelected = !((boolean) photoQualityFour.getTag());
        GradientDrawable mainDrawable = (GradientDrawable) photoQualityFour.getBackground();
        if (isSelected) {
            // Both states use stroke width 6, so only the colour changes.
            mainDrawable.setStroke(6, Color.GREEN);
            photoQualityFour.setTextColor(Color.GREEN);
        } else {
            mainDrawable.setStroke(6, ContextCompat.getColor(getActivity(), R.color.light_black));
            photoQualityFour.setTextColor(Color.BLACK);
        }
        photoQualityFour.setTag(isSelected);
    }

    private void togglePhotoQualityOne() {
        // Same steps as togglePhotoQualityFour, for the first photo-quality option.
        clearPhotoQualityExcept(photoQualityOne.getText().toString());
        boolean isSelected = !((boolean) photoQualityOne.getTag());
        GradientDrawable mainDrawable = (GradientDrawable) photoQualityOne.getBackground();
        if (isSelected) {
            mainDrawable.setStroke(6, Color.GREEN);
            photoQualityOne.setTextColor(Color.GREEN);
        } else {
            mainDrawable.setStroke(6, ContextCompat.getColor(getActivity(), R.color.light_black));
            photoQualityOne.setTextColor(Color.BLACK);
        }
        photoQualityOne.setTag(isSelected);
    }

    private void togglePhotoQualityThree() {
        // Same steps as togglePhotoQualityFour, for the third photo-quality option.
        clearPhotoQualityExcept(photoQualityThree.getText().toString());
        boolean isSelected = !((boolean) photoQualityThree.getTag());
        GradientDrawable mainDrawable = (GradientDrawable) photoQualityThree.getBackground();
        if (isSelected) {
            mainDrawable.setStroke(6, Color.GREEN);
            photoQualityThree.setTextColor(Color.GREEN);
        } else {
            mainDrawable.setStroke(6, ContextCompat.getColor(getActivity(), R.color.light_black));
            photoQualityThree.setTextColor(Color.BLACK);
        }
        photoQualityThree.setTag(isSelected);
    }

    private void togglePhotoQualityTwo() {
        // Same steps as togglePhotoQualityFour, for the second photo-quality option.
        clearPhotoQualityExcept(photoQualityTwo.getText().toString());
        boolean isSelected = !((boolean) photoQualityTwo.getTag());
        GradientDrawable mainDrawable = (GradientDrawable) photoQualityTwo.getBackground();
        if (isSelected) {
            mainDrawable.setStroke(6, Color.GREEN);
            photoQualityTwo.setTextColor(Color.GREEN);
        } else {
            mainDrawable.setStroke(6, ContextCompat.getColor(getActivity(), R.color.light_black));
            photoQualityTwo.setTextColor(Color.BLACK);
        }
        photoQualityTwo.setTag(isSelected);
    }

    /**
     * Resets each child of the address layout whose text differs, ignoring case, from the given
     * text. A child whose text matches keeps its state, so two options with equal text would both
     * be skipped.
     */
    private void clearCompleteAddressExcept(String tag) {
        int childCount = completeAddressLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {

            TextView view = (TextView) completeAddressLayout.getChildAt(i);
            String viewTag = view.getText().toString();

            if (!viewTag.equalsIgnoreCase(tag)) {

                view.setTag(false);
                GradientDrawable drawable = (GradientDrawable) view.getBackground();
                drawable.setStroke(6, ContextCompat.getColor(getActivity(), R.color.light_black));

                view.setTextColor(Color.BLACK);
                // invalidate asks the layout to redraw after the stroke change.
                completeAddressLayout.invalidate();

            }
        }
    }

    /**
     * Same rule as clearCompleteAddressExcept, applied to the photo-quality layout; it runs before
     * the caller flips its own view.
     */
    private void clearPhotoQualityExcept(String tag) {
        int childCount = photoQualityLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {

            TextView view = (TextView) photoQualityLayout.getChildAt(i);
            String viewTag = view.getText().toString();

            if (!viewTag.equalsIgnoreCase(tag)) {

                view.setTag(false);
                GradientDrawable drawable = (GradientDrawable) view.getBackground();
                drawable.setStroke(6, ContextCompat.getColor(getActivity(), R.color.light_black));

                view.setTextColor(Color.BLACK);
                photoQualityLayout.invalidate();

            }
        }
    }

    /**
     * Unlike the clear methods, no view is exempt: every child of all three layouts ends
     * unselected. It uses getActivity for the stroke colour, so it needs an attached fragment.
     */
    private void resetAllSelections() {
        int childCount = photoQualityLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {

            TextView view = (TextView) photoQualityLayout.getChildAt(i);
            view.setTag(false);
            GradientDrawable drawable = (GradientDrawable) view.getBackground();
            drawable.setStroke(6, ContextCompat.getColor(getActivity(), R.color.light_black));

            view.setTextColor(Color.BLACK);
            photoQualityLayout.invalidate();
        }

        childCount = withInTimeLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {

            TextView view = (TextView) withInTimeLayout.getChildAt(i);
            view.setTag(false);
            GradientDrawable drawable = (GradientDrawable) view.getBackground();
            drawable.setStroke(6, ContextCompat.getColor(getActivity(), R.color.light_black));

            view.setTextColor(Color.BLACK);
            withInTimeLayout.invalidate();
        }

        childCount = completeAddressLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {

            TextView view = (TextView) completeAddressLayout.getChildAt(i);
            view.setTag(false);
            GradientDrawable drawable = (GradientDrawable) view.getBackground();
            drawable.setStroke(6, ContextCompat.getColor(getActivity(), R.color.light_black));

            view.setTextColor(Color.BLACK);
            completeAddressLayout.invalidate();

        }
    }

    /**
     * Same rule as clearCompleteAddressExcept, applied to the timeliness layout.
     */
    private void clearWithInTimeExcept(String tag) {
        int childCount = withInTimeLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {

            TextView view = (TextView) withInTimeLayout.getChildAt(i);
            String viewTag = view.getText().toString();

            if (!viewTag.equalsIgnoreCase(tag)) {

                view.setTag(false);
                GradientDrawable drawable = (GradientDrawable) view.getBackground();
                drawable.setStroke(6, ContextCompat.getColor(getActivity(), R.color.light_black));

                view.setTextColor(Color.BLACK);
                withInTimeLayout.invalidate();

            }
        }
    }

    private void showMessage(String message) {
        // Called only from submitRating, which runs on a click while the dialog is showing.
        DialogUtils.showAlert(getActivity(), message);
    }

    private void submitRating() {
        String photoQuality = null;
        String withInTime = null;
        String completeAddress = null;

        // The first child whose tag is true wins. Given distinct option texts, the toggles keep at
        // most one true tag per group, so this finds the single selection or leaves null.
        for (int i = 0, count = photoQualityLayout.getChildCount(); i < count; i++) {
            TextView view = (TextView) photoQualityLayout.getChildAt(i);
            // Unboxing relies on the Boolean tag that initViews and resetAllSelections set on
            // every child.
            Boolean tag = (Boolean) view.getTag();
            if (tag) {
                photoQuality = view.getText().toString();
                break;
            }
        }

        for (int i = 0, count = withInTimeLayout.getChildCount(); i < count; i++) {
            TextView view = (TextView) withInTimeLayout.getChildAt(i);
            Boolean tag = (Boolean) view.getTag();
            if (tag) {
                withInTime = view.getText().toString();
                break;
            }
        }

        for (int i = 0, count = completeAddressLayout.getChildCount(); i < count; i++) {
            TextView view = (TextView) completeAddressLayout.getChildAt(i);
            Boolean tag = (Boolean) view.getTag();
            if (tag) {
                completeAddress = view.getText().toString();
                break;
            }
        }


        // Groups are checked in the order photo quality, timeliness, address, and only the first
        // empty one is reported. For example, with nothing selected only the photo-quality prompt
        // appears.
        if (TextUtils.isEmpty(photoQuality)) {
            showMessage("Please enter Photo Quality marks");
            return;
        } else if (TextUtils.isEmpty(withInTime)) {
            showMessage("Please enter With in Time marks");
            return;
        } else if (TextUtils.isEmpty(completeAddress)) {
            showMessage("Please enter Complete Address marks");
            return;
        }


        // first, second and third hold the photo-quality, timeliness and address texts, in that
        // order.
        TripleHolder namedValue = new TripleHolder();
        namedValue.setFirst(photoQuality);
        namedValue.setSecond(withInTime);
        namedValue.setThird(completeAddress);

        // Without a listener the complete rating is dropped and the dialog stays open.
        if (listener == null)
            return;

        // The listener runs before dismiss, while the dialog is still showing.
        listener.onResult(namedValue);
        dismissDialog();
    }

    private void toggleWithInTimeFour() {
        // Same steps as togglePhotoQualityFour, on the timeliness group: clear siblings by text,
        // flip this tag, repaint.
        clearWithInTimeExcept(withInTimeFour.getText().toString());
        boolean isSelected = !((boolean) withInTimeFour.getTag());
        GradientDrawable mainDrawable = (GradientDrawable) withInTimeFour.getBackground();
        if (isSelected) {
            mainDrawable.setStroke(6, Color.GREEN);
            withInTimeFour.setTextColor(Color.GREEN);
        } else {
            mainDrawable.setStroke(6, ContextCompat.getColor(getActivity(), R.color.light_black));
            withInTimeFour.setTextColor(Color.BLACK);
        }
        withInTimeFour.setTag(isSelected);
    }

    private void toggleWithInTimeOne() {
        // Same steps as togglePhotoQualityFour, for the first timeliness option.
        clearWithInTimeExcept(withInTimeOne.getText().toString());
        boolean isSelected = !((boolean) withInTimeOne.getTag());
        GradientDrawable mainDrawable = (GradientDrawable) withInTimeOne.getBackground();
        if (isSelected) {
            mainDrawable.setStroke(6, Color.GREEN);
            withInTimeOne.setTextColor(Color.GREEN);
        } else {
            mainDrawable.setStroke(6, ContextCompat.getColor(getActivity(), R.color.light_black));
            withInTimeOne.setTextColor(Color.BLACK);
        }
        withInTimeOne.setTag(isSelected);
    }

    private void toggleWithInTimeTwo() {
        // Same steps as togglePhotoQualityFour, for the second timeliness option.
        clearWithInTimeExcept(withInTimeTwo.getText().toString());
        boolean isSelected = !((boolean) withInTimeTwo.getTag());
        GradientDrawable mainDrawable = (GradientDrawable) withInTimeTwo.getBackground();
        if (isSelected) {
            mainDrawable.setStroke(6, Color.GREEN);
            withInTimeTwo.setTextColor(Color.GREEN);
        } else {
            mainDrawable.setStroke(6, ContextCompat.getColor(getActivity(), R.color.light_black));
            withInTimeTwo.setTextColor(Color.BLACK);
        }
        withInTimeTwo.setTag(isSelected);
    }

    private void toggleWithInTimeThree() {
        // Same steps as togglePhotoQualityFour, for the third timeliness option.
        clearWithInTimeExcept(withInTimeThree.getText().toString());
        boolean isSelected = !((boolean) withInTimeThree.getTag());
        GradientDrawable mainDrawable = (GradientDrawable) withInTimeThree.getBackground();
        if (isSelected) {
            mainDrawable.setStroke(6, Color.GREEN);
            withInTimeThree.setTextColor(Color.GREEN);
        } else {
            mainDrawable.setStroke(6, ContextCompat.getColor(getActivity(), R.color.light_black));
            withInTimeThree.setTextColor(Color.BLACK);
        }
        withInTimeThree.setTag(isSelected);
    }

    /**
     * Must be called before the user submits, or the rating is not delivered.
     */
    public void setListener(LoadListener setListener) {
        this.listener = setListener;
    }

    @Override
    public void onClick(View v) {
        // The submit button shares this handler with the ten options, and ids not listed here are
        // ignored.
        switch (v.getId()) {
            case R.id.complete_address_one_view:
                toggleCompleteAddressOne();
                break;
            case R.id.complete_address_two_view:
                toggleCompleteAddressTwo();
                break;
            case R.id.photo_quality_four_view:
                togglePhotoQualityFour();
                break;
            case R.id.photo_quality_one_view:
                togglePhotoQualityOne();
                break;
            case R.id.photo_quality_three_view:
                togglePhotoQualityThree();
                break;
            case R.id.photo_quality_two_view:
                togglePhotoQualityTwo();
                break;
            case R.id.submit_btn_field:
                submitRating();
                break;
            case R.id.with_in_time_four_view:
                toggleWithInTimeFour();
                break;
            case R.id.with_in_time_one_view:
                toggleWithInTimeOne();
                break;
            case R.id.with_in_time_three_view:
                toggleWithInTimeThree();
                break;
            case R.id.with_in_time_two_view:
                toggleWithInTimeTwo();
                break;
        }
    }

    private void toggleCompleteAddressTwo() {
        // Same steps as togglePhotoQualityFour, on the address group, which has two options:
        // selecting one clears the other.
        clearCompleteAddressExcept(completeAddressTwo.getText().toString());
        boolean isSelected = !((boolean) completeAddressTwo.getTag());
        GradientDrawable mainDrawable = (GradientDrawable) completeAddressTwo.getBackground();
        if (isSelected) {
            mainDrawable.setStroke(6, Color.GREEN);
            completeAddressTwo.setTextColor(Color.GREEN);
        } else {
            mainDrawable.setStroke(6, ContextCompat.getColor(getActivity(), R.color.light_black));
            completeAddressTwo.setTextColor(Color.BLACK);
        }
        completeAddressTwo.setTag(isSelected);
    }

    private void toggleCompleteAddressOne() {
        // Same steps as togglePhotoQualityFour, for the first address option.
        clearCompleteAddressExcept(completeAddressOne.getText().toString());
        boolean isSelected = !((boolean) completeAddressOne.getTag());
        GradientDrawable mainDrawable = (GradientDrawable) completeAddressOne.getBackground();
        if (isSelected) {
            mainDrawable.setStroke(6, Color.GREEN);
            completeAddressOne.setTextColor(Color.GREEN);
        } else {
            mainDrawable.setStroke(6, ContextCompat.getColor(getActivity(), R.color.light_black));
            completeAddressOne.setTextColor(Color.BLACK);
        }
        completeAddressOne.setTag(isSelected);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        DebugLog.logDebug("Dialogs", "SaManagerStudentRatingDialogView");
        dialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside the dialog does not close it, so an accidental tap cannot lose the
        // selections.
        dialog.setCanceledOnTouchOutside(false);
        // This applies to the whole host activity, not just the dialog.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        //inflating view
        View lView = View.inflate(getActivity(), R.layout.parents_rating_pop_up, null);
        dialog.setContentView(lView);

        // Views are looked up on the inflated view, and initViews ends with resetAllSelections,
        // which needs getActivity for the default stroke colour.
        initViews(lView);

        return dialog;
    }
}
