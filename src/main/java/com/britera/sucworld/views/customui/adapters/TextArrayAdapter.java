/*
 * Adapts a list of mixed model objects for spinners or lists, showing one text label per row that
 * is chosen by the item's runtime type. getView and getDropDownView both go through bindView, so
 * the closed and opened forms of a spinner look alike. bindView reuses a recycled row's holder
 * from its tag, walks an instanceof chain to pick the text, then sets the color. displayMode
 * changes the label for SubjectMarks and NamedCode, and whiteText changes the color. Both are read
 * at bind time, so they should be set before rows are drawn, or the view refreshed afterwards.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ActionInfo;
import com.britera.sucworld.models.AcademicYear;
import com.britera.sucworld.models.Category;
import com.britera.sucworld.models.Category2;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.ContactPerson;
import com.britera.sucworld.models.District2;
import com.britera.sucworld.models.ExamType;
import com.britera.sucworld.models.FeeModule;
import com.britera.sucworld.models.FeesModule;
import com.britera.sucworld.models.IdNamePair;
import com.britera.sucworld.models.ItemDetails;
import com.britera.sucworld.models.Mandal;
import com.britera.sucworld.models.NamedCode;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.ReceiverType;
import com.britera.sucworld.models.Role;
import com.britera.sucworld.models.SchoolContact;
import com.britera.sucworld.models.SchoolInfo2;
import com.britera.sucworld.models.StaffClassMapping;
import com.britera.sucworld.models.StaffProfile;
import com.britera.sucworld.models.StateInfo;
import com.britera.sucworld.models.StringPair2;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.models.SubjectItem;
import com.britera.sucworld.models.SubjectMarks;
import com.britera.sucworld.models.VehicleInfo;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;
import java.util.Locale;

public class TextArrayAdapter extends ArrayAdapter<Object> {

    /**
     * bindView reads from this list, while the row count ArrayAdapter reports comes from the list
     * handed to super, so any list stored here needs an item at every position of that one.
     */
    private List<Object> items;
    private LayoutInflater inflater;
    /**
     * Used for both normal and drop-down rows; the layout must contain a TextView with id title,
     * or labelView is null and every bind throws.
     */
    private int layoutResId;
    /**
     * 0 is the default; only 0 and 1 are checked, and any other value leaves SubjectMarks and
     * NamedCode rows without new text.
     */
    private int displayMode = 0;
    /**
     * Only enableWhiteText changes this, and nothing here sets it back to false.
     */
    private boolean whiteText = false;

    public TextArrayAdapter(Context context, int i, List<Object> list) {
        super(context, i, list);
        this.items = list;
        this.layoutResId = i;
        this.inflater = LayoutInflater.from(context);
    }

    private View bindView(int i, View view, ViewGroup viewGroup) {
        TextArrayHolder textArrayHolder;
        View rowView;
        // A fresh row is inflated with attachToRoot false and tagged with its holder; an offered
        // view is assumed to carry that tag.
        if (view == null) {
            textArrayHolder = new TextArrayHolder();
            rowView = this.inflater.inflate(this.layoutResId, viewGroup, false);
            textArrayHolder.labelView = (TextView) rowView.findViewById(R.id.title);
            rowView.setTag(textArrayHolder);
        } else {
            textArrayHolder = (TextArrayHolder) view.getTag();
            rowView = view;
        }
        Object obj = this.items.get(i);
        // The first matching type wins; an item of a type not listed leaves the label with
        // whatever text the row already held.
        if (obj instanceof ClassDetails) {
            ClassDetails classDetails = (ClassDetails) obj;
            textArrayHolder.labelView.setText(classDetails.getClassName());
        } else if (obj instanceof SubjectItem) {
            SubjectItem subjectItem = (SubjectItem) obj;
            textArrayHolder.labelView.setText(subjectItem.getSubjectName());
        } else if (obj instanceof StaffProfile) {
            StaffProfile staffProfile = (StaffProfile) obj;
            textArrayHolder.labelView.setText(staffProfile.getName());
        } else if (obj instanceof ExamType) {
            ExamType examType = (ExamType) obj;
            textArrayHolder.labelView.setText(examType.getExamTypeName());
        } else if (obj instanceof StudentInfo2) {
            StudentInfo2 studentInfo2 = (StudentInfo2) obj;
            // The label is whatever CommonUtils.joinWithDot returns for the student's initial and
            // name.
            textArrayHolder.labelView.setText(CommonUtils.joinWithDot(studentInfo2.getStudentInitial(), studentInfo2.getStudentName()));
        } else if (obj instanceof String) {
            textArrayHolder.labelView.setText((String) obj);
        } else if (obj instanceof Integer) {
            // String.valueOf makes the number into text so setText does not treat it as a string
            // resource id; e.g. 7 shows as "7".
            textArrayHolder.labelView.setText(String.valueOf((Integer) obj));
        } else if (obj instanceof IdNamePair) {
            IdNamePair idNamePair = (IdNamePair) obj;
            textArrayHolder.labelView.setText(idNamePair.getName());
        } else if (obj instanceof FeesModule) {
            FeesModule feesModule = (FeesModule) obj;
            textArrayHolder.labelView.setText(feesModule.getModuleName());
        } else if (obj instanceof SubjectMarks) {
            SubjectMarks subjectMarks = (SubjectMarks) obj;
            // Mode 0 labels marks by subject and mode 1 by student, so the same objects can be
            // listed either way.
            if (this.displayMode == 0) {
                textArrayHolder.labelView.setText(subjectMarks.getSubjectName());
            } else if (this.displayMode == 1) {
                textArrayHolder.labelView.setText(subjectMarks.getStudentName());
            }
        } else if (obj instanceof VehicleInfo) {
            VehicleInfo vehicleInfo = (VehicleInfo) obj;
            textArrayHolder.labelView.setText(vehicleInfo.getVehicleNumber());
        } else if (obj instanceof Category) {
            Category category = (Category) obj;
            textArrayHolder.labelView.setText(category.getCategory());
        } else if (obj instanceof ItemDetails) {
            ItemDetails itemDetails = (ItemDetails) obj;
            textArrayHolder.labelView.setText(itemDetails.getItemName());
        } else if (obj instanceof StringPair2) {
            StringPair2 stringPair2 = (StringPair2) obj;
            textArrayHolder.labelView.setText(stringPair2.getFirst());
        } else if (obj instanceof AcademicYear) {
            AcademicYear academicYear = (AcademicYear) obj;
            textArrayHolder.labelView.setText(academicYear.getAcademicYear());
        } else if (obj instanceof District2) {
            District2 district2 = (District2) obj;
            textArrayHolder.labelView.setText(district2.getDistrict());
        } else if (obj instanceof Mandal) {
            Mandal mandal = (Mandal) obj;
            textArrayHolder.labelView.setText(mandal.getMandalName());
        } else if (obj instanceof SchoolInfo2) {
            SchoolInfo2 schoolInfo2 = (SchoolInfo2) obj;
            textArrayHolder.labelView.setText(schoolInfo2.getSchool());
        } else if (obj instanceof NamedValue) {
            NamedValue namedValue = (NamedValue) obj;
            // Shows the key, not the value or the label.
            textArrayHolder.labelView.setText(namedValue.getKey());
        } else if (obj instanceof StateInfo) {
            StateInfo stateInfo = (StateInfo) obj;
            textArrayHolder.labelView.setText(stateInfo.getStateName());
        } else if (obj instanceof SchoolContact) {
            SchoolContact schoolContact = (SchoolContact) obj;
            textArrayHolder.labelView.setText(schoolContact.getSchool());
        } else if (obj instanceof ContactPerson) {
            ContactPerson contactPerson = (ContactPerson) obj;
            textArrayHolder.labelView.setText(contactPerson.getName());
        } else if (obj instanceof ActionInfo) {
            ActionInfo actionInfo = (ActionInfo) obj;
            textArrayHolder.labelView.setText(actionInfo.getAction());
        } else if (obj instanceof Role) {
            Role role = (Role) obj;
            textArrayHolder.labelView.setText(role.getRoleName());
        } else if (obj instanceof Category2) {
            Category2 category2 = (Category2) obj;
            textArrayHolder.labelView.setText(category2.getCategoryName());
        } else if (obj instanceof ReceiverType) {
            ReceiverType receiverType = (ReceiverType) obj;
            textArrayHolder.labelView.setText(receiverType.getReceiverTypeName());
        } else if (obj instanceof NamedCode) {
            NamedCode namedCode = (NamedCode) obj;
            if (this.displayMode == 0) {
                textArrayHolder.labelView.setText(namedCode.getName());
            } else if (this.displayMode == 1) {
                // Mode 1 appends the code in parentheses; e.g. name Alpha and code A1 give
                // Alpha(A1).
                textArrayHolder.labelView.setText(String.format("%s(%s)", namedCode.getName(), namedCode.getUniqueCode()));
            }
        } else if (obj instanceof StaffClassMapping) {
            StaffClassMapping staffClassMapping = (StaffClassMapping) obj;
            textArrayHolder.labelView.setText(staffClassMapping.getClassName());
        } else if (obj instanceof FeeModule) {
            FeeModule feeModule = (FeeModule) obj;
            // Formats with the default locale; e.g. module Tuition with amount 500 shows
            // Tuition(500); %d accepts only an integral amount and throws otherwise.
            textArrayHolder.labelView.setText(String.format(Locale.getDefault(), "%s(%d)", feeModule.getFeesModuleName(), feeModule.getAmount()));
        }
        // The color is set on every bind so a recycled row never keeps a color from the other
        // setting.
        if (this.whiteText) {
            textArrayHolder.labelView.setTextColor(Color.WHITE);
        } else {
            textArrayHolder.labelView.setTextColor(Color.BLACK);
        }
        return rowView;
    }

    /**
     * One-way switch: rows bound after this call get white text.
     */
    public void enableWhiteText() {
        this.whiteText = true;
    }

    /**
     * Affects only SubjectMarks and NamedCode items, and only rows bound after the call.
     */
    public void setDisplayMode(int i) {
        this.displayMode = i;
    }

    /**
     * Swaps only this class's list and triggers no refresh, so the caller has to ask the view to
     * redraw.
     */
    public void setItems(List<Object> list) {
        this.items = list;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        return bindView(i, view, viewGroup);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return bindView(i, view, viewGroup);
    }

    /**
     * Holds the single label view of a row so bindView need not call findViewById again on reuse.
     */
    public static class TextArrayHolder {
        TextView labelView;
    }
}
