/*
 * Shows a login step where the user picks one of four tiles (university, undergraduate, author,
 * master) and passes the choice on when Continue is tapped. Each tile click sets the shared fields
 * userGroupId and interestedCourse and highlights that tile alone. The Continue click packs both
 * fields into a Bundle and hands it to the host activity through LoginFragmentInterface. The host
 * must implement that interface: onAttach stores it and onDetach clears it. On activity creation
 * the clicks are wired and a starting tile is chosen from saved preferences.
 */
package `in`.mivinor.login.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import `in`.mivinor.R
import `in`.mivinor.base.BaseFragment
import `in`.mivinor.base.isNotNullString
import `in`.mivinor.login.api.LoginFragmentInterface
import `in`.mivinor.login.view.HelpActivity
import `in`.mivinor.utils.AppConstant
import `in`.mivinor.view.imageview.ImageViewFontAwesome
import `in`.mivinor.view.textview.CustomTextView

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Handles every click itself, so onClick tells the views apart by id.
 */
class UserTypeFragment : BaseFragment(), View.OnClickListener {
    private var listener: LoginFragmentInterface? = null
    /**
     * Stays 0 until a tile is clicked; onClick sets 4 for university, 1 for undergraduate or
     * master, and 3 for author.
     */
    var userGroupId = 0
    var resetBackground =  R.drawable.custom_border_grey2
    var selectedBackground: Int = R.drawable.chat_message_box_bg
    /**
     * Only the undergraduate and master tiles write this field, with "U" or "M"; the other two
     * tiles leave it as it was.
     */
    var interestedCourse = ""

    override fun onClick (v: View?) {
        when(v?.id){
            R.id.btnUniversity -> {
                userGroupId = 4
                // Clears all four tiles before highlighting the clicked one, so exactly one tile
                // looks selected.
                resetViewBackground ()
                requireView().findViewById<LinearLayout> (R.id.btnUniversity).setBackgroundResource (selectedBackground)
            }
            R.id.btnUndergraduate -> {
                userGroupId = 1
                interestedCourse = "U"
                resetViewBackground ()
                requireView().findViewById<LinearLayout> (R.id.btnUndergraduate).setBackgroundResource (selectedBackground)
            }
            R.id.btnAuthor -> {
                userGroupId = 3
                resetViewBackground ()
                requireView().findViewById<LinearLayout> (R.id.btnAuthor).setBackgroundResource (selectedBackground)
            }
            R.id.btnMaster ->{
                userGroupId = 1
                interestedCourse = "M"
                resetViewBackground ()
                requireView().findViewById<LinearLayout> (R.id.btnMaster).setBackgroundResource (selectedBackground)
            }
            // Sends the current selection as the arguments of the next screen. After onDetach the
            // listener is null and this click does nothing.
            R.id.btnContinuePart1 ->{
                var bundle = Bundle()
                bundle.putInt("userGroupId", userGroupId)
                bundle.putString("interestedCourse",interestedCourse)
                listener?.onContinueButtonClick(AppConstant.Fragment_Profile_Pic_Gender, bundle)
            }
            R.id.needHelp -> {
                val i = Intent(context, HelpActivity::class.java)
                // The "from" extra carries the host activity's simple class name. The `!!` throws
                // if the fragment is not attached.
                i.putExtra("from", context!!.javaClass.simpleName)
                startActivity(i)
            }
        }
    }

    /**
     * Clears all four selectable buttons so that only the one highlighted afterwards stays
     * selected.
     */
    private fun resetViewBackground () {
        requireView().findViewById<LinearLayout> (R.id.btnUndergraduate).setBackgroundResource (resetBackground)
        requireView().findViewById<LinearLayout> (R.id.btnMaster).setBackgroundResource (resetBackground)
        requireView().findViewById<LinearLayout> (R.id.btnUniversity).setBackgroundResource (resetBackground)
        requireView().findViewById<LinearLayout> (R.id.btnAuthor).setBackgroundResource (resetBackground)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // requireView() works here because onCreateView has already returned the inflated layout.
        requireView().findViewById<LinearLayout> (R.id.btnUniversity).setOnClickListener (this)
        requireView().findViewById<LinearLayout> (R.id.btnUndergraduate).setOnClickListener (this)
        requireView().findViewById<LinearLayout> (R.id.btnAuthor).setOnClickListener (this)
        requireView().findViewById<LinearLayout> (R.id.btnMaster).setOnClickListener (this)
        requireView().findViewById<CustomTextView> (R.id.btnContinuePart1).setOnClickListener (this)
        requireView().findViewById<ImageViewFontAwesome> (R.id.needHelp).setOnClickListener (this)
        // Selects master first, so a tile is highlighted and the fields hold 1 and "M" even with
        // nothing saved. The clicks below then overwrite this default.
        requireView().findViewById<LinearLayout> (R.id.btnMaster).performClick ()
        // A saved group id of 4 selects university ahead of any saved course.
        if (sharedPreference?.userGroupId == 4) {
            requireView().findViewById<LinearLayout> (R.id.btnUniversity).performClick ()
        } else if (sharedPreference?.interestedFor.isNotNullString ()) {
            // A saved course of "M" selects master; any other non-empty value selects
            // undergraduate.
            if (sharedPreference?.interestedFor.equals("M")) requireView().findViewById<LinearLayout> (R.id.btnMaster).performClick ()
            else requireView().findViewById<LinearLayout> (R.id.btnUndergraduate).performClick ()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_user_type, container, false)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws at attach time when the host lacks the interface, because Continue depends on it.
        if (context is LoginFragmentInterface) {
            listener = context
        } else {
            throw RuntimeException(
                context.toString() + " must implement OnFragmentInteractionListener"
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment UserTypeFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            UserTypeFragment ().apply {
                // Stores the two strings under ARG_PARAM1 and ARG_PARAM2 in the fragment's
                // arguments.
                arguments = Bundle ().apply {
                    putString (ARG_PARAM1, param1)
                    putString (ARG_PARAM2, param2)
                }
            }
    }
}
