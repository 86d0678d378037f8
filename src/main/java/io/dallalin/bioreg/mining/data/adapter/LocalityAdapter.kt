/*
 * Feeds a list of Locality objects into an ArrayAdapter, showing each entry's locality text in
 * both the closed view and the drop-down rows. Each view method inflates the layout only for a new
 * row and stores the down_text TextView in a ViewHolder tag. A recycled convertView is reused as
 * is, and only its text is replaced for the new position.
 */
package io.dallalin.bioreg.mining.data.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import io.dallalin.bioreg.mining.R
import io.dallalin.bioreg.mining.data.entity.Locality

class LocalityAdapter (
    val ctx: Context,
    val layout: Int,
    val localities: List<Locality>
) : ArrayAdapter<Locality>(ctx, layout, localities){

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val rowView: View

        if (convertView == null){
            val layoutInflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            rowView = layoutInflater.inflate(layout, parent, false)

            val holder = ViewHolder()
            holder.tv = rowView.findViewById(R.id.down_text)
            rowView.setTag(holder)
        } else {
            rowView = convertView
        }

        val holder = rowView.getTag() as? ViewHolder
        // Unlike CountryAdapter, the !! throws NullPointerException when the row's tag is not a
        // ViewHolder, instead of skipping the update.
        holder?.tv!!.setText(localities[position].locality)

        return rowView
    }

    override fun getCount(): Int {
        return localities.size
    }

    /**
     * Indexes the list directly, so a position outside 0 until getCount throws
     * IndexOutOfBoundsException.
     */
    override fun getItem(position: Int): Locality? {
        return localities[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val rowView: View

        if (convertView == null){
            val layoutInflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            rowView = layoutInflater.inflate(layout, parent, false)

            val holder = ViewHolder()
            holder.tv = rowView.findViewById(R.id.down_text)
            rowView.setTag(holder)
        } else {
            rowView = convertView
        }

        val holder = rowView.getTag() as? ViewHolder
        // Uses the same cast and !! as getDropDownView, so a row whose tag is not a ViewHolder
        // throws here as well.
        holder?.tv!!.setText(localities[position].locality)

        return rowView
    }

    class ViewHolder {
        lateinit var tv: TextView
    }
}
