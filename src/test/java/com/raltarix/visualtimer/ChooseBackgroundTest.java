/*
 * Checks that the background chooser lists Automatic first, followed by the backgrounds, with a
 * tick on the stored choice. It also checks that thumbnails load and that tapping a row stores
 * that row's name and moves the tick.
 */
package com.raltarix.visualtimer;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ChooseBackgroundTest extends AppTest {
    @Test
    public void listsAutomaticThenBackgroundsAndATapMovesTheTick() throws Exception {
        ChooseBackgroundActivity activity = Robolectric.buildActivity(ChooseBackgroundActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        // Four rows: Automatic at position 0, with the day background at position 2.
        assertEquals(4, adapter.getCount());
        View automatic = adapter.getView(0, null, list);
        View day = adapter.getView(2, null, list);
        assertEquals("Automatic", ((TextView) automatic.findViewById(R.id.pictureText)).getText().toString());
        assertEquals("Day", ((TextView) day.findViewById(R.id.pictureText)).getText().toString());
        // With nothing stored yet, Automatic carries the tick.
        assertEquals(View.VISIBLE, automatic.findViewById(R.id.tickMark).getVisibility());
        assertEquals(View.INVISIBLE, day.findViewById(R.id.tickMark).getVisibility());
        ImageView thumbnail = day.findViewById(R.id.picture);
        // Idling the main looper lets the queued thumbnail load reach the view before its pixel is
        // read.
        idle();
        assertEquals(0x8ECAE6, pixel(thumbnail.getDrawable(), 1, 1));

        day.performClick();
        assertEquals("day", settings.getBackgroundToShow());
        // Rows are fetched again from the adapter because the views built before the tap still
        // show the old tick.
        assertEquals(View.VISIBLE, adapter.getView(2, null, list).findViewById(R.id.tickMark).getVisibility());
        assertEquals(View.INVISIBLE, adapter.getView(0, null, list).findViewById(R.id.tickMark).getVisibility());
    }
}
