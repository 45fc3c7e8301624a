/*
 * Shows a JSON array of point records in a RecyclerView, one row per array element. Every row uses
 * the wallet layout, and binding copies each element's calorie value, reformatted date and points
 * into that row's text views.
 */
package net.ralnovio.viefit.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import khronos.toDate
import khronos.toString

import kotlinx.android.synthetic.main.adapter_wallet.view.*

import net.ralnovio.viefit.R

class WalletAdapter (val context: Context, val pointsData: JsonArray) :

        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_wallet, parent, false))
    }

    override fun getItemCount(): Int {
        // An empty array shows no rows.
        return pointsData.size()
    }

    override fun onBindViewHolder(viewHoder: RecyclerView.ViewHolder, position: Int) {

        // Each element must be a JsonObject, or this cast throws.
        val pointsObj = pointsData[position] as JsonObject
        // Missing fields are shown as empty text
        viewHoder.itemView.tv_wallet_calories.text = if(pointsObj.has("calorie_value")) pointsObj.get("calorie_value").asString else ""
        // Text in the "yyyy-MM-dd HH:mm:ss" pattern is shown as short weekday, day and abbreviated
        // month.
        viewHoder.itemView.tv_wallet_date.text = if(pointsObj.has("calculation_for_date")) pointsObj.get("calculation_for_date").asString.toDate("yyyy-MM-dd HH:mm:ss").toString("EEE, dd MMM") else ""
        viewHoder.itemView.tv_wallet_points.text = if(pointsObj.has("points")) pointsObj.get("points").asString else ""
    }

    /**
     * The holder adds no fields, so binding reaches the row's views through itemView.
     */
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
