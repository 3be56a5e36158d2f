/*
 * Declares the service's four GET calls for Retrofit. create builds a client for a base URL that
 * parses JSON replies with Gson into the model classes, while the live reply and pictures stay raw
 * bodies.
 */
package com.example.administrator.sdsweather

import com.example.administrator.sdsweather.main.two.fuwuchanpin.entity.Return
import com.example.administrator.sdsweather.model.CropTypeEnt
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The weather service.
 */
interface WeatherApi {
    @GET("cropType")
    fun getCropType(@Query("userId") userId: String?): Observable<CropTypeEnt>

    @GET("addCrop")
    fun addCrop(@Query("userId") userId: String?, @Query("id") id: Int): Observable<Return>

    @GET("live")
    fun getLive(@Query("lon") lon: String, @Query("lat") lat: String): Observable<ResponseBody>

    /** A crop's picture; a relative path lies under the base URL. */
    @GET
    fun getImage(@Url imagePath: String): Observable<ResponseBody>

    companion object {
        // createAsync makes each call run on OkHttp's own threads, so subscribers that touch views
        // must first observeOn MyApp.mainThread.
        fun create(baseUrl: String): WeatherApi = Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .build().create(WeatherApi::class.java)
    }
}
