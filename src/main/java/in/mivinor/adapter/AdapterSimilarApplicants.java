/*
 * Binds a header row and one row per SimilarApplicantsModel in a RecyclerView, so adapter position
 * p shows list element p - 1. The header uses the help text layout and shows headerText or
 * nothing; applicant rows show name, initial, photo, term and either test scores or roommate
 * details depending on key. Because holders are recycled, each holder records the layout's label
 * texts, GRE text size and status badge once at creation, and every score bind restores those
 * before applying a row's own overrides. Taps open the applicant's profile or, on the promotional
 * banner, call premiumCounsellingBanner with a screen tag.
 */
package in.mivinor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import in.mivinor.OthersProfileActivity;
import in.mivinor.R;
import in.mivinor.model.SimilarApplicantsModel;
import in.mivinor.utils.CommonFunctionsKt;

import java.util.List;

/**
 * Lists applicant profiles below a header row; key selects the screen variant
 * (1: similar/find profiles, 2: admits and rejects, 3: roommate finder).
 */

public class AdapterSimilarApplicants extends RecyclerView.Adapter<AdapterSimilarApplicants.myViewHolder> {
    private Context context;
    private List<SimilarApplicantsModel> list;
    /**
     * Compared only with 1, 2 and 3; any other value skips every key-specific branch.
     */
    int key = 0;
    /**
     * Adapter position of the row that shows the promotional banner; position 2 is the second
     * applicant, list index 1.
     */
    int bannerPosition = 2;
    String bannerUrl = "https://static.example/images/Premium+Counselling/premium+module/similar-profile.png";
    String findProfileBannerUrl = "https://static.example/images/Premium+Counselling/premium+module/find-profile.png";
    /**
     * Unboxed in the bind and click code, so it must be non-null.
     */
    Boolean isFindProfiles;
    String headerText;

    public AdapterSimilarApplicants(Context context, List<SimilarApplicantsModel> list, int key, Boolean isFindProfiles, String headerText) {
        this.context = context;
        this.list = list;
        this.key = key;
        this.isFindProfiles = isFindProfiles;
        this.headerText = headerText;
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Any non-zero view type, which here is only the header's 99, gets the help text layout.
        if (viewType!= 0) {
            v = LayoutInflater.from(context).inflate(R.layout.applicants_helptext, parent, false);
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.similar_applicants_list_item, parent, false);
        }
        return new myViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final myViewHolder holder, int position) {
            // Position 0 is always the header, matching getItemViewType and the extra count added
            // in getItemCount.
            if (position == 0) {
                if(isFindProfiles)
                    holder.helpTv.setVisibility(View.GONE);
                else
                    holder.helpTv.setText(headerText);

            } else {
                // position 0 is the header row
                final SimilarApplicantsModel row_item = list.get(position - 1);

                // With exactly one applicant the banner visibility is left as the layout sets it;
                // otherwise only bannerPosition shows it, for example with four applicants at
                // positions 1 to 4 only position 2 has the banner.
                if (list.size() != 1) {
                    if (position == bannerPosition) {
                        holder.ivPromationalBanner.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivPromationalBanner.setVisibility(View.GONE);
                    }
                }

                // The banner image depends on key and find-profile mode; key 3 hides the banner
                // instead, overriding the visibility set above.
                if (key == 1) {
                    if (isFindProfiles) {
                        Glide.with(context).load(findProfileBannerUrl).into(holder.ivPromationalBanner);
                    } else {
                        Glide.with(context).load(bannerUrl).into(holder.ivPromationalBanner);
                    }
                } else if (key == 2) {
                    // Admit and reject screens always use the similar-profile banner image.
                    Glide.with(context).load(bannerUrl).into(holder.ivPromationalBanner);
                } else if (key == 3) {
                    holder.ivPromationalBanner.setVisibility(View.GONE);
                }

                String first;

                // An empty name, or one starting with a space, falls back to the initial "y" and
                // still writes that name into nameTv.
                if (!TextUtils.isEmpty(row_item.getName()) && !row_item.getName().substring(0, 1).equals(" ")) {
                    first = row_item.getName().substring(0, 1);
                    holder.nameTv.setText(row_item.getName());
                } else {
                    first = "y";
                    holder.nameTv.setText(row_item.getName());
                }

                // Rows without a picture hide the photo view so no earlier image shows through; an
                // exception raised here leaves the photo view as it was.
                try {
                    String imageString = row_item.getProfilePic();
                    if (!TextUtils.isEmpty(imageString)) {
                        holder.ivProfilePic.setVisibility(View.VISIBLE);
                        Glide.with(context).load(imageString).apply(RequestOptions.circleCropTransform()).into(holder.ivProfilePic);
                    } else {
                        holder.ivProfilePic.setVisibility(View.GONE);
                    }
                } catch (Exception e) {

                }

                // The initial is shown in lower case, so a name starting with "K" shows "k".
                holder.iconTv.setText(first.toLowerCase());


                // Term and year are joined with a single space.
                holder.termyearTv.setText(row_item.getTerm() + " " + row_item.getYear());

                // Roommate rows hide the scores block and show university and course names only
                // when non-empty; each view is made visible first so a view hidden for an earlier
                // row can reappear.
                if (key == 3) {

                    holder.scoresLayout.setVisibility(View.GONE);

                    holder.univ_nameTv.setVisibility(View.VISIBLE);
                    if (row_item.getUniv_name().isEmpty()) {
                        holder.univ_nameTv.setVisibility(View.GONE);
                    } else
                        holder.univ_nameTv.setText(row_item.getUniv_name());

                    holder.course_nameTv.setVisibility(View.VISIBLE);
                    if (row_item.getCourse_name().isEmpty()) {
                        holder.course_nameTv.setVisibility(View.GONE);
                    } else
                        holder.course_nameTv.setText(row_item.getCourse_name());

                } else {
                    // Restores the defaults captured by the holder so the GRE date case or the
                    // high-school case of an earlier row does not carry over; the stored size is
                    // in pixels, hence COMPLEX_UNIT_PX.
                    holder.grescoreTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.greScoreSizeDefault);
                    holder.greLabelTv.setText(holder.greLabelDefault);
                    holder.thirdTitle.setText(holder.thirdTitleDefault);
                    holder.lastField.setText(holder.lastFieldDefault);
                    holder.workexLabel.setText(holder.workexLabelDefault);
                    // GRE falls back in order: the score unless it is empty or the text "null",
                    // then the test date drawn at 14sp under the label GRE ON, then NA.
                    if (!row_item.getGre_score().isEmpty() && !row_item.getGre_score().equals("null")) {
                        holder.grescoreTv.setText(row_item.getGre_score());
                    } else if (!row_item.getGre_date().isEmpty()) {
                        holder.grescoreTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        holder.greLabelTv.setText("GRE ON");
                        holder.grescoreTv.setText(row_item.getGre_date());
                    } else {
                        holder.grescoreTv.setText("NA");
                    }

                    holder.ugscoreTv.setText(row_item.getUg_score());
                    holder.ugscoreTypeTv.setText(row_item.getUg_score_pattern());
                    // A work experience of exactly "NA" hides the label beside it; any other value
                    // shows it.
                    if (row_item.getWork_ex().equals("NA")) {
                        holder.workexLabel.setVisibility(View.GONE);
                    } else {
                        holder.workexLabel.setVisibility(View.VISIBLE);
                    }
                    holder.workexTv.setText(row_item.getWork_ex());

                    holder.enscoreTypeTv.setText(row_item.getEn_exam_pattern());
                    // English test pattern and score are shown as given, with no empty check.
                    holder.enscoreTv.setText(row_item.getEn_score());

                    holder.course_nameTv.setVisibility(View.VISIBLE);
                    if (row_item.getCourse_name().isEmpty()) {
                        holder.course_nameTv.setVisibility(View.GONE);
                    } else
                        holder.course_nameTv.setText(row_item.getCourse_name());

                    // Admit and reject rows add the university name and a status badge, while
                    // similar-profile rows hide both.
                    if (key == 2) {
                        holder.univ_nameTv.setVisibility(View.VISIBLE);
                        if (row_item.getUniv_name().isEmpty()) {
                            holder.univ_nameTv.setVisibility(View.GONE);
                        } else
                            holder.univ_nameTv.setText(row_item.getUniv_name());

                        // Maps status to a coloured badge with padded text. Any other status
                        // shows the badge as the layout defines it.
                        if (row_item.getStatus().equals("Applied")) {
                            holder.statusTv.setBackgroundResource(R.drawable.custom_bg_blue);
                            holder.statusTv.setText(" Applied ");
                        } else if (row_item.getStatus().equals("Admit")) {
                            holder.statusTv.setBackgroundResource(R.drawable.custom_button_green);
                            holder.statusTv.setText(" Admit ");
                        } else if (row_item.getStatus().equals("Reject")) {
                            holder.statusTv.setBackgroundResource(R.drawable.custom_bg_red);
                            holder.statusTv.setText(" Reject ");
                        } else if (row_item.getStatus().equals("Interested")) {
                            holder.statusTv.setBackgroundResource(R.drawable.custom_bg_yellow);
                            holder.statusTv.setText(" Interested ");
                        } else {
                            // Restores the badge captured by the holder, since a recycled view may
                            // still carry another row's colour and text.
                            holder.statusTv.setBackground(holder.statusBgDefault);
                            holder.statusTv.setText(holder.statusTextDefault);
                        }
                    } else if (key == 1) {
                        holder.univ_nameTv.setVisibility(View.GONE);
                        holder.statusTv.setVisibility(View.GONE);
                    }

                    // Applicants whose interestedFor is U, in either case, reuse the score slots
                    // for aptitude and English tests and the high-school board and score; the HS
                    // score goes into workexLabel while ugscoreTv and workexTv are emptied.
                    if (!row_item.getInterestedFor().equals("null") && !row_item.getInterestedFor().isEmpty()) {
                        if (row_item.getInterestedFor().equalsIgnoreCase("U")) {
                            holder.greLabelTv.setText(row_item.getAptitudeTestName());
                            holder.grescoreTv.setText(row_item.getAptitudeTestScore());
                            holder.enscoreTypeTv.setText(row_item.getEngTestName());
                            holder.enscoreTv.setText(row_item.getEngTestScore());
                            holder.ugscoreTv.setText("");
                            holder.thirdTitle.setText("HS BOARD");
                            holder.ugscoreTypeTv.setText(row_item.getHighSchoolBoard());
                            holder.lastField.setText("HS SCORE");
                            holder.workexTv.setText("");
                            holder.workexLabel.setText(row_item.getHighSchoolScore());
                        }
                    }
                }

                // A new listener is set on each bind so it refers to this row; it opens
                // OthersProfileActivity with the applicant's id, uuid and name.
                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, OthersProfileActivity.class);
                        intent.putExtra("user_id", row_item.getUser_id());
                        intent.putExtra("uuid", row_item.getUuid());
                        intent.putExtra("user_name", row_item.getName());
                        context.startActivity(intent);
                    }
                });

                // Each key passes its own screen tag with the same booking address to
                // premiumCounsellingBanner; other key values do nothing on tap.
                holder.ivPromationalBanner.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (key == 1) {
                                    if (isFindProfiles) {
                                        CommonFunctionsKt.premiumCounsellingBanner(context, "FindProfile", "https://counselling-bookings.example/#/customer/booking1");
                                    } else {
                                        CommonFunctionsKt.premiumCounsellingBanner(context, "SimilarProfiles", "https://counselling-bookings.example/#/customer/booking1");
                                    }
                                } else if (key == 2) {
                                    CommonFunctionsKt.premiumCounsellingBanner(context, "Admit&Rejects", "https://counselling-bookings.example/#/customer/booking1");
                                } else if (key == 3) {
                                    CommonFunctionsKt.premiumCounsellingBanner(context, "RoomateFinder", "https://counselling-bookings.example/#/customer/booking1");
                                }
                            }
                        }
                );
            }
    }

    @Override
    public int getItemCount() {
        // One extra for the header row, so an empty list still shows the header.
        return list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // 99 marks the header; onCreateViewHolder only tells zero from non-zero.
        if (position == 0)
            return 99;
        else
            return 0;
    }

    /**
     * Both layouts share this holder; findViewById returns null for ids the inflated layout lacks,
     * which is why the defaults below are read only when greLabelTv was found.
     */
    public static class myViewHolder extends RecyclerView.ViewHolder {
        TextView iconTv, nameTv, statusTv, termyearTv, univ_nameTv, course_nameTv, grescoreTv, helpTv, workexTv, workexLabel, ugscoreTv, enscoreTv, greLabelTv,
                ugscoreTypeTv, enscoreTypeTv, thirdTitle, lastField;
        ImageView ivProfilePic, ivPromationalBanner;
        View clickLayout;
        LinearLayout scoresLayout;
        CharSequence greLabelDefault, thirdTitleDefault, lastFieldDefault, workexLabelDefault, statusTextDefault;
        float greScoreSizeDefault;
        Drawable statusBgDefault;

        public myViewHolder(View itemView) {
            super(itemView);
            helpTv = itemView.findViewById(R.id.adapterHelpText);
            iconTv = itemView.findViewById(R.id.init_icon_applicants);
            clickLayout = itemView.findViewById(R.id.listItemSelectorApplicant);
            nameTv = itemView.findViewById(R.id.applicant_name);
            univ_nameTv = itemView.findViewById(R.id.applicant_univ_name);
            course_nameTv = itemView.findViewById(R.id.applicant_univ_course);
            termyearTv = itemView.findViewById(R.id.applicant_term);
            statusTv = itemView.findViewById(R.id.applicant_status);
            grescoreTv = itemView.findViewById(R.id.gre_score_discoverProfiles);
            ugscoreTv = itemView.findViewById(R.id.ug_score_discoverProfiles);
            workexTv = itemView.findViewById(R.id.work_ex_discoverProfiles);
            workexLabel = itemView.findViewById(R.id.work_exp_months);
            enscoreTv = itemView.findViewById(R.id.en_score_discoverProfiles);
            enscoreTypeTv = itemView.findViewById(R.id.en_score_type_discoverProfiles);
            ugscoreTypeTv = itemView.findViewById(R.id.ug_score_type_discoverProfiles);
            scoresLayout = itemView.findViewById(R.id.layout_scores_list);
            greLabelTv = itemView.findViewById(R.id.list_gre_label);
            lastField = itemView.findViewById(R.id.lastField);
            thirdTitle = itemView.findViewById(R.id.thirdTitle);
            ivProfilePic = itemView.findViewById(R.id.iv_profile_image);
            ivPromationalBanner = itemView.findViewById(R.id.ivPromationalBanner);
            // The defaults are read here, before any bind changes the views, and are what
            // onBindViewHolder restores for each applicant row.
            if (greLabelTv != null) {
                greLabelDefault = greLabelTv.getText();
                thirdTitleDefault = thirdTitle.getText();
                lastFieldDefault = lastField.getText();
                workexLabelDefault = workexLabel.getText();
                greScoreSizeDefault = grescoreTv.getTextSize();
                statusTextDefault = statusTv.getText();
                statusBgDefault = statusTv.getBackground();
            }
        }
    }
}
