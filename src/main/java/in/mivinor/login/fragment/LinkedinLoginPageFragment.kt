/*
 * Runs an OAuth authorization-code sign-in inside a WebView. The page load carries a random state
 * value, and the WebViewClient intercepts the redirect and checks that value. signIn then
 * exchanges the code and reads the profile on a background thread, and switches back to the UI
 * thread to finish. A mismatched state, a missing code, or an exception in the network calls all
 * end in failed(), which shows a toast and sends the host back to the email check page.
 */
package `in`.mivinor.login.fragment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.Toast

import com.google.gson.JsonElement

import `in`.mivinor.R
import `in`.mivinor.base.BaseFragment
import `in`.mivinor.login.LoginMainActivity
import `in`.mivinor.login.api.LinkedinApiInterface
import `in`.mivinor.login.api.LoginFragmentInterface
import `in`.mivinor.network.Urls
import `in`.mivinor.utils.AppConstant
import `in`.mivinor.utils.Util

import java.util.UUID

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Argument keys that nothing in this class reads.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Page shown for the LinkedIn button of LoginFragment (AppConstant.Fragment_LinkedinLoginPage).
 * It loads LinkedIn's authorization page and catches its redirect: the code is exchanged for a
 * token, LinkedinApiInterface reads the member's name and email with it, and the app's server
 * signs that member in (LoginMainActivity.socialLogin).
 */
class LinkedinLoginPageFragment : BaseFragment() {

    /**
     * Host activity, set in onAttach and cleared in onDetach; navigation calls are skipped while
     * it is null.
     */
    private var listener: LoginFragmentInterface? = null
    // The address LinkedIn redirects to; it is caught here and never loaded
    private val redirectUri = Urls.LINKEDIN_URL + "redirect"
    /**
     * Generated once per fragment instance; the redirect is accepted only if it echoes this exact
     * value, so a redirect carrying any other state goes to failed().
     */
    private val state = UUID.randomUUID().toString()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_linkedin_login_page, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            listener?.onBackButtonClick(AppConstant.Fragment_EmailCheck)
        }
        val webView = requireView().findViewById<WebView>(R.id.linkedinWebView)
        // Turns on JavaScript for the authorization page loaded below.
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Any address other than the redirect loads normally in the WebView; the redirect
                // is consumed by returning true, so the WebView never requests it.
                if (!url.startsWith(redirectUri)) return false
                val uri = Uri.parse(url)
                val code = uri.getQueryParameter("code")
                // For example, redirectUri?code=abc&state= followed by this fragment's state
                // starts signIn with abc; the same code with a different state, or a redirect that
                // has no code parameter, calls failed().
                if (code != null && state == uri.getQueryParameter("state")) signIn(code)
                else failed()
                return true
            }
        }
        // Requests the lite profile and email address scopes, which are what signIn reads later.
        webView.loadUrl(Uri.parse(Urls.LINKEDIN_URL + "oauth/v2/authorization").buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("redirect_uri", redirectUri)
                .appendQueryParameter("state", state)
                .appendQueryParameter("scope", "r_liteprofile r_emailaddress")
                .build().toString())
    }

    /**
     * Exchanges the code for a token and reads the member's name and email with it, off the main
     * thread; then signs the member in.
     */
    private fun signIn(code: String) {
        // Taken on the UI thread before the worker starts; this cast throws if the host is not a
        // LoginMainActivity.
        val login = activity as LoginMainActivity
        showProgressbar()
        Thread {
            // These stay null unless their step succeeds; they are filled in the order token,
            // name, email, and only email decides the outcome.
            var name: String? = null
            var email: String? = null
            var token: String? = null
            try {
                val form = FormBody.Builder().add("grant_type", "authorization_code").add("code", code)
                        .add("redirect_uri", redirectUri).build()
                val reply = OkHttpClient().newCall(Request.Builder().url(Urls.LINKEDIN_URL + "oauth/v2/accessToken").post(form).build()).execute()
                // reply.body()!! and getString throw when the reply has no body or no
                // access_token; the catch below turns that into a failed sign-in.
                token = JSONObject(reply.body()!!.string()).getString("access_token")
                // Adds the token as a Bearer Authorization header to every request from this
                // client, so the LinkedinApiInterface calls need no token argument.
                val client = OkHttpClient.Builder().addInterceptor { chain ->
                    chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build())
                }.build()
                val api = Retrofit.Builder().baseUrl(Urls.LINKEDIN_URL + "v2/").client(client)
                        .addConverterFactory(GsonConverterFactory.create()).build().create(LinkedinApiInterface::class.java)
                val me = api.getAuthorizationKey().execute().body()!!.asJsonObject
                // Joins the two names with a space and trims the result, so an empty last name
                // leaves no trailing space; a missing field throws and is caught below.
                name = (me["localizedFirstName"].asString + " " + me["localizedLastName"].asString).trim()
                val elements = api.getEmailAddress().execute().body()!!.asJsonObject.getAsJsonArray("elements")
                // Takes the emailAddress from the handle~ object of the first element; an empty
                // elements array throws, which leads to failed().
                email = elements[0].asJsonObject.getAsJsonObject("handle~")["emailAddress"].asString
            } catch (e: Exception) {
                // Catching every exception here guarantees that the UI step below runs and hides
                // the progress bar.
                Util.debugLog("LinkedinLoginPage", "" + e)
            }
            // Returns to the main thread, where the progress bar is hidden on both the success and
            // the failure path.
            login.runOnUiThread {
                hideProgressbar()
                // When email is set, name and token are set too, because the try block reads them
                // before email.
                if (email != null) login.socialLogin(email, name, token, null) else failed()
            }
        }.start()
    }

    private fun failed() {
        // Both calls check for null, so once the fragment is detached the toast and the back
        // navigation are both skipped.
        activity?.let { Toast.makeText(it, "LinkedIn sign in failed", Toast.LENGTH_SHORT).show() }
        listener?.onBackButtonClick(AppConstant.Fragment_EmailCheck)
    }

    /**
     * Throws a RuntimeException when the host does not implement LoginFragmentInterface, which
     * both the back button and failed() rely on.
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
}
