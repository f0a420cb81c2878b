/*
 * Checks the main screen's bottom bar. It confirms which page is visible after each tab click and
 * that the add-fans avatar jumps to Mine once a user id is stored. It also confirms that, with no
 * user stored, the avatar and all four issue tiles start login. shown is package-visible and
 * MineTest uses it to reach the Mine page.
 */
package com.evdatix.zhufenshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evdatix.zhufenshenqi.activity.LoginActivity;
import com.evdatix.zhufenshenqi.activity.MainActivity2;
import com.evdatix.zhufenshenqi.fragment.AddFansFragment;
import com.evdatix.zhufenshenqi.fragment.InteractionFragment2;
import com.evdatix.zhufenshenqi.fragment.IssueFragment;
import com.evdatix.zhufenshenqi.fragment.MineFragment;
import com.evdatix.zhufenshenqi.utils.DatasUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainTabsTest extends AppTest {

	/** The one page of the main screen that the user sees now. */
	static Fragment shown(MainActivity2 main) {
		// The condition is already true; the call is made only for what the wait helper does
		// before checking it, so the fragments are read after that.
		waitFor(() -> true);
		Fragment visible = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.isVisible()) {
				// At most one page may be visible, and a second one fails here; when none is
				// visible, null is returned.
				assertEquals(null, visible);
				visible = f;
			}
		}
		return visible;
	}

	@Test
	public void theBottomBarSwitchesTabsAndTheAvatarGoesToMine() {
		// Only an id is stored, which is enough for the avatar click below to go to Mine rather
		// than to login.
		DatasUtil.saveUserInfo(RuntimeEnvironment.getApplication(), "Id", "1001");
		MainActivity2 main = start(MainActivity2.class, new Intent());
		assertTrue(shown(main) instanceof AddFansFragment);
		// Tabs and pages are parallel arrays: tab i must show page i. The last click returns to
		// add fans, so the avatar tap below starts on that page.
		int[] tabs = { R.id.main2_tab_mine, R.id.main2_tab_issue, R.id.main2_tab_interaction, R.id.main2_tab_addfans };
		Class<?>[] pages = { MineFragment.class, IssueFragment.class, InteractionFragment2.class, AddFansFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			click(main, tabs[i]);
			assertEquals(pages[i], shown(main).getClass());
		}
		shown(main).getView().findViewById(R.id.add_fans_header_imgs).performClick();
		assertEquals(MineFragment.class, shown(main).getClass());
	}

	@Test
	public void loggedOutTheAvatarAndTheIssueTilesOpenLogin() {
		MainActivity2 main = start(MainActivity2.class, new Intent());
		// No user is saved in this test, so the avatar starts login.
		shown(main).getView().findViewById(R.id.add_fans_header_imgs).performClick();
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
		// Starting login does not switch the visible page.
		assertTrue(shown(main) instanceof AddFansFragment);

		click(main, R.id.main2_tab_issue);
		int[] tiles = { R.id.issue_personal_card, R.id.issue_mass_card, R.id.issue_product_show, R.id.issue_hudong };
		// Each tile starts login, and next returns the screen started by that tile's tap.
		for (int tile : tiles) {
			shown(main).getView().findViewById(tile).performClick();
			assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
		}
	}
}
