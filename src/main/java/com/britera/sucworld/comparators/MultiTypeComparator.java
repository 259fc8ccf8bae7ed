/*
 * Gives one comparator for many model types, choosing a branch by the runtime type of both
 * arguments, tested in the order written so the first matching pair wins. Most branches order by a
 * numeric id or serial number ascending, or by a name; a few order descending. The mode set
 * through setSortMode picks the key for StudentInfo2, District2, SchoolInfo and CallRecord pairs,
 * so it must be set before sorting. Null arguments and most null fields throw through the Kotlin
 * Intrinsics checks; pairs of different or unlisted types compare as equal.
 */
package com.britera.sucworld.comparators;

import com.britera.sucworld.models.AppointmentSlot;
import com.britera.sucworld.models.CallLog;
import com.britera.sucworld.models.CallRecord;
import com.britera.sucworld.models.Chapter;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.ClassMeeting;
import com.britera.sucworld.models.ContactPerson;
import com.britera.sucworld.models.Department;
import com.britera.sucworld.models.District2;
import com.britera.sucworld.models.ExamType;
import com.britera.sucworld.models.FeesModule;
import com.britera.sucworld.models.LevelItem;
import com.britera.sucworld.models.LiveClass;
import com.britera.sucworld.models.Mandal;
import com.britera.sucworld.models.NamedCount;
import com.britera.sucworld.models.Organization2;
import com.britera.sucworld.models.OrganizationRecord;
import com.britera.sucworld.models.Role;
import com.britera.sucworld.models.SchoolInfo;
import com.britera.sucworld.models.SchoolInfo2;
import com.britera.sucworld.models.SchoolPhotoRecord;
import com.britera.sucworld.models.SchoolPost;
import com.britera.sucworld.models.SchoolRegistration;
import com.britera.sucworld.models.StaffClassMapping;
import com.britera.sucworld.models.StateInfo;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.models.StudentRecord;
import com.britera.sucworld.models.SubjectItem;
import com.britera.sucworld.models.SummaryData;
import com.britera.sucworld.models.TaskInfo;
import com.britera.sucworld.models.Topic;
import com.britera.sucworld.models.VideoEntry;
import com.britera.sucworld.models.VideoItem2;
import com.britera.sucworld.models.VideoItem3;
import com.britera.sucworld.models.LeaveRequest;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

public final class MultiTypeComparator implements Comparator<Object> {
    
    /**
     * Stays -1 until setSortMode is called; with -1, StudentInfo2 and District2 pairs compare
     * equal, SchoolInfo pairs take the final branch, and CallRecord pairs still order descending
     * by digits.
     */
    private int sortMode = -1;

    /**
     * Affects every later compare call on this instance, so it must not change while a sort with
     * this instance is running, or one sort would mix two orders.
     */
    public final void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments must be non-null; these checks throw before any branch runs.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(o1, "o1");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(o2, "o2");
        // The id branches return first minus second, so ids 2 and 5 give -3 and id 2 sorts first;
        // a null id on either side throws at the checkNotNull calls.
        if (o1 instanceof ClassDetails && o2 instanceof ClassDetails) {
            Integer first = ((ClassDetails) o1).getId();
            kotlin.jvm.internal.Intrinsics.checkNotNull(first);
            int firstValue = first;
            Integer second = ((ClassDetails) o2).getId();
            kotlin.jvm.internal.Intrinsics.checkNotNull(second);
            return firstValue - second.intValue();
        } else if (o1 instanceof SubjectItem && o2 instanceof SubjectItem) {
            Integer first = ((SubjectItem) o1).getId();
            kotlin.jvm.internal.Intrinsics.checkNotNull(first);
            int firstValue = first;
            Integer second = ((SubjectItem) o2).getId();
            kotlin.jvm.internal.Intrinsics.checkNotNull(second);
            return firstValue - second.intValue();
        } else if (o1 instanceof Chapter && o2 instanceof Chapter) {
            Integer first = ((Chapter) o1).getId();
            kotlin.jvm.internal.Intrinsics.checkNotNull(first);
            int firstValue = first;
            Integer second = ((Chapter) o2).getId();
            kotlin.jvm.internal.Intrinsics.checkNotNull(second);
            return firstValue - second.intValue();
        } else if (o1 instanceof Department && o2 instanceof Department) {
            String deptName1 = ((Department) o1).getDeptName();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(deptName1, "o1.deptName");
            String deptName2 = ((Department) o2).getDeptName();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(deptName2, "o2.deptName");
            return kotlin.text.StringsKt.compareTo(deptName1, deptName2, true);
        } else if (o1 instanceof TaskInfo && o2 instanceof TaskInfo) {
            String taskName1 = ((TaskInfo) o1).getTaskName();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(taskName1, "o1.taskName");
            String taskName2 = ((TaskInfo) o2).getTaskName();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(taskName2, "o2.taskName");
            return kotlin.text.StringsKt.compareTo(taskName1, taskName2, true);
        } else if (o1 instanceof Topic && o2 instanceof Topic) {
            Integer first = ((Topic) o1).getId();
            kotlin.jvm.internal.Intrinsics.checkNotNull(first);
            int firstValue = first;
            Integer second = ((Topic) o2).getId();
            kotlin.jvm.internal.Intrinsics.checkNotNull(second);
            return firstValue - second.intValue();
        } else if (o1 instanceof LevelItem && o2 instanceof LevelItem) {
            Integer first = ((LevelItem) o1).getSno();
            kotlin.jvm.internal.Intrinsics.checkNotNull(first);
            int firstValue = first;
            Integer second = ((LevelItem) o2).getSno();
            kotlin.jvm.internal.Intrinsics.checkNotNull(second);
            return firstValue - second.intValue();
        } else if (o1 instanceof VideoEntry && o2 instanceof VideoEntry) {
            Integer first = ((VideoEntry) o1).getSno();
            kotlin.jvm.internal.Intrinsics.checkNotNull(first);
            int firstValue = first;
            Integer second = ((VideoEntry) o2).getSno();
            kotlin.jvm.internal.Intrinsics.checkNotNull(second);
            return firstValue - second.intValue();
        } else if (o1 instanceof LeaveRequest && o2 instanceof LeaveRequest) {
            // dates compared by their digits only
            String fromdate1 = ((LeaveRequest) o1).getFromDate();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(fromdate1, "o1.fromdate");
            // Every non-digit character is stripped before parsing, so "a1-b2" becomes 12; a value
            // with no digits leaves an empty string and parseLong throws NumberFormatException.
            long fromdateValue1 = Long.parseLong(new kotlin.text.Regex("[^0-9]").replace(fromdate1, ""));
            String fromdate2 = ((LeaveRequest) o2).getFromDate();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(fromdate2, "o2.fromdate");
            long fromdateValue2 = Long.parseLong(new kotlin.text.Regex("[^0-9]").replace(fromdate2, ""));
            // Returns -1, 0 or 1 instead of a difference, since a long difference cannot be
            // returned as an int; the smaller digit value sorts first.
            return fromdateValue1 < fromdateValue2 ? -1 : fromdateValue1 == fromdateValue2 ? 0 : 1;
        } else if (o1 instanceof StaffClassMapping && o2 instanceof StaffClassMapping) {
            // Ascending by class id, by subtraction.
            return ((StaffClassMapping)o1).getClassId() - ((StaffClassMapping)o2).getClassId();
        } else if (o1 instanceof ExamType && o2 instanceof ExamType) {
            // Ascending by id, as for FeesModule and StateInfo below.
            int id1 = ((ExamType) o1).getId();
            Integer id2 = ((ExamType) o2).getId();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(id2, "o2.id");
            return id1 - id2.intValue();
        } else if (o1 instanceof String && o2 instanceof String) {
            // Plain strings compare ignoring case.
            return kotlin.text.StringsKt.compareTo((String)o1, (String)o2, true);
        } else if (o1 instanceof SchoolPost && o2 instanceof SchoolPost) {
            // Operands are reversed, so higher message ids sort first: o1 id 10 and o2 id 4 give
            // -6, and 10 comes before 4.
            return ((SchoolPost)o2).getMessageId() - ((SchoolPost)o1).getMessageId();
        } else if (o1 instanceof StudentRecord && o2 instanceof StudentRecord) {
            // Student names compare ignoring case; a null name on either side throws.
            String studentName1 = ((StudentRecord) o1).getStudentName();
            kotlin.jvm.internal.Intrinsics.checkNotNull(studentName1);
            String studentName2 = ((StudentRecord) o2).getStudentName();
            kotlin.jvm.internal.Intrinsics.checkNotNull(studentName2);
            return kotlin.text.StringsKt.compareTo(studentName1, studentName2, true);
        } else if (o1 instanceof StudentInfo2 && o2 instanceof StudentInfo2) {
            // An exception in this branch, such as a failed null check on a name or a null roll
            // number, is caught and the pair is treated as equal instead of stopping the sort.
            try {
                // Mode 0 orders by roll number ascending and mode 1 by name ignoring case; other
                // modes, the default -1 included, make every pair equal.
                if (sortMode == 0) {
                    int rollNo1 = ((StudentInfo2) o1).getRollNo();
                    Integer rollNo2 = ((StudentInfo2) o2).getRollNo();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(rollNo2, "o2.rollNo");
                    return rollNo1 - rollNo2.intValue();
                } else if (sortMode == 1) {
                    String studentName1 = ((StudentInfo2) o1).getStudentName();
                    kotlin.jvm.internal.Intrinsics.checkNotNull(studentName1);
                    String studentName2 = ((StudentInfo2) o2).getStudentName();
                    kotlin.jvm.internal.Intrinsics.checkNotNull(studentName2);
                    return kotlin.text.StringsKt.compareTo(studentName1, studentName2, true);
                } else {
                    return 0;
                }
            } catch (Exception e) {
                return 0;
            }
        } else if (o1 instanceof FeesModule && o2 instanceof FeesModule) {
            // Ascending by id.
            int id1 = ((FeesModule) o1).getId();
            Integer id2 = ((FeesModule) o2).getId();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(id2, "o2.id");
            return id1 - id2.intValue();
        } else if (o1 instanceof VideoItem2 && o2 instanceof VideoItem2) {
            // Ascending by id.
            return ((VideoItem2)o1).getId() - ((VideoItem2)o2).getId();
        } else if (o1 instanceof SchoolInfo2 && o2 instanceof SchoolInfo2) {
            // School labels must be non-null on both sides, or the check throws.
            String label1 = ((SchoolInfo2) o1).getSchool();
            kotlin.jvm.internal.Intrinsics.checkNotNull(label1);
            String label2 = ((SchoolInfo2) o2).getSchool();
            kotlin.jvm.internal.Intrinsics.checkNotNull(label2);
            // Case-sensitive compareTo, unlike the name branches above that go through kotlin.text.StringsKt.compareTo.
            return label1.compareTo(label2);
        } else if (o1 instanceof Mandal && o2 instanceof Mandal) {
            // Mandal names compare case-sensitively, so uppercase initials sort before lowercase
            // ones; a null name throws.
            String mandalname1 = ((Mandal) o1).getMandalName();
            kotlin.jvm.internal.Intrinsics.checkNotNull(mandalname1);
            String mandalname2 = ((Mandal) o2).getMandalName();
            kotlin.jvm.internal.Intrinsics.checkNotNull(mandalname2);
            return mandalname1.compareTo(mandalname2);
        } else if (o1 instanceof District2 && o2 instanceof District2) {
            // Mode 0 orders by id ascending and mode 1 by district name, case-sensitive; other
            // modes make every pair equal.
            if (sortMode == 0) {
                return ((District2) o1).getId() - ((District2) o2).getId();
            } else if (sortMode == 1) {
                String district1 = ((District2) o1).getDistrict();
                kotlin.jvm.internal.Intrinsics.checkNotNull(district1);
                String district2 = ((District2) o2).getDistrict();
                kotlin.jvm.internal.Intrinsics.checkNotNull(district2);
                return district1.compareTo(district2);
            } else {
                return 0;
            }
        } else if (o1 instanceof StateInfo && o2 instanceof StateInfo) {
            // Ascending by id.
            int id1 = ((StateInfo) o1).getId();
            Integer id2 = ((StateInfo) o2).getId();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(id2, "o2.id");
            return id1 - id2.intValue();
        } else if (o1 instanceof SchoolInfo && o2 instanceof SchoolInfo) {
            String registrationNumber1;
            String registrationNumber2;
            // Mode 1 orders by school name, case-sensitive; a null name throws.
            if (sortMode == 1) {
                String schoolName1 = ((SchoolInfo) o1).getSchoolName();
                kotlin.jvm.internal.Intrinsics.checkNotNull(schoolName1);
                String schoolName2 = ((SchoolInfo) o2).getSchoolName();
                kotlin.jvm.internal.Intrinsics.checkNotNull(schoolName2);
                return schoolName1.compareTo(schoolName2);
            } else if (sortMode == 2) {
                // registration numbers compared by their digits, descending
                String rawNumber1 = ((SchoolInfo) o1).getSchoolId();
                // A null school id stays null and then fails the checkNotNull below, so it throws
                // instead of sorting.
                if (rawNumber1 != null) {
                    registrationNumber1 = new kotlin.text.Regex("[^0-9]").replace(rawNumber1, "");
                } else {
                    registrationNumber1 = null;
                }
                kotlin.jvm.internal.Intrinsics.checkNotNull(registrationNumber1);
                // Only digits remain, so "SCH-0042" parses to 42; an id with no digits throws
                // NumberFormatException.
                long regNo1 = Long.parseLong(registrationNumber1);
                String rawNumber2 = ((SchoolInfo) o2).getSchoolId();
                if (rawNumber2 != null) {
                    registrationNumber2 = new kotlin.text.Regex("[^0-9]").replace(rawNumber2, "");
                } else {
                    registrationNumber2 = null;
                }
                kotlin.jvm.internal.Intrinsics.checkNotNull(registrationNumber2);
                long regNo2 = Long.parseLong(registrationNumber2);
                // Operands are swapped for descending order: o1 at 42 and o2 at 7 give -1, so 42
                // sorts first.
                return regNo2 < regNo1 ? -1 : regNo2 == regNo1 ? 0 : 1;
            } else {
                // other modes leave the order unchanged
                String date1 = ((SchoolInfo) o2).getDateTime();
                kotlin.jvm.internal.Intrinsics.checkNotNull(((SchoolInfo) o2).getDateTime(), date1);
                return 0;
            }
        } else if (o1 instanceof CallLog && o2 instanceof CallLog) {
            // Ascending by id.
            return ((CallLog)o1).getId() - ((CallLog)o2).getId();
        } else if (o1 instanceof SummaryData && o2 instanceof SummaryData) {
            // Ascending by id.
            return ((SummaryData)o1).getId() - ((SummaryData)o2).getId();
        } else if (o1 instanceof ContactPerson && o2 instanceof ContactPerson) {
            // Contact names compare ignoring case; a null name on either side throws.
            String name1 = ((ContactPerson) o1).getName();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(name1, "o1.name");
            String name2 = ((ContactPerson) o2).getName();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(name2, "o2.name");
            return kotlin.text.StringsKt.compareTo(name1, name2, true);
        } else if (o1 instanceof CallRecord && o2 instanceof CallRecord) {
            // numbers compared by their digits, descending
            String phoneNumber1;
            String phoneNumber2;
            // Mode 1 and every other mode give the same descending order by digits; the else
            // branch only swaps which local holds each stripped number.
            if (sortMode == 1) {
                String rawNumber1 = ((CallRecord) o1).getContactNumber();
                if (rawNumber1 != null) {
                    phoneNumber1 = new kotlin.text.Regex("[^0-9]").replace(rawNumber1, "");
                } else {
                    phoneNumber1 = null;
                }
                kotlin.jvm.internal.Intrinsics.checkNotNull(phoneNumber1);
                // Stripping non-digits turns "+12-345" into 12345; a number with no digits throws
                // NumberFormatException.
                long phoneNo1 = Long.parseLong(phoneNumber1);
                String rawNumber2 = ((CallRecord) o2).getContactNumber();
                if (rawNumber2 != null) {
                    phoneNumber2 = new kotlin.text.Regex("[^0-9]").replace(rawNumber2, "");
                } else {
                    phoneNumber2 = null;
                }
                kotlin.jvm.internal.Intrinsics.checkNotNull(phoneNumber2);
                long phoneNo2 = Long.parseLong(phoneNumber2);
                // Negative when o1's number is larger, so larger numbers sort first.
                return phoneNo2 < phoneNo1 ? -1 : phoneNo2 == phoneNo1 ? 0 : 1;
            } else {
                String rawNumber1 = ((CallRecord) o1).getContactNumber();
                if (rawNumber1 != null) {
                    phoneNumber2 = new kotlin.text.Regex("[^0-9]").replace(rawNumber1, "");
                } else {
                    phoneNumber2 = null;
                }
                kotlin.jvm.internal.Intrinsics.checkNotNull(phoneNumber2);
                long phoneNo1 = Long.parseLong(phoneNumber2);
                String rawNumber2 = ((CallRecord) o2).getContactNumber();
                if (rawNumber2 != null) {
                    phoneNumber1 = new kotlin.text.Regex("[^0-9]").replace(rawNumber2, "");
                } else {
                    phoneNumber1 = null;
                }
                kotlin.jvm.internal.Intrinsics.checkNotNull(phoneNumber1);
                long phoneNo2 = Long.parseLong(phoneNumber1);
                return phoneNo2 < phoneNo1 ? -1 : phoneNo2 == phoneNo1 ? 0 : 1;
            }
        } else if (o1 instanceof Organization2 && o2 instanceof Organization2) {
            // Operands are reversed, so higher ids sort first.
            return ((Organization2) o2).getId() - ((Organization2) o1).getId();
        } else if (o1 instanceof Role && o2 instanceof Role) {
            // Role names compare case-sensitively; a null name on either side throws.
            String roleName1 = ((Role) o1).getRoleName();
            String roleName2 = ((Role) o2).getRoleName();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(roleName2, "o2.roleName");
            return roleName1.compareTo(roleName2);
        } else if (o1 instanceof SchoolPhotoRecord && o2 instanceof SchoolPhotoRecord) {
            // Ascending by id.
            return ((SchoolPhotoRecord)o1).getId() - ((SchoolPhotoRecord)o2).getId();
        } else if (o1 instanceof OrganizationRecord && o2 instanceof OrganizationRecord) {
            // Orders by creation time, earliest first, through Date.compareTo on each calendar's
            // time; a null calendar throws.
            Calendar calendar1 = ((OrganizationRecord) o1).getCreatedDateCalendar();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(calendar1, "o1.createdDateCalendar");
            Date time1 = calendar1.getTime();
            Calendar calendar2 = ((OrganizationRecord) o2).getCreatedDateCalendar();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(calendar2, "o2.createdDateCalendar");
            return time1.compareTo(calendar2.getTime());
        } else if (o1 instanceof NamedCount && o2 instanceof NamedCount) {
            // Counts are held as strings and parsed on each call; higher counts sort first, so o1
            // "9" and o2 "30" give 21 and 30 comes first. A non-numeric count throws
            // NumberFormatException.
            return Integer.parseInt(((NamedCount) o2).getCount()) - Integer.parseInt(((NamedCount) o1).getCount());
        } else if (o1 instanceof AppointmentSlot && o2 instanceof AppointmentSlot) {
            // Appointment date-times are cut down to their digits and compared ascending;
            // timeslot2 holds the digit string for each side in turn.
            String timeslot1 = ((AppointmentSlot) o1).getAppointmentDateTime();
            String timeslot2;
            if (timeslot1 != null) {
                timeslot2 = new kotlin.text.Regex("[^0-9]").replace(timeslot1, "");
            } else {
                timeslot2 = null;
            }
            kotlin.jvm.internal.Intrinsics.checkNotNull(timeslot2);
            long timeSlot1 = Long.parseLong(timeslot2);
            String otherTimeslot = ((AppointmentSlot) o2).getAppointmentDateTime();
            if (otherTimeslot != null) {
                timeslot2 = new kotlin.text.Regex("[^0-9]").replace(otherTimeslot, "");
            } else {
                timeslot2 = null;
            }
            kotlin.jvm.internal.Intrinsics.checkNotNull(timeslot2);
            long timeSlot2 = Long.parseLong(timeslot2);
            // Three-way result: the smaller digit value sorts first.
            return timeSlot1 < timeSlot2 ? -1 : timeSlot1 == timeSlot2 ? 0 : 1;
        } else if (o1 instanceof SchoolRegistration && o2 instanceof SchoolRegistration) {
            // Ascending by id.
            return ((SchoolRegistration)o1).getId() - ((SchoolRegistration)o2).getId();
        } else if (o1 instanceof Chapter && o2 instanceof Chapter) {
            int id1 = ((Chapter) o1).getId();
            Integer id2 = ((Chapter) o2).getId();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(id2, "o2.id");
            return id1 - id2.intValue();
        } else if (o1 instanceof VideoItem3 && o2 instanceof VideoItem3) {
            // Ascending by video id.
            return ((VideoItem3)o1).getVideoId() - ((VideoItem3)o2).getVideoId();
        } else if (o1 instanceof ClassMeeting && o2 instanceof ClassMeeting) {
            // Ascending by id.
            return ((ClassMeeting)o1).getId() - ((ClassMeeting)o2).getId();
        } else if (o1 instanceof LiveClass && o2 instanceof LiveClass) {
            // Ascending by id.
            return ((LiveClass)o1).getId() - ((LiveClass)o2).getId();
        } else {
            // Mixed-type pairs and types with no branch compare as equal, so a stable sort keeps
            // their order.
            return 0;
        }
    }
}
