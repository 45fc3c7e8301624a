/*
 * Shows a fixed menu of ten device setting rows, taking each row's title and icon from two
 * parallel arrays by position. The row at dividerPosition gets a divider and every row after it
 * gets a next arrow. Tapping any row shows a "Coming Soon" toast.
 */
package net.ralnovio.viefit.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import net.ralnovio.viefit.R

@Suppress("UNREACHABLE_CODE")
class DevicesAdapter(val context: Context) : RecyclerView.Adapter<DevicesAdapter.ViewHolder>() {

    private val dividerPosition = 4
    /**
     * getItemCount comes from this array's size, so deviceIcons must have an entry at every index
     * here.
     */
    private val deviceTitle = arrayOf("PHONE", "SMS", "APP", "ALARM", "SEDENTARY REMINDER", "FIND DEVICE",
            "SHARE TO TAKE PICTURE", "LIGHT UP", "DISPLAY TIMEOUT", "GENERAL")

    private val deviceIcons = arrayOf(R.drawable.icon_phone, R.drawable.icon_sms, R.drawable.icon_app,
            R.drawable.icon_alarm, R.drawable.icon_sedentary, R.drawable.icon_find,
            R.drawable.icon_camera_device, R.drawable.icon_lightup, R.drawable.icon_d_timeout, R.drawable.icon_general)

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_device, parent, false))

    override fun getItemCount(): Int = deviceTitle.size

    override fun onBindViewHolder(viewHoder: ViewHolder, position: Int) {

        // Position 4 shows the divider and positions 5 to 9 show the next arrow. Both start hidden
        // on each bind, since a recycled row may have shown them.
        viewHoder.itemView.findViewById<View>(R.id.view_device).visibility = View.GONE
        // INVISIBLE keeps the arrow's space in the layout, while GONE on the divider removes its
        // space.
        viewHoder.itemView.findViewById<ImageView>(R.id.iv_device_next).visibility = View.INVISIBLE
        // For example, position 7 leaves the divider gone, shows the arrow, and gets
        // icon_camera_device with "SHARE TO TAKE PICTURE"; positions 0 to 3 show neither.
        when {
            position == dividerPosition -> {
                viewHoder.itemView.findViewById<View>(R.id.view_device).visibility = View.VISIBLE
            }
            position > dividerPosition -> {
                viewHoder.itemView.findViewById<ImageView>(R.id.iv_device_next).visibility = View.VISIBLE
            }
        }
        viewHoder.itemView.findViewById<ImageView>(R.id.iv_device_icon).setImageResource(deviceIcons[position])
        viewHoder.itemView.findViewById<TextView>(R.id.tv_device_title).text = deviceTitle[position]

        onClickView(viewHoder, position)
    }

    /**
     * The listener is replaced on every bind and uses the adapter's context for the toast.
     */
    private fun onClickView(holder: ViewHolder, position: Int) = holder.itemView.setOnClickListener {
        val msg = "Coming Soon"
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
