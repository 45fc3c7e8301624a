/*
 * Shows a vertical list of devices supplied by DevicesAdapter, with a back icon that leaves the
 * screen.
 */
package net.ralnovio.viefit.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_device.*
import net.ralnovio.viefit.R
import net.ralnovio.viefit.adapters.DevicesAdapter

class DeviceActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device)
        // Must run after setContentView, because the synthetic view references resolve against the
        // inflated activity_device layout.
        initializeView()
    }

    private fun initializeView() {
        recyclerView_activitys.layoutManager = LinearLayoutManager(this)
        recyclerView_activitys.adapter = DevicesAdapter(this)
        iv_device_back.setOnClickListener { onBackPressed() }
    }
}
