/*
 * Fetches the crop list with an empty user id, shows each crop's farmName in a list, and on a tap
 * asks the service to add that crop for MyApp.Userid. A reply with e == 1 returns RESULT_OK and
 * closes the screen. Any other e shows a toast, and a failed request shows the shared network
 * error.
 */
package com.example.administrator.sdsweather

import android.app.Activity
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import com.example.administrator.sdsweather.appliction.MyApp
import com.example.administrator.sdsweather.util.Utils

/**
 * Lists the crops that the service offers; the one chosen is added to the user's crops.
 */
class AddCropActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_crop)
        val cropList = findViewById<ListView>(R.id.cropList)
        MyApp.api.getCropType("").observeOn(MyApp.mainThread).subscribe({ cropTypeEnt ->
            val crops = cropTypeEnt.o.orEmpty()
            cropList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, crops.map { it.farmName ?: "" })
            // Uses the same crops list the adapter was built from, so each position maps to its
            // crop.
            cropList.setOnItemClickListener { _, _, position, _ -> addCrop(crops[position].id) }
        }, { Utils.showError() })
    }

    private fun addCrop(id: Int) {
        MyApp.api.addCrop(MyApp.Userid, id).observeOn(MyApp.mainThread).subscribe({
            if (it.e == 1) {
                setResult(RESULT_OK)
                finish()
            } else {
                Toast.makeText(this, "添加作物失败", Toast.LENGTH_SHORT).show()
            }
        }, { Utils.showError() })
    }
}
