package com.evbedor.abeamlite.edit

import android.app.AlertDialog
import android.view.View
import android.widget.Toast

/**
 * Listener for the span delete button. Displays confirmation message before asking
 * fragment to do actual deleting; a beam with one span keeps it.
 */
class SpanDeleteClickListener(private val fragment: FragmentSpan) : View.OnClickListener {
    override fun onClick(view: View?) {
        val span = fragment.curSpan ?: return
        if (span.beam.spans.size > 1) {
            AlertDialog.Builder(fragment.activity)
                    .setMessage("Confirm to delete this span (" + span.spanNo + ") ?")
                    .setCancelable(false).setPositiveButton("Yes") { _, _ -> fragment.confirmDelete() }
                    .setNegativeButton("No") { di, _ -> di.cancel() }.show()
        } else {
            Toast.makeText(fragment.activity, "A beam must have at least one span.", Toast.LENGTH_SHORT).show()
        }
    }
}
