/*
 * Robolectric tests for Menu_Activity, each run against a fresh activity that openMenu builds, so
 * the menu field is the only shared state and never carries over between tests. They check the
 * starting layout and the campfire animation by advancing the paused main looper. They check
 * nickname validation on the enter button through the latest toast and the next started activity.
 * They also check how the server radio buttons relabel the choose button and set the "server"
 * extra handed to Game_Activity.
 */
package selsadex.surviveconquer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    private Menu_Activity menu;

    @Before
    public void openMenu() {
        // setup() drives the activity through create, start and resume, so views are inflated and
        // click listeners attached before any test uses them.
        menu = Robolectric.buildActivity(Menu_Activity.class).setup().get();
    }

    private int campfireImage() {
        // Reports which drawable resource the campfire ImageView currently shows, read from the
        // shadow's record of its source resource id, so frames are compared by id rather than by
        // pixels.
        return shadowOf(((ImageView) menu.findViewById(R.id.imageView_campfire)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void menuOpensWithItsViewsAndAnimatedCampfire() {
        assertTrue(menu.findViewById(R.id.edt_nickname) instanceof EditText);
        for (int id : new int[] {R.id.btn_menu_enterGame, R.id.btn_chooseServer, R.id.btn_exit}) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, menu.findViewById(R.id.chooseSeverLayout).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.loadingLayout).getVisibility());
        assertEquals("ver 1.0.2", ((TextView) menu.findViewById(R.id.versionLabel)).getText().toString());
        AdView ad = menu.findViewById(R.id.adView);
        assertEquals(AdSize.BANNER, ad.getAdSize());
        // The banner's ad request is expected to be already under way once setup has finished.
        assertTrue(ad.isLoading());

        assertEquals(R.drawable.campfire1, campfireImage());
        // Delayed posts on the main looper run only when its clock is advanced. After 500 ms the
        // frame must be campfire2, and after another 500 ms campfire1 again, so the animation
        // toggles between two frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(R.drawable.campfire2, campfireImage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(R.drawable.campfire1, campfireImage());
    }

    @Test
    public void enterGameRefusesShortNamesAndStartsTheGameWithTheTrimmedOne() {
        EditText nickname = menu.findViewById(R.id.edt_nickname);
        View enter = menu.findViewById(R.id.btn_menu_enterGame);

        // "   " trims to nothing and " ab " trims to two characters. Each gets its own toast, and
        // neither may start an activity.
        nickname.setText("   ");
        enter.performClick();
        assertEquals("Please enter a nickname.", ShadowToast.getTextOfLatestToast());
        nickname.setText(" ab ");
        enter.performClick();
        assertEquals("Nickname needs to contain at least 3 characters.", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity consumes the recorded intent, so null here proves neither
        // rejected click launched anything.
        assertNull(shadowOf(menu).getNextStartedActivity());

        nickname.setText("  Tester ");
        enter.performClick();
        // The text field itself is rewritten with the trimmed name, and the extra below carries
        // that same trimmed value.
        assertEquals("Tester", nickname.getText().toString());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.loadingLayout).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.menuLayout).getVisibility());
        Intent game = shadowOf(menu).getNextStartedActivity();
        assertEquals(Game_Activity.class.getName(), game.getComponent().getClassName());
        assertEquals("Tester", game.getStringExtra("nickname"));
        // With no server chosen the extra is 0, the single-player tag; the -1 default would expose
        // a missing extra.
        assertEquals(0, game.getIntExtra("server", -1));
    }

    @Test
    public void choosingAServerChecksItLabelsTheButtonAndGoesWithTheGame() {
        Button choose = menu.findViewById(R.id.btn_chooseServer);
        View list = menu.findViewById(R.id.chooseSeverLayout);
        // The radio buttons are found by string tags, and each tag equals the integer later sent
        // as the "server" extra (1 at the check below).
        RadioButton single = list.findViewWithTag("0");
        RadioButton server1 = list.findViewWithTag("1");

        choose.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        // One click must check this button, uncheck the other, hide the list and put the server's
        // name on the choose button.
        server1.performClick();
        assertTrue(server1.isChecked());
        assertFalse(single.isChecked());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(menu.getString(R.string.menu_servername1), choose.getText().toString());

        ((EditText) menu.findViewById(R.id.edt_nickname)).setText("Tester");
        menu.findViewById(R.id.btn_menu_enterGame).performClick();
        assertEquals(1, shadowOf(menu).getNextStartedActivity().getIntExtra("server", -1));

        // Reopening the list and picking single player confirms the choice can be switched back,
        // with the label following it.
        choose.performClick();
        single.performClick();
        assertTrue(single.isChecked());
        assertFalse(server1.isChecked());
        assertEquals(menu.getString(R.string.mode_singlePlayer), choose.getText().toString());
    }
}
