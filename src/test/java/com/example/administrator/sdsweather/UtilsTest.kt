/*
 * Checks the wind-direction and Beaufort helpers at each boundary.
 */
package com.example.administrator.sdsweather

import com.example.administrator.sdsweather.util.Utils
import org.junit.Assert.assertEquals
import org.junit.Test

class UtilsTest {
    @Test
    fun windDirectionEdges() {
        // For 337.5, (337.5 + 22.5) / 45 = 8, and 8 % 8 = 0, which gives 北风.
        mapOf("337.4" to "西北风", "337.5" to "北风", "22.4" to "北风", "22.5" to "东北风", "157.5" to "南风", "359.9" to "北风")
                .forEach { (degrees, direction) -> assertEquals(degrees, direction, Utils.fengXiang(degrees)) }
    }

    @Test
    fun beaufortLevelEdgesAndDash() {
        // 5.49 passes only 0.3, 1.6 and 3.4, so it gives 3级.
        mapOf("0.29" to "0级", "0.3" to "1级", "5.49" to "3级", "5.5" to "4级", "32.69" to "11级", "32.7" to "12级",
                "999.9" to "-", "NaN" to "-", "" to "-")
                .forEach { (speed, level) -> assertEquals(speed, level, Utils.getFengSu(speed)) }
    }
}
