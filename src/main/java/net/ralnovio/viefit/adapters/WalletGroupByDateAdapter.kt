/*
 * Binds a RecyclerView in which each row is one date from keysList, showing that date as a heading
 * and up to six point entries. The entries are found by formatting the date as "yyyy-MM-dd
 * HH:mm:ss" and looking that string up in pointsData.points. onBindViewHolder first clears the
 * recycled row with prepareForResuse. It then shows or hides group2 and group3 according to the
 * entry count and calls the set…Value helpers in order. Each helper fills one fixed label/value
 * slot from one fixed list index.
 */
package net.ralnovio.viefit.adapters

import android.content.Context
import android.support.constraint.Group
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.TextView
import khronos.toString
import net.ralnovio.viefit.R
import net.ralnovio.viefit.apiCall.Point
import net.ralnovio.viefit.apiCall.PointsByDate
import net.ralnovio.viefit.utils.UtilClass
import java.util.Date

/**
 * keysList sets both the order and the number of rows. Each Date must format to a key present in
 * pointsData.points, or its row shows only the date heading.
 */
class WalletGroupByDateAdapter(val context: Context, private val keysList: List<Date>, private val pointsData: PointsByDate) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_wallet_timeline, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The count comes from keysList alone, so a date with no entries in pointsData still gets
        // a row.
        return keysList.size
    }

    override fun onBindViewHolder(viewHoder: RecyclerView.ViewHolder, position: Int) {

        // Rows are recycled, so the reset must come first. Without it, a row with fewer entries
        // than its previous occupant would keep the old names and values. The when branches only
        // write the slots they use, and the reset leaves group2 and group3 GONE.
        prepareForResuse(viewHoder)

        // The key includes the time of day, so it must match the map's strings exactly. Two Dates
        // on the same day but with different times give different keys, and the lookup for one of
        // them misses.
        val key = keysList[position].toString("yyyy-MM-dd HH:mm:ss")
        // This is null when no key matches; the row then keeps only its date heading and the
        // cleared fields.
        val timeLineData = pointsData.points[key]
        viewHoder.itemView.findViewById<TextView>(R.id.tv_timeline_time).text = keysList[position].toString("EEE, MMM dd, yyyy")

        // group2 and group3 hold the extra rows shown for larger entry counts
        if (timeLineData != null) {
            // A count of 0 or above 6 matches no branch, so the row stays as the reset left it,
            // and entries past the sixth are never shown. For example, four entries make group2
            // visible and keep group3 gone, and four helpers fill indices 0 to 3.
            when (timeLineData.size) {
                1 -> {
                    viewHoder.itemView.findViewById<Group>(R.id.group2).visibility = GONE
                    viewHoder.itemView.findViewById<Group>(R.id.group3).visibility = GONE
                    setFirstValue(viewHoder, timeLineData)
                }
                2 -> {
                    viewHoder.itemView.findViewById<Group>(R.id.group2).visibility = GONE
                    viewHoder.itemView.findViewById<Group>(R.id.group3).visibility = GONE
                    setFirstValue(viewHoder, timeLineData)
                    setSecondValue(viewHoder, timeLineData)
                }
                3 -> {
                    viewHoder.itemView.findViewById<Group>(R.id.group3).visibility = GONE
                    viewHoder.itemView.findViewById<Group>(R.id.group2).visibility = VISIBLE
                    setFirstValue(viewHoder, timeLineData)
                    setSecondValue(viewHoder, timeLineData)
                    setThirdValue(viewHoder, timeLineData)
                }
                4 -> {
                    viewHoder.itemView.findViewById<Group>(R.id.group3).visibility = GONE
                    viewHoder.itemView.findViewById<Group>(R.id.group2).visibility = VISIBLE
                    setFirstValue(viewHoder, timeLineData)
                    setSecondValue(viewHoder, timeLineData)
                    setThirdValue(viewHoder, timeLineData)
                    setFourthValue(viewHoder, timeLineData)
                }
                5 -> {
                    viewHoder.itemView.findViewById<Group>(R.id.group3).visibility = VISIBLE
                    viewHoder.itemView.findViewById<Group>(R.id.group2).visibility = VISIBLE
                    setFirstValue(viewHoder, timeLineData)
                    setSecondValue(viewHoder, timeLineData)
                    setThirdValue(viewHoder, timeLineData)
                    setFourthValue(viewHoder, timeLineData)
                    setFifthValue(viewHoder, timeLineData)
                }
                6 -> {
                    viewHoder.itemView.findViewById<Group>(R.id.group3).visibility = VISIBLE
                    viewHoder.itemView.findViewById<Group>(R.id.group2).visibility = VISIBLE
                    setFirstValue(viewHoder, timeLineData)
                    setSecondValue(viewHoder, timeLineData)
                    setThirdValue(viewHoder, timeLineData)
                    setFourthValue(viewHoder, timeLineData)
                    setFifthValue(viewHoder, timeLineData)
                    setSixthValue(viewHoder, timeLineData)
                }
            }
        }

    }


    /**
     * The holder caches no view references, so each bind looks up every view again with
     * findViewById.
     */
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Clears all twelve label and value texts and hides both optional groups. Every slot a branch
     * skips therefore shows empty text rather than data from an earlier binding.
     */
    private fun prepareForResuse(viewHoder: RecyclerView.ViewHolder) {
        viewHoder.itemView.findViewById<Group>(R.id.group2).visibility = GONE
        viewHoder.itemView.findViewById<Group>(R.id.group3).visibility = GONE
        viewHoder.itemView.findViewById<TextView>(R.id.firstLabel1).text = ""
        viewHoder.itemView.findViewById<TextView>(R.id.firstValue1).text = ""
        viewHoder.itemView.findViewById<TextView>(R.id.firstValue2).text = ""
        viewHoder.itemView.findViewById<TextView>(R.id.firstLabel2).text = ""
        viewHoder.itemView.findViewById<TextView>(R.id.firstLabel3).text = ""
        viewHoder.itemView.findViewById<TextView>(R.id.firstValue3).text = ""
        viewHoder.itemView.findViewById<TextView>(R.id.secondValue1).text = ""
        viewHoder.itemView.findViewById<TextView>(R.id.secondLabel1).text = ""
        viewHoder.itemView.findViewById<AppCompatTextView>(R.id.secondLabel2).text = ""
        viewHoder.itemView.findViewById<AppCompatTextView>(R.id.secondLabel3).text = ""
        viewHoder.itemView.findViewById<AppCompatTextView>(R.id.secondValue2).text = ""
        viewHoder.itemView.findViewById<AppCompatTextView>(R.id.secondValue3).text = ""
    }

    /**
     * Reads index 5, so the list must have at least six entries; it is only called from the size-6
     * branch. Entries alternate between "first" and "second" slots, and the numeric suffix
     * advances every two entries, so the sixth lands in secondLabel3/secondValue3.
     */
    private fun setSixthValue(viewHoder: RecyclerView.ViewHolder, entries: List<Point>) {
        viewHoder.itemView.findViewById<AppCompatTextView>(R.id.secondLabel3).text = entries[5].user.firstName
        // Each value reads calories, then " - ", then points. TextUtils.concat keeps any spans on
        // its CharSequence inputs, so the styling returned by getSuperScriptString survives the
        // join.
        val pointsString = UtilClass.getSuperScriptString(entries[5].points.toString(), "Pts")
        val kcalString = UtilClass.getSuperScriptString(entries[5].calorie.toString(), "KCal")
        val sequence = TextUtils.concat(kcalString, " - ", pointsString)
        viewHoder.itemView.findViewById<AppCompatTextView>(R.id.secondValue3).text = sequence
    }

    /**
     * Reads index 4 and is reached only when the size is 5 or 6. It writes the third "first" slot,
     * which is shown once group3 is made visible.
     */
    private fun setFifthValue(viewHoder: RecyclerView.ViewHolder, entries: List<Point>) {
        viewHoder.itemView.findViewById<TextView>(R.id.firstLabel3).text = entries[4].user.firstName
        val pointsString = UtilClass.getSuperScriptString(entries[4].points.toString(), "Pts")
        val kcalString = UtilClass.getSuperScriptString(entries[4].calorie.toString(), "KCal")
        val sequence = TextUtils.concat(kcalString, " - ", pointsString)
        viewHoder.itemView.findViewById<TextView>(R.id.firstValue3).text = sequence
    }

    /**
     * Reads index 3 for sizes 4 to 6 and fills the second "second" slot.
     */
    private fun setFourthValue(viewHoder: RecyclerView.ViewHolder, entries: List<Point>) {
        viewHoder.itemView.findViewById<AppCompatTextView>(R.id.secondLabel2).text = entries[3].user.firstName
        val pointsString = UtilClass.getSuperScriptString(entries[3].points.toString(), "Pts")
        val kcalString = UtilClass.getSuperScriptString(entries[3].calorie.toString(), "KCal")
        val sequence = TextUtils.concat(kcalString, " - ", pointsString)
        viewHoder.itemView.findViewById<AppCompatTextView>(R.id.secondValue2).text = sequence
    }

    /**
     * Reads index 2 for sizes 3 to 6 and fills the second "first" slot, shown with group2 visible.
     */
    private fun setThirdValue(viewHoder: RecyclerView.ViewHolder, entries: List<Point>) {
        viewHoder.itemView.findViewById<TextView>(R.id.firstLabel2).text = entries[2].user.firstName
        val pointsString = UtilClass.getSuperScriptString(entries[2].points.toString(),"Pts")
        val kcalString = UtilClass.getSuperScriptString(entries[2].calorie.toString(),"KCal")
        val sequence = TextUtils.concat(kcalString, " - ", pointsString)
        viewHoder.itemView.findViewById<TextView>(R.id.firstValue2).text = sequence
    }

    /**
     * Reads index 1 and runs for every size from 2 up. It fills the slot beside the first entry,
     * which needs no group change to be seen.
     */
    private fun setSecondValue(viewHoder: RecyclerView.ViewHolder, entries: List<Point>) {
        viewHoder.itemView.findViewById<TextView>(R.id.secondLabel1).text = entries[1].user.firstName
        var pointsString =UtilClass.getSuperScriptString(entries[1].points.toString(),"Pts")
        var kcalString =UtilClass.getSuperScriptString(entries[1].calorie.toString(),"KCal")
        val sequence = TextUtils.concat(kcalString," - ",pointsString);
        viewHoder.itemView.findViewById<TextView>(R.id.secondValue1).text=sequence
    }

    /**
     * Reads index 0 and is called by every branch. A list that is empty never reaches it, because
     * no branch matches size 0.
     */
    private fun setFirstValue(viewHoder: RecyclerView.ViewHolder, entries: List<Point>) {
        viewHoder.itemView.findViewById<TextView>(R.id.firstLabel1).text = entries[0].user.firstName
        val pointsString = UtilClass.getSuperScriptString(entries[0].points.toString(),"Pts")
        val kcalString = UtilClass.getSuperScriptString(entries[0].calorie.toString(),"KCal")
        val sequence = TextUtils.concat(kcalString, " - ", pointsString)
        viewHoder.itemView.findViewById<TextView>(R.id.firstValue1).text = sequence
    }
}
