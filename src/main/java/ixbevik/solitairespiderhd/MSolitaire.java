/*
 * Extends MGame with card cell size and scale, draws cards from a sprite-sheet bitmap and builds
 * shuffled decks. saveState and restoreState run the MGame versions first, then handle the card
 * fields.
 */
package ixbevik.solitairespiderhd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;

import java.util.Collections;
import java.util.Vector;

public class MSolitaire extends MGame
{
    public int cardwid = 79;
    public int cardhei = 123;
    public float cardscale = 1.2f;

    public void saveState(Bundle outState)
    {
        super.saveState(outState);
        outState.putInt("cardwid",cardwid );
        outState.putInt("cardhei", cardhei);
        outState.putFloat("cardscale",cardscale);
    }
    public void restoreState(Bundle savedInstanceState)
    {
        super.restoreState(savedInstanceState);
        cardwid = savedInstanceState.getInt("cardwid");
        cardhei = savedInstanceState.getInt("cardhei");
        // The 1.2f default keeps drawCard's fixed-step branch for Bundles saved without this key.
        cardscale = savedInstanceState.getFloat("cardscale",1.2f);
    }

    public void drawCard(float x, float y, MGameCard card, Canvas canvas, Bitmap bitmap)
    {
        drawCard(x,y,card,canvas,bitmap,null);
    }

    public void drawCard(float x, float y, MGameCard card, Canvas canvas, Bitmap bitmap, Paint p)
    {
        // Source cell is value across and colour down, e.g. value 3, colour 2 with 79x123 cells
        // gives 237, 246.
        int cardu = card.value * cardwid;
        int cardv = card.colour * cardhei;

        // At 1.2 the steps are 79*1.2=94.8 and 123*1.2=147.6, so value 3, colour 2 gives
        // round(284.4)=284 and round(295.2)=295.
        if (cardscale==1.2f)
        {
            cardu = Math.round(card.value *94.8f);
            cardv = Math.round(card.colour *147.6f);
        }

        if (card.reversed)
        {
            cardu = Math.round(395f*cardscale);
            cardv = Math.round(492f*cardscale);
        }

        // Checked after reversed, so a card with both flags draws the back image.
        if (card.isback)
        {
            cardu = Math.round(474f*cardscale);
            cardv = Math.round(492f*cardscale);
        }

        // Both the source cell and the destination rectangle are multiplied by scale, so the
        // bitmap is expected at the same scale as the screen.
        canvas.drawBitmap(bitmap,
                new Rect(Math.round(cardu*scale),       Math.round(cardv*scale),       Math.round(cardu*scale+cardwid*scale),Math.round(cardv*scale+cardhei*scale)),
                new RectF(x*scale,              y*scale,                 (x*scale+cardwid*scale),(y*scale+cardhei*scale)),
                p);

    }

    /**
     * Creates decks*colours*values cards, e.g. (2,4,13) gives 104; any zero count returns an empty
     * Vector.
     */
    public Vector<MGameCard> newDeck(int decks, int colours, int values)
    {
        Vector<MGameCard> deck = new Vector<MGameCard>();
        int id = 0;
        for (int deckcount=0;deckcount<decks;deckcount++)
        {
            for (int col=0;col<colours;col++)
            {
                for (int val=0;val<values;val++)
                {
                    MGameCard card = new MGameCard();
                    card.colour = col;
                    card.value = val;
                    deck.add(card);
                }
            }
        }

        // Ids are assigned after shuffling, so id 0 is the first card of the shuffled Vector.
        Collections.shuffle(deck);
        for (MGameCard card:deck)
        {
            card.id = id;
            id++;
        }
        return deck;
    }

}
