/*
 * Turns a raw live-observation response into LiveApiModel records and fills the host
 * SimpleMainFragment's live-weather views from one chosen record. Every top-level JSON key holds
 * an array, and all arrays are merged into one list, reversed and filtered by temperature. Element
 * 0 then drives the update time, temperature, wind, humidity, visibility and past-hour rainfall
 * views. As each view is filled, a spoken summary is appended to the fragment's shared playText,
 * which on the first load is wrapped in a welcome and passed to oldManVoicePlay. A failure, an
 * empty object or no usable record calls liveEmpty, and most of these paths also hide the play
 * layout.
 */
package com.example.administrator.sdsweather

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.administrator.sdsweather.appliction.MyApp
import com.example.administrator.sdsweather.customview.MarqueeTextView
import com.example.administrator.sdsweather.customview.RainView.DynamicWeatherView
import com.example.administrator.sdsweather.main.two.fuwuchanpin.entity.Return
import com.example.administrator.sdsweather.model.LiveApiModel
import com.example.administrator.sdsweather.util.SimpleHUD
import com.example.administrator.sdsweather.util.Utils
import com.google.gson.Gson
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody
import org.json.JSONObject
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections

/**
 * Holds only the fragment, and every view lookup goes through fragment.requireView(), so each
 * callback expects the fragment to still have its view.
 */
internal class LiveApiObserver(val fragment: SimpleMainFragment) : Observer<ResponseBody> {

    /**
     * A stream or network failure ends the same way as an empty response: live views cleared and
     * the play layout hidden.
     */
    override fun onError(t: Throwable) {
        fragment.liveEmpty()
        fragment.requireView().findViewById<RelativeLayout>(R.id.playVideoLay).setVisibility(View.GONE)
    }

    /**
     * All work happens in onNext, so nothing is left to finish here.
     */
    override fun onComplete() {

    }

    /**
     * Adding the subscription to the fragment's compositeDisposable lets the fragment cancel this
     * request along with its other subscriptions.
     */
    override fun onSubscribe(d: Disposable) {
        fragment.compositeDisposable.add(d)
    }

    override fun onNext(befor: ResponseBody) {
        try {
            // bytes() reads the whole body into memory at once, and it is then decoded as UTF-8.
            val bs = befor.bytes()
            val json = String(bs,Charsets.UTF_8)
            // Only the exact text "{}" takes this branch; an object with no keys but other spacing
            // parses and reaches the no-record branch further down.
            if ("{}" == json) {
                fragment.liveEmpty()
                fragment.requireView().findViewById<RelativeLayout>(R.id.playVideoLay).setVisibility(View.GONE)
            } else {
                // Cleared so the summary holds text from this response only, since the steps below
                // append to it.
                fragment.playText = ""
                fragment.requireView().findViewById<RelativeLayout>(R.id.playVideoLay).setVisibility(View.VISIBLE)
                val jsonObject = JSONObject(json)
                val beforList = ArrayList<LiveApiModel>()
                // Each non-empty key must map to a JSON array, or getJSONArray throws and the
                // catch below clears the views; each element's text is handed to Gson as one
                // LiveApiModel.
                for (havaKey in jsonObject.keys()) {
                    if ("" != havaKey) {
                        val jsonArray = jsonObject.getJSONArray(havaKey)
                        val gson = Gson()
                        val length = jsonArray.length()
                        for (i in 0 until length) {
                            val jsonItem = jsonArray.getString(i)
                            val data = gson.fromJson(jsonItem, LiveApiModel::class.java)
                            beforList.add(data)
                        }
                    }
                }
                // 用数据集的最新时间的数据
                val shujuList = ArrayList<LiveApiModel>()
                if (beforList.size >= 1) {
                    // Reversal puts the last merged element first, so [A, B, C] becomes [C, B, A]
                    // and C is the record shown.
                    Collections.reverse(beforList)
                    val size = beforList.size
                    for (i in 0 until size) {
                        // Keeps a record only if tem is not 999.9 and is below 99.9: 25.3 is kept,
                        // while 999.9 and 120.0 are dropped.
                        if (beforList[i].tem != 999.9) {
                            if (beforList[i].tem < 99.9) {
                                if (beforList[i].tem.toString() != "") {
                                    shujuList.add(beforList[i])
                                }
                            }
                        }
                    }
                }

                if (shujuList.size >= 1) {
                    if (shujuList[0].tem != 999.9) {
                        if (shujuList[0].tem < 99.9) {
                            if (shujuList[0].tem.toString() != "") {
                                if (shujuList[0].datetime != null) {
                                    // Reads datetime by position as yyyyMMddHHmm: characters 4–6
                                    // month, 6–8 day, 8–10 hour and 10–12 minute, giving "MM/dd
                                    // HH:mm更新". A shorter string throws, and the catch below
                                    // clears the views.
                                    val timeStr = shujuList[0].datetime!!.substring(4, 6) + "/" + shujuList[0].datetime!!.substring(6, 8) + " "
                                    val timestwo = shujuList[0].datetime!!.substring(8, 10) + ":"
                                    val timesthree = shujuList[0].datetime!!.substring(10, 12)
                                    fragment.requireView().findViewById<TextView>(R.id.tv_date).setText(timeStr + timestwo + timesthree + "更新")
                                }

                                // The station name of the chosen record is stored through MyApp.
                                MyApp.saveCacheCityName(shujuList[0].station_name)
                                var tem = "—"
                                if (999.9 != shujuList[0].tem) {

                                    tem = shujuList[0].tem.toString()
                                } else {
                                    if (999.9 != shujuList[0].tem_max) {

                                        tem = shujuList[0].tem_max.toString()
                                    }
                                }
                                // Tourist mode speaks the location text with "大田" removed,
                                // followed by the stored crop type. Other users get the location
                                // text as it stands.
                                if (Utils.isTourist()) {
                                    fragment.playText += fragment.requireView().findViewById<MarqueeTextView>(R.id.localhostText).getText().toString().replace("大田", "") + ",种植作物是" + MyApp.getSaveCropType() + ","
                                } else {
                                    fragment.playText += fragment.requireView().findViewById<MarqueeTextView>(R.id.localhostText).getText()
                                }
                                if (tem != "") {
                                    // Cuts at the last dot instead of rounding: "25.8" becomes
                                    // "25" and "-3.2" becomes "-3".
                                    val i = tem.lastIndexOf(".")
                                    tem = tem.substring(0, i)
                                    fragment.requireView().findViewById<TextView>(R.id.homeBeforTem).setText(tem)
                                    fragment.requireView().findViewById<TextView>(R.id.temSheshidu).setText("℃")
                                    fragment.playText += "当前温度" + tem + "℃,"
                                }

                                // 风向
                                val temfengxiang = shujuList[0].win_d_avg_2mi.toString()
                                var fengxiangStr = ""
                                // A direction of 999.9 shows as "—". Otherwise Utils.fengXiang
                                // maps the value's string form to a direction name.
                                if (shujuList[0].win_d_avg_2mi == 999.9) {
                                    fengxiangStr = "—"
                                } else {
                                    fengxiangStr = fengxiangStr + Utils.fengXiang(temfengxiang)
                                }
                                // 风速
                                val temfengsu = shujuList[0].win_s_avg_2mi.toString()
                                // If Utils.getFengSu gives "0级", only "静风" is shown and spoken and
                                // the direction is dropped. Otherwise the direction goes in fengsu
                                // and the grade in dengji.
                                if (Utils.getFengSu(temfengsu) == "0级") {
                                    fragment.requireView().findViewById<TextView>(R.id.fengsu).setText("静风")
                                    fragment.playText += "静风,"
                                } else {
                                    fragment.requireView().findViewById<TextView>(R.id.fengsu).setText(fengxiangStr)
                                    fragment.requireView().findViewById<TextView>(R.id.dengji).setText(Utils.getFengSu(temfengsu))
                                    // The grade is spoken before the direction unless dengji reads
                                    // "-" or "0级", in which case only the direction is spoken.
                                    if (!fragment.requireView().findViewById<TextView>(R.id.dengji).getText().equals("-") && !fragment.requireView().findViewById<TextView>(R.id.dengji).getText().equals("0级")) {
                                        fragment.playText += fragment.requireView().findViewById<TextView>(R.id.dengji).getText().toString() + fengxiangStr + ","
                                    } else {
                                        fragment.playText += fengxiangStr + ","
                                    }

                                }


                                // 湿度
                                var temshidu = ""
                                if (shujuList[0].rhu == 999.9) {
                                    temshidu = temshidu + "—"
                                } else {
                                    temshidu = temshidu + shujuList[0].rhu.toString()
                                }
                                // Humidity is cut at the dot like temperature, so 65.0 becomes
                                // "65". A result of "0" shows "—" and adds nothing to the summary.
                                if (shujuList[0].rhu != 999.9 && shujuList[0].rhu.toString() != "") {
                                    val i = temshidu.lastIndexOf(".")
                                    temshidu = temshidu.substring(0, i)
                                    if (temshidu == "0") {
                                        fragment.requireView().findViewById<TextView>(R.id.shidu).setText("—")
                                    } else {
                                        fragment.requireView().findViewById<TextView>(R.id.shidu).setText(temshidu + "%")
                                        fragment.playText += "相对湿度" + temshidu + "%"
                                    }

                                }
                                // 能见度
                                if (shujuList[0].vis_hor_1mi != 999.9) {
                                    fragment.requireView().findViewById<LinearLayout>(R.id.visLayout).setVisibility(View.VISIBLE)
                                    // vis_hor_1mi is divided by 1000 and shown and spoken in 千米,
                                    // so 15000.0 becomes "15.0".
                                    fragment.requireView().findViewById<TextView>(R.id.vis).setText((shujuList[0].vis_hor_1mi / 1000).toString())
                                    fragment.playText += "能见度" + (shujuList[0].vis_hor_1mi / 1000).toString() + "千米。"

                                } else {
                                    // With no visibility value the whole layout is hidden, so the
                                    // "-" text is not seen.
                                    fragment.requireView().findViewById<LinearLayout>(R.id.visLayout).setVisibility(View.GONE)
                                    fragment.requireView().findViewById<TextView>(R.id.vis).setText("-")
                                }
                                // The same datetime is parsed again to label the rainfall window.
                                // endTime is the observation time as HH时mm分, and startTime is one
                                // hour earlier, so 14时30分 gives 13时30分. Calendar carries the hour
                                // back across midnight.
                                val simpdata = SimpleDateFormat("yyyyMMddHHmm")
                                val date = simpdata.parse(shujuList[0].datetime)
                                val calendar = Calendar.getInstance()
                                calendar.setTime(date)
                                val toSimpdata = SimpleDateFormat("HH时mm分")
                                val endTime = toSimpdata.format(calendar.getTime())
                                calendar.add(Calendar.HOUR_OF_DAY, -1)
                                val startTime = toSimpdata.format(calendar.getTime())
                                if (shujuList[0].pre_1h.toString() != "") {
                                    fragment.requireView().findViewById<TextView>(R.id.rainTimeTv).setText(startTime + "至\n" + endTime + "总降水量")
                                    // Rainfall is shown with one decimal, so 2 becomes "2.0". Only
                                    // an exact 0.0 hides the rain view and picks the "晴"
                                    // animation; any other value shows the rain view and picks
                                    // "雨".
                                    val myformat = DecimalFormat("0.0")
                                    val pre_1h = myformat.format(shujuList[0].pre_1h)
                                    fragment.requireView().findViewById<TextView>(R.id.wendu).setText(pre_1h + "mm ")
                                    if (shujuList[0].pre_1h == 0.0) {
                                        fragment.playText += ",过去一小时无降水。"
                                        fragment.requireView().findViewById<DynamicWeatherView>(R.id.dynamic_weather_view).setVisibility(View.GONE)
                                        fragment.getAnimaterweather("晴")
                                    } else {
                                        fragment.playText += ",过去一小时降水量达到" + pre_1h + "毫米."
                                        fragment.requireView().findViewById<DynamicWeatherView>(R.id.dynamic_weather_view).setVisibility(View.VISIBLE)
                                        fragment.getAnimaterweather("雨")
                                    }

                                } else {
                                    fragment.requireView().findViewById<TextView>(R.id.wendu).setText("—")
                                }

                            } else {
                                fragment.liveEmpty()
                            }
                        } else {
                            fragment.liveEmpty()
                        }
                    } else {
                        fragment.liveEmpty()
                    }
                    // The HUD is dismissed here only when at least one record passed the filter;
                    // the branch at the end of this method does not dismiss it.
                    SimpleHUD.dismiss(fragment.getActivity())
                    // 天气准备好后播放天气信息
                    if (fragment.firstLoding) {
                        // The Return's o field carries the text that oldManVoicePlay speaks and
                        // that the click listener replays.
                        val ret = Return()
                        if (!"" .equals(fragment.playText)) {
                            var initPlayText = fragment.playText
                            initPlayText = "尊敬的用户您好，欢迎您使用锄禾问天APP,您的田地所在位置是" + initPlayText + "您可任意选择田地位置和作物种类，我们将根据您的选择为您提供精细化气象服务"
                            ret.o = initPlayText
                            fragment.oldManVoicePlay(ret)
                            // The voice button stops the speech while it plays, else replays the
                            // same welcome text, not a rebuilt summary.
                            fragment.requireView().findViewById<ImageView>(R.id.yuyinVideoImg).setOnClickListener(OldManVoiceClickListener(this, ret))
                            fragment.firstLoding = false
                        }
                    }
                } else {
                    // Reached when the filter kept no record, for example when every tem was 999.9
                    // or the keys held empty arrays.
                    fragment.liveEmpty()
                    fragment.requireView().findViewById<RelativeLayout>(R.id.playVideoLay).setVisibility(View.GONE)
                }
            }

        } catch (e: Exception) {
            // Any parse or format failure, such as a short or null datetime, leaves the live views
            // empty instead of partly filled, and hides the play layout.
            e.printStackTrace()
            fragment.liveEmpty()
            fragment.requireView().findViewById<RelativeLayout>(R.id.playVideoLay).setVisibility(View.GONE)
        }

    }
}
