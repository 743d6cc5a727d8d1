/*
 * Opens the settings and about screens with a colour resource in the colorInt extra, and checks
 * that each paints its root with that colour and fades out on close. Feedback must offer a chooser
 * over a mailto message carrying the OS release and device model. About must be started with the
 * same colour and show the app name and version. open builds each screen through its full setup,
 * so the views exist before the checks.
 */
package com.velsaria.awestuner.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.velsaria.awestuner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    // not the layouts' own background colour, so only the passed colour can paint the screens
    private static final int COLOUR = R.color.colorBgViolinPage;

    /**
     * setup takes the activity through create, start and resume, so clicks work straight away.
     */
    private static <T extends Activity> T open(Class<T> screen, int colour) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("colorInt", colour);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static int background(Activity activity, int root) {
        // The cast expects the root background to be a plain colour, which setBackgroundResource
        // with a colour resource gives.
        return ((ColorDrawable) activity.findViewById(root).getBackground()).getColor();
    }

    /** Taps close and checks that the screen finishes with a fade. */
    private static void closesWithFade(Activity activity) {
        activity.overridePendingTransition(0, 0); // forget the fade the screen opened with
        activity.findViewById(R.id.iv_close).performClick();
        assertTrue(activity.isFinishing());
        // The shadow keeps only the last transition set, so after the reset above these values can
        // come only from closing.
        assertEquals(android.R.anim.fade_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(android.R.anim.fade_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void paintsThePassedColourAndClosesWithFade() {
        SettingActivity activity = open(SettingActivity.class, COLOUR);
        // Compared as resolved colours because the drawable holds an ARGB int, not the resource
        // id.
        assertEquals(ContextCompat.getColor(activity, COLOUR), background(activity, R.id.activity_setting));
        closesWithFade(activity);
    }

    @Test
    public void feedbackOffersMailAppsAMessageWithOsAndModel() {
        SettingActivity activity = open(SettingActivity.class, COLOUR);
        activity.findViewById(R.id.tv_feedback).performClick();
        // Feedback starts a chooser, and the mail intent travels inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(activity.getString(R.string.feedback_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body is the assertion message, so a failure shows the whole text.
        assertTrue(body, body.contains(activity.getString(R.string.os) + Build.VERSION.RELEASE));
        assertTrue(body, body.contains(activity.getString(R.string.model) + Build.MODEL));
    }

    @Test
    public void aboutShowsNameAndVersionOnTheSameColourAndClosesWithFade() {
        SettingActivity settings = open(SettingActivity.class, COLOUR);
        settings.findViewById(R.id.tv_about).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
        // The extra carries the resource id itself, so it is compared with COLOUR, not the
        // resolved colour.
        assertEquals(COLOUR, started.getIntExtra("colorInt", 0));

        // Built from the started intent, so the about screen gets the same extra the settings
        // screen sent.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        assertEquals(ContextCompat.getColor(about, COLOUR), background(about, R.id.activity_about));
        assertEquals(about.getString(R.string.app_name),
                ((TextView) about.findViewById(R.id.tv_app_name)).getText().toString());
        // The expected text is the version string joined directly to the package's versionName, as
        // AboutActivity builds it.
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        closesWithFade(about);
    }
}
