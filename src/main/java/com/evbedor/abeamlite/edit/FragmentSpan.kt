/*
 * Edits the spans of the beam returned by ActivitiesBridge.getCurBeam(). One span is shown at a
 * time: its E and I, the positions of its left and right supports, their support types and their
 * spring constants. Values are stored in internal units and shown divided by the beam's k factors,
 * so typed input is multiplied back by the same factor. Every edit path (Enter/OK key, touching
 * another field, a spinner choice, tapping the beam drawing) writes through DatabaseManager,
 * reruns Calculation and redraws through setCurSpan and refreshView, all sharing curIndex and
 * curSpan. A banner ad with a placeholder image sits at the bottom.
 */
package com.evbedor.abeamlite.edit

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import com.evbedor.abeamlite.ActivitiesBridge
import com.evbedor.abeamlite.Beam
import com.evbedor.abeamlite.R
import com.evbedor.abeamlite.calculate.BF
import com.evbedor.abeamlite.calculate.Calculation
import com.evbedor.abeamlite.data.DatabaseManager
import com.evbedor.abeamlite.data.KTable
import com.evbedor.abeamlite.`object`.Span
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

import kotlinx.android.synthetic.main.activity_beam_span.*

class FragmentSpan : Fragment() {

    // Position of curSpan in spans; setCurSpan keeps it in range after the back and next buttons
    // step past either end.
    private var curIndex = 0
    // The last field touched; its text is saved when a different field is touched, so typing
    // without pressing Enter is not lost.
    private var curEditText: EditText? = null
    private var curBeam : Beam
    private val beamCal : Calculation
    private var spans : ArrayList<Span>
    private var isPaste = false
    // Makes the moment-of-inertia hint appear only once for each instance of this fragment.
    private var isToast = false

    // Handles both support spinners; any spinner other than spinnerLeft is treated as the right
    // one.
    val onSpinnerSelected = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parentView: AdapterView<*>, selectedItemView: View?, pos: Int, id: Long) {

            when {
                parentView.id == R.id.spinnerLeft -> {
                    val support = curSpan?.leftSupport()
                    // Writes only when the type really changes. refreshView calls setSelection,
                    // which can fire this listener, and an unchanged type then causes no database
                    // write or recalculation.
                    if (support != null && support.supportType != pos) {
                        support.supportType = pos
                        // A spring constant is kept only for spring supports. Any other type
                        // resets K to 0, so a stale stiffness does not carry over.
                        if (pos != KTable.SUPPORT_SPRING) {
                            support.supportK = 0f
                        }
                        dbManager.updateSupport(support)
                        updateSpan()
                    }
                }
                else -> {
                    val support = curSpan?.rightSupport()
                    if (support != null && support.supportType != pos) {
                        support.supportType = pos
                        if (pos != KTable.SUPPORT_SPRING) {
                            support.supportK = 0f
                        }
                        dbManager.updateSupport(support)
                        updateSpan()
                    }
                }
            }

        }

        override fun onNothingSelected(arg0: AdapterView<*>) {

        }
    }

    private var adCount = 0
    private lateinit var mAdView : AdView
    private lateinit var mImageView: ImageView

    // Fields are initialised in the order they are written, so curBeam is set here before beamCal
    // and spans use it, and dbManager is set after this block.
    init {
        curBeam = ActivitiesBridge.getCurBeam()
        beamCal = Calculation(this.activity, curBeam)
        spans = curBeam.spans
    }

    private var dbManager: DatabaseManager = DatabaseManager.getInstance(this.activity)

    internal var curSpan : Span? = null

    // Set-up runs here rather than in onCreateView because the synthetic view references need the
    // inflated view. Listeners are attached before the first span is shown. If startCalculation
    // returns false, curSpan stays null and the fields are never filled.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setBeamView()
        setNavigation()
        setSpinner()
        setEditText()

        if (beamCal.startCalculation()) {
            setCurSpan(0)
        }

    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.activity_beam_span, container, false)

        loadBannerAd(rootView)

        return rootView
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun loadBannerAd(rootView: View) {
        //Load ad..
        MobileAds.initialize(activity,
                "ca-app-pub-0000000000000000~0000000000")

        // The placeholder image is added inside the AdView itself. It fills the slot until an ad
        // arrives, and onAdLoaded then removes it.
        mAdView = rootView.findViewById(R.id.adView)

        mImageView = ImageView(activity)
        mImageView.setImageResource(R.drawable.banner320x50)
        mImageView.scaleType = ImageView.ScaleType.FIT_CENTER

        // Every touch is consumed, but only ACTION_UP opens the store page, so one tap opens it
        // once rather than on both down and up.
        mImageView.setOnTouchListener{ _, event ->
            if (event.action != MotionEvent.ACTION_UP) return@setOnTouchListener true
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=com.example.beamapp")
            startActivity(intent)
            true
        }

        mAdView.addView(mImageView)

        val adRequest = AdRequest.Builder()
                .build()
        mAdView.loadAd(adRequest)

        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {

                mAdView.removeView(mImageView)

            }

            override fun onAdFailedToLoad(errorCode: Int) {

                // A no-fill error is not retried. Other errors trigger up to three new requests in
                // total, because adCount is never reset while the fragment lives.
                if (errorCode != AdRequest.ERROR_CODE_NO_FILL) {
                    if (adCount < 3) {
                        adCount++
                        val adRequest = AdRequest.Builder().build()
                        mAdView.loadAd(adRequest)
                    }
                }
            }
        }
    }

    // Finds the span under a tap by turning each span's support positions into view x coordinates
    // (origin.x + supportX * beamScaleX). For example, with origin 40, scale 10 and supports at 0
    // and 5, the span covers x 40 to 90. The y coordinate is ignored. A tap exactly on a shared
    // support selects the earlier span, because of the break.
    private fun touchAt(x: Float, y: Float) {

        // These need curSpan to be set even when nothing is pasted.
        val spanE = curSpan!!.spanE * curBeam.kE
        val spanI = curSpan!!.spanI * curBeam.kI

        for (span in spans) {
            val origin = spanBeamLV.origin
            val leftSupport = span.leftSupport()
            val rightSupport = span.rightSupport()

            var left = origin.x + leftSupport.supportX * spanBeamLV.beamScaleX
            var right = origin.x + rightSupport.supportX * spanBeamLV.beamScaleX

            if (left <= x && x <= right) {
                if (isPaste) {
                    dbManager.updateSpan(curBeam.beamID, span.spanID, "span_e", spanE)
                    dbManager.updateSpan(curBeam.beamID, span.spanID, "span_i", spanI)
                }
                setCurSpan(spans.indexOf(span))
                break
            }
        }

        isPaste = false
    }

    // The order matters: the span is persisted, then the beam is recalculated, then curSpan is
    // read again from spans at curIndex and redisplayed.
    private fun updateSpan() {
        dbManager.updateSpan(curSpan)
        beamCal.startCalculation()
        setCurSpan(curIndex)
    }

    // Fills every field from curSpan, converting stored values to display units. For example, a
    // stored E of 200000 with kE 1000 is shown as 200, formatted with the beam's decimal count.
    // The support labels set here replace those written by setEditText.
    fun refreshView() {

        var leftSupport = curSpan!!.leftSupport()
        var rightSupport = curSpan!!.rightSupport()

        lblSpLeft.text = "Left support (" + leftSupport.supportNo + ")"
        lblSpRight.text = "Right support (" + rightSupport.supportNo + ")"

        lblSupportLocation.text = "Support Location (${curBeam.unitX})"
        lblSpringK.text = "Spring Constant, K (${curBeam.unitDistributed})"

        lblE.text = "E (${curBeam.unitE})"
        lblI.text = "I (${curBeam.unitI})"

        leftSupport = curSpan!!.leftSupport()
        rightSupport = curSpan!!.rightSupport()

        txtSpanNo.setText(curSpan!!.spanNo.toString())
        txtSpanE.setText(BF.arNumber(curSpan!!.spanE/curBeam.kE,"","",curBeam.decE))
        txtSpanI.setText(BF.arNumber(curSpan!!.spanI/curBeam.kI,"","",curBeam.decI))
        txtSpanLeft.setText(BF.arNumber(leftSupport.supportX/curBeam.kX,"","",curBeam.decX))
        txtSpanRight.setText(BF.arNumber(rightSupport.supportX/curBeam.kX,"","",curBeam.decX))
        txtKSpringLeft.setText(BF.arNumber(leftSupport.supportK/curBeam.kDistributed,"","",curBeam.decDistributed))
        txtKSpringRight.setText(BF.arNumber(rightSupport.supportK/curBeam.kDistributed,"","",curBeam.decDistributed))
        spinnerLeft.setSelection(leftSupport.supportType)
        spinnerRight.setSelection(rightSupport.supportType)

        // The spring constant can only be edited for spring supports (type 4)
        txtKSpringLeft.isEnabled = (leftSupport.supportType == KTable.SUPPORT_SPRING)
        txtKSpringRight.isEnabled = (rightSupport.supportType == KTable.SUPPORT_SPRING)

        // The drawing highlights whichever span it is given, so it must be updated before
        // invalidate.
        spanBeamLV.curSpan = curSpan
        spanBeamLV.invalidate()

    }

    internal var onKeyChanged = object : View.OnKeyListener {
        // Only ACTION_DOWN of the OK or Enter key commits a value. It returns true to consume that
        // key, and every other key returns false so the field still receives normal typing.
        override fun onKey(view: View, keyCode: Int, keyEvent: KeyEvent): Boolean {

            if (keyEvent.action == KeyEvent.ACTION_DOWN) {

                val editText = view as EditText

                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER /*OK button*/ || keyCode == KeyEvent.KEYCODE_ENTER /*Enter button*/) {
                    if (editText.text.isNotEmpty()) {

                        val txt = editText.text.toString()

                        when (editText) {
                            // Unparsable text falls back to the current value divided and then
                            // multiplied by kE, so the stored E stays as it was.
                            txtSpanE -> curSpan!!.spanE = (txt.toFloatOrNull()?:(curSpan!!.spanE/curBeam.kE))*curBeam.kE
                            txtSpanI -> curSpan!!.spanI = getIvalue(txt)
                            txtSpanLeft -> {
                                val leftSupport = curSpan!!.leftSupport()
                                val supportX = (txt.toFloatOrNull()?:(leftSupport.supportX/curBeam.kX))*curBeam.kX
                                // The first span's left support must stay at 0. A nonzero entry
                                // only shows a toast and saves nothing, and the following refresh
                                // puts the old value back in the field.
                                if (curIndex==0 && supportX !=0f) {
                                    Toast.makeText(this@FragmentSpan.activity,
                                            "The first support must be located at 0.00 ${curBeam.unitX}",
                                            Toast.LENGTH_LONG).show()
                                } else {
                                    leftSupport.supportX = supportX
                                    dbManager.updateSupport(leftSupport)
                                }
                            }
                            txtSpanRight -> {
                                val rightSupport = curSpan!!.rightSupport()
                                rightSupport.supportX = (txt.toFloatOrNull()?:(rightSupport.supportX/curBeam.kX))*curBeam.kX
                                dbManager.updateSupport(rightSupport)
                            }
                            txtKSpringLeft -> {
                                val leftSupport = curSpan!!.leftSupport()
                                leftSupport.supportK = (txt.toFloatOrNull()?:(leftSupport.supportK/curBeam.kDistributed))*curBeam.kDistributed
                                dbManager.updateSupport(leftSupport)
                            }
                            txtKSpringRight -> {
                                val rightSupport = curSpan!!.rightSupport()
                                rightSupport.supportK = (txt.toFloatOrNull()?:(rightSupport.supportK/curBeam.kDistributed))*curBeam.kDistributed
                                dbManager.updateSupport(rightSupport)
                            }
                        }
                    }
                    // This runs even when the field is empty, so Enter on a blank field just
                    // persists and redisplays the current span, restoring the shown value.
                    updateSpan()
                    val inputManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(editText.windowToken, 0)

                    return true
                }
            }
            return false
        }
    }

    // Clears the touched field for fresh input after saving whatever was typed into the previously
    // touched field. Returning false lets the EditText still handle the touch for focus and
    // cursor.
    internal var onTouch = View.OnTouchListener { view, _ ->

        view.performClick()

        //Save the curEditText first
        if (curEditText != null) {

            // An empty field is treated as "no change", so a field cleared by an earlier touch and
            // left blank saves nothing.
            if (curEditText!!.text.isNotEmpty()) {

                val txt = curEditText!!.text.toString()

                when (curEditText) {
                    txtSpanE -> curSpan!!.spanE = (txt.toFloatOrNull()?:(curSpan!!.spanE/curBeam.kE))*curBeam.kE
                    txtSpanI -> {
                        curSpan!!.spanI = getIvalue(txt)
                    }
                    txtSpanLeft -> {

                        val leftSupport = curSpan!!.leftSupport()
                        val supportX = (txt.toFloatOrNull()?:(leftSupport.supportX/curBeam.kX))*curBeam.kX
                        if (curIndex==0 && supportX !=0f) {
                            Toast.makeText(this@FragmentSpan.activity,
                                    "The first support must be located at 0.00 ${curBeam.unitX}",
                                    Toast.LENGTH_LONG).show()
                        } else {
                            leftSupport.supportX = supportX
                            dbManager.updateSupport(leftSupport)
                        }
                    }
                    txtSpanRight -> {
                        val rightSupport = curSpan!!.rightSupport()
                        rightSupport.supportX = (txt.toFloatOrNull()?:(rightSupport.supportX/curBeam.kX))*curBeam.kX
                        dbManager.updateSupport(rightSupport)
                    }
                    txtKSpringLeft -> {
                        val leftSupport = curSpan!!.leftSupport()
                        leftSupport.supportK = (txt.toFloatOrNull()?:(leftSupport.supportK/curBeam.kDistributed))*curBeam.kDistributed
                        dbManager.updateSupport(leftSupport)
                    }
                    txtKSpringRight -> {
                        val rightSupport = curSpan!!.rightSupport()
                        rightSupport.supportK = (txt.toFloatOrNull()?:(rightSupport.supportK/curBeam.kDistributed))*curBeam.kDistributed
                        dbManager.updateSupport(rightSupport)
                    }
                }

                updateSpan()
            }
        }

        val editText = view as EditText
        // The field is blank now, and it is only refilled the next time refreshView runs.
        editText.setText("")

        if (editText.id === R.id.txtSpanI && !isToast) {
            Toast.makeText(activity,"Moment of inertia can be input as\n  - absolute value.\n  - bxd format (ie. 12x20 where b = width, d = height)",Toast.LENGTH_LONG).show()
            isToast = true
        }
        curEditText = editText

        false
    }

    // Wraps the index around at both ends of the span list
    private fun setCurSpan(index: Int) {

        curIndex = index
        // For example, with three spans, index -1 becomes 2 and index 3 becomes 0. Only a step of
        // one past either end is corrected. An empty span list fails at spans[curIndex].
        if (curIndex < 0) curIndex = spans.lastIndex
        if (curIndex > spans.lastIndex) curIndex = 0
        curSpan = spans[curIndex]

        refreshView()
    }

    fun setEditText() {

        lblSpLeft.text = "Left support (${curBeam.unitX})"
        lblSpRight.text = "Right support (${curBeam.unitX})"
        lblE.text = "E (${curBeam.unitE})"
        lblI.text = "I (${curBeam.unitI})"

        txtSpanE.setOnKeyListener(onKeyChanged)
        txtSpanI.setOnKeyListener(onKeyChanged)
        txtSpanLeft.setOnKeyListener(onKeyChanged)
        txtSpanRight.setOnKeyListener(onKeyChanged)

        txtSpanE.setOnTouchListener(onTouch)
        txtSpanI.setOnTouchListener(onTouch)
        txtSpanLeft.setOnTouchListener(onTouch)
        txtSpanRight.setOnTouchListener(onTouch)

        txtKSpringLeft.setOnKeyListener(onKeyChanged)
        txtKSpringLeft.setOnTouchListener(onTouch)

        txtKSpringRight.setOnKeyListener(onKeyChanged)
        txtKSpringRight.setOnTouchListener(onTouch)

    }

    // Accepts either an absolute value or "bxd", giving b*d^3/12 for a rectangle
    private fun getIvalue(iText: String): Float {

        // Parses "12x20" as b = 12 and d = 20, giving 12 * 20^3 / 12 = 8000 before it is scaled by
        // kI. A side that is not a number, as in "12x", keeps the current spanI. Text with more
        // than one x, such as "1x2x3", goes to the absolute branch, fails to parse there and also
        // keeps the current value.
        val parts = iText.split("x")
        return if (parts.size == 2) {
            val b = parts[0].toFloatOrNull() ?: return curSpan!!.spanI
            val d = parts[1].toFloatOrNull() ?: return curSpan!!.spanI
            (b * d * d * d / 12f) * curBeam.kI
        }
        else (iText.toFloatOrNull()?:(curSpan!!.spanI/curBeam.kI))*curBeam.kI

    }


    private fun setBeamView() {
        spanBeamLV.drawMode = KTable.MODE_SPAN
        spanBeamLV.beam = curBeam
        spanBeamLV.dbManager = dbManager

        // Only ACTION_DOWN selects a span. Returning false leaves the rest of the gesture to the
        // view.
        spanBeamLV.setOnTouchListener { _, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    val x = motionEvent.x
                    val y = motionEvent.y
                    touchAt(x, y)
                }
            }
            false
        }
    }


    private fun setNavigation() {

        // Adds one support and one span, then recalculates. It reads spans again from curBeam
        // afterwards and selects the last span in the list.
        btnAddSpan.setOnClickListener {
            dbManager.addNewSupport(curBeam)
            dbManager.addNewSpan(curBeam)
            beamCal.startCalculation()
            spans = curBeam.spans
            setCurSpan(spans.size - 1)
        }

        btnDeleteSpan.setOnClickListener(SpanDeleteClickListener(this))

        btnBackSpan.setOnClickListener {
            // setCurSpan corrects the index when it steps below 0 or past the last span, so the
            // back and next buttons cycle through the spans.
            curIndex--
            setCurSpan(curIndex)
        }

        btnNextSpan.setOnClickListener {
            curIndex++
            setCurSpan(curIndex)
        }

    }


    // Removes the current span by deleting its left support, recalculates, reads spans again from
    // curBeam and returns to the first span, because the old index may no longer exist.
    fun confirmDelete() {
        dbManager.deleteSupport(curSpan!!.leftSupport())
        beamCal.startCalculation()
        spans = curBeam.spans
        setCurSpan(0)
    }

    private fun setSpinner() {
        val myResArray = resources.getStringArray(R.array.SupportTypes)
        // One adapter serves both spinners. An item's position is used directly as supportType,
        // both when storing a choice and in setSelection.
        val myResArrayAdapter = ArrayAdapter(activity, R.layout.abeam_spiner, R.id.txtSpinner, myResArray)
        spinnerLeft.adapter = myResArrayAdapter
        spinnerRight.adapter = myResArrayAdapter
        spinnerLeft.onItemSelectedListener = onSpinnerSelected
        spinnerRight.onItemSelectedListener = onSpinnerSelected

    }
}
