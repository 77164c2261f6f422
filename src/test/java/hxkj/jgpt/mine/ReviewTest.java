/*
 * Covers the government account reviewing merchant places and the merchant account listing its own
 * places, with backend records read back after each action. The government tests log in as uid 1,
 * switch the review list's tabs and open the one pending site's detail. Passing that site is
 * checked as review 1 on venue 3, and rejecting it as review 2 with the typed reason stored as
 * feedback. The merchant test logs in as uid 2 after attaching two more venues to it, then follows
 * rows and title-bar buttons to the edit form or the review detail.
 */
package hxkj.jgpt.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.amap.api.maps.MapView;

import org.junit.Test;

import java.time.Duration;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.login.AddGameRoomActivity;
import hxkj.jgpt.activity.mine.ManagePlaceActivity;
import hxkj.jgpt.activity.mine.MerchantReviewActivity;
import hxkj.jgpt.activity.mine.ReviewDetailActivity;
import hxkj.jgpt.activity.mine.ShowLocationActivity;

/** The government's review of merchant places, and the merchant's own places. */
public class ReviewTest extends MineTestBase {

    /**
     * Appends each row's name text followed by ';'. An empty list gives "" and three rows give
     * "A;B;C;". Rows are built through row(), one per adapter position.
     */
    private static String names(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(text(row(list, i), R.id.name_text)).append(';');
        }
        return out.toString();
    }

    @Test
    public void fourTabsFilterTheSitesByReview() throws Exception {
        // The tab checks below rely on this area: the first tab lists five sites, the second one
        // pending, the third three, and the fourth one.
        backend.find("users", "uid", "1").put("area_id", "510100"); // the city: every review state
        loginAs("1");
        MerchantReviewActivity review = open(MerchantReviewActivity.class);
        ListView sites = list(review, R.id.list_view);
        assertEquals("欢乐游艺城;星际电玩城;童趣乐园;青羊动漫城;武侯游艺厅;", names(sites));
        click(review, R.id.select_two_view);
        assertEquals("童趣乐园;", names(sites));
        assertEquals("待审核", text(row(sites, 0), R.id.state_text));
        click(review, R.id.select_three_view);
        assertEquals("欢乐游艺城;星际电玩城;青羊动漫城;", names(sites));
        click(review, R.id.select_four_view);
        assertEquals("武侯游艺厅;", names(sites));
        // Only the selected tab's underline is shown, so after the fourth tab its line is visible
        // and the first tab's is hidden.
        assertTrue(visible(review.findViewById(R.id.show_line_four)));
        assertFalse(visible(review.findViewById(R.id.show_line_one)));
        click(review, R.id.select_one_view);
        // Back on the first tab, all 5 sites are listed again after the narrower filters.
        assertEquals(5, sites.getAdapter().getCount());
    }

    /** The government account's detail of its one pending site, opened from the "pending" tab. */
    private ReviewDetailActivity pendingSiteDetail() throws Exception {
        // With the default area_id the account sees exactly one pending site, so row 0 of the
        // pending tab is that site, venue 3 in the backend checks.
        loginAs("1");
        MerchantReviewActivity review = open(MerchantReviewActivity.class);
        click(review, R.id.select_two_view);
        row(list(review, R.id.list_view), 0).performClick();
        // Opening the detail with the intent the row click started gives it the same extras the
        // list passed.
        return open(ReviewDetailActivity.class, started(review));
    }

    @Test
    public void passASiteAndSeeItOnTheMap() throws Exception {
        ReviewDetailActivity detail = pendingSiteDetail();
        assertEquals("童趣乐园", text(detail, R.id.title_text));
        assertEquals("成都市锦江区红星路二段15号", text(detail, R.id.address_text));
        // The commit area must be visible for a pending site before the pass and reject buttons
        // are used below.
        assertTrue(visible(detail.findViewById(R.id.commit_view)));

        click(detail, R.id.select_loc_bt);
        // The map screen is opened from the intent the location button started. Its camera
        // latitude is compared to 30.662 within 1e-9, so the site's coordinate must reach the map
        // unrounded.
        ShowLocationActivity map = open(ShowLocationActivity.class, started(detail));
        assertEquals("成都市锦江区", text(map, R.id.address_text));
        assertEquals(30.662, ((MapView) map.findViewById(R.id.map)).getMap().getCameraPosition().target.latitude, 1e-9);

        click(detail, R.id.pass_bt);
        // Passing asks for confirmation. Only after confirm() does the detail finish and venue 3
        // get review 1.
        confirm();
        assertTrue(detail.isFinishing());
        assertEquals(1, backend.find("venues", "id", "3").getInt("review"));
        // A new review screen loads the list again, and the pending tab is empty because its only
        // site was passed.
        MerchantReviewActivity review = open(MerchantReviewActivity.class);
        click(review, R.id.select_two_view);
        assertEquals(0, list(review, R.id.list_view).getAdapter().getCount());
    }

    @Test
    public void photoEnlargedAgainWhileItsCloseFades() throws Exception {
        ReviewDetailActivity detail = pendingSiteDetail();
        click(detail, R.id.img_one);
        assertTrue(visible(detail.findViewById(R.id.image_view)));
        // This starts the close fade. The thumbnail is clicked again before the looper has run
        // anything from it.
        detail.findViewById(R.id.image_view).performClick(); // closes with a 100 ms fade
        click(detail, R.id.img_one);
        // Idling 500 ms lets the 100 ms fade and whatever it scheduled finish. The enlarged view
        // must still be shown, so the earlier close does not undo the second open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(detail.findViewById(R.id.image_view).isShown());
        // Back while the photo is enlarged closes the photo instead of the screen. The activity is
        // not finishing and image_view is no longer in the hierarchy.
        detail.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(detail.isFinishing());
        assertNull(detail.findViewById(R.id.image_view));
    }

    @Test
    public void rejectASiteWithAReason() throws Exception {
        ReviewDetailActivity detail = pendingSiteDetail();
        // Reject opens the reason form. Submitting it empty shows the prompt toast and does not
        // finish the detail.
        click(detail, R.id.no_pass_bt);
        click(detail, R.id.commit_bt); // FeedbackView's
        assertEquals("请输入审核不通过的原因", toast());
        type(detail, R.id.feedback_edit, "消防通道堵塞");
        click(detail, R.id.commit_bt);
        // After settle() the reject has reached the backend: venue 3 has review 2 and the typed
        // reason as its feedback.
        settle();
        assertTrue(detail.isFinishing());
        assertEquals(2, backend.find("venues", "id", "3").getInt("review"));
        assertEquals("消防通道堵塞", backend.find("venues", "id", "3").getString("feedback"));
    }

    @Test
    public void managePlacesShowsReviewStatesAndResubmitsARejectedOne() throws Exception {
        // Adding uid 2 to the staff of venues 3 and 5 gives the merchant one place in each review
        // state, listed as passed, pending, rejected.
        backend.find("venues", "id", "3").getJSONArray("staff").put("2"); // a pending place of the merchant
        backend.find("venues", "id", "5").getJSONArray("staff").put("2"); // a rejected one
        loginAs("2");
        ManagePlaceActivity places = open(ManagePlaceActivity.class);
        ListView list = list(places, R.id.mylv);
        assertEquals("欢乐游艺城;童趣乐园;武侯游艺厅;", names(list));
        assertEquals("已通过", text(row(list, 0), R.id.state_text));
        assertEquals("待审核", text(row(list, 1), R.id.state_text));
        assertEquals("未通过", text(row(list, 2), R.id.state_text));

        // A passed place opens the add form in edit mode, while the rejected place in row 2 opens
        // the review detail instead.
        row(list, 0).performClick();
        Intent edit = started(places);
        assertEquals(AddGameRoomActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("is_edit", false));

        row(list, 2).performClick();
        ReviewDetailActivity detail = open(ReviewDetailActivity.class, started(places));
        // For a rejected place the detail shows the not-passed label, the stored feedback and a
        // resubmit button in the title bar. Pressing that button opens the edit form and finishes
        // the detail.
        assertTrue(visible(detail.findViewById(R.id.no_pass_text)));
        assertEquals("证照不全", text(detail, R.id.feedback_text));
        assertEquals("重新提交", text(detail, R.id.right_bar_bt));
        click(detail, R.id.right_bar_bt);
        Intent resubmit = started(detail);
        assertEquals(AddGameRoomActivity.class.getName(), resubmit.getComponent().getClassName());
        assertTrue(resubmit.getBooleanExtra("is_edit", false));
        assertTrue(detail.isFinishing());

        // The list's own title-bar button opens the same form without is_edit, which reads as
        // false.
        click(places, R.id.right_bar_bt);
        Intent add = started(places);
        assertEquals(AddGameRoomActivity.class.getName(), add.getComponent().getClassName());
        assertFalse(add.getBooleanExtra("is_edit", false));
    }
}
