package `in`.mivinor.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import `in`.mivinor.R
import `in`.mivinor.main.Main2Activity

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [ModuleIntro.newInstance] factory method to
 * create an instance of this fragment.
 */
class ModuleIntro : DialogFragment() {
    private var mainActivity: Main2Activity? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Reads back the activity stored by newInstance as a Serializable, then drops it from the
            // arguments: saved fragment state cannot serialise an activity. A recreated dialog
            // falls back to its host activity.
            mainActivity = (it.getSerializable(ARG_PARAM1) ?: activity) as Main2Activity?
            it.remove(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Assumes the fragment is shown as a dialog, so the Dialog already exists before the view
        // is inflated.
        val dialog: Dialog = dialog!!
        val window: Window? = dialog!!.window
        // Bottom gravity, full-size width and height, and a transparent background together let
        // the layout fill the window without the default dialog frame.
        window!!.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        val params: WindowManager.LayoutParams = window!!.attributes
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        window!!.attributes = params
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_module_intro, container, false)
    }


    override fun onResume() {
        super.onResume()


            // Runs on every resume. Caching ALL keeps both the source and the transformed image on
            // disk, so later resumes load from cache and cross-fade in.
            Glide
                .with(this)
                .load("https://static.mivinor.in/images/Premium+Counselling/premium-counselling-new-app.png")
                .transition(DrawableTransitionOptions.withCrossFade())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(
                    this.view!!.findViewById<ImageView>(
                        R.id.ivModuleImage
                    )
                )

            view!!.findViewById<ImageView>(R.id.ivModuleImage).setBackgroundResource(R.color.transparent)

            // A tap calls back into the activity passed to newInstance, so mainActivity must be set.
            view!!.findViewById<RelativeLayout>(R.id.premiumIcon).setOnClickListener(View.OnClickListener {
                mainActivity!!.openPreimumPage()
            })
        }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ModuleIntro.
         */
        @JvmStatic
        fun newInstance(param1: Main2Activity, param2: String) =
            ModuleIntro().apply {
                // Values go into arguments rather than fields so they survive fragment recreation
                // and are read back in onCreate.
                arguments = Bundle().apply {
                    putSerializable(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
