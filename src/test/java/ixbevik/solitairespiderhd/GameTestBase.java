package ixbevik.solitairespiderhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Vector;

/** Starts the app on a 1280x800 landscape screen, where design units and pixels are the same. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public abstract class GameTestBase
{
    ActivityController<SpiderSolitaireHD> controller;
    SpiderSolitaireHD activity;
    solitaireHDView view;
    MSolitaireSpider state;
    int nextCard;

    @Before
    public void startApp()
    {
        // The host's part: Robolectric's MediaPlayer decodes no files, so it is told the clip's length
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(80, 0));
        AndPrivacy.alreadyShown = false;
        start(null);
    }

    void start(Bundle saved)
    {
        controller = Robolectric.buildActivity(SpiderSolitaireHD.class);
        controller = saved == null ? controller.setup() : controller.setup(saved);
        activity = controller.get();
        view = activity.view;
        state = view.state;
    }

    void touch(int action, float x, float y)
    {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    void tap(float x, float y)
    {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Drags the top card of pile from onto pile to, then lets the animation run out. */
    void drag(int from, int to)
    {
        drag(from, state.cardsLanding.elementAt(from).size() - 1, to);
    }

    void drag(int from, int card, int to)
    {
        touch(MotionEvent.ACTION_DOWN, state.deckPosX(from) + 40, state.cardsLanding.elementAt(from).elementAt(card).y + 10);
        touch(MotionEvent.ACTION_MOVE, state.deckPosX(to) + 40, 300);
        touch(MotionEvent.ACTION_UP, state.deckPosX(to) + 40, 300);
        idle();
    }

    void idle()
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Presses a button of the newest alert dialog. */
    void press(int button)
    {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    void newGame(int difficultyButton)
    {
        tap(1100, 160);
        press(AlertDialog.BUTTON_POSITIVE);
        press(difficultyButton);
    }

    /** Replaces pile d with face-up cards of suit 0 and the given values, taken from the stock. */
    Vector<MGameCard> pile(int d, int... values)
    {
        Vector<MGameCard> pile = state.cardsLanding.elementAt(d);
        pile.clear();
        for (int value : values)
        {
            MGameCard card = state.cards.elementAt(nextCard++);
            card.value = value;
            card.colour = 0;
            card.reversed = false;
            card.x = state.deckPosX(d);
            card.y = state.deckNextY(d);
            pile.add(card);
        }
        return pile;
    }

    /** Lays a king-to-two run of suit 0 on pile 0 and its ace on pile 1, and drops the ace. */
    void completeRun()
    {
        nextCard = 0;
        pile(0, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1);
        pile(1, 0);
        drag(1, 0);
    }

    String ids(Vector<Vector<MGameCard>> piles)
    {
        StringBuilder s = new StringBuilder();
        for (Vector<MGameCard> pile : piles)
        {
            for (MGameCard card : pile) s.append(card.id).append(card.reversed ? "r," : ",");
            s.append("|");
        }
        return s.toString();
    }
}
