/*
 * A custom View that draws a Spider Solitaire table from the shared MSolitaireSpider state and
 * turns touches into game actions. A press on the right-hand pane opens dialogs or toggles
 * options, a press on a pile starts a drag, moves make the dragged run follow the finger, and a
 * release either records an UndoStack entry and calls moveCards or animates the cards back.
 * Animation runs off a Handler that posts curTimer every 10 ms while state.frames is above zero;
 * the same tick also plays sounds queued in playFlick. start must run once with the screen size,
 * after theparent is set, before drawing or touch, because it sets the scale factors and loads
 * every bitmap and player.
 */
package ixbevik.solitairespiderhd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.Vector;

public class solitaireHDView extends View {

  public final Paint mPaint = new Paint();
  /**
   * Shared game model; start stores this view in state.view, and every method here reads and
   * writes its piles, score and animation counters.
   */
  public MSolitaireSpider state=new MSolitaireSpider();
  /**
   * Must be set before start or any touch; it is cast to SpiderSolitaireHD in curTimer, showInt
   * and loadInt.
   */
  public Activity theparent;
  /**
   * Three players of the same sound are used in turn, so a new flick can start while the previous
   * one is still playing.
   */
  private MediaPlayer[] mediaPlayer = new MediaPlayer[3];
  private String appstore="https://play.google.com/store/apps/developer?id=ExampleStudio";
  private String marketname="Google Play";
  int currentSound=0;
  /**
   * Each entry is a countdown in timer ticks: curTimer plays the sound when an entry reaches 0,
   * then lowers it to -1, and negative entries are left alone after that.
   */
  Vector<Integer> playFlick=new Vector<Integer>();
  /**
   * Touch position divided by state.scale, so hit tests compare against the 1280-wide reference
   * layout.
   */
  public float mx,my;
  public Bitmap mDeck, mBackground, mBackground2, mBackground3, mPane, mIxbevik1, mIxbevik2, mSoundOn, mSoundOff, mLeft, mRight;
  public ShapeDrawable mDrawable;  
 
  /**
   * One animation tick: it advances card animations, the hint blink and the frame budget, redraws,
   * and steps the sound countdowns. It reposts itself only while frames stays above zero, so
   * queued sounds advance only while some animation is running.
   */
  public Runnable curTimer=new Runnable() {
    public void run() {
	  // While the activity is hidden, the tick reschedules itself without changing any state, so
	  // the animation picks up where it stopped when the activity is visible again.
	  if(!((SpiderSolitaireHD)theparent).isActivityVisible){runAnimationTimer();return;}
      state.animCards();
      // When anim_hint runs out, from_deck is set to -1, which ends the red and yellow hint tint
      // in drawCard.
      if (state.anim_hint>0) state.anim_hint--;else state.from_deck=-1;
      if (state.frames>0) state.frames--;
      // moveCards adds 3 frames per move, so one move lasts about three ticks, roughly 30 ms plus
      // drawing time.
      if (state.frames>0)  runAnimationTimer();

      invalidate();
      int max=playFlick.size();
      for(int i=0;i<max;i++){
        if(playFlick.elementAt(i)==0) playFlickNow();
        if(playFlick.elementAt(i)>=0) playFlick.set(i,  (playFlick.elementAt(i)-1));}
    }
  };

  public Handler animHandler=new Handler();

  public solitaireHDView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  /**
   * Removing the pending tick first keeps at most one tick queued, so repeated calls do not speed
   * up the animation.
   */
  public void runAnimationTimer() {
	 animHandler.removeCallbacks(curTimer);
	 animHandler.postDelayed(curTimer, 10);
  }
  
  /**
   * Undo: pops the last move, charges 2 points (never below zero) and moves the cards back. If the
   * original move revealed a face-down card, that card is turned face down again before the cards
   * are laid back on it.
   */
  public void onBackPressed(){
    if (state.undo.empty()==false && state.undo.size()>0){
      state.score-=2;if (state.score<0) state.score=0;
      UndoStack move=state.undo.pop();
      int size;
      if(move.reverse==true){
        size=state.cardsLanding.elementAt(move.deckTo).size();
        state.cardsLanding.elementAt(move.deckTo).elementAt(size-1).reversed=true;}
          // The stored entry already has the piles swapped, so this moves the cards from the pile
          // they were dropped on back to the pile they came from.
          if (move.count>0) moveCards(move.deckTo,move.deckFrom,move.count);
    }
  }
  
  /**
   * Moves the top howmany cards of deckFrom onto deckTo and animates each one to its new slot. It
   * checks for a completed suit, turns the newly exposed card of deckFrom face up, and keeps the
   * animation timer running.
   */
  public void moveCards(int deckTo,int deckFrom,int howmany){
    playFlickOnTime(0);
    // Index of the first moved card; for example, with 7 cards in deckFrom and howmany 3, start is
    // 4 and the cards at 4, 5 and 6 move.
    int start=state.cardsLanding.elementAt(deckFrom).size()-howmany;
    int gotNumUp=-1; //if Ace moved
    int id=0;
    for (MGameCard mygc : state.cardsLanding.elementAt(deckFrom)){
      if (id>=start){ //if selected
        mygc.anim_reverse = false;
        mygc.anim_steps=3;mygc.anim_step=0;
        mygc.anim_x=state.deckPosX(deckTo);
        // deckNextY is read before each card is added to deckTo, so successive cards aim at
        // successive slots down the pile.
        mygc.anim_y=state.deckNextY(deckTo);
        mygc.anim_delay=0;
        mygc.anim_top=false;
        state.cardsLanding.elementAt(deckTo).add(mygc);
        // Ends holding the value of the last card moved, which is the new top of deckTo.
        gotNumUp=mygc.value;
      }
      id++;
    }
    
    //erase this not needed anymore cards
    int max=state.cardsLanding.elementAt(deckFrom).size();
    // Always removes at index start, because each removal shifts the later cards down; with size 7
    // and start 4 this removes three times at index 4.
    for(int i=start;i<max;i++) {state.cardsLanding.elementAt(deckFrom).removeElementAt(start);}
    //setting animation timer if not set already
    boolean call=(state.frames==0);state.frames+=3;
    if (call){ runAnimationTimer(); }
    //check if completed deck
    if (gotNumUp==0){ int ileWas=state.got;
      state.checkEndDeck(deckTo);
          // Ten flicks spaced 4 ticks apart, the first one on the next tick.
          if(ileWas!=state.got){ playFlickOnTime(0);playFlickOnTime(4);playFlickOnTime(8);playFlickOnTime(12);playFlickOnTime(16);playFlickOnTime(20);playFlickOnTime(24);playFlickOnTime(28);playFlickOnTime(32);playFlickOnTime(36);}
          int ileTeraz=state.got;
          // Counts the finished game; the stored reviewQuestion counter decides between the store
          // dialog and a plain toast.
          if(state.got>=8){
            SharedPreferences settings = theparent.getPreferences(Context.MODE_PRIVATE);
            state.reviewQuestion=settings.getInt("reviewQuestion", 0);
            // The dialog appears only when the counter is 1 or 6. Trace: counter 0 gives a toast
            // and becomes 1, the next win shows the dialog and makes it 2, and so on; the toast
            // branch wraps 35 back to 0, so the cycle repeats every 35 wins.
            if(state.reviewQuestion==1||state.reviewQuestion==6){
                AlertDialog.Builder builder = new AlertDialog.Builder(theparent);
                builder.setMessage(theparent.getResources().getString(R.string.Congratulations)).setCancelable(false).setPositiveButton(theparent.getResources().getString(R.string.OKBringMe)+marketname, new DialogInterface.OnClickListener() {
                      public void onClick(final DialogInterface dialog, final int id) {
                          // Opens the developer's store page with ACTION_VIEW on the appstore
                          // address.
                          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appstore));
                          theparent.startActivity(intent);
                                }
                    }).setNegativeButton(theparent.getResources().getString(R.string.NoThanks), new DialogInterface.OnClickListener() {
                      public void onClick(final DialogInterface dialog, final int id) {
                          dialog.cancel();
                      }
                    });
                final AlertDialog alert = builder.create();
                alert.show();
                state.reviewQuestion++;                         
                  SharedPreferences.Editor editor = theparent.getPreferences(Context.MODE_PRIVATE).edit();
                  editor.putInt("reviewQuestion", state.reviewQuestion);
                  editor.commit();


            }
            else{
		              Toast toast=Toast.makeText(theparent.getApplicationContext(),
		                       theparent.getResources().getString(R.string.Congratulations),
		            	Toast.LENGTH_SHORT);
		              toast.show();
                  state.reviewQuestion++;
                  if(state.reviewQuestion==35)state.reviewQuestion=0;
                  SharedPreferences.Editor editor = theparent.getPreferences(Context.MODE_PRIVATE).edit();
                  editor.putInt("reviewQuestion", state.reviewQuestion);
                  editor.commit();
            
            }           
          }       
    }

    // Turns the newly exposed card of the source pile face up; the drop code sets
    // UndoStack.reverse so that undo can turn it face down again.
    if (state.cardsLanding.elementAt(deckFrom).size()>0) {state.cardsLanding.elementAt(deckFrom).elementAt(state.cardsLanding.elementAt(deckFrom).size()-1).reversed=false;}
    state.checkNewDeckJump();
  }
  
  /**
   * Plays the next player in turn, only when sound is on; the index wraps after 2 to match the
   * three players made in start.
   */
  private void playFlickNow(){
    if(state.soundon){
	  if(currentSound>=mediaPlayer.length)currentSound=0;
	  if(mediaPlayer.length==0)return;
        mediaPlayer[currentSound].start();
        currentSound++;if(currentSound>2)currentSound=0;
      }
  }
  
  /**
   * Reused on every draw so onDraw does not allocate a new Paint or rectangle each frame.
   */
  Paint paint=new Paint();
  Rect r=new Rect ();
  RectF f=new RectF();
  /**
   * LightingColorFilter multiplies each pixel by the colour and then adds the second value, so
   * fil1 keeps only red (hint source card) and fil2 keeps red and green (hint target pile).
   */
  LightingColorFilter fil1=new LightingColorFilter(0xFFFF0000, 1); 
  LightingColorFilter fil2=new LightingColorFilter(0xFFFFFF00, 1); 
  
  /**
   * Asks the activity to show an ad after a new game or restart, but only when firstTime is false.
   */
  public void showInt()
  {
    if(!firstTime)
    {
        if(theparent!=null)((SpiderSolitaireHD)theparent).showAds();
    }
  }
  public void loadInt()
  {
    if(theparent!=null)((SpiderSolitaireHD)theparent).loadAds();
  }
  
  /**
   * wait is counted in curTimer ticks of about 10 ms; 0 plays on the next tick.
   */
  private void playFlickOnTime(int wait){
    playFlick.add(wait);
  }
  
    /**
     * Difficulty dialog: Easy, Medium and Hard call state.newGame with 1, 2 and 4, then showInt.
     */
    public void askTypeOfGame(){
        AlertDialog.Builder builder = new AlertDialog.Builder(theparent);
        builder.setMessage(theparent.getResources().getString(R.string.SelectDifficulty)).setCancelable(false).setPositiveButton(theparent.getResources().getString(R.string.Easy), new DialogInterface.OnClickListener() {
              public void onClick(final DialogInterface dialog, final int id) {
                state.newGame(1);
                showInt();
                        }
            }).setNeutralButton(theparent.getResources().getString(R.string.Medium), new DialogInterface.OnClickListener() {
              public void onClick(final DialogInterface dialog, final int id) {
                state.newGame(2);
                showInt();
              }
            }).setNegativeButton(theparent.getResources().getString(R.string.Hard), new DialogInterface.OnClickListener() {
              public void onClick(final DialogInterface dialog, final int id) {
                state.newGame(4);
                showInt();
              }
          });
        final AlertDialog alert = builder.create();
        alert.show();
    }
  
  /**
   * All touch handling is skipped while frames is above zero, so no drag or button can start
   * during an animation. The pane tests run in order and the first match wins. For example, the
   * fullscreen toggle covers x 1030 to 1130 inside rows 430 to 492, so the Exit test (x above
   * 1080) only catches presses beyond 1130.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // myr is scaled with scaley because the pane is laid out vertically in scaley units, while my
    // uses scale like the card area.
    mx=event.getX()/state.scale;my=event.getY()/state.scale;float myr=event.getY()/state.scaley;
    //the side pane is shifted to the right in fullscreen mode
    float jumpx=state.fullscreen?188:0;
    
	int action = event.getAction();
    
	if(state.frames<=0){
    if (action==MotionEvent.ACTION_DOWN){
      // Both tests mix reference units (mx, myr) with raw pixels (event.getY() against screenhei).
      if(mx>1030+jumpx&&myr<50||mx<150&&event.getY()>(state.screenhei-60)){
        //touches in these corners are ignored
      }
      else
      if(mx>1030&&event.getY()>(state.screenhei-state.cardhei*state.scale-75*state.scale)){
        int ileBylo=state.got;
        String dealtString = state.dealCards();
        // A dealt result queues ten flicks 4 ticks apart, starting 10 ticks later. Any other
        // result shows the RemoveAllEmpty toast instead.
        if( dealtString=="OK" || dealtString==""){
		  loadInt();
          playFlickOnTime(10);playFlickOnTime(14);playFlickOnTime(18);playFlickOnTime(22);playFlickOnTime(26);playFlickOnTime(30);playFlickOnTime(34);playFlickOnTime(38);playFlickOnTime(42);playFlickOnTime(46);
		}
		else{	  
          Toast toast=Toast.makeText(theparent.getApplicationContext(),
                                      theparent.getResources().getString(R.string.RemoveAllEmpty),
                                     Toast.LENGTH_SHORT);
           toast.show();
        }
        int ileTeraz=state.got;
      }
      else
      if(mx>1030+jumpx&&mx<1130+jumpx&&myr>430&&myr<492){
        // Fullscreen moves the table origin by 90 and 10 and shifts every landing and back card by
        // the same amount; toggling back subtracts it, so two toggles restore all positions.
        state.fullscreen = !state.fullscreen;
        if(state.fullscreen){
          state.clef=90;state.ctop=10;for(Vector<MGameCard> pile : state.cardsLanding) if (pile.size()>0) for(MGameCard card : pile) {card.x+=90;card.y+=10;}
          for(MGameCard card : state.cardsBacks) {card.x+=90;card.y+=10;}
        }else{state.clef=0;state.ctop=0;
          for(Vector<MGameCard> pile : state.cardsLanding) if (pile.size()>0) for(MGameCard card : pile) {card.x-=90;card.y-=10;}
          for(MGameCard card : state.cardsBacks) {card.x-=90;card.y-=10;}
        }
        invalidate();
      }
      else
      if(mx>1080+jumpx&&myr>430&&myr<492){
        AlertDialog.Builder builder = new AlertDialog.Builder(theparent);
        builder.setMessage(theparent.getResources().getString(R.string.SureEndGame)).setCancelable(false).setPositiveButton(theparent.getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
              public void onClick(final DialogInterface dialog, final int id) {
                theparent.finish();
                        }
            }).setNegativeButton(theparent.getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
              public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
              }
            });
        final AlertDialog alert = builder.create();
        alert.show();      
      }
      else
      if(mx>1030+jumpx &&myr>356&&myr<418){
        state.soundon=!state.soundon; invalidate();
      }
      else
      if(mx>1030+jumpx &&myr>282&&myr<344){
        // Redraw shows the hint, which drawCard blinks through from_deck, from_card and to_deck.
        state.showHint(false,state.showHint(true,0)); invalidate();
      }
      else
      if(mx>1030+jumpx &&myr>208&&myr<271){
        // Cycles 0, then 2, then 1, then back to 0, and saves the choice under "background".
        // onDraw maps 0, 1 and 2 to the three background bitmaps.
        if (state.background==0) state.background=2;else if (state.background==2) state.background=1;else state.background=0;
        SharedPreferences.Editor editor = theparent.getPreferences(Context.MODE_PRIVATE).edit();
        editor.putInt("background", state.background);
        editor.commit();
        invalidate();
      }
      else
      if(mx>1030+jumpx &&myr>135&&myr<197){
      // Asks for confirmation only while a game is running; after all 8 sequences are done it goes
      // straight to the difficulty dialog.
      if(state.got!=8){
            AlertDialog.Builder builder = new AlertDialog.Builder(theparent);
            builder.setMessage(theparent.getResources().getString(R.string.SureNewGame)).setCancelable(false).setPositiveButton(theparent.getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                  public void onClick(final DialogInterface dialog, final int id) {
                    askTypeOfGame();
                            }
                      }).setNegativeButton(theparent.getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                  public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                  }
                });
            final AlertDialog alert = builder.create();
            alert.show();
          }else{
            askTypeOfGame();
          }
      }
      else
      if(mx>1030+jumpx &&myr>62&&myr<125){
      // Same rule as New game; a finished game restarts at once and does not call showInt.
      if(state.got!=8){
            AlertDialog.Builder builder = new AlertDialog.Builder(theparent);
            builder.setMessage(theparent.getResources().getString(R.string.AreRestart)).setCancelable(false).setPositiveButton(theparent.getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                  public void onClick(final DialogInterface dialog, final int id) {
                    state.restartGame();
                    showInt();
                            }
                      }).setNegativeButton(theparent.getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                  public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                  }
                });
            final AlertDialog alert = builder.create();
            alert.show();
          }else  state.restartGame();
      }
      else{
        //Normal press
        int deck=state.isInDeckSpaceX((int)mx);
        if(deck!=-1){
          //click on a deck: start dragging
          int click_y_card=state.draggableCard(deck,(int)mx,(int)my);
          if(click_y_card!=-1){
              state.status="dragging";
              state.drag_deck=deck;
              state.drag_card=click_y_card;
              int id=0;
            for (MGameCard mygc : state.cardsLanding.elementAt(state.drag_deck)){
                  if (id>=state.drag_card){ //if selected
                    mygc.drag_x=mygc.x;mygc.drag_y=mygc.y;mygc.top=true;
                  }
                id++;
                }
              invalidate();
          }
        
        }
      
      }
    }else if (action==MotionEvent.ACTION_MOVE){
      // The run follows the finger with its first card centred under it, and each later card sits
      // deck_jumpnormal lower; the third card of the run sits 2 steps down.
      if(state.status=="dragging"){
        int id=0;
        for (MGameCard mygc : state.cardsLanding.elementAt(state.drag_deck)) if (id>=state.drag_card){ //if selected
          mygc.x=(int)(mx-state.cardwid/2.0f); mygc.y=(int)(my-state.cardhei/2.0f)+(id-state.drag_card)*state.deck_jumpnormal;
          id++;
        }else id++;
      invalidate();
      }
    
    }else if (action==MotionEvent.ACTION_UP){
      // Tries three drop points: the finger x, then half a card to the right, then half a card to
      // the left. The last one is only picked here and is checked by the combined test below.
      // Comparing with drag_deck keeps a run from being dropped on its own pile.
      if(state.status=="dragging"){
        int deck=state.isInDeckSpaceX((int)mx);
        boolean ok=false;
        if(deck!=state.drag_deck&&deck!=-1){
          if(state.canDropDragged(deck)) ok=true;
        }
        if (ok == false){
          deck=state.isInDeckSpaceX((int)mx+state.cardwid/2);
          if(deck!=state.drag_deck&&deck!=-1){ //remember not to move card to the same deck
            if(state.canDropDragged(deck)) ok=true;
          }
        }
        if (ok == false){
          deck=state.isInDeckSpaceX((int)mx-state.cardwid/2);
        }
      
        if(deck!=state.drag_deck&&deck!=-1 && state.canDropDragged(deck)){
          // Each successful move costs 2 points, never below zero, the same as an undo.
          state.score-=2;if (state.score<0) state.score=0;
          
          //history: move cards from deck to state.drag_deck
          
          //Card on which will move dragged card(s)
          boolean reverse=false;if (state.drag_card-1>=0) if (state.cardsLanding.elementAt(state.drag_deck).elementAt(state.drag_card-1).reversed==true) reverse=true;
          
          // Counts the cards that really move. Onto a non-empty pile, cards are tried from
          // drag_card until one fits on the destination top, and from then on all cards count.
          // Example: run at indices 4 to 6 where card 4 does not fit but card 5 does gives count
          // 2, and reverse is cleared because the exposed card 4 is face up. Onto an empty pile,
          // every dragged card counts.
          int count=0; //how many cards moved
          int id=0; boolean selected=false;
            for (MGameCard mygc : state.cardsLanding.elementAt(state.drag_deck)){
            
              if(id>=state.drag_card){
                if(selected==false&&state.cardsLanding.elementAt(deck).size()>0){
                  MGameCard destTop=state.cardsLanding.elementAt(deck).elementAt(state.cardsLanding.elementAt(deck).size()-1);
                  if(state.canDropCardOnCard(mygc,destTop)) {count++;selected=true;}
                  else reverse=false;
                }
                else{ count++;selected=true;}
              }
              
              id++;
            }
          
          // Stored with the piles swapped, so onBackPressed's moveCards(deckTo, deckFrom, count)
          // carries the cards back.
          UndoStack undom=new UndoStack();
          undom.deckFrom=deck;
          undom.deckTo=state.drag_deck;
          undom.count=count;
          undom.reverse=reverse;
          state.undo.push(undom);
          
          //now move count cards from state.drag_deck to deck
          moveCards(deck,state.drag_deck,count);
          //end moving
          
          id=0;
            // After the move, drag_deck still holds any dragged cards that did not fit, and they
            // animate back to their start positions.
            for (MGameCard mygc : state.cardsLanding.elementAt(state.drag_deck)){
            if (id>=state.drag_card){
              mygc.anim_reverse=false;
              mygc.anim_steps=3;mygc.anim_step=0;
              mygc.anim_x=mygc.drag_x;mygc.anim_y=mygc.drag_y;mygc.anim_delay=0;
              mygc.anim_top=false;
              }
              id++;
            }
        }else{
          //else put cards back
          int id=0;
            for (MGameCard mygc : state.cardsLanding.elementAt(state.drag_deck)){
            if (id>=state.drag_card){
              mygc.anim_reverse=false;
              mygc.anim_steps=3;mygc.anim_step=0;
              mygc.anim_x=mygc.drag_x;mygc.anim_y=mygc.drag_y;mygc.anim_delay=0;
              mygc.anim_top=false;
              if(id==state.drag_card) playFlickOnTime(2);
              }
              id++;
            }
          boolean call = (state.frames==0);state.frames+=3;
          if (call){ runAnimationTimer(); }
        }
        state.status="playing"; invalidate();
      }
    
    }
	}
    // Always reports the event as handled so the view keeps getting the move and up events of the
    // same gesture.
    return true;
    }

  /**
   * During the hint, anim_hint%10<5 blinks the tint for 5 ticks on and 5 off. The source card is
   * tinted red and every card in the target pile yellow; any other card is drawn plainly.
   */
  public void drawCard(int decki, int cardi, MGameCard mygc, Canvas canvas){
    if (state.from_deck!=-1 && state.from_card==cardi &&  state.from_deck==decki && state.anim_hint%10<5){
      paint.setColorFilter(fil1);
      state.drawCard(mygc.x,mygc.y,mygc,canvas,mDeck,paint);
      paint.setColorFilter(null);
    }else
    if (state.from_deck!=-1 && state.to_deck==decki && state.anim_hint%10<5){
      paint.setColorFilter(fil2);
      state.drawCard(mygc.x,mygc.y,mygc,canvas,mDeck,paint);
      paint.setColorFilter(null);
    }else
    state.drawCard(mygc.x,mygc.y,mygc,canvas,mDeck);

  }
  
  int szer;
  int frame=0; float random=-1;
  boolean firstTime=true;
  @Override
  public void onDraw(final Canvas canvas) {
    super.onDraw(canvas);
    paint.setFilterBitmap(true);
    // Background 0 is drawn 200 reference rows higher than the others.
    if(state.background==0){canvas.drawBitmap(mBackground, 0, -200*state.scaley, null);}
    else if(state.background==1) canvas.drawBitmap(mBackground2, 0, 0, null);
    else canvas.drawBitmap(mBackground3, 0, 0, null);
    
    int pwid=mPane.getWidth(); int phei=mPane.getHeight();
    // In fullscreen the pane is pushed 185 scaled units right, so part of it falls outside the
    // screen.
    float jump=0;if(state.fullscreen) jump=185*state.scale;
    r.set(0,0,pwid,phei);
    f.set(state.screenwid-pwid+jump,0,state.screenwid+jump,phei);
    canvas.drawBitmap(mPane, r, f, paint);
    
    paint.setAntiAlias(true);
    paint.setTextSize(25*state.scaley);
	String cap1=theparent.getResources().getString(R.string.Restart);
	String cap2=theparent.getResources().getString(R.string.NewGame);
	String cap3=theparent.getResources().getString(R.string.Background);
	String cap4=theparent.getResources().getString(R.string.Hint);	

    canvas.drawText(cap1,state.screenwid+jump-225*state.scale+55*state.scale, state.scaley*40+70*state.scaley, paint);
    canvas.drawText(cap2, state.screenwid+jump-225*state.scale+55*state.scale, state.scaley*40+144*state.scaley, paint);
    canvas.drawText(cap3, state.screenwid+jump-225*state.scale+55*state.scale, state.scaley*40+218*state.scaley, paint);
    canvas.drawText(cap4, state.screenwid+jump-225*state.scale+55*state.scale, state.scaley*40+292*state.scaley, paint);
    
    if (state.soundon) {
		canvas.drawText(theparent.getResources().getString(R.string.SoundOn), state.screenwid+jump-225*state.scale+55*state.scale, 30*state.scaley+state.scaley*366, paint);
		canvas.drawBitmap(mSoundOn, state.screenwid+jump-225*state.scale-5*state.scale,366*state.scaley-1*state.scaley,paint);
	}else {
		canvas.drawText(theparent.getResources().getString(R.string.SoundOff), state.screenwid+jump-225*state.scale+55*state.scale, 30*state.scaley+state.scaley*366, paint);
		canvas.drawBitmap(mSoundOff, state.screenwid+jump-225*state.scale-5*state.scale,366*state.scaley-1*state.scaley,paint);
	}
	canvas.drawText(theparent.getResources().getString(R.string.Exit), state.screenwid+jump-225*state.scale+90*state.scale,440*state.scaley+30*state.scaley, paint);
    // The arrow bitmap shows the toggle's direction: mRight while windowed, mLeft in fullscreen.
    if(!state.fullscreen) canvas.drawBitmap(mRight, jump+state.screenwid-225*state.scale-1*state.scale,440*state.scaley+10*state.scaley,paint);
    else canvas.drawBitmap(mLeft, jump+state.screenwid-225*state.scale-1*state.scale,440*state.scaley+10*state.scaley,paint);
    
    if(state.cardsBacks.isEmpty()==false)
    for (MGameCard mygc : state.cardsBacks){
      if(mygc.top==false)
        state.drawCard(mygc.x,mygc.y,mygc,canvas,mDeck);
    }
    
    if(state.cardsLanding.isEmpty()==false)
    for (int decki=0;decki<10;decki++){
      int cardi=0;
      for (MGameCard mygc : state.cardsLanding.elementAt(decki)){
        if(mygc.top==false)
          drawCard(decki,cardi,mygc,canvas);
        cardi++;
      }
    }
    if(state.cardsDecks.isEmpty()==false)
    for (int i = 0; i < 5; i++){
      if(state.cardsDecks.size()>i)
      for (MGameCard mygc : state.cardsDecks.elementAt(i)){
        state.drawCard(mygc.x,mygc.y,mygc,canvas,mDeck);
      }
    }
    
    if(state.cardsLanding.isEmpty()==false)
    for (int decki=0;decki<10;decki++){
      int cardi=0;
      for (MGameCard mygc : state.cardsLanding.elementAt(decki)){
        if(mygc.top==true)
          drawCard(decki,cardi,mygc,canvas);
        cardi++;
      }
    }
    if(state.cardsEndDecks.isEmpty()==false){
      int size=state.cardsEndDecks.size();
      for(int i=0;i<size;i++){
        for (MGameCard mygc : state.cardsEndDecks.elementAt(i))if(mygc.top==true) state.drawCard(mygc.x,mygc.y,mygc,canvas,mDeck);
      }
  }
    paint.setTextSize(25*state.scaley);
    String scoreText=theparent.getResources().getString(R.string.Points)+" " +state.score;
    // At a score of exactly 500 the points text is replaced by the undo hint.
    if(state.score==500) {
      frame++;
      if(random==-1||frame%100==0) 
        random=(float)Math.random();
        scoreText="Use back button for undo";
    }
    // Centres the text horizontally at 700 reference rows; the white copy one pixel right and down
    // acts as a shadow behind the black text.
    szer=(int)paint.measureText(scoreText, 0, scoreText.length());
    paint.setColor(Color.WHITE);
    canvas.drawText(scoreText,state.screenwid/2-szer/2+1,800*state.scaley-100*state.scaley+1,paint);
    paint.setColor(Color.BLACK);
    canvas.drawText(scoreText,state.screenwid/2-szer/2,800*state.scaley-100*state.scaley,paint);
  }
  
  

    /**
     * Runs only when the firstTime argument is true; that argument hides the field of the same
     * name. Because cardwid and cardhei are multiplied in place, it must run only once. Scale
     * comes from a 1280x800 reference, so a 1920x1200 screen gives scale 1.5 and scaley 1.5.
     */
    public void start(int w, int h, boolean firstTime)
    {
        if(firstTime==false)return;
		state.view=this;
	    state.screenwid=w;
	    state.screenhei=h;
	    state.scale=(float)state.screenwid/1280;
        state.scaley=(float)state.screenhei/800;
        // Three players of one sound, used in turn by playFlickNow.
        for (int x=0;x<mediaPlayer.length;x++) mediaPlayer[x]=MediaPlayer.create(theparent,R.raw.flick1);
        mDrawable = new ShapeDrawable(new RectShape()); mDrawable.getPaint().setColor(0xff74AC23);
        mDrawable.setBounds(10, 10, 310, 60);
        BitmapFactory.Options mOptions = new BitmapFactory.Options();
        mOptions.inTempStorage = new byte[16*1024];
        mOptions.inJustDecodeBounds=false;
        mOptions.inDither=false;
        mOptions.inSampleSize=1;
        // inScaled false keeps the decoded bitmaps at their pixel size, so the only resizing is
        // the explicit scaling below.
        mOptions.inScaled=false;
        mOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;
        mDeck =  BitmapFactory.decodeResource(getResources(),R.drawable.ddd3, mOptions);
        mBackground =  BitmapFactory.decodeResource(getResources(),R.drawable.tlo1, mOptions);
        mBackground2 =  BitmapFactory.decodeResource(getResources(),R.drawable.rdark, mOptions);
        mBackground3 =  BitmapFactory.decodeResource(getResources(),R.drawable.tloblack, mOptions);
        mPane =  BitmapFactory.decodeResource(getResources(),R.drawable.pane3, mOptions);
        mIxbevik1 =  BitmapFactory.decodeResource(getResources(),R.drawable.memoryowllogo, mOptions);
        mIxbevik2 =  BitmapFactory.decodeResource(getResources(),R.drawable.magorygreen, mOptions);
        mSoundOn =  BitmapFactory.decodeResource(getResources(),R.drawable.soundon, mOptions);
        mSoundOff =  BitmapFactory.decodeResource(getResources(),R.drawable.soundoff, mOptions);
        mRight =  BitmapFactory.decodeResource(getResources(),R.drawable.right, mOptions);
        mLeft =  BitmapFactory.decodeResource(getResources(),R.drawable.left, mOptions);
        DisplayMetrics metrics = new DisplayMetrics();
        theparent.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDeck.setDensity(metrics.densityDpi);
        mBackground.setDensity(metrics.densityDpi);
        mBackground2.setDensity(metrics.densityDpi);
        mBackground3.setDensity(metrics.densityDpi);
        mPane.setDensity(metrics.densityDpi);
        mIxbevik1.setDensity(metrics.densityDpi);
        mIxbevik2.setDensity(metrics.densityDpi);
        mSoundOn.setDensity(metrics.densityDpi);
        mSoundOff.setDensity(metrics.densityDpi);
        mRight.setDensity(metrics.densityDpi);
        mLeft.setDensity(metrics.densityDpi);
        
          //scale cards:
          state.cardwid=Math.round(state.cardwid*state.cardscale);
          state.cardhei=Math.round(state.cardhei*state.cardscale);
          // The card sheet always uses the horizontal scale times cardscale, so card proportions
          // stay fixed even when scale and scaley differ.
          mDeck = Bitmap.createScaledBitmap(mDeck, Math.round(mDeck.getWidth()*state.scale*state.cardscale), Math.round(mDeck.getHeight()*state.scale*state.cardscale), true);
            // Backgrounds and pane stretch to scale by scaley to fill the screen, while icons
            // scale by scale in both directions to keep their shape.
            if(state.scale!=1.0||state.scaley!=1.0){ 
              mBackground = Bitmap.createScaledBitmap(mBackground, ((int)(mBackground.getWidth()*state.scale)), ((int)(mBackground.getHeight()*state.scaley)),  true);
              mBackground2 = Bitmap.createScaledBitmap(mBackground2, ((int)(mBackground2.getWidth()*state.scale)), ((int)(mBackground2.getHeight()*state.scaley)),  true);
              mBackground3 = Bitmap.createScaledBitmap(mBackground3, ((int)(mBackground3.getWidth()*state.scale)), ((int)(mBackground3.getHeight()*state.scaley)),  true);
              mPane = Bitmap.createScaledBitmap(mPane, ((int)(mPane.getWidth()*state.scale)), ((int)(mPane.getHeight()*state.scaley)),  true);
              mIxbevik1 = Bitmap.createScaledBitmap(mIxbevik1, ((int)(mIxbevik1.getWidth()*state.scale)), ((int)(mIxbevik1.getHeight()*state.scale)),  true);
              mIxbevik2 = Bitmap.createScaledBitmap(mIxbevik2, ((int)(mIxbevik2.getWidth()*state.scale)), ((int)(mIxbevik2.getHeight()*state.scale)),  true);
              mSoundOn = Bitmap.createScaledBitmap(mSoundOn, ((int)(mSoundOn.getWidth()*state.scale)), ((int)(mSoundOn.getHeight()*state.scale)),  true);
              mSoundOff = Bitmap.createScaledBitmap(mSoundOff, ((int)(mSoundOff.getWidth()*state.scale)), ((int)(mSoundOff.getHeight()*state.scale)),  true);
              mRight = Bitmap.createScaledBitmap(mRight, ((int)(mRight.getWidth()*state.scale)), ((int)(mRight.getHeight()*state.scale)),  true);
              mLeft = Bitmap.createScaledBitmap(mLeft, ((int)(mLeft.getWidth()*state.scale)), ((int)(mLeft.getHeight()*state.scale)),  true);
            }
        state.startGame(true);
        
    }

  /** The players made in start are released when the activity takes the view away. */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    for (int x=0;x<mediaPlayer.length;x++) if(mediaPlayer[x]!=null) mediaPlayer[x].release();
  }
    
}
