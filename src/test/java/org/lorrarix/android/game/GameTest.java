/*
 * Plain JUnit tests of Game, Player and the pile, with no Android views. Games are built with new
 * Game(n, null, "test") and filled either by a random round-robin deal or with named cards.
 * removeEmptyPlayers then throws the ace of spades and sets the first player, and playStep moves
 * the game on one turn. Results are read from the static Game.pile, Game.log, Game.publicLog and
 * Game.lastSuit, so the static suits are reset before every test.
 */
package org.lorrarix.android.game;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;

public class GameTest {

	@Before
	public void forgetRecentSuits() {
		// These static fields outlive any one Game, and a strategy picking with no suit consults
		// lastSuit, so a leftover value would steer the next test.
		Game.lastSuit = null;
		Game.previousSuit = null;
	}

	/** A game dealt and set up as MainActivity.startGame does it. */
	private static Game dealt(int players, Player.Strategy strategy) {
		Game game = new Game(players, null, "test");
		Random random = new Random();
		int seat = 0;
		// Random cards go round the seats in turn, so 52 cards over 4 players give 13 each, and
		// over 3 players give 18, 17 and 17.
		while (!game.deck.isEmpty()) {
			Card card = game.deck.remove(random.nextInt(game.deck.size()));
			game.players.get(seat).cards.add(card);
			card.owner = game.players.get(seat);
			seat = (seat + 1) % players;
		}
		// Only computers take the strategy; the human seat keeps its own.
		for (Player player : game.players) {
			if (player.computer)
				player.strategy = strategy;
		}
		return game;
	}

	/** A game whose hands hold just the named cards; the ace of spades is then thrown. */
	private static Game arranged(String[]... hands) {
		Game game = new Game(hands.length, null, "test");
		for (int i = 0; i < hands.length; i++) {
			for (String name : hands[i]) {
				Card card = game.findCard(name);
				game.players.get(i).cards.add(card);
				card.owner = game.players.get(i);
			}
		}
		// Besides throwing the ace of spades, this sets the dealer and the player to move, which
		// the playStep tests below start from.
		game.removeEmptyPlayers();
		return game;
	}

	private static String[] hand(String... names) {
		return names;
	}

	@Test
	public void wholeGameEndsWithOneLorrarix() {
		for (Player.Strategy strategy : Player.Strategy.values()) {
			Game game = dealt(4, strategy);
			game.swapCards();
			game.removeEmptyPlayers();
			int steps = 0;
			while (game.playStep())
				assertTrue("game does not end", ++steps < 5000);
			assertEquals(1, game.players.size());
			assertTrue(Game.publicLog.endsWith(game.players.get(0).getDisplayName() + " is LORRARIX!\n"));
		}
	}

	@Test
	public void aceOfSpadesOpensAndItsOwnerDeals() {
		Game game = dealt(3, Player.Strategy.RANDOM);
		Player owner = game.findCard("Ace of Spades").owner;
		game.removeEmptyPlayers();
		assertEquals(Arrays.asList(game.findCard("Ace of Spades")), Game.pile.cards);
		assertSame(owner, Game.pile.dealer);
		// Play starts with the seat after the ace's owner, wrapping round; with 3 seats, owner at
		// index 2 gives index 0.
		assertSame(game.players.get((game.players.indexOf(owner) + 1) % 3), game.currentPlayer);
		assertTrue(Game.log.contains(owner.getDisplayName() + " throws Ace of Spades"));
	}

	@Test
	public void whoCannotFollowThrowsHisHighestAndTheTopCardsOwnerPicksUp() {
		Game game = arranged(hand("Ace of Spades", "2 of Hearts"), hand("5 of Spades", "3 of Hearts"),
				hand("9 of Clubs", "4 of Hearts"));
		// Player throws the ace, Computer 1 follows with the 5 of Spades, and Computer 2, having
		// no spade, throws its highest card, the 9 of Clubs. The ace's owner, Player, takes all
		// three cards, so 1 card left plus 3 gives 4. He then leads and deals on an empty pile
		// without a suit, while lastSuit remembers Spade.
		assertTrue(game.playStep());
		assertTrue(Game.pile.cards.contains(game.findCard("5 of Spades")));
		assertTrue(game.playStep());
		Player human = game.players.get(0);
		assertTrue(Game.log.contains("Computer 2 does not have any Spades and so throws 9 of Clubs"));
		assertTrue(Game.log.contains("Player picks up cards: Ace of Spades, 5 of Spades & 9 of Clubs"));
		assertEquals(4, human.cards.size());
		assertSame(human, game.findCard("9 of Clubs").owner);
		assertTrue(Game.pile.isEmpty());
		assertNull(Game.pile.suit);
		assertSame(human, game.currentPlayer);
		assertSame(human, Game.pile.dealer);
		assertEquals(Card.Suit.Spade, Game.lastSuit);
	}

	@Test
	public void pileIsDiscardedWhenPlayComesBackToTheDealer() {
		Game game = arranged(hand("Ace of Spades", "2 of Hearts"), hand("King of Spades", "3 of Hearts"),
				hand("9 of Spades", "4 of Hearts"));
		// When everyone follows and play reaches the dealer again, the pile goes to the discard
		// pile and the dealer leads.
		game.playStep();
		game.playStep();
		assertTrue(Game.log.contains("Pile Discarded.\nPlayer is now the dealer."));
		assertTrue(Game.pile.isEmpty());
		assertTrue(Game.pile.discardPile.contains(game.findCard("King of Spades")));
		assertSame(game.players.get(0), game.currentPlayer);
	}

	@Test
	public void playerOutOfCardsLeavesAndPlayGoesToTheNextOne() {
		Game game = arranged(hand("Ace of Spades", "2 of Hearts"), hand("King of Spades"),
				hand("9 of Spades", "4 of Hearts"), hand("3 of Spades", "5 of Hearts"));
		Player third = game.players.get(2);
		// Computer 1 throws its only card and is removed, so 4 seats become 3 and play passes to
		// the next remaining seat.
		game.playStep();
		assertTrue(Game.log.contains("Computer 1 is out of cards!"));
		assertEquals(3, game.players.size());
		assertSame(third, game.currentPlayer);
	}

	@Test
	public void whoWinsWithHisLastCardStaysAndLeadsFromTheDiscards() {
		Game game = arranged(hand("Ace of Spades"), hand("King of Spades", "3 of Hearts"),
				hand("9 of Spades", "4 of Hearts"));
		// Player threw his only card, the ace, and still holds the pile's highest card, so he
		// stays. On his next step he draws a card from the discard pile, leads with it, and the
		// pile takes that card's suit.
		game.playStep();
		game.playStep();
		Player human = game.players.get(0);
		assertTrue(Game.log.contains("Player still has the highest card in Pile and so cannot be removed!"));
		assertEquals(3, game.players.size());
		assertSame(human, game.currentPlayer);
		game.playStep();
		assertTrue(Game.log.contains("Player picked up from discarded pile card : "));
		assertSame(human, Game.pile.cards.get(0).owner);
		assertEquals(Game.pile.cards.get(0).suit, Game.pile.suit);
	}

	@Test
	public void anEmptyHandWithNothingDiscardedRejectsTheStep() {
		Game game = new Game(2, null, "test");
		// With no cards in any hand, nothing discarded and no suit set, there is no card to play,
		// so the step returns false.
		Game.pile.discardPile.clear();
		Game.pile.suit = null;
		game.currentPlayer = game.players.get(1);
		assertFalse(game.playStep());
	}

	@Test
	public void strategiesPickTheirCard() {
		Game game = arranged(hand("Ace of Spades", "2 of Hearts"), hand("King of Spades", "3 of Spades",
				"10 of Spades", "4 of Hearts"), hand("9 of Spades"));
		Player computer = game.players.get(1);
		// With the Jack of Spades on top, AVOID_DEALING picks the 10, the highest spade under the
		// jack, while HIGHEST_FIRST and LOWEST_FIRST pick the King and the 3.
		Game.pile.cards.set(0, game.findCard("Jack of Spades"));
		computer.strategy = Player.Strategy.AVOID_DEALING;
		assertEquals("10 of Spades", pick(computer, Card.Suit.Spade));
		computer.strategy = Player.Strategy.HIGHEST_FIRST;
		assertEquals("King of Spades", pick(computer, Card.Suit.Spade));
		computer.strategy = Player.Strategy.LOWEST_FIRST;
		assertEquals("3 of Spades", pick(computer, Card.Suit.Spade));
		// With no suit asked and lastSuit Spade, LOWEST_FIRST gives the 4 of Hearts, the one
		// non-spade, over the lower 3 of Spades.
		Game.lastSuit = Card.Suit.Spade;
		assertEquals("4 of Hearts", pick(computer, null));
		try {
			computer.pickCard(Card.Suit.Club);
			fail("no club in the hand");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("out of cards of suite 'Club'"));
		}
	}

	private static String pick(Player player, Card.Suit suit) {
		try {
			return player.pickCard(suit).getName();
		} catch (Exception e) {
			// Turns the checked exceptions of pickCard into a test failure, so callers can use the
			// result inline.
			throw new AssertionError(e);
		}
	}

	@Test
	public void swapGivesTheHumanTheComputersHighestForHisLowest() {
		Game game = new Game(2, null, "test");
		Player human = game.players.get(0);
		Player computer = game.players.get(1);
		for (Card card : game.deck) {
			// Even ranks (2, 4 ... 14) go to the human and odd ranks (3 ... 13) to the computer:
			// 28 cards against 24.
			Player to = card.rank % 2 == 0 ? human : computer;
			to.cards.add(card);
			card.owner = to;
		}
		game.swapCards();
		// The swap is one for one: the human keeps 28 cards, gains a King, the computer's highest
		// rank, and gives up the 2 of that suit, his lowest, with both owners updated.
		assertEquals(28, human.cards.size());
		assertEquals(1, human.cards.stream().filter(card -> card.rank % 2 == 1).count());
		Card gained = human.cards.stream().filter(card -> card.rank % 2 == 1).findFirst().get();
		assertEquals(13, gained.rank);
		assertSame(human, gained.owner);
		assertTrue(computer.cards.contains(game.findCard("2 of " + gained.suit + "s")));
		assertSame(computer, game.findCard("2 of " + gained.suit + "s").owner);
	}
}
