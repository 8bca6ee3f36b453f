/*
 * Holds one card's position, value, colour index, visibility and animation and drag state, and
 * copies all of it to and from a Bundle under a caller-chosen key prefix so many cards can share
 * one Bundle.
 */
package ixbevik.solitairespiderhd;

import android.os.Bundle;

public class MGameCard
{
    public int x = 0;
    public	int y = 0;
    public	int hidden = 1;
    /**
     * MSolitaire.drawCard draws reversed and isback cards from fixed sprite-sheet regions instead
     * of the value/colour cell, with isback winning if both are set.
     */
    public	boolean reversed = false;
    public	boolean isback = false; // card back
    public	int anim_step = 0;
    public	int anim_steps = 0;
    /**
     * Defaults to -1, but restoreState turns a missing key into 0.
     */
    public	int anim_x = -1;
    public	int anim_y = -1;
    public	boolean anim_reverse = false;
    public	boolean anim_show = false;
    public	int anim_delay = 0;
    public int value = 0;
    public int colour = 0;
    public int drag_x = 0;
    public int drag_y = 0;
    public boolean top = false;
    public boolean anim_top = false;

    /**
     * Stays -1 until MSolitaire.newDeck numbers the card by its place in the shuffled deck.
     */
    public int id = -1;

    /**
     * Each field is stored as prefix plus field name, e.g. prefix "c12_" writes "c12_x"; distinct
     * prefixes keep cards apart.
     */
    public void saveState(Bundle outstate, String prefix)
    {
        outstate.putInt(prefix+"colour",colour );
        outstate.putInt(prefix+"value", value);
        outstate.putInt(prefix+"x", x);
        outstate.putInt(prefix+"y", y);
        outstate.putInt(prefix+"hidden", hidden);
        outstate.putBoolean(prefix+"reversed",reversed);
        outstate.putBoolean(prefix+"isback",isback );
        outstate.putInt(prefix+"anim_step",anim_step);
        outstate.putInt(prefix+"anim_steps", anim_steps);
        outstate.putInt(prefix+"anim_x",anim_x);
        outstate.putInt(prefix+"anim_y",anim_y);
        outstate.putBoolean(prefix+"anim_reverse",anim_reverse);
        outstate.putBoolean(prefix+"anim_show",anim_show);
        outstate.putInt(prefix+"anim_delay", anim_delay);
        outstate.putInt(prefix+"drag_x", drag_x);
        outstate.putInt(prefix+"drag_y", drag_y);
        outstate.putBoolean(prefix+"top", top);
        outstate.putBoolean(prefix+"anim_top",anim_top );
        outstate.putInt(prefix + "id", id);
    }
    public void restoreState(Bundle outstate, String prefix)
    {
        colour = outstate.getInt(prefix + "colour");
        value = outstate.getInt(prefix+"value");
        x = outstate.getInt(prefix+"x");
        y = outstate.getInt(prefix+"y");
        hidden = outstate.getInt(prefix+"hidden");
        reversed = outstate.getBoolean(prefix+"reversed");
        isback= outstate.getBoolean(prefix+"isback" );
        anim_step = outstate.getInt(prefix+"anim_step");
        anim_steps = outstate.getInt(prefix+"anim_steps");
        anim_x = outstate.getInt(prefix+"anim_x");
        anim_y = outstate.getInt(prefix+"anim_y");
        anim_reverse = outstate.getBoolean(prefix+"anim_reverse");
        anim_show = outstate.getBoolean(prefix+"anim_show");
        anim_delay= outstate.getInt(prefix+"anim_delay");
        drag_x = outstate.getInt(prefix+"drag_x");
        drag_y = outstate.getInt(prefix+"drag_y");
        top = outstate.getBoolean(prefix+"top");
        // This read alone passes a default, the current value, so a Bundle without the key leaves
        // anim_top unchanged; other missing keys become 0 or false.
        anim_top = outstate.getBoolean(prefix+"anim_top", anim_top);
        id = outstate.getInt(prefix+"id");
    }
}
