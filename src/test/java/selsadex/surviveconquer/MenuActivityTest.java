package selsadex.surviveconquer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    @Test
    public void menuOpens() {
        Menu_Activity menu = Robolectric.buildActivity(Menu_Activity.class).setup().get();
        assertEquals("ver 1.0.2", ((TextView) menu.findViewById(R.id.versionLabel)).getText().toString());
        assertNotNull(menu);
    }
}
