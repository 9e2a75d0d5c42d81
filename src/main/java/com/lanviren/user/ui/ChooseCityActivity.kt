/*
 * Loads the open cities when the view is set up and lists their names. Clicking a city fetches
 * that city's modules; only when that request succeeds are the global city fields set and the
 * result returned.
 */
package com.lanviren.user.ui

import android.app.Activity
import android.content.Intent
import android.widget.ArrayAdapter
import com.lanviren.user.FBApplication
import com.lanviren.user.R
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.entity.OpenCity
import com.lanviren.user.network.request
import kotlinx.android.synthetic.main.activity_choose_city.*

/**
 * Lists the open cities; a pick loads that city's modules, makes it the chosen city and returns
 * "func", "lat" and "lon" with RESULT_OK.
 */
class ChooseCityActivity : TransparentStatusBarActivity() {

    // Filled in the same order as the adapter's names, so a list position indexes straight into
    // it.
    private val cities = arrayListOf<OpenCity>()

    override fun initView() {
        setTitle("选择城市")
        HttpManager.queryOpenCity().request(this) { _, data ->
            cities.addAll(data ?: arrayListOf())
            // A null response adds nothing and leaves the list empty.
            lv_city.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, cities.map { it.name })
        }
    }

    override fun initClick() {
        lv_city.setOnItemClickListener { _, _, position, _ ->
            val city = cities[position]
            // Nothing changes until this request succeeds; on failure the activity stays open with
            // the old city.
            HttpManager.queryBusinessById(city.id).request(this) { _, data ->
                FBApplication.chooseCityName = city.name
                // These global fields are set only after the module request succeeds.
                FBApplication.chooseCityCode = city.code
                // The caller always finds a list under "func", empty when the server sent none.
                setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("func", data ?: arrayListOf())
                    .putExtra("lat", city.lat).putExtra("lon", city.lon))
                finish()
            }
        }
    }

    override fun setContentView(): Int = R.layout.activity_choose_city
}
