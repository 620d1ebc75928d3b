/*
 * Shows a list of scholarships as RecyclerView rows built from the view_scholarships layout.
 * onCreateViewHolder inflates a row, and ScholarshipViewHolder looks up its views once.
 * onBindViewHolder then fills those views from the item at the given position. It loads the
 * university logo through GlideApp when a context is available, turns the numeric level and type
 * codes into labels, and sets the button to call the fragment's navigateToScholarship with a link
 * built from the item.
 */
package `in`.mivinor.undergradcollegefinder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.NonNull
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions

import `in`.mivinor.R
import `in`.mivinor.network.Urls
import `in`.mivinor.undergradcollegefinder.fragment.ScholarshipFragment
import `in`.mivinor.undergradcollegefinder.`object`.UgScholarshipObject
import `in`.mivinor.utils.GlideApp
import `in`.mivinor.utils.Util

import java.util.ArrayList

import kotlinx.android.synthetic.main.view_scholarships.view.*

class ScholarshipAdapter(val context: Context?, private val scholarships: ArrayList<UgScholarshipObject>,val scholarshipFragment: ScholarshipFragment,val activity: FragmentActivity?) :
    RecyclerView.Adapter<ScholarshipAdapter.ScholarshipViewHolder>() {

    // Caches each row's child views so binding does not search the layout again for every item.
    class ScholarshipViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val profileImg: ImageView = itemView.profileImg
        val offeredBy: TextView = itemView.tvOfferedBy
        val scholarshipType: TextView = itemView.tvScholarshipType
        val fees: TextView = itemView.tvFees
        val type: TextView = itemView.tvFees
        val level: TextView = itemView.tvLevel
        val countries: TextView = itemView.tvCountries
        val deadline: TextView = itemView.tvDeadline
        val typeResult: TextView = itemView.tvTypeResult
        val levelResult: TextView = itemView.tvLevelResult
        val countriesResult: TextView = itemView.tvCountriesResult
        val deadlineResult: TextView = itemView.tvDeadlineResult
        val viewScholarship: TextView = itemView.btnViewScholarship
    }


    @NonNull
    override fun onCreateViewHolder(@NonNull parent: ViewGroup, viewType: Int): ScholarshipAdapter.ScholarshipViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Passing false for attachToRoot leaves the RecyclerView to attach the row itself.
        val inflaterView = inflater.inflate(R.layout.view_scholarships, parent, false)

        return ScholarshipViewHolder(inflaterView)
    }

    override fun onBindViewHolder(
        @NonNull holder: ScholarshipViewHolder,
        position: Int
    ) {

        val currentItem = scholarships[position]
        // With no context the logo view is left untouched, but every text field below is still
        // set.
        if (context != null) {
            val imgUrl = Urls.GROUP_LOGO + currentItem.universityLogo
            var validImage=Util.isValidImageName(currentItem.universityLogo)
            // Only a logo name that passes Util.isValidImageName is fetched, showing
            // default_university_logo while loading and cropped to a circle; any other name shows
            // the users drawable.
            if(validImage)
            GlideApp.with(context)
                .load(imgUrl)
                .placeholder(R.drawable.default_university_logo)
                .apply(RequestOptions.circleCropTransform())
                .into(holder.profileImg)
            else
                holder.profileImg.setImageDrawable(context.getResources().getDrawable(R.drawable.users))
        }

        holder.countriesResult.text=currentItem.country
        holder.deadlineResult.text=currentItem.deadline
        holder.scholarshipType.text=currentItem.scholarshipName
        holder.offeredBy.text="Offered by " +currentItem.offeredBy
        // Rows are reused, so an empty amount must hide the view with GONE (taking no space) and a
        // non-empty one must make it VISIBLE again.
        if(currentItem.amount.length!=0)
        {
            holder.fees.visibility=View.VISIBLE
            holder.fees.text=currentItem.amount
        }else{
            holder.fees.visibility=View.GONE
        }

        // Level code 1 shows Undergrad, 2 shows Masters, and any other value, including 0, shows
        // PhD.
        if(currentItem.scholarshipLevel==1)
            holder.levelResult.text="Undergrad"
        else if(currentItem.scholarshipLevel==2)
            holder.levelResult.text="Masters"
        else
            holder.levelResult.text="PhD"

        // Type code 1 shows Need based; every other value shows Merit based.
        if(currentItem.scholarshipType==1)
            holder.typeResult.text="Need based"
        else
            holder.typeResult.text="Merit based"
        // The link is the fixed prefix, then url_alias, a dash and id, so alias "abc" with id 7
        // ends in "abc-7". The listener is reset on each bind, so a reused row opens its current
        // item.
        holder.viewScholarship.setOnClickListener  {
            scholarshipFragment.navigateToScholarship(activity,"https://portal.example/scholarships/"+currentItem.url_alias+"-"+currentItem.id)
        }
    }

    override fun getItemCount() = scholarships.size

}
