/*
 * Binds country rows, each with a name, a flag and a checkbox, and keeps the ticked countries in a
 * set owned by the adapter. Recycled rows take their checked state from that set, and every user
 * toggle updates the set and is then passed to the OnRowClick callback.
 */
package `in`.mivinor.login.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import `in`.mivinor.R
import `in`.mivinor.login.fragment.DesiredCountriesFragment

class DesiredCountryAdapter(val context: Context,val items: ArrayList<DesiredCountriesFragment.CountryObject>): RecyclerView.Adapter<ViewHolder>() {

    /**
     * Outlives row views; lookups rely on CountryObject's equals and hashCode.
     */
    private val checkedItems = HashSet<DesiredCountriesFragment.CountryObject>()

    /**
     * Must be set before any box is toggled, or the listener throws on first access.
     */
    lateinit var onRowClick: OnRowClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.desired_countries_item, parent, false))
    }

    fun setOnRowClickListener(onRowClick: OnRowClick){
        this.onRowClick = onRowClick
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvCountryName?.text = items.get(position).countryName
        holder.ivCountryFlag?.setImageDrawable(context.resources.getDrawable(items.get(position).countryFlag))
        // The tag carries the row's current item, so the listener reads it instead of a captured
        // position.
        holder.ivCountrySelected?.tag = items.get(position)
        // Without this, setting isChecked below would fire the previous listener and report a
        // spurious click.
        holder.ivCountrySelected?.setOnCheckedChangeListener(null)
        holder.ivCountrySelected?.isChecked = checkedItems.contains(items.get(position))
        holder.ivCountrySelected?.setOnCheckedChangeListener { compoundButton, b ->
            val item = compoundButton?.tag as DesiredCountriesFragment.CountryObject
            if (b) checkedItems.add(item) else checkedItems.remove(item)
            onRowClick.onCountryClick(b, item)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
