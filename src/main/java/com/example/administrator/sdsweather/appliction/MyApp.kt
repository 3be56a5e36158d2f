package com.example.administrator.sdsweather.appliction

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.example.administrator.sdsweather.R
import com.example.administrator.sdsweather.WeatherApi
import io.reactivex.schedulers.Schedulers

/**
 * The application: holds the service's client and what the app keeps in SharedPreferences.
 */
class MyApp : Application() {
    override fun onCreate() {
        super.onCreate()
        app = this
        Userid = prefs().getString("userId", "")
        api = WeatherApi.create(getString(R.string.base_url))
    }

    companion object {
        lateinit var app: MyApp
        lateinit var api: WeatherApi
        /** The signed-in user's id; empty for a tourist. */
        var Userid: String? = null
        /** Hands results on to the main thread. */
        val mainThread = Handler(Looper.getMainLooper()).let { handler -> Schedulers.from { handler.post(it) } }

        private fun prefs() = app.getSharedPreferences("MyApp", MODE_PRIVATE)

        fun getSaveCropType() = prefs().getString("cropType", "")

        fun saveCropType(name: String) = prefs().edit().putString("cropType", name).apply()

        fun getCacheCityName() = prefs().getString("cityName", "")

        fun saveCacheCityName(name: String?) = prefs().edit().putString("cityName", name).apply()
    }
}
