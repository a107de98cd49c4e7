/*
 * Shows one article read from the local ORMLite database. afterView takes the id from the
 * arguments and starts load off the UI thread. load shows the progress state, queries the row by
 * id, then either fills the title, HTML body and media pager or shows the error view. Each
 * UI-thread method leaves exactly one of progressBar, error and content visible.
 */
package com.callafen.halas.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.callafen.halas.R;
import com.callafen.halas.database.DatabaseHelper;
import com.callafen.halas.gallery.MediaViewPager;
import com.callafen.halas.model.Article;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Fragment z artykułem.
 */

@EFragment(R.layout.fragment_article)
public class ArticleFragment extends Fragment {

    /**
     * Argument key for the article id, read as an int.
     */
    public static String BUNDLE_ARTICLEID = "articleId";

    @ViewById
    ViewPager viewPager;

    @ViewById
    View error, progressBar, content;

    @ViewById
    TextView textViewTitle, textViewDesc;

    @OrmLiteDao(helper = DatabaseHelper.class, model = Article.class)
    Dao<Article, Long> mArticleDao;

    /**
     * Stays 0 when no arguments or no id key are given, and the query then looks for id 0.
     */
    int articleId = 0;
    Article article = null;

    @AfterViews
    void afterView() {
        if (getArguments() != null) {
            if (getArguments().containsKey(BUNDLE_ARTICLEID)) {
                articleId = getArguments().getInt(BUNDLE_ARTICLEID);
            }
        }

        load();
    }

    @UiThread
    void preLoad() {
        progressBar.setVisibility(View.VISIBLE);
        error.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
    }

    @UiThread
    void error() {
        progressBar.setVisibility(View.GONE);
        error.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
    }

    @UiThread
    void afterLoad() {
        // Name and content are parsed as HTML, so their markup is rendered rather than shown as
        // text.
        textViewTitle.setText(Html.fromHtml(article.getName()));
        textViewDesc.setText(Html.fromHtml(article.getContent()));

        // The pager is given the child fragment manager because its pages live inside this
        // fragment.
        viewPager.setAdapter(new MediaViewPager(getChildFragmentManager(), getActivity(), article.getMedia(), true));

        progressBar.setVisibility(View.GONE);
        error.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
    }

    @Background
    void load() {
        preLoad();
        try {

            article = mArticleDao.queryBuilder().where().eq("id", articleId).queryForFirst();

            // A missing row is turned into an exception so it reaches the same error view as a
            // failed query.
            if (article == null) {
                throw new Exception();
            }

            afterLoad();

        } catch (Exception e) {
            e.printStackTrace();
            error();
        }

    }
}
