/*
 * Shows a worksheet result summary and a two-column grid of learning videos, built from three
 * lists passed in the starting intent's extras. onCreate sets up the grid and its tap handling
 * first, then reads the lists, fills the five count labels and finally attaches the thumbnail
 * adapter. The tap handler reads learningVideos when the tap happens, so it only needs the list to
 * be loaded by then. Back navigation returns to AmIStudentTwoView instead of the default
 * behaviour.
 */
package com.britera.sucworld.views

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.models.AnswerSelection
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.GridSpacingItemDecoration
import com.britera.sucworld.views.customui.RecyclerItemClickListener
import com.britera.sucworld.views.customui.adapters.YoutubeThumbnailAdapter

class StudentsWorkSheetsTwoView : AppCompatActivity() {
    private var learningVideos: List<Any?>? = null
    private var totalQuestions: List<Any?>? = null
    private var selectedQuestions: List<Any?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.students_work_sheets_two_view)
        DebugLog.logInfo("Activity", "StudentsWorkSheetsTwoView")

        setupVideoList()

        val intent = intent.extras

        if (intent != null) {
            // When extras exist, all three keys must hold lists, because each cast is to a
            // non-null list type and a missing key fails here.
            learningVideos = intent.getSerializable("LearningVideosList") as MutableList<*>
            totalQuestions = intent.getSerializable("TotalQuestionsList") as MutableList<*>
            selectedQuestions = intent.getSerializable("QuestionsSelectedList") as MutableList<*>
        }

        //setup text views
        showQuestionStats()

        bindVideoAdapter()
    }


    private fun setupVideoList() {
        val viewManager = GridLayoutManager(this, 2)
        val spacingInPixels = AppUtils.dpToPx(this, 10)

        val listField = findViewById<RecyclerView>(ViewIds.learningVideosListField)
        listField.layoutManager = viewManager
        listField.addItemDecoration(GridSpacingItemDecoration(2, spacingInPixels, true))
        listField.setHasFixedSize(false)
        listField.itemAnimator = DefaultItemAnimator()

        listField.addOnItemTouchListener(
            RecyclerItemClickListener(
                this,
                listField,
                object :
                    RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(
                        view: View,
                        position: Int
                    ) {
                        // Positions come from the same learningVideos list the adapter shows, so a
                        // position maps to the tapped thumbnail; items that are not String are
                        // ignored.
                        val item = learningVideos?.get(position)
                        if (item is String) {
                            val intent = Intent(this@StudentsWorkSheetsTwoView, DemoVideoSelectedVideoPlayingView::class.java)
                            intent.putExtra("SelectedVideoCode", item)
                            startActivity(intent)
                        }
                    }

                    override fun onItemLongClick(
                        view: View,
                        position: Int
                    ) {
                    }
                })
        )
    }

    private fun bindVideoAdapter() {
        // The adapter is attached only when there is at least one video; with a null or empty list
        // the grid is left with no adapter.
        if ((learningVideos?.size ?: 0) > 0) {
            val adapter = YoutubeThumbnailAdapter(this, learningVideos)
            val listField = findViewById<RecyclerView>(ViewIds.learningVideosListField)
            listField.adapter = adapter
        }
    }

    private fun showQuestionStats() {
        val totalQuestions = totalQuestions?.size ?: 0
        val attempted = selectedQuestions?.size ?: 0
        val totalNos = "${getString(R.string.total)} $totalQuestions"
        val attemptedNos = "${getString(R.string.attempted)} $attempted"

        //right questions
        val rightQuestions = ArrayList<Any>()
        // Only AnswerSelection entries with isSelected set count as right; every other attempted
        // entry counts as wrong. For example, 10 total and 6 selected with 4 marked gives right 4,
        // wrong 2 and not attempted 4.
        selectedQuestions?.forEach {
            if (it is AnswerSelection && it.isSelected) {
                rightQuestions.add(it)
            }
        }

        val notAttempted = totalQuestions - attempted

        val rightNos = "${getString(R.string.right)} ${rightQuestions.size}"
        val wrongNos = "${getString(R.string.wrong)} ${attempted - rightQuestions.size}"
        val notAttemptedNos = "${getString(R.string.not_attempted)} $notAttempted"


        //set up text fields
        findViewById<TextView>(ViewIds.totalQuestionsField).text = totalNos
        findViewById<TextView>(ViewIds.attemptedQuestionsField).text = attemptedNos
        findViewById<TextView>(ViewIds.rightAnswersField).text = rightNos
        findViewById<TextView>(ViewIds.wrongQuestionsField).text = wrongNos
        findViewById<TextView>(ViewIds.unAttemptedQuestionsField).text = notAttemptedNos
    }

    /**
     * super is not called. With CLEAR_TOP, if an AmIStudentTwoView is already in the task, the
     * activities above it, this one included, are closed.
     */
    override fun onBackPressed() {
        val intent = Intent(this, AmIStudentTwoView::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }
}
