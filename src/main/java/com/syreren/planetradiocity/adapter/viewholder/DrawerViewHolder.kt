package com.syreren.planetradiocity.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.DrawerListAdapter
import com.syreren.planetradiocity.data.model.Drawerdata

/**
 * Drawer menu row: the item's name in tvDrawer and its icon in ivDrawer.
 */
class DrawerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tvDrawer: TextView = view.findViewById<View>(R.id.tvDrawer) as TextView
    val ivDrawer: ImageView = view.findViewById<View>(R.id.ivDrawer) as ImageView

    /**
     * Shows the item and hands a tap on the row to the listener, with this row's two views.
     */
    fun bind(position: Int, drawerData: Drawerdata, listener: DrawerListAdapter.OnItemClickListener) {
        tvDrawer.text = drawerData.itemName
        ivDrawer.setImageResource(drawerData.itemIcon)
        itemView.setOnClickListener {
            listener.onItemClicked(drawerData, position, tvDrawer, ivDrawer)
        }
    }
}
