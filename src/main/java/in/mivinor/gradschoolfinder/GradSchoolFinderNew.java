/*
 * Collects a student's admission profile and sends it to GradschoolfinderResult as intent extras.
 * The profile covers GRE verbal and quant scores, a TOEFL or IELTS score, an undergrad percentage
 * or CGPA, work experience, the level of papers published, a course group and four slider ratings.
 * onCreateView only binds views. onViewCreated then branches on login. For a logged-in user with
 * network it starts the loader animation and runs GetAllProfileData, whose onPostExecute prefills
 * the form and then launches getCourses to fill the course lists. courseId, coursePosition, tppKey
 * and the two course lists are shared between the background tasks, the dialogs, the validation
 * step and the submit handler. A user who is not logged in gets a sign-up fragment instead.
 */
package in.mivinor.gradschoolfinder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.mivinor.HowItWorksActivity;
import in.mivinor.MiscellaneousEvents;
import in.mivinor.R;
import in.mivinor.editprofile.view.SearchData;
import in.mivinor.fragments.ErrorFragment;
import in.mivinor.fragments.SignUpRedirectFragment;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GradSchoolFinderNew extends Fragment {
    /**
     * The checked ids of the two radio groups decide three things: which input rules and labels
     * the score fields use, how areFieldsValid checks them, and which numeric pattern code is sent
     * on submit.
     */
    RadioGroup radioGroupEn, radioGroupUg;
    EditText verbalEt, quantEt, enEt, ugEt, workexEt;
    SeekBar sopSlider, lorSlider, extraSlider, communitySlider;
    LinearLayout selectCourse, selectPapers;
    TextView tppText, courseText, enLabel, ugLabel, enLimit, ugLimit;
    TextView sopRating, lorRating, extraRating, communityRating;
    /**
     * Parallel lists filled by getCourses: index i of univCourseList is the name for the id at
     * index i of univCourseId. Ids are kept as strings.
     */
    List<String> univCourseList, univCourseId;
    /**
     * courseId 0 means no course has been chosen, and areFieldsValid rejects it. coursePosition -1
     * means no row is preselected in the single-choice course dialog.
     */
    int courseId = 0, coursePosition = -1;
    /**
     * Holds the selected row of the papers dialog, and the same number is sent as paperPublish. 0
     * displays as None, and 1 to 3 display as Local, National and International.
     */
    int tppKey;
    ImageView mivinorAnimation;
    /**
     * Assigned inside the runnable posted from onViewCreated and stopped in
     * GetAllProfileData.onPostExecute once the profile arrives.
     */
    AnimationDrawable frameAnimation;
    NestedScrollView nestedScrollView;
    TextView nextBtn;
    LinearLayout rootLayout;
    ImageView helperView;

    public GradSchoolFinderNew() {
        // Required empty public constructor
    }

    /**
     * Only inflates the layout and looks up views. Listeners, network calls and data loading wait
     * until onViewCreated, where the view hierarchy returned here is already in place.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_grad_school_finder, container, false);
        nestedScrollView = rootView.findViewById(R.id.nestedScrollView);
        radioGroupEn = rootView.findViewById(R.id.radioGroup_en);
        radioGroupUg = rootView.findViewById(R.id.radioGroup_ug);
        helperView = rootView.findViewById(R.id.grad_school_help_view);
        verbalEt = rootView.findViewById(R.id.verbalEt);
        quantEt = rootView.findViewById(R.id.quantEt);
        enEt = rootView.findViewById(R.id.enEt);
        ugEt = rootView.findViewById(R.id.ugEt);
        workexEt = rootView.findViewById(R.id.workexEt);
        sopSlider = rootView.findViewById(R.id.sop_seekbar);
        lorSlider = rootView.findViewById(R.id.lor_seekbar);
        extraSlider = rootView.findViewById(R.id.extracurricular_seekbar);
        communitySlider = rootView.findViewById(R.id.community_rating_seekbar);
        selectCourse = rootView.findViewById(R.id.select_course_layout);
        selectPapers = rootView.findViewById(R.id.select_papers_layout);
        tppText = rootView.findViewById(R.id.tpp_label);
        courseText = rootView.findViewById(R.id.course_label);
        enLabel = rootView.findViewById(R.id.en_label);
        ugLabel = rootView.findViewById(R.id.ug_label);
        enLimit = rootView.findViewById(R.id.en_limit);
        ugLimit = rootView.findViewById(R.id.ug_limit);
        sopRating = rootView.findViewById(R.id.sop_value);
        lorRating = rootView.findViewById(R.id.lor_value);
        extraRating = rootView.findViewById(R.id.extras_value);
        communityRating = rootView.findViewById(R.id.community_value);

        // rootLayout is made visible only after the profile data has been loaded successfully.
        nextBtn = rootView.findViewById(R.id.doneBtn);
        rootLayout = rootView.findViewById(R.id.rootLayout);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loader is looked up on the view passed in here rather than in onCreateView.
        mivinorAnimation = view.findViewById(R.id.mivinor_loader);
        // The course lists are created fresh for each new view, so they start empty until
        // getCourses appends to them.
        univCourseId = new ArrayList<>();
        univCourseList = new ArrayList<>();

        final SessionManagement session = new SessionManagement(getActivity());

        getActivity().setTitle("Grad School Finder");
        // The help icon opens the same MiscellaneousEvents screen, with type "suggested", as the
        // rate item in the options menu.
        helperView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MiscellaneousEvents.class);
                intent.putExtra("type", "suggested");
                startActivity(intent);
            }
        });
        if (session.isLoggedIn()) {
            /*User is logged in: load profile data and set up the form*/
            CheckNetworkConnection cnc = new CheckNetworkConnection(getActivity());
            if (cnc.haveNetworkConnection()) {

                // The frame animation is started in a posted runnable so it runs after the view is
                // attached. The cast at the next step requires R.drawable.anim to inflate to an
                // AnimationDrawable.
                mivinorAnimation.setBackgroundResource(R.drawable.anim);

                mivinorAnimation.post(new Runnable() {
                    @Override
                    public void run() {
                        frameAnimation = (AnimationDrawable) mivinorAnimation.getBackground();
                        frameAnimation.start();
                    }
                });

                // Runs asynchronously. The form is filled, and getCourses chained, in its
                // onPostExecute.
                new GetAllProfileData().execute();
            } else {

                // With no network the loader is hidden and an error fragment of type 0 is shown,
                // with this class named as its errorAction.
                mivinorAnimation.setVisibility(View.GONE);
                showErrorFragment(0, GradSchoolFinderNew.class);

            }

            // These listeners are attached for every logged-in user, whether or not the profile
            // request was started.
            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // areFieldsValid shows its own dialog for the first failing field, so nothing
                    // else is needed here on failure.
                    if (areFieldsValid()) {
                        /*Validations done successfully*/
                        Intent intent = new Intent(getActivity(), GradschoolfinderResult.class);
                        int toeflPattern; //1 for IELTS; 2 for TOEFL
                        int gradPattern; //1 for CGPA; 2 for percentage

                        // Button 1 of each group maps to 2 and any other choice maps to 1. These
                        // are the same codes read back from en_exam_key (2 TOEFL, 1 IELTS) and
                        // ug_score_key (2 percentage, 1 CGPA) when the profile is prefilled.
                        toeflPattern = radioGroupEn.getCheckedRadioButtonId() == R.id.radioGroup_en_btn1 ? 2 : 1;
                        gradPattern = radioGroupUg.getCheckedRadioButtonId() == R.id.radioGroup_ug_btn1 ? 2 : 1;
                        intent.putExtra("Field", courseId);
                        // parseInt cannot fail here because isGREscorevalid already parsed both
                        // GRE fields as integers between 130 and 170.
                        intent.putExtra("verbal", Integer.parseInt(verbalEt.getText().toString()));
                        intent.putExtra("quant", Integer.parseInt(quantEt.getText().toString()));
                        intent.putExtra("toeflPattern", toeflPattern);
                        // The English and undergrad scores are passed as their raw text, unlike
                        // the GRE scores, which are sent as ints.
                        intent.putExtra("toeflScore", enEt.getText().toString());
                        intent.putExtra("gradPattern", gradPattern);
                        intent.putExtra("gradScore", ugEt.getText().toString());
                        // Work experience is optional. An empty or non-numeric field, such as "",
                        // throws NumberFormatException and is sent as 0 months.
                        try {
                            intent.putExtra("workExp", Integer.parseInt(workexEt.getText().toString()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            intent.putExtra("workExp", 0);
                        }
                        // tppKey is 0 to 3, and each slider is at least 1 once validation has
                        // passed.
                        intent.putExtra("paperPublish", tppKey);
                        intent.putExtra("sop", sopSlider.getProgress());
                        intent.putExtra("lor", lorSlider.getProgress());
                        intent.putExtra("extraC", extraSlider.getProgress());
                        intent.putExtra("community", communitySlider.getProgress());
                        startActivity(intent);
                    }
                }
            });


            selectCourse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens only after getCourses has added at least one id. While the
                    // lists are still loading, or after the load found nothing, a toast is shown
                    // instead.
                    if (!univCourseId.isEmpty()) {
                        Intent intent = new Intent(getActivity(), SearchData.class);
                        intent.putExtra("search_type", 3);
                        // Request code 1 is the code onActivityResult matches to read back the
                        // chosen course.
                        startActivityForResult(intent, 1);

                    } else {
                        Toast.makeText(getActivity(), "No courses found.Please try again", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            selectPapers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPapersPublishedDialog();
                }
            });

            // Switching test type clears the score so a value typed on one scale is not carried to
            // the other. Prefill relies on this order: GetAllProfileData checks the button first
            // and sets the text afterwards, so the loaded score survives the clearing.
            radioGroupEn.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    enEt.setText(null);
                    if (checkedId == R.id.radioGroup_en_btn1) {
                        setInputTypeToTOEFL();
                    } else {
                        setInputTypeToIELTS();
                    }
                }
            });

            // Same clearing as the English group. The prefill step calls check before it writes
            // ugEt, so the loaded undergrad score is written after any clearing done here.
            radioGroupUg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    ugEt.setText(null);
                    if (checkedId == R.id.radioGroup_ug_btn1) {
                        ugEt.setHint("Eg.72");
                        ugLabel.setText("Percentage");
                        ugLimit.setText("/100");
                    } else {
                        ugEt.setHint("Eg.7");
                        ugLabel.setText("CGPA");
                        ugLimit.setText("/10");
                    }
                }
            });

            // Each slider mirrors its current progress into its value label. A programmatic change
            // also updates the label, since the listener fires on every progress change.
            sopSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    sopRating.setText(String.valueOf(i));

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            lorSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    lorRating.setText(String.valueOf(i));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            extraSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    extraRating.setText(String.valueOf(i));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            communitySlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    communityRating.setText(String.valueOf(i));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

        } else {
            /*User is not logged in replace current fragment with SignupRedirect*/
            Fragment newFragment = new SignUpRedirectFragment();
            // The not-logged-in path passes a description and the name GradSchoolFinder to the
            // sign-up fragment through its arguments.
            Bundle bundle = new Bundle();
            bundle.putString("description", "Create your Gradwise Profile and let us help you find the best college for you.");
            bundle.putString("fragment", "GradSchoolFinder");
            newFragment.setArguments(bundle);
            // The replace is done only when nothing is in the activity's content container, so an
            // existing fragment there is left in place.
            if (getActivity().getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, newFragment).commit();
            }
        }


    }

    /**
     * Handles the course picker started with request code 1. On RESULT_OK the id defaults to 0 if
     * the extra is missing, which keeps validation failing. coursePosition is not changed here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                courseId = data.getIntExtra("interested_course_id", 0);
                String interestedCourseName = data.getStringExtra("interested_course_name");
                courseText.setText(interestedCourseName);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked by the host activity.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_suggested_universities, menu);
    }

    /**
     * Returns true for the two items it handles. For any other item it returns false so the
     * activity or other fragments can handle it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {
            case R.id.rate:

                Intent rateintent = new Intent(getActivity(), MiscellaneousEvents.class);
                rateintent.putExtra("type", "suggested");
                startActivity(rateintent);
                return true;
            case R.id.work:

                Intent workintent = new Intent(getActivity(), HowItWorksActivity.class);
                startActivity(workintent);

                return true;


            default:
                break;
        }
        return false;
    }

    /**
     * Builds a single-choice list from univCourseList with coursePosition preselected; -1 leaves
     * no row checked. Each tap records the row and maps it through the parallel id list. The
     * dialog has no buttons and stays open after a tap.
     */
    private void showCoursesDialog() {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.my_single_choice_list_item, univCourseList);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setTitle("Select Course");
        builder.setSingleChoiceItems(arrayAdapter, coursePosition, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int position) {
                Log.v("Selected position", "" + position);
                coursePosition = position;
                try {
                    // If the id at this position is not numeric, or the index is out of range, the
                    // catch resets the course to 0 and "None" so areFieldsValid still blocks
                    // submission.
                    courseId = Integer.parseInt(univCourseId.get(position));
                    courseText.setText(univCourseList.get(position));
                    Log.d("Course id" + courseId, ".. Name:" + univCourseList.get(position));
                } catch (Exception e) {
                    courseId = 0;
                    courseText.setText("None");
                    e.printStackTrace();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Items come from R.array.GSF_TPP, and the tapped position is stored directly as tppKey. The
     * labels below for positions 1 to 3 must stay in the same order as that array and as the
     * prefill switch in GetAllProfileData.
     */
    private void showPapersPublishedDialog() {
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.GSF_TPP, R.layout.my_single_choice_list_item);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setTitle("Select Technical Paper published");
        builder.setSingleChoiceItems(arrayAdapter, tppKey, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int position) {
                Log.v("Selected position", "" + position);
                tppKey = position;
                switch (position) {
                    case 1:
                        tppText.setText("Local");
                        break;
                    case 2:
                        tppText.setText("National");
                        break;
                    case 3:
                        tppText.setText("International");
                        break;
                    default:
                        tppText.setText("None");
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Checks fields in a fixed order and stops at the first problem, showing one dialog and
     * returning false. The order is GRE verbal, GRE quant, English test, undergrad score, course,
     * then the four sliders. flag is never changed, so reaching the end returns true.
     */
    private Boolean areFieldsValid() {
        Boolean flag = true;
        // The literal "null" is treated as empty because the prefill step can write server text
        // into these fields.
        if (verbalEt.getText().toString().isEmpty() || verbalEt.getText().toString().equals("null")) {
            /*Verbal score not present*/
            showErrorDialog("Enter verbal score to proceed");
            return false;
        } else {
            /*Verbal score present check validity*/
            if (!isGREscorevalid(verbalEt.getText().toString())) {
                showErrorDialog("Invalid verbal score");
                return false;
            }
        }
        if (quantEt.getText().toString().isEmpty() || quantEt.getText().toString().equals("null")) {
            /*quant score not present*/
            showErrorDialog("Enter quant score to proceed");
            return false;
        } else {
            /*quant score present check validity*/
            if (!isGREscorevalid(quantEt.getText().toString())) {
                showErrorDialog("Invalid quant score");
                return false;
            }
        }
        // getCheckedRadioButtonId returns -1 when no button in the group is checked.
        if (radioGroupEn.getCheckedRadioButtonId() == -1) {
            showErrorDialog("Select TOEFL/IELTS to proceed");
            return false;
        } else {
            if (radioGroupEn.getCheckedRadioButtonId() == R.id.radioGroup_en_btn1) {
                /*TOEFL selected now check value*/
                if (enEt.getText().toString().isEmpty() || enEt.getText().toString().equals("null")) {
                    /*value not present*/
                    showErrorDialog("Enter TOEFL score to proceed");
                    return false;
                } else {
                    /*check validity for toefl*/
                    try {
                        // TOEFL must be a whole number from 0 to 120. For example, "105.5" throws
                        // in parseInt and "121" fails the range check, and both show "Invalid
                        // TOEFL score".
                        int toeflScore = Integer.parseInt(enEt.getText().toString());
                        if (toeflScore < 0 || toeflScore > 120) {
                            /*toefl marks not in between 0 ; 120*/
                            showErrorDialog("Invalid TOEFL score");
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog("Invalid TOEFL score");
                        return false;
                    }
                }
            } else if (radioGroupEn.getCheckedRadioButtonId() == R.id.radioGroup_en_btn2) {
                /*IELTS selected now check value*/
                if (enEt.getText().toString().isEmpty() || enEt.getText().toString().equals("null")) {
                    /*value not present*/
                    showErrorDialog("Enter IELTS score to proceed");
                    return false;
                } else {
                    /*check validity for ielts*/
                    try {
                        // IELTS is parsed as a float, so half bands pass. For example, "7.5" is
                        // accepted and "9.5" fails the 0 to 9 range.
                        float ieltsScore = Float.parseFloat(enEt.getText().toString());
                        if (ieltsScore < 0 || ieltsScore > 9) {
                            /*ielts marks not in between 0 ; 9*/
                            showErrorDialog("Invalid IELTS score");
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog("Invalid IELTS score");
                        return false;
                    }
                }
            }
        }
        if (radioGroupUg.getCheckedRadioButtonId() == -1) {
            showErrorDialog("Select undergrad score type to proceed");
            return false;
        } else {
            if (radioGroupUg.getCheckedRadioButtonId() == R.id.radioGroup_ug_btn1) {
                /*percentage selected now check value*/
                if (ugEt.getText().toString().isEmpty() || ugEt.getText().toString().equals("null")) {
                    /*value not present*/
                    showErrorDialog("Enter undergrad score to proceed");
                    return false;
                } else {
                    /*check validity */
                    try {
                        // A percentage may be fractional. "72.5" passes, while "100.1" and
                        // non-numeric text are both reported as an invalid percentage.
                        float ugScore = Float.parseFloat(ugEt.getText().toString());
                        if (ugScore < 0 || ugScore > 100) {
                            /*percentage not in between 0 ; 100*/
                            showErrorDialog("Invalid undergrad percentage");
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog("Invalid undergrad percentage");
                        return false;
                    }
                }
            } else if (radioGroupUg.getCheckedRadioButtonId() == R.id.radioGroup_ug_btn2) {
                /*cgpa selected now check value*/
                if (ugEt.getText().toString().isEmpty() || ugEt.getText().toString().equals("null")) {
                    /*value not present*/
                    showErrorDialog("Enter undergrad score to proceed");
                    return false;
                } else {
                    /*check validity */
                    try {
                        // CGPA must lie between 0 and 10 inclusive. "8.4" passes and "11" is
                        // rejected.
                        float ugScore = Float.parseFloat(ugEt.getText().toString());
                        if (ugScore < 0 || ugScore > 10) {
                            /*cgpa marks not in between 0 ; 10*/
                            showErrorDialog("Enter valid CGPA to proceed");
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog("Enter valid CGPA to proceed");
                        return false;
                    }
                }
            }
        }

        // courseId becomes non-zero only through the course dialog, the course picker result, or
        // the profile's interested_course_group_id.
        if (courseId == 0) {
            showErrorDialog("Select course to proceed");
            return false;
        }
        // A slider at 0 counts as not rated, so each rating must be at least 1 before submit.
        if (sopSlider.getProgress() == 0) {
            showErrorDialog("Select SOP rating to proceed");
            return false;
        }
        if (lorSlider.getProgress() == 0) {
            showErrorDialog("Select LOR rating to proceed");
            return false;
        }
        if (extraSlider.getProgress() == 0) {
            showErrorDialog("Select extra curricular rating to proceed");
            return false;
        }
        if (communitySlider.getProgress() == 0) {
            showErrorDialog("Select community service rating to proceed");
            return false;
        }
        return flag;
    }

    /**
     * The key listener limits typing to digits and a dot. setRawInputType then asks for a numeric
     * keyboard with a decimal point, after the listener is in place.
     */
    private void setInputTypeToIELTS() {
        enEt.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        enEt.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        enEt.setHint("Eg 8");
        enLimit.setText("/9");
        enLabel.setText("IELTS");
    }

    /**
     * TOEFL accepts digits only, matching the integer parse in areFieldsValid.
     */
    private void setInputTypeToTOEFL() {
        enEt.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        enEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        enEt.setHint("Eg 106");
        enLimit.setText("/120");
        enLabel.setText("TOEFL");
    }

    /**
     * Accepts only an integer from 130 to 170 inclusive. For example, "170" gives true, while
     * "129", "150.0" and "abc" give false, and parse errors are swallowed.
     */
    private Boolean isGREscorevalid(String score) {
        try {
            int m = Integer.parseInt(score);
            if (m >= 130 && m <= 170) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Does nothing when the fragment is detached, because building the dialog needs an activity.
     * The OK button has no listener, so it just dismisses the dialog.
     */
    private void showErrorDialog(String msg) {
        if (getActivity() != null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
            builder.setMessage(msg);
            builder.setNegativeButton("OK", null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Each resume sets the screen name and sends one screen-view hit. reportActivityStart here is
     * paired with reportActivityStop in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Get tracker.
        Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(
                GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("Grad school finder");

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
        try {

            GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    /**
     * errorType 0 and any unknown type give the no-internet message, and 1 gives the
     * something-is-wrong message. The canonical name of errorClass is passed to ErrorFragment
     * under errorAction. As with the sign-up redirect, the fragment is added only when the content
     * container is empty.
     */
    void showErrorFragment(int errorType, Class errorClass) {
        if (getActivity() != null) {
            Fragment newFragment = new ErrorFragment();
            Bundle bundle = new Bundle();
            String errorMessage, errorIcon;
            switch (errorType) {
                case 0:
                    /*No internet error*/
                    errorIcon = "\uf12a";
                    errorMessage = getActivity().getResources().getString(R.string.no_internet);
                    break;
                case 1:
                    /*Something is wrong error*/
                    errorMessage = getActivity().getResources().getString(R.string.something_is_wrong);
                    errorIcon = "\uf0f4";
                    break;
                default:
                    errorMessage = getActivity().getResources().getString(R.string.no_internet);
                    errorIcon = "\uf12a";
            }
            bundle.putString("errorAction", errorClass.getCanonicalName().toString());
            bundle.putString("errorIcon", errorIcon);
            bundle.putString("errorText", errorMessage);

            newFragment.setArguments(bundle);
            if (getActivity().getSupportFragmentManager().findFragmentById(android.R.id.content) == null)
                getActivity().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, newFragment).commit();
        }

    }

    /**
     * Loads the course groups for the user's course category into the shared parallel lists,
     * appending to whatever they already hold. When the load succeeds with results, onPostExecute
     * finds the list position of the current courseId.
     */
    private class getCourses extends AsyncTask<String, Void, Void> {
        Boolean serverDown = false, noResultsFound = false;
        String url;


        @Override
        protected void onPreExecute() {
            /*Get course category id*/

            SessionManagement session = new SessionManagement(getActivity());
            // The category id is read from the session on the main thread before the request runs.
            url = Urls.BASE_URL + "course-groups.json?course_category_id=" + session.getCourseCategoryId();

        }


        @Override
        protected Void doInBackground(String... strings) {
            Log.d("Courses Link", url);
            try {
                JsonParser sh = new JsonParser(getActivity());
                JSONObject jsonObject = sh.getJSONFromUrl_re(url);

                Log.d("UNVCOURSEID", univCourseId.toString() + "BEFORE RESPONSE CHECK");
                if (jsonObject != null) {
                    /*get result object as it is not null*/
                    JSONArray result = jsonObject.getJSONArray("courseGroups");


                    int size = result.length();

                    // An empty courseGroups array sets noResultsFound, which makes onPostExecute
                    // skip the position lookup.
                    if (size == 0) {
                        noResultsFound = true;
                        Log.d("UNVCOURSEID", univCourseId.toString() + "IF SIZE 0");
                    } else {

                        for (int i = 0; i < size; i++) {

                            // getString throws if an entry lacks name or id. The outer catch then
                            // ends the loop, and entries already added are kept.
                            JSONObject c = result.getJSONObject(i);
                            univCourseList.add(c.getString("name"));
                            univCourseId.add(c.getString("id"));
                            Log.d("UNVCOURSEID", univCourseId.toString() + "IF univ added");
                        }
                    }
                } else {
                    serverDown = false;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // indexOf compares strings, because ids are stored as text. For example, ids ["4","7"]
            // with courseId 7 give coursePosition 1, and an id not in the list gives -1.
            if (!serverDown && !noResultsFound) {
                coursePosition = univCourseId.indexOf(String.valueOf(courseId));

            }
        }


    }

    /**
     * Fetches the logged-in user's profile and prefills the form from its user_profile object. It
     * then starts getCourses, so the course lists are loaded after courseId is known and its
     * position can be found.
     */
    public class GetAllProfileData extends AsyncTask<Void, Void, Void> {

        String url = "";
        Boolean serverDown = false;
        JSONObject profileObj;


        @Override
        protected void onPreExecute() {
            SessionManagement session = new SessionManagement(getActivity());
            String id = session.getUserUuid();
            Log.d("id -", id);
            // The URL is built from the session's user uuid before the background request starts.
            url = Urls.BASE_URL + "users/view/" + id + ".json";
        }


        @Override
        protected Void doInBackground(Void... voids) {

            try {
                JsonParser sh = new JsonParser(getActivity());
                JSONObject jsonObject = sh.getJSONFromUrl_re(url);

                // A null response sets serverDown. If the JSON lacks user or user_profile, the
                // exception is caught, profileObj stays null and serverDown stays false.
                if (jsonObject != null) {
                    Log.d("Profile response GSF:", jsonObject.toString());
                    profileObj = jsonObject.getJSONObject("user").getJSONObject("user_profile");
                } else {
                    serverDown = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The task can finish after the fragment has been detached, and isAdded stops it from
            // touching views in that case.
            if (isAdded()) {
                mivinorAnimation.setVisibility(View.GONE);
                if (frameAnimation.isRunning())
                    frameAnimation.stop();

                try {

                    // When the server is down the form stays as it was, and only the loader has
                    // been hidden.
                    if (serverDown) {
                        return;
                    }
                    /*LOAD all stuffs here*/
                    rootLayout.setVisibility(View.VISIBLE);

                    // The server sends absent values as the text "null", and those are left out so
                    // the hints stay visible.
                    if (!profileObj.getString("gre_verbal_score").equals("null")) {
                        verbalEt.setText(profileObj.getString("gre_verbal_score"));
                    }
                    if (!profileObj.getString("gre_quant_score").equals("null")) {
                        quantEt.setText(profileObj.getString("gre_quant_score"));
                    }
                    try {
                        // A missing en_exam_key makes getInt throw. The inner catch then skips
                        // only the English test block, leaving the group unchecked.
                        int enExamKey = profileObj.getInt("en_exam_key");
                        if (enExamKey == 2) {
                            /*TOEFL*/
                            setInputTypeToTOEFL();
                            radioGroupEn.check(R.id.radioGroup_en_btn1);
                            // TOEFL is round-tripped through an int, so "105" stays "105". IELTS
                            // goes through a float, so "7" is shown as "7.0".
                            int toeflScore = Integer.parseInt(profileObj.getString("en_exam_score"));
                            enEt.setText(String.valueOf(toeflScore));
                        } else if (enExamKey == 1) {
                            /*IELTS*/
                            setInputTypeToIELTS();
                            radioGroupEn.check(R.id.radioGroup_en_btn2);
                            float ieltsScore = Float.parseFloat(profileObj.getString("en_exam_score"));
                            enEt.setText(String.valueOf(ieltsScore));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        int ugScoreKey = profileObj.getInt("ug_score_key");
                        if (ugScoreKey == 2) {
                            /*percentage*/
                            ugLabel.setText("Percentage");
                            ugLimit.setText("/100");
                            radioGroupUg.check(R.id.radioGroup_ug_btn1);
                        } else if (ugScoreKey == 1) {
                            /*gpa*/
                            ugEt.setHint("Eg.7");
                            ugLabel.setText("CGPA");
                            ugLimit.setText("/10");
                            radioGroupUg.check(R.id.radioGroup_ug_btn2);
                        }
                        // The score is written even when ug_score_key is neither 1 nor 2. Float
                        // formatting turns "72" into "72.0", which still passes validation.
                        float ugScoreValue = Float.parseFloat(profileObj.getString("ug_score"));
                        ugEt.setText(String.valueOf(ugScoreValue));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!profileObj.getString("work_experience_months").equals("null")) {
                        workexEt.setText(profileObj.getString("work_experience_months"));
                    }
                    // A missing or non-numeric tpp_key reads as 0, which shows as None.
                    tppKey = profileObj.optInt("tpp_key");
                    // Uses the same labels, in the same order, as showPapersPublishedDialog.
                    switch (tppKey) {
                        case 1:
                            tppText.setText("Local");
                            break;
                        case 2:
                            tppText.setText("National");
                            break;
                        case 3:
                            tppText.setText("International");
                            break;
                        default:
                            tppText.setText("None");
                            break;
                    }

                    try {
                        // The name is read before the id. If the interested_course_group object is
                        // missing, courseId stays at its previous value.
                        String courseTitle = profileObj.getJSONObject("interested_course_group").getString("name");
                        courseText.setText(courseTitle);
                        courseId = profileObj.getInt("interested_course_group_id");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Started only after the profile has been applied, so onPostExecute in
                    // getCourses sees the prefilled courseId.
                    new getCourses().execute();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
