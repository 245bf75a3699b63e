/*
 * Shows and edits the current beam's name, description and section interval, and saves each change
 * to the database. A change is committed when Enter is pressed in a field, or when another field
 * is touched, which first commits the field touched before it. The interval is shown divided by kX
 * and stored multiplied by kX. refreshView rewrites all three fields from curBeam after every
 * commit, on resume and at creation. The menu opens the settings screen, shows a demo notice for
 * copying, or deletes the beam after confirmation and reports that to the host activity through
 * OnBeamPropertyListener.
 */
package com.evbedor.abeamlite.edit

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.evbedor.abeamlite.ActivitiesBridge
import com.evbedor.abeamlite.Beam
import com.evbedor.abeamlite.R
import com.evbedor.abeamlite.calculate.BF
import com.evbedor.abeamlite.data.DatabaseManager
import com.evbedor.abeamlite.data.KTable
import com.evbedor.abeamlite.view.BeamListView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class BeamPropertyFragment : Fragment() {

    /**
     * Read once when the fragment is constructed; every edit below changes this same object and
     * saves it.
     */
    private var curBeam: Beam = ActivitiesBridge.getCurBeam()
    private var db: DatabaseManager = DatabaseManager.getInstance(activity)

    private lateinit var rootView: View
    private lateinit var mImageView: ImageView
    private lateinit var mAdView: AdView
    /**
     * Number of retries made after failed ad loads, capped at three in onAdFailedToLoad.
     */
    private var adCount: Int = 0

    private var mListener: OnBeamPropertyListener? = null
    private lateinit var txtBeamNo: EditText
    private lateinit var txtBeamDescription: EditText
    private lateinit var txtBeamInterval: EditText

    private lateinit var lblInterval: TextView
    /**
     * Field touched last; its text is committed when the next field is touched.
     */
    private var curEditText: EditText? = null

    /**
     * Acts only on the Enter key-down event. Empty text leaves the beam unchanged and unsaved, but
     * refreshView still puts the stored values back into the fields. Returning false lets the key
     * event continue to its default handling.
     */
    val onEditTextChanged = View.OnKeyListener(
            function = { view, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        val textView = view as EditText

                        if (textView.text.isNotEmpty()) {
                            if (textView === txtBeamNo)
                                curBeam.beamName = textView.text.toString()

                            else if (textView === txtBeamDescription)
                                curBeam.beamDescription = textView.text.toString()

                            else if (textView === txtBeamInterval)
                                // Typed values are scaled by kX: with kX 1000, typing 2.5 stores
                                // 2500. Unparsable text falls back to interval / kX, so
                                // multiplying by kX keeps the current value.
                                curBeam.interval = (textView.text.toString().toFloatOrNull()
                                        ?: (curBeam.interval / curBeam.kX)) * curBeam.kX

                            db.saveBeam(curBeam)
                        }
                        refreshView()
                    }
                }
                false
            }
    )

    /**
     * Runs on every touch event the field receives. It commits the previously touched field, then
     * empties the touched one and shows its old text as the hint. Returning false leaves the touch
     * to the EditText, so it still takes focus.
     */
    internal var onTouch: View.OnTouchListener = View.OnTouchListener(
            function = { v, _ ->
                if (curEditText != null) {
                    if ((curEditText as EditText).text.isNotEmpty()) {
                        if (curEditText === txtBeamNo)
                            curBeam.beamName = (curEditText as EditText).text.toString()

                        else if (curEditText === txtBeamDescription)
                            curBeam.beamDescription = (curEditText as EditText).text.toString()

                        else if (curEditText === txtBeamInterval) {
                            curBeam.interval = ((curEditText as EditText).text.toString().toFloatOrNull()
                                    ?: (curBeam.interval / curBeam.kX)) * curBeam.kX
                        }
                    }
                    // This save and refresh run whenever a previous field exists, even if its text
                    // was empty. They happen before the touched field is cleared below, so that
                    // field ends up empty with its old value as the hint.
                    db.saveBeam(curBeam)
                    refreshView()
                }

                curEditText = v as EditText

                v.hint = v.text
                v.setText("")

                false
            }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true)

        // The root view must exist before setTextView, and setTextView must run before
        // refreshView, because both fill in lateinit fields.
        rootView = inflater.inflate(R.layout.fragment_beam_property, container, false)

        /* ads */
        loadBannerAd(rootView)

        /* beam visualization */
        rootView.findViewById<BeamListView>(R.id.property_beamView).apply {
            // The drawing view shares the same beam object and database manager, so it reflects
            // saved edits.
            beam = curBeam
            dbManager = db
            drawMode = KTable.MODE_PROPERTY
            setBackgroundColor(Color.BLACK)

        }

        /* text view */
        setTextView()

        /* button */
        rootView.findViewById<Button>(R.id.property_btnSetting).apply {

            setOnClickListener {
                val intent = Intent(activity, BeamSetting::class.java)
                startActivity(intent)
            }
        }

        /* initiate value */
        refreshView()

        return rootView
    }

    /**
     * A local image is placed inside the AdView as a placeholder. It stays until an ad loads, and
     * tapping it opens a store page.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun loadBannerAd(rootView: View) {
        MobileAds.initialize(activity, "ca-app-pub-0000000000000000~0000000000")
        mAdView = rootView.findViewById(R.id.adView) as AdView
        mImageView = ImageView(activity).apply { setImageResource(R.drawable.banner320x50) }
        mImageView.scaleType = ImageView.ScaleType.FIT_CENTER
        mImageView.setOnTouchListener(
                { _, event ->
                    if (event.action != MotionEvent.ACTION_UP) return@setOnTouchListener true
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse("market://details?id=com.example.beamapp")
                    startActivity(i)
                    true
                }
        )

        mAdView.addView(mImageView)

        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // The loaded ad replaces the placeholder image.
                mAdView.removeView(mImageView)
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                if (errorCode != AdRequest.ERROR_CODE_NO_FILL) {
                    // A no-fill error stops at once. Other errors retry while adCount is 0, 1 or
                    // 2, so at most three extra requests are made over the fragment's life.
                    if (adCount < 3) {
                        adCount++
                        val adRequest = AdRequest.Builder().build()
                        mAdView.loadAd(adRequest)
                    }
                }
            }
        }

    }

    override fun onResume() {
        super.onResume()
        this.refreshView()
    }

    /**
     * Needs setTextView to have run. The interval is shown as interval / kX, the inverse of the
     * scaling applied on commit, and formatted by BF.arNumber with decX.
     */
    fun refreshView() {
        lblInterval.text = "Section Interval, (${curBeam.unitX})"
        txtBeamNo.setText(curBeam.beamName)
        txtBeamDescription.setText(curBeam.beamDescription)
        txtBeamInterval.setText(BF.arNumber(curBeam.interval.toDouble() / curBeam.kX.toDouble()
                , "", "", curBeam.decX
        ))
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.activity_beam_property, menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Always returns true, so every item is reported as handled, including those matched by no
     * branch.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.menu_beam_settings -> {
                val intent = Intent(activity, BeamSetting::class.java)
                startActivity(intent)
            }
            // Copying only shows a notice; onPropertyBeamCopy is not called here.
            R.id.menu_beam_copy -> {
                Toast.makeText(activity, "This is a demo version.\nTo create more beams please get full version.",
                        Toast.LENGTH_LONG).show()
            }
            R.id.menu_beam_delete -> {
                AlertDialog.Builder(activity)
                        .setMessage("Are you sure to delete this Beam (${curBeam.beamName}) ?")
                        .setTitle("Beam Delete")
                        .setCancelable(false)
                        .setPositiveButton("Yes", DialogInterface.OnClickListener
                        { _, _ ->
                            val name = curBeam.beamName
                            // The name is read before the delete so it can still be passed to the
                            // host afterwards.
                            db.deleteBeam(curBeam.beamID)

                            // mListener is null after onDetach, so it is fetched again from the
                            // activity. The cast throws if the activity does not implement the
                            // interface.
                            if (mListener == null) {
                                mListener = activity as OnBeamPropertyListener
                            }
                            mListener?.onPropertyBeamDeleted(name)

                        })
                        .setNegativeButton("No", DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.cancel() })
                        .show()
            }
            else -> {
            }
        }

        return true
    }

    /**
     * The same two listeners are attached to all three fields. They tell the fields apart by
     * reference identity, not by id.
     */
    fun setTextView() {
        lblInterval = rootView.findViewById(R.id.txtInterval)
        txtBeamNo = rootView.findViewById(R.id.property_beamName)
        txtBeamDescription = rootView.findViewById(R.id.property_beamDescription)
        txtBeamInterval = rootView.findViewById(R.id.property_interval)

        txtBeamNo.setOnKeyListener(onEditTextChanged)
        txtBeamDescription.setOnKeyListener(onEditTextChanged)
        txtBeamInterval.setOnKeyListener(onEditTextChanged)

        txtBeamNo.setOnTouchListener(onTouch)
        txtBeamDescription.setOnTouchListener(onTouch)
        txtBeamInterval.setOnTouchListener(onTouch)
    }

    /**
     * Attaching to an activity that does not implement OnBeamPropertyListener throws a
     * RuntimeException, so the deletion callback always has a target while the fragment is
     * attached.
     */
    override fun onAttach(context: Activity) {
        super.onAttach(context)

        if (context is OnBeamPropertyListener)
            mListener = context

        else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the reference means the fragment no longer holds on to the detached activity.
        mListener = null
    }

    /**
     * onPropertyBeamDeleted receives the deleted beam's name. This fragment never calls
     * onPropertyBeamCopy.
     */
    interface OnBeamPropertyListener {
        fun onPropertyBeamDeleted(beamName: String)
        fun onPropertyBeamCopy(beamID: String)
    }
}
