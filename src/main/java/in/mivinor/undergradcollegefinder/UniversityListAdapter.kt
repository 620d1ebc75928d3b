/*
 * Shows a list of universities as cards in a RecyclerView and sends card and button taps to other
 * screens. The adapter fills each recycled holder with the university's logo, deadline, fees,
 * rank, acceptance ratio and a coloured chance-of-admit bar. The card opens the university page,
 * "mark interested" opens course selection, and the scholarship button calls back into the
 * fragment passed in. Holders remember the interested button's default look so each bind can undo
 * the styling a click leaves behind.
 */
package `in`.mivinor.undergradcollegefinder

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions

import `in`.mivinor.R
import `in`.mivinor.home.SelectCourseAndStatus
import `in`.mivinor.network.Urls
import `in`.mivinor.undergradcollegefinder.fragment.SafeUniversitiesFragment
import `in`.mivinor.undergradcollegefinder.`object`.UniversityCollegeFinderObj
import `in`.mivinor.univreviews.view.activity.UniversityPage
import `in`.mivinor.utils.GlideApp
import `in`.mivinor.utils.Util

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The list is held by reference and never copied. The item count and every bind read it directly.
 * The fragment receives scholarship taps together with the activity given here.
 */
class UniversityListAdapter(
    val context: Context?,
    private val universities: ArrayList<UniversityCollegeFinderObj>,
    val safeUniversitiesFragment: SafeUniversitiesFragment,
    val activity: FragmentActivity?
) : RecyclerView.Adapter<UniversityListAdapter.CollegeFinderViewHolder>() {

    /**
     * Passing false leaves attaching the row to the RecyclerView itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollegeFinderViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.safe_universities, parent, false)
        return CollegeFinderViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: CollegeFinderViewHolder, position: Int) {
        val currentItem = universities[position]
        // With no context, image loading is skipped, and the holder keeps whatever image it showed
        // before.
        if (context != null) {
            val imageUrl = Urls.GROUP_LOGO + currentItem.university.logo
            // Logo names that fail the validity check get the generic users drawable instead of a
            // network load.
            if(Util.isValidImageName(currentItem.university.logo)) {
                GlideApp.with(context)
                    .load(imageUrl)
                    .placeholder(R.drawable.default_university_logo)
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.profileImg);
            } else {
                holder.profileImg.setImageDrawable(context.getResources().getDrawable(R.drawable.users))
            }
        }
        val currentDate = Calendar.getInstance().time
        val dateFormat: DateFormat = SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH)
        // This is reset to visible on every bind, because a recycled holder may still be hidden
        // from an earlier, past-deadline item.
        holder.deadlineResult.visibility = View.VISIBLE
        // Empty, "-" and " - " are not parsed. The else branch shows that text as it is, with the
        // deadline views visible.
        if (currentItem.university.university_course_deadlines != "" && currentItem.university.university_course_deadlines != "-" && currentItem.university.university_course_deadlines != " - ") {
            val deadlineDate =
                dateFormat.parse(currentItem.university.university_course_deadlines)
            // The parsed value is midnight at the start of the deadline day. Any moment later that
            // same day counts as after it, so all three deadline views are hidden.
            if (!currentDate.after(deadlineDate)) {
                holder.deadlineResult.text = currentItem.university.university_course_deadlines
                holder.ivDeadline.visibility = View.VISIBLE
                holder.tvDeadline.visibility = View.VISIBLE
            } else {
                holder.deadlineResult.visibility = View.GONE
                holder.ivDeadline.visibility = View.GONE
                holder.tvDeadline.visibility = View.GONE
            }
        } else {
            holder.deadlineResult.text = currentItem.university.university_course_deadlines
            holder.ivDeadline.visibility = View.VISIBLE
            holder.tvDeadline.visibility = View.VISIBLE
        }

        holder.universityName.text = currentItem.university.name
        holder.universityLocation.text = currentItem.university.region.name
        holder.feesResult.text = "\$${currentItem.average_annual_fee.toString()}/year"
        holder.rankResult.text =
            "#${currentItem.country_rank.toString().replace(".0", "")}"

        holder.acceptanceResult.text =
            "${currentItem.acceptance_ratio}%"
        holder.progressBar.progress = currentItem.chanceOfAdmit
        // mutate() gives this bar its own drawable state, so the colour filter does not spread to
        // other bars sharing the same resource.
        val progress = holder.progressBar.progressDrawable.mutate()
        // A type of 1 colours the bar green and 2 colours it orange. Any other value colours it
        // red.
        if (currentItem.type == 1) {
            progress.setColorFilter(
                context!!.resources.getColor(R.color.green_500), PorterDuff.Mode.SRC_IN)
        } else if (currentItem.type == 2) {
            progress.setColorFilter(
                context!!.resources.getColor(R.color.orange_500), PorterDuff.Mode.SRC_IN)
        } else {
            progress.setColorFilter(
                context!!.resources.getColor(R.color.red_500), PorterDuff.Mode.SRC_IN)
        }
        holder.progressBar.progressDrawable = progress

        // A recycled holder may still carry the "Marked as Interested" look from an earlier click.
        // These lines restore the defaults saved when the holder was created.
        holder.btnMarkInterested.text = holder.defaultInterestedText
        holder.btnMarkInterested.setTextColor(holder.defaultInterestedTextColors)
        holder.btnMarkInterested.background = holder.defaultInterestedBackground
        holder.cardItem.tag = currentItem
        holder.btnMarkInterested.tag = currentItem
        // The listener captures this position's item, so each bind replaces the earlier listener
        // and its item.
        holder.cardItem.setOnClickListener {
            val intent = Intent(context, UniversityPage::class.java)
            intent.putExtra("univ_id", currentItem.university.id)
            intent.putExtra("univ_name", currentItem.university.name)
            context?.startActivity(intent)
        }

        // Only a value of exactly 0 hides the button. Any other value shows it.
        if (currentItem.hasScholarship == 0) {
            holder.btnScholarship.visibility = View.GONE
        } else {
            holder.btnScholarship.visibility = View.VISIBLE
        }

        holder.btnScholarship.setOnClickListener {
            safeUniversitiesFragment.navigateToScholarship(currentItem, activity)
        }

        // This launches course selection flagged as coming from scholarship, then restyles the
        // button. The restyling lasts only until the holder is rebound, when the lines above reset
        // it.
        holder.btnMarkInterested.setOnClickListener(View.OnClickListener {
            val intent = Intent(context, SelectCourseAndStatus::class.java)
            intent.putExtra("univ_id", currentItem.university.id)
            intent.putExtra("univ_name", currentItem.university.name)
            intent.putExtra("isFromScholarship", true)
            if (context != null) {
                context?.startActivity(intent)
            }

            holder.btnMarkInterested.text = "Marked as Interested"
            holder.btnMarkInterested.setTextColor(Color.WHITE)
            holder.btnMarkInterested.setBackgroundColor(context!!.resources.getColor(R.color.primary))
        })
    }

    /**
     * The count comes straight from the shared list, so changes to that list show up only after
     * the adapter is notified.
     */
    override fun getItemCount(): Int = universities.size

    /**
     * Views are looked up once per inflated row. The three default values are read at that moment,
     * before any click can change the button.
     */
    class CollegeFinderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val profileImg: ImageView = itemView.findViewById(R.id.profileImg)
        val universityName: TextView = itemView.findViewById(R.id.universityName)
        val universityLocation: TextView = itemView.findViewById(R.id.universityLocation)
        val feesResult: TextView = itemView.findViewById(R.id.feesResult)
        val rankResult: TextView = itemView.findViewById(R.id.rankResult)
        var acceptanceResult: TextView = itemView.findViewById(R.id.acceptanceResult)
        var deadlineResult: TextView = itemView.findViewById(R.id.deadlineResult)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
        val btnScholarship: TextView = itemView.findViewById(R.id.btnScholarship)
        val btnMarkInterested: TextView = itemView.findViewById(R.id.btnMarkInterested)
        val defaultInterestedText: CharSequence = btnMarkInterested.text
        val defaultInterestedTextColors: ColorStateList = btnMarkInterested.textColors
        val defaultInterestedBackground: Drawable? = btnMarkInterested.background
        val cardItem: LinearLayout = itemView.findViewById(R.id.card_item)
        val ivDeadline: TextView = itemView.findViewById(R.id.ivDeadline)
        val tvDeadline: LinearLayout = itemView.findViewById(R.id.tvDeadline)
    }
}
