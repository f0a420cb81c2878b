/*
 * Checks the moment detail screen opened from a feed row. The first test seeds a like and two
 * comments on moment 3001 before logging in, then follows one intent after another: feed row to
 * detail page, a picture to the image pager, and the report button to the report screen. The
 * second test deletes the moment after the row is tapped but before the detail screen starts, so
 * the screen has nothing to load. Each screen is started from the intent the previous one
 * launched, so the steps must run in this order.
 */
package com.evdatix.zhufenshenqi;

import static com.evdatix.zhufenshenqi.FeedTest.feed;
import static com.evdatix.zhufenshenqi.FeedTest.post;
import static com.evdatix.zhufenshenqi.FeedTest.row;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.activity.ImagePagerActivity;
import com.evdatix.zhufenshenqi.activity.InformActivity;
import com.evdatix.zhufenshenqi.activity.InteractionDetialsActivity;
import com.evdatix.zhufenshenqi.activity.MainActivity2;

import org.junit.Test;

/** A moment's page, opened from a row of the feed. */
public class MomentPageTest extends AppTest {

	@Test
	public void aRowOpensTheMomentWithLikesCommentsPicturesAndReport() throws Exception {
		// Seeding happens before the main screen starts, so the detail page's first load already
		// holds the like and both comments.
		post("Moments/Like", "UserId=1004&MomentId=3001");
		post("Moments/Comment", "UserId=1004&MomentId=3001&ToUserId=1002&Content=欢迎");
		// This comment is addressed to user 1004, the first commenter, and is expected below to
		// render as a reply line; the first, addressed to 1002, renders without one.
		post("Moments/Comment", "UserId=1002&MomentId=3001&ToUserId=1004&Content=谢谢");
		loginAs("1001", "张小明");
		MainActivity2 main = start(MainActivity2.class, new Intent());
		row(feed(main), 1).performClick();
		Intent open = next(main);
		assertEquals(InteractionDetialsActivity.class.getName(), open.getComponent().getClassName());

		InteractionDetialsActivity page = start(InteractionDetialsActivity.class, open);
		// The detail fields fill in asynchronously, so the test polls on the author name before
		// reading any of them.
		waitFor(() -> text(page, R.id.detials_name).equals("李丽"));
		assertEquals("新到一批面膜，欢迎咨询！", text(page, R.id.detials_content));
		assertEquals("赞：陈静", text(page, R.id.detials_likes));
		LinearLayout comments = (LinearLayout) page.findViewById(R.id.detials_comments);
		assertEquals(2, comments.getChildCount());
		assertEquals("陈静：欢迎", ((TextView) comments.getChildAt(0)).getText().toString());
		assertEquals("李丽 回复 陈静：谢谢", ((TextView) comments.getChildAt(1)).getText().toString());

		LinearLayout photos = (LinearLayout) page.findViewById(R.id.detials_photos);
		assertEquals(2, photos.getChildCount());
		// Tapping the second picture must pass both URLs and open the pager on index 1, so the
		// tapped picture shows first.
		photos.getChildAt(1).performClick();
		Intent images = next(page);
		assertEquals(2, images.getStringArrayExtra("image_urls").length);
		ImagePagerActivity pager = start(ImagePagerActivity.class, images);
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.image_pager)).getCurrentItem());

		click(page, R.id.detials_jubao_bt);
		Intent report = next(page);
		assertEquals(InformActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("3001", report.getStringExtra("objectId"));
	}

	@Test
	public void aMomentDeletedMeanwhileSaysThereIsNone() throws Exception {
		loginAs("1001", "张小明");
		MainActivity2 main = start(MainActivity2.class, new Intent());
		row(feed(main), 1).performClick();
		// Deleting here, between the tap and the screen's start, makes the screen's load find no
		// moment.
		post("Moments/Delete", "UserId=1002&MomentId=3001");
		InteractionDetialsActivity page = start(InteractionDetialsActivity.class, next(main));
		assertEquals("暂无数据！", toast());
		assertEquals("", text(page, R.id.detials_content));
	}
}
