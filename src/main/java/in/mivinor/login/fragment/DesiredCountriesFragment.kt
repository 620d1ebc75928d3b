/*
 * Shows a fixed list of twelve countries with flags in a RecyclerView, records which rows the user
 * checks, and then hands control to the host activity for the next page. onAttach requires the
 * host to implement LoginFragmentInterface. Once the view exists, setCountryList builds the rows
 * and wires up the adapter. DesiredCountryAdapter reports each toggle back through onCountryClick,
 * which adds to or removes from checkedCountryList. The continue button sends an empty Bundle to
 * the host, so checkedCountryList is not part of what it sends.
 */
package `in`.mivinor.login.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import `in`.mivinor.R
import `in`.mivinor.base.BaseFragment
import `in`.mivinor.login.adapter.DesiredCountryAdapter
import `in`.mivinor.login.adapter.OnRowClick
import `in`.mivinor.login.api.LoginFragmentInterface
import `in`.mivinor.utils.AppConstant
import `in`.mivinor.view.textview.CustomTextView

/**
 * Argument keys written by newInstance; nothing in this class reads them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class DesiredCountriesFragment : BaseFragment(), OnRowClick {

    /**
     * Holds the rows the adapter shows, in the order setCountryList adds them; the list is never
     * cleared, so each call of setCountryList appends another twelve entries.
     */
    val countryList = ArrayList<CountryObject>()
    /**
     * Holds the countries the user has checked, in the order they were checked; an entry leaves
     * only when onCountryClick reports it unchecked.
     */
    val checkedCountryList = ArrayList<CountryObject>()
    /**
     * Host activity, set in onAttach and cleared in onDetach; calls made through it are skipped
     * while the fragment is detached.
     */
    private var listener: LoginFragmentInterface? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Runs after onCreateView, which setCountryList and the button lookup need because both reach
     * the layout through view!!.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //initializing list of Countries
        setCountryList()

        //on click button
        view!!.findViewById<CustomTextView>(R.id.btnNext).setOnClickListener {
            // Asks the host to move to the profile picture and gender page, passing no data.
            listener?.onContinueButtonClick(AppConstant.Fragment_Profile_Pic_Gender, Bundle())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_desired_countries, container, false)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Throws a RuntimeException at once when the host does not implement LoginFragmentInterface,
     * since every page change goes through listener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LoginFragmentInterface) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * setting country list in array and showing it in the list view
     */
    fun setCountryList() {
        // Each entry pairs a display name with the drawable resource id of its flag; the order of
        // the add calls is the order on screen.
        val usa = CountryObject()
        usa.countryName = "United States"
        usa.countryFlag = R.drawable.usa_logo
        countryList.add(usa)
        val germany = CountryObject()
        germany.countryName = "Germany"
        germany.countryFlag = R.drawable.germany_logo
        countryList.add(germany)
        val canada = CountryObject()
        canada.countryName = "Canada"
        canada.countryFlag = R.drawable.canada_logo
        countryList.add(canada)
        val australia = CountryObject()
        australia.countryName = "Australia"
        australia.countryFlag = R.drawable.australia_logo
        countryList.add(australia)
        val unitedKingdom = CountryObject()
        unitedKingdom.countryName = "United Kingdom"
        unitedKingdom.countryFlag = R.drawable.united_kingdom_logo
        countryList.add(unitedKingdom)
        val newZealand = CountryObject()
        newZealand.countryName = "New Zealand"
        newZealand.countryFlag = R.drawable.new_zealand_logo
        countryList.add(newZealand)
        val ireland = CountryObject()
        ireland.countryName = "Ireland"
        ireland.countryFlag = R.drawable.ireland_logo
        countryList.add(ireland)
        val netherland = CountryObject()
        netherland.countryName = "Netherlands"
        netherland.countryFlag = R.drawable.netherland_logo
        countryList.add(netherland)
        val france = CountryObject()
        france.countryName = "France"
        france.countryFlag = R.drawable.france_logo
        countryList.add(france)
        val switzerland = CountryObject()
        switzerland.countryName = "Switzerland"
        switzerland.countryFlag = R.drawable.switzerland_logo
        countryList.add(switzerland)
        val sweden = CountryObject()
        sweden.countryName = "Sweden"
        sweden.countryFlag = R.drawable.sweden_logo
        countryList.add(sweden)
        val japan = CountryObject()
        japan.countryName = "Japan"
        japan.countryFlag = R.drawable.japan_logo
        countryList.add(japan)

        // view!! throws if this runs before onCreateView returns or after the view is destroyed.
        val desiredCountryRecylerView = view!!.findViewById<RecyclerView>(R.id.rvDesiredCountryList)

        desiredCountryRecylerView.layoutManager = LinearLayoutManager(context)
        // context is null when the fragment is detached; adapter is then null, and the !! on the
        // next line throws.
        val adapter = context?.let { DesiredCountryAdapter(it, countryList) }
        // Registers this fragment so that row toggles arrive in onCountryClick.
        adapter!!.setOnRowClickListener(this)
        view!!.findViewById<RecyclerView>(R.id.rvDesiredCountryList).adapter = adapter
    }

    /**
     * function definition from interface OnRowClick
     * @param isChecked : true if country is checked
     * @param countryObject: retrieved from OnRowClick interface
     */
    override fun onCountryClick(isChecked: Boolean, countryObject: CountryObject) {

        // remove compares with equals, which CountryObject does not override, so it removes an
        // entry only when given the very instance that was added; unchecking something that is not
        // in the list changes nothing.
        if (isChecked) checkedCountryList.add(countryObject)
        else checkedCountryList.remove(countryObject)
    }


    /**
     * class for Country name and flag
     */
    class CountryObject {
        /**
         * Keeps an empty name and resource id 0 until setCountryList assigns real values.
         */
        var countryName = ""
        var countryFlag = 0
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment DesiredCountriesFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            DesiredCountriesFragment().apply {
                // Stores both strings in arguments under ARG_PARAM1 and ARG_PARAM2.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
