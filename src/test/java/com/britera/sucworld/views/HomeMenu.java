package com.britera.sucworld.views;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.utils.ObjectCache;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** A user signed in with a role, at HomeScreenView: the tiles of the role's menu, tapped as a person taps them. */
final class HomeMenu {

    private HomeMenu() {
    }

    /** Caches the login (the server's answer) as the password screen does, and opens HomeScreenView with it. */
    static Activity signIn(String login) {
        LoginUser user = new Gson().fromJson(login, LoginUser.class);
        user.setBackEnabled(false);
        ObjectCache.saveObject("cache_login_information", RuntimeEnvironment.getApplication(), user, 1);
        Activity home = AppDriver.open(HomeScreenView.class, new Intent().putExtra("LoginInfo", user));
        RecyclerView menu = home.findViewById(R.id.menu_grid_view);
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 100000);
        return home;
    }

    /** Taps each tile in turn; returns the intents they start, in the menu's order (Logout starts none). */
    static List<Intent> tapEach(Activity home) {
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView menu = home.findViewById(R.id.menu_grid_view);
        List<Intent> started = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            while (shadowOf(app).getNextStartedActivity() != null) {
                // what the home screen started on its own
            }
            AppDriver.click(menu.getChildAt(i).findViewById(ViewIds.home_menu_image_icon));
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                started.add(intent);
            }
        }
        return started;
    }

    static boolean opens(Intent tile, Class<? extends Activity> screen) {
        return tile.getComponent().getClassName().equals(screen.getName());
    }

    /** Opens the screen that a tile started, with the tile's intent. */
    static Activity open(Intent tile) throws ClassNotFoundException {
        return AppDriver.open(Class.forName(tile.getComponent().getClassName()).asSubclass(Activity.class), tile);
    }

    /** Taps the menu's tile of the screen and opens it. */
    static Activity open(Activity home, Class<? extends Activity> screen) throws ClassNotFoundException {
        Intent found = null;
        for (Intent tile : tapEach(home)) {
            if (opens(tile, screen)) {
                found = tile;
            }
        }
        assertNotNull("no tile opens " + screen.getSimpleName(), found);
        return open(found);
    }
}
