/*
 * Shows an articles screen whose add button opens a SaAddNewArticleDialog with this activity as
 * its listener. Both LoadListener callbacks are empty, so nothing the dialog reports changes this
 * screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.dialogs.SaAddNewArticleDialog;

public class SaArticlesView extends Activity implements LoadListener {

    private void openAddArticleDialog() {
        // The dialog is shown through a new fragment transaction under the tag "Add New Article".
        SaAddNewArticleDialog dialog = SaAddNewArticleDialog.newInstance(0, 1);
        dialog.setListener(this);
        dialog.show(getFragmentManager().beginTransaction(), "Add New Article");
    }

    private void initViews() {
        ListView articlesList = (ListView) findViewById(R.id.articles_list);
        View addArticleBtn = findViewById(R.id.add_article_btn_field);
        addArticleBtn.setOnClickListener(clickedView -> {
            openAddArticleDialog();
        });
    }

    @Override
    public void onOkClicked() {}

    @Override
    public void onResult(Object result) {}

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initViews, because findViewById looks up the list and
        // the button in it.
        setContentView(R.layout.sa_articles_view);
        initViews();
        DebugLog.logInfo("Activity", "SaArticlesView");
    }
}
