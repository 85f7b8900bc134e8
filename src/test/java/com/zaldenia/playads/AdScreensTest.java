/*
 * Opens each ad type through the shared show() helper, plays its screen, and checks which URI the
 * tap opens. It also checks that the screen reports a tap and finishes. Gestures that should not
 * count, such as a gallery item click, a covered image, a losing slot or a memory miss, are
 * checked to leave no tapped event. Except for the gift screen, the tests open the promo's click
 * link on the test server, "/click/" plus the promo id.
 */
package com.zaldenia.playads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.model.Promo;

import java.time.Duration;

import org.junit.Test;

/**
 * Each ad screen opened by PlayAds.show, played until it opens a promo's store page.
 */
public class AdScreensTest extends AdsTestBase {

    /**
     * The URI expected when background redirect is on: the background request opens the Location
     * the click link points to, or the direct link when there is none.
     */
    private static final String SNOW_RACER = "market://details?id=com.example.snowracer";

    @Test
    public void coverFlowNamesTheFrontGameAndItsDownloadOpensTheStore() throws Exception {
        PlayAdsActivity screen = show(PlayAdsType.COVER_FLOW);
        Gallery gallery = screen.findViewById(R.id.cover_gallery);
        // Selecting position 1 makes Elf Puzzle the front game, and the idle lets the title view
        // update before it is read.
        gallery.setSelection(1);
        idle();
        assertEquals("Elf Puzzle", text(screen, R.id.game_title));
        // Clicking a gallery item only moves the gallery; the tap is counted only from the
        // download button.
        gallery.performItemClick(null, 2, 2);
        assertNull(lastEvent("tapped"));
        screen.findViewById(R.id.download_btn).performClick();
        assertEquals(server.baseUrl() + "/click/2", openedStorePage());
        assertTapped(PlayAdsType.COVER_FLOW, screen);
    }

    @Test
    public void gameListRowDownloadOpensThatGamesStorePage() throws Exception {
        PlayAdsActivity screen = show(PlayAdsType.GAME_LIST);
        ListView list = screen.findViewById(R.id.list);
        // Builds row 2 straight from the adapter, so no layout pass is needed to reach its views;
        // that row is Sleigh Run, whose click link has id 3.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Sleigh Run", ((TextView) row.findViewById(R.id.row_game_name)).getText().toString());
        row.findViewById(R.id.row_game_download).performClick();
        assertEquals(server.baseUrl() + "/click/3", openedStorePage());
        assertTapped(PlayAdsType.GAME_LIST, screen);
    }

    @Test
    public void giftScreenOpensThePresentThenTheImageOpensTheStore() throws Exception {
        // Kept settings enable only the gift screen with background redirect on. The settings load
        // takes the kept JSON instead of asking the server, so this store page is the redirect
        // target, not the click link.
        keepSettings("\"gift_screen\"", "\"gift_screen\"", true);
        PlayAdsActivity screen = show(PlayAdsType.GIFT_SCREEN);
        View image = screen.findViewById(R.id.view_image);
        // The image stays hidden until the present is opened.
        assertEquals(View.GONE, image.getVisibility());
        screen.findViewById(R.id.presents_background).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.presents_background).getVisibility());
        image.performClick();
        assertEquals(SNOW_RACER, openedStorePage());
        assertTapped(PlayAdsType.GIFT_SCREEN, screen);
    }

    @Test
    public void scratchScreenCoverComesOffAtATouchThenTheImageOpensTheStore() throws Exception {
        PlayAdsActivity screen = show(PlayAdsType.SCRATCH_SCREEN);
        View image = screen.findViewById(R.id.view_image);
        image.performClick();
        // While the cover is on, a click on the image underneath is not a tap.
        assertNull(lastEvent("tapped"));
        View cover = screen.findViewById(R.id.scratch_view);
        // A single ACTION_DOWN at 5,5 is enough to take off the whole cover.
        cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.GONE, cover.getVisibility());
        image.performClick();
        assertEquals(server.baseUrl() + "/click/1", openedStorePage());
        assertTapped(PlayAdsType.SCRATCH_SCREEN, screen);
    }

    @Test
    public void slotMachineWinsOnlyWithThreeAlikeAndAWinningSlotOpensTheStore() throws Exception {
        PlayAdsActivity screen = show(PlayAdsType.SLOT_MACHINE);
        View[] slots = {screen.findViewById(R.id.slot_1), screen.findViewById(R.id.slot_2),
                screen.findViewById(R.id.slot_3)};
        boolean sawLoss = false, sawWin = false;
        // Outcomes are random, so the loop spins until it has seen both a loss and a win, and
        // gives up after 300 spins.
        for (int spin = 0; spin < 300 && !(sawLoss && sawWin); spin++) {
            screen.findViewById(R.id.shape_slots_button).performClick();
            // Slots count as alike only when all three hold the very same Promo object, compared
            // with ==.
            boolean alike = slots[0].getTag() == slots[1].getTag() && slots[1].getTag() == slots[2].getTag();
            assertEquals(app.getString(alike ? R.string.al_you_win : R.string.al_slots_spin_to_win),
                    text(screen, R.id.slots_info_bar));
            if (!alike && !sawLoss) {
                sawLoss = true;
                // A slot clicked after a losing spin must not count as a tap; this is checked
                // once, on the first loss.
                slots[0].performClick();
                assertNull(lastEvent("tapped"));
            }
            sawWin |= alike;
        }
        assertTrue(sawLoss && sawWin);
        Promo won = (Promo) slots[2].getTag();
        slots[2].performClick();
        // The opened page is the click link of the promo tagged on the third slot.
        assertEquals(server.baseUrl() + "/click/" + won.getId(), openedStorePage());
        assertTapped(PlayAdsType.SLOT_MACHINE, screen);
    }

    @Test
    public void memoryGameKeepsAPairUpTurnsAMissBackAndThePairOpensTheStore() throws Exception {
        PlayAdsActivity screen = show(PlayAdsType.MEMORY_GAME);
        AdapterView<?> grid = screen.findViewById(R.id.al_memory_game_grid);
        // Six cells hold three pairs, so for cell 0 this loop finds exactly one match and records
        // the last non-matching cell as the miss.
        assertEquals(6, grid.getAdapter().getCount());
        int first = 0, match = -1, miss = -1;
        for (int i = 1; i < 6; i++) {
            if (grid.getAdapter().getItem(i) == grid.getAdapter().getItem(first)) match = i;
            else miss = i;
        }
        grid.performItemClick(null, first, first);
        grid.performItemClick(null, miss, miss);
        assertTrue(isUp(grid, miss));
        // After a miss both cards stay up briefly; 1000 ms of looper time is enough for both to
        // turn back.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(isUp(grid, first));
        assertFalse(isUp(grid, miss));

        grid.performItemClick(null, first, first);
        grid.performItemClick(null, match, match);
        Promo pair = (Promo) grid.getAdapter().getItem(first);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // A matched pair stays up past the same wait, and the centre text names the pair's promo.
        assertTrue(isUp(grid, first) && isUp(grid, match));
        assertEquals(pair.getName(), text(screen, R.id.al_memory_center_text));

        screen.findViewById(R.id.btn_shuffle).performClick();
        // Shuffle turns every card down and clears the centre text.
        assertFalse(isUp(grid, first));
        assertEquals("", text(screen, R.id.al_memory_center_text));
        grid.performItemClick(null, first, first);
        Promo again = (Promo) grid.getAdapter().getItem(first);
        // Turns up the one other cell holding the same promo as cell 0, found by identity, to make
        // a pair again before the centre icon is tapped.
        for (int i = 1; i < 6; i++) {
            if (grid.getAdapter().getItem(i) == again) grid.performItemClick(null, i, i);
        }
        screen.findViewById(R.id.al_memory_center_icon).performClick();
        assertEquals(server.baseUrl() + "/click/" + again.getId(), openedStorePage());
        assertTapped(PlayAdsType.MEMORY_GAME, screen);
    }

    /**
     * Builds a fresh cell from the adapter, so whether a card is up lives in the adapter's state
     * and not in views already on screen.
     */
    private static boolean isUp(AdapterView<?> grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        return cell.findViewById(R.id.al_memory_image_front).getVisibility() == View.VISIBLE;
    }

    private static String text(PlayAdsActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
