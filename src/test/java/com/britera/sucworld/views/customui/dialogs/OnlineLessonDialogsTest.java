/*
 * Exercises the create, edit and assignment dialogs of the online classes screens against the
 * requests logged by the standIn rule. Most tests arrange the operation's answer, open a screen
 * through open with class 7, subject 4 and chapter 11, and note the request count as before. They
 * then submit once with a field missing and once complete. The checks cover the alert or field
 * error, that nothing was sent, the exact request fields, and that confirming the success alert
 * closes the dialog. The helpers dialog, alert, ok, typeInRow and texts hold the shared lookups.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.models.Chapter;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.SubjectItem;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.SaOnlineClassesThreeView;
import com.britera.sucworld.views.SaOnlineClassesTwoView;
import com.britera.sucworld.views.SaOnlineExaminationsTwoView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The "create" dialogs of the online classes screens: chapters, videos and worksheets of a class subject. */
@RunWith(RobolectricTestRunner.class)
public class OnlineLessonDialogsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void watchRequests() {
        // Runs AppDriver.settle before each test body; it records nothing itself, since requests
        // are read from standIn.
        AppDriver.settle();
    }

    /** The extras that the previous online classes screen puts. */
    private <T extends Activity> T open(Class<T> type) {
        // ClassId 7, subject Id 4 and ChapterId 11 from these extras reappear as ClassId,
        // SubjectId and ChapterId in the requests the dialogs send.
        Gson gson = new Gson();
        Intent intent = new Intent().putExtra("OrganizationCode", "ORG1").putExtra("UniqueCode", "U1")
                .putExtra("role_id", "3").putExtra("OrganizationName", "Green School")
                .putExtra("SelectedClassDetails", gson.fromJson("{\"ClassId\":7,\"ClassName\":\"VII\"}", ClassDetails.class))
                .putExtra("SubjectDetails", gson.fromJson("{\"Id\":4,\"SubjectName\":\"Maths\"}", SubjectItem.class))
                .putExtra("ChapterModel", gson.fromJson("{\"ChapterId\":11,\"ChapterName\":\"Fractions\"}", Chapter.class));
        return AppDriver.open(type, intent);
    }

    /**
     * Finds the dialog by its class's full name in the support fragment manager, so every dialog
     * passed here must be shown with that tag.
     */
    private static Dialog dialog(Activity screen, int button, Class<?> type) {
        AppDriver.click(screen, button);
        return ((DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(type.getName())).getDialog();
    }

    /**
     * Reads the latest framework alert's message; callers settle first so the alert has been
     * shown.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Settling after the press lets any request made on confirmation land in the log before the
     * next count check.
     */
    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    /**
     * Only the first row of the rows container is filled; any later rows are left untouched.
     */
    private static void typeInRow(Dialog dialog, int rows, int field, String text) {
        ((EditText) ((ViewGroup) dialog.findViewById(rows)).getChildAt(0).findViewById(field)).setText(text);
    }

    @Test
    public void chaptersAreCreatedForTheSubjectAndTheListReloaded() throws Exception {
        standIn.answerStatus("OnlineEducationLessons", "success", "[{\"ChapterId\":11,\"ChapterName\":\"Fractions\"}]");
        Activity screen = open(SaOnlineClassesTwoView.class);
        // Requests from opening the screen come first; index before is the dialog's.
        int before = standIn.requests().size();
        Dialog dialog = dialog(screen, ViewIds.createChaptersBtnField, CreateChaptersDialog.class);
        // The dialog shows the subject name from the extras.
        assertTrue(AppDriver.texts(screen).toString(), texts(dialog).contains("Maths"));

        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        assertEquals("Chapter name cannot be empty", alert());
        // A refused create sends nothing.
        assertEquals(before, standIn.requests().size());

        // The spaces around the name are gone in the request, so the name is trimmed before
        // sending.
        typeInRow(dialog, ViewIds.chapters_list_layout_field, ViewIds.chapter_name_field, " Decimals ");
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        String sent = standIn.requests().get(before);
        // CreatedBy U1 comes from the UniqueCode extra.
        assertTrue(sent, sent.contains("{\"Mode\":\"CreateChapters\",\"OCODE\":\"ORG1\",\"ClassId\":7,\"SubjectId\":4,\"ChapterName\":\"Decimals\",\"CreatedBy\":\"U1\"}"));
        assertEquals("Chapters created successfully", alert());
        ok();
        // Confirming the success alert is what closes the create dialog.
        assertFalse(dialog.isShowing());
        // Two new requests: the create, and one made after the alert is confirmed.
        assertEquals(before + 2, standIn.requests().size());
    }

    @Test
    public void chaptersAnsweredAfterTheScreenTurnedAreSaved() throws Exception {
        standIn.answerStatus("OnlineEducationLessons", "success", "[{\"ChapterId\":11,\"ChapterName\":\"Fractions\"}]");
        Activity screen = open(SaOnlineClassesTwoView.class);
        int before = standIn.requests().size();
        Dialog dialog = dialog(screen, ViewIds.createChaptersBtnField, CreateChaptersDialog.class);
        typeInRow(dialog, ViewIds.chapters_list_layout_field, ViewIds.chapter_name_field, "Decimals");
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        // The screen turns before the answer comes.
        screen.recreate();
        // Settling only after recreate still finds the chapter request logged with the typed name.
        AppDriver.settle();
        assertTrue(standIn.requests().get(before).contains("\"ChapterName\":\"Decimals\""));
    }

    @Test
    public void videosNeedANameAndALinkAndAreCreatedForTheChapter() throws Exception {
        standIn.answerStatus("OnlineEducationVideos", "success", "[{\"VideoId\":21,\"VideoName\":\"Adding fractions\",\"VideoURL\":\"abc\"}]");
        Activity screen = open(SaOnlineClassesThreeView.class);
        int before = standIn.requests().size();
        Dialog dialog = dialog(screen, ViewIds.createVideosBtnField, CreateVideosDialog.class);

        // A name without a link is refused by this alert and sends nothing.
        typeInRow(dialog, ViewIds.videos_list_layout_field, ViewIds.video_name_field, "Halves");
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        assertEquals("Videos name cannot be empty", alert());
        assertEquals(before, standIn.requests().size());

        // The link goes into the same first row as the name.
        typeInRow(dialog, ViewIds.videos_list_layout_field, ViewIds.video_link_field, "https://video.example/halves");
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        String sent = standIn.requests().get(before);
        assertTrue(sent, sent.contains("\"Mode\":\"CreateVideos\",\"OCODE\":\"ORG1\",\"ClassId\":7,\"SubjectId\":4,\"ChapterId\":11,\"VideoName\":\"Halves\""));
        ok();
        assertFalse(dialog.isShowing());
        assertEquals(before + 2, standIn.requests().size());
    }

    @Test
    public void aWorksheetNeedsANameAndIsCreatedForTheChapter() throws Exception {
        standIn.answerStatus("OnlineEducationLessons", "success", "[{\"WorkSheetId\":31,\"WorkSheetName\":\"Test 1\"}]");
        Activity screen = open(SaOnlineExaminationsTwoView.class);
        int before = standIn.requests().size();
        Dialog dialog = dialog(screen, ViewIds.createWorkSheetsBtnField, CreateWorkSheetDialog.class);
        // The worksheet name is a plain field, so its check shows a field error rather than an
        // alert.
        EditText name = dialog.findViewById(ViewIds.work_sheet_name_field);

        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        assertEquals("Work sheet name cannot be empty", String.valueOf(name.getError()));
        name.setText("Test 2");
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        String sent = standIn.requests().get(before);
        // SubjectId and ChapterId come from the extras; WorkSheetName is the typed text.
        assertTrue(sent, sent.contains("\"Mode\":\"Worksheet\",\"OCODE\":\"ORG1\",\"ClassId\":7,\"SubjectId\":4,\"ChapterId\":11,\"WorkSheetName\":\"Test 2\""));
        ok();
        assertFalse(dialog.isShowing());
    }

    /**
     * Collects texts from the dialog window's decor view, because dialog views sit outside the
     * activity's hierarchy.
     */
    private static java.util.List<String> texts(Dialog dialog) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        AppDriver.collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }
    @Test
    public void aVideosAssignmentNeedsADueDateAndIsSent() throws Exception {
        standIn.answerStatus("OnlineEducationVideos", "success", "[{\"VideoId\":21,\"VideoName\":\"Adding fractions\",\"VideoURL\":\"abc\"}]");
        // A separate answer for the assignment post.
        standIn.answerStatus("VideosAssignments", "success", "Saved");
        FragmentActivity screen = open(SaOnlineClassesThreeView.class);
        android.support.v7.widget.RecyclerView videos = screen.findViewById(ViewIds.videosListField);
        videos.measure(0, 0);
        // Laid out by hand so the RecyclerView creates the first video's row.
        videos.layout(0, 0, 480, 800);
        videos.getChildAt(0).findViewById(ViewIds.give_assignment_date_field).performClick();
        AppDriver.settle();
        // Videos open DueAssignmentDateDialog, while worksheets open DueAssignmentDialog; both are
        // found under their class names.
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(DueAssignmentDateDialog.class.getName())).getDialog();
        int before = standIn.requests().size();

        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        assertEquals("Due assignment date cannot be empty", alert());
        // The date field opens DateRangePickerDialog under the tag "Date Picker", whose onDateSet
        // is then called directly.
        dialog.findViewById(ViewIds.due_assignment_date_layout_field).performClick();
        AppDriver.settle();
        ((DateRangePickerDialog) screen.getSupportFragmentManager().findFragmentByTag("Date Picker")).onDateSet(null, 2030, 2, 10);
        // onDateSet takes a zero-based month, so 2030, 2, 10 is 10 March 2030, shown day first as
        // 10/03/2030.
        assertTrue(texts(dialog).toString(), texts(dialog).contains("10/03/2030"));
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        String sent = standIn.requests().get(before);
        // VideoId 21 comes from the tapped row; the class, subject and chapter come from the
        // extras.
        assertTrue(sent, sent.contains("\"Mode\":\"CreateVideosAssignments\",\"VideoId\":21,\"OCODE\":\"ORG1\",\"ClassId\":7,\"SubjectId\":4,\"ChapterId\":11"));
        assertEquals("Due assignment date submitted successfully", alert());
    }
    @Test
    public void aWorksheetQuestionIsAddedWithItsCorrectAnswer() throws Exception {
        standIn.answerStatus("OnlineEducationLessons", "success", "[{\"Id\":51,\"Question\":\"1/2 + 1/4?\",\"CorrectAnswer\":\"3/4\"}]");
        Gson gson = new Gson();
        // Built by hand to add WorkSheetDetails with WorkSheetId 31, which the question request
        // carries; role_id and OrganizationName are left out.
        Intent intent = new Intent().putExtra("OrganizationCode", "ORG1").putExtra("UniqueCode", "U1")
                .putExtra("SelectedClassDetails", gson.fromJson("{\"ClassId\":7,\"ClassName\":\"VII\"}", ClassDetails.class))
                .putExtra("SubjectDetails", gson.fromJson("{\"Id\":4,\"SubjectName\":\"Maths\"}", SubjectItem.class))
                .putExtra("ChapterModel", gson.fromJson("{\"ChapterId\":11,\"ChapterName\":\"Fractions\"}", Chapter.class))
                .putExtra("WorkSheetDetails", gson.fromJson("{\"WorkSheetId\":31,\"WorkSheetName\":\"Test 1\"}", com.britera.sucworld.models.WorksheetDetail.class));
        Activity screen = AppDriver.open(com.britera.sucworld.views.SaOnlineExaminationsThreeView.class, intent);
        int before = standIn.requests().size();
        Dialog dialog = dialog(screen, ViewIds.addQuestionsBtnField, AddQuestionDialog.class);
        // The two arrays pair up by index: the question, then options one to four.
        String[] fields = {"1/3 + 1/3?", "1/3", "2/6", "2/3", "1"};
        int[] ids = {ViewIds.question_field, ViewIds.answer_one_field, ViewIds.answer_two_field, ViewIds.answer_three_field, ViewIds.answer_four_field};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) dialog.findViewById(ids[i])).setText(fields[i]);
        }
        android.widget.Spinner answer = dialog.findViewById(ViewIds.correct_answer_spinner_field);
        // A person picks the third option from the spinner's list.
        answer.getOnItemSelectedListener().onItemSelected(answer, new android.view.View(screen), 3, 3);
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        String sent = standIn.requests().get(before);
        // CorrectAnswer is "2/3" with its slash escaped, the text typed into the third option,
        // picked at position 3.
        assertTrue(sent, sent.contains("\"Mode\":\"QuestionPaper\"") && sent.contains("\"WorkSheetId\":31") && sent.contains("\"CorrectAnswer\":\"2\\/3\""));
        ok();
        assertFalse(dialog.isShowing());
        // The question post, plus one request after confirming.
        assertEquals(before + 2, standIn.requests().size());
    }
    @Test
    public void aVideoLongPressedIsRenamedAndItsRowUpdated() throws Exception {
        standIn.answerStatus("OnlineEducationVideos", "success", "[{\"VideoId\":21,\"VideoName\":\"Adding fractions\",\"VideoURL\":\"abc\"}]");
        FragmentActivity screen = open(SaOnlineClassesThreeView.class);
        android.support.v7.widget.RecyclerView videos = screen.findViewById(ViewIds.videosListField);
        videos.measure(0, 0);
        videos.layout(0, 0, 480, 800);
        long now = android.os.SystemClock.uptimeMillis();
        // A down event with no up, at point 5,5 near the list's top-left, where the first row
        // lies.
        videos.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Holding the press for a second outlasts the long-press timeout, so the row's long-press
        // handling runs.
        AppDriver.wait(java.time.Duration.ofSeconds(1));
        // EditOrDeleteDialogFragment is a framework DialogFragment, so the framework manager's
        // pending show is executed before the lookup.
        screen.getFragmentManager().executePendingTransactions();
        ((android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag(EditOrDeleteDialogFragment.class.getName()))
                .getDialog().findViewById(ViewIds.edit_btn_field).performClick();
        AppDriver.settle();
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(EditVideoDialog.class.getName())).getDialog();
        EditText name = dialog.findViewById(ViewIds.video_name_field);
        // The edit dialog opens with the row's current name.
        assertEquals("Adding fractions", name.getText().toString());
        int before = standIn.requests().size();

        name.setText("Adding halves");
        dialog.findViewById(ViewIds.update_btn_field).performClick();
        AppDriver.settle();
        String sent = standIn.requests().get(before);
        // The unchanged VideoURL abc and CreatedBy U1 are sent along with the new name.
        assertTrue(sent, sent.contains("{\"Mode\":\"EditVideo\",\"VideoId\":21,\"VideoName\":\"Adding halves\",\"VideoURL\":\"abc\",\"CreatedBy\":\"U1\"}"));
        ok();
        assertFalse(dialog.isShowing());
        // The row on screen shows the new name once the alert is confirmed.
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("Adding halves"));
    }
    @Test
    public void aWorksheetAssignmentNeedsADateAndADurationAndIsSent() throws Exception {
        standIn.answerStatus("OnlineEducationLessons", "success", "[{\"WorkSheetId\":31,\"WorkSheetName\":\"Test 1\"}]");
        FragmentActivity screen = open(SaOnlineExaminationsTwoView.class);
        android.support.v7.widget.RecyclerView sheets = screen.findViewById(ViewIds.worksheetsListField);
        sheets.measure(0, 0);
        sheets.layout(0, 0, 480, 800);
        sheets.getChildAt(0).findViewById(ViewIds.give_assignment_date_field).performClick();
        AppDriver.settle();
        // The worksheet's assignment dialog also asks for a duration, which the video one does
        // not.
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(DueAssignmentDialog.class.getName())).getDialog();
        int before = standIn.requests().size();

        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        assertEquals("Due assignment date cannot be empty", alert());
        dialog.findViewById(ViewIds.due_assignment_date_layout_field).performClick();
        AppDriver.settle();
        ((DateRangePickerDialog) screen.getSupportFragmentManager().findFragmentByTag("Date Picker")).onDateSet(null, 2030, 2, 10);
        // With a date set, the submit stops at the empty duration field instead.
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        EditText duration = dialog.findViewById(ViewIds.duration_in_minutes_field);
        assertEquals("Duration in minutes cannot be empty", String.valueOf(duration.getError()));
        assertEquals(before, standIn.requests().size());

        duration.setText("45");
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        String sent = standIn.requests().get(before);
        // Duration is sent as the string "45", and SubjectName Maths comes from the extras.
        assertTrue(sent, sent.contains("\"Mode\":\"WorkSheetAssignment\",\"OCODE\":\"ORG1\"") && sent.contains("\"ClassId\":7,\"SubjectId\":4,\"SubjectName\":\"Maths\",\"ChapterId\":11")
                && sent.contains("\"WorkSheetId\":31") && sent.contains("\"Duration\":\"45\""));
        assertEquals("Due assignment date submitted successfully", alert());
    }
    @Test
    public void aLiveClassNeedsADateAndATimeAndIsScheduled() throws Exception {
        standIn.answerStatus("OnlineEducationVideos", "success", "[{\"VideoId\":21,\"VideoName\":\"Adding fractions\",\"VideoURL\":\"abc\"}]");
        // The live class post has its own answer.
        standIn.answerStatus("OnlineEducationLiveClasses", "success", "Saved");
        FragmentActivity screen = open(SaOnlineClassesThreeView.class);
        android.support.v7.widget.RecyclerView videos = screen.findViewById(ViewIds.videosListField);
        videos.measure(0, 0);
        videos.layout(0, 0, 480, 800);
        videos.getChildAt(0).findViewById(ViewIds.live_classes_btn_field).performClick();
        AppDriver.settle();
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(OnlineLiveClassDialog.class.getName())).getDialog();
        int before = standIn.requests().size();

        dialog.findViewById(ViewIds.due_assignment_date_layout_field).performClick();
        AppDriver.settle();
        ((DateRangePickerDialog) screen.getSupportFragmentManager().findFragmentByTag("Date Picker")).onDateSet(null, 2030, 2, 10);
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        // With a date but no time, the submit is refused with this alert.
        assertEquals("Due assignment time cannot be empty", alert());
        assertEquals(before, standIn.requests().size());
        dialog.findViewById(ViewIds.due_assignment_time_layout_field).performClick();
        AppDriver.settle();
        ((TimePickerFragment) screen.getSupportFragmentManager().findFragmentByTag("Time Picker")).onTimeSet(null, 10, 30);

        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        String sent = standIn.requests().get(before);
        // The deadline writes the date month first: 03/10/2030 for month index 2 and day 10, then
        // the time 10:30 from onTimeSet(10, 30), with its slashes escaped in the body.
        assertTrue(sent, sent.contains("\"Mode\":\"CreateOnlineEducationLiveClasses\",\"VideoId\":21,\"OCODE\":\"ORG1\",\"ClassId\":7,\"SubjectId\":4,\"ChapterId\":11,\"DeadlineDate\":\"03\\/10\\/2030 10:30"));
        assertEquals("Live class scheduled successfully", alert());
    }
    @Test
    public void aStudentsDoubtIsAnsweredAndTheDoubtsReloaded() throws Exception {
        // Status 1 arrives with the doubt; the answer request sends Status 2 for the same ID 5.
        standIn.answerStatus("VideoQuestion", "success", "[{\"ID\":5,\"StudentName\":\"Asha\",\"Question\":\"Why invert?\",\"Status\":1}]");
        // As SaOnlineClassesThreeView opens a video's doubts.
        FragmentActivity screen = AppDriver.open(com.britera.sucworld.views.SaOnlineAssignmentsDoubtsView.class,
                new Intent().putExtra("UniqueCode", "U1").putExtra("VideoDetails", 21));
        android.support.v7.widget.RecyclerView doubts = screen.findViewById(ViewIds.questionsListField);
        doubts.measure(0, 0);
        // Laid out by hand, like the video lists, so the first doubt's row exists.
        doubts.layout(0, 0, 480, 800);
        // The same id names the row's answer button and the dialog's answer box; each lookup is
        // scoped to its own view.
        doubts.getChildAt(0).findViewById(ViewIds.answer_field).performClick();
        AppDriver.settle();
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(CreateOnlineDoubtsAnswerDialog.class.getName())).getDialog();
        // The dialog shows the student's question from the row.
        assertTrue(texts(dialog).toString(), texts(dialog).contains("Why invert?"));
        int before = standIn.requests().size();

        EditText answer = dialog.findViewById(ViewIds.answer_field);
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        assertEquals("Answer cannot be empty", String.valueOf(answer.getError()));
        answer.setText("Dividing is multiplying by the reciprocal");
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        String sent = standIn.requests().get(before);
        // The request carries the teacher from UniqueCode and the typed answer.
        assertTrue(sent, sent.contains("\"Mode\":\"AnswerUpdate\"") && sent.contains("\"TeacherID\":\"U1\",\"Answer\":\"Dividing is multiplying by the reciprocal\"")
                && sent.contains("\"Status\":2,\"ID\":5"));
        ok();
        assertFalse(dialog.isShowing());
        // One more request follows the answer once the alert is confirmed.
        assertEquals(before + 2, standIn.requests().size());
    }
    @Test
    public void aStudentsDoubtNeedsTextAndIsAskedAboutTheLesson() throws Exception {
        standIn.answerStatus("VideoQuestion", "success", "[{\"ID\":1,\"StudentName\":\"Asha\",\"Question\":\"Why invert the divisor?\",\"Answer\":\"Because...\"}]");
        // As PsOnlineAssignmentsView.openDoubtsActivity opens a lesson's doubts.
        FragmentActivity screen = AppDriver.open(com.britera.sucworld.views.PsOnlineAssignmentsDoubtsView.class,
                new Intent().putExtra("UniqueCode", "S1").putExtra("VideoDetails", Integer.valueOf(31)));
        int before = standIn.requests().size();
        Dialog dialog = dialog(screen, ViewIds.askYourDoubtsBtnField, CreateQuestionDialog.class);
        EditText question = dialog.findViewById(ViewIds.question_field);

        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        assertEquals("Question cannot be empty", String.valueOf(question.getError()));
        question.setText("Can the divisor be zero?");
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        String sent = standIn.requests().get(before);
        // Scode S1 is the UniqueCode extra and VideoID 31 the VideoDetails extra; StudentName goes
        // out empty.
        assertTrue(sent, sent.contains("\"Mode\":\"CreateVideoQuestion\",\"Scode\":\"S1\",\"VideoID\":31,\"StudentName\":\"\",\"Question\":\"Can the divisor be zero?\""));
        assertEquals("Question submitted successfully", alert());
        ok();
        assertFalse(dialog.isShowing());
        // Two new requests: the question, and one made after confirming.
        assertEquals(before + 2, standIn.requests().size());
    }
}
