/*
 * Lets the user browse and edit the supports of the current beam: choose a support type, enter its
 * name, position, settlement and spring stiffness, add or delete supports, and tap a support in
 * the beam drawing to select it. onViewCreated wires the beam view, the type buttons, the
 * navigation buttons and the text fields, then loads the beam's supports and selects the last one.
 * Each edit writes into curSupport, saves it through db.updateSupport, reruns
 * beamCal.startCalculation and redraws through refreshView. Lengths and stiffness are shown
 * divided by the beam's kX or kDistributed factor and stored multiplied by it. A banner ad is
 * requested when the view is inflated, and a local image shows until an ad arrives.
 */
package com.evbedor.abeamlite.edit

import android.annotation.SuppressLint
import android.app.Activity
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
import android.widget.EditText
import android.widget.ImageView

import com.evbedor.abeamlite.ActivitiesBridge
import com.evbedor.abeamlite.Beam
import com.evbedor.abeamlite.R
import com.evbedor.abeamlite.calculate.BF
import com.evbedor.abeamlite.calculate.Calculation
import com.evbedor.abeamlite.data.DatabaseManager
import com.evbedor.abeamlite.data.KTable
import com.evbedor.abeamlite.`object`.Support
import com.evbedor.abeamlite.view.BeamListView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import kotlinx.android.synthetic.main.fragment_beam_support.*
import kotlin.math.abs

class BeamSupportFragment : Fragment() {

    /**
     * The beam and its calculation object are taken when the fragment is constructed, so every
     * support edited here belongs to that one beam.
     */
    private var curBeam: Beam = ActivitiesBridge.getCurBeam()
    private var db: DatabaseManager = DatabaseManager.getInstance(activity)
    private val beamCal = Calculation(activity, curBeam)
    /**
     * Set only by setCurSupport, which leaves it unset while the beam has no supports.
     */
    private lateinit var curSupport: Support

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setBeamView()

        setSupport()
        setNavigation()
        setEditText()

        // Supports are loaded after the listeners are wired, and setCurSupport needs this list to
        // pick and show a support.
        supports = curBeam.getSupports()
        setCurSupport(supports.size - 1)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_beam_support, container, false)

        loadBannerAd(view)

        return view
    }

    /**
     * Counts ad reload attempts. It is never reset, so one fragment instance retries at most three
     * times.
     */
    private var adCount = 0

    @SuppressLint("ClickableViewAccessibility")
    private fun loadBannerAd(rootView: View) {
        MobileAds.initialize(activity, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX")
        mAdView = rootView.findViewById(R.id.adView)

        // House banner shown until a real ad has loaded
        mImageView = ImageView(activity)
        mImageView.setImageResource(R.drawable.banner320x50)
        mImageView.scaleType = ImageView.ScaleType.FIT_CENTER
        // Every touch event is consumed so that the final ACTION_UP reaches this listener. Only
        // ACTION_UP opens the store page through an ACTION_VIEW intent.
        mImageView.setOnTouchListener { _, event ->
            if (event.action != MotionEvent.ACTION_UP) return@setOnTouchListener true
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=com.example.abeam")
            startActivity(intent)

            true
        }

        // The image sits inside the AdView as a placeholder, and onAdLoaded removes it.
        mAdView.addView(mImageView)
        val adRequest = AdRequest.Builder()
                .build()

        mAdView.loadAd(adRequest)

        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                mAdView.removeView(mImageView)
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // No-fill errors are not retried. Other errors trigger a new request until adCount
                // reaches 3, so four network failures in a row give three retries and then stop.
                if (errorCode != AdRequest.ERROR_CODE_NO_FILL && adCount < 3) {
                    adCount++

                    val adRequest = AdRequest.Builder()
                            .build()

                    mAdView.loadAd(adRequest)
                }
            }
        }
    }

    /**
     * A cached copy of curBeam.getSupports(). It is reloaded after each add or delete so that
     * indexes match the database.
     */
    private lateinit var supports: ArrayList<Support>
    private var curIndex: Int = 0

    /**
     * Persists before recalculating so the calculation and the redraw both see the new value.
     */
    private fun updateSupport() {
        db.updateSupport(curSupport)

        beamCal.startCalculation()
        refreshView()
    }

    private fun refreshView() {
        // The stored position is divided by kX and formatted with decX decimals by BF.arNumber.
        // For example, a supportX of 2000 with a kX of 1000 is shown as 2 in unitX.
        val supportXText = BF.arNumber(curSupport.supportX / curBeam.kX, "", "", curBeam.decX)
        txtSupportNo.setText(curSupport.supportNo)
        txtSupportX.setText(supportXText)

        // Settlement is editable only when the support allows it. Otherwise the field shows n/a
        // and is disabled, so it cannot be edited.
        if (curSupport.canSettlement()) {
            val curSettle = BF.arNumber(curSupport.settlement / curBeam.kX, "", "", curBeam.decX)
            txtSettlement.setText(curSettle)
            txtSettlement.isEnabled = true
        } else {
            txtSettlement.setText("n/a")
            txtSettlement.isEnabled = false
        }

        if (curSupport.supportType == KTable.SUPPORT_SPRING) {
            val curK = BF.arNumber(curSupport.supportK / curBeam.kDistributed, "", "", curBeam.decDistributed)
            txtSpringK.setText(curK)
            txtSpringK.isEnabled = true
        } else {
            txtSpringK.setText("n/a")
            txtSpringK.isEnabled = false
        }
        lblUnitX.text = curBeam.unitX
        lblUnitSettlement.text = curBeam.unitX
        lblUnitK.text = curBeam.unitDistributed

        support_beamView.curSupport = curSupport
        support_beamView.invalidate()

        refreshSupport(curSupport.supportType)
    }

    /**
     * Indexes wrap around. With 3 supports, index -1 selects index 2 and index 3 selects index 0.
     * Any negative index selects the last support.
     */
    private fun setCurSupport(index: Int) {
        if (supports.isEmpty()) return

        if (index < 0) {
            curIndex = supports.size - 1
        } else {
            curIndex = index
        }

        curIndex = if (curIndex > supports.size - 1) 0 else curIndex

        curSupport = supports[curIndex]

        refreshView()
    }

    private fun refreshSupport(supportType: Int) {
        // The button for the active type turns solid red, and the other buttons turn pale.
        btn_hinge.setBackgroundColor(Color.parseColor(if (supportType == KTable.SUPPORT_HINGE) "#ff0000" else "#ffd8d8"))
        btn_fixed.setBackgroundColor(Color.parseColor(if (supportType == KTable.SUPPORT_FIXED) "#ff0000" else "#ffd8d8"))
        btn_free.setBackgroundColor(Color.parseColor(if (supportType == KTable.SUPPORT_FREE) "#ff0000" else "#ffd8d8"))
        btn_gerber.setBackgroundColor(Color.parseColor(if (supportType == KTable.SUPPORT_GERBER) "#ff0000" else "#ffd8d8"))
        btn_spring.setBackgroundColor(Color.parseColor(if (supportType == KTable.SUPPORT_SPRING) "#ff0000" else "#ffd8d8"))

        // The label of the active type turns dark gray, and the other labels turn light gray.
        txtHinge?.setTextColor(if (supportType == KTable.SUPPORT_HINGE) Color.DKGRAY else Color.LTGRAY)
        txtFixed?.setTextColor(if (supportType == KTable.SUPPORT_FIXED) Color.DKGRAY else Color.LTGRAY)
        txtFree?.setTextColor(if (supportType == KTable.SUPPORT_FREE) Color.DKGRAY else Color.LTGRAY)
        txtGerber?.setTextColor(if (supportType == KTable.SUPPORT_GERBER) Color.DKGRAY else Color.LTGRAY)
        txtSpring?.setTextColor(if (supportType == KTable.SUPPORT_SPRING) Color.DKGRAY else Color.LTGRAY)
    }

    private fun setSupport() {
        btn_hinge.setOnClickListener(onSupportSelected)
        btn_fixed.setOnClickListener(onSupportSelected)
        btn_free.setOnClickListener(onSupportSelected)
        btn_gerber.setOnClickListener(onSupportSelected)
        btn_spring.setOnClickListener(onSupportSelected)
    }

    private fun setNavigation() {
        support_add.setOnClickListener(onSupportAddClicked)
        support_delete.setOnClickListener(onSupportDeletClicked)
        support_back.setOnClickListener {
            // Back and next step curIndex by one and let setCurSupport wrap it at either end.
            curIndex -= 1
            setCurSupport(curIndex)
        }

        support_next.setOnClickListener {
            curIndex += 1
            setCurSupport(curIndex)
        }
    }

    val onSupportSelected = View.OnClickListener {
        // The button's tag holds the numeric support type code, which refreshSupport compares
        // against the KTable constants.
        val type = Integer.parseInt(it.tag.toString())

        // The buttons are highlighted right away. updateSupport then saves the new type and
        // redraws them again through refreshView.
        refreshSupport(type)
        curSupport.supportType = type
        updateSupport()
    }

    val onSupportAddClicked = View.OnClickListener {
        // An empty beam gets a first hinge support named R1 at position 0. Otherwise a new support
        // and a new span are added together.
        if (supports.count() == 0)
            db.addSupport(curBeam, "R1", 0.0f, KTable.SUPPORT_HINGE)
        else {
            db.addNewSupport(curBeam)
            db.addNewSpan(curBeam)
        }
        beamCal.startCalculation()

        supports = curBeam.getSupports()
        // Selects the last support in the reloaded list.
        setCurSupport(supports.size - 1)
    }

    val onSupportDeletClicked = View.OnClickListener {
        supports = curBeam.getSupports()
        // The dialog receives the delete button's tag, parsed as an integer, and the current
        // support count. Opening the dialog does not delete anything; confirmDelete does.
        val tagList = mutableListOf(Integer.parseInt(support_delete.tag.toString()), supports.size)

        val dialog = DeleteItemDialog()
        dialog.mList = tagList
        dialog.show(fragmentManager!!, "delete_support")
    }

    fun confirmDelete() {
        // Deletes the selected support, recalculates, reloads the list and selects the last
        // remaining support.
        db.deleteSupport(curSupport)
        beamCal.startCalculation()

        supports = curBeam.getSupports()
        setCurSupport(supports.size - 1)
        refreshView()
    }

    /**
     * The last touched field, whose pending text onTouch commits when the next field is touched.
     */
    private var curEditText: EditText? = null

    /**
     * Acts only on the key-down of Enter. A non-numeric entry keeps the old value, because the
     * fallback divides by the factor and multiplies back. With kX 1000 and supportX 2000, the
     * input "abc" leaves 2000, while "3.5" stores 3500.
     */
    internal var editTextChanged = View.OnKeyListener { v, keyCode, event ->
        var aText: String

        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                val target = v as EditText

                if (target.text.isNotEmpty()) {
                    aText = target.text.toString()
                    when (target) {
                        txtSupportNo -> curSupport.supportNo = aText
                        txtSupportX -> {
                            curSupport.supportX = (aText.toFloatOrNull()
                                    ?: curSupport.supportX / curBeam.kX) * curBeam.kX

                        }
                        txtSettlement -> {
                            curSupport.settlement = (aText.toFloatOrNull()
                                    ?: curSupport.settlement / curBeam.kX) * curBeam.kX
                        }

                        txtSpringK -> {
                            curSupport.supportK = (aText.toFloatOrNull()
                                    ?: curSupport.supportK / curBeam.kDistributed) * curBeam.kDistributed
                        }
                    }

                    updateSupport()
                }

                // Runs even when the field was left empty, and refills the field that onTouch
                // cleared with the stored value.
                setCurSupport(curIndex)

                val imm = activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(target.windowToken, 0)

                // Consumes Enter so the EditText does not also handle it. Key-ups and other keys
                // return false and are handled as usual.
                return@OnKeyListener true
            }
        }

        false
    }

    // Commits the value of the previously edited field, then clears the touched one for input
    internal var onTouch = View.OnTouchListener { v, event ->
        var strValue: String? = null

        // Saves and recalculates whenever a field was touched before, even if that field was left
        // empty.
        if (curEditText != null) {
            if (curEditText!!.text.isNotEmpty()) {
                strValue = curEditText!!.text.toString()
                when (curEditText) {
                    txtSupportNo -> curSupport.supportNo = strValue
                    txtSupportX -> {
                        curSupport.supportX = (strValue.toFloatOrNull()
                                ?: curSupport.supportX / curBeam.kX) * curBeam.kX

                    }
                    txtSettlement -> {
                        curSupport.settlement = (strValue.toFloatOrNull()
                                ?: curSupport.settlement / curBeam.kX) * curBeam.kX
                    }
                    txtSpringK -> {
                        curSupport.supportK = (strValue.toFloatOrNull()
                                ?: curSupport.supportK / curBeam.kDistributed) * curBeam.kDistributed
                    }
                }
            }

            updateSupport()
        }

        val editText = v as EditText

        // The old value moves into the hint so it stays visible while the field is empty for new
        // input.
        editText.hint = editText.text
        editText.setText("")

        curEditText = editText

        // Returns false so the EditText still takes focus and opens the keyboard.
        false
    }

    private lateinit var mAdView: AdView
    private lateinit var mImageView: ImageView

    private fun setEditText() {
        txtSupportNo.setOnKeyListener(editTextChanged)
        txtSupportX.setOnKeyListener(editTextChanged)
        txtSettlement.setOnKeyListener(editTextChanged)
        txtSpringK.setOnKeyListener(editTextChanged)
        txtSupportNo.setOnTouchListener(onTouch)
        txtSupportX.setOnTouchListener(onTouch)
        txtSettlement.setOnTouchListener(onTouch)
        txtSpringK.setOnTouchListener(onTouch)
    }

    private fun setBeamView() {
        support_beamView.setBeam(curBeam)
        support_beamView.dbManager = db
        support_beamView.drawMode = KTable.MODE_SUPPORT
        support_beamView.setBackgroundColor(Color.BLACK)
        // A support's screen x is origin.x + supportX × beamScaleX. With origin.x 50, supportX 2
        // and beamScaleX 100, it sits at 250, so a tap at 265 selects it. Returns false so the
        // beam view still receives the touch.
        support_beamView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                val tapX = event.x

                val origin = support_beamView.origin
                for (support in supports) {
                    if (abs(origin.x + support.supportX * support_beamView.beamScaleX - tapX) <= 20) {
                        // Select the first support within 20 px of the tap
                        setCurSupport(supports.indexOf(support))
                        break
                    }
                }
            }
            false
        }
    }
}
