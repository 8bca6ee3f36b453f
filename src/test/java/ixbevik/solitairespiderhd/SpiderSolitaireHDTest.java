/*
 * Drives the app through its screen as a user would, one test per feature: dealing, consent,
 * dragging, the stock, undo, finished runs, hints, the side buttons, new game, restart, exit,
 * saving and restoring, pausing and self-promotion. The base class taps fixed positions and idles
 * the main looper, so animations have finished before the asserts read the piles and score.
 */
package ixbevik.solitairespiderhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One test for each job of the app, driven as a user drives it. */
public class SpiderSolitaireHDTest extends GameTestBase
{
    @Test
    public void startDealsANewGame()
    {
        // Piles 0 to 3 get six cards and 4 to 9 five, 54 in all with only the top face up; with 5
        // stock piles of 10 that makes 104 distinct ids.
        Set<Integer> seen = new HashSet<>();
        for (int d = 0; d < 10; d++)
        {
            Vector<MGameCard> pile = state.cardsLanding.elementAt(d);
            assertEquals(d < 4 ? 6 : 5, pile.size());
            for (int q = 0; q < pile.size(); q++)
            {
                assertEquals(q < pile.size() - 1, pile.elementAt(q).reversed);
                seen.add(pile.elementAt(q).id);
            }
        }
        assertEquals(5, state.cardsDecks.size());
        for (Vector<MGameCard> stock : state.cardsDecks)
        {
            assertEquals(10, stock.size());
            for (MGameCard card : stock) seen.add(card.id);
        }
        assertEquals(104, seen.size());
        assertEquals(500, state.score);
    }

    /** The links of the consent page, fed to the WebView's client as a click would. */
    void click(WebView webView, String action) throws Exception
    {
        // The delimiter \A matches only at the start of input, so Scanner returns the whole page
        // as one token.
        InputStream in = activity.getAssets().open("cookie.html");
        String page = new Scanner(in).useDelimiter("\\A").next();
        // The capture must end with the named action right before the closing quote, and the
        // client has to report the link as handled.
        Matcher link = Pattern.compile("href=\"(consent://[^\"]*action=" + action + ")\"").matcher(page);
        assertTrue(link.find());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, link.group(1)));
    }

    @Test
    @Config(qualifiers = "+xhdpi")
    public void consentIsAskedOnceAndRemembered() throws Exception
    {
        // At xhdpi's density of 2 the 1280x800 dp screen is 2560x1600 pixels, and the dialog takes
        // nine tenths of each: 2304x1440.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(2304, dialog.getWindow().getAttributes().width);
        assertEquals(1440, dialog.getWindow().getAttributes().height);

        // Leaving the app dismisses the page; coming back or a new activity asks again
        controller.pause();
        assertFalse(dialog.isShowing());
        controller.resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        controller.pause().stop().destroy();
        start(null);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView webView = activity.privacy.webView;
        assertEquals("file:///android_asset/cookie.html?pay=false&name=Spider Solitaire HD", shadowOf(webView).getLastLoadedUrl());

        // The privacy link starts a view intent but grants nothing, so privacy stays uninitialised
        // until the agree link.
        click(webView, "privacy");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://publisher.example/privacy-policy-for-ad-supported-games", browser.getDataString());
        assertFalse(activity.privacy.privacyInitialised);

        click(webView, "agree");
        assertFalse(dialog.isShowing());
        assertTrue(activity.privacy.privacyInitialised);

        // With the shown flag cleared, a fresh activity would ask again unless consent were
        // stored; it initialises at once and never builds a dialog.
        AndPrivacy.alreadyShown = false;
        start(null);
        assertTrue(activity.privacy.privacyInitialised);
        assertNull(activity.privacy.dialog);
    }

    void setUpMove()
    {
        // Pile 0 is a face-down 8 under a 5, pile 1 a 6 and pile 2 a 9.
        pile(0, 8, 5).firstElement().reversed = true;
        pile(1, 6);
        pile(2, 9);
    }

    @Test
    public void dragMovesACardOntoOneHigher()
    {
        setUpMove();
        drag(0, 1);
        // The 5 lands on the 6, the 8 left behind turns face up and the score drops by 2.
        assertEquals(5, state.cardsLanding.elementAt(1).lastElement().value);
        assertEquals(1, state.cardsLanding.elementAt(0).size());
        assertFalse(state.cardsLanding.elementAt(0).lastElement().reversed);
        assertEquals(498, state.score);
        MGameCard moved = state.cardsLanding.elementAt(1).lastElement();
        assertEquals(state.deckPosX(1), moved.x);

        // Dragging the 5 onto the 9 is refused: the piles match, the card returns to pile 1's
        // column and the score holds.
        String before = ids(state.cardsLanding);
        drag(1, 2);
        assertEquals(before, ids(state.cardsLanding));
        assertEquals(state.deckPosX(1), moved.x);
        assertEquals(498, state.score);
    }

    @Test
    public void stockDealsOneCardToEachPile()
    {
        tap(1150, 700);
        idle();
        for (int d = 0; d < 10; d++)
        {
            assertEquals(d < 4 ? 7 : 6, state.cardsLanding.elementAt(d).size());
            assertFalse(state.cardsLanding.elementAt(d).lastElement().reversed);
        }
        assertEquals(0, state.cardsDecks.elementAt(4).size());

        // With pile 3 emptied the deal is refused with a toast, and stock pile 3 keeps its 10
        // cards.
        pile(3);
        String before = ids(state.cardsLanding);
        tap(1150, 700);
        assertEquals(before, ids(state.cardsLanding));
        assertEquals("Fill all empty piles before dealing", ShadowToast.getTextOfLatestToast());
        assertEquals(10, state.cardsDecks.elementAt(3).size());
    }

    @Test
    public void backUndoesAMove()
    {
        setUpMove();
        String before = ids(state.cardsLanding);
        activity.onBackPressed();
        assertEquals(before, ids(state.cardsLanding));
        assertEquals(500, state.score);

        drag(0, 1);
        // The score falls from 500 to 498 for the move and to 496 for its undo, while the piles,
        // face-down 8 included, return to the start.
        activity.onBackPressed();
        idle();
        assertEquals(before, ids(state.cardsLanding));
        assertTrue(state.undo.isEmpty());
        assertEquals(496, state.score);
    }

    @Test
    public void completedRunLeavesAndTheEighthWins()
    {
        // 598 is the 500 start less 2 for the ace's move plus 100 for the finished run.
        completeRun();
        assertEquals(0, state.cardsLanding.elementAt(0).size());
        assertEquals(1, state.cardsEndDecks.size());
        assertEquals(13, state.cardsEndDecks.elementAt(0).size());
        assertEquals(1, state.got);
        assertEquals(598, state.score);

        // With got at 7 the next run is the eighth, which wins, shows the toast and raises the
        // review counter from 0 to 1.
        state.got = 7;
        completeRun();
        assertEquals(8, state.got);
        assertEquals("Congratulations, you have won!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.getPreferences(0).getInt("reviewQuestion", 0));
    }

    @Test
    public void hintMarksEachPossibleMoveInTurn()
    {
        pile(0, 5);
        pile(1, 6);
        pile(2, 6);
        for (int d = 3; d < 10; d++) pile(d, 12);
        // The first hint tap marks the 5 on pile 0 onto pile 1, and a second tap moves on to pile
        // 2.
        tap(1100, 310);
        assertEquals(0, state.from_deck);
        assertEquals(0, state.from_card);
        assertEquals(1, state.to_deck);
        tap(1100, 310);
        assertEquals(0, state.from_deck);
        assertEquals(2, state.to_deck);
    }

    @Test
    public void soundButtonTurnsSoundOffAndOn()
    {
        tap(1100, 380);
        assertFalse(state.soundon);
        tap(1100, 380);
        assertTrue(state.soundon);
    }

    @Test
    public void backgroundCyclesAndSurvivesARestart()
    {
        // Each tap steps the background down by one and wraps from 0 to 2; the preference read in
        // onCreate brings 2 back in a new activity.
        int[] cycle = {2, 1, 0, 2};
        for (int background : cycle)
        {
            tap(1100, 240);
            assertEquals(background, state.background);
        }
        start(null);
        assertEquals(2, state.background);
    }

    @Test
    public void hideButtonShiftsTheCards()
    {
        // Hiding shifts pile 5's top card 90 right and 10 down while the card-back mark stays at
        // deckPosX(0); the button then sits 188 further right.
        MGameCard card = state.cardsLanding.elementAt(5).lastElement();
        MGameCard back = state.cardsBacks.elementAt(0);
        int x = card.x, y = card.y;
        tap(1080, 460);
        assertTrue(state.fullscreen);
        assertEquals(x + 90, card.x);
        assertEquals(y + 10, card.y);
        assertEquals(state.deckPosX(0), back.x);

        // A move lays the piles out anew, still lined up with their marks
        setUpMove();
        drag(0, 1);
        MGameCard bottom = state.cardsLanding.elementAt(0).firstElement();
        assertEquals(back.y, bottom.y);
        tap(1080 + 188, 460);
        assertFalse(state.fullscreen);
        assertEquals(x, card.x);
        assertEquals(state.deckPosX(0), back.x);
        assertEquals(back.y, bottom.y);
    }

    @Test
    public void newGameDealsTheChosenDifficulty()
    {
        // The move leaves an undo entry, so the new game is seen to clear it.
        setUpMove();
        drag(0, 1);
        // The neutral button picks two suits: 104 cards split 52 and 52, with 54 dealt to the
        // piles.
        newGame(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(2, state.colours);
        int[] perSuit = new int[4];
        for (MGameCard card : state.cards) perSuit[card.colour]++;
        assertEquals(52, perSuit[0]);
        assertEquals(52, perSuit[1]);
        int dealt = 0;
        for (Vector<MGameCard> pile : state.cardsLanding) dealt += pile.size();
        assertEquals(54, dealt);
        assertEquals(500, state.score);
        assertTrue(state.undo.isEmpty());
    }

    @Test
    public void restartDealsTheSameCards()
    {
        // A deal changes the piles first, so the confirmed restart is seen to bring back the
        // original deal and score.
        String dealt = ids(state.cardsLanding);
        tap(1150, 700);
        idle();
        assertNotEquals(dealt, ids(state.cardsLanding));
        tap(1100, 90);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(dealt, ids(state.cardsLanding));
        assertEquals(500, state.score);
    }

    @Test
    public void exitFinishesTheActivity()
    {
        tap(1200, 460);
        assertFalse(activity.isFinishing());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedGameComesBackInANewActivity()
    {
        setUpMove();
        drag(0, 1);
        Bundle saved = new Bundle();
        // Piles, stock, score and undo all come back from the Bundle: undoing in the new activity
        // restores pile 0's two cards with the 8 face down.
        controller.saveInstanceState(saved);
        String piles = ids(state.cardsLanding), stock = ids(state.cardsDecks);

        start(saved);
        assertEquals(piles, ids(state.cardsLanding));
        assertEquals(stock, ids(state.cardsDecks));
        assertEquals(498, state.score);
        activity.onBackPressed();
        idle();
        assertEquals(2, state.cardsLanding.elementAt(0).size());
        assertTrue(state.cardsLanding.elementAt(0).firstElement().reversed);

        // Cards saved in flight land after the restore
        tap(1150, 700);
        // Saving right after the deal tap, before idle, stores cards in flight; the restored
        // activity's timer lands them, ending at zero frames with pile 9's new card face up.
        saved = new Bundle();
        controller.saveInstanceState(saved);
        start(saved);
        idle();
        assertEquals(0, state.frames);
        assertFalse(state.cardsLanding.elementAt(9).lastElement().reversed);
    }

    @Test
    public void hiddenActivityPausesTheAnimation()
    {
        setUpMove();
        MGameCard card = state.cardsLanding.elementAt(0).lastElement();
        // While paused, a release over pile 1 starts the move but the frames stay unfinished, so
        // the card reaches pile 1 only after resume.
        controller.pause();
        touch(MotionEvent.ACTION_DOWN, state.deckPosX(0) + 40, card.y + 60);
        touch(MotionEvent.ACTION_UP, state.deckPosX(1) + 40, 300);
        idle();
        assertTrue(state.frames > 0);
        assertNotEquals(state.deckPosX(1), card.x);
        controller.resume();
        idle();
        assertEquals(0, state.frames);
        assertEquals(state.deckPosX(1), card.x);
    }

    void dealThenNewGame()
    {
        tap(1150, 700);
        idle();
        newGame(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void selfPromotionShowsOnceAfterConsent() throws Exception
    {
        AndSelfPromo promo = activity.privacy.selfpromo;
        // Ten rounds before consent bring no promotion.
        for (int i = 0; i < 10; i++) dealThenNewGame();
        assertNull(promo.dialog);
        click(activity.privacy.webView, "agree");
        // After agreeing, the promotion gets up to 40 rounds to appear; a further round keeps the
        // same dialog, and its close link dismisses it.
        for (int i = 0; i < 40 && promo.dialog == null; i++) dealThenNewGame();
        assertNotNull(promo.dialog);
        assertTrue(promo.dialog.isShowing());
        Dialog shown = promo.dialog;

        dealThenNewGame();
        assertEquals(shown, promo.dialog);

        WebView webView = promo.webView;
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "selfad://ad?action=close"));
        assertFalse(promo.dialog.isShowing());
    }
}
