/*
 * Opens the articles screen, taps add, and checks that the add-article dialog fragment is showing
 * with its name field.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.customui.dialogs.SaAddNewArticleDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The school admin's Articles tile: the add-article form opens over the list. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theAddArticleFormOpens() {
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("role_id", "3");
        Activity articles = AppDriver.open(SaArticlesView.class, intent);
        AppDriver.click(articles, R.id.add_article_btn_field);
        // The dialog is looked up by its tag in the platform FragmentManager, so null here means
        // it was never shown under that tag.
        DialogFragment form = (DialogFragment) articles.getFragmentManager().findFragmentByTag("Add New Article");
        assertNotNull(form);
        assertTrue(form instanceof SaAddNewArticleDialog);
        // The field is searched for in the dialog's window, not the activity's.
        assertNotNull(form.getDialog().findViewById(R.id.article_name_edit_field));
    }
}
