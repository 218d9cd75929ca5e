/*
 * Checks the destination picker's result. It returns the address and coordinates of the suggestion
 * that is picked, or of the saved position when the position button is used.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.CompletionInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.taltanix.daijia.consumer.uyclient.AppTestCase;
import com.taltanix.daijia.consumer.uyclient.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppointDestinationActivityTest extends AppTestCase {

    @Test
    public void returnsThePickedPlaceOrTheSavedPosition() throws Exception {
        returningUser(PHONE, 1);
        AppointDestinationActivity activity = Robolectric.buildActivity(AppointDestinationActivity.class).setup().get();
        AutoCompleteTextView search = (AutoCompleteTextView) activity.findViewById(R.id.appoint_search);
        // Setting the text starts a server search. The wait lasts until the single suggestion has
        // arrived.
        search.setText("大厦");
        waitFor(() -> search.getAdapter().getCount() == 1 && "国贸大厦".equals(search.getAdapter().getItem(0)));
        // The drop-down must be showing before committing a completion, so position 0 refers to a
        // shown row.
        search.showDropDown(); // as typing shows it
        shadowOf(Looper.getMainLooper()).idle();
        search.onCommitCompletion(new CompletionInfo(0, 0, null));
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals("国贸大厦 39.9087,116.4605", data.getStringExtra("address") + " " + data.getDoubleExtra("lat", 0) + ","
                + data.getDoubleExtra("lng", 0));

        activity = Robolectric.buildActivity(AppointDestinationActivity.class).setup().get();
        // The position button returns the address and lat saved by returningUser. The saved float
        // 39.915f comes back as a double, hence the 1e-5 tolerance.
        activity.findViewById(R.id.appoint_position).performClick();
        data = shadowOf(activity).getResultIntent();
        assertEquals(prefs().getString("address", null), data.getStringExtra("address"));
        assertEquals(39.915f, data.getDoubleExtra("lat", 0), 1e-5);
    }

    @Test
    public void aSuggestionLeftByTheTypedTextReturnsThatPlace() throws Exception {
        returningUser(PHONE, 1);
        AppointDestinationActivity activity = Robolectric.buildActivity(AppointDestinationActivity.class).setup().get();
        AutoCompleteTextView search = (AutoCompleteTextView) activity.findViewById(R.id.appoint_search);
        search.setText("广场");
        // "广场" matches three places, and the second filter leaves only one.
        waitFor(() -> search.getAdapter().getCount() == 3); // 天安门广场, 中关村广场, 人民广场
        ((ArrayAdapter<?>) search.getAdapter()).getFilter().filter("人民"); // as typing filters the shown list
        waitFor(() -> search.getAdapter().getCount() == 1);
        search.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 0 now refers to the one filtered row, not to the first of the three. The result
        // must therefore be that place with its latitude 31.2304.
        search.onCommitCompletion(new CompletionInfo(0, 0, null));
        assertEquals("人民广场 31.2304", shadowOf(activity).getResultIntent().getStringExtra("address") + " "
                + shadowOf(activity).getResultIntent().getDoubleExtra("lat", 0));
    }
}
