/*
 * Runs a card game in one activity: a menu with difficulty and speed spinners, then a game board.
 * startGame builds a Game, deals the 52-card deck round-robin, gives the computers a strategy and
 * a number of swapCards calls chosen by difficulty, and looks up the board views. Each move goes
 * playStep → game.playStep → showTurn → renderTable, and while a computer is to move renderTable
 * posts the next playStep on `handler` after turnDelay. The chain stops on the human's turn or
 * once the status line contains "LORRARIX", and returnToMenu clears `handler` so no stale step
 * reaches a later game. Screen names and events go to a tracker that is created lazily and then
 * reused.
 */
package org.lorrarix.android;

import a.a.a.a.a.ac;
import a.a.a.a.a.q;
import a.a.a.a.a.r;
import a.a.a.a.a.w;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import org.lorrarix.android.exceptions.DeckSizeException;
import org.lorrarix.android.game.Card;
import org.lorrarix.android.game.Game;
import org.lorrarix.android.game.Pile;
import org.lorrarix.android.game.Player;

public class MainActivity extends Activity {

	/**
	 * Built in startGame with right margins of 0, 2 and 1 pixels for the three variants.
	 */
	LinearLayout.LayoutParams cardParams;
	LinearLayout.LayoutParams cardParamsSpaced ;
	LinearLayout.LayoutParams cardParamsTight;

	// handler used for delaying the next step
	Handler handler;  
	Handler backupHandler;
	// view passed to the last playStep, reused by the automatic steps
	// that are posted with a delay
	View pendingView;
	// screen shown before a dialog, restored when the dialog closes
	String screenName;
	/**
	 * Set by onCreateOptionsMenu and null before that, which is why hideGameMenuItems and
	 * showGameMenuItems check it.
	 */
	private Menu menu;
	/**
	 * Null until the first startGame; showTurn, renderTable and the dialogs that step the game
	 * dereference it, so they may run only after a game has started.
	 */
	Game game;
	/**
	 * Read only when getTracker first builds the tracker; its negation is the dry-run flag, so
	 * later changes have no effect on the cached tracker.
	 */
	boolean analyticsEnabled = true; 
	// Default Tracker
	ac tracker = null;

	// users pick how long between turns
	int turnDelay = 1000;

	/**
	 * Board views are looked up in startGame, so they stay null while only the menu has been
	 * shown; the menu views are looked up in onCreate.
	 */
	TextView turnNote = null;
	TextView noteLabel = null;
	TextView hintLabel = null;
	LinearLayout cardsLayout = null;
	LinearLayout pileLayout = null;
	TextView statusMessage = null;
	LinearLayout gameArea = null;
	RelativeLayout wholeLayout = null;
	ScrollView menuScroll = null;
	Button nextButton = null;
	Button sortButton = null;
	TextView titleUrl = null;
	LinearLayout lorrarixLayout = null;
	TextView titleNote = null;
	ImageView titleImage = null;
	/**
	 * renderTable fills these labels and images in slot order, one slot per computer player.
	 */
	TextView computer1CardsLabel = null;
	TextView computer2CardsLabel = null;
	TextView computer3CardsLabel = null;
	TextView computer4CardsLabel = null;
	TextView computer5CardsLabel = null;
	ImageView computer1CardsImage = null;
	ImageView computer2CardsImage = null;
	ImageView computer3CardsImage = null;
	ImageView computer4CardsImage = null;
	ImageView computer5CardsImage = null;
	Spinner difficultySpinner = null;
	TextView difficultyLabel = null;
	// Set when in menu, cleared when a game is started

	boolean inMenu = true;
	//Not sure if this is the correct way to get a context
	Context context = this;
	/**
	 * Index into difficultyNames and the difficulty spinner's position; the listener stores the
	 * position directly, so the spinner's list must keep the same order as difficultyNames. The
	 * default of 1 matches the spinner's initial "Normal" selection.
	 */
	int difficulty=1;
	// user strings for the selection screen
	String[] difficultyNames = { "Easy","Normal", "Hard","Very Hard","Extreme" };
	/**
	 * Spinner position 2 is "Normal", which maps to a 1000 ms turn delay.
	 */
	int speedIndex = 2;
	String[] speedNames = { "Very Slow", "Slow", "Normal","Fast" };
	/**
	 * Copy of the pile's cards taken just before the last step; showTurn draws these ahead of the
	 * newly thrown card.
	 */
	Pile lastTrick = null;
	/**
	 * Whatever player is at index 0 after removeEmptyPlayers; renderTable draws this player's
	 * hand.
	 */
	Player humanPlayer=null;
	/**
	 * First entry of the card adapter that showTurn builds before the selectable cards.
	 */
	String selectCardPrompt="Select card...";

	/**
	 * Stays -1 until computeCardScale runs in onCreate; every card and button size in pixels is a
	 * multiple of it.
	 */
	double cardScale=-1;

	// Deals out the deck to the players and switches to the game board
	private void startGame(int numComputers) {
		// The board background depends on orientation, and onConfigurationChanged makes the same
		// choice when the device rotates.
		Resources resources = this.getResources();
		if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			gameArea.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.table1));
		}else {
			gameArea.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.table1r));
		}
		// Must be cleared before updateTitleVisibility, because the title rule checks whether a
		// game is on screen.
		inMenu = false;
		updateTitleVisibility();
		// Clears what was left over from an earlier game before the new one is built.
		lastTrick = null;
		humanPlayer =null;
		menuScroll.setVisibility(View.GONE);
		difficultyLabel.setVisibility(View.GONE);
		difficultySpinner.setVisibility(View.GONE);
		showGameMenuItems();
		gameArea.setVisibility(View.VISIBLE);

		game = new Game(numComputers, getTracker(), getVersionName());

		try {
			// deal the whole deck round-robin, starting at a random player
			// The deal needs a full 52-card deck; otherwise the exception is printed and no cards
			// are dealt.
			if (game.deck.size() != 52) {
				throw new DeckSizeException("Deck Size is not 52 - Please initialize (May have already been shuffled)");
			}
			// Card k goes to player (start + k) mod n, so each player gets 52/n cards and the
			// remainder goes to the players that come first from the random start. With 5 players
			// starting at index 3, players 3 and 4 get 11 cards and the others get 10.
			Random random = new Random();
			int playerIndex = random.nextInt(game.players.size());
			while (game.deck.size() != 0) {
				// Any remaining card is picked at random and removed below, so the loop ends after
				// exactly 52 passes.
				Card card = game.deck.get(random.nextInt(game.deck.size()));
				game.players.get(playerIndex).cards.add(card);
				card.owner = game.players.get(playerIndex);
				game.deck.remove(card);
				playerIndex = (playerIndex + 1) % game.players.size();
			}
		} catch (DeckSizeException e) {
			e.printStackTrace();
		}

		
		// RANDOM is kept for any difficulty outside 0..4, because no switch case matches then.
		Player.Strategy s = Player.Strategy.RANDOM;
	    // difficulty must lie in 0..4 or this index fails.
	    game.variant = difficultyNames[difficulty];

		// Difficulties 0 to 4 call swapCards 0, 0, 1, 4 and 6 times; only Hard uses HIGHEST_FIRST.
		switch(difficulty){
		case 0:
			s = Player.Strategy.RANDOM;
			break;
		case 1:
			s = Player.Strategy.AVOID_DEALING;
			break;
		case 2:
			s = Player.Strategy.HIGHEST_FIRST;
			game.swapCards();
			break;
		case 3:
			s = Player.Strategy.AVOID_DEALING;
			game.swapCards();
			game.swapCards();
			game.swapCards();
			game.swapCards();
			
			break;
		case 4:
			s = Player.Strategy.AVOID_DEALING;
			game.swapCards();
			game.swapCards();
			game.swapCards();
			game.swapCards();
			game.swapCards();
			game.swapCards();
			break;
		}
	    // Difficulty, delay in milliseconds and computer count are sent both in the action text
	    // and as the numeric value.
	    trackEvent("Menu",difficulty+ " Difficulty", getVersionName(),(long) difficulty);
	    trackEvent("Menu",turnDelay+ " Speed", getVersionName(),(long) turnDelay);
	    trackEvent("Menu",numComputers+ " Computers", getVersionName(),(long) numComputers);
		trackScreen(difficultyNames[difficulty]+"Game");



		// Only computer players get the chosen strategy; other players keep the one they already
		// had.
		for (Player player : game.players) {
			if (player.computer){
				player.strategy = s;
			  }
		  }

		// Runs after the deal and after the strategies are set, so humanPlayer is read from the
		// list as it is after the removal.
		game.removeEmptyPlayers();

		// initialize globals

		humanPlayer = game.players.get(0);

		cardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		cardParams.setMargins(0, 0, 0, 0);

		cardParamsSpaced = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		cardParamsSpaced.setMargins(0, 0, 2, 0);


		cardParamsTight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		cardParamsTight.setMargins(0, 0, 1, 0);

		// Board views are looked up again on every game start, after the board has been made
		// visible.
		turnNote = (TextView) findViewById(R.id.turnNote);

		cardsLayout = (LinearLayout) findViewById(R.id.cards);
		pileLayout = (LinearLayout) findViewById(R.id.pile);
		statusMessage = (TextView) findViewById(R.id.statusmsg);
		nextButton = (Button) findViewById(R.id.next);
		sortButton = (Button) findViewById(R.id.sortCards);
		computer1CardsLabel  = (TextView) findViewById(R.id.c1Cards);
		computer2CardsLabel = (TextView) findViewById(R.id.c2Cards);
		computer3CardsLabel = (TextView) findViewById(R.id.c3Cards);
		computer4CardsLabel = (TextView) findViewById(R.id.c4Cards);
		computer5CardsLabel = (TextView) findViewById(R.id.c5Cards);

		computer1CardsImage  = (ImageView) findViewById(R.id.c1CardsImg);
		computer2CardsImage = (ImageView) findViewById(R.id.c2CardsImg);
		computer3CardsImage = (ImageView) findViewById(R.id.c3CardsImg);
		computer4CardsImage = (ImageView) findViewById(R.id.c4CardsImg);
		computer5CardsImage = (ImageView) findViewById(R.id.c5CardsImg);
		statusMessage.setText("");

		// The buttons are sized from cardScale; for example, a cardScale of 6 gives 96 by 156
		// pixels.
		sortButton.setLayoutParams(new LinearLayout.LayoutParams((int)(cardScale*16),(int)(cardScale*26)));
		nextButton.setLayoutParams(new LinearLayout.LayoutParams((int)(cardScale*16),(int)(cardScale*26)));

		// Masking screenLayout gives the size class, and any class from LARGE up counts as a
		// tablet.
		int screenSize = getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK;		
		boolean tablet = (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);
		// Phones cap only the height of the computers' card-back images, while tablets cap both
		// width and height.
		if (!tablet){
			computer1CardsImage.setMaxHeight((int)(cardScale*17));
			computer2CardsImage.setMaxHeight((int)(cardScale*17));
			computer3CardsImage.setMaxHeight((int)(cardScale*17));
			computer4CardsImage.setMaxHeight((int)(cardScale*17));
			computer5CardsImage.setMaxHeight((int)(cardScale*17));
			trackEvent("LayoutType","REGULAR", getVersionName(),1L);
		}else{
			computer1CardsImage.setMaxWidth((int)(cardScale*11));
			computer2CardsImage.setMaxWidth((int)(cardScale*11));
			computer3CardsImage.setMaxWidth((int)(cardScale*11));
			computer4CardsImage.setMaxWidth((int)(cardScale*11));
			computer5CardsImage.setMaxWidth((int)(cardScale*11));
			computer1CardsImage.setMaxHeight((int)(cardScale*13));
			computer2CardsImage.setMaxHeight((int)(cardScale*13));
			computer3CardsImage.setMaxHeight((int)(cardScale*13));
			computer4CardsImage.setMaxHeight((int)(cardScale*13));
			computer5CardsImage.setMaxHeight((int)(cardScale*13));
			trackEvent("LayoutType","LARGE", getVersionName(),1L);
		}

		// true lets the first step run by itself when a computer is to move first.
		showTurn(true);
	}


	private void showInfoDialog(String title,int contentId) {
		// Saves the value the tracker holds under "&cd", the key trackScreen sets, so that Close
		// can report the previous screen again.
		screenName = getTracker().a("&cd");
		trackScreen(title);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title)
		.setMessage(contentId)
		.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int id) {
				trackScreen(screenName);
			}
		})
		.setCancelable(false).show();
	}

	/**
	 * Helper function for showing a toast message.
	 */
	public static void showToast(String message, Context context) {
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(context, message, duration);
		toast.show();
	}

	private void addPileCard(Card card) {
		// The drawable is found by name when the game runs; if the name matches nothing the id is
		// 0 and the ImageView gets no image.
		int resID = getResources().getIdentifier(card.imageName, "drawable",  getPackageName());
		ImageView iv = new ImageView(this);
		iv.setImageResource(resID);
		iv.setMaxWidth((int)(cardScale*26));
		// With a width cap and adjustViewBounds, the card keeps its aspect ratio at cardScale*26
		// pixels wide.
		iv.setAdjustViewBounds(true);

		pileLayout.addView(iv);
	}

	private void confirmRestart() {
		// "LORRARIX" in the status line marks a finished game, which restarts with no confirmation.
		if(statusMessage.getText().toString().contains("LORRARIX")) {
			returnToMenu();
		}else{
			// A game still in progress needs a confirmation; No only closes the dialog.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("Restart Game")
			.setMessage("Progress will be lost, are you sure you wish to restart?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int id) {
					returnToMenu();
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int id) {
					dialog.dismiss();
				}
			}).show();
		}
	}

	private void confirmFinishGame() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Finish Game")
		.setMessage("Game will be simulated using random throws unitl complete.  Do you wish to continue?")
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int id) {
				// simulate the rest of the game 
				// run the game to completion
				boolean gameNotOver = true;

				// Steps the game on the UI thread, holding a lock on game, until game.playStep
				// returns false.
				synchronized (game) {
					while (gameNotOver){
						gameNotOver = game.playStep();
					}
				}
				// Uses false so this redraw posts no automatic step; returnToMenu then removes any
				// delayed callback that showTurn posted.
				showTurn(false);

				// show game play log
				showFullLog();

				returnToMenu();
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int id) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * The options menu can be created after a game has started, so onCreateOptionsMenu applies
	 * this visibility again when it runs.
	 */
	private void hideGameMenuItems() {
		if (menu != null) {
			menu.findItem(R.id.restart_game).setVisible(false);
			menu.findItem(R.id.finish_game).setVisible(false);
			menu.findItem(R.id.show_rules).setVisible(false);
			menu.findItem(R.id.show_gameplay).setVisible(false);
		}
	}

	private void showGameMenuItems() {
		if (menu != null) {
			menu.findItem(R.id.restart_game).setVisible(true);
			menu.findItem(R.id.finish_game).setVisible(true);
			menu.findItem(R.id.show_rules).setVisible(true);
			menu.findItem(R.id.show_gameplay).setVisible(true);
		}
	}

	private double computeCardScale() {
		
		// Compute the size of the screen
		DisplayMetrics dm = new DisplayMetrics();
		// widthPixels is an int but xdpi is a float, so the division gives inches with their
		// fraction.
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		// screenInches is a very rough estimation and may not be exact on every device
		double screenInches = Math.sqrt(x+y);

		// Diagonal inches times scaledDensity. For example, 1080 by 1920 pixels at 440 dpi is
		// about 5.0 inches; with a scaledDensity of 2.75 that gives 13.77, and a phone then
		// divides by 1.5 to get about 9.18.
		cardScale =  dm.scaledDensity*(screenInches);
		int screenSize = this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;		
		boolean tablet = (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);

		if (!tablet){
			cardScale=cardScale/1.5;
		}

		// Also stored in the cardScale field, which the sizing code reads; the return value is
		// used only for tracking in onCreate.
		return cardScale;

	}


	private void updateTitleVisibility() {
		Resources resources = this.getResources();
		// Hide the title on small screens during a game and on small landscape screens
		if ((cardScale <4.0 && !inMenu)|| (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && cardScale<5.5)){
			titleNote.setVisibility(View.GONE);
			titleImage.setVisibility(View.GONE);
		}else{
			titleNote.setVisibility(View.VISIBLE);
			titleImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Get the singleton tracker instance.
	 */
	private synchronized ac getTracker() {
		// Synchronized, and builds the tracker only on the first call; every later call returns
		// the same cached object.
		if (tracker == null) {
			r ga = r.a(this);
			boolean dryRun = !analyticsEnabled;
			// The dry-run flag is set before the tracker is created, so it applies from the first
			// hit.
			q.a().a(q.a_2.SET_DRY_RUN);
			ga.a_4 = dryRun;
			tracker = ga.a("UA-00000000-0", "UA-00000000-0");
		}

		return tracker;
	}

	public final void returnToMenu() {
		// drop the delayed steps of the game left, or they would play on in the next one
		handler.removeCallbacksAndMessages(null);
		// Only hides the board and game items; game keeps its object until the next startGame
		// replaces it.
		hideGameMenuItems();
		gameArea.setVisibility(View.GONE);
		menuScroll.setVisibility(View.VISIBLE);
		difficultyLabel.setVisibility(View.VISIBLE);
		difficultySpinner.setVisibility(View.VISIBLE);
		inMenu = true;
		updateTitleVisibility();
		trackEvent("Game","Restart", getVersionName(),null);
		trackScreen("Menu");
		
	}

	/*             ANALYTICS BEGIN          */
	public final void trackScreen(String name){
		// The name is both set on the tracker under "&cd", which the dialogs read back, and put
		// into the map that is sent as an "appview" hit.
		getTracker().a("&cd",name);
		q.a().a(q.a_2.CONSTRUCT_APP_VIEW);
		w viewBuilder = new w();
		viewBuilder.a("&t", "appview");
		final Map<String,String> map = viewBuilder.a();
		map.put("&cd",name);
		getTracker().a(map);
	}
	public final void trackEvent(String category, String action,String label, Long value){
		ac t = getTracker();
		// category, action, label and value are passed on unchanged; most callers give the app
		// version as the label and null as the value.
		w eventBuilder = w.a(category, action, label, value);
		t.a(eventBuilder.a());
	}
	/* ANALYTICS END   */

	public final void showTurn(boolean allowAutoStep) {

		String label = "";
		Player currentPlayer = game.currentPlayer;
		// The turn label uses the player's name for computers and the fixed word "Player"
		// otherwise.
		if (currentPlayer.computer){
			label +="Comp "+currentPlayer.name;
		}else{
			label +="Player";
		}
		turnNote.setText(label+"'s turn.\nDifficulty\n "+this.difficultyNames[difficulty]+".");

		// Offers the led suit's cards, or the whole hand when the human holds none of that suit.
		if (game.currentPlayer.equals(humanPlayer)){
			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item);
			spinnerAdapter.add(selectCardPrompt);
			ArrayList<Card> compatibleCards = humanPlayer.cardsOfSuit(game.pile.suit);
			if (compatibleCards.size() == 0){
				compatibleCards = humanPlayer.cards;
			}
			for (Card card:compatibleCards){
				spinnerAdapter.add(card.getName());
			}
		}
		
		boolean justReset = false;
		// game.log must be scanned here before renderTable clears it, so showTurn has to run
		// before renderTable after each step.
		String[] lines = game.log.split("\n");
		if (lines.length > 2){
			for (String line:lines){
				// For a line "X throws Y", the text after the first "throws" is trimmed and looked
				// up with game.findCard.
				if (line.contains("throws")){
					Card thrownCard = game.findCard(line.split("throws")[1].trim());
					if (thrownCard != null){
						// The pile is redrawn as the previous trick plus the new card, and the
						// throw line stays on screen for turnDelay before renderTable redraws the
						// table.
						pileLayout.removeAllViews();
						if (this.lastTrick != null){
							for (Card card:this.lastTrick.cards){
								addPileCard(card);
							}
						}
						addPileCard(thrownCard);
						this.pileLayout.invalidate();
						statusMessage.setText(line);
						final boolean autostep = allowAutoStep;
						final Runnable r = new Runnable() {
						     public void run() {
						    	 renderTable(autostep);
						     }
						};
						handler.postDelayed(r, turnDelay);
					}
					// only the first throw line is considered
					justReset = true;
					// justReset is set even when the card is not found; then neither branch calls
					// renderTable.
					break;
				}
			}
		}

		if (!justReset){
			renderTable(allowAutoStep);
		}
	}

	// -----------------------------------------------
	//  Bringing up the UI
	// -----------------------------------------------

	public final void showFullLog() {
		// Saves and restores the tracked screen name the same way showInfoDialog does.
		screenName = getTracker().a("&cd");
		trackScreen("Entire GamePlay");
		new AlertDialog.Builder(this)
		.setTitle("Entire GamePlay")
		.setMessage(game.publicLog)
		.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int id) {
				trackScreen(screenName);
			}
		})
		.setCancelable(false).show();
		trackEvent("Game","Show Entire GamePlay", getVersionName(),null);
	}

	public final void renderTable(boolean allowAutoStep) {

		// While a computer is to move and the game is not over, the human can't press the buttons.
		// With allowAutoStep, playStep is posted again after turnDelay, which chains the computer
		// turns.
		if (game.currentPlayer.computer && !statusMessage.getText().toString().contains("LORRARIX")) {
			nextButton.setEnabled(false);
			sortButton.setEnabled(false);
			nextButton.setVisibility(View.GONE);
			if (allowAutoStep){
				final Runnable r = new Runnable() {
					public void run() {
						playStep(pendingView);
					}
				};
				handler.postDelayed(r, turnDelay);
			}
		} 

		else {
			// On the human's turn or after game over, Next and Sort are enabled again.
			nextButton.setEnabled(true);
			sortButton.setEnabled(true);
		}

		// Draws the current pile, replacing what showTurn put there.
		pileLayout.removeAllViews();
		// Show the Pile of thrown cards
		for (Card card : game.pile.cards) {
			addPileCard(card);

		}

		// Show the cards of the current player
		String cardsText = "";
		cardsLayout.removeAllViews();
		// Builds short text for each card: ranks below 11 as the number, higher ranks as the first
		// letter of rankName, each followed by the suit's first letter.
		for (Card card : humanPlayer.cards) {
			if (card.rank < 11){
				cardsText += "" + card.rank + card.suit.toString().charAt(0) + " ";
			}else{
				cardsText += "" + card.rankName().charAt(0) + card.suit.toString().charAt(0) + " ";
			}

			int resID = getResources().getIdentifier(card.imageName, "drawable",  getPackageName());
			ImageView iv = new ImageView(this);
			iv.setImageResource(resID);
			iv.setMaxWidth((int)(cardScale*26));
			iv.setAdjustViewBounds(true);

			// The label is captured by value because the listener runs later, after sortCards may
			// have replaced the hand's list.
			final String cardLabel = card.getName();
			
	        iv.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		if (game.currentPlayer.equals(humanPlayer)){
	        			// find the clicked card in the hand by its label
	        			Card selected = null;
	        			// The card is looked up by name in the hand as it is at click time, not as
	        			// it was when the view was built.
	        			for (Card handCard : humanPlayer.cards){
	        				if (handCard.getName().equals(cardLabel)){
	        					selected = handCard;
	        					break;
	        				}
	        			}
	        			// A throw is rejected when a suit has been led, the hand holds that suit
	        			// and the chosen card is of another suit.
	        			if (game.pile.suit != null &&  humanPlayer.cardsOfSuit(game.pile.suit).size()!=0 && !game.pile.suit.equals(selected.suit)){
	        				showToast("You must choose a '"+game.pile.suit+"' to throw!", MainActivity.this);
	        				trackEvent("Game","Wrong Suite", getVersionName(),null);
	        				return;
	        			}
	        			// forcedCard is set, then the Next button's click handler runs;
	        			// renderTable clears forcedCard afterwards, so it applies to that one step
	        			// only.
	        			game.forcedCard=selected;
	        			nextButton.performClick();
	        			return;
	        		}
	        		showToast("It is not your turn!  Please click 'Next Move'", MainActivity.this);
	        		trackEvent("Game","Not Turn", getVersionName(),null);
	            }
	        });

			cardsLayout.addView(iv);

		}


		// Game over is detected only by "LORRARIX" in the status text, as it is in confirmRestart
		// and above.
		if(statusMessage.getText().toString().contains("LORRARIX")) {
			showToast("Game Over. Please restart game!", this);
			trackEvent("Game","Game Over Pls Restart", getVersionName(),null);
		}else{
			// The last line break and anything after it are dropped; for example, "A\nB\n" becomes
			// "A\nB" and "A\nB" becomes "A".
			String msg = game.log;

			if (msg.lastIndexOf("\n") != -1)
				msg = msg.substring(0, msg.lastIndexOf("\n"));

			statusMessage.setText(msg);

			// The log is emptied so the next showTurn sees only the lines of the next step.
			game.log="";
			if (!msg.trim().equals("")){
				game.publicLog+=" --- \n";
			}
		}
		game.forcedCard=null;
		if (game.currentPlayer.equals(humanPlayer)) {
			nextButton.setVisibility(View.VISIBLE);
		}else{
			nextButton.setVisibility(View.GONE);
		}

		// UPdate Computer Card counts

		computer1CardsLabel.setText("");
		// The labels are emptied and the images hidden so the loop below can treat "" and
		// INVISIBLE as free slots.
		computer2CardsLabel.setText("");
		computer3CardsLabel.setText("");
		computer4CardsLabel.setText("");
		computer5CardsLabel.setText("");

		computer1CardsImage.setVisibility(View.INVISIBLE);
		computer2CardsImage.setVisibility(View.INVISIBLE);
		computer3CardsImage.setVisibility(View.INVISIBLE);
		computer4CardsImage.setVisibility(View.INVISIBLE);
		computer5CardsImage.setVisibility(View.INVISIBLE);

		// Show the card count of each computer player and a card-back
		// image that matches how many cards it holds

		TextView[] allLabels = {computer1CardsLabel,computer2CardsLabel,computer3CardsLabel,computer4CardsLabel,computer5CardsLabel};
		ImageView[] allImg = {computer1CardsImage,computer2CardsImage,computer3CardsImage,computer4CardsImage,computer5CardsImage};
		// Each computer takes the first empty label and first hidden image, in players order.
		for (Player player:game.players){
			if (player.computer){
				for (int idx=0;idx<allLabels.length;idx++){
					TextView v = allLabels[idx];
					if (v.getText().equals("")){
						v.setText(player.cards.size()+" cards");
						break;
					}
				}
				// Display the correct number of cards 
				for (int idx=0;idx<allImg.length;idx++){
					ImageView v = allImg[idx];
					if (v.getVisibility()==View.INVISIBLE){
						// Card-back by hand size: more than 5 cards shows cback7, 4–5 shows
						// cback5, 2–3 shows cback3, and 0–1 shows cback2; for example, 4 cards
						// shows cback5.
						int size = player.cards.size();
						if (size>5){
							v.setImageDrawable(getResources().getDrawable(R.drawable.cback7));
						}else if(size>3){
							v.setImageDrawable(getResources().getDrawable(R.drawable.cback5));
						}else if(size>1){
							v.setImageDrawable(getResources().getDrawable(R.drawable.cback3));
						}else{
							v.setImageDrawable(getResources().getDrawable(R.drawable.cback2));
						}
						v.setVisibility(View.VISIBLE);
						break;
					}
				}
				
				
				
			}
		}

		// Scrolls the board back to its top-left corner after the redraw.
		gameArea.scrollTo(0,0);
	}
final String getVersionName() {
    String versionName = null;
    try {
        // Returns null if the package lookup fails; callers pass this value as the event label.
        versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
    } 
    return versionName;
}
	
	// ---------------------------------------------------------------------
	// For building the activity
	// ---------------------------------------------------------------------

	public void finishGame(View view) {
		// The event is sent as soon as the dialog opens, before the user answers.
		confirmFinishGame();
		trackEvent("Game","Finish Game", getVersionName(),null);
	}

	@Override
	public void onBackPressed() {
		
		// During a game, Back asks for confirmation before returning to the menu; from the menu,
		// the default Back behaviour runs.
		if (!inMenu) {
			trackEvent("Game","Back Pressed", getVersionName(),null);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("Quit Game")
			.setMessage("Progress will be lost, are you sure you wish to return to the menu?");
			alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int id) {
					returnToMenu();
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int id) {
					dialog.dismiss();
				}
			}).show();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
		// Rebuild the game but don't change state
		if (!inMenu) {
			menuScroll.setVisibility(View.GONE);
			difficultyLabel.setVisibility(View.GONE);
			difficultySpinner.setVisibility(View.GONE);
			showGameMenuItems();
			gameArea.setVisibility(View.VISIBLE);

			// The status text is saved because showTurn and renderTable overwrite it; false keeps
			// this redraw from posting another automatic step.
			String msg = statusMessage.getText().toString();
			showTurn(false);
			statusMessage.setText(msg);
		}
		// The board and outer backgrounds are chosen by orientation, the same way startGame and
		// onCreate choose them.
		if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE){
			gameArea.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.table1));
			wholeLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.backimg));


		}else {
			gameArea.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.table1r));
			wholeLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.backimg2));
		}
		updateTitleVisibility();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These calls run before setContentView; computeCardScale uses only the window's display
		// metrics, so no views are needed yet.
		trackEvent("Menu","App Start", getVersionName(),null);
		trackEvent("ScreenSize",""+computeCardScale(), getVersionName(),1L);
		trackEvent("ScreenSizeINT",""+(int)computeCardScale(), getVersionName(),1L);
		trackScreen("StartMenu");
		// Created in onCreate, so both handlers run their posted callbacks on the thread that
		// calls onCreate.
		handler = new Handler ();
		backupHandler = new Handler ();


		setContentView(R.layout.activity_main);

		// Dropdown for difficulties
		difficultySpinner = (Spinner)findViewById(R.id.difficultySpinner);
		ArrayAdapter<CharSequence> difficultyAdapter = ArrayAdapter.createFromResource(
				this, R.array.difficulties, android.R.layout.simple_spinner_item);
		difficultyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		difficultySpinner.setAdapter(difficultyAdapter);
		// Starts on "Normal", which matches the field's default of 1.
		difficultySpinner.setSelection(difficultyAdapter.getPosition("Normal"));

		difficultySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				Toast.makeText(context, "Difficulty is "+ difficultyNames[pos], Toast.LENGTH_SHORT).show();
				// The position is stored as the difficulty that the next startGame reads; a game
				// already running is not affected.
				difficulty = pos;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent){
				// do nothing
			}
		});

		// Speed Select
		Spinner speedSpinner = (Spinner)findViewById(R.id.speedSpinner);
		ArrayAdapter<CharSequence> speedAdapter = ArrayAdapter.createFromResource(
				this, R.array.speeds, android.R.layout.simple_spinner_item);
		speedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		speedSpinner.setAdapter(speedAdapter);
		speedSpinner.setSelection(speedAdapter.getPosition("Normal"));

		speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				Toast.makeText(context, "Speed is "+ speedNames[pos], Toast.LENGTH_SHORT).show();
				speedIndex = pos;
				// Maps positions 0 to 3 to 3000, 2000, 1000 and 500 ms; any other position keeps
				// the previous delay.
				switch(speedIndex){
				case 0:
					turnDelay=3000;
					break;
				case 1:
					turnDelay=2000;
					break;
				case 2:
					turnDelay=1000;
					break;
				case 3:
					turnDelay=500;
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent){
				// do nothing
			}
		});

		difficultyLabel = (TextView) findViewById(R.id.difficultyLabel);
		gameArea = (LinearLayout) findViewById(R.id.gameArea);
		wholeLayout = (RelativeLayout) findViewById(R.id.whole);
		menuScroll = (ScrollView) findViewById(R.id.menu);
		// Does nothing while menu is still null; onCreateOptionsMenu sets the item visibility when
		// the menu is created.
		hideGameMenuItems();
		gameArea.setVisibility(View.GONE);

		lorrarixLayout = (LinearLayout) findViewById(R.id.lorrarix);
		titleNote = (TextView ) findViewById(R.id.titleNote);
		titleImage = ( ImageView ) findViewById(R.id.titleImage);
		titleUrl = (TextView) findViewById(R.id.titleURL);
		titleUrl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The link's displayed text, trimmed, is opened as a URI with ACTION_VIEW.
				String url = titleUrl.getText().toString().trim();
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			wholeLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.backimg));
		}else {
			wholeLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.backimg2));
		}

		// Must run before updateTitleVisibility, which compares cardScale against its limits.
		computeCardScale();
		updateTitleVisibility();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is kept so the game items can be shown or hidden later; after inflation, the
		// game items are shown only when a game is on screen.
		this.menu = menu;
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		if (!inMenu){
			showGameMenuItems();
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.restart_game:
			confirmRestart();
			break;

		case R.id.finish_game:
			confirmFinishGame();
			break;

		case R.id.show_rules:
			showRules();
			break;

		case R.id.show_gameplay:
			showFullLog();
			break;

		case R.id.about_us:
			showInfoDialog("About", R.string.aboutUs);
			trackEvent("Menu","Show About Us", getVersionName(),null);
			break;
		}
		// Returns true for every item, including ids not handled above.
		return true;
	}

	public void playStep(View view) {
		nextButton.setVisibility(View.GONE);
		// The pile's cards are copied before the step so showTurn can draw this trick next to the
		// newly thrown card.
		lastTrick = new Pile();
		lastTrick.cards.addAll(game.pile.cards);
		// Kept so that automatic steps posted by renderTable pass the same view to playStep.
		this.pendingView = view;
		// Its boolean return is ignored here; game over is detected later through the status text.
		game.playStep();

		// allow auto-step
		showTurn(true);
	}

	public void restartGame(View view) {
		confirmRestart();
	}

	public void showEntire(View view) {
		showFullLog();
	} 

	//Code to display a dialog when the rules are clicked on
	public void showRules() {
		showInfoDialog("Game Rules", R.string.gamePlay);
		trackEvent("Menu","Rules", getVersionName(),null);
	}

	public void showRules(View view) {
		showRules();
	}

	/**
	 * Sort the cards of the human player
	 */
	public void sortCards(View view) {
		// Groups the hand by suit in Card.Suit order, taking firstCardOfSuit each time; each pass
		// removes one card, so every while loop ends.
		ArrayList<Card> sorted = new ArrayList<Card>();
		for(Card.Suit suit:Card.Suit.values()){
			while(humanPlayer.cardsOfSuit(suit).size() != 0){
				Card card = humanPlayer.firstCardOfSuit(suit);
				sorted.add(card);
				humanPlayer.cards.remove(card);
			}
		}
		// A new list replaces the hand, which is why card clicks look up cards by name.
		humanPlayer.cards = sorted;
		String msg = statusMessage.getText().toString();
		// Redraws without an automatic step and puts back the status text that the redraw
		// overwrote.
		showTurn(false);
		statusMessage.setText(msg);
		trackEvent("Game","Sort Cards", getVersionName(),null);
	}

	public void start2(View view) {
		// Each startN passes N+1 as numComputers; for example, start2 passes 3.
		startGame(3);
	}

	public void start3(View view) {
		startGame(4);
	}

	public void start4(View view) {
		startGame(5);
	}

	public void start5(View view) {
		startGame(6);
	}
}
