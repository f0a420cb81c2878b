/*
 * Drives moment publishing end to end. It seeds the media store with one image and opens the
 * publishing screen from the issue tab. It checks that an empty moment is refused, then adds a
 * picture and text and waits for the success toast and for the screen to finish. Finally it reads
 * the new moment back from the interaction tab's list and from the personal moments list. The
 * second test checks that the interaction tab's publish button and the empty personal list both
 * start the publishing screen.
 */
package com.evdatix.zhufenshenqi;

import static com.evdatix.zhufenshenqi.IssueCardTest.fromIssueTab;
import static com.evdatix.zhufenshenqi.IssueCardTest.image;
import static com.evdatix.zhufenshenqi.IssueCardTest.mediaStore;
import static com.evdatix.zhufenshenqi.IssueCardTest.pickFromAlbum;
import static com.evdatix.zhufenshenqi.IssueCardTest.setText;
import static com.evdatix.zhufenshenqi.IssueCardTest.waitToast;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.evdatix.zhufenshenqi.activity.IssueHuDongActivity;
import com.evdatix.zhufenshenqi.activity.MainActivity2;
import com.evdatix.zhufenshenqi.activity.MyHuDongActivity;
import com.evdatix.zhufenshenqi.bean.CircleItem;
import com.evdatix.zhufenshenqi.utils.DatasUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Publishing a moment. */
public class IssueMomentTest extends AppTest {

	@Test
	public void momentWithAPictureIsPublishedIntoTheFeedAndMyMoments() throws Exception {
		// One seeded picture, so album index 0 picked below resolves to it.
		mediaStore(image("a.png"));
		IssueHuDongActivity hd = fromIssueTab(R.id.issue_hudong, IssueHuDongActivity.class);
		click(hd, R.id.issue_hudong_bt);
		// Nothing is filled in yet, so publishing is refused with a toast and the screen stays
		// open.
		assertEquals("内容不能为空！", toast());
		click(hd, R.id.issue_hudong_add_photo);
		pickFromAlbum(hd, 0);
		setText(hd, R.id.issue_hudong_content, "今天上新了");
		click(hd, R.id.issue_hudong_bt);
		waitToast("发布成功");
		// The screen finishes only after a successful publish, so the moment is on the server
		// before the feed is read below.
		waitFor(hd::isFinishing);

		MainActivity2 main = start(MainActivity2.class, new Intent());
		click(main, R.id.main2_tab_interaction);
		// The list belongs to the tab's page, which is created only after the click, so the view
		// can still be missing right after it.
		waitFor(() -> main.findViewById(R.id.circleLv) != null);
		CircleItem first = first((ListView) main.findViewById(R.id.circleLv));
		assertEquals("今天上新了", first.getContent());
		assertEquals(1, first.getPhotos().size());
		MyHuDongActivity mine = start(MyHuDongActivity.class, new Intent());
		assertEquals("今天上新了", first((ListView) mine.findViewById(R.id.my_hudong_listview)).getContent());
	}

	@Test
	public void interactionPublishButtonAndEmptyMyMomentsOpenTheMomentScreen() {
		// Only the user id is stored; the screens below read it as the current user.
		DatasUtil.saveUserInfo(RuntimeEnvironment.getApplication(), "Id", "1003"); // no moments
		MainActivity2 main = start(MainActivity2.class, new Intent());
		click(main, R.id.main2_tab_interaction);
		waitFor(() -> main.findViewById(R.id.interaction_title_issue_bt) != null);
		click(main, R.id.interaction_title_issue_bt);
		assertEquals(IssueHuDongActivity.class.getName(), next(main).getComponent().getClassName());

		MyHuDongActivity mine = start(MyHuDongActivity.class, new Intent());
		// The empty-list view becomes visible only after the list's load has finished.
		waitFor(() -> mine.findViewById(R.id.my_hudong_null).isShown());
		click(mine, R.id.myhudong_result_back_bt);
		assertEquals(IssueHuDongActivity.class.getName(), next(mine).getComponent().getClassName());
	}

	private static CircleItem first(ListView list) {
		// Header rows take the first adapter positions, so real items start at
		// getHeaderViewsCount(). With one header, the first moment is at position 1, and the wait
		// needs a count of at least 2.
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
		return (CircleItem) list.getAdapter().getItem(list.getHeaderViewsCount());
	}
}
