/*
 * Holds one undo entry of two pile indices, a card count and a reverse flag, and copies them into
 * or out of a Bundle under prefixed keys, so several entries can share one Bundle.
 */
package ixbevik.solitairespiderhd;

import android.os.Bundle;

public class UndoStack
{
    public int deckFrom = 0;
    public int deckTo = 0;
    public int count = 0;
    public boolean reverse = false;

    public void saveState(Bundle outstate, String prefix)
    {
        outstate.putInt(prefix+"deckFrom", deckFrom);
        outstate.putInt(prefix+"deckTo", deckTo);
        outstate.putInt(prefix+"count", count);
        outstate.putBoolean(prefix+"reverse", reverse);
    }
    public void restoreState(Bundle outstate, String prefix)
    {
        deckFrom = outstate.getInt(prefix+"deckFrom");
        deckTo = outstate.getInt(prefix+"deckTo");
        count = outstate.getInt(prefix+"count");
        reverse = outstate.getBoolean(prefix+"reverse");
    }
}
