/*
 * Keeps a list of discovered BLE devices, one row per address, and reports a tapped row's device
 * to the listener given at construction. addDevice and clear change the list, while getItemCount
 * and onBindViewHolder read it, and Bind forwards each row's clicks.
 */
package net.ralnovio.viefit.adapters

import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.ralnovio.viefit.R
import net.ralnovio.viefit.models.BleDevices

class DeviceAdapter constructor(private val listener: onItemClickListener):RecyclerView.Adapter<DeviceAdapter.ViewHolder>() {

    private var deviceList: ArrayList<BleDevices> = ArrayList()

    interface onItemClickListener
    {
        fun onItemClick(device: BleDevices)
    }

    class ViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView){
        /**
         * A new click listener is set on each bind, so a recycled row reports the device now bound
         * to it.
         */
        fun Bind(item: BleDevices,listener:onItemClickListener){
            itemView.setOnClickListener {
                listener.onItemClick(item)
            }
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
       return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_device,parent,false))
    }

    override fun getItemCount(): Int {
        return deviceList.size;
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.itemView.findViewById<AppCompatTextView>(R.id.tvDeviceName).text = deviceList[position].name
        holder.Bind(getDevice(position),listener)


    }

    /**
     * Replacing in place keeps size and order, so the loop's index range stays valid, and a new
     * address goes at the end. Neither this nor clear notifies the RecyclerView, so the rows on
     * screen change only once the adapter is notified.
     */
    fun addDevice(device:BleDevices){
        var deviceFound = false

        // Replace every entry with the same address in place
        for (index in 0 until deviceList.size) {
            if (deviceList[index].address.equals(device.address)) {
                deviceList.removeAt(index)
                deviceList.add(index, device)
                deviceFound = true
            }
        }
        if (!deviceFound) {
            deviceList.add(device)
        }
    }
    
    fun clear() {
        deviceList.clear()
    }

    fun getDevice(i: Int): BleDevices {
        // An empty list yields a fresh BleDevices instead of reading index i.
        return if (!deviceList.isEmpty()) deviceList[i] else BleDevices()
    }

}
