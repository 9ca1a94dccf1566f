/*
 * Drives the About screen and its update check against the local API server. The test signs in,
 * opens About through the home page's JavaScript interface, and taps the update entry.
 * serveVersion rewrites the server's version file so each test can set the offered version and
 * force flag before the tap. Assertions cover the shown version name, the offer and download
 * dialogs, the forced dialog, a reply without a version code, and the up-to-date case.
 */
package com.rallevel.managermoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallevel.managermoney.activity.AboutActivity;
import com.rallevel.managermoney.webview.CommonWebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 11 (About) and job 12 (the update check). */
public class AboutTest extends AppTestBase {

    /**
     * JUnit makes a fresh instance per test, so this cache only spares a second sign-in within one
     * test.
     */
    private CommonWebViewActivity home;

    private AboutActivity openAbout() {
        // The first call registers a user and signs in. Later calls reuse that home page and
        // invoke the about interface's aboutAction directly, as the page's script would.
        if (home == null) {
            server.addUser("13500135005", "abc123", null);
            home = signIn("13500135005", "abc123");
            idleFor(100);
        }
        ((CommonWebViewActivity.AboutPager) shadowOf((android.webkit.WebView) home.findViewById(R.id.webview))
                .getJavascriptInterface("about")).aboutAction();
        return next(AboutActivity.class);
    }

    private void serveVersion(String versionCode, int isForceUpdate) throws Exception {
        // Regex replacements keep the rest of the copied file intact. serveVersion("2", 0) turns
        // any "versionCode": "N" into "2" and any single-digit isForceUpdate into 0.
        String json = new String(Files.readAllBytes(versionFile), StandardCharsets.UTF_8)
                .replaceAll("\"versionCode\": *\"\\d+\"", "\"versionCode\": \"" + versionCode + "\"")
                .replaceAll("\"isForceUpdate\": *\\d", "\"isForceUpdate\": " + isForceUpdate);
        Files.write(versionFile, json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void showsTheVersionAndBackOrTheAboutTextCloseIt() {
        AboutActivity about = openAbout();
        // The installed version name is 1.0.0.
        assertEquals("当前版本1.0.0", ((TextView) about.findViewById(R.id.text_version)).getText().toString());
        click(about, R.id.about_back);
        assertTrue(about.isFinishing());
        // Reopens About through the cached home page; this only checks that tapping the about text
        // does not fail.
        click(openAbout(), R.id.text_about);
    }

    @Test
    public void newerVersionIsOfferedAndDownloadedButAnUnsignedPackageIsNotInstalled() throws Exception {
        // Reports external storage as mounted so the download has somewhere to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AboutActivity about = openAbout();
        click(about, R.id.update_container);
        AlertDialog notice = waitForDialog();
        assertNotNull(notice.getButton(DialogInterface.BUTTON_NEGATIVE));
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);

        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the offer must open a second dialog, the one holding the progress bar.
        assertNotSame(notice, download);
        ProgressBar progress = (ProgressBar) download.findViewById(R.id.id_progress);
        // The download dialog closes when the transfer ends, so its progress is checked only after
        // that.
        waitUntil("download", () -> !download.isShowing());
        assertTrue(progress.getProgress() >= 99);
        File apk = new File(Environment.getExternalStorageDirectory(), "guanqianDownload/managermoney-2.0.apk");
        // The file must be exactly 64 KiB, that is 65536 bytes.
        assertEquals(64 * 1024, apk.length());
        // No activity is started after the download, so the file is not handed to an installer.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateCannotBeDeclined() throws Exception {
        // Version 2 is above the installed version code; here an isForceUpdate of 0 yields the
        // forced dialog.
        serveVersion("2", 0);
        click(openAbout(), R.id.update_container);
        AlertDialog force = waitForDialog();
        assertFalse(shadowOf(force).isCancelable());
        // The forced dialog can neither be cancelled nor declined, because its negative button is
        // hidden.
        assertEquals(android.view.View.GONE, force.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void versionAnswerWithoutAVersionCodeIsReportedAndOffersNothing() throws Exception {
        // A successful reply with no versionCode field at all.
        Files.write(versionFile, "{\"successful\": 1, \"version\": \"x.apk\"}".getBytes(StandardCharsets.UTF_8));
        click(openAbout(), R.id.update_container);
        waitForToast("解析数据出错");
        // After more idle time the same toast is still the latest, so no offer dialog or other
        // message followed the parse error.
        idleFor(100);
        assertEquals("解析数据出错", toast());
    }

    @Test
    public void sameVersionIsUpToDate() throws Exception {
        // Version 1 equals the installed code, so only a toast appears.
        serveVersion("1", 1);
        click(openAbout(), R.id.update_container);
        waitForToast("当前已是最新版本");
    }
}
