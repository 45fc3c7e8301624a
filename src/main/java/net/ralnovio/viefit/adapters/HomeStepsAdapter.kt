/*
 * Shows three fixed summary cards on one layout: steps, sleep and heart rate. onBindViewHolder
 * passes the item view and position to loadActivityView, which handles each position in its own
 * branch. The values are written in the code rather than read from any data source.
 */
package net.ralnovio.viefit.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import net.ralnovio.viefit.R
import net.ralnovio.viefit.utils.UtilClass

class HomeStepsAdapter(val context: Context) : RecyclerView.Adapter<HomeStepsAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.custom_home_steps_card, parent, false))

    override fun onBindViewHolder(view: ViewHolder, position: Int) = with(view.itemView) {
        loadActivityView(this, position)
    }

    /**
     * Must match the three branches in loadActivityView, since any other position would leave the
     * card's views as last bound.
     */
    override fun getItemCount() = 3

    private fun loadActivityView(itemView: View, position: Int) {

        when (position) {
            0 -> {
                itemView.findViewById<ImageView>(R.id.iv_cardImage).setImageResource(R.drawable.icon_steps)
                itemView.findViewById<TextView>(R.id.tv_cardLeft).text = "Target"
                // The target goes through UtilClass.getNumberFormatString instead of being shown
                // as a raw integer.
                itemView.findViewById<TextView>(R.id.tv_cardLeftCount).text = UtilClass.getNumberFormatString(11011)
                itemView.findViewById<TextView>(R.id.tv_cardRight).text = "Done"
                itemView.findViewById<TextView>(R.id.tv_cardRightCount).text = "78%"

            }
            1 -> {
                itemView.findViewById<ImageView>(R.id.iv_cardImage).setImageResource(R.drawable.icon_sleep)
                // Only the left label is shown here. The count and right-side views are cleared of
                // another card's values.
                itemView.findViewById<TextView>(R.id.tv_cardLeft).text = "7 hr 43 min"
                itemView.findViewById<TextView>(R.id.tv_cardLeftCount).text = ""
                itemView.findViewById<TextView>(R.id.tv_cardRight).text = ""
                itemView.findViewById<TextView>(R.id.tv_cardRightCount).text = ""

            }
            2 -> {
                itemView.findViewById<ImageView>(R.id.iv_cardImage).setImageResource(R.drawable.icon_heartrate)
                itemView.findViewById<TextView>(R.id.tv_cardLeft).text = "Minimum"
                // Here the TextView itself is passed to UtilClass.getSuperScriptText with the
                // value and the "BPM" unit, instead of text being assigned in this method. The let
                // result is not used.
                itemView.findViewById<TextView>(R.id.tv_cardLeftCount).let {
                    UtilClass.getSuperScriptText("35", it, "BPM")
                }
                itemView.findViewById<TextView>(R.id.tv_cardRight).text = "Maximum"
                itemView.findViewById<TextView>(R.id.tv_cardRightCount).let {
                    UtilClass.getSuperScriptText("135", it, "BPM")
                }
            }
        }
    }
}
