package com.example.administrator.sdsweather.model

/**
 * One live observation record; 999.9 marks a missing value.
 */
class LiveApiModel {
    var tem = 0.0
    var tem_max = 0.0
    var rhu = 0.0
    var win_d_avg_2mi = 0.0
    var win_s_avg_2mi = 0.0
    var vis_hor_1mi = 0.0
    var pre_1h = 0.0
    var datetime: String? = null
    var station_name: String? = null
}
