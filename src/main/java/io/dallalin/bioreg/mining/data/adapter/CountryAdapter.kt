/*
 * Feeds a list of Country objects into an ArrayAdapter, showing each country's demonym in both the
 * closed view and the drop-down rows. Both view methods inflate the given layout only when no
 * convertView is passed in. They cache the row's down_text TextView in a ViewHolder stored as the
 * view's tag, then reuse that holder when Android hands the row back for another position.
 */
package io.dallalin.bioreg.mining.data.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import io.dallalin.bioreg.mining.R
import io.dallalin.bioreg.mining.data.entity.Country

class CountryAdapter(
    val ctx: Context,
    val layout: Int,
    val countries: List<Country>
) : ArrayAdapter<Country>(ctx, layout, countries) {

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

        // Because of the safe cast, a recycled row whose tag is not a ViewHolder comes back with
        // its old text instead of throwing.
        val holder = rowView.getTag() as? ViewHolder
        holder?.tv?.setText(countries[position].demonym)

        return rowView
    }

    override fun getCount(): Int {
        return countries.size
    }

    /**
     * Indexes the list directly, so a position outside 0 until getCount throws
     * IndexOutOfBoundsException.
     */
    override fun getItem(position: Int): Country? {
        return countries[position]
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
        holder?.tv?.setText(countries[position].demonym)

        return rowView
    }

    class ViewHolder {
        lateinit var tv: TextView
    }
}
