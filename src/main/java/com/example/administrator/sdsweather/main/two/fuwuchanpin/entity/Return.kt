/*
 * A reply read by Gson, where e is the status code and o is a text.
 */
package com.example.administrator.sdsweather.main.two.fuwuchanpin.entity

class Return {
    var e = 0
    var o: String? = null
}
