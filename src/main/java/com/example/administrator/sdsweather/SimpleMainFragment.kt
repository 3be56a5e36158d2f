/*
 * Loads the user's crops and fills the crop Spinner. When a different crop is chosen, it shows
 * that crop's name and picture and asks for the live weather at the lon and lat resources. The
 * crop and live replies go to CropTypeObserver and LiveApiObserver together with this fragment.
 * The chosen crop is kept in selectCropId, and the Spinner listener compares against it. With no
 * crops, AddCropActivity is started for a result, and RESULT_OK reloads the list. Speech goes
 * through the host MainActivity.
 */
package com.example.administrator.sdsweather

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.example.administrator.sdsweather.appliction.MyApp
import com.example.administrator.sdsweather.customview.MarqueeTextView
import com.example.administrator.sdsweather.customview.RainView.DynamicWeatherView
import com.example.administrator.sdsweather.main.two.fuwuchanpin.entity.Return
import com.example.administrator.sdsweather.model.CropTypeEnt
import com.example.administrator.sdsweather.util.SimpleHUD
import io.reactivex.disposables.CompositeDisposable

/**
 * The main screen: the chosen crop and the live weather at the field.
 */
class SimpleMainFragment : Fragment() {
    /**
     * Holds only the picture loads from setCropText. onDestroyView clears it, so a picture
     * arriving after the view is gone is not set.
     */
    val compositeDisposable = CompositeDisposable()
    /** The crops last received. */
    var myCropList: List<CropTypeEnt.Crop>? = null
    /** The chosen crop's id, -1 until a crop is chosen. */
    var selectCropId = -1
    /** The spoken summary of the live weather. */
    var playText = ""
    /** True until the welcome has been spoken. */
    var firstLoding = true
    var mMainActivity: MainActivity? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // as? leaves this null under any other host, and oldManVoicePlay then does nothing.
        mMainActivity = context as? MainActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_main, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getCropType()
    }

    override fun onDestroyView() {
        compositeDisposable.clear()
        super.onDestroyView()
    }

    /**
     * Throws if called while the fragment has no view, that is, before onCreateView or after
     * onDestroyView.
     */
    fun requireView(): View = view!!

    private fun getCropType() {
        SimpleHUD.showLoadingMessage(activity, "正在加载")
        MyApp.api.getCropType(MyApp.Userid).observeOn(MyApp.mainThread).subscribe(CropTypeObserver(this))
    }

    fun setCropText(name: String, imagePath: String) {
        requireView().findViewById<TextView>(R.id.cropNameTv).text = name
        // map comes before observeOn, so the stream is decoded on the thread that delivers the
        // response, and only setImageBitmap runs on the main thread.
        compositeDisposable.add(MyApp.api.getImage(imagePath).map { BitmapFactory.decodeStream(it.byteStream()) }
                .observeOn(MyApp.mainThread)
                .subscribe({ requireView().findViewById<ImageView>(R.id.cropImage).setImageBitmap(it) }, { it.printStackTrace() }))
    }

    /** Keeps farmName as the saved crop type and asks for the live weather at the field. */
    fun getRural(farmName: String) {
        MyApp.saveCropType(farmName)
        requireView().findViewById<MarqueeTextView>(R.id.localhostText).text = MyApp.getCacheCityName() + "大田"
        // The position comes from the lon and lat string resources, not from the crop, so every
        // crop asks for the same place.
        MyApp.api.getLive(getString(R.string.lon), getString(R.string.lat)).observeOn(MyApp.mainThread)
                .subscribe(LiveApiObserver(this))
    }

    fun initCropSpinner(cropTypeEnt: CropTypeEnt) {
        // o must not be null here; a reply without a list throws.
        val crops = cropTypeEnt.o!!
        val cropSpinner = requireView().findViewById<Spinner>(R.id.cropSpinner)
        cropSpinner.adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, crops.map { it.farmName ?: "" })
        // Shows the crop whose id is selectCropId, without animation; with no match, indexOfFirst
        // gives -1.
        cropSpinner.setSelection(crops.indexOfFirst { it.id == selectCropId }, false)
        cropSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val crop = crops[position]
                // Filling the Spinner selects the crop already shown: that sends no request.
                if (crop.id == selectCropId) return
                selectCropId = crop.id
                setCropText(crop.farmName ?: "", crop.imagePath!!)
                getRural(crop.farmName ?: "")
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    fun showNoCropAndToAddCropActivity() {
        Toast.makeText(activity, "您还没有作物，请先添加作物", Toast.LENGTH_SHORT).show()
        // The answer comes back in onActivityResult under ADD_CROP.
        startActivityForResult(Intent(activity, AddCropActivity::class.java), ADD_CROP)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful add reloads the crop list; a cancelled AddCropActivity leaves the
        // screen as it was.
        if (requestCode == ADD_CROP && resultCode == Activity.RESULT_OK) getCropType()
    }

    /** Clears every live view to a dash and hides the rain. */
    fun liveEmpty() {
        for (id in intArrayOf(R.id.tv_date, R.id.homeBeforTem, R.id.temSheshidu, R.id.fengsu, R.id.dengji, R.id.shidu, R.id.vis, R.id.rainTimeTv, R.id.wendu)) {
            requireView().findViewById<TextView>(id).text = "—"
        }
        requireView().findViewById<DynamicWeatherView>(R.id.dynamic_weather_view).visibility = View.GONE
    }

    fun getAnimaterweather(weather: String) {
        val rainView = requireView().findViewById<DynamicWeatherView>(R.id.dynamic_weather_view)
        // Only the exact string 雨 starts the rain; any other weather text stops it.
        if ("雨" == weather) rainView.startRain() else rainView.stopRain()
    }

    fun oldManVoicePlay(r: Return) {
        mMainActivity?.let {
            // The icon set below goes back to ic_video when MainActivity.stopPlay runs at the end
            // of the speech.
            it.speak(r.o)
            requireView().findViewById<ImageView>(R.id.yuyinVideoImg).setBackgroundResource(R.drawable.ic_video_playing)
        }
    }

    companion object {
        private const val ADD_CROP = 1
    }
}
