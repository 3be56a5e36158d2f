package com.example.administrator.sdsweather.util

import android.widget.Toast
import com.example.administrator.sdsweather.appliction.MyApp

object Utils {
    private val FENG_XIANG = arrayOf("北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风")
    /** The lowest speed in m/s of Beaufort levels 1 to 12. */
    private val FENG_SU = doubleArrayOf(0.3, 1.6, 3.4, 5.5, 8.0, 10.8, 13.9, 17.2, 20.8, 24.5, 28.5, 32.7)

    fun isTourist() = MyApp.Userid.isNullOrEmpty()

    fun showError() = Toast.makeText(MyApp.app, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show()

    /** The eight-point wind direction of degrees, 北风 from 337.5 to 22.5. */
    fun fengXiang(degrees: String) = FENG_XIANG[((degrees.toDouble() + 22.5) / 45).toInt() % 8]

    /** The Beaufort level of a speed in m/s, "-" for 999.9 or no number. */
    fun getFengSu(speed: String): String {
        val s = speed.toDoubleOrNull()
        if (s == null || s.isNaN() || s == 999.9) return "-"
        return "${FENG_SU.count { s >= it }}级"
    }
}
