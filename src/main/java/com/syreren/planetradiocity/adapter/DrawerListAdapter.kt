/*
 * Feeds a RecyclerView of navigation drawer rows from a list of Drawerdata, one row per entry.
 * Each row is inflated from item_drawer by a single inflater made from the activity. Binding and
 * click wiring are passed to DrawerViewHolder.bind, along with the caller's OnItemClickListener.
 */
package com.syreren.planetradiocity.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.viewholder.DrawerViewHolder
import com.syreren.planetradiocity.data.model.Drawerdata
import java.util.ArrayList

/* **********************************************************************
 *
 *
 * Adapter of Drawer item gets data
 * from data provider and bind with the ViewHolder
 *
 *
 * ******************************************************************* */
class DrawerListAdapter(
    context: AppCompatActivity,
    private val mDrawerItemLists: ArrayList<Drawerdata>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mContext: AppCompatActivity
    private val layoutInflater: LayoutInflater
    /**
     * attachToRoot is false because RecyclerView attaches the row itself; passing parent still
     * lets the row's layout params resolve against the list.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DrawerViewHolder {

        val view = layoutInflater.inflate(R.layout.item_drawer, parent, false)
        return DrawerViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mDrawerItemLists.size
    }

    /**
     * Stable ids are not enabled, so the inherited call returns RecyclerView.NO_ID.
     */
    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    /**
     * The holder gets the row position, its data and the listener, so the click callback can
     * report which entry was tapped.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val drawerData = mDrawerItemLists[position]
        if (drawerData != null) {
            if (holder is DrawerViewHolder) {
                holder.bind(position,drawerData,listener)

            }
        }
    }

    /**
     * The row's TextView and ImageView are passed back with the item, so the receiver can restyle
     * the tapped row directly.
     */
    interface OnItemClickListener {
        fun onItemClicked(drawerdata: Drawerdata, pos: Int, tvDrawer : TextView, ivDrwer : ImageView)

    }

    /**
     * The inflater is built once here and reused by every onCreateViewHolder call.
     */
    init {
        mContext = context
        layoutInflater = LayoutInflater.from(context)
    }
}
