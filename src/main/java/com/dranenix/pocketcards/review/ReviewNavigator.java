/*
 * Keeps an inclusive window range[0]..range[1] of positions over the cards of one category and
 * module that match the mode's deferred flag, and loads that window into the card manager and
 * pager adapter. lastIndex is the matching count minus one, and -1,-1 marks an empty window.
 * Public calls grow the window from its end, shrink it, page it by its own width, or set it
 * outright. Each call goes through setRange or adjustRange, which clamp to 0..lastIndex, and
 * commitRange reloads the cards when the bounds have moved. With tracking on, a page move that
 * gets clipped at an edge records the earlier width so the next move can restore it.
 */
package com.dranenix.pocketcards.review;

import android.content.Context;

import com.dranenix.pocketcards.cards.CardManager;
import com.dranenix.pocketcards.data.CardsDatabase;

public class ReviewNavigator
{
    private Context context;
    private final String categoryId;
    private final CardManager cardManager;
    private final CardPagerAdapter pagerAdapter;
    private final String moduleId;

    private boolean autoReview = true;
    private final int[] range = new int[2];
    private int lastIndex;
    private String sortColumn = "Field1";
    private boolean trackingSelection = false;
    private boolean selectionPending = false;
    /**
     * The width before a clipped page move; it is only read while both trackingSelection and
     * selectionPending are true.
     */
    private int savedSize = 0;
    private ReviewMode mode = ReviewMode.NORMAL;
    
    public ReviewNavigator(Context context, CardPagerAdapter pagerAdapter,
            CardManager cardManager, String categoryId, String moduleId, ReviewMode mode)
    {
        this.context = context.getApplicationContext();
        range[0] = range[1] = -1;
        this.pagerAdapter = pagerAdapter;
        this.cardManager = cardManager;
        this.categoryId = categoryId;
        this.moduleId = moduleId;
        this.mode = mode;
        // The count minus one, so a deck with no matching cards gives -1 here and 0 from
        // getTotal().
        lastIndex = CardsDatabase.getInstance(context).countDeferred(categoryId,
                moduleId, deferredFlagFor(mode)) - 1;
        pagerAdapter.clearCards();
        cardManager.clearAll();
    }

    /**
     * The returned flag is passed to every database count and load. STEP_OVER_DEFERRED passes null
     * like NORMAL, and commitRange then removes the deferred cards itself.
     */
    private Boolean deferredFlagFor(ReviewMode mode)
    {
        Boolean deferred;
        switch (mode)
        {
            case DEFERRED:
                deferred = true;
                break;
            case NOT_DEFERRED:
                deferred = false;
                break;
            case NORMAL:
            case STEP_OVER_DEFERRED:
                deferred = null;
                break;
            default:
                throw new RuntimeException();
        }
        return deferred;
    }

    /**
     * A count of 0 makes end fall below start, which setRange rejects.
     */
    private int selectCount(int start, int count)
    {
        return setRange(start, start + count - 1);
    }

    /**
     * Grows the window by moving its end and returns the resulting width. A times of 0, or an
     * empty deck, keeps the window; a times of at least the total selects everything. From an
     * empty window range[1] is -1, so a times of 10 gives 0..9.
     */
    private int extendForward(int times)
    {
        int change = 0;
        if (times < 0)
        {
            throw new IllegalArgumentException();
        }
        if (times == 0 || getTotal() == 0)
        {
            change = rangeSize();
        } else if (times >= getTotal())
        {
            change = selectCount(0, getTotal());
        } else
        {
            if (rangeSize() == 0)
            {
                range[0] = 0;
            }
            change = adjustRange(range[0], (range[1] + times));
        }

        return change;
    }

    private int selectEndingAt(int end, int count)
    {
        return setRange(end - count + 1, end);
    }

    private int moveBack(int times)
    {
        // shrink the selection from its end; return the new selection size
        int change = 0;

        if (times < 0)
        {
            throw new IllegalArgumentException();
        }

        if (times == 0)
        {
            change = rangeSize();
        } else if (times >= rangeSize())
        {
            clearRange();
        } else
        {
            change = adjustRange(range[0], range[1] - times);
        }

        return change;
    }

    /**
     * Clamps start to 0 and end to lastIndex, then stores the bounds, unless start lies past
     * lastIndex, in which case the window is kept. Returns the width. For example, with lastIndex
     * 24, setRange(20, 34) stores 20..24, a width of 5.
     */
    private int setRange(int start, int end)
    {
        int change = 0;

        if (start > end)
        {
            throw new IllegalArgumentException();
        }
        if (start < 0)
        {
            start = 0;
        }
        if (end > lastIndex)
        {
            end = lastIndex;
        }
        if (start > lastIndex)
        {
            change = rangeSize();
        } else
        {
            range[0] = start;
            range[1] = end;
            change = rangeSize();
        }

        return change;
    }

    /**
     * Like setRange, but it keeps the requested width at an edge by sliding the window back
     * inside. With lastIndex 24, 20..29 becomes 15..24 and -5..4 becomes 0..9. A width larger than
     * the deck selects all of it.
     */
    private int adjustRange(int start, int end)
    {
        int change = 0;
        if (start > end)
        {
            throw new IllegalArgumentException();
        }
        int length = end - start + 1;
        if (start < 0)
        {
            start = 0;
        }
        if (end > lastIndex)
        {
            end = lastIndex;
        }
        if (length > getTotal())
        {
            change = setRange(0, lastIndex);
        } else
        {
            if (start == 0)
            {
                change = selectCount(start, length);
            } else if (end == lastIndex)
            {
                change = selectEndingAt(end, length);
            } else
            {
                change = setRange(start, end);
            }
        }

        return change;
    }

    /**
     * Moves start by leftPad and end by rightPad. STEP_OVER_DEFERRED goes through adjustRange, so
     * the width survives at an edge; other modes use setRange, which can narrow the window. A
     * start pushed past the end is rejected by both.
     */
    private boolean shiftRange(int leftPad, int rightPad)
    {
        boolean changed = false;
        // return true if pad numbers transposed a selection

        if (rangeSize() == 0 || leftPad == 0 && rightPad == 0)
        {
            return changed;
        } else
        {
            int start = range[0];
            int end = range[1];

            if (mode != ReviewMode.STEP_OVER_DEFERRED)
            {
                setRange(start + leftPad, end + rightPad);
            } else
            {
                adjustRange(start + leftPad, end + rightPad);
            }
            if (start != range[0] || end != range[1])
            {
                changed = true;
            }

        }

        return changed;
    }

    /**
     * Replaces the pager's cards with the window's cards, loaded in orderColumn() order with the
     * mode's deferred flag. STEP_OVER_DEFERRED then removes deferred cards from the manager, so
     * fewer cards can be loaded than the window is wide. The adapter receives getTotal() through
     * setPosition before the cards are added.
     */
    private void commitRange()
    {
        pagerAdapter.clearCards();
        cardManager.loadCardsFiltered(categoryId, moduleId, range[0],
                range[1], orderColumn(), true, true, deferredFlagFor(mode));
        if (mode == ReviewMode.STEP_OVER_DEFERRED)
        {
            cardManager.removeDeferred();
        }
        pagerAdapter.setPosition(getTotal());
        pagerAdapter.addCards(cardManager.getCards());
    }

    // the column the window is ordered by: card ids while autoReview is on, else sortColumn
    private String orderColumn()
    {
        return autoReview ? "_id" : sortColumn;
    }

    private void clearRange()
    {
        range[0] = range[1] = -1;
    }

    private int rangeSize()
    {
        // A -1 on either bound counts as a width of 0.
        return (range[0] < 0 || range[1] < 0) ? 0 : range[1] - range[0] + 1;
    }

    /**
     * Recounts the matching cards, refits the current window to the new count and reloads it; any
     * pending restore width is dropped.
     */
    public void reload()
    {
        if (trackingSelection)
        {
            selectionPending = false;
        }
        lastIndex = CardsDatabase.getInstance(null).countDeferred(categoryId, moduleId, deferredFlagFor(mode)) - 1;
        adjustRange(range[0], range[1]);
        commitRange();
        pagerAdapter.notifyDataSetChanged();
    }

    public void selectFrom(int start, int count)
    {
        applyRange(new int[] { start, start + count - 1 });
    }

    public void setSortColumn(String sortColumn)
    {
        this.sortColumn = sortColumn;
    }

    public void setTracking(boolean tracking)
    {
        trackingSelection = tracking;
    }

    /**
     * A negative bound, or a deck with no matching cards, resets everything; otherwise the bounds
     * are fitted by adjustRange and loaded. Unlike advanceBy and rewindBy, this does not notify
     * the adapter.
     */
    public void applyRange(int[] range)
    {
        if (range.length < 2)
        {
            throw new IllegalArgumentException();
        }
        if (range[0] < 0 || range[1] < 0 || getTotal() == 0)
        {
            reset();
        } else
        {
            adjustRange(range[0], range[1]);
            commitRange();
        }
    }

    /**
     * Returns true for a times of 0 without changing anything, and otherwise only when the window
     * moved and was reloaded. It returns false when the window could not grow, for example because
     * it already spans the deck.
     */
    public boolean advanceBy(int times)
    {
        if (trackingSelection)
        {
            selectionPending = false;
        }
        boolean changed = false;

        if (times < 0)
        {
            throw new IllegalArgumentException();
        }
        if (times == 0)
        {
            return true;
        }
        int start = range[0];
        int end = range[1];
        extendForward(times);
        if (rangeSize() == 0)
        {
            pagerAdapter.clearCards();
            cardManager.clearCards();
            pagerAdapter.notifyDataSetChanged();
        } else
        {
            if (start != range[0] || end != range[1])
            {
                commitRange();
                pagerAdapter.notifyDataSetChanged();
                changed = true;
            }
        }

        return changed;
    }

    /**
     * A new order makes the current positions refer to other cards, so a non-empty window restarts
     * at 0 with its width kept, and is then reloaded.
     */
    public void setAutoReview(boolean enabled)
    {
        if (autoReview == enabled)
        {
            return;
        }
        autoReview = enabled;
        if (rangeSize() == 0)
        {
            return;
        }
        selectCount(0, rangeSize());
        if (rangeSize() == 0)
        {
            pagerAdapter.clearCards();
            cardManager.clearCards();
        } else
        {
            commitRange();
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true for a times of 0, false for an empty window, and true whenever the window
     * shrank, including down to empty, which clears the cards.
     */
    public boolean rewindBy(int times)
    {
        if (trackingSelection)
        {
            selectionPending = false;
        }
        boolean changed = false;
        if (times < 0)
        {
            throw new IllegalArgumentException();
        }
        if (times == 0)
        {
            return true;
        }
        if (rangeSize() == 0)
        {
            return changed;
        } else
        {
            int start = range[0];
            int end = range[1];
            moveBack(times);
            if (rangeSize() == 0)
            {
                pagerAdapter.clearCards();
                cardManager.clearCards();
                pagerAdapter.notifyDataSetChanged();
                changed = true;

            } else
            {
                if (start != range[0] || end != range[1])
                {
                    commitRange();
                    pagerAdapter.notifyDataSetChanged();
                    changed = true;
                }
            }
        }

        return changed;
    }

    /**
     * Pages forward by the window's width. For example, with lastIndex 24 and tracking on, 0..9
     * moves to 10..19 and then to 20..24. That last move narrowed the window, so the width 10 is
     * saved, and restoreSaved then steps back to 10..19.
     */
    public boolean extendToSaved()
    {
        boolean changed = false;
        int size = rangeSize();

        int end = size;
        if (trackingSelection)
        {
            if (selectionPending)
            {
                // While a width is pending, the end moves by the saved width rather than the
                // current one.
                end = savedSize;
            }
        }
        if (shiftRange(size, end))
        {
            commitRange();
            pagerAdapter.notifyDataSetChanged();
            changed = true;
        }
        if (trackingSelection)
        {
            if (rangeSize() != size)
            {
                selectionPending = true;
                savedSize = size;
            } else
            {
                selectionPending = false;
            }
        }
        return changed;
    }

    /**
     * Pages back by the window's width. While a width is pending, the start moves back by that
     * saved width, so a window clipped at the end regains its earlier width.
     */
    public boolean restoreSaved()
    {
        int size = rangeSize();

        int start = -size;
        if (trackingSelection)
        {
            if (selectionPending)
            {
                start = -savedSize;
            }
        }
        boolean changed = false;
        if (shiftRange(start, -size))
        {
            commitRange();
            pagerAdapter.notifyDataSetChanged();
            changed = true;
        }
        if (trackingSelection)
        {
            if (rangeSize() != size)
            {
                selectionPending = true;
                savedSize = size;
            } else
            {
                selectionPending = false;
            }
        }
        return changed;
    }

    public void reset()
    {
        pagerAdapter.clearCards();
        cardManager.clearAll();
        clearRange();
    }

    public boolean isAutoReview()
    {
        return autoReview;
    }

    public int[] getRange()
    {
        // Returns a copy, so callers cannot change the window.
        return new int[] { range[0], range[1] };
    }

    public int getStart()
    {
        return range[0];
    }

    /**
     * In STEP_OVER_DEFERRED the window also counts as at the start when countWithDeferred finds
     * nothing in positions 0..range[0]-1 with flag false. Other modes only compare range[0] to 0.
     */
    public boolean isAtStart()
    {
        return mode == ReviewMode.STEP_OVER_DEFERRED ? (range[0] == 0 || CardsDatabase
                .getInstance(context).countWithDeferred(categoryId, moduleId, 0, range[0] - 1,
                        false, orderColumn(), true) == 0) : range[0] == 0;
    }

    /**
     * Mirrors isAtStart for the end, over positions range[1]+1..lastIndex.
     */
    public boolean isAtEnd()
    {
        return mode == ReviewMode.STEP_OVER_DEFERRED ? (range[1] == lastIndex || CardsDatabase
                .getInstance(context).countWithDeferred(categoryId, moduleId,
                        range[1] + 1, lastIndex, false, orderColumn(), true) == 0) : range[1] == lastIndex;
    }

    public int getDeckTotal()
    {
        return cardManager.size();
    }

    /**
     * STEP_OVER_DEFERRED counts the cards left after commitRange has removed the deferred ones,
     * since the window width would count those too.
     */
    public int getModeCount()
    {
        return mode == ReviewMode.STEP_OVER_DEFERRED ? getDeckTotal() : rangeSize();
    }

    public int getSize()
    {
        return rangeSize();
    }

    public int getTotal()
    {
        return lastIndex + 1;
    }

}
