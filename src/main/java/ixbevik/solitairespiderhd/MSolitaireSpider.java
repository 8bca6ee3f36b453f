/*
 * Runs the rules, layout and animation of a Spider solitaire board on Android. The playing cards
 * live in the cards vector, and the tableau columns, stock piles and completed runs hold
 * references to those same objects. startGame builds or reuses the deck and lays out 50 stock
 * cards and 54 tableau cards. dealCards and checkEndDeck then move cards between vectors by
 * setting animation targets, which animCards steps toward one frame at a time. Drag and hint
 * checks share the drag_deck/drag_card fields, and saveState/restoreState flatten everything into
 * a Bundle, storing collections as card ids that are resolved back through cards.
 */
package ixbevik.solitairespiderhd;

import android.os.Bundle;

import java.util.Stack;
import java.util.Vector;

public class MSolitaireSpider extends MSolitaire {
    // Cards
	public Vector<MGameCard> cards;             // Main cards vector
    /**
     * Holds references into cards; it is persisted only as card ids and rebuilt by looking each id
     * up in cards.
     */
    public Vector<MGameCard> stos;
    /**
     * Ten separate back cards, one per column at deckPosX(d). They are not in cards, so they are
     * saved whole rather than by id, and animCards never moves them.
     */
    public Vector<MGameCard> cardsBacks;        // Card backs marking the empty deck slots
    /**
     * Five piles of ten cards. Each deal empties one pile, from index 4 down to 0, and replaces it
     * with an empty vector so the remaining indices stay fixed.
     */
    public Vector<Vector<MGameCard>> cardsDecks;// Stock
    /**
     * The ten tableau columns; the last element of each column is its front-most, top card.
     */
    public Vector<Vector<MGameCard>> cardsLanding;
    /**
     * Cleared by startGame and persisted by id like the other nested vectors.
     */
    public Vector<Vector<MGameCard>> cardsWon;
    /**
     * One entry per completed 13-card run, stored ace first, appended by checkEndDeck.
     */
    public Vector<Vector<MGameCard>> cardsEndDecks;

    /**
     * Cleared whenever a deal happens or a run is completed, so undo never crosses those events.
     */
    public Stack<UndoStack> undo;           // Undo stack
    
    // Meta
    public boolean gameEnded;
    /**
     * Starts at 500 in startGame and gains 100 for each completed run.
     */
    public int score;
    public int reviewQuestion;
    public float version;
    public int background;
    public  boolean soundon;
    public boolean fullscreen;
    public int animationDecksFrame;
    /**
     * Pending animation frames: checkEndDeck and dealCards add to it and start the view's
     * animation timer only when it was zero.
     */
    public int frames;
    /**
     * Number of suits: startGame builds decks for 4 and 2, and treats any other value as one suit.
     */
    public int colours;
    public int decks;
    
    // Interface
    public int dealt;                       // Dealt card sets
    public int got;                         // Collected deck sets
    public int deck_starty;
    /**
     * Vertical gap below a face-down card in a column.
     */
    public int deck_jumpreverse;
    /**
     * Vertical gap below a face-up card; checkNewDeckJump shrinks it as columns grow.
     */
    public int deck_jumpnormal;
    /**
     * Column x is left_space + d*deck_space + clef, so with the defaults column 2 sits at 225 +
     * clef.
     */
    public int left_space;
    public int deck_space;
    /**
     * Column and index of the first dragged card; canDropDragged reads both.
     */
    public int drag_deck;
    public int drag_card;
    float clef, ctop;                       // Left and top board offsets
        
    public boolean gameStarted;
    // Hints
    int from_card, from_deck, to_deck, anim_hint, hint;
    
    /**
     * Must be set before startGame runs, and before a deal or a completed run, because those paths
     * call it.
     */
    public solitaireHDView view;
    
    public MSolitaireSpider() {
        super();

        
        cards = new Vector<>();
        stos = new Vector<>();
        cardsBacks = new Vector<>();
        cardsDecks = new Vector<>();
        cardsLanding = new Vector<Vector<MGameCard>>();
        cardsWon = new Vector<>();
        cardsEndDecks = new Vector<>();
        
        undo = new Stack<UndoStack>();
        
        gameEnded = false;
        score = 0;
        reviewQuestion = 0;
        version = 1.1f;
        background = 0;
        soundon = true;
        fullscreen = false;
        animationDecksFrame = 0;
        frames = 0;
        
        colours = 1;
        decks = 2;
        dealt = 0;
        got = 0;

        deck_starty = 25;
        deck_jumpreverse = 4;
        deck_jumpnormal = 25;
        left_space = 25;
        deck_space = 100;
        drag_deck = 0;
        drag_card = 0;
        
        clef = ctop = 0;
        gameStarted = false;
        hint = 0;
        // -1 marks that no hint move is selected.
        from_deck = to_deck = anim_hint = -1;
        from_card = -1;

    }

    @Override
    public void saveState(Bundle state){
        // Keys are flat strings. Nested vectors store a per-pile size under name_count_count{i}
        // and each card id under name{i}.{d}, for example cardsDecks2.7.
        super.saveState(state);
        state.putInt("animationDecksFrame",animationDecksFrame);
        state.putInt("frames",frames);
        state.putInt("colours",colours);
        state.putInt("decks",decks);
        state.putInt("dealt",dealt);
        state.putInt("got",got);
        state.putInt("deck_starty",deck_starty);
        state.putInt("deck_jumpreverse",deck_jumpreverse);
        state.putInt("deck_jumpnormal",deck_jumpnormal);
        state.putInt("left_space",left_space);
        state.putInt("deck_space",deck_space);
        state.putInt("drag_deck",drag_deck);
        state.putInt("drag_card",drag_card);
        state.putInt("background",background);
        state.putBoolean("gameEnded",gameEnded);
        state.putBoolean("gameStarted",gameStarted);
        state.putInt("score",score);
        state.putBoolean("fullscreen",fullscreen);
        state.putFloat("version",version);
        state.putBoolean("soundon",soundon);
        state.putFloat("clef",clef);
        state.putFloat("ctop",ctop);
        //Save cards
        state.putInt("cards_count",cards.size());
        // Each card is saved in full under the prefix cards{i}_, so bundle position i matches
        // position i in cards.
        for (int i = 0;i< cards.size();i++)
            cards.elementAt(i).saveState(state,"cards"+i+"_");
        state.putInt("stos_count",stos.size());
        for (int i = 0;i< stos.size();i++)
            state.putInt("stos"+i,stos.elementAt(i).id);

        // The backs are saved in full because they are not part of cards and have no index to
        // refer to.
        state.putInt("cardsBacks_count",cardsBacks.size());
        for (int i = 0;i< cardsBacks.size();i++)
            cardsBacks.elementAt(i).saveState(state,"cardsBacks"+i+"_");
        state.putInt("cardsDecks_count",cardsDecks.size());
        for (int i = 0;i< cardsDecks.size();i++) {
            // Save sizes
            state.putInt("cardsDecks_count_count"+i,cardsDecks.elementAt(i).size());
            for (int d = 0; d< cardsDecks.elementAt(i).size(); d++)
                state.putInt("cardsDecks" + i + "." + d,cardsDecks.elementAt(i).elementAt(d).id);
        }
        state.putInt("cardsLanding_count",cardsLanding.size());
        for (int i = 0;i<cardsLanding.size();i++){
            // Save sizes
            state.putInt("cardsLanding_count_count"+i,cardsLanding.elementAt(i).size());
            for (int d = 0; d< cardsLanding.elementAt(i).size(); d++)
                state.putInt("cardsLanding" + i + "." + d,cardsLanding.elementAt(i).elementAt(d).id);

        }
        state.putInt("cardsWon_count",cardsWon.size());
        for (int i = 0;i<cardsWon.size();i++){
            // Save sizes
            state.putInt("cardsWon_count_count"+i,cardsWon.elementAt(i).size());
            for (int d = 0; d< cardsWon.elementAt(i).size(); d++)
                state.putInt("cardsWon" + i + "." + d,cardsWon.elementAt(i).elementAt(d).id);

        }
        state.putInt("cardsEndDecks_count",cardsEndDecks.size());
        for (int i = 0;i<cardsEndDecks.size();i++){
            // Save sizes
            state.putInt("cardsEndDecks_count_count"+i,cardsEndDecks.elementAt(i).size());
            for (int d = 0; d< cardsEndDecks.elementAt(i).size(); d++)
                state.putInt("cardsEndDecks" + i + "." + d,cardsEndDecks.elementAt(i).elementAt(d).id);

        }

        //Save undoStack
        state.putInt("undo_count", undo.size());
        // Saved bottom to top, so the restore below can push them back in the same order.
        for(int i=0; i<undo.size(); i++)
            undo.elementAt(i).saveState(state,"undo_"+i+"_");
    }

    @Override
    public void restoreState(Bundle state){
        super.restoreState(state);
        animationDecksFrame = state.getInt("animationDecksFrame");
        frames = state.getInt("frames");
        colours = state.getInt("colours");
        decks = state.getInt("decks");
        dealt = state.getInt("dealt");
        got = state.getInt("got");
        deck_starty = state.getInt("deck_starty");
        deck_jumpreverse = state.getInt("deck_jumpreverse");
        deck_jumpnormal = state.getInt("deck_jumpnormal");
        left_space = state.getInt("left_space");
        deck_space = state.getInt("deck_space");
        drag_deck = state.getInt("drag_deck");
        drag_card = state.getInt("drag_card");
        // Missing keys fall back to the current background, score 0, and 0 for the other ints read
        // without a default.
        background = state.getInt("background", background);
        gameEnded = state.getBoolean("gameEnded");
        gameStarted = state.getBoolean("gameStarted");
        score = state.getInt("score",0);
        // Cards must be rebuilt first, because every later collection resolves ids through
        // cards.elementAt. That relies on each card's id equalling its index in cards; if they
        // differ, the wrong card is picked or the lookup throws.
        cards = new Vector<MGameCard>();
        int cs = state.getInt("cards_count");
        for(int i=0;i<cs;i++){
            MGameCard temp = new MGameCard();
            temp.restoreState(state,"cards"+i+"_");
            cards.addElement(temp);
        }
        stos = new Vector<MGameCard>();
        int ss = state.getInt("stos_count");
        for(int i=0;i<ss;i++){
            int index = state.getInt("stos"+i);
            stos.addElement(cards.elementAt(index));
        }
        cardsBacks = new Vector<MGameCard>();
        int csb = state.getInt("cardsBacks_count");
        for(int i=0;i<csb;i++){
            MGameCard temp = new MGameCard();
            temp.restoreState(state,"cardsBacks"+i+"_");
            cardsBacks.addElement(temp);
        }
        cardsDecks = new Vector<Vector<MGameCard>>();
        int csd = state.getInt("cardsDecks_count");
        for(int i=0;i<csd;i++) {
            // Deck size
            int deckSize = state.getInt("cardsDecks_count_count"+i);
            // An empty pile is still added when deckSize is 0, so stock piles that were already
            // dealt keep their slot and index.
            cardsDecks.add(new Vector<MGameCard>());
            for (int d = 0; d < deckSize; d++) {
                int index = state.getInt("cardsDecks" + i + "." + d);
                cardsDecks.elementAt(i).addElement(cards.elementAt(index));
            }
        }
        cardsLanding = new Vector<Vector<MGameCard>>();
        int csl = state.getInt("cardsLanding_count");
        for(int i=0;i<csl;i++) {
            // Deck size
            int deckSize = state.getInt("cardsLanding_count_count"+i);
            cardsLanding.add(new Vector<MGameCard>());
            for (int d = 0; d < deckSize; d++) {
                int index = state.getInt("cardsLanding" + i + "." + d);
                cardsLanding.elementAt(i).addElement(cards.elementAt(index));
            }
        }
        cardsWon = new Vector<Vector<MGameCard>>();
        int cw = state.getInt("cardsWon_count");
        for(int i=0;i<cw;i++) {
            // Deck size
            int deckSize = state.getInt("cardsWon_count_count"+i);
            cardsWon.add(new Vector<MGameCard>());
            for (int d = 0; d < deckSize; d++) {
                int index = state.getInt("cardsWon" + i + "." + d);
                cardsWon.elementAt(i).addElement(cards.elementAt(index));
            }
        }
        cardsEndDecks = new Vector<Vector<MGameCard>>();
        int cew = state.getInt("cardsEndDecks_count");
        for(int i=0;i<cew;i++) {
            // Deck size
            int deckSize = state.getInt("cardsEndDecks_count_count"+i);
            cardsEndDecks.add(new Vector<MGameCard>());
            for (int d = 0; d < deckSize; d++) {
                int index = state.getInt("cardsEndDecks" + i + "." + d);
                cardsEndDecks.elementAt(i).addElement(cards.elementAt(index));
            }
        }
        //Restore undoStack
        undo = new Stack<UndoStack>();
        int us = state.getInt("undo_count");
        // Pushing in saved order leaves the saved top entry back on top.
        for(int i=0; i<us; i++){
            UndoStack t = new UndoStack();
            t.restoreState(state,"undo_"+i+"_");
            undo.push(t);
        }

        state.getFloat("version",1);
        // Defaults are fullscreen off, sound on and zero board offsets.
        fullscreen = state.getBoolean("fullscreen", false);
        soundon = state.getBoolean("soundon", true);
        clef = state.getFloat("clef",0);
        ctop = state.getFloat("ctop",0);
    }

        
    /**
     * Replaces cards only when allCards is false; true leaves the current cards untouched.
     */
    public void setCards(boolean allCards){
        if(!allCards)
        	cards = newDeck(decks,colours,13);
    }

    /**
     * The deal takes cards in the order of the cards vector, so reusing an unchanged vector
     * repeats the previous layout.
     */
    public void restartGame(){
        startGame(true);
    }
    public void newGame(int spiderType){
        colours = spiderType;
        startGame(false);
    }

    
    /**
     * Resets every pile and counter, then fills the stock and tableau from cards by index.
     */
    public void startGame(boolean reuse){
        view.firstTime = false;
        score = 500;
        gameStarted = true;
        gameEnded = false;
        undo.clear();
        cardsBacks.clear();
        cardsEndDecks.clear();
        cardsDecks.clear();
        cardsLanding.clear();
        cardsWon.clear();
        dealt = 0;
        got = 0;
        // A new deck is built unless the caller asks to reuse a vector that already holds cards.
        if(!reuse || cards.size() == 0){
            cards.clear();

            // Each argument set multiplies to 104 (2*4*13, 4*2*13, 8*1*13), which matches the 50
            // stock cards plus the 54 tableau cards taken below.
            if(colours == 4){
                cards = newDeck(2,4,13);
            } else if(colours == 2){
                cards = newDeck(4,2,13);
            } else if(colours == 1){
                cards = newDeck(8,1,13);
            } else {
                cards = newDeck(8,1,13);
            }
            }

            // Also runs when reuse is true but cards was empty, clearing top on the fresh deck.
            if(reuse){
                for(MGameCard card : cards){
                    card.top = false;
                }
            }

            
        
        // One placeholder back per column, drawn where a column is empty.
        for(int d=0; d<10; d++){
            MGameCard card = new MGameCard();
            card.isback = true;
            card.x = deckPosX(d);
            card.y = (int)(deck_starty+ctop);
            cardsBacks.add(card);
        }
        status = "playing";
        
        int i = 0, d, max;
        int deck = 0;
        
        // Cards 0-49 fill five piles of ten, all face down.
        for(d=0; d<5; d++){
            cardsDecks.add(new Vector<MGameCard>());
            for(int q = 0;q<10;q++){
                MGameCard card = cards.elementAt(i);
                card.reversed = true;
                // Positions are in unscaled board units: pile d sits 25 units left of pile d-1.
                // Because q/2 is integer division, cards within a pile step 0 to 4 pixels before
                // scaling.
                card.x = (int)(((screenwid - 115*scale - d*25*scale - q/2) / scale));
                card.y = (int)((screenhei - 70*scale - cardhei*scale) / scale);
                cardsDecks.elementAt(deck).add(card);
                i++;
            }
            deck++;
        }
            
        deck = 0;
        // Columns 0-3 get six cards and columns 4-9 get five, 24 + 30 = 54 cards, which consumes
        // cards 50-103.
        for(d=0; d<10; d++){
            cardsLanding.add(new Vector<MGameCard>());
            max = 6;
            for(int q = 0; q<max; q++){
                MGameCard card = new MGameCard();
                // The fresh MGameCard made above is only left in place when d >= 4 and q == 5, and
                // that case breaks below before anything is added.
                if(d<4 || q != 5){
                    card = cards.elementAt(i);
                    card.reversed = true;
                    card.x = deckPosX(deck);
                    // Face-down spacing: with the defaults, q = 3 gives 25 + 12 + ctop.
                    card.y = (int)(deck_starty + deck_jumpreverse * q + ctop);
                    i++;
                }
                // The top card is turned face up: index 5 in the first four columns, index 4 in
                // the rest.
                if(d<4){
                    if(q == 5)
                        card.reversed = false;
                } else {
                    if(q == 4)
                        card.reversed = false;
                    else if(q == 5)
                        break;
                }
                cardsLanding.elementAt(deck).add(card);
            }
            deck++;
        }
        view.invalidate();
    }
    
 
    

    
    /**
     * Returns the column whose span deckPosX(d)..deckPosX(d)+cardwid, inclusive, contains x. An x
     * in the gap between columns gives -1.
     */
    public int isInDeckSpaceX(int x){
        for(int d=0; d<10; d++){
            int dx1 = deckPosX(d);
            int dx2 = dx1+cardwid;
            if(x>=dx1 && x<=dx2){
                return d;
            }
        }
        return -1;
    }

    
    // # counts possible moves, or marks the (hint % remainder)-th one as the hint
    public int showHint(boolean countOnly, int remainder){
        // canDropDragged reads drag_deck/drag_card, so the caller's values are saved here and
        // restored on both exit paths.
        int savedCard=drag_card, savedDeck=drag_deck;
        int i, q, s;
        int count = 0;
        for(i=0; i<cardsLanding.size(); i++){
            // Only face-up cards whose run up to the column top is ordered are candidate moves,
            // tried against every other column.
            for(q=0; q<200 && q<cardsLanding.elementAt(i).size(); q++){
                MGameCard card = cardsLanding.elementAt(i).elementAt(q);
                if(!card.reversed){
                    if(canBeMoved(i, q, card)){
                        for(s=0; s<cardsLanding.size(); s++){
                            if(s!=i){
                                drag_deck = i;
                                drag_card = q;
                                // An empty destination column always accepts, so each movable run
                                // counts one move per empty column.
                                if(canDropDragged(s)){
                                    if(countOnly) {
                                        count++;
                                    }else if(hint % remainder == count){
                                        from_card = q;
                                        from_deck = i;
                                        anim_hint = 1;
                                        to_deck = s;
                                        drag_card = savedCard;
                                        drag_deck = savedDeck;
                                        hint++;
                                        // # return first
                                        return 0;
                                    }else{
                                        count++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        drag_card = savedCard;
        drag_deck = savedDeck;
            
        // Returns the move count, or 0 when a hint was picked above.
        return count;
    }
    // # can drop dragged card on deck?
    public boolean canDropDragged(int dest_deck){
        // An empty column accepts any drag; otherwise the dragged cards are compared with the
        // destination's top card.
        if(cardsLanding.elementAt(dest_deck).size()>0){
        MGameCard dest = cardsLanding.elementAt(dest_deck).elementAt(cardsLanding.elementAt(dest_deck).size()-1);

        
        int index = 0;
        // Passes if any card from index drag_card up to the top ranks one below the destination
        // top, not only the first dragged card.
        for(MGameCard card : cardsLanding.elementAt(drag_deck)){
            if(index>=drag_card){
                if(canDropCardOnCard(card, dest))
                    return true;
            }
            index++;
        }
        return false;
        } else return true;
    }
    // # can place card on this card?
    public boolean canDropCardOnCard(MGameCard cd, MGameCard dest_card){
        // Compares rank only, colour ignored: a value-5 card fits on a value-6 card.
        if( cd.value == (dest_card.value-1) ){
            return true;
        }
        return false;
    }
    
    // # which card is dragged - used to calculate max dragged cards
    public int draggableCard(int deck, int xx, int yy){
        // Returns the start of the last ordered run at or above the touched card, counting only
        // from the first face-up card.
        int touched = touchedCard(deck, xx, yy);


        if(touched == -1){
            // Touches above the column are retried at deck_starty. The retry cannot recurse again,
            // because yy is then no longer below deck_starty.
            if(yy < deck_starty) return draggableCard(deck,xx,deck_starty);
            return touched;
        }
        
        int clandingsize = cardsLanding.elementAt(deck).size();
        // # for each card on deck
        for(int q=touched; q<clandingsize; q++){
            // # if not reversed - can be dragged, check
            MGameCard card = cardsLanding.elementAt(deck).elementAt(q);
            if(!card.reversed){
                int last_value = card.value;
                int last_colour = card.colour;
                
                // # find the start of the last ordered run
                for(int i=q+1; i<clandingsize; i++){
                    if(last_colour == cardsLanding.elementAt(deck).elementAt(i).colour &&
                            last_value == cardsLanding.elementAt(deck).elementAt(i).value+1){
                        last_value = cardsLanding.elementAt(deck).elementAt(i).value;
                    } else {
                        last_value = cardsLanding.elementAt(deck).elementAt(i).value;
                        last_colour = cardsLanding.elementAt(deck).elementAt(i).colour;
                        q=i;
                    }
                }
                return q;
            }
        }
        // -1 when every card from the touched index up is face down.
        return -1;
    }
    /**
     * True when every card above index card is the same colour as cd and exactly one rank lower
     * than the card beneath it; a top card alone is always movable.
     */
    public boolean canBeMoved(int deck, int card, MGameCard cd){
        int clandingsize = cardsLanding.elementAt(deck).size();
            int last_value = cd.value;
            int last_colour = cd.colour;
        for(int i=card+1; i<clandingsize; i++){
            if(last_colour != cardsLanding.elementAt(deck).elementAt(i).colour ||
                    last_value != cardsLanding.elementAt(deck).elementAt(i).value+1){
                return false;
            }
           last_value = cardsLanding.elementAt(deck).elementAt(i).value;
           last_colour = cardsLanding.elementAt(deck).elementAt(i).colour;
        }
        return true;
    }
    // # check touched card
    public int touchedCard(int deck, int x, int y){
        // Scans from the top card down, so the front-most overlapping card wins. Only y is tested;
        // the column comes from isInDeckSpaceX.
        for(int q=cardsLanding.elementAt(deck).size()-1; q>=0; q--){
            MGameCard card = cardsLanding.elementAt(deck).elementAt(q);
            if(y>=card.y && y<=card.y+cardhei){
                return q;
            }
        }
        return -1;
    }
    public int deckPosX(int deck){
        // With the defaults, deck 3 gives 25 + 300 + clef.
        return (int)(left_space + deck*deck_space+clef);
    }
    // # next card X
    public int deckNextX(int deck){
        // # no offset, just like deckPosX
        return deckPosX(deck);
    }
    // # next card Y
    public int deckNextY(int deck){
        // Sums the gaps below every card in the column, which gives the y for the next card. Five
        // face-down cards and one face-up card with the defaults: 20 + 25 + 25 = 70, plus ctop.
        int yy = 0;
        for(int i=0; i<cardsLanding.elementAt(deck).size(); i++){
            if(cardsLanding.elementAt(deck).elementAt(i).reversed)
                yy+=deck_jumpreverse;
            else
                yy+=deck_jumpnormal;
        }
        return (int)(yy+deck_starty+ctop);
    }
    
    // # check decJump
    public boolean checkNewDeckJump(){
        int max = 0, a;
        
        // Assumes exactly ten columns exist, as startGame creates.
        for(int i=0; i<10; i++){
            a = cardsLanding.elementAt(i).size();
            if(a > max) max = a;  
        }
        int old_deck_jump = deck_jumpnormal;

        // Longer columns get tighter face-up spacing: a longest column of 20 cards gives 30, and
        // one of 40 gives 15. At 1000 or more the value is left unchanged.
        if(max < 18){
            deck_jumpnormal = 35;
        } else if(max < 23){
            deck_jumpnormal = 30;
        } else if(max < 28){
            deck_jumpnormal = 25;
        } else if(max < 35){
            deck_jumpnormal = 20;
        } else if(max < 46){
            deck_jumpnormal = 15;
        } else if(max < 1000){
            deck_jumpnormal = 10;
        }
        
        // # changed
        if(deck_jumpnormal != old_deck_jump){
            // Re-lays every column with the new gap. anim_y is set too, because animCards finishes
            // by copying anim_y into y and would otherwise snap the card back.
            for(int i=0; i<10; i++){
                
                max = 0;
                for(MGameCard card : cardsLanding.elementAt(i)){
                    card.y = (int)(deck_starty+max+ctop);
                    card.anim_y = card.y;
                    if(card.reversed)
                        max+=deck_jumpreverse;
                    else
                        max+=deck_jumpnormal;
                }
            }
            return true;
        }
        
        return false;
    }
    
    // # check end deck - Spider Rules
    public void checkEndDeck(int deck){
        // Collects a complete run from the top of the column into cardsEndDecks and animates it to
        // the bottom-left of the screen.
        int cc = cardsLanding.elementAt(deck).size();
        int in_row = 0;
        MGameCard card;
        int last_colour = -1;
        int youngest = cc-1;
        
        // # is there 13 cards decreasing value (and same colour)?
        for(int i= cc-1; i>=0; i--){
            card = cardsLanding.elementAt(deck).elementAt(i);
            if(last_colour == -1) last_colour = card.colour;
            
            if(card.colour == last_colour && card.value == in_row){
                if(in_row == 12){
                    in_row++;
                    break;
                }
                in_row++;
                
                // # can't have reverse card 
                if(card.reversed) return;
            } else
                return;
        }
        
        // # 13 - it's okay
        if(in_row == 13){
            
            // Clearing undo stops an undo from restoring cards that are now in a completed pile.
            score += 100;
            got++;
            
            undo.clear();
            
            Vector<MGameCard> created_end_deck = new Vector<MGameCard>();
            int j=0;
            
            // # from top to bottom
            for(int i=youngest; i>=0; i--){
                card = cardsLanding.elementAt(deck).elementAt(i);
                
                // # move only 13 cards
                if(j==13){
                    card.anim_x = card.x;
                    card.anim_y = card.y;
                    card.anim_delay = 3*j;
                    card.anim_step = 0;
                    card.anim_steps = 3;
                    if(card.reversed)
                        card.anim_reverse = true;
                    else
                        card.anim_reverse = false;
                    break;
                }
                // Only the king (value 12, which is face up here) reaches this, so it lands face
                // down on the pile.
                if(card.value>=12){
                    if(card.reversed)
                        card.anim_reverse = false;
                    else
                        card.anim_reverse = true;
                }
                
                // Each completed pile sits 10 units further right: the third one (two already
                // stored) targets x = 30.
                card.anim_x = 10+10*cardsEndDecks.size();
                card.anim_y = (int)((screenhei - 10 - cardhei*scale) / scale);
                card.anim_delay = 3*j;
                card.anim_step = 0;
                card.anim_steps = 3;
                card.top = true;
                card.anim_top = true;
                created_end_deck.add(card);
                j++;
            }
            
            // Removes the same 13 cards from the top of the column.
            j=0;
            for(int i=youngest; i>=0; i--){
                cardsLanding.elementAt(deck).removeElementAt(i);
                j++;
                // # 13 is the last card, removing
                if(j == 13) break;
            }
            // j is 13 after removal and becomes 14 here, so frames grows by 3 + 42 = 45, covering
            // the last delay plus its steps.
            j++;
            
            
            cardsEndDecks.add(created_end_deck);
            boolean firstAnimation = (frames==0);
            frames += 3+j*3;
            if(firstAnimation)
                view.runAnimationTimer();
        }
    }
    
    // # deal 1 card to each deck
    public String dealCards(){
        // Beyond five deals this returns an empty string without dealing.
        if(++dealt > 5) return "";
        for(int i=0; i<10; i++){
            // Dealing is refused while any column is empty; the increment is taken back and
            // "empty" is returned.
            if (cardsLanding.elementAt(i).size()==0){
                dealt--;
                return "empty";
            }
        }

        undo.clear();
        
        // Deal 1 takes pile 4 and deal 5 takes pile 0.
        int index = 4-(dealt-1);
        
        int q=0;
        for(MGameCard card : cardsDecks.elementAt(index)){
            card.anim_reverse = true;
            card.anim_steps = 3;
            card.anim_step = 0;
            // The target is computed before the card is added, so it is the slot just below the
            // current top card.
            card.anim_x = deckNextX(q);
            card.anim_y = deckNextY(q);
            // Each card starts 3 frames after the previous one, following a 10-frame lead.
            card.anim_delay = 10+3*q;
            card.top = true;
            card.anim_top = false;
            cardsLanding.elementAt(q).add(card);
            // Each column is checked for a complete run right after it receives its card.
            checkEndDeck(q);
            q++;
        }
        
        boolean firstAnimation = (frames==0);
        // 53 frames cover the largest delay, 10 + 27 = 37, plus 3 steps, with margin.
        frames += 50+3;
        if(firstAnimation)
            view.runAnimationTimer();
        // The pile becomes empty rather than being removed, so 4-(dealt-1) stays a valid index on
        // later deals.
        cardsDecks.setElementAt(new Vector<MGameCard>(), index);
        
        return "OK";
    }
        
    // # animate one frame - anim_delay, anim_top, reversed
    public void animCards(){
        // Advances every card one frame: first the delay counts down, then the card moves a
        // 1/anim_steps share of its remaining distance on each step.
        for (MGameCard card : cards){
            if(card.anim_delay>0){
                card.anim_delay--;
            } else {
                if(card.anim_steps>0){
                    card.anim_step++;
                    // On the last step the card snaps to its target, flips if anim_reverse is set,
                    // and takes anim_top.
                    if(card.anim_step>=card.anim_steps){
                        card.anim_steps = 0;
                        if(card.anim_reverse){
                            card.reversed = !card.reversed;
                        }
                        card.top = card.anim_top;
                        card.x = card.anim_x;
                        card.y = card.anim_y;
                        continue;
                    }
                    // Because anim_steps stays fixed while the remaining distance shrinks, x = 0
                    // toward 90 over 3 steps goes 30, then 50, then snaps to 90.
                    float move_x = (1f/card.anim_steps)*(card.anim_x - card.x);
                    float move_y = (1f/card.anim_steps)*(card.anim_y - card.y);
                    
                    card.x += move_x;
                    card.y += move_y;
                }
            }
        }
    }
}
