/*
 * Takes the crop list from an RxJava stream and sets up the fragment's crop selection from it.
 * onSubscribe gives the Disposable to the fragment's compositeDisposable so the fragment can
 * dispose of it. onNext does its work in order: it stores the list, picks a default crop id for
 * users with no id, finds that crop, shows it, hooks the crop views to a CropClickListener,
 * requests data by the crop's name, and then fills the spinner. A code other than 1 or an empty
 * list leads to showNoCropAndToAddCropActivity instead.
 */
package com.example.administrator.sdsweather

import android.widget.ImageView
import android.widget.TextView

import com.example.administrator.sdsweather.appliction.MyApp
import com.example.administrator.sdsweather.model.CropTypeEnt
import com.example.administrator.sdsweather.util.Utils
import com.example.administrator.sdsweather.util.ViewClickUtils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.Calendar
import java.util.Date

class CropTypeObserver(val fragment: SimpleMainFragment) : Observer<CropTypeEnt> {
    override fun onSubscribe(d: Disposable) {
        fragment.compositeDisposable.add(d)
    }

    override fun onNext(cropTypeEnt: CropTypeEnt) {
        if (cropTypeEnt.e == 1) {
            if (cropTypeEnt.o != null && cropTypeEnt.o!!.size >= 1) {
                fragment.myCropList = cropTypeEnt.o!!
                /**  未登录且尚未选择作物时 根据日期决定默认作物  */
                if (MyApp.Userid == null || "" == MyApp.Userid) {
                    // A selectCropId of -1 counts as nothing chosen; any id already set is kept.
                    if (-1 == fragment.selectCropId) {
                        /**
                         * 当前日期在6月16日至9月20日之间 默认作物100012
                         * 其他时间 默认作物100010
                         */
                        var c = Calendar.getInstance()
                        val now = Date()
                        c.time = now
                        // The month and day are set on the current year and keep the current time
                        // of day, so compared with that same instant both ends are inclusive.
                        c.set(Calendar.MONTH, Calendar.JUNE)
                        c.set(Calendar.DAY_OF_MONTH, 16)
                        var beginDate = c.time
                        c.set(Calendar.MONTH, Calendar.SEPTEMBER)
                        c.set(Calendar.DAY_OF_MONTH, 20)
                        var endDate = c.time
                        if (now.time >= beginDate.time && now.time <= endDate.time) {
                            fragment.selectCropId = 100012
                        } else {
                            fragment.selectCropId = 100010
                        }
                    }
                }
                // sIndex stays 0 when no id matches selectCropId, so the first crop is used and
                // selectCropId is then overwritten below; with ids [100010, 100020] and
                // selectCropId 100012, the first crop wins and selectCropId becomes 100010.
                var sIndex = 0
                // 默认选择作物
                for (i in 0..cropTypeEnt.o!!.size - 1) {
                    if (cropTypeEnt.o!![i].id == fragment.selectCropId) {
                        sIndex = i
                        break
                    }
                }
                if (fragment.myCropList != null && fragment.myCropList!![sIndex] != null) {
                    // With a null farmName the text and selectCropId stay unchanged, yet getRural
                    // below still runs with an empty name.
                    fragment.myCropList!![sIndex].farmName?.let {
                        fragment.selectCropId = fragment.myCropList?.get(sIndex)?.id!!
                        fragment.setCropText(it, fragment.myCropList?.get(sIndex)?.imagePath!!)
                    }
                }
                // The fragment's view must already exist when the result arrives, because every
                // lookup here uses view!!.
                ViewClickUtils.addClick(CropClickListener(this), fragment.view!!.findViewById<ImageView>(R.id.cropClickArrowImage), fragment.view!!.findViewById<TextView>(R.id.cropNameTv), fragment.view!!.findViewById<ImageView>(R.id.cropImage))
                /***  按默认作物名称请求数据  */
                val farmName = fragment.myCropList?.get(sIndex)!!.farmName
                fragment.getRural(farmName ?: "")

                /**
                 * 初始化作物下拉菜单
                 */
                fragment.initCropSpinner(cropTypeEnt)
            } else {
                fragment.showNoCropAndToAddCropActivity()
            }
        } else {
            fragment.showNoCropAndToAddCropActivity()
        }
    }

    /**
     * The fragment is left as it was; the no-crop screen is not shown.
     */
    override fun onError(e: Throwable) {
        Utils.showError()
    }

    override fun onComplete() {}
}
