package com.telnofen.plus.web;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.telnofen.plus.activity.LoginCallbackActivity;
import com.telnofen.plus.activity.WebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The link that returns from the login tab opens the main web screen at rurl. */
public class LoginCallbackTest extends WebCase {

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    @Test
    public void loginReturnOpensTheMainScreenAtRurl() {
        Intent back = link("telnofenplus://logincallback?rurl=/member/mypage/wishlist");
        ResolveInfo to = app().getPackageManager().resolveActivity(back, 0);
        assertEquals(LoginCallbackActivity.class.getName(), to.activityInfo.name);

        LoginCallbackActivity callback = Robolectric.buildActivity(LoginCallbackActivity.class, back).setup().get();
        assertTrue(callback.isFinishing());
        WebviewActivity web = next(WebviewActivity.class);
        Intent opened = web.getIntent();
        assertTrue(opened.getBooleanExtra("is_main", false));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                opened.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertEquals(webUrl() + "/member/mypage/wishlist", lastUrl(web));
    }

    @Test
    public void aSecondReturnWhileOpenAndAReturnWithoutRurl() {
        ActivityController<LoginCallbackActivity> callback =
                Robolectric.buildActivity(LoginCallbackActivity.class, link("telnofenplus://logincallback?rurl=/a")).setup();
        next(WebviewActivity.class);
        callback.newIntent(link("telnofenplus://logincallback?rurl=/member/mypage/mylist"));
        assertEquals(webUrl() + "/member/mypage/mylist", lastUrl(next(WebviewActivity.class)));

        Robolectric.buildActivity(LoginCallbackActivity.class, link("telnofenplus://logincallback")).setup();
        assertEquals(webUrl(), lastUrl(next(WebviewActivity.class)));
    }
}
