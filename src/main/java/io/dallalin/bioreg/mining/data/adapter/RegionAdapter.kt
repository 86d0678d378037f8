/*
 * Adapts a list of Region entities for an ArrayAdapter-backed view such as a spinner, showing each
 * region's region text in one TextView of the given layout. getView and getDropDownView run the
 * same steps: inflate the layout when no view is recycled, cache its down_text TextView in a
 * ViewHolder stored as the view's tag, then set the text from regions[position]. getItem and
 * getCount read the same list, so positions index regions directly.
 */
package io.dallalin.bioreg.mining.data.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import io.dallalin.bioreg.mining.R
import io.dallalin.bioreg.mining.data.entity.Region

class RegionAdapter(
    val ctx: Context,
    val layout: Int,
    val regions: List<Region>
) : ArrayAdapter<Region>(ctx, layout, regions) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        val holder: ViewHolder?
        if (convertView == null) {
            holder = ViewHolder()
            val inflater =
                ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(layout, parent, false)
            holder.tv = convertView.findViewById(R.id.down_text)
            convertView.tag = holder
        } else {
            // A recycled view whose tag is not a ViewHolder gives null here, and that view is
            // returned with its old text unchanged.
            holder = convertView.tag as? ViewHolder
        }
        if (holder != null) {
            holder.tv!!.text = regions[position].region
        }
        return convertView
    }

    override fun getItem(position: Int): Region {
        return regions[position]
    }

    /**
     * Uses the same layout as getView, so the open drop-down rows look the same as the closed
     * selection.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        val holder: ViewHolder?
        if (convertView == null) {
            holder = ViewHolder()
            val inflater =
                ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(layout, parent, false)
            holder.tv = convertView.findViewById(R.id.down_text)
            convertView.tag = holder
        } else {
            holder = convertView.tag as? ViewHolder
        }
        if (holder != null) {
            holder.tv!!.text = regions[position].region
        }
        return convertView
    }

    override fun getCount(): Int {
        return regions.size
    }

    class ViewHolder {
        lateinit var tv: TextView
    }
}
