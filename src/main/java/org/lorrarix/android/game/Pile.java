/*
 * Tracks the current round's cards, led suit and dealer; collectCards ends a round by moving its
 * cards into discardPile and clearing the suit.
 */
package org.lorrarix.android.game;

import java.util.ArrayList;

public final class Pile {

	public ArrayList<Card> cards = new ArrayList<Card>();

	public Card.Suit suit = null;
	
	Player dealer = null;
	
	ArrayList<Card> discardPile = new ArrayList<Card>();

	public final void collectCards() {	
		
		for(Card card:cards){		
			discardPile.add(card);
		}
		
		cards = new ArrayList<Card>();
		suit = null;
	}
	
	public final void giveCardsTo(Player player){
		
		for(Card card:cards){						
			player.cards.add(card);
			card.owner = player;
		}
		
		collectCards();
	}

	public final boolean isEmpty() {
		return cards.size() == 0;
	}

	/**
	 * Only led-suit cards count, so a led-suit 2 beats an off-suit ace; null when none match.
	 */
	public final Card topCard() {
		Card card = null;
		int rankTotal = -1;

		for (Card c : cards) {
			if (suit.equals(c.suit) && c.rank > rankTotal) {
				rankTotal = c.rank;
				card = c;
			}
		}
		return card;
	}
}
