/*
 * Robolectric tests of the privacy consent flow: the consent dialog and its linked terms, agreeing
 * and refusing, the floating menu and its entries, the recommend switch, the policy and terms web
 * pages and the prevention dialog. resetManager clears the manager's singleton before each test so
 * getInstance builds a new one, and results collects each answer the listener receives, in order.
 * Helpers build activities, show the dialog and find views by text or content description, while
 * launches are read back from the shadow activity's started-intent queue.
 */
package com.game.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.resources.Resources;
import com.google.game.VivoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PrivacyManagerTest {

    /** A host whose package name ends with nearme.gamecenter, which adds the customer-service entry. */
    public static class GameCenterActivity extends Activity {
        @Override
        public String getPackageName() {
            return "com.example.nearme.gamecenter";
        }
    }

    private final List<Boolean> results = new ArrayList<>();
    /**
     * Records each accept value, so a test can check both how many answers came and what they
     * were.
     */
    private final PrivacyResultListener listener = new PrivacyResultListener() {
        @Override
        public void result(boolean accept) {
            results.add(accept);
        }
    };

    @Before
    public void resetManager() throws Exception {
        // Reflection nulls the private static so no manager state carries over from an earlier
        // test.
        Field instance = PrivacyManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private PrivacyDialog showDialog(Activity activity, boolean doubleConfirm) {
        // The latest dialog must be a showing PrivacyDialog, so the helper fails at once if
        // checkPrivacy answered without asking.
        PrivacyManager.getInstance().checkPrivacy(activity, doubleConfirm, listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        assertTrue(dialog.isShowing());
        return (PrivacyDialog) dialog;
    }

    private static TextView text(Dialog dialog, int id) {
        return (TextView) dialog.findViewById(id);
    }

    private static View find(View root, CharSequence textOrDescription) {
        // Depth-first search from root that returns the first view whose content description
        // equals the target or, for a TextView, whose text matches; it returns null when nothing
        // matches.
        if (textOrDescription.equals(root.getContentDescription())
                || (root instanceof TextView && textOrDescription.toString().equals(((TextView) root).getText().toString()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), textOrDescription);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the menu icon, then the entry with the given title (its row). */
    private static void tapEntry(Activity activity, String title) {
        // The menu is opened before the entry is looked up, and the assert requires the entry's
        // row to be shown before the row is clicked.
        View decor = activity.getWindow().getDecorView();
        find(decor, "menu").performClick();
        View entry = find(decor, title);
        assertNotNull(title, entry);
        assertTrue(((View) entry.getParent()).isShown());
        ((View) entry.getParent()).performClick();
    }

    private static String nextStarted(Activity activity) {
        // Each call takes the next intent off the shadow's queue, so consecutive calls match
        // consecutive launches.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void checkPrivacyShowsDialogWhoseKeysLinkToTermsAndPolicy() {
        Activity activity = activity();
        PrivacyDialog dialog = showDialog(activity, true);
        Spanned tips = (Spanned) text(dialog, Resources.IdRes.tv_privacy_tips).getText();
        // The tips text must hold exactly two links; sorting them by start position puts the terms
        // key first.
        ClickableSpan[] links = tips.getSpans(0, tips.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        Arrays.sort(links, Comparator.comparingInt(tips::getSpanStart));
        assertEquals(activity.getString(Resources.StringRes.privacy_tips_key1),
                tips.subSequence(tips.getSpanStart(links[0]), tips.getSpanEnd(links[0])).toString());

        // The first link starts the terms screen and the second the privacy policy, and neither
        // answers the listener.
        links[0].onClick(null);
        assertEquals(TermsActivity.class.getName(), nextStarted(activity));
        links[1].onClick(null);
        assertEquals(PrivacyPolicyActivity.class.getName(), nextStarted(activity));
        assertTrue(results.isEmpty());
    }

    @Test
    public void agreeStoresConsentAndTheNextCheckAnswersAtOnce() {
        Activity activity = activity();
        PrivacyDialog dialog = showDialog(activity, true);
        // Agreeing dismisses the dialog, answers true and stores consent.
        text(dialog, Resources.IdRes.btn_enter).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(true), results);
        assertTrue(PrivacyManager.getInstance().isPrivacyAccepted(activity));

        // With consent stored, the two-argument check answers true at once and opens no new
        // dialog, so the latest dialog is still the old one.
        PrivacyManager.getInstance().checkPrivacy(activity, listener);
        assertEquals(Arrays.asList(true, true), results);
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    @Test
    public void refuseWarnsFirstThenStoresRefusalClearsDataAndExits() throws Exception {
        Activity activity = activity();
        // A file in the app's files directory shows whether refusing clears saved data.
        File data = new File(activity.getFilesDir(), "save.dat");
        assertTrue(data.createNewFile());
        PrivacyDialog dialog = showDialog(activity, true);

        TextView exit = text(dialog, Resources.IdRes.btn_exit);
        // With double confirm on, the first tap only warns: the tips and button text change, the
        // dialog stays open and nothing is answered.
        exit.performClick();
        assertEquals("拒绝协议，将无法进入游戏哦！", text(dialog, Resources.IdRes.tv_privacy_tips).getText().toString());
        assertEquals("放弃使用", exit.getText().toString());
        assertTrue(dialog.isShowing());
        assertTrue(results.isEmpty());

        SecurityManager previous = System.getSecurityManager();
        // The final refusal calls System.exit(0); this security manager turns that into a
        // SecurityException so the test JVM survives, while allowing every other permission check.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            exit.performClick();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is restored even when an assertion fails.
            System.setSecurityManager(previous);
        }
        // Each effect checked here happened before the exit call, since nothing after it ran: the
        // dialog closed, false was answered, the refusal and current version code were stored and
        // the data file was deleted.
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(false), results);
        assertEquals(false, PrefsHelper.get(activity, "sp_privacy", true));
        assertEquals(VersionCodeHelper.getVersionCode(activity), PrefsHelper.get(activity, "sp_version_code", (long) 0));
        assertFalse(data.exists());
    }

    @Test
    public void refuseWithoutDoubleConfirmAnswersOnTheFirstTap() {
        Activity activity = activity();
        PrivacyDialog dialog = showDialog(activity, false);
        // Without double confirm, a single tap refuses and consent stays unaccepted.
        text(dialog, Resources.IdRes.btn_exit).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(false), results);
        assertFalse(PrivacyManager.getInstance().isPrivacyAccepted(activity));
    }

    @Test
    public void gameActivityShowsFloatMenuWhoseEntriesOpenTheirActivities() {
        VivoActivity activity = Robolectric.buildActivity(VivoActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // The game activity shows the menu by itself, but its package lacks the suffix, so there
        // is no customer-service entry.
        assertNotNull(find(decor, "menu"));
        assertNull(find(decor, "客服"));

        // Each entry opens its own activity.
        tapEntry(activity, "隐私");
        assertEquals(PrivacyPolicyActivity.class.getName(), nextStarted(activity));
        tapEntry(activity, "推荐管理");
        assertEquals(RecommendActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void customerServiceEntryOnlyForGameCenterPackagesShowsQqDialog() {
        Activity activity = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        PrivacyManager.getInstance().showFloatMenu(activity);
        // Three seconds of simulated time run delayed main-looper work before the menu is
        // searched.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        tapEntry(activity, "客服");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyQqDialog);
        // The dialog's enter button dismisses it.
        text(dialog, Resources.IdRes.btn_enter).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void menuLogoIsSettingsUnlessTheGameNameHashIsKnown() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", PrivacyManager.md5Hex(new byte[0]));
        Activity activity = activity();
        // The game name's hash is not a known one, so the logo falls back to the settings
        // drawable, identified by the resource id its bitmap was created from.
        PrivacyManager.getInstance().setGameInfo("unknown game", "");
        PrivacyManager.getInstance().showFloatMenu(activity);
        ImageView logo = (ImageView) find(activity.getWindow().getDecorView(), "menu");
        assertEquals(Resources.DrawableRes.settings,
                shadowOf(((BitmapDrawable) logo.getDrawable()).getBitmap()).getCreatedFromResId());
    }

    @Test
    public void recommendSwitchChangesIsRecommendEnabled() {
        // The switch starts checked, and each click flips the stored recommend flag.
        RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        CompoundButton switchView = (CompoundButton) activity.findViewById(Resources.IdRes.s_v);
        assertTrue(switchView.isChecked());
        switchView.performClick();
        assertFalse(PrivacyManager.getInstance().isRecommendEnabled(activity));
        switchView.performClick();
        assertTrue(PrivacyManager.getInstance().isRecommendEnabled(activity));
    }

    @Test
    public void policyAndTermsLoadTheStoredUrlsAndBackFinishes() {
        Activity host = activity();
        // The URLs are stored through one activity and read by web activities built afterwards, so
        // they persist beyond the setter's activity.
        PrivacyManager.getInstance().setGamePrivacyUrl(host, "http://127.0.0.1/policy.html");
        PrivacyManager.getInstance().setAgreementUrl(host, "http://127.0.0.1/terms.html");
        Activity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        Activity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        assertEquals("http://127.0.0.1/policy.html",
                shadowOf((android.webkit.WebView) policy.findViewById(Resources.IdRes.web_view)).getLastLoadedUrl());
        assertEquals("http://127.0.0.1/terms.html",
                shadowOf((android.webkit.WebView) terms.findViewById(Resources.IdRes.web_view)).getLastLoadedUrl());
        // The back button finishes the page.
        terms.findViewById(Resources.IdRes.btn_back).performClick();
        assertTrue(terms.isFinishing());
    }

    @Test
    public void preventionDialogButtonFinishesTheActivity() {
        Activity activity = activity();
        // Tapping the prevention dialog's enter button finishes the host activity.
        PrivacyManager.getInstance().showPreventionDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyPreventionDialog);
        text(dialog, Resources.IdRes.btn_enter).performClick();
        assertTrue(activity.isFinishing());
    }
}
