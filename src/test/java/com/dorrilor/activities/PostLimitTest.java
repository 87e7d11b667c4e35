/*
 * Checks that a current subscription lets a member post past the server's free limit: five topics
 * are created directly on the server, a sixth is submitted through AddPostActivity, and the
 * server's listing then holds six.
 */
package com.dorrilor.activities;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.dorrilor.AppTestBase;
import com.dorrilor.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The server's free post limit lifted by a current subscription (the limit itself reaching
 * AddPostActivity's success 3 dialog is ForumTest's, the event limit EventsTest's).
 */
public class PostLimitTest extends AppTestBase {

    @Test
    public void memberWithCurrentSubscriptionPostsPastTheLimit() throws Exception {
        String me = loginAs("ann");
        // The dates bracket any run date, so the subscription always counts as current.
        post("saveSubscription.php", "userid", me, "startdate", "2020-01-01", "enddate", "2099-12-31", "type", "basic");
        for (int i = 0; i < 5; i++) {
            // Five topics fill the free allowance before the screen is used.
            post("addPost.php", "title", "Topic " + i, "description", "<p>text</p>", "forum", "", "userid", me);
        }
        AddPostActivity screen = Robolectric.setupActivity(AddPostActivity.class);
        EditText title = screen.findViewById(R.id.EdTopicTitle);
        title.setText("One more");
        ((EditText) screen.findViewById(R.id.rtEditText_1)).setText("Hello all");
        screen.findViewById(R.id.BtnSubmit).performClick();
        // The title field clearing is the screen's sign of a successful submit.
        waitUntil(() -> title.getText().length() == 0);
        // Six rows prove the server accepted the post beyond the limit.
        assertEquals(6, post("postListing.php", "page", "0", "userid", me).getJSONArray("data").length());
    }
}
