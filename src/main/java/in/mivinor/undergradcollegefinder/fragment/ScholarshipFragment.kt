/*
 * Shows the scholarships of one university in a list and can open one scholarship's page in a web
 * view. onCreate only stores the arguments. onResume then unpacks them, builds the API client,
 * wires the back button and starts an asynchronous request for the university's scholarships. The
 * callback turns the JSON reply into UgScholarshipObject records and hands them to
 * ScholarshipAdapter. navigateToScholarship replaces the main navigation container with a
 * LoadWebViewFragment for the given url.
 */
package `in`.mivinor.undergradcollegefinder.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonElement
import `in`.mivinor.R
import `in`.mivinor.fragments.LoadWebViewFragment
import `in`.mivinor.network.ApiClient
import `in`.mivinor.undergradcollegefinder.ScholarshipAdapter
import `in`.mivinor.undergradcollegefinder.SchoolFinderAPI
import `in`.mivinor.undergradcollegefinder.`object`.UgCollegeFinderUnivObj
import `in`.mivinor.undergradcollegefinder.`object`.UgScholarshipObject
import `in`.mivinor.view.textview.CustomTextViewBold
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ScholarshipFragment : Fragment() {

    var apiInterface: SchoolFinderAPI? = null
    var bundle: Bundle? = null
    /**
     * Stays 0 until onResume reads the "univ_id" argument. It is the id sent to viewScholarship.
     */
    var universityId: Int = 0
    /**
     * Read from the arguments and handed back unchanged, together with studentScore, to
     * SafeUniversitiesFragment by the back button.
     */
    var ugCollegeFinderUnivObj: UgCollegeFinderUnivObj = UgCollegeFinderUnivObj()
    var studentScore: String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_scholarship, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The values are unpacked in onResume, not here, so they are read again each time the
        // fragment resumes.
        bundle = this.arguments
    }

    override fun onResume() {
        super.onResume()

        bundle?.let {
            universityId = bundle!!.getInt("univ_id")
            ugCollegeFinderUnivObj = bundle!!.getSerializable("universityList") as UgCollegeFinderUnivObj
            // All three keys must be present. A missing "studentScore" makes the !! throw, and a
            // missing "universityList" makes the cast fail.
            studentScore = bundle!!.getString("studentScore")!!
        }

        activity?.setTitle("Scholarship")
        var map: HashMap<String, String> = HashMap<String, String>()
        // A new client is built on every resume, with an empty map.
        apiInterface = ApiClient.makeAPICall(activity, map).create(SchoolFinderAPI::class.java)
        requireView().findViewById<CustomTextViewBold>(R.id.btnGoBack).setOnClickListener {
            var fragment = SafeUniversitiesFragment()
            val bundle = Bundle()
            bundle.putSerializable("universityList", ugCollegeFinderUnivObj)
            bundle.putString("studentScore", studentScore)
            fragment.arguments = bundle
            // The replace is committed without addToBackStack, so the system back key does not
            // return to this screen.
            activity!!.supportFragmentManager.beginTransaction()
                .replace((R.id.mainNavigationFragment), fragment)
                .commit()
        }


        // The request is made only if apiInterface was built. Retrofit runs it off the main thread
        // and delivers the callback on the main thread on Android.
        var call: Call<JsonElement>? = apiInterface?.viewScholarship(universityId)
        call?.enqueue(object : Callback<JsonElement> {
            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                // Failures are only logged, and the list is left as it was.
                Log.v("errorScholarship", "" + t.localizedMessage)
            }

            override fun onResponse(
                call: Call<JsonElement>,
                response: Response<JsonElement>
            ) {
                // Responses that are not successful are dropped without any message.
                if (response.isSuccessful) {
                    try {
                        // The Gson body is turned back into text so org.json can parse it. If the
                        // "scholarships" array is missing, the outer catch is reached and no
                        // adapter is set.
                        var json = response.body()!!.toString()
                        // Each record is parsed in its own try, so one record missing a key is
                        // skipped.
                        val scholarshipArray = JSONObject(json).getJSONArray("scholarships")
                        val scholarshipList = arrayListOf<UgScholarshipObject>()
                        val scholarshipSize = scholarshipArray.length()
                        for (i in 0 until scholarshipSize) {
                            try {

                            var data: JSONObject = scholarshipArray.getJSONObject(i)
                            var scholarshipData = UgScholarshipObject()
                            scholarshipData.amount =
                                data.getJSONObject("data").getString("amount")

                            scholarshipData.country =
                                data.getJSONObject("currencyCountry").getString("name")

                            scholarshipData.id = data.getInt("id")

                            // Only the first course's university logo is used. An empty array
                            // leaves the logo unset.
                            val courses = data.getJSONArray("scholarship_university_courses")
                            if (courses.length() > 0) {
                                scholarshipData.universityLogo =
                                    courses.getJSONObject(0).getJSONObject("university")
                                        .getString("logo")
                            }


                            scholarshipData.scholarshipLevel = data.getInt("level")
                            scholarshipData.scholarshipType = data.getInt("type")
                            scholarshipData.scholarshipProviders = data.getInt("provider")
                            scholarshipData.deadline = data.getString("application_end_date")
                            scholarshipData.url_alias = data.getString("url_alias")
                            scholarshipData.scholarshipName = data.getString("name")
                            scholarshipData.offeredBy =
                                data.getJSONObject("data").getString("provider_name")

                            // A record is added only after every field has been read, so a record
                            // that fails is never listed half filled.
                            scholarshipList.add(scholarshipData)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                        // The reply can arrive after the view has been destroyed, and returning
                        // here keeps requireView from throwing.
                        if (view == null) return
                        requireView().findViewById<RecyclerView>(R.id.rvScholarship).adapter =
                            ScholarshipAdapter(
                                getContext(),
                                scholarshipList, ScholarshipFragment(),
                                getActivity()
                            )
                        requireView().findViewById<RecyclerView>(R.id.rvScholarship).layoutManager =
                            LinearLayoutManager(
                                getContext()
                            )
                        requireView().findViewById<RecyclerView>(R.id.rvScholarship)
                            .setHasFixedSize(true)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }
    /**
     * The url is shown in a LoadWebViewFragment titled "Scholarships" inside the main container.
     * The context must be non-null, or the !! throws.
     */
    fun navigateToScholarship(context: FragmentActivity?, url: String) {
        var fragment =
            LoadWebViewFragment(
                url,
                "Scholarships"
            )
        context!!.supportFragmentManager.beginTransaction()
            .replace((R.id.mainNavigationFragment), fragment)
            .commit()
    }
}
