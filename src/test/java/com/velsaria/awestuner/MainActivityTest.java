/*
 * Exercises the home screen: a pager of seven instrument pages whose background blends between
 * page colours during a swipe, an indicator of seven dots, and a button on each page that grows a
 * sheet and starts that page's tuner for a result. It also covers the help dialog, the settings
 * button and the microphone request. TITLES, COLOURS, TUNERS and CODES are indexed by page
 * position. start grants or withholds the record permission before building the activity and keeps
 * it and its pager for the helpers. idle moves looper time on so animations and posted work finish
 * before assertions.
 */
package com.velsaria.awestuner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsaria.awestuner.Activities.ErhuTunerActivity;
import com.velsaria.awestuner.Activities.GuitarTunerActivity;
import com.velsaria.awestuner.Activities.GuqinTunerActivity;
import com.velsaria.awestuner.Activities.PipaTunerActivity;
import com.velsaria.awestuner.Activities.SettingActivity;
import com.velsaria.awestuner.Activities.TunerActivity;
import com.velsaria.awestuner.Activities.UkuleleTunerActivity;
import com.velsaria.awestuner.Activities.ViolinTunerActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final int[] TITLES = {R.string.guitar, R.string.ukulele, R.string.violin,
            R.string.erhu, R.string.pipa, R.string.guqin, R.string.tuner};
    private static final int[] COLOURS = {R.color.colorBgGuitarPage, R.color.colorBgUkulelePage,
            R.color.colorBgViolinPage, R.color.colorBgErhuPage, R.color.colorBgPipaPage,
            R.color.colorBgGuqinPage, R.color.colorBgTunerPage};
    private static final Class<?>[] TUNERS = {GuitarTunerActivity.class, UkuleleTunerActivity.class,
            ViolinTunerActivity.class, ErhuTunerActivity.class, PipaTunerActivity.class,
            GuqinTunerActivity.class, TunerActivity.class};
    /**
     * Compared with only the low 16 bits of the code each page's tuner is started with.
     */
    private static final int[] CODES = {0, 111, 222, 333, 444, 555, 666};

    private MainActivity activity;
    private ViewPager pager;

    private MainActivity start(boolean microphone) {
        if (microphone) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = activity.findViewById(R.id.viewpager);
        return activity;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The pager's child laid out at page position i. */
    private View page(int i) {
        // The pager's children are not kept in page order, so a page is found by its left edge, i
        // times the pager width. Only pages the pager has built can be found.
        for (int c = 0; c < pager.getChildCount(); c++) {
            if (pager.getChildAt(c).getLeft() == i * pager.getWidth()) {
                return pager.getChildAt(c);
            }
        }
        throw new AssertionError("page " + i + " is not built");
    }

    private int colour(int res) {
        return ContextCompat.getColor(activity, res);
    }

    private int background() {
        // The cast assumes the root's background is a ColorDrawable holding the blended page
        // colour.
        return ((ColorDrawable) activity.findViewById(R.id.mian).getBackground()).getColor();
    }

    /** Each ARGB channel moved by f of the way from a to b, truncated. */
    private static int mix(int a, int b, float f) {
        int out = 0;
        // Four 8-bit shifts cover blue, green, red and alpha. For example, a channel going from
        // 0x00 to 0xFF at f = 0.75 gives 0 + (int) (255 * 0.75) = 191. Each result lies between
        // the two inputs, so it stays inside its 8 bits.
        for (int s = 0; s < 32; s += 8) {
            int x = a >> s & 0xFF;
            out |= (x + (int) (((b >> s & 0xFF) - x) * f)) << s;
        }
        return out;
    }

    /** The alpha of each dot the indicator draws, in drawing order. */
    private List<Integer> dots() {
        List<Integer> alphas = new ArrayList<>();
        // The Canvas subclass only records the paint alpha of each drawCircle call, so dot states
        // can be read without any pixels.
        activity.findViewById(R.id.ultra_indicator_view).draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                alphas.add(Color.alpha(paint.getColor()));
            }
        });
        return alphas;
    }

    @Test
    public void swipingThroughSevenPagesBlendsColoursAndMovesTheIndicator() {
        start(true);
        // Three quarters of the width, so f is 0.75 for the colour blend and for the alpha and
        // scale checks.
        int drag = pager.getWidth() * 3 / 4;
        float f = (float) drag / pager.getWidth();
        for (int i = 0; i < 7; i++) {
            assertEquals(i, pager.getCurrentItem());
            assertEquals(activity.getString(TITLES[i]),
                    ((TextView) page(i).findViewById(R.id.tv_title)).getText().toString());
            assertEquals(colour(COLOURS[i]), background());
            List<Integer> dots = dots();
            assertEquals(7, dots.size());
            for (int d = 0; d < 7; d++) {
                // Only the current page's dot is fully opaque (255); every other dot must be under
                // 0x80, about half alpha.
                assertEquals("dot " + d + " on page " + i, d == i, dots.get(d) == 255);
                assertTrue(dots.get(d) == 255 || dots.get(d) < 0x80);
            }
            // The last page has no next page to swipe to.
            if (i == 6) {
                break;
            }
            pager.beginFakeDrag();
            // A negative drag moves toward the next page.
            pager.fakeDragBy(-drag);
            assertEquals(mix(colour(COLOURS[i]), colour(COLOURS[i + 1]), f), background());
            View leaving = page(i).findViewById(R.id.lyPage);
            View coming = page(i + 1).findViewById(R.id.lyPage);
            // Mid-swipe the leaving page fades and shrinks to 1 - f = 0.25, while the coming page
            // fades in and grows to f = 0.75.
            assertEquals(1 - f, leaving.getAlpha(), 1e-6);
            assertEquals(1 - f, leaving.getScaleX(), 1e-6);
            assertEquals(f, coming.getAlpha(), 1e-6);
            assertEquals(f, coming.getScaleY(), 1e-6);
            idle(1000); // a slow finger: no fling past the next page
            // The rest of the width completes the swipe, so endFakeDrag settles on page i + 1,
            // which the next pass asserts.
            pager.fakeDragBy(-(pager.getWidth() - drag));
            pager.endFakeDrag();
            idle(1000);
        }
    }

    @Test
    public void refusedMicrophoneShowsNoPermissionToast() {
        start(false);
        // Without a grant, setup asks for the record permission with code 10086, and no toast
        // shows until the answer arrives.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10086, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        assertNull(ShadowToast.getLatestToast());
        activity.onRequestPermissionsResult(10086, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionResultBranches() {
        start(true);
        assertNull("granted already: nothing asked", shadowOf(activity).getLastRequestedPermission());
        String[] microphone = {Manifest.permission.RECORD_AUDIO};
        activity.onRequestPermissionsResult(10086, microphone, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("a grant is no refusal", 0, ShadowToast.shownToastCount());
        // a cancelled request comes back with no results
        activity.onRequestPermissionsResult(10086, new String[0], new int[0]);
        // Empty results count as a refusal and show the no-permission toast.
        assertEquals(activity.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void helpIconOpensTheHelpDialogAndOkClosesIt() {
        start(true);
        activity.findViewById(R.id.iv_help).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.tv_cancel).isShown());
        // the whole help text shows, measured as drawn
        idle(0);
        // The help text is the second child of the OK button's parent.
        TextView help = (TextView) ((ViewGroup) dialog.findViewById(R.id.tv_cancel).getParent()).getChildAt(1);
        // The text's full layout height must fit inside the view, or its last lines would be cut
        // off; the message reports both heights.
        assertTrue(help.getLayout().getHeight() + " > " + help.getHeight(), help.getLayout().getHeight() <= help.getHeight());
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void settingsIconSendsTheCurrentPagesColour() {
        start(true);
        // Pages 0 and 4 show that the extra follows the current page rather than staying at the
        // first.
        for (int i : new int[]{0, 4}) {
            pager.setCurrentItem(i, false);
            idle(1000);
            activity.findViewById(R.id.iv_setting).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
            // The extra carries the colour resource id, not the resolved colour; -1 would mean the
            // extra was missing.
            assertEquals(COLOURS[i], intent.getIntExtra("colorInt", -1));
        }
    }

    @Test
    public void eachFabGrowsTheSheetOpensItsTunerAndShrinksBackOnReturn() {
        start(true);
        for (int i = 0; i < 7; i++) {
            // Jumping without smooth scroll and then idling a second leaves page i settled before
            // its button is tapped.
            pager.setCurrentItem(i, false);
            idle(1000);
            View fab = page(i).findViewById(R.id.imageview);
            View sheet = page(i).findViewById(R.id.sheet);
            assertEquals(View.INVISIBLE, sheet.getVisibility());
            fab.performClick();
            fab.performClick(); // too fast: ignored
            // The sheet shows on the tap itself, before any idling.
            assertEquals(View.VISIBLE, sheet.getVisibility());
            idle(1000);
            assertEquals(View.VISIBLE, sheet.getVisibility());
            assertEquals(View.INVISIBLE, fab.getVisibility());
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(TUNERS[i].getName(), started.intent.getComponent().getClassName());
            // Only the low 16 bits are compared: they carry the code the page chose, which is 0
            // for the first page.
            assertEquals(CODES[i], started.requestCode & 0xFFFF);
            assertNull("the second tap started nothing", shadowOf(activity).getNextStartedActivityForResult());
            // A cancelled result is fed back; once its animation ends, the sheet hides and the
            // button shows again, ready for the next page.
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
            idle(1000);
            assertEquals(View.INVISIBLE, sheet.getVisibility());
            assertEquals(View.VISIBLE, fab.getVisibility());
        }
    }

    @Test
    public void fastTapWindowIsHalfASecondFromTheLastAcceptedTap() {
        start(true);
        // DeviceHelper keeps the last accepted tap across tests: tap well after any other test's taps
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        View fab = page(0).findViewById(R.id.imageview);
        long first = SystemClock.elapsedRealtime();
        fab.performClick(); // starting the sheet's animation moves the clock a frame on
        // Moves the clock to exactly 499 ms after the first tap, whatever time the animation
        // already took; if that was 16 ms, it advances 483 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(first + 499 - SystemClock.elapsedRealtime()));
        fab.performClick(); // ignored, and must not restart the window
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        fab.performClick(); // 500 ms after the first: accepted
        idle(1000);
        // Exactly two tuners start, from the first and third taps.
        for (int started = 0; started < 2; started++) {
            assertEquals(TUNERS[0].getName(),
                    shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
        // No third start, so the tap at 499 ms was ignored.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
