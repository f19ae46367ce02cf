/*
 * Tests for MainActivity and GameView that run under Robolectric with native graphics. Each test
 * builds a fresh activity, answers its camera request with a photo through CameraStandIn, and
 * waits in Start.RunUntilGame until the game view is attached. Touches are then fed to the view as
 * down, move and up events. The tests check the screen state, tile positions and move count after
 * each step.
 */
package com.telvevo.camerapuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    /**
     * The order matters: the click starts the capture intent that TakePhoto answers, and the game
     * only appears once RunUntilGame sees gameView attached.
     */
    private GameView Play() throws Exception {
        activity.startButton.performClick();
        CameraStandIn.TakePhoto(activity);
        Start.RunUntilGame(activity);
        return activity.gameView;
    }

    private static void Touch(GameView view, int action, int x, int y) {
        // Down and event times are both zero and the meta state is empty; only the action and
        // coordinates vary.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void Drag(GameView view, BitmapInfo tile, int toX, int toY) {
        // Pressing at the tile's centre puts the down event inside the tile rather than on its
        // edge.
        int x = tile.GetCurX() + tile.GetBitmap().getWidth() / 2;
        int y = tile.GetCurY() + tile.GetBitmap().getHeight() / 2;
        Touch(view, MotionEvent.ACTION_DOWN, x, y);
        Touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        Touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    private static void DragOnto(GameView view, BitmapInfo tile, BitmapInfo target) {
        Drag(view, tile, target.GetCurX() + target.GetBitmap().getWidth() / 2, target.GetCurY() + target.GetBitmap().getHeight() / 2);
    }

    /**
     * Returns null when no tile sits at that row and column.
     */
    private static BitmapInfo TileAt(GameView view, int row, int column) {
        for (BitmapInfo tile : view.bitmapInfos)
            if (tile.GetCurRow() == row && tile.GetCurColumn() == column)
                return tile;
        return null;
    }

    @Test
    public void photoBecomesShuffledGameFittingTheScreen() throws Exception {
        GameView view = Play();
        assertEquals(10003, MainActivity.currentView);
        assertSame(view, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        // The 160x120 photo fills the screen's width and keeps its aspect ratio.
        assertEquals(view.width, view.mainBitmap.getWidth());
        // Integer arithmetic: a width of 480 gives 480 * 3 / 4 = 360.
        assertEquals(view.width * 3 / 4, view.mainBitmap.getHeight());
        assertEquals(9, view.bitmapInfos.size());
        Set<Integer> cells = new HashSet<>();
        for (BitmapInfo tile : view.bitmapInfos)
            cells.add(tile.GetCurRow() * 3 + tile.GetCurColumn());
        assertEquals(9, cells.size());
    }

    @Test
    public void dragOntoAnotherTileSwapsThemAndCountsAMove() throws Exception {
        GameView view = Play();
        BitmapInfo a = view.bitmapInfos.get(0), b = view.bitmapInfos.get(1);
        // These are saved before the drag so the swap can be checked against them.
        int aRow = a.GetCurRow(), aColumn = a.GetCurColumn(), bX = b.GetCurX(), bY = b.GetCurY();
        DragOnto(view, a, b);
        assertEquals(aRow, b.GetCurRow());
        assertEquals(aColumn, b.GetCurColumn());
        assertEquals(bX, a.GetCurX());
        assertEquals(bY, a.GetCurY());
        assertEquals(1, view.moveCount);
    }

    @Test
    public void dropOffEveryTileSnapsBackAndAnEdgeTouchSelectsNothing() throws Exception {
        GameView view = Play();
        BitmapInfo tile = view.bitmapInfos.get(0);
        int x = tile.GetCurX(), y = tile.GetCurY();
        Drag(view, tile, 5, 5);
        assertEquals(x, tile.GetCurX());
        assertEquals(y, tile.GetCurY());
        // Here x is the tile's left edge, and the assertions below expect this press to pick no
        // tile.
        Touch(view, MotionEvent.ACTION_DOWN, x, y + 10);
        Touch(view, MotionEvent.ACTION_MOVE, 5, 5);
        assertEquals(x, tile.GetCurX());
        assertEquals(0, view.moveCount);
    }

    @Test
    public void solvingShowsTheMoveCountAndIgnoresLaterTouches() throws Exception {
        GameView view = Play();
        DragOnto(view, view.bitmapInfos.get(0), view.bitmapInfos.get(1));
        // One pass is enough. The target is whatever tile occupies this tile's real cell, so it is
        // never a tile already home, and each visited tile ends up in place.
        for (BitmapInfo tile : view.bitmapInfos)
            if (tile.GetCurRow() != tile.GetRealRow() || tile.GetCurColumn() != tile.GetRealColumn())
                DragOnto(view, tile, TileAt(view, tile.GetRealRow(), tile.GetRealColumn()));
        assertEquals("Congratulations. You have completed the puzzle in " + view.moveCount + " moves.", ShadowToast.getTextOfLatestToast());
        BitmapInfo a = view.bitmapInfos.get(0);
        int moves = view.moveCount, x = a.GetCurX();
        DragOnto(view, a, view.bitmapInfos.get(1));
        assertEquals(moves, view.moveCount);
        assertEquals(x, a.GetCurX());
    }

    @Test
    public void backDuringTheGameReturnsToTheStartScreen() throws Exception {
        GameView view = Play();
        activity.onBackPressed();
        assertFalse(10003 == MainActivity.currentView);
        assertNotNull(activity.startButton.getParent());
        // Going back recycles the bitmaps, so the tile no longer holds one.
        assertNull(view.bitmapInfos.get(0).GetBitmap());
        assertFalse(activity.isFinishing());
        // A second back press is no longer on the game view, so it falls through to the default
        // behaviour and finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledCameraStaysOnTheStartScreen() {
        activity.startButton.performClick();
        // With RESULT_CANCELED and no data, onActivityResult returns early and no GameView is
        // built.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNotNull(activity.startButton.getParent());
        assertNull(activity.gameView);
    }
}
