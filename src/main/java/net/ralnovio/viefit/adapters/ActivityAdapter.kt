/*
 * Fills a fixed list of six activity tiles, each with its own background, name and icon, and shows
 * a "Coming Soon" toast when any tile is tapped. The RecyclerView inflates a tile in
 * onCreateViewHolder, then calls onBindViewHolder, which first paints the tile for its position
 * and then attaches the click listener. No list data is held, so a tile's content comes only from
 * its position.
 */
package net.ralnovio.viefit.adapters

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import net.ralnovio.viefit.R

@Suppress("UNREACHABLE_CODE")
class ActivityAdapter(val context: Context) : RecyclerView.Adapter<ActivityAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.home_activity_recycler_item, parent, false))

    /**
     * with makes the item view the receiver, so each bind redraws the tile and replaces any
     * listener left on a recycled row.
     */
    override fun onBindViewHolder(view: ViewHolder, position: Int) = with(view.itemView) {
        loadActivityView(this, position)
        onClickView(view, position)
    }

    private fun loadActivityView(itemView: View, position: Int) {

        var bg = 0
        var name: String? = null
        var icon = 0

        when (position) {

            // The also block runs before the assignment, setting name and icon, then yields the
            // drawable id stored in bg; position 2, for example, gives cycling_bg, "Cycling" and
            // icon_cycling.
            0 -> bg = R.drawable.walking_bg.also {
                name = "Walking"
                icon = R.drawable.icon_walk
            }

            1 -> bg = R.drawable.running_bg.also {
                name = "Running"
                icon = R.drawable.icon_run
            }

            2 -> bg = R.drawable.cycling_bg.also {
                name = "Cycling"
                icon = R.drawable.icon_cycling
            }

            3 -> bg = R.drawable.tennis_bg.also {
                name = "Tennis"
                icon = R.drawable.icon_tennis
            }

            4 -> bg = R.drawable.skipping_bg.also {
                name = "Skipping"
                icon = R.drawable.icon_skipping
            }

            5 -> bg = R.drawable.badminton_bg.also {
                name = "Badminton"
                icon = R.drawable.icon_badminton
            }
        }
        with(itemView) {
            findViewById<ConstraintLayout>(R.id.cl_activity_bg).setBackgroundResource(bg)
            // A null name falls back to "Walking" text, while bg and icon would stay 0.
            findViewById<TextView>(R.id.tv_avtivity_name).text = name ?: "Walking"
            findViewById<ImageView>(R.id.iv_activity_icon).setImageResource(icon)
        }
    }

    private fun onClickView(holder: ViewHolder, position: Int) = holder.itemView.setOnClickListener {
        val msg = "Coming Soon"
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Must match the six cases in loadActivityView, since any other position would leave bg and
     * icon at 0.
     */
    override fun getItemCount() = 6
}
