/*
 * Lists one category's articles, read from the fragment arguments under "category". The list and a
 * read-all button both use that one category. The button opens ListOfArticles with the same extras
 * that ArticleTabs sends, but without a shared-element transition.
 */
package in.mivinor.articles.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.articles.adapter.AdapterCategoryArticles;
import in.mivinor.articles.model.ArticleCategory;
import in.mivinor.articles.view.activity.ListOfArticles;

/**
 * A placeholder fragment listing the articles of one category.
 */
public class PlaceholderFragment extends Fragment {
    /**
     * The fragment argument holding the article category.
     */
    private static final String CATEGORY_DATA = "category";
    private ArticleCategory category;
    RecyclerView recyclerView;
    TextView read_all;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.article_tab_layout, container, false);
        read_all = rootView.findViewById(R.id.readAll);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // The arguments must hold a serialized category under this key; without them this line
        // throws.
        category = (ArticleCategory) getArguments().getSerializable(CATEGORY_DATA);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Disabling nested scrolling lets the list move with its scrolling parent instead of
        // scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(new AdapterCategoryArticles(category.getArticles(),getActivity()));
        read_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ListOfArticles.class);
                // Uses the same keys and values as ArticleTabs.readAllButtonClicked, so both
                // buttons open the same list.
                intent.putExtra("category_id", category.getId());
                intent.putExtra("category_name", category.getName());
                intent.putExtra("category_bg_link", category.getBgImage());
                intent.putExtra("category_url_alias", category.getUrlAlias());
                startActivity(intent);
            }
        });
    }
}
