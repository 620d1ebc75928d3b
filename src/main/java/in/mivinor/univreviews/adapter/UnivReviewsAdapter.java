/*
 * RecyclerView adapter that renders university models in one of four card styles. The type passed
 * to the constructor picks the style and fixes which layout is inflated and which views are looked
 * up and filled. All rows in one adapter share that layout, because view creation switches on the
 * adapter-wide type rather than on a per-row view type. Tapping a row opens UniversityPage with
 * the university's id, name and course category id, and uses a shared-element transition only for
 * negative types.
 */
package in.mivinor.univreviews.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import in.mivinor.R;
import in.mivinor.network.Urls;
import in.mivinor.univreviews.model.UniversityModel;
import in.mivinor.univreviews.view.activity.UniversityPage;
import in.mivinor.utils.Util;

import java.util.List;

public class UnivReviewsAdapter extends RecyclerView.Adapter<UnivReviewsAdapter.UnivViewHolder> {

    private List<UniversityModel> list;
    private Context context;
    /**
     * Picks the layout by resource: 0 inflates university_trending_card, 1 university_rank_card, 2
     * university_tution_card, and any other value university_logo_item.
     */
    private int type = 0;

    public UnivReviewsAdapter(Context context, List<UniversityModel> list, int type) {
        this.list = list;
        this.context = context;
        this.type = type;
    }

    @NonNull
    @Override
    public UnivViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v;
        // Switches on the adapter's type instead of the i argument, so one adapter never mixes
        // card styles.
        switch (type) {
            case 0:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.university_trending_card, viewGroup, false);
                break;
            case 1:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.university_rank_card, viewGroup, false);
                break;
            case 2:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.university_tution_card, viewGroup, false);
                break;
            default:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.university_logo_item, viewGroup, false);
        }
        return new UnivViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final UnivViewHolder holder, int i) {

        final UniversityModel model = list.get(i);

        if (type == 1) {
            holder.title.setText(model.getAbbr());
            // getAcceptance_ratio must be non-null because equals is called on it. A value of "72"
            // shows "72%", while the text "null" shows "NA".
            if (!model.getAcceptance_ratio().equals("null"))
                holder.aRatio.setText(model.getAcceptance_ratio() + "%");
            else
                holder.aRatio.setText("NA");

        } else if (type == 2) {
            holder.title.setText(model.getAbbr());
            // The currency symbol is joined with no space, so "$" and "12000" show "$12000"; the
            // text "null" shows "NA".
            if (!model.getTution().equals("null"))
                holder.tution.setText(model.getCurrency_symbol() + model.getTution());
            else
                holder.tution.setText("NA");
        } else if (type == 0) {
            holder.title.setText(model.getAbbr());
        } else {
            // Any type other than 0, 1 or 2, such as -1, shows the full name and a region written
            // as "state, country".
            holder.univName.setText(model.getName());
            holder.univRegion.setText(model.getState() + ", " + model.getCountry());
        }

        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UniversityPage.class);
                intent.putExtra("univ_id", model.getUnivId());
                intent.putExtra("univ_name", model.getName());
                intent.putExtra("course_category_id", model.getCourse_category_id());

                String transitionName = context.getString(R.string.university_name_transition);

                // Non-negative types start the page plainly. Negative types animate univName as a
                // shared element, which needs context to be an Activity because of the cast.
                if (type >= 0) {
                    context.startActivity(intent);
                } else {
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            (Activity) context,
                            holder.univName,
                            transitionName);

                    context.startActivity(intent, options.toBundle());
                }
            }
        });

        String imageUrl = Urls.GROUP_LOGO + model.getLogo_link();
        // Setting an image in both branches keeps a recycled card from showing the previous
        // university's logo.
        if (Util.isValidImageName(model.getLogo_link()))
            Glide.with(context).load(imageUrl).placeholder(R.drawable.default_university_logo).into(holder.logo);
        else
            holder.logo.setImageDrawable(context.getResources().getDrawable(R.drawable.default_university_logo));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Non-static so it can read the adapter's type, which the constructor sets before any holder
     * is created.
     */
    public class UnivViewHolder extends RecyclerView.ViewHolder {

        ImageView logo;
        TextView univName;
        TextView univRegion;
        TextView title;
        TextView tution;
        TextView aRatio;
        View clickLayout;

        public UnivViewHolder(View v) {
            super(v);

            clickLayout = v.findViewById(R.id.clickLayout);

            if (type != -1)
                title = v.findViewById(R.id.title);

            logo = v.findViewById(R.id.univ_logo);

            // The default branch serves types 0, -1 and any others, and looks up the name and
            // region views that onBindViewHolder's last branch fills.
            switch (type) {
                case 1:
                    aRatio = v.findViewById(R.id.acceptance_ratio);
                    break;
                case 2:
                    tution = v.findViewById(R.id.tution_fee_text);
                    break;
                default:
                    univName = v.findViewById(R.id.univ_name);
                    univRegion = v.findViewById(R.id.univ_state);
            }

        }
    }


}
