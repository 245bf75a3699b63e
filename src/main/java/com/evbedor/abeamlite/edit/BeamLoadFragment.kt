/*
 * Edits the loads of the current beam one at a time: text fields, load-type buttons and a span
 * spinner show the selected load, and a beam view draws it and lets the user pick another load by
 * touch. Setup in onViewCreated wires every listener first and only then reads loads from curBeam,
 * selecting the first load or showing blank fields. Each edit changes curLoad in place and then
 * calls updateLoad, which saves it through DatabaseManager, reruns Calculation and redraws. Stored
 * values are scaled by factors (k, kX, kPoint and others), so fields show each stored number
 * divided by its factor and multiply typed input back. A banner view with a clickable placeholder
 * image is also set up when the view is inflated.
 */
package com.evbedor.abeamlite.edit

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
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
import com.evbedor.abeamlite.`object`.Load
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import kotlinx.android.synthetic.main.fragment_beam_load.*
import kotlin.math.abs
import kotlin.math.min

class BeamLoadFragment : Fragment() {

    /**
     * The beam is taken from ActivitiesBridge when the fragment is constructed, and curBeam.loads
     * is the list this screen edits.
     */
    internal var curBeam: Beam = ActivitiesBridge.getCurBeam()
    internal lateinit var mAdView: AdView
    internal lateinit var mImageView: ImageView
    /**
     * Assigned in onViewCreated and reassigned from curBeam.loads after every add or delete, so it
     * follows the beam's current list.
     */
    internal lateinit var loads: ArrayList<Load>
    /**
     * Back and next may push this below zero or past the last index; setCurLoad wraps it back into
     * range.
     */
    private var curIndex = 0
    /**
     * The field touched most recently; onTouch commits its text to curLoad before moving focus to
     * another field.
     */
    private var curEditText: EditText? = null
    internal var curLoad: Load? = null
    /**
     * Counts retries after failed banner loads, so at most three extra requests are made.
     */
    private var adCount = 0
    internal var db: DatabaseManager
    private var beamCal: Calculation

    /**
     * Both the database manager and the calculation are built for curBeam at construction time.
     */
    init {
        db = DatabaseManager.getInstance(activity)
        beamCal = Calculation(activity, curBeam)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The setup calls run before loads is read; with no loads, refreshView blanks the fields and
     * hides the span spinner.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigation()
        setBeamView()
        setLoadButton()
        setEditText()
        setSpinner()
        loads = curBeam.loads
        if (loads.size > 0)
            setCurLoad(0)
        else
            refreshView()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_beam_load, container, false)
        // The banner is set up on the freshly inflated view by findViewById, before the view is
        // returned.
        loadBannerAd(view)
        return view
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun loadBannerAd(rootView: View) {
        MobileAds.initialize(activity, "ca-app-pub-0000000000000000~0000000000")
        //Init ad view
        mAdView = rootView.findViewById<View>(R.id.adView) as AdView
        //Create imageView showing a placeholder banner until the ad is loaded
        mImageView = ImageView(activity)
        mImageView.setImageResource(R.drawable.banner320x50)
        mImageView.scaleType = ImageView.ScaleType.FIT_CENTER
        //When Click to banner
        mImageView.setOnTouchListener { _, event ->
            if (event.action != MotionEvent.ACTION_UP) return@setOnTouchListener true
            // Only ACTION_UP gets this far; the listener returns true for every other action, so
            // one tap opens the store page once.
            val goToMarket = Intent(Intent.ACTION_VIEW)
            //Load link app abeam
            goToMarket.data = Uri.parse("market://details?id=com.example.abeam")
            startActivity(goToMarket)
            true
        }
        //Add placeholder image view to ad view
        mAdView.addView(mImageView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        //Remove the placeholder once the ad is loaded, retry a few times on error
        mAdView.adListener = object : AdListener() {
            // When a real ad arrives, the placeholder image is taken out of the banner view.
            override fun onAdLoaded() {
                mAdView.removeView(mImageView)
            }
            override fun onAdFailedToLoad(errorCode: Int) {
                // No-fill errors are not retried; other errors retry until adCount reaches 3.
                if (errorCode != AdRequest.ERROR_CODE_NO_FILL && adCount < 3) {
                    adCount++
                    mAdView.loadAd(AdRequest.Builder().build()) // load again.
                }
            }
        }
    }

    /**
     * Wraps the index: a negative index picks the last load and one past the end picks the first.
     * With 3 loads, back from 0 gives -1, so load 2; next from 2 gives 3, so load 0. With an empty
     * list nothing changes.
     */
    private fun setCurLoad(index: Int) {
        if (loads.size > 0) {
            curIndex = if (index >= 0) index else loads.lastIndex
            curIndex = if (curIndex > loads.lastIndex) 0 else curIndex
            curLoad = loads[curIndex]
            refreshView()
        }
    }

    /**
     * Shows curLoad, dividing each stored value by its factor: a loadValue of 2000 with k 1000
     * shows as 2, and an atLeft of 3000 with kX 1000 shows as 3.
     */
    private fun refreshView() {
        if (curLoad != null) {
            //refresh load
            lbl_load_value.text = StringBuilder().append("Value, (").append(curLoad!!.loadUnit()).append(')')
                .toString()
            // Both position labels show the beam's length unit.
            lbl_at_left.text = "from left, (" + curBeam.unitX + ")"
            lbl_at_right.text = "from right, (" + curBeam.unitX + ")"
            val loadValueText =
                BF.arNumber(curLoad!!.loadValue.toDouble() / curLoad!!.k.toDouble(), "", "", curLoad!!.loadDec())
            val atLeftText = BF.arNumber(curLoad!!.atLeft.toDouble() / curBeam.kX.toDouble(),
                "",
                "",
                curBeam.decX)
            val atRightText =
                BF.arNumber(curLoad!!.atRight.toDouble() / curBeam.kX.toDouble(), "", "", curBeam.decX)
            txt_load_no.setText(String.format("%s", curLoad?.loadNo))
            txt_load_value.setText(loadValueText)
            load_at_left.setText(atLeftText)
            load_at_right.setText(atRightText)
            // Span numbers are 1-based and spinner positions 0-based, so span 1 is position 0.
            load_atSpan.setSelection(curLoad!!.atSpan - 1)
            load_atSpan.visibility = View.VISIBLE
            refreshLoad(curLoad!!.loadType)
        } else {
            txt_load_no.setText("")
            txt_load_value.setText("")
            load_at_left.setText("")
            load_at_right.setText("")
            // INVISIBLE hides the spinner but keeps its space in the layout.
            load_atSpan.visibility = View.INVISIBLE
        }
        //reload beamView
        load_beamView.curLoad = curLoad
        load_beamView.invalidate()
    }

    /**
     * The order matters: the load is saved first, then the beam is recalculated, then the view is
     * redrawn from the new state.
     */
    private fun updateLoad() {
        //update load and refresh view
        db.updateLoad(curLoad)
        beamCal.startCalculation()
        refreshView()
    }

    /**
     * Back and next only step curIndex; setCurLoad does the wrapping and the refresh.
     */
    fun setNavigation() {
        load_back.setOnClickListener {
            curIndex--
            setCurLoad(curIndex)
        }
        load_add.setOnClickListener(onAddLoadClick)
        load_delete.setOnClickListener(onDeleteClick)
        load_next.setOnClickListener {
            curIndex++
            setCurLoad(curIndex)
        }
    }
    /**
     * Adds a point load of 1 in display units at mid-span: on span 1 as load number 1 when the
     * list is empty, else on the span after the current load's span, numbered one past the last
     * load. With a stored span length of 6000 and kX 1000, the length is 6, atLeft is 0.5 × 6 ×
     * 1000 = 3000 and atRight is (6 − 3) × 1000 = 3000.
     */
    val onAddLoadClick = View.OnClickListener {
        val curBeamID = curBeam.beamID
        val curSpanNo: Int
        val curLoadLength: Float
        val atLeft: Float
        var atRight = 0f
        val loadType: Int
        if (loads.size == 0) {
            curSpanNo = 1
            curLoadLength = db.getSpanLength(curBeamID, curSpanNo) / curBeam.kX
            loadType = KTable.LOAD_POINT
            val curLoadValue = 1f * curBeam.kPoint
            atLeft = 0.5f * curLoadLength * curBeam.kX
            atRight = (curLoadLength - atLeft / curBeam.kX) * curBeam.kX
            val newLoad = Load(curBeamID, 1, curSpanNo, loadType, curLoadValue, atLeft, atRight)
            // The object returned by addLoad is closed at once.
            db.addLoad(curBeam, newLoad).close()
        } else {
            val nextSpan = db.getNextSpan(curBeamID, curLoad!!.atSpan)
            curLoadLength = db.getSpanLength(curBeamID, nextSpan.spanNo) / curBeam.kX
            loadType = KTable.LOAD_POINT
            atLeft = 0.5f * curLoadLength * curBeam.kX
            val loadValue = 1f * curBeam.kPoint
            atRight = (curLoadLength - atLeft / curBeam.kX) * curBeam.kX
            val lastLoadNo = loads[loads.size - 1].loadNo
            val newLoad = Load(curBeamID, lastLoadNo + 1, nextSpan.spanNo, loadType, loadValue, atLeft, atRight)
            db.addLoad(curBeam, newLoad).close()
        }
        // After recalculating, the list is reread from the beam and its last entry is selected.
        beamCal.startCalculation()
        loads = curBeam.loads
        setCurLoad(loads.size - 1)
    }

    /**
     * Delete clicks go to a separate closure class that holds this fragment and calls back into
     * it, which is why confirmDelete is public.
     */
    val onDeleteClick: View.OnClickListener = BeamLoadFragmentOnDeleteClickClosure(this)

    /**
     * After deleting, the first remaining load is selected; with none left, curLoad is cleared so
     * refreshView shows blank fields.
     */
    fun confirmDelete() {
        db.deleteLoad(curLoad).close()
        beamCal.startCalculation()
        loads = curBeam.loads
        if (loads.size > 0)
            setCurLoad(0)
        else {
            curLoad = null
            refreshView()
        }
    }

    /**
     * The chosen type's button turns solid red with dark text, and the others turn pale with light
     * gray text.
     */
    private fun refreshLoad(loadType: Int) {
        btn_point.setBackgroundColor(Color.parseColor(if (loadType == KTable.LOAD_POINT) "#ff0000" else "#ffd8d8"))
        btn_uniform.setBackgroundColor(Color.parseColor(if (loadType == KTable.LOAD_UNIFORM) "#ff0000" else "#ffd8d8"))
        btn_triangle_right.setBackgroundColor(Color.parseColor(if (loadType == KTable.LOAD_TRIANGLE_R) "#ff0000" else "#ffd8d8"))
        btn_triangle_left.setBackgroundColor(Color.parseColor(if (loadType == KTable.LOAD_TRIANGLE_L) "#ff0000" else "#ffd8d8"))
        btn_moment.setBackgroundColor(Color.parseColor(if (loadType == KTable.LOAD_MOMENT) "#ff0000" else "#ffd8d8"))
        txt_point.setTextColor(if (loadType == KTable.LOAD_POINT) Color.DKGRAY else Color.LTGRAY)
        txt_uniform.setTextColor(if (loadType == KTable.LOAD_UNIFORM) Color.DKGRAY else Color.LTGRAY)
        txt_triangle_right.setTextColor(if (loadType == KTable.LOAD_TRIANGLE_R) Color.DKGRAY else Color.LTGRAY)
        txt_triangle_left.setTextColor(if (loadType == KTable.LOAD_TRIANGLE_L) Color.DKGRAY else Color.LTGRAY)
        txt_moment.setTextColor(if (loadType == KTable.LOAD_MOMENT) Color.DKGRAY else Color.LTGRAY)
    }

    /**
     * All four fields share one key listener and one touch listener, and both pick the field to
     * commit by its view id.
     */
    fun setEditText() {
        txt_load_no.setOnKeyListener(editTextChanged)
        txt_load_no.setOnTouchListener(onTouch)

        txt_load_value.setOnKeyListener(editTextChanged)
        txt_load_value.setOnTouchListener(onTouch)

        load_at_left.setOnKeyListener(editTextChanged)
        load_at_left.setOnTouchListener(onTouch)

        load_at_right.setOnKeyListener(editTextChanged)
        load_at_right.setOnTouchListener(onTouch)
    }

    /**
     * On an Enter or D-pad center key-down, this parses the field, writes it to curLoad, saves it,
     * and hides the keyboard. Text that does not parse falls back to the current value. Positions
     * are scaled by kX and capped at the span length: with a span length of 5000 and kX 1000,
     * typing 7 gives 7000, which is capped to 5000. For a concentrated load the other end becomes
     * 5000 − 5000 = 0.
     */
    internal var editTextChanged: View.OnKeyListener = View.OnKeyListener { v, keyCode, event ->
        if (event.action == KeyEvent.ACTION_DOWN) {
            val editText: EditText = v as EditText
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                    val txt = editText.text
                    if (txt.isNotEmpty()) {
                        // The span length is in stored units, so it is compared with values
                        // already multiplied by kX.
                        val loadLength = curLoad!!.span().spanLength()
                        when (editText.id) {
                            R.id.txt_load_no -> {
                                val value = txt_load_no.text.toString().toIntOrNull() ?: curLoad!!.loadNo
                                curLoad!!.loadNo = value
                            }
                            R.id.txt_load_value -> {
                                val k = curLoad!!.k
                                val value =
                                    txt_load_value.text.toString().toFloatOrNull() ?: curLoad!!.loadValue / k
                                curLoad!!.loadValue = value * k
                            }
                            R.id.load_at_left -> {
                                val kX = curBeam.kX
                                val value =
                                    (load_at_left.text.toString().toFloatOrNull() ?: (curLoad!!.atLeft / kX)) * kX
                                curLoad?.atLeft = min(loadLength, value)
                                if (curLoad!!.isConcentratedLoad) {
                                    curLoad?.atRight = loadLength - curLoad!!.atLeft
                                }
                            }
                            R.id.load_at_right -> {
                                val kX = curBeam.kX
                                val value =
                                    (load_at_right.text.toString().toFloatOrNull() ?: (curLoad!!.atRight / kX)) * kX
                                curLoad?.atRight = min(loadLength, value)
                                if (curLoad!!.isConcentratedLoad) {
                                    curLoad!!.atLeft = loadLength - curLoad!!.atRight
                                }
                            }
                        }
                    }
                    // Runs even when the field is empty, so refreshView refills it from curLoad.
                    updateLoad()
                    //hide keyboard
                    val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(editText.windowToken, 0)
                    true
                }
                else -> {
                    // Other keys return false, so the field handles them as normal typing.
                    false
                }
            }
        } else
            false
    }

    /**
     * A touch first commits the text of the field used before, saves it, and redraws. It then
     * clears the touched field and remembers it as curEditText. Its text is written only by the
     * next touch on a field or by Enter.
     */
    internal var onTouch: View.OnTouchListener = View.OnTouchListener { view, _ ->
        if (curEditText != null && curLoad != null) {
            // an untouched (still empty) field falls back to the current load values
            if (!curEditText?.text.isNullOrEmpty()) {
                // The same parse, cap and fill-in rules as the key listener apply here, keyed by
                // the previous field's id.
                val loadLength = curLoad!!.span().spanLength()
                when (curEditText?.id) {
                    R.id.txt_load_no -> {
                        val value = txt_load_no.text.toString().toIntOrNull() ?: curLoad!!.loadNo
                        curLoad!!.loadNo = value
                    }
                    R.id.txt_load_value -> {
                        val k = curLoad!!.k
                        val value =
                            txt_load_value.text.toString().toFloatOrNull() ?: curLoad!!.loadValue / k
                        curLoad!!.loadValue = value * k
                    }
                    R.id.load_at_left -> {
                        val kX = curBeam.kX
                        val value =
                            (load_at_left.text.toString().toFloatOrNull() ?: (curLoad!!.atLeft / kX)) * kX
                        curLoad?.atLeft = min(loadLength, value)
                        if (curLoad!!.isConcentratedLoad) {
                            curLoad?.atRight = loadLength - curLoad!!.atLeft
                        }
                    }
                    R.id.load_at_right -> {
                        val kX = curBeam.kX
                        val value =
                            (load_at_right.text.toString().toFloatOrNull() ?: (curLoad!!.atRight / kX)) * kX
                        curLoad?.atRight = min(loadLength, value)
                        if (curLoad!!.isConcentratedLoad) {
                            curLoad!!.atLeft = loadLength - curLoad!!.atRight
                        }
                    }
                }
            }
            // Runs even when the previous field was left empty, so refreshView restores the fields
            // from curLoad.
            updateLoad()
        }
        (view as EditText).setText("")
        // The cleared field becomes the one committed by the next touch.
        curEditText = view
        // With no loads, returning true consumes the touch so the field does not react, and a
        // toast explains why.
        if (loads.size == 0) {
            Toast.makeText(
                activity,
                "No current load to edit.\nPlease add new load first.",
                Toast.LENGTH_SHORT
            ).show()
            true
        } else
            false
    }

    /**
     * The beam view gets the beam, the database and load-drawing mode, so it can place and draw
     * loads.
     */
    fun setBeamView() {
        load_beamView.setBeam(curBeam)
        load_beamView.dbManager = db
        load_beamView.drawMode = KTable.MODE_LOAD
        load_beamView.setBackgroundColor(Color.BLACK)
        // The listener always returns false, so the view still gets its own touch handling; only
        // ACTION_DOWN hit-tests the loads.
        load_beamView.setOnTouchListener { _, motionEvent ->
            if (loads.size == 0)
                false
            else {
                when (motionEvent.action) {
                    MotionEvent.ACTION_DOWN -> {
                        touchAt(motionEvent.x, motionEvent.y)
                    }
                }
                false
            }
        }
    }

    /**
     * Builds a screen rectangle for each load except the current one and selects the first load
     * hit. Screen y grows downward, so raising a top edge means subtracting. For a point load,
     * left is the left support's x plus atLeft × scaleX minus 2 × supSize, and the box is 4 ×
     * supSize wide.
     */
    private fun touchAt(x: Float, y: Float) {
        val origin = load_beamView.origin
        val scaleX = load_beamView.scaleX
        val scaleY = load_beamView.scaleY
        for (load in loads) {
            // The current load is skipped, so only a different load can be selected by touch.
            if (load.loadID == curLoad!!.loadID)
                continue
            val loadH = load_beamView.getAdjustLoad(load)
            // Support positions from the database are in beam units, so they are scaled and offset
            // by the view's origin.
            val leftSupportX = origin.x + db.getLeftSupportX(curBeam.beamID, load.atSpan) * scaleX
            val rightSupportX = origin.x + db.getRightSupportX(curBeam.beamID, load.atSpan) * scaleX
            var loadLeft = leftSupportX
            var loadRight = rightSupportX
            var loadTop = origin.y - load_beamView.beamH
            var loadBottom = origin.y + load_beamView.beamH
            when (load.loadType) {
                KTable.LOAD_POINT -> {
                    loadLeft = leftSupportX + (load.atLeft * scaleX - 2 * load_beamView.supSize)
                    loadRight = 4 * load_beamView.supSize + loadLeft
                    loadTop -= load_beamView.loadH + 2 * load_beamView.supSize
                }
                KTable.LOAD_UNIFORM -> {
                    loadLeft += load.atLeft * scaleX
                    // atRight is measured back from the right support, so it moves the right edge
                    // inward.
                    loadRight -= load.atRight * scaleX
                    loadTop -= abs(load.loadValue) * scaleY
                }
                KTable.LOAD_TRIANGLE_R, KTable.LOAD_TRIANGLE_L -> {
                    loadLeft += load.atLeft * scaleX
                    loadRight -= load.atRight * scaleX
                    loadBottom -= scaleY * loadH
                    // Triangle boxes start loadH above the beam and rise by the load's absolute
                    // value, so negative loads still get a box.
                    loadTop -= (loadH + abs(load.loadValue)) * scaleY
                }
                KTable.LOAD_MOMENT -> {
                    loadLeft += load.atLeft * scaleX - load_beamView.loadH
                    loadRight = loadLeft + load_beamView.loadH
                    loadTop -= load_beamView.loadH
                    loadBottom += load_beamView.loadH
                }
            }
            // The edges count as hits.
            if (loadLeft <= x && x <= loadRight && loadBottom >= y && y >= loadTop) {
                // Selects the hit load by its index in loads; break stops at the first match.
                setCurLoad(loads.indexOf(load))
                break
            }
        }
    }
    /**
     * The button's tag holds the load type. The displayed magnitude is kept and rescaled to the
     * new type's factor: a loadValue of 3000 with k 1000 is 3, so switching to a distributed type
     * stores 3 × kDistributed. Point and moment loads keep atLeft if it lies strictly inside the
     * span, else move to mid-span, and set atRight to the rest of the span. Distributed types
     * cover the whole span, with both offsets 0.
     */
    val onLoadSelected = View.OnClickListener { button ->
        if (curLoad != null) {
            val loadType = button.tag.toString().toInt()
            refreshLoad(loadType)
            val spanLength = curLoad!!.span().spanLength()
            val curLoadValue = curLoad!!.loadValue
            val curProportLoad = curLoadValue / curLoad!!.k
            when (loadType) {
                KTable.LOAD_POINT -> {
                    if (!(curLoad!!.atLeft < spanLength && curLoad!!.atLeft > 0f))
                        curLoad!!.atLeft = spanLength / 2
                    curLoad?.atRight = spanLength - curLoad!!.atLeft
                    curLoad?.loadValue = curProportLoad * curBeam.kPoint
                }
                KTable.LOAD_UNIFORM, KTable.LOAD_TRIANGLE_R, KTable.LOAD_TRIANGLE_L -> {
                    curLoad?.atLeft = 0f
                    curLoad?.atRight = 0f
                    curLoad?.loadValue = curProportLoad * curBeam.kDistributed
                }
                KTable.LOAD_MOMENT -> {
                    if (!(curLoad!!.atLeft < spanLength && curLoad!!.atLeft > 0f))
                        curLoad!!.atLeft = spanLength / 2
                    curLoad?.atRight = spanLength - curLoad!!.atLeft
                    curLoad?.loadValue = curProportLoad * curBeam.kMoment
                }
            }
            // The type is set after the conversion above, which read k while the old type was
            // still set.
            curLoad!!.loadType = loadType
            updateLoad()
        }
    }

    fun setLoadButton() {
        btn_point.setOnClickListener(onLoadSelected)
        btn_uniform.setOnClickListener(onLoadSelected)
        btn_triangle_right.setOnClickListener(onLoadSelected)
        btn_triangle_left.setOnClickListener(onLoadSelected)
        btn_moment.setOnClickListener(onLoadSelected)
    }

    /**
     * The spinner lists spans in the order of curBeam.spans, so a spinner position indexes
     * straight into that list.
     */
    fun setSpinner() {
        val spans = curBeam.spans
        val spanList: ArrayList<String> = arrayListOf()
        for (span in spans)
            spanList.add("Span " + span.spanNo.toString())
        val spanAdapter =
            ArrayAdapter(activity, R.layout.abeam_spiner, R.id.txtSpinner, spanList)
        load_atSpan.adapter = spanAdapter
        load_atSpan.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?, view: View?,
                position: Int, id: Long
            ) {
                // Setting the selection from code in refreshView also fires this listener, so the
                // check saves only when the chosen span differs from the load's span.
                if (curLoad != null && curLoad?.atSpan != curBeam.spans[position].spanNo) {
                    curLoad?.atSpan = curBeam.spans[position].spanNo
                    updateLoad()
                }
            }
            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
    }
}
