/*
 * Feeds a tabbed pager one page per ArticleCategory, with each tab title taken from the category's
 * short name. Each page is a new PlaceholderFragment whose arguments hold the whole category,
 * serialized under "category".
 */
package in.mivinor.articles.adapter;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import in.mivinor.articles.model.ArticleCategory;
import in.mivinor.articles.view.fragment.PlaceholderFragment;

import java.util.List;

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private static final String CATEGORY_DATA = "category";
    private List<ArticleCategory> categoryList;

    public SectionsPagerAdapter(FragmentManager fm, List<ArticleCategory> categoryList) {
        super(fm);
        this.categoryList = categoryList;
    }

    @Override
    public Fragment getItem(int position) {

        Log.d("CategoryTabName", categoryList.get(position).getName());
        // Logs the boolean from isEmpty rather than a count, and it calls getArticles on the
        // category at this position.
        Log.d("CategoryTabArticles", "Articles Size:" + String.valueOf(categoryList.get(position).getArticles().isEmpty()));

        Bundle bundle = new Bundle();

        PlaceholderFragment fragment = new PlaceholderFragment();
        // Passing the category through the arguments Bundle lets the fragment rebuild its data
        // when the framework recreates it.
        bundle.putSerializable(CATEGORY_DATA, categoryList.get(position));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return categoryList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categoryList.get(position).getShortname();
    }
}
