/*
 * Exercises the product-show publishing screen. It checks the title and picture validation toasts
 * and adds pictures through a popup that offers the album or the camera. It deletes pictures in a
 * pager viewer, survives recreation while the camera is open, reports a failed publish and
 * highlights industry grid cells. Pictures come from the seeded media store or from a file the
 * test writes at the camera's output URI. Results for the camera and the viewer are handed back by
 * hand through receiveResult, matched to the intent the screen started. The published product is
 * read back from the personal products list and from the intent that list starts.
 */
package com.evdatix.zhufenshenqi;

import static com.evdatix.zhufenshenqi.IssueCardTest.deliver;
import static com.evdatix.zhufenshenqi.IssueCardTest.fromIssueTab;
import static com.evdatix.zhufenshenqi.IssueCardTest.image;
import static com.evdatix.zhufenshenqi.IssueCardTest.mediaStore;
import static com.evdatix.zhufenshenqi.IssueCardTest.paths;
import static com.evdatix.zhufenshenqi.IssueCardTest.pickFromAlbum;
import static com.evdatix.zhufenshenqi.IssueCardTest.popup;
import static com.evdatix.zhufenshenqi.IssueCardTest.setText;
import static com.evdatix.zhufenshenqi.IssueCardTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.activity.IssueProductShowActivity;
import com.evdatix.zhufenshenqi.activity.MyProductShowActivity;
import com.evdatix.zhufenshenqi.activity.ViewPagerDeleteActivity;
import com.evdatix.zhufenshenqi.bean.Item;
import com.evdatix.zhufenshenqi.bean.Product;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Publishing a product show. */
public class IssueProductTest extends AppTest {

	@Test
	public void productWithAlbumAndCameraPicturesIsPublishedIntoMyProducts() throws Exception {
		// Two seeded pictures, both picked from the album below.
		mediaStore(image("a.png"), image("b.png"));
		IssueProductShowActivity ps = fromIssueTab(R.id.issue_product_show, IssueProductShowActivity.class);
		click(ps, R.id.issue_product_show_bt);
		assertEquals("标题不能为空！", toast());
		setText(ps, R.id.issue_product_show_title, "手工皂");
		click(ps, R.id.issue_product_show_bt);
		// Once the title is set, the missing picture is the next check that refuses.
		assertEquals("请添加上传图片！", toast());
		GridView pictures = (GridView) ps.findViewById(R.id.issue_product_show_addv_bt);
		// On an empty grid, position 0 is the add cell, whose tap opens the album/camera popup.
		pictures.performItemClick(null, 0, 0);
		popup(R.id.btn_pick_photo).performClick();
		pickFromAlbum(ps, 0, 1);
		// After two album picks, the pictures fill positions 0 and 1, so the add cell has moved to
		// position 2.
		pictures.performItemClick(null, 2, 2);
		popup(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(ps).getNextStartedActivityForResult().intent;
		// The camera writes to the URI in EXTRA_OUTPUT, so the test creates that file itself
		// before answering RESULT_OK.
		image(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(ps).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// A count of 4 is the three pictures (two from the album, one from the camera) plus the
		// trailing add cell.
		waitFor(() -> pictures.getAdapter().getCount() == 4);
		((GridView) ps.findViewById(R.id.issue_product_show_gv)).performItemClick(null, 4, 4);
		setText(ps, R.id.issue_product_show_instruction, "纯手工");
		setText(ps, R.id.issue_product_show_description, "橄榄油冷制");
		click(ps, R.id.issue_product_show_bt);
		waitToast("发布成功！");
		waitFor(ps::isFinishing);

		MyProductShowActivity mine = start(MyProductShowActivity.class, new Intent());
		ListView list = (ListView) mine.findViewById(R.id.my_product_listview);
		// The list's items are the product titles as plain strings, so item 0 is compared with the
		// title directly.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("手工皂", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		// Tapping a row starts a details screen that carries the whole Product as a serializable
		// extra.
		Product p = (Product) next(mine).getSerializableExtra("product");
		// The instruction field ends up in getDescription and the description field ends up in
		// getContent.
		assertEquals(Arrays.asList("纯手工", "橄榄油冷制"), Arrays.asList(p.getDescription(), p.getContent()));
		// Three uploaded images: the add cell is not a picture and is not sent.
		assertEquals(3, p.getImgList().size());
	}

	@Test
	public void picturesDeletedInTheViewerLeaveTheGridAndTheOthersStay() throws Exception {
		mediaStore(image("a.png"), image("b.png"), image("c.png"));
		IssueProductShowActivity ps = fromIssueTab(R.id.issue_product_show, IssueProductShowActivity.class);
		GridView pictures = (GridView) ps.findViewById(R.id.issue_product_show_addv_bt);
		pictures.performItemClick(null, 0, 0);
		popup(R.id.btn_pick_photo).performClick();
		pickFromAlbum(ps, 0, 1, 2);
		// Position 2 now holds c.png. Tapping a picture rather than the add cell starts the viewer
		// for a result instead of opening the popup.
		pictures.performItemClick(null, 2, 2);
		Intent view = shadowOf(ps).getNextStartedActivityForResult().intent;
		// Robolectric does not launch started activities, so the viewer is built by hand from a
		// copy of the captured intent.
		ViewPagerDeleteActivity viewer = start(ViewPagerDeleteActivity.class, new Intent(view));
		click(viewer, R.id.view_pager_delete_bt); // c.png, the tapped one
		click(viewer, R.id.view_pager_delete_bt); // then the one shown next, b.png
		viewer.onBackPressed();
		// The indexes refer to the original list (c.png was 2, b.png was 1), and they come back as
		// 1, 2 even though 2 was deleted first.
		assertEquals(Arrays.asList(1, 2), shadowOf(viewer).getResultIntent().getIntegerArrayListExtra("deleteIndexs"));
		// The viewer's own result code and intent are handed back, so the screen removes exactly
		// the reported indexes.
		shadowOf(ps).receiveResult(view, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());

		// Two cells left: a.png plus the add cell.
		assertEquals(2, pictures.getAdapter().getCount());
		pictures.performItemClick(null, 0, 0);
		// Tapping the remaining picture opens the viewer again, and its "files" extra lists what
		// is left in the grid.
		List<Item> left = shadowOf(ps).getNextStartedActivityForResult().intent.getParcelableArrayListExtra("files");
		assertEquals(Arrays.asList("a.png"), paths(left));
	}

	@Test
	public void aShotTakenWhileTheScreenIsRecreatedIsAddedAndAFailedPublishSaysSo() throws Exception {
		// The screen is built directly rather than through the issue tab, so the test logs in on
		// its own.
		loginAs("1001", "张小明");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<IssueProductShowActivity> c = Robolectric.buildActivity(IssueProductShowActivity.class).setup();
		((GridView) c.get().findViewById(R.id.issue_product_show_addv_bt)).performItemClick(null, 0, 0);
		popup(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		image(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The camera result goes to the new instance, so a picture appears only if the pending
		// output file survived the recreation.
		IssueProductShowActivity ps = c.recreate().get(); // e.g. turned while the camera was open
		shadowOf(ps).receiveResult(camera, Activity.RESULT_OK, new Intent());
		GridView pictures = (GridView) ps.findViewById(R.id.issue_product_show_addv_bt);
		// Advances the main looper one virtual second so the picture work after the result can
		// finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The camera shot plus the add cell.
		assertEquals(2, pictures.getAdapter().getCount());
		// With one picture in the grid, the add cell sits at position 1.
		pictures.performItemClick(null, 1, 1);
		popup(R.id.btn_pick_photo).performClick();
		// An OK result with no pictures must leave the grid unchanged, which the count check below
		// confirms.
		deliver(ps, new Intent()); // the album answers OK with no pictures
		assertEquals(2, pictures.getAdapter().getCount());
		setText(ps, R.id.issue_product_show_title, "手工皂");
		// From here on the server fails requests, so publishing takes the network-failure path.
		server.down = true;
		click(ps, R.id.issue_product_show_bt);
		waitToast("网络请求失败，请检查您的网络设置！");
		// A failed publish keeps the screen open with its input.
		assertFalse(ps.isFinishing());
	}

	@Test
	public void industryGridHighlightsTheFirstCellThenOnlyTheTappedOne() {
		IssueProductShowActivity ps = fromIssueTab(R.id.issue_product_show, IssueProductShowActivity.class);
		GridView industries = (GridView) ps.findViewById(R.id.issue_product_show_gv);
		// Waits until more than four cells are laid out, so child 4 exists before its colour is
		// read.
		waitFor(() -> industries.getChildCount() > 4);
		int white = ps.getResources().getColor(R.color.white);
		int red = ps.getResources().getColor(R.color.red);
		// At first only cell 0 is highlighted in white; the others are red.
		assertEquals(Arrays.asList(white, red, red), colours(industries, 0, 1, 4));
		// After the tap, only cell 4 is white and cell 0 turns red like the rest.
		industries.performItemClick(industries.getChildAt(4), 4, 4);
		assertEquals(Arrays.asList(red, red, white), colours(industries, 0, 1, 4));
	}

	/**
	 * Reads the text colour of each requested cell's label. Child indexes equal adapter positions
	 * only while the grid's first visible position is 0.
	 */
	private static List<Integer> colours(GridView grid, int... cells) {
		Integer[] c = new Integer[cells.length];
		for (int i = 0; i < cells.length; i++) {
			c[i] = ((TextView) grid.getChildAt(cells[i]).findViewById(R.id.industry_textView)).getCurrentTextColor();
		}
		return Arrays.asList(c);
	}
}
