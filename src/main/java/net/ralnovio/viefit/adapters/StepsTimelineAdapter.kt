/*
 * Provides six rows of the steps timeline layout for a RecyclerView. onBindViewHolder sets
 * nothing, so every row shows the inflated layout as it is and recycled rows stay unchanged.
 */
package net.ralnovio.viefit.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.ralnovio.viefit.R

class StepsTimelineAdapter(val context: Context?) : RecyclerView.Adapter<StepsTimelineAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.steps_today_timeline_recycler_item, parent, false))

    override fun onBindViewHolder(view: ViewHolder, position: Int) {

    }

    override fun getItemCount() = 6
}
