/*
 * Shows the sign-up form for a new account and hands the entered name, email and password to the
 * host activity, which must implement LoginFragmentInterface and be a LoginMainActivity. onAttach
 * stores the host as the listener. onActivityCreated pre-fills the email from the activity's user
 * object, builds an auto-managed Google sign-in client and wires the Google, continue and help
 * buttons. The continue button runs checkTextFields first and calls the listener only when it
 * returns true. onDestroyView releases the Google client so that a recreated view can build a new
 * one.
 */
package `in`.mivinor.login.fragment

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient

import `in`.mivinor.R
import `in`.mivinor.base.BaseFragment
import `in`.mivinor.login.LoginMainActivity
import `in`.mivinor.login.api.LoginFragmentInterface
import `in`.mivinor.login.model.UserLoginObj
import `in`.mivinor.login.view.HelpActivity
import `in`.mivinor.utils.AppConstant
import `in`.mivinor.utils.PasswordStrength
import `in`.mivinor.view.CustomMaterialEditText
import `in`.mivinor.view.imageview.ImageViewFontAwesome
import `in`.mivinor.view.textview.CustomTextView
import `in`.mivinor.view.textview.CustomTextViewBold

/**
 * Bundle keys that newInstance writes and onCreate reads back into param1 and param2.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [RegisterNewUserFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class RegisterNewUserFragment : BaseFragment(), GoogleApiClient.OnConnectionFailedListener {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set in onAttach and cleared in onDetach, so continue clicks outside that window are silently
     * dropped by the safe call.
     */
    private var listener: LoginFragmentInterface? = null
    /**
     * Request code for the Google sign-in intent; the result is delivered to the hosting activity,
     * so that activity must match on this same value.
     */
    private val RC_SIGN_IN = 9001
     /**
      * Replaced in onActivityCreated with the host activity's user object; until then it holds a
      * fresh empty User.
      */
     var user = UserLoginObj.User()
    
    /**
     * Null until onActivityCreated builds it, and reset to null in onDestroyView after
     * auto-management is stopped.
     */
    private var mGoogleApiClient: GoogleApiClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_register_new_user, container, false)
        return view
    }



    /**
     * All view wiring happens here because it needs both the inflated view (requireView) and the
     * hosting activity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws if the fragment is hosted by any activity other than LoginMainActivity.
        user = (activity as LoginMainActivity).loginUserObj
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(requireContext().getString(R.string.default_web_client_id))
                .requestEmail()
                .build()
        // Pre-fills the email field with the address already stored on the shared user object.
        requireView().findViewById<CustomMaterialEditText>(R.id.etEmailAddress).setText(user.emailAddress)
        // The HTML anchors become tappable links only because of the movement method and clickable
        // flag set on the next two lines.
        requireView().findViewById<CustomTextView>(R.id.tvWarning).setText(
                Html.fromHtml("By proceeding, you agree to Examplecorp's\n <a href='https://examplecorp.example/about/terms'>Terms of Use </a> and <a href='https://examplecorp.example/about/privacy'> Privacy Policy </a>"))
        requireView().findViewById<CustomTextView>(R.id.tvWarning).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<CustomTextView>(R.id.tvWarning).isClickable = true

        
        // Building with enableAutoManage throws if the activity already manages a client with the
        // same id; the exception is printed and mGoogleApiClient stays null.
        try {
            mGoogleApiClient = activity?.let { act ->
                // Build a GoogleApiClient with access to the Google Sign-In API and the
                // options specified by gso.
                GoogleApiClient.Builder(act)
                        .enableAutoManage(act, this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Google sign-in button: clears any cached account so the account chooser is shown again,
        // then starts the sign-in flow.
        requireView().findViewById<ImageView>(R.id.btnGoogleSignIn1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    // Throws if the client is not yet connected; the failure is only printed and
                    // the sign-in intent is still requested.
                    mGoogleApiClient?.clearDefaultAccountAndReconnect()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // When no client was built, the elision returns from onClick and the tap does
                // nothing.
                val signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient ?: return)
                activity?.startActivityForResult(signInIntent, RC_SIGN_IN)
                
            }
        })

        // Continue button: forwards the form only when validation passes, otherwise the field
        // errors set by checkTextFields stay visible.
        requireView().findViewById<CustomTextViewBold>(R.id.btnVerifyEmail1).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if(checkTextFields()) {
                    val bundle = Bundle()
                    // First and last name are joined with one space without trimming, e.g. "Ana"
                    // and "Lee" give "Ana Lee".
                    bundle.putString("UserName", requireView().findViewById<CustomMaterialEditText>(R.id.etfirstName).text.toString() + " " + requireView().findViewById<CustomMaterialEditText>(R.id.etLastName).text)
                    bundle.putString("emailAddress", requireView().findViewById<CustomMaterialEditText>(R.id.etEmailAddress).text.toString())
                    bundle.putString("password", requireView().findViewById<CustomMaterialEditText>(R.id.etPassword).text.toString())
                    // The listener receives the screen constant plus the bundle keys UserName,
                    // emailAddress and password.
                    listener?.onContinueButtonClick(AppConstant.RegisterNewUser, bundle)
                }
            }
        })

        // Help icon: opens HelpActivity and passes the simple class name of the current context
        // under the "from" extra.
        requireView().findViewById<ImageViewFontAwesome>(R.id.needHelp).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val i = Intent(context, HelpActivity::class.java)
                i.putExtra("from", context!!.javaClass.simpleName)
                startActivity(i)
            }
        })
    }


    /**
     * Updates the strength label and progress bar for the given password; nothing happens while
     * the label is not visible.
     */
    private fun updatePasswordStrengthView(password: String) {
        if (requireView().findViewById<CustomTextView>(R.id.password_strength).visibility != View.VISIBLE) return
        // An empty field clears the label and resets the bar to 0 instead of rating the text.
        if (requireView().findViewById<CustomMaterialEditText>(R.id.etPassword).text!!.isEmpty()) {
            requireView().findViewById<CustomTextView>(R.id.password_strength).text = ""
            requireView().findViewById<ProgressBar>(R.id.progressBar).progress = 0
            return
        }
        // Label text and colour come from the PasswordStrength result, and the bar is tinted with
        // that same colour.
        val strength = PasswordStrength.calculateStrength(password)
        requireView().findViewById<CustomTextView>(R.id.password_strength).text = strength.getText(context)
        requireView().findViewById<CustomTextView>(R.id.password_strength).setTextColor(strength.color)
        requireView().findViewById<ProgressBar>(R.id.progressBar).progressDrawable.setColorFilter(strength.color, PorterDuff.Mode.SRC_IN)
        // Bar fill is chosen by the label text: "Weak Password" gives 25, "Medium Password" 50,
        // "Strong Password" 75, and any other text 100.
        if(strength.getText(context)=="Weak Password"){
            requireView().findViewById<ProgressBar>(R.id.progressBar).progress = 25
        } else if ( strength.getText(context) == "Medium Password"){
            requireView().findViewById<ProgressBar>(R.id.progressBar).progress = 50
        } else if (strength.getText(context) == "Strong Password"){
            requireView().findViewById<ProgressBar>(R.id.progressBar).progress = 75
        } else {
            requireView().findViewById<ProgressBar>(R.id.progressBar).progress = 100
        }
    }

    /**
     * Fails fast with a RuntimeException when the host context does not implement
     * LoginFragmentInterface.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LoginFragmentInterface) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    /**
     * Stops auto-management before the view goes away so a later onActivityCreated can register a
     * new client with the activity.
     */
    override fun onDestroyView() {
        activity?.let { act -> mGoogleApiClient?.stopAutoManage(act) }
        mGoogleApiClient = null
        super.onDestroyView()
    }

    /**
     * Drops the host reference so the detached fragment does not keep the activity alive.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }
    /**
     * Only logs the failure; the sign-in button stays active and relies on the null check inside
     * its click handler.
     */
    override fun onConnectionFailed(p0: ConnectionResult) {
        Log.d("CheckEmailExitFragment", "Connection Failed")
    }

        /**
         * Returns true only when the first name, last name and password are non-blank, neither
         * name contains the blocked word in any letter case, and the password has at least 6
         * characters. The email field is not checked here.
         */
        fun checkTextFields(): Boolean{
        if (!TextUtils.isEmpty(requireView().findViewById<CustomMaterialEditText>(R.id.etPassword).text.toString().trim()) &&
            !TextUtils.isEmpty(requireView().findViewById<CustomMaterialEditText>(R.id.etfirstName).text.toString().trim()) &&
            !TextUtils.isEmpty(requireView().findViewById<CustomMaterialEditText>(R.id.etLastName).text.toString().trim())) {
            
            // Checks are lowercased, so any capitalisation of the word is rejected; only the first
            // offending name field gets an error.
            if(requireView().findViewById<CustomMaterialEditText>(R.id.etfirstName).text.toString().toLowerCase().contains("examplecorp")){
                requireView().findViewById<CustomMaterialEditText>(R.id.etfirstName).setError("Please enter your name correctly")
                return false;
            }else if(requireView().findViewById<CustomMaterialEditText>(R.id.etLastName).text.toString().toLowerCase().contains("examplecorp")){
                requireView().findViewById<CustomMaterialEditText>(R.id.etLastName).setError("Please enter your name correctly")
                return false;
            }

            // Length is measured on the untrimmed text, so "  abcd" counts as 6 and passes.
            if (requireView().findViewById<CustomMaterialEditText>(R.id.etPassword).text.toString().length<6) {
                requireView().findViewById<CustomMaterialEditText>(R.id.etPassword).setError("Password should be at least 6 characters")
                return false
            }
            return true
        }
        else{
            // Each blank field gets its own error, so all missing fields are marked in a single
            // tap rather than one at a time.
            if (TextUtils.isEmpty(requireView().findViewById<CustomMaterialEditText>(R.id.etfirstName).text.toString().trim())){
                requireView().findViewById<CustomMaterialEditText>(R.id.etfirstName).setError("Enter your first name")
            }
            if (TextUtils.isEmpty(requireView().findViewById<CustomMaterialEditText>(R.id.etLastName).text.toString().trim())){
                requireView().findViewById<CustomMaterialEditText>(R.id.etLastName).setError("Enter your last name")
            }
            if(TextUtils.isEmpty(requireView().findViewById<CustomMaterialEditText>(R.id.etPassword).text.toString().trim())){
                requireView().findViewById<CustomMaterialEditText>(R.id.etPassword).setError("Enter Password")
            }
            return false
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.

         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment RegisterNewUserFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                RegisterNewUserFragment().apply {
                    // The two strings are stored as fragment arguments so they survive recreation
                    // and are restored in onCreate.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }

    }
}
