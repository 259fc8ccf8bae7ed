package com.britera.sucworld.views;

import android.content.Intent;

import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.utils.ObjectCache;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;

/** A parent's login for the parent screens' tests: the cached login and the menu opener's extras. */
final class ParentLogin {

    static final String LOGIN = "{\"UniqueCode\":\"S1\",\"OrganizationCode\":\"ORG1\",\"StudentName\":\"Asha\",\"classID\":7,\"ClassName\":\"VII\",\"RoleID\":\"4\"}";

    private ParentLogin() {
    }

    /** Caches the login as LoginScreenView does, and returns it. */
    static LoginUser cache() {
        LoginUser login = new Gson().fromJson(LOGIN, LoginUser.class);
        ObjectCache.saveObject("cache_login_information", RuntimeEnvironment.getApplication(), login, 1);
        return login;
    }

    /** As HomeScreenView's parent opener (openStudentDetailScreen) puts the extras. */
    static Intent intent() {
        LoginUser login = cache();
        return new Intent().putExtra("OrganizationID", "S1").putExtra("OrganizationCode", "ORG1").putExtra("StudentUniqueCode", "S1")
                .putExtra("LoginInfo", login).putExtra("SelectedClassDetails", login.getClassId()).putExtra("Latitude", 0.0)
                .putExtra("Longitude", 0.0).putExtra("UniqueCode", "S1").putExtra("role_id", "4");
    }
}
