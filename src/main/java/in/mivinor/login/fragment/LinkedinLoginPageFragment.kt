package `in`.mivinor.login.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import `in`.mivinor.R
import `in`.mivinor.base.BaseFragment
import `in`.mivinor.login.api.LoginFragmentInterface
import `in`.mivinor.utils.AppConstant

/**
 * These are the same key strings used by the other login fragments.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Page shown for the LinkedIn button of LoginFragment (AppConstant.Fragment_LinkedinLoginPage).
 * LinkedIn sign-in is not part of this build, so the page says so and leads back to the email page.
 */
class LinkedinLoginPageFragment : BaseFragment() {

    private var listener: LoginFragmentInterface? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_linkedin_login_page, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            listener?.onBackButtonClick(AppConstant.Fragment_EmailCheck)
        }
    }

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
}
