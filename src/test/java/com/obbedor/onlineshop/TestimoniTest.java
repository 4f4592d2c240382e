/*
 * Checks the testimonial list. The first page fills five rows, newest first. Each row shows a
 * name, review, time, purchased item, and a like or dislike icon. Selecting the last row appends
 * the next page below the first. Rows are built through the adapter's getView, so the checks read
 * freshly bound views rather than ones laid out on screen.
 */
package com.obbedor.onlineshop;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.obbedor.onlineshop.activity.TestimoniActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestimoniTest extends ShopTest {

    @Test
    public void testimonialsAreListedPageByPageNewestFirst() throws Exception {
        ShopSeed.settings();
        TestimoniActivity activity = Robolectric.buildActivity(TestimoniActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listViewTestimoni);

        // The first page holds exactly five rows, so waiting for five means the page has been
        // fully bound.
        waitForItems(list, 5);
        View newest = row(list, 0);
        assertEquals("Dewi Lestari", ((TextView) newest.findViewById(R.id.textViewNama)).getText().toString());
        assertEquals("Ranselnya kuat dan muat laptop 14 inci.", ((TextView) newest.findViewById(R.id.textViewReview)).getText().toString());
        assertEquals("2019-05-02 20:05:00", ((TextView) newest.findViewById(R.id.textViewWaktu)).getText().toString());
        assertEquals("Membeli Tas Ransel Kanvas", ((TextView) newest.findViewById(R.id.textViewStatus)).getText().toString());
        // getCreatedFromResId reports which drawable each rating icon was made from: like for row
        // 0 and dislike for row 3.
        assertEquals(R.drawable.like, shadowOf(((ImageView) newest.findViewById(R.id.imageViewRating)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.dislike, shadowOf(((ImageView) row(list, 3).findViewById(R.id.imageViewRating)).getDrawable()).getCreatedFromResId());

        // reaching the last row loads the second page under the first
        list.setSelection(4);
        // The second page adds two rows, seven in all, and row 6 is its last.
        waitForItems(list, 7);
        assertEquals("Joko Susilo", ((TextView) row(list, 6).findViewById(R.id.textViewNama)).getText().toString());
    }

    /**
     * Passing null as convertView makes the adapter inflate and bind a new row on every call.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
