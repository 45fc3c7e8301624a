/*
 * Lists invited users by email, one row per element of the JsonArray given at construction. That
 * array is read directly on every count and bind.
 */
package net.ralnovio.viefit.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonArray
import net.ralnovio.viefit.R

class InviteUsersAdapter(val inviteeData: JsonArray) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_invite_users,parent,false))
    }

    override fun getItemCount(): Int = inviteeData.size()

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val eachInvite = inviteeData.get(position)
        // Each element must be a JSON object with an invitee_email string, or reading it throws.
        val userName = eachInvite.asJsonObject["invitee_email"].asString
        viewHolder.itemView.findViewById<TextView>(R.id.tv_invite_userName).text = if (userName.isNotEmpty()) userName else ""
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
