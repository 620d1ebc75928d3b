/*
 * Adapts a list of CountryRowItem objects to a ListView, showing each country's name, its
 * university total and a flag image fetched by Glide. getView inflates country_list_item only when
 * no row is offered for reuse, caches the child views in a ViewHolder stored as the view's tag,
 * then fills them from the row at the given position. getCount, getItem and getItemId all read
 * from mCountryRowItem.
 */
package in.mivinor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.mivinor.R;
import in.mivinor.model.CountryRowItem;
import in.mivinor.univreviews.view.fragment.UniversityReviewsNewFragment;

import java.util.List;

/**
 * Provides the layout for country flags and their names with the total university count.
 */

public class AdapterCountryList extends BaseAdapter {

	/**
	 * Holds the child views found once at inflation, so recycled rows skip the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		TextView title;
		TextView subTitle;
		ImageView flagIcon;
		View selectionView;
	}

	Context context;
    List<String> country_abbr;
    List<String> country_name;
	List<CountryRowItem> mCountryRowItem;
	List<Integer> country_id;
	List<Integer> mCountryTotalUnivs;

	UniversityReviewsNewFragment universityReviewsNewFragment;

	public AdapterCountryList(Context context, List<CountryRowItem>  mCountryRowItem, List<Integer> country_id,
			List<String> country_name, List<String> country_abbr, List<Integer> mCountryTotalUnivs, UniversityReviewsNewFragment universityReviewsNewFragment){
		this.context = context;
        this.country_abbr = country_abbr;
        this.country_name = country_name;
		this.country_id = country_id;
		this.mCountryRowItem = mCountryRowItem;
		this.mCountryTotalUnivs = mCountryTotalUnivs;
		this.universityReviewsNewFragment = universityReviewsNewFragment;
	}

	@Override
	public int getCount() {
		return mCountryRowItem.size();
	}

	@Override
	public Object getItem(int position) {
		return mCountryRowItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// List.indexOf returns the first equal element, so the id equals the position unless an
		// earlier row is equal to this one.
		return mCountryRowItem.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means no row is available for reuse; otherwise its tag already holds
		// the holder created in this branch.
		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.country_list_item, null);
			holder = new ViewHolder();

			holder.title = (TextView) convertView.findViewById(R.id.university_name);
			holder.subTitle = (TextView) convertView.findViewById(R.id.univ_state);
			holder.flagIcon = (ImageView) convertView.findViewById(R.id.init_icon);
			holder.selectionView = convertView.findViewById(R.id.listItemSelector);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CountryRowItem rowItem = mCountryRowItem.get(position);

		// The subtitle is the fixed label followed by the row's total, for example a total of 12
		// shows "Total Universities: 12".
		holder.subTitle.setText("Total Universities: " + rowItem.getTotalUnivs());
		holder.title.setText(rowItem.getCountry_name());
		// The title colour is set on every bind, so a recycled row always shows the same grey
		// text.
		holder.title.setTextColor(Color.parseColor("#666666"));
		// The flag address is the fixed image folder plus the row's url alias and a .png suffix;
		// Glide loads it asynchronously into flagIcon.
		String url = "https://static.example/images/app/country+flag/" + rowItem.getUrl_alias() + ".png";
		Glide.with(context).load(url).into(holder.flagIcon);
		return convertView;
	}
}
