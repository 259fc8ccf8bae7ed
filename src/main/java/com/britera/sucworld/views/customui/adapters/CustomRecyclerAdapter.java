/*
 * Displays a list of mixed model objects as one-line text rows. Every row uses the same inflated
 * layout with a single optional TextView. onBindViewHolder picks the text by testing the item's
 * runtime class against a fixed chain of model types. It picks the text colour from a highlight
 * flag that enableHighlight turns on. setItems swaps the backing list, and getItemCount reads
 * whichever list is current.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.models.AcademicYearInfo;
import com.britera.sucworld.models.Chapter;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.ContactInfo;
import com.britera.sucworld.models.Department;
import com.britera.sucworld.models.ExamType;
import com.britera.sucworld.models.LevelItem;
import com.britera.sucworld.models.StaffProfile;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.models.SubjectItem;
import com.britera.sucworld.models.TaskInfo;
import com.britera.sucworld.models.TeacherMeeting;
import com.britera.sucworld.models.VideoItem2;
import com.britera.sucworld.models.VideoItem3;
import com.britera.sucworld.models.VideoLesson;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

public final class CustomRecyclerAdapter extends RecyclerView.Adapter<CustomRecyclerAdapter.ViewHolderItem> {

    /**
     * Any object can sit in this list. Only the classes tested in onBindViewHolder produce text.
     */
    private List<Object> items;
    private final LayoutInflater inflater;
    /**
     * This flag is set only by enableHighlight and is never cleared here. It is read on every
     * bind.
     */
    private boolean highlighted;

    public final class ViewHolderItem extends RecyclerView.ViewHolder {

        @BindView(R.id.custom_text_view)
        public TextView mTextView;

        public ViewHolderItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public CustomRecyclerAdapter(Context mContext, List<Object> dataList) {
        this.items = dataList;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View customTextViewListItem = inflater.inflate(R.layout.custom_text_view, parent, false);
        return new ViewHolderItem(customTextViewListItem);
    }

    @Override
    public void onBindViewHolder(final ViewHolderItem viewHolderItem, int position) {
        Object item = items.get(position);
        // White text when highlighted, black otherwise
        if (highlighted) {
            // mTextView comes from an optional lookup, so each use below is null-checked. A row
            // without the view is bound without error and shows nothing.
            TextView textView = viewHolderItem.mTextView;
            if (textView != null) {
                textView.setTextColor(Color.WHITE);
            }
        } else {
            TextView textView = viewHolderItem.mTextView;
            if (textView != null) {
                textView.setTextColor(Color.BLACK);
            }
        }
        // The instanceof tests run in this order and the first match wins. For an item of an
        // untested class no text is set, so a recycled row keeps whatever text it last showed.
        if (item instanceof ClassDetails) {
            TextView textView = viewHolderItem.mTextView;
            if (textView != null) {
                textView.setText(((ClassDetails) item).getClassName());
            }
        } else if (item instanceof SubjectItem) {
            TextView textView = viewHolderItem.mTextView;
            if (textView != null) {
                textView.setText(((SubjectItem) item).getSubjectName());
            }
        } else if (item instanceof StaffProfile) {
            // For example, staffId "S12" with levelId 3 gives "S12 (Level ID : 3 )".
            String itemStr = ((StaffProfile) item).getStaffId() + " (Level ID : " + ((StaffProfile) item).getLevelId() + " )";
            TextView textView = viewHolderItem.mTextView;
            if (textView != null) {
                textView.setText(itemStr);
            }
        } else if (item instanceof Department) {
            TextView textView = viewHolderItem.mTextView;
            if (textView != null) {
                textView.setText(((Department) item).getDeptName());
            }
        } else if (item instanceof TaskInfo) {
            TextView textView = viewHolderItem.mTextView;
            if (textView != null) {
                textView.setText(((TaskInfo) item).getTaskName());
            }
        } else if (item instanceof LevelItem) {
            TextView textView = viewHolderItem.mTextView;
            if (textView != null) {
                textView.setText(((LevelItem) item).getLevelName());
            }
        } else if (item instanceof VideoLesson) {
            TextView textView = viewHolderItem.mTextView;
            if (textView != null) {
                textView.setText(((VideoLesson) item).getVideoName());
            }
        } else if (item instanceof ContactInfo) {
            TextView textView = viewHolderItem.mTextView;
            if (textView != null) {
                textView.setText(((ContactInfo) item).getName());
            }
        } else if (item instanceof StudentInfo2) {
            TextView textView = viewHolderItem.mTextView;
            if (textView != null) {
                // This uses the same CommonUtils.joinWithDot combination of initial and name as
                // BusAndStudentsMappingAdapter.
                String name = CommonUtils.joinWithDot(((StudentInfo2) item).getStudentInitial(), ((StudentInfo2) item).getStudentName());
                textView.setText(name);
            }
        } else if (item instanceof ExamType) {
            TextView textView = viewHolderItem.mTextView;
            if (textView != null) {
                textView.setText(((ExamType) item).getExamTypeName());
            }
        } else if (item instanceof VideoItem2) {
            // For example, id 4 and video name "Intro" give "4. Intro".
            String name = ((VideoItem2) item).getId() + ". " + ((VideoItem2) item).getNameOfTheVideos();
            TextView textView = viewHolderItem.mTextView;
            if (textView != null) {
                textView.setText(name);
            }
        } else if (item instanceof AcademicYearInfo) {
            TextView textView = viewHolderItem.mTextView;
            if (textView != null) {
                textView.setText(((AcademicYearInfo) item).getAcademicYear());
            }
        } else if (item instanceof Chapter) {
            TextView textView = viewHolderItem.mTextView;
            if (textView != null) {
                textView.setText(((Chapter) item).getChapterName());
            }
        } else if (item instanceof VideoItem3) {
            TextView textView = viewHolderItem.mTextView;
            if (textView != null) {
                textView.setText(((VideoItem3) item).getVideoName());
            }
        } else if (item instanceof TeacherMeeting) {
            // The result is the teacher name followed by the id in parentheses, then a newline and
            // a run of spaces before the meeting id. The meeting id therefore shows indented on a
            // second line. For example, name "A", id 7 and meeting id "M9" give "A(7)", then the
            // indented "M9" below it.
            String meetingText = ((TeacherMeeting) item).getTeacherName() + "(" + ((TeacherMeeting) item).getTeacherId() + ")\n" + "                " + ((TeacherMeeting) item).getUniqueMeetingId();
            TextView textView = viewHolderItem.mTextView;
            if (textView != null) {
                textView.setText(meetingText);
            }
        }
    }

    /**
     * Only the reference is replaced. Nothing here notifies the RecyclerView, so visible rows
     * change only after the caller triggers a refresh.
     */
    public final void setItems(List<Object> dataList) {
        this.items = dataList;
    }

    @Override
    public int getItemCount() {
        // items is dereferenced directly, so neither the constructor nor setItems may be given a
        // null list.
        return items.size();
    }

    /**
     * Only rows bound after this call get white text. Rows already on screen keep black until they
     * are rebound.
     */
    public final void enableHighlight() {
        highlighted = true;
    }
}
