/*
 * Tests how the app handles its own links by resolving each one as the system would. open() first
 * asserts through the PackageManager that the manifest routes the link to SchemeActivity, then
 * builds that activity with it. started() takes the next started activity and checks its target
 * class. Known hosts lead to the download setting, the web screen or the download box, and
 * SchemeActivity finishes itself. Calls with no link data or an unknown host show the refusal
 * toast, close, and start nothing.
 */
package com.telnofen.plus.core;

import android.content.Intent;
import android.net.Uri;

import com.telnofen.plus.AppCase;
import com.telnofen.plus.activity.SchemeActivity;
import com.telnofen.plus.activity.WebviewActivity;
import com.telnofen.plus.downloader.DownloadMainActivity;
import com.telnofen.plus.downloader.DownloadSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's links, resolved as the system resolves them and run through SchemeActivity. */
public class SchemeTest extends AppCase {

    private static SchemeActivity open(String uri) {
        // Links followed from a browser carry CATEGORY_BROWSABLE, so resolution only matches an
        // intent filter that declares it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(SchemeActivity.class.getName(), app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        return Robolectric.buildActivity(SchemeActivity.class, link).setup().get();
    }

    private static Intent started(Class<?> type) {
        Intent i = shadowOf(app()).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void downloadLinkOpensTheDownloadSettingWithItsFile() {
        // The url and save_name parameters are percent-encoded; the test expects them decoded in
        // the extras, e.g. "Test%20Card" becomes "Test Card".
        SchemeActivity scheme = open("telnofenplus://download?AMK=a1&url=http%3A%2F%2F127.0.0.1%3A18180%2Fmedia%2Fmovie.mp4&save_name=Test%20Card");
        Intent i = started(DownloadSettingActivity.class);
        assertEquals("http://127.0.0.1:18180/media/movie.mp4", i.getStringExtra("down_url"));
        assertEquals("Test Card", i.getStringExtra("down_save_name"));
        assertTrue(scheme.isFinishing());
    }

    @Test
    public void applinkOpensTheWebScreenAndDownloadboxTheBox() {
        assertTrue(open("telnofenplus://applink?AMK=a1").isFinishing());
        started(WebviewActivity.class);

        assertTrue(open("telnofenplus://downloadbox").isFinishing());
        // tap_type is passed as the string "2", not an int.
        assertEquals("2", started(DownloadMainActivity.class).getStringExtra("tap_type"));
    }

    @Test
    public void callWithNoLinkOrAnUnknownHostIsRefusedAndCloses() {
        // An explicit intent with no data, as if the activity were started without any link.
        SchemeActivity bare = Robolectric.buildActivity(SchemeActivity.class, new Intent(app(), SchemeActivity.class)).setup().get();
        assertEquals("잘못된 호출 입니다", ShadowToast.getTextOfLatestToast());
        assertTrue(bare.isFinishing());

        // Cleared so that the next assertion sees a toast from the second call and not the one
        // left by the first.
        ShadowToast.reset();
        // setClass targets SchemeActivity directly, so the result does not depend on whether the
        // filter accepts this host.
        Intent unknown = new Intent(Intent.ACTION_VIEW, Uri.parse("telnofenplus://other")).setClass(app(), SchemeActivity.class);
        SchemeActivity other = Robolectric.buildActivity(SchemeActivity.class, unknown).setup().get();
        assertEquals("잘못된 호출 입니다", ShadowToast.getTextOfLatestToast());
        assertTrue(other.isFinishing());
        // Neither refused call may have started any screen.
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }
}
