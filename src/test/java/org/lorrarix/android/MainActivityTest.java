/*
 * Robolectric tests that drive MainActivity through its real views and dialogs. launch builds the
 * activity through a kept controller. The helpers click views found by their text, fill a RoboMenu
 * through onCreateOptionsMenu, send back-key presses, fetch the latest AlertDialog and move the
 * paused main looper's clock, so delayed work such as computer turns runs only when a test idles.
 * Game state is read through the activity's public fields and the static Game.pile and
 * Game.publicLog. Many tests count the "throws" lines in the public log before and after idling to
 * see how many turns were played.
 */
package org.lorrarix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorrarix.android.game.Card;
import org.lorrarix.android.game.Game;
import org.lorrarix.android.game.Player;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Kept so the rotation test can send a configuration change to the same activity.
	 */
	private ActivityController<MainActivity> controller;

	private MainActivity launch() {
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// when the method returns.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	private static void idle(long ms) {
		// Runs every task posted to the main looper that falls due within ms milliseconds; idle(0)
		// runs only work that is already due.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Taps the shown view with that text. */
	private static void tap(MainActivity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Views are matched when their text contains the given text, ignoring case, so the
		// assertion on exactly one hit stops a short label from clicking the wrong view; the
		// failure message names the text.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(text, 1, found.size());
		found.get(0).performClick();
	}

	/** The options menu as Android creates it for the activity. */
	private static Menu optionsMenu(MainActivity a) {
		// The activity fills this menu itself, and later visibility changes it makes show up on
		// the same object, which the restart test relies on.
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		return menu;
	}

	private static void pressBack(MainActivity a) {
		// A full press, down then up, so the activity sees the key as a complete back press.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static AlertDialog dialog(String title) {
		// Only the most recently shown dialog is checked, so a test must ask for it right after
		// the action that opens it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs whatever the click posted, such as a dismissal or a return to the menu, before the
		// test goes on.
		idle(0);
	}

	private static String screen(MainActivity a) {
		// Reads the "&cd" screen-name field that the activity last set on its tracker.
		return a.tracker.a("&cd");
	}

	/**
	 * A new game against two computers, started until it is the human's turn to follow the ace of
	 * spades with a spade of his own, or else a computer's turn.
	 */
	private static void newGame(MainActivity a, boolean humanFollows) {
		// Deals are random, so the game is restarted until the wanted seat is to move. The ace of
		// spades is already on the pile, so with humanFollows the human must be next and hold a
		// spade; otherwise a computer must be next.
		do {
			a.returnToMenu();
			tap(a, "2 computers");
		} while (humanFollows ? a.game.currentPlayer != a.humanPlayer
				|| a.humanPlayer.cardsOfSuit(Card.Suit.Spade).isEmpty() : a.game.currentPlayer == a.humanPlayer);
	}

	/** How many cards the log says were thrown. */
	private static int throwsIn(String log) {
		// matches must cover the whole line, so "Computer 2 does not have any Spades and so throws
		// 9 of Clubs" and "Player picks up ..." lines are not counted, while the opening "X throws
		// Ace of Spades" line is.
		int thrown = 0;
		for (String line : log.split("\n")) {
			if (line.matches("(Player|Computer \\d) throws .*"))
				thrown++;
		}
		return thrown;
	}

	@Test
	public void startShowsTheMenu() {
		MainActivity a = launch();
		assertEquals(View.VISIBLE, a.findViewById(R.id.menu).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.titleImage).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.gameArea).getVisibility());
		assertEquals("Normal", ((Spinner) a.findViewById(R.id.difficultySpinner)).getSelectedItem());
		assertEquals("Normal", ((Spinner) a.findViewById(R.id.speedSpinner)).getSelectedItem());
		Menu menu = optionsMenu(a);
		// At start only the about item may be visible; restart and rules appear once a game is on.
		for (int i = 0; i < menu.size(); i++)
			assertEquals(menu.getItem(i).getItemId() == R.id.about_us, menu.getItem(i).isVisible());
	}

	@Test
	public void difficultyPickedSetsTheNextGamesStrategy() {
		MainActivity a = launch();
		((Spinner) a.findViewById(R.id.difficultySpinner)).setSelection(2);
		// The selection listener runs on the looper, so idling lets it fire and show its toast.
		idle(0);
		assertEquals("Difficulty is Hard", ShadowToast.getTextOfLatestToast());
		tap(a, "3 computers");
		// Difficulty is taken when a game starts: Hard gives the computers HIGHEST_FIRST, while
		// the human keeps RANDOM for Next Move.
		assertEquals("Hard", a.game.variant);
		assertTrue(text(a, R.id.turnNote).contains("Hard"));
		for (Player player : a.game.players)
			assertEquals(player.computer ? Player.Strategy.HIGHEST_FIRST : Player.Strategy.RANDOM, player.strategy);
	}

	@Test
	public void speedPickedSetsTheDelayBetweenComputerTurns() {
		MainActivity a = launch();
		((Spinner) a.findViewById(R.id.speedSpinner)).setSelection(3);
		idle(0);
		assertEquals("Speed is Fast", ShadowToast.getTextOfLatestToast());
		newGame(a, false);
		// With Fast chosen, at 499 ms only the opening ace has been thrown, and at 500 ms the
		// first computer's turn runs, so this speed waits 500 ms.
		idle(499);
		assertEquals(1, throwsIn(Game.publicLog));
		idle(1);
		assertEquals(2, throwsIn(Game.publicLog));
	}

	@Test
	public void startDealsAndShowsTheBoardForEachCount() {
		MainActivity a = launch();
		for (int computers = 2; computers <= 5; computers++) {
			a.returnToMenu();
			tap(a, computers + " computers");
			assertEquals(View.VISIBLE, a.findViewById(R.id.gameArea).getVisibility());
			assertEquals(View.GONE, a.findViewById(R.id.menu).getVisibility());
			assertEquals(computers + 1, a.game.players.size());
			// The first pile card is the ace of spades, thrown at the deal, so the hands together
			// hold the remaining 51 cards; for example, with 2 computers the three hands are
			// counted below.
			assertEquals("Ace of Spades", Game.pile.cards.get(0).getName());
			assertEquals(1, ((LinearLayout) a.findViewById(R.id.pile)).getChildCount());
			assertEquals(a.humanPlayer.cards.size(), ((LinearLayout) a.findViewById(R.id.cards)).getChildCount());
			int[] labels = { R.id.c1Cards, R.id.c2Cards, R.id.c3Cards, R.id.c4Cards, R.id.c5Cards };
			int[] images = { R.id.c1CardsImg, R.id.c2CardsImg, R.id.c3CardsImg, R.id.c4CardsImg, R.id.c5CardsImg };
			int held = a.humanPlayer.cards.size();
			for (int i = 0; i < computers; i++) {
				Player computer = a.game.players.get(i + 1);
				// Each computer's label reads its hand size followed by " cards", matched in seat
				// order to the c1 to c5 views.
				assertEquals(computer.cards.size() + " cards", text(a, labels[i]));
				assertEquals(View.VISIBLE, a.findViewById(images[i]).getVisibility());
				assertNotNull(((ImageView) a.findViewById(images[i])).getDrawable());
				held += computer.cards.size();
			}
			assertEquals(51, held);
		}
	}

	@Test
	public void tappingACardPlaysIt() {
		MainActivity a = launch();
		newGame(a, true);
		Card offSuit = null, spade = null;
		for (Card card : a.humanPlayer.cards) {
			if (card.suit == Card.Suit.Spade)
				spade = card;
			else
				offSuit = card;
		}
		LinearLayout hand = (LinearLayout) a.findViewById(R.id.cards);
		// Hand views are in the same order as humanPlayer.cards, so the index of a card is also
		// the index of its view.
		hand.getChildAt(a.humanPlayer.cards.indexOf(offSuit)).performClick();
		assertEquals("You must choose a 'Spade' to throw!", ShadowToast.getTextOfLatestToast());
		// A card that does not follow the pile's suit is refused with a toast and stays in the
		// hand.
		assertTrue(a.humanPlayer.cards.contains(offSuit));

		hand.getChildAt(a.humanPlayer.cards.indexOf(spade)).performClick();
		assertFalse(a.humanPlayer.cards.contains(spade));
		// The played spade lands right after the opening ace, at pile index 1.
		assertEquals(spade, Game.pile.cards.get(1));
		assertEquals("Player throws " + spade.getName(), text(a, R.id.statusmsg));

		hand.getChildAt(0).performClick();
		// Once the human has thrown it is a computer's turn, so any tap on the hand is refused.
		assertEquals("It is not your turn!  Please click 'Next Move'", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nextMovePlaysTheHumanThenTheComputers() {
		MainActivity a = launch();
		newGame(a, true);
		int held = a.humanPlayer.cards.size();
		tap(a, "Next Move");
		assertEquals(held - 1, a.humanPlayer.cards.size());
		assertTrue(text(a, R.id.statusmsg).startsWith("Player throws"));
		int played = throwsIn(Game.publicLog);
		// Computer 1 is the next seat, and at Normal speed its single turn runs within 1000 ms.
		idle(1000);
		assertTrue(text(a, R.id.statusmsg).startsWith("Computer 1 throws"));
		assertEquals(played + 1, throwsIn(Game.publicLog));
	}

	@Test
	public void sortGroupsTheHandBySuit() {
		MainActivity a = launch();
		newGame(a, true);
		String status = text(a, R.id.statusmsg);
		tap(a, "Sort");
		ArrayList<Card> hand = a.humanPlayer.cards;
		// Sorting follows the Suit enum's order, Club, Diamond, Heart, Spade; equal suits may stay
		// in any rank order.
		for (int i = 1; i < hand.size(); i++)
			assertTrue(hand.get(i - 1).suit.ordinal() <= hand.get(i).suit.ordinal());
		assertEquals(hand.size(), ((LinearLayout) a.findViewById(R.id.cards)).getChildCount());
		// Sorting redraws the hand but leaves the status message as it was.
		assertEquals(status, text(a, R.id.statusmsg));
	}

	@Test
	public void restartAsksThenReturnsToTheMenu() {
		MainActivity a = launch();
		// The menu is made before the game starts, so the next assertion shows that starting a
		// game turns restart on in it.
		Menu menu = optionsMenu(a);
		newGame(a, false);
		assertTrue(menu.findItem(R.id.restart_game).isVisible());
		shadowOf(a).clickMenuItem(R.id.restart_game);
		// The negative button keeps the game on screen; the Restart button then opens the same
		// confirmation.
		press(dialog("Restart Game"), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.gameArea).getVisibility());
		tap(a, "Restart");
		press(dialog("Restart Game"), AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.menu).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.gameArea).getVisibility());
		assertFalse(menu.findItem(R.id.restart_game).isVisible());
		int played = throwsIn(Game.publicLog);
		// After a confirmed restart, turns that were already scheduled for the old game must not
		// throw any more cards.
		idle(3000);
		assertEquals("the game left plays no more", played, throwsIn(Game.publicLog));
	}

	@Test
	public void finishPlaysTheGameOutAndShowsTheLog() {
		MainActivity a = launch();
		tap(a, "4 computers");
		tap(a, "Finish");
		press(dialog("Finish Game"), AlertDialog.BUTTON_POSITIVE);
		// Finishing plays every turn at once until one player, the loser, is left, and then shows
		// the full log.
		assertEquals(1, a.game.players.size());
		assertTrue(shadowOf(dialog("Entire GamePlay")).getMessage().toString().contains(" is LORRARIX!"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.menu).getVisibility());
	}

	@Test
	public void rulesShowAndCloseRestoresTheScreen() {
		MainActivity a = launch();
		tap(a, "2 computers");
		shadowOf(a).clickMenuItem(R.id.show_rules);
		AlertDialog rules = dialog("Game Rules");
		assertEquals(a.getString(R.string.gamePlay), shadowOf(rules).getMessage().toString());
		// While the rules are open the tracked screen is "Game Rules"; closing them returns it to
		// the difficulty name plus "Game".
		assertEquals("Game Rules", screen(a));
		press(rules, AlertDialog.BUTTON_POSITIVE);
		assertEquals("NormalGame", screen(a));
	}

	@Test
	public void entireGameplayShowsThePublicLog() {
		MainActivity a = launch();
		tap(a, "2 computers");
		tap(a, "Log");
		AlertDialog log = dialog("Entire GamePlay");
		assertTrue(shadowOf(log).getMessage().toString().contains(" throws Ace of Spades"));
		press(log, AlertDialog.BUTTON_POSITIVE);
		assertEquals("NormalGame", screen(a));
	}

	@Test
	public void aboutShowsTheAboutText() {
		MainActivity a = launch();
		shadowOf(a).clickMenuItem(R.id.about_us);
		AlertDialog about = dialog("About");
		assertEquals(a.getString(R.string.aboutUs), shadowOf(about).getMessage().toString());
		press(about, AlertDialog.BUTTON_POSITIVE);
		assertEquals("StartMenu", screen(a));
	}

	@Test
	public void backAsksDuringAGameAndLeavesFromTheMenu() {
		MainActivity a = launch();
		tap(a, "2 computers");
		pressBack(a);
		press(dialog("Quit Game"), AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.menu).getVisibility());
		// Confirming quit during a game only returns to the menu; only a back press at the menu
		// ends the activity.
		assertFalse(a.isFinishing());
		pressBack(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void rotationRedrawsTheBoardAndTheGameGoesOn() {
		MainActivity a = launch();
		newGame(a, false);
		Game game = a.game;
		int played = throwsIn(Game.publicLog);
		// Switching to landscape; assertSame shows the activity handles the change itself rather
		// than being recreated, keeping the same game.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertSame(a, controller.get());
		assertSame(game, a.game);
		// The redrawn board uses the table1 background, and the hand is drawn again card for card.
		assertEquals(R.drawable.table1, shadowOf(a.findViewById(R.id.gameArea).getBackground()).getCreatedFromResId());
		assertEquals(a.humanPlayer.cards.size(), ((LinearLayout) a.findViewById(R.id.cards)).getChildCount());
		idle(1000);
		// The computer turn that was pending before the rotation still runs within 1000 ms.
		assertEquals(played + 1, throwsIn(Game.publicLog));
	}

	@Test
	public void gameOverNamesTheLorrarixAndRestartsWithoutAsking() {
		MainActivity a = launch();
		tap(a, "2 computers");
		// Plays a whole game: the human's turns are made with Next Move whenever its button is
		// shown, and each pass moves the clock by 1000 ms for the computers, giving up after 3000
		// passes.
		for (int i = 0; !"Game Over. Please restart game!".equals(ShadowToast.getTextOfLatestToast()); i++) {
			assertTrue("game does not end", i < 3000);
			if (a.game.currentPlayer == a.humanPlayer && a.findViewById(R.id.next).getVisibility() == View.VISIBLE)
				tap(a, "Next Move");
			idle(1000);
		}
		assertEquals(1, a.game.players.size());
		assertTrue(text(a, R.id.statusmsg).endsWith(a.game.players.get(0).getDisplayName() + " is LORRARIX!"));
		tap(a, "Restart");
		// Once the game is over, Restart goes straight to the menu without a confirmation dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.VISIBLE, a.findViewById(R.id.menu).getVisibility());
	}

	@Test
	public void titleLinkOpensItsAddress() {
		MainActivity a = launch();
		a.findViewById(R.id.titleURL).performClick();
		// The link is opened by an ACTION_VIEW intent carrying the site's address as its data.
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse("https://www.lorrarix.org"), opened.getData());
	}

	@Test
	public void analyticsGetScreensAndEvents() {
		MainActivity a = launch();
		assertEquals("StartMenu", screen(a));
		tap(a, "3 computers");
		assertEquals("NormalGame", screen(a));
		// With no service to send to, each hit is written to the log under the tag "Analytics", so
		// the event actions ("&ea") can be searched in the text.
		String hits = ShadowLog.getLogsForTag("Analytics").toString();
		assertTrue(hits.contains("&ea=App Start"));
		assertTrue(hits.contains("&ea=1 Difficulty"));
		a.returnToMenu();
		// Leaving a game through returnToMenu names the screen "Menu", not the "StartMenu" used at
		// launch.
		assertEquals("Menu", screen(a));
	}
}
