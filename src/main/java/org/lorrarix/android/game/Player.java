/*
 * Holds a hand and chooses and plays cards from it: pickCardToThrow or pickCard selects a card,
 * then throwCard moves it into the static Game.pile and logs it. Selection reads Game.pile,
 * Game.lastSuit and Game.previousSuit, so those must be current before each pick. Problems surface
 * as checked exceptions, which Game's playStep turns into draw, off-suit or abort paths.
 */
package org.lorrarix.android.game;

import java.util.ArrayList;
import java.util.Random;

import org.lorrarix.android.exceptions.CardNotFoundException;
import org.lorrarix.android.exceptions.NoCardOfSuitException;
import org.lorrarix.android.exceptions.OutOfCardsException;
import org.lorrarix.android.exceptions.WrongSuitException;

public final class Player {
	public static Player NONE = new Player("NULL", true);

	public enum Strategy {
		LOWEST_FIRST, RANDOM, AVOID_DEALING, HIGHEST_FIRST,
	};

	public String name;
	public boolean computer;
	public Strategy strategy = Strategy.RANDOM;

	public ArrayList<Card> cards = new ArrayList<Card>();

	public Player(final String name, final boolean computer) {
		this.name = name;
		this.computer = computer;
	}

	/**
	 * Only computers show their name; the human always shows as "Player".
	 */
	public final String getDisplayName() {
		String displayName = "Player";
		if(computer)
			displayName = "Computer " + name;

		return displayName;
	}

	public final ArrayList<Card> cardsOfSuit(final Card.Suit suit) {
		ArrayList<Card> suitCards;

		// A null suit returns the hand list itself, so any change to the result changes the hand.
		if (suit == null) {
			// no suit given: all cards
			suitCards = cards;
		} else {
			suitCards = new ArrayList<Card>();

			for (Card card : cards) {
				if (card.suit.equals(suit)) {
					suitCards.add(card);
				}
			}
		}

		return suitCards;
	}

	/**
	 * Returns null when the hand holds no card of that suit.
	 */
	public final Card firstCardOfSuit(final Card.Suit suit) {
		for (Card card : cards) {
			if (card.suit.equals(suit)) {
				return card;
			}
		}
		return null;
	}

	public final void throwCard(final Card card, final boolean force)
			throws CardNotFoundException, WrongSuitException {
		// Unforced throws must follow Game.pile.suit; Game passes force=true only after
		// NoCardOfSuitException, letting any card go off-suit.
		if (!force && !card.suit.equals(Game.pile.suit)) {
			throw new WrongSuitException(
					"The suite of the card is different than the suite of the pile or the pile was never initialized!");
		}

		// The suit check runs first, so a wrong-suit card that is also not held reports
		// WrongSuitException.
		if (!cards.remove(card)) {
			throw new CardNotFoundException(
					"The card was not found in the given source!");
		} else {
			Game.pile.cards.add(card);
			Game.log(getDisplayName() + " throws " + card.getName());
		}
	}

	public final Card pickCardToThrow() throws OutOfCardsException, NoCardOfSuitException {
		if (cards.size() == 0) {
			throw new OutOfCardsException("The player is out of cards!");
		}

		Card card;
		// An empty pile means a lead, chosen by strategy with recent suits avoided; otherwise the
		// player is following off-suit and throws its highest card of any suit.
		if(Game.pile.cards.size()==0){
			card = pickCard(null);
		}else{
			card = highestCard(null);
		}
		
		return card;
	}

	/**
	 * The strict comparison keeps the first of equal ranks; returns null when no card matches,
	 * which swapCards in Game skips.
	 */
	public final Card highestCard(final Card.Suit suit) {
		Card card = null;

		ArrayList<Card> suitCards = cardsOfSuit(suit);

		for (Card c : suitCards) {
			if (card == null || c.rank > card.rank) {
				card = c;
			}
		}

		return card;
	}

	public final Card lowestCard(Card.Suit suit) {
		Card card = null;

		ArrayList<Card> suitCards = cardsOfSuit(suit);

		for (Card c : suitCards) {
			if (card == null || c.rank < card.rank) {
				card = c;
			}
		}

		return card;
	}

	/**
	 * Throws NoCardOfSuitException when no card matches the suit.
	 */
	public final Card pickCard(final Card.Suit suit) throws NoCardOfSuitException {
		Card card = null;

		ArrayList<Card> source = cardsOfSuit(suit);
		
		// Try not to lead with a suit that a player recently had no card of
		if (suit == null && Game.lastSuit != null){
			if(Game.previousSuit == null){
				// don't want the same suit thrown 2 times in a row
				ArrayList<Card> newSourceNoLastSuit = new ArrayList<Card>();
				for (Card decCard : source) {
					if (!decCard.suit.equals(Game.lastSuit))
						newSourceNoLastSuit.add(decCard);
					
					if (newSourceNoLastSuit.size() > 0)
						source = newSourceNoLastSuit;
				}			
			}else{
				// don't want either of the last 2 suits thrown again
				ArrayList<Card> newSourceNoLastSuit = new ArrayList<Card>();
				for (Card decCard : source) {
					if (!decCard.suit.equals(Game.lastSuit) && !decCard.suit.equals(Game.previousSuit))
						newSourceNoLastSuit.add(decCard);
					
					if (newSourceNoLastSuit.size() > 0)
						source = newSourceNoLastSuit;
				}			
			}
		}

		// With a null suit this throws only on an empty hand, which pickCardToThrow already rules
		// out.
		if (source.size() == 0) {
			throw new NoCardOfSuitException("Player '" + (computer ? name : "p")
					+ "' is out of cards of suite '" + suit
					+ "' !");
		} else if (strategy.equals(Strategy.HIGHEST_FIRST)) {
			card = source.get(0);
			for (Card tmpCard : source) {
				if (tmpCard.rank > card.rank) {
					card = tmpCard;
				}
			}
		} else if (strategy.equals(Strategy.LOWEST_FIRST)) {
			card = source.get(0);
			for (Card tmpCard : source) {
				if (tmpCard.rank < card.rank) {
					card = tmpCard;
				}
			}
		} else if (strategy.equals(Strategy.AVOID_DEALING)) {
			// Find the highest card that is still lower than the top card of the pile
			card = source.get(0);
			if(Game.pile != null && Game.pile.topCard()!= null){
			for (Card tmpCard : source) {
				if (tmpCard.rank < Game.pile.topCard().rank &&
						(tmpCard.rank > card.rank || card.rank > Game.pile.topCard().rank)) {
					card = tmpCard;
				}
			}	
			} else{
				// no top card in the pile: highest card
				for (Card tmpCard : source) {
					if (tmpCard.rank > card.rank) {
						card = tmpCard;
					}
				}
			}
		} else {
			// RANDOM, the field's default, picks uniformly among source.
			card = source.get(new Random().nextInt(source.size()));
		}

		return card;
	}
}
