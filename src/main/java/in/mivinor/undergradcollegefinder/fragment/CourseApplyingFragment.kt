/*
 * Collects three choices for one step of a multi-screen form: a course category from a spinner, a
 * term card and a year card. The cards themselves hold the selection: the picked card is painted
 * selectedcolor, and resetButtonBg reads the colors back to set term, year and the three flags.
 * onResume wires the listeners and preselects saved choices by calling performClick on cards.
 * nextStep copies the choices into ugCollegeFinderObj and passes it to the next step, while
 * prevStep passes it back to the previous step.
 */
package `in`.mivinor.undergradcollegefinder.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import `in`.mivinor.R
import `in`.mivinor.undergradcollegefinder.`object`.UgCollegeFinderObj
import `in`.mivinor.view.textview.CustomTextView

class CourseApplyingFragment : Fragment(), View.OnClickListener{

    /**
     * checkBackgroundColor tests cards against selectedcolor, so this value decides which cards
     * count as picked. unselectedcolor is both the idle card background and the text color of the
     * picked label.
     */
    val selectedcolor : Int = Color.parseColor("#FF9800")
    val unselectedcolor : Int = Color.parseColor("#FFFFFF")
    val blackcolor: Int = Color.parseColor("#000000")

    /**
     * Filled from the spinner and the cards, and copied into ugCollegeFinderObj only in nextStep.
     */
    var interested_course_category_id: Int? = null
    var term: String? = null
    var year: Int? = null

    /**
     * The fragment arguments, stored in onCreate and read in onResume.
     */
    var bundle: Bundle? = null
    /**
     * Replaced in onResume by the object from the arguments. If no arguments were given, this
     * default instance is the one passed on.
     */
    var ugCollegeFinderObj: UgCollegeFinderObj = UgCollegeFinderObj()

    /**
     * Each flag is 1 once its choice is made and 0 otherwise. nextStep moves on only when all
     * three are 1.
     */
    var courseFlag = 0;
    var termFlag =0;
    var yearFlag = 0;

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_course_applying, container, false)
    }

    /**
     * Listeners are set on every resume. The saved choices are preselected only until a term and
     * year have been read, so returning here keeps the current choices.
     */
    override fun onResume() {
        super.onResume()

        (requireView().findViewById<LinearLayout>(R.id.coursePrevious)).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                prevStep()
            }
        })

        (requireView().findViewById<LinearLayout>(R.id.courseNext)).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                nextStep()
            }
        })


        requireView().findViewById<CardView>(R.id.cvFall).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cvSpring).setOnClickListener(this)

        requireView().findViewById<CardView>(R.id.cv2020).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cv2021).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cv2022).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cv2023).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cv2024).setOnClickListener(this)

        if (termFlag == 1 && yearFlag == 1) return

        if (bundle != null) {
            // When arguments exist they must carry this key with a UgCollegeFinderObj, or the cast
            // throws.
            ugCollegeFinderObj = bundle!!.getSerializable("ugCollegeFinderObj") as UgCollegeFinderObj
        }

        // Ids 1–4 map back to spinner positions 0–3; for example, id 3 selects position 2. An id
        // of 0 means no course was saved.
        if(ugCollegeFinderObj.interested_course_category_id != 0){
            requireView().findViewById<Spinner>(R.id.spinnerCourse).setSelection(ugCollegeFinderObj.interested_course_category_id - 1);
        }

        //preselecting year
        if(ugCollegeFinderObj.year == 2020){
            requireView().findViewById<CardView>(R.id.cv2020).performClick();
        }else if(ugCollegeFinderObj.year == 2021){
            requireView().findViewById<CardView>(R.id.cv2021).performClick();
        }else if(ugCollegeFinderObj.year == 2022){
            requireView().findViewById<CardView>(R.id.cv2022).performClick();
        }else if(ugCollegeFinderObj.year == 2023){
            requireView().findViewById<CardView>(R.id.cv2023).performClick();
        }else if(ugCollegeFinderObj.year == 2024){
            requireView().findViewById<CardView>(R.id.cv2024).performClick();
        }else{
            requireView().findViewById<CardView>(R.id.cv2020).performClick();
        }

        //preselecting Term
        if(ugCollegeFinderObj.term == "Fall"){
            requireView().findViewById<CardView>(R.id.cvFall).performClick();
        }else if(ugCollegeFinderObj.term == "Spring"){
            requireView().findViewById<CardView>(R.id.cvSpring).performClick();
        }else{
            requireView().findViewById<CardView>(R.id.cvFall).performClick();
        }
    }
    /**
     * Each card id runs the same two steps with its group number, 1 for term and 2 for year:
     * repaint the backgrounds, then the label colors. Ids not listed do nothing, and v must be
     * non-null.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.cvFall -> {
                val cardView = requireView().findViewById<CardView>(R.id.cvFall)
                resetButtonBg(cardView, 1)
                val textView = requireView().findViewById<CustomTextView>(R.id.tvFall)
                resetTextColor(textView, 1)
            }
            R.id.cvSpring -> {
                val cardView = requireView().findViewById<CardView>(R.id.cvSpring)
                resetButtonBg(cardView, 1)
                val textView = requireView().findViewById<CustomTextView>(R.id.tvSpring)
                resetTextColor(textView, 1)
            }
            R.id.cv2020 -> {
                val cardView = requireView().findViewById<CardView>(R.id.cv2020)
                resetButtonBg(cardView, 2)
                val textView = requireView().findViewById<CustomTextView>(R.id.tv2020)
                resetTextColor(textView, 2);
            }
            R.id.cv2021 -> {
                val cardView = requireView().findViewById<CardView>(R.id.cv2021)
                resetButtonBg(cardView, 2)
                val textView = requireView().findViewById<CustomTextView>(R.id.tv2021)
                resetTextColor(textView, 2)
            }
            R.id.cv2022 -> {
                val cardView = requireView().findViewById<CardView>(R.id.cv2022)
                resetButtonBg(cardView, 2)
                val textView = requireView().findViewById<CustomTextView>(R.id.tv2022)
                resetTextColor(textView, 2)
            }
            R.id.cv2023 -> {
                val cardView = requireView().findViewById<CardView>(R.id.cv2023)
                resetButtonBg(cardView, 2)
                val textView = requireView().findViewById<CustomTextView>(R.id.tv2023)
                resetTextColor(textView, 2)
            }
            R.id.cv2024 -> {
                val cardView = requireView().findViewById<CardView>(R.id.cv2024)
                resetButtonBg(cardView, 2)
                val textView = requireView().findViewById<CustomTextView>(R.id.tv2024)
                resetTextColor(textView, 2)
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = this.arguments

    }

    /**
     * Sets every label in the group (1 term, 2 year) to black, then sets the given label to
     * unselectedcolor so it reads on the picked card. Any other type value colors only the given
     * label.
     */
    fun resetTextColor(view : TextView, type : Int){
        when (type) {
            1 -> {
                requireView().findViewById<CustomTextView>(R.id.tvFall).setTextColor(blackcolor)
                requireView().findViewById<CustomTextView>(R.id.tvSpring).setTextColor(blackcolor)
            }

            2 -> {
                requireView().findViewById<CustomTextView>(R.id.tv2020).setTextColor(blackcolor)
                requireView().findViewById<CustomTextView>(R.id.tv2021).setTextColor(blackcolor)
                requireView().findViewById<CustomTextView>(R.id.tv2022).setTextColor(blackcolor)
                requireView().findViewById<CustomTextView>(R.id.tv2023).setTextColor(blackcolor)
                requireView().findViewById<CustomTextView>(R.id.tv2024).setTextColor(blackcolor)
            }

        }
        view.setTextColor(unselectedcolor)
    }

    /**
     * Clears the group's backgrounds and paints the given card. It then rescans all cards and the
     * spinner to recompute term, year, the course id and the flags. Because it rescans instead of
     * trusting the click, the flags match what is painted. For example, clicking cv2022 while
     * Spring is picked keeps term as Spring and sets year to 2022.
     */
    fun resetButtonBg(view : CardView, type : Int){
        when(type){
            1->{
                requireView().findViewById<CardView>(R.id.cvFall).setCardBackgroundColor(
                    unselectedcolor
                )
                requireView().findViewById<CardView>(R.id.cvSpring).setCardBackgroundColor(
                    unselectedcolor
                )
            }

            2-> {
                requireView().findViewById<CardView>(R.id.cv2020).setCardBackgroundColor(
                    unselectedcolor
                )
                requireView().findViewById<CardView>(R.id.cv2021).setCardBackgroundColor(
                    unselectedcolor
                )
                requireView().findViewById<CardView>(R.id.cv2022).setCardBackgroundColor(
                    unselectedcolor
                )
                requireView().findViewById<CardView>(R.id.cv2023).setCardBackgroundColor(
                    unselectedcolor
                )
                requireView().findViewById<CardView>(R.id.cv2024).setCardBackgroundColor(
                    unselectedcolor
                )
            }
        }

        // Must come after the group reset, or two cards of one group could both stay orange. The
        // scans below take the first orange card in each group.
        view.setCardBackgroundColor(selectedcolor);

        // term is only assigned here, never cleared. With no orange term card, termFlag drops to 0
        // but term keeps its old value.
        if (checkBackgroundColor(requireView().findViewById(R.id.cvFall))) {
            term = requireView().findViewById<CustomTextView>(R.id.tvFall).text.toString().trim()
            termFlag = 1
        }else if(checkBackgroundColor(requireView().findViewById(R.id.cvSpring))){
            term = requireView().findViewById<CustomTextView>(R.id.tvSpring).text.toString().trim()
            termFlag = 1
        }else{
            termFlag = 0
        }

        if (checkBackgroundColor(requireView().findViewById(R.id.cv2020))) {
            // Year labels must read as digits after trimming, or toInt throws.
            year = requireView().findViewById<CustomTextView>(R.id.tv2020).text.toString().trim().toInt()
            yearFlag = 1
        }else if(checkBackgroundColor(requireView().findViewById(R.id.cv2021))){
            year = requireView().findViewById<CustomTextView>(R.id.tv2021).text.toString().trim().toInt()
            yearFlag = 1
        }else if(checkBackgroundColor(requireView().findViewById(R.id.cv2022))){
            year = requireView().findViewById<CustomTextView>(R.id.tv2022).text.toString().trim().toInt()
            yearFlag = 1
        }else if(checkBackgroundColor(requireView().findViewById(R.id.cv2023))){
            year = requireView().findViewById<CustomTextView>(R.id.tv2023).text.toString().trim().toInt()
            yearFlag = 1
        }else if(checkBackgroundColor(requireView().findViewById(R.id.cv2024))){
            year = requireView().findViewById<CustomTextView>(R.id.tv2024).text.toString().trim().toInt()
            yearFlag = 1
        }else{
            yearFlag = 0
        }


        // Positions 0–3 map to ids 1–4. Any other position, including no selection (-1), clears
        // courseFlag. The spinner is sampled when a card is clicked and again in nextStep.
        if(requireView().findViewById<Spinner>(R.id.spinnerCourse).selectedItemPosition == 0){
            interested_course_category_id = 1
            courseFlag = 1
        }else if(requireView().findViewById<Spinner>(R.id.spinnerCourse).selectedItemPosition == 1){
            interested_course_category_id = 2
            courseFlag = 1
        }else if(requireView().findViewById<Spinner>(R.id.spinnerCourse).selectedItemPosition == 2){
            interested_course_category_id = 3
            courseFlag = 1
        }else if(requireView().findViewById<Spinner>(R.id.spinnerCourse).selectedItemPosition == 3){
            interested_course_category_id = 4
            courseFlag = 1
        }else{
            courseFlag = 0
        }




    }

    /**
     * Compares the default color of the card's background color list with selectedcolor. The view
     * must exist, because it is asserted non-null.
     */
    private fun checkBackgroundColor(view : CardView?) : Boolean{
        if(view!!.cardBackgroundColor.defaultColor == selectedcolor){
            return true
        }
        return false
    }

    /**
     * Sends ugCollegeFinderObj as it stands, so choices made on this step that have not gone
     * through nextStep are not included. The fragment must be attached, since the activity is
     * asserted non-null.
     */
    fun prevStep(){
        val fragment: Fragment = HighSchoolPerformanceFragment()
         var bundle: Bundle = Bundle()
        bundle.putSerializable("ugCollegeFinderObj", ugCollegeFinderObj)
        fragment.arguments = bundle
        val supportFragmentManager: FragmentManager =  getActivity()!!.getSupportFragmentManager()
        supportFragmentManager.beginTransaction().replace(R.id.mainNavigationFragment, fragment).commit()

    }

    fun nextStep(){

        // Re-read here because choosing from the spinner triggers no card click, so the value last
        // set by resetButtonBg may be stale.
        val coursePosition = requireView().findViewById<Spinner>(R.id.spinnerCourse).selectedItemPosition
        if (coursePosition in 0..3) {
            interested_course_category_id = coursePosition + 1
            courseFlag = 1
        } else {
            courseFlag = 0
        }

        // If any flag is 0, the tap does nothing.
        if(courseFlag == 1 && termFlag == 1 && yearFlag == 1){
            val fragment: Fragment = RecommendationLetterFragment()
            val bundle: Bundle = Bundle()

            // object will be populated here...
            ugCollegeFinderObj.interested_course_category_id  = interested_course_category_id.toString().toInt()
            ugCollegeFinderObj.term = term.toString()
            ugCollegeFinderObj.year = year.toString().toInt()

            bundle.putSerializable("ugCollegeFinderObj", ugCollegeFinderObj)

            fragment.arguments = bundle
            val supportFragmentManager: FragmentManager =  getActivity()!!.getSupportFragmentManager()
            // replace removes this fragment from the container, so the next step starts from the
            // object in its arguments.
            supportFragmentManager.beginTransaction().replace(R.id.mainNavigationFragment, fragment).commit()
        }

    }



}
