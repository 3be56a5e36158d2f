package com.example.administrator.sdsweather.model

/**
 * The crop list: e == 1 on success, o the crops.
 */
class CropTypeEnt {
    var e = 0
    var o: List<Crop>? = null

    class Crop {
        var id = 0
        var farmName: String? = null
        var imagePath: String? = null
    }
}
