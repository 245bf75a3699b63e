package com.evbedor.abeamlite.edit

import android.app.AlertDialog
import android.view.View
import android.widget.Toast

/**
 * Listener for delete button. Displays confirmation message before asking
 * fragment to do actual deleting.
 * Also shows toast message if no load to delete
 */
class BeamLoadFragmentOnDeleteClickClosure(private val fragment: BeamLoadFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (fragment.curLoad != null) {
            val builder = AlertDialog.Builder(fragment.activity)
            builder.setMessage("Confirm to delete this load (" + fragment.curLoad?.loadNo + ") ?")
                    .setCancelable(false).setPositiveButton("Yes") { _, _ -> fragment.confirmDelete() }
                    .setNegativeButton("No") { di, _ -> di.cancel() }.show()
        } else {
            Toast.makeText(fragment.activity, "No current load to be deleted.", Toast.LENGTH_SHORT).show()
        }
    }

}
