/*
 * Tests, under Robolectric, how a MainScrollerList over twelve fixed-width cells reports the cell
 * it locks on. The strip is laid out five cells wide. setUp records each lock's position and
 * animate flag, in order, in locked and animated. Each test moves the strip by setSelection,
 * smoothScrollBy or a tap, then idles the main looper so layout and scrolling finish. It then
 * checks how many locks came, which position was locked, and that the locked cell's centre sits
 * within a pixel of the strip's centre.
 */
package com.alsavio.fitnessfamily.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alsavio.fitnessfamily.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The main screen's strip (MainScrollerList on SnapScrollView) must report the cell it comes to
 * rest on, both after a scroll and after setSelection; MainFragment keeps position -1 otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class SnapScrollViewTest {

    private MainScrollerList scroller;
    private int cellWidth;
    /**
     * Parallel lists: entry i of animated is the shouldAnimate flag of the lock stored at entry i
     * of locked.
     */
    private final ArrayList<Integer> locked = new ArrayList<>();
    private final ArrayList<Boolean> animated = new ArrayList<>();

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The cast truncates the dimension the same way the adapter does, so the strip's width is
        // exactly five of the adapter's cells.
        cellWidth = (int) activity.getResources().getDimension(R.dimen.main_scroller_cell_width);
        scroller = new MainScrollerList(activity);
        scroller.setOrientation(RecyclerView.HORIZONTAL);
        scroller.setOnItemLockedListener((view, position, shouldAnimate) -> {
            locked.add(position);
            animated.add(shouldAnimate);
        });
        scroller.setAdapter(new CellsAdapter(12));
        // A width of 5w puts the strip's centre at 2.5w, the middle of a cell whose left edge is
        // at 2w. A centred cell therefore lines up with whole cells on both sides.
        activity.setContentView(scroller, new ViewGroup.LayoutParams(cellWidth * 5, cellWidth));
        idle(100);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * This throws IndexOutOfBoundsException when no lock has been reported, so an assert on it
     * also fails on a missing report.
     */
    private int lastLocked() {
        return locked.get(locked.size() - 1);
    }

    /**
     * Signed pixel distance from the cell's centre to the strip's centre. For example, a cell of
     * width w at left 2w in a 5w strip gives 2w + 0.5w - 2.5w = 0. findViewByPosition returns null
     * for a cell that is not laid out, so the cell must be on screen.
     */
    private float centerOffset(int position) {
        View cell = scroller.getLayoutManager().findViewByPosition(position);
        return cell.getLeft() + cell.getWidth() / 2f - scroller.getWidth() / 2f;
    }

    @Test
    public void setSelectionReportsTheSelectedCellInTheMiddle() {
        scroller.setSelection(4);
        assertTrue("reported only after the jump is laid out", locked.isEmpty());
        idle(100);

        assertEquals(1, locked.size());
        assertEquals(4, lastLocked());
        assertFalse(animated.get(0));
        // The tolerance of one pixel absorbs the halves that the float centres can produce.
        assertEquals(0f, centerOffset(4), 1f);
    }

    @Test
    public void scrollSettlesOnTheNearestCellAndReportsItOnce() {
        scroller.setSelection(0);
        idle(100);
        // Clearing here drops the report from setSelection(0), so only the scroll's own lock is
        // counted.
        locked.clear();
        animated.clear();

        // stops a third of a cell past the third cell: the strip snaps back onto it
        scroller.smoothScrollBy(2 * cellWidth + cellWidth / 3, 0);
        // After a scroll of 2w + w/3, cell 2 stops w/3 past the centre, which is under half a
        // cell, so it is the nearest cell. The 3000 ms give the scroll and the snap back time to
        // end.
        idle(3000);

        assertEquals(1, locked.size());
        assertEquals(2, lastLocked());
        assertTrue(animated.get(0));
        assertEquals(0f, centerOffset(2), 1f);
    }

    @Test
    public void tapOnAnotherCellScrollsItToTheMiddleAndLocksIt() {
        scroller.setSelection(1);
        idle(100);

        // findViewByPosition must find cell 3 laid out, or the click fails on null.
        scroller.getLayoutManager().findViewByPosition(3).performClick();
        idle(3000);

        assertEquals(3, lastLocked());
        assertEquals(0f, centerOffset(3), 1f);
    }

    /**
     * Blank cells that take their width from the same dimension as cellWidth and fill the strip's
     * height.
     */
    private static class CellsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int count;

        CellsAdapter(int count) {
            this.count = count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int width = (int) parent.getResources().getDimension(R.dimen.main_scroller_cell_width);
            View cell = new FrameLayout(parent.getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(cell) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }
}
