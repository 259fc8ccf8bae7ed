/*
 * Shows a borderless dialog with two or three buttons whose labels and result keys come from
 * serialized NamedValue arguments. newInstance stores the three values in the arguments bundle.
 * onCreateDialog reads them back into fields, and bindButtons then sets labels and click handlers
 * from those fields, so the arguments must be in place before the dialog is created. A tap sends
 * the chosen value's key to the listener set through setListener and then dismisses the dialog.
 * With no listener set, a tap only closes the dialog.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.utils.DebugLog

/**
 * Offers up to three choices. Each NamedValue's value is a button label, and its key is what the
 * listener receives when that button is tapped.
 */
class CustomButtonsDialog : DialogFragment() {

    // #region Fields
    private var listener: LoadListener? = null
    private var buttonOne: NamedValue? = null
    private var buttonTwo: NamedValue? = null
    private var buttonThree: NamedValue? = null
    // #endregion

    // #region Init
    companion object {

        /**
         * The keys ContentValues1 to ContentValues3 tie each argument to a button slot and must
         * match the keys read back in onCreateDialog.
         */
        @JvmStatic
        fun newInstance(
            buttonOne: NamedValue?,
            buttonTwo: NamedValue?,
            buttonThree: NamedValue?
        ): CustomButtonsDialog {
            val customButtonsDialog = CustomButtonsDialog()
            val args = Bundle()
            args.putSerializable("ContentValues1", buttonOne)
            args.putSerializable("ContentValues2", buttonTwo)
            args.putSerializable("ContentValues3", buttonThree)
            customButtonsDialog.arguments = args
            return customButtonsDialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(activity, R.style.Theme_Custom_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val root = View.inflate(activity, R.layout.custom_buttons_view, null)
        dialog.setContentView(root)

        val args = arguments
        if (args != null) {
            // The first two values must be passed non-null, because their casts are to a non-null
            // type. The third may be null.
            buttonOne = args.getSerializable("ContentValues1") as NamedValue
            buttonTwo = args.getSerializable("ContentValues2") as NamedValue
            buttonThree = args.getSerializable("ContentValues3") as NamedValue?
        }

        bindButtons(root)
        DebugLog.logInfo("DialogFragment", "CustomButtonsDialogFragment")
        return dialog
    }
    // #endregion

    // #region Lifecycle
    override fun onDestroyView() {
        super.onDestroyView()
    }
    // #endregion

    // #region Helpers
    private fun bindButtons(root: View) {
        val oneButton = root.findViewById<Button>(ViewIds.btn_one_field)
        val twoButton = root.findViewById<Button>(ViewIds.btn_two_field)
        val threeButton = root.findViewById<Button>(ViewIds.btn_three_field)

        // The value inside each of the first two NamedValues must also be a String, since a null
        // or non-String value makes these casts throw while the dialog is being built.
        val oneButtonName = buttonOne?.value as String
        val twoButtonName = buttonTwo?.value as String
        // The nullable cast lets the third value be absent, and TextUtils.isEmpty treats null and
        // "" alike, so newInstance(a, b, null) leaves only two visible buttons.
        val threeButtonName = buttonThree?.value as String?

        if (TextUtils.isEmpty(threeButtonName)) {
            threeButton.visibility = View.GONE
        }

        oneButton.text = oneButtonName
        twoButton.text = twoButtonName
        threeButton.text = threeButtonName

        // Each button reports the key of its own NamedValue and then closes the dialog.
        oneButton.setOnClickListener { notifyFirstChoice() }
        twoButton.setOnClickListener { notifySecondChoice() }
        threeButton.setOnClickListener { notifyThirdChoice() }
    }

    // #endregion

    // #region Interaction
    fun setListener(listener: LoadListener?) {
        // The listener is held only in this field and not in the arguments, so a recreated
        // instance has none until it is set again, and its taps only dismiss.
        this.listener = listener
    }

    private fun notifyFirstChoice() {
        listener?.onResult(buttonOne?.key)
        dismissIfShowing()
    }

    /**
     * This can only run while the third button is visible, that is, when buttonThree carries a
     * non-empty value.
     */
    private fun notifyThirdChoice() {
        listener?.onResult(buttonThree?.key)
        dismissIfShowing()
    }

    private fun notifySecondChoice() {
        listener?.onResult(buttonTwo?.key)
        dismissIfShowing()
    }

    /**
     * The null and isShowing checks let a second tap, or a tap after the dialog has closed, pass
     * without calling dismiss again.
     */
    private fun dismissIfShowing() {
        val dialog = dialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }
    // #endregion
}
