/*
 * Tests the game's rules on the model itself, calling its checks on piles that the base class's
 * pile helper lays out by hand: legal drags and drops, where a touch picks up a run, finished
 * runs, stock deals, hint counting, pile spacing and animation frames, plus scoring, undo and wins
 * driven through the activity.
 */
package ixbevik.solitairespiderhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Vector;

/** The rules that the jobs rest on. */
public class MSolitaireSpiderTest extends GameTestBase
{
    @Test
    public void dropNeedsAnyDraggedCardOneLowerOrAnEmptyPile()
    {
        pile(0, 7, 5).firstElement().colour = 1;
        pile(1, 6);
        pile(2, 8);
        pile(3, 9);
        pile(4);
        state.drag_deck = 0;
        state.drag_card = 0;
        // Dragging from card 0 carries a 7 of suit 1 and a 5 of suit 0; the 5 fits the 6 and the 7
        // fits the 8, so one dragged card one lower than the top suffices, while the 9 wants an 8
        // and refuses.
        assertTrue(state.canDropDragged(1));
        assertTrue(state.canDropDragged(2));
        assertFalse(state.canDropDragged(3));
        assertTrue(state.canDropDragged(4));
        // From card 1 only the 5 is dragged, so the 8 now refuses.
        state.drag_card = 1;
        assertFalse(state.canDropDragged(2));
    }

    @Test
    public void onlyASameSuitDescendingRunCanBeMoved()
    {
        Vector<MGameCard> pile = pile(0, 9, 8, 7);
        assertTrue(state.canBeMoved(0, 0, pile.elementAt(0)));
        // A 7 of another suit breaks the run from card 0, though the 7 alone can still move.
        pile.elementAt(2).colour = 1;
        assertFalse(state.canBeMoved(0, 0, pile.elementAt(0)));
        assertTrue(state.canBeMoved(0, 2, pile.elementAt(2)));
        // A gap of two values is refused even within one suit.
        pile = pile(1, 9, 7);
        assertFalse(state.canBeMoved(1, 0, pile.elementAt(0)));
    }

    @Test
    public void touchPicksTheStartOfTheLastRun()
    {
        Vector<MGameCard> pile = pile(0, 9, 8, 7, 6);
        pile.elementAt(0).reversed = true;
        pile.elementAt(2).colour = 1;
        pile.elementAt(3).colour = 1;
        // Cards 2 and 3 form the last same-suit run, so touches on card 1, on the face-down card 0
        // and as high as y 10 all pick card 2, while y 500 gives -1.
        int x = state.deckPosX(0) + 40;
        assertEquals(2, state.draggableCard(0, x, pile.elementAt(1).y + 10));
        assertEquals(2, state.draggableCard(0, x, pile.elementAt(0).y + 10));
        assertEquals(2, state.draggableCard(0, x, 10));
        assertEquals(-1, state.draggableCard(0, x, 500));
    }

    @Test
    public void completedRunTurnsUpTheCardBelowAndClearsUndo()
    {
        // Beneath the king-to-ace run lies a face-down 5; removing the 13 cards turns it up,
        // empties undo and adds 100 to the 500 start, giving 600.
        Vector<MGameCard> pile = pile(0, 5, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0);
        pile.firstElement().reversed = true;
        state.undo.push(new UndoStack());
        state.checkEndDeck(0);
        idle();
        assertEquals(1, pile.size());
        assertFalse(pile.firstElement().reversed);
        assertTrue(state.undo.isEmpty());
        assertEquals(600, state.score);
        assertEquals(10, state.cardsEndDecks.elementAt(0).firstElement().x);

        // A suit change at card 4, or a face-down card 4, keeps a 13-card run in place, so only
        // the first run counts toward got.
        pile = pile(1, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0);
        pile.elementAt(4).colour = 1;
        state.checkEndDeck(1);
        pile = pile(2, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0);
        pile.elementAt(4).reversed = true;
        state.checkEndDeck(2);
        assertEquals(13, state.cardsLanding.elementAt(1).size());
        assertEquals(13, state.cardsLanding.elementAt(2).size());
        assertEquals(1, state.got);
    }

    @Test
    public void stockIsDealtFromTheLastPileFiveTimes()
    {
        // The pushed entry shows that dealing clears undo; deals empty the stock piles from index
        // 4 down, the first card of each landing on pile 0, and a sixth deal returns an empty
        // string and changes nothing.
        state.undo.push(new UndoStack());
        for (int deal = 0; deal < 5; deal++)
        {
            MGameCard first = state.cardsDecks.elementAt(4 - deal).firstElement();
            assertEquals("OK", state.dealCards());
            assertTrue(state.cardsDecks.elementAt(4 - deal).isEmpty());
            assertEquals(first, state.cardsLanding.elementAt(0).lastElement());
        }
        assertTrue(state.undo.isEmpty());
        String piles = ids(state.cardsLanding);
        assertEquals("", state.dealCards());
        assertEquals(piles, ids(state.cardsLanding));
    }

    @Test
    public void hintCountOnlyMarksNothing()
    {
        // The kings neither take nor give a card, so the 5 onto the 6 is the only move; counting
        // returns 1 without marking it or touching the drag fields.
        pile(0, 5);
        pile(1, 6);
        for (int d = 2; d < 10; d++) pile(d, 12);
        state.drag_deck = 7;
        state.drag_card = 3;
        assertEquals(1, state.showHint(true, 0));
        assertEquals(-1, state.from_deck);
        assertEquals(7, state.drag_deck);
        assertEquals(3, state.drag_card);
    }

    @Test
    public void tallerPilesAreLaidOutCloser()
    {
        // Seventeen cards give a 35-pixel step, putting the last card 16 times 35 = 560 below
        // deck_starty; a repeat check changes nothing, and 18 cards tighten the step to 30.
        int[] values = new int[17];
        Vector<MGameCard> pile = pile(0, values);
        assertTrue(state.checkNewDeckJump());
        assertEquals(35, state.deck_jumpnormal);
        assertEquals(state.deck_starty + 16 * 35, pile.lastElement().y);
        assertFalse(state.checkNewDeckJump());
        pile(0, new int[18]);
        assertTrue(state.checkNewDeckJump());
        assertEquals(30, state.deck_jumpnormal);
    }

    @Test
    public void animationWaitsThenMovesAndFlipsAtTheEnd()
    {
        MGameCard card = state.cards.firstElement();
        card.x = 0;
        card.anim_x = 90;
        card.anim_y = card.y;
        card.anim_delay = 1;
        card.anim_steps = 3;
        card.anim_step = 0;
        card.reversed = true;
        card.anim_reverse = true;
        card.anim_top = true;
        // With a one-frame delay and three steps to x 90, x reads 0, 30, 50, 90, and the card
        // flips face up and becomes top only on the last frame.
        int[] xs = {0, 30, 50, 90};
        for (int x : xs)
        {
            state.animCards();
            assertEquals(x, card.x);
            assertEquals(x != 90, card.reversed);
            assertEquals(x == 90, card.top);
        }
    }

    @Test
    public void partlyFittingRunLeavesItsHeadAndUndoKeepsItFaceUp()
    {
        // Dragging from the 9 onto the 8 moves only the 7 that fits, leaving the 9 and 8 in place;
        // undo brings the 7 back with the 8 still face up and the 4 face down.
        Vector<MGameCard> from = pile(0, 4, 9, 8, 7);
        from.firstElement().reversed = true;
        pile(1, 8);
        int y = from.elementAt(1).y;
        drag(0, 1, 1);
        assertEquals(3, from.size());
        assertEquals(7, state.cardsLanding.elementAt(1).lastElement().value);
        assertEquals(y, from.elementAt(1).y);
        activity.onBackPressed();
        idle();
        assertEquals(4, from.size());
        assertFalse(from.elementAt(2).reversed);
        assertTrue(from.firstElement().reversed);
    }

    @Test
    public void touchesWaitForTheAnimationAndScoreStaysAboveZero()
    {
        pile(0, 5);
        pile(1, 6);
        // From 1 point the move and its undo both leave 0, so the score never goes negative; the
        // sound tap during the undo animation is ignored until idle lets it finish.
        state.score = 1;
        drag(0, 1);
        assertEquals(0, state.score);
        activity.onBackPressed();
        assertEquals(0, state.score);
        tap(1100, 380);
        assertTrue(state.soundon);
        idle();
        tap(1100, 380);
        assertFalse(state.soundon);
    }

    @Test
    public void winsAskForAReviewOnTheNamedCountsAndRestartNeedsNoConfirm()
    {
        // With the counter at 1, an eighth finished run shows a dialog and stores 2, and its
        // positive button starts a view intent; from 34 the counter drops to 0.
        activity.getPreferences(0).edit().putInt("reviewQuestion", 1).commit();
        state.got = 7;
        completeRun();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(2, activity.getPreferences(0).getInt("reviewQuestion", 0));
        press(AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());

        activity.getPreferences(0).edit().putInt("reviewQuestion", 34).commit();
        state.got = 7;
        completeRun();
        assertEquals(0, activity.getPreferences(0).getInt("reviewQuestion", -1));
        assertEquals("Congratulations, you have won!", ShadowToast.getTextOfLatestToast());

        // After a win the restart button starts over without a new dialog, clearing got and
        // resetting the score to 500.
        tap(1100, 90);
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, state.got);
        assertEquals(500, state.score);
    }
}
