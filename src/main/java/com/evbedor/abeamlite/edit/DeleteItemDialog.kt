package com.evbedor.abeamlite.edit

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment

/**
 * Asks to confirm deleting the current support; mList holds [the page (the delete button's tag),
 * the number of supports]. A beam keeps at least two supports, so with two it only says so.
 */
class DeleteItemDialog : DialogFragment() {

    // kept in the arguments, so that the dialog made again when the screen is recreated has it too
    var mList: MutableList<Int>
        get() = arguments?.getIntegerArrayList("mList") ?: mutableListOf()
        set(value) {
            // The whole arguments bundle is replaced, so set mList before the dialog is shown.
            arguments = Bundle().apply { putIntegerArrayList("mList", ArrayList(value)) }
        }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        // mList needs both entries. With two supports or fewer only an OK message is shown.
        if (mList[1] <= 2) {
            builder.setMessage("A beam must have at least two supports.")
                    .setPositiveButton("OK") { di, _ -> di.dismiss() }
        } else {
            builder.setMessage("Confirm to delete the current support ?")
                    .setCancelable(false)
                    .setPositiveButton("Yes") { _, _ ->
                        // the page's fragment is shown under its mode as tag
                        (fragmentManager!!.findFragmentByTag(mList[0].toString()) as BeamSupportFragment).confirmDelete()
                    }
                    .setNegativeButton("No") { di, _ -> di.cancel() }
        }
        return builder.create()
    }
}
