package org.lorrarix.android.game;

import a.a.a.a.a.ac;
import a.a.a.a.a.w;

import java.util.ArrayList;
import java.util.Random;

import org.lorrarix.android.exceptions.CardNotFoundException;
import org.lorrarix.android.exceptions.NoCardOfSuitException;
import org.lorrarix.android.exceptions.OutOfCardsException;
import org.lorrarix.android.exceptions.WrongSuitException;

/**
 * All game state lives here. The pile, logs and recent-suit fields are static, so they are shared
 * by every Game instance and by Player.
 */
public final class Game {
	
	public static Pile pile = new Pile();

	public String variant;

	public ArrayList<Card> deck;
	private ArrayList<Card> cardLookup;
		
	public Player currentPlayer = null;
	private Card aceOfSpades = null;
	public Card forcedCard = null;
	int turnCount = 0;	
	public ArrayList<Player> players = new ArrayList<Player>();
	
	ac tracker;
	
	String versionName;
	
	/**
	 * Full move log. It is reset by each new Game.
	 */
	public static String log = "";
	public static String publicLog = "";
	
	public static Card.Suit lastSuit = null;
	public static Card.Suit previousSuit = null;
	
	/**
	 * Order matters: collectCards() sets the pile's suit to null, so Spade is assigned after it.
	 * Then the opening ace of spades passes the suit check in throwCard without forcing.
	 */
	public Game(int players, ac tracker, String versionName) {
		createPlayers(players);
		createDeck();
		
		pile.collectCards();
		pile.suit = Card.Suit.Spade; 

		log = "";
		publicLog = "";
		this.tracker = tracker;
		this.versionName = versionName;

	}
	/**
	 * Player "0" is the only human player. Every other index is a computer player.
	 */
	private void createPlayers(int players) {
		// create players, the first one is the human player
		for (int i = 0; i < players; i++) {
			Player p;
			if (i == 0) {
				p = new Player(Integer.toString(i),
						false);
			} else {
				p = new Player(Integer.toString(i),
						true);
			}

			this.players.add(p);
		}
	}
	
	/**
	 * Does nothing when no tracker was given.
	 */
	private void trackEvent( String category, String action, String label, Long value){
		if(tracker != null){
			tracker.a(w.a(
					category, 
					action,
					label, 
					value).a());
		}
	}
	
	/**
	 * publicLog stops growing once it holds "LORRARIX", which the game-over message contains. log
	 * keeps growing.
	 */
	public static void log(String message){
		log += message + "\n";
		if(!publicLog.contains("LORRARIX"))
			publicLog += message + "\n";
	}
	
	/**
	 * Ranks run 2 to 14, so the ace is 14. Codes count down within each suit. In the first suit
	 * the ace is "c1" and the two is "c13". In the second suit the ace is "c14".
	 */
	private void createDeck(){
			
		int cardIndex = 0;
		deck = new ArrayList<Card>();
		for (Card.Suit suit : Card.Suit.values()) {
			int id = 13;
			for (int i = 2; i <= 14; i++) {
				Card card = new Card(i, suit);
				deck.add(card);
				card.code = "c" + (cardIndex*13 + id);
				id--;
				
				if(i == 14 && suit.equals(Card.Suit.Spade)){
					aceOfSpades = card;
				}
			}
			cardIndex++;
		}
		// This is a separate list, so findCard still works after cards move out of deck.
		cardLookup = (ArrayList<Card>)deck.clone();		
	}
	
	/**
	 * Returns null when no card has that name.
	 */
	public final Card findCard(String name){
		for(Card card : cardLookup){
			if(card.getName().equals(name))
				return card;
		}
		return null;
	}
	
	/**
	 * Players are collected first and removed after the loop, because removing while iterating
	 * would fail.
	 */
	public final void removeEmptyPlayers() {
		// clean up players that are out of cards
		ArrayList<Player> playerDrop = new ArrayList<Player>();
		for (Player player : players) {
			if (player.cards.size() == 0) {
				// Don't remove the owner of the highest card in the pile or
				// the dealer of an empty pile
				if (pile.topCard() != null
						&& pile.topCard().owner.equals(player)) {
					log(player.getDisplayName()
							+ " still has the highest card in Pile and so cannot be removed!");

					trackEvent("GamePlay", "Dealer High Card", versionName, new Long(1));
				} else if (pile.cards.size() == 0
						&& pile.dealer.equals(player)) {
					log(player.getDisplayName()
							+ " is the dealer for an empty pile and so cannot be removed !!!");

					trackEvent("GamePlay", "Dealer Empty Pile", versionName, new Long(1));
				} else {
					playerDrop.add(player);
					log(player.getDisplayName() + " is out of cards!");
					
					// Reassign dealership to the owner of the highest card in Pile!
					if(pile.dealer.equals(player))
						pile.dealer = pile.topCard().owner;
				}
			}
		}

		// The next player who stays, found before the removal, so that it holds when
		// currentPlayer itself leaves.
		Player next = currentPlayer;
		if (currentPlayer != null) {
			do {
				next = players.get((players.indexOf(next) + 1) % players.size());
			} while (playerDrop.contains(next) && next != currentPlayer);
		}

		for (Player p : playerDrop) {
			players.remove(p);
		}

		// If new game, choose player
		if (currentPlayer == null) {

			// if Player has Ace of Spades use that and remove it
			for (Player player : players) {
				if (player.cards.contains(aceOfSpades)) {
					currentPlayer = player;

					pile.dealer = currentPlayer;

					try {
						currentPlayer.throwCard(aceOfSpades, false);
						currentPlayer = players.get((players
								.indexOf(currentPlayer) + 1)
								% players.size());
					} catch (Exception e) {
					}

					break;
				}
			}
		} else if (!pile.isEmpty()) {
			currentPlayer = next;

			// discard pile if the next player = Dealer
			if (currentPlayer == pile.dealer) {
				Card cardHigh = pile.topCard();
				
				pile.dealer = cardHigh.owner;
				currentPlayer = cardHigh.owner;

				pile.collectCards();
				log("Pile Discarded.\n" + pile.dealer.getDisplayName()
						+ " is now the dealer.");
			}
		}
	}

	/**
	 * Requires at least one non-computer player. Each computer takes the human's lowest card of a
	 * random suit and gives back its highest card of that suit. Nothing is swapped if either side
	 * lacks that suit.
	 */
	public final void swapCards() {
		// swap cards
		Player human = null;
		for (Player player : players) {
			if (!player.computer) {
				human = player;
				break;
			}
		}
		
		Random rand = new Random();
		for (Player player : players) {
			if (!player.computer)
				continue;

			Card.Suit suit = Card.Suit.values()[rand.nextInt(Card.Suit.values().length)];

			Card computerCard = player.highestCard(suit);
			Card humanCard = human.lowestCard(suit);

			if (computerCard == null || humanCard == null)
				continue;

			// swap the two cards

			player.cards.remove(computerCard);
			human.cards.add(computerCard);

			computerCard.owner = human;

			human.cards.remove(humanCard);
			player.cards.add(humanCard);

			humanCard.owner = player;

		}
	}

	/**
	 * Returns false when one player is left or a throw is rejected. Otherwise it plays one turn
	 * and returns true.
	 */
	public final boolean playStep() {
		boolean continueLoop = true;
		
		// Game Over
		if (players.size() == 1) {
			
			log("GAME OVER!\n" + players.get(0).getDisplayName()
					+ " is LORRARIX!");

			trackEvent("GamePlay", players.get(0).getDisplayName() + " Lorrarix", versionName, new Long(1));
			trackEvent(variant + "Game",players.get(0).getDisplayName() + " Lorrarix", versionName, new Long(1));
			
			continueLoop = false;
		} else {
			try {	
				Card card = null;
				
				if (pile.suit == null) {
					if (!currentPlayer.computer && forcedCard != null) {
						// This call is kept only so that an empty hand still raises
						// OutOfCardsException before the forced card is used.
						card = currentPlayer.pickCardToThrow();
						card = forcedCard;						
					} else {
						// Player is picking a card!							
						card = currentPlayer.pickCardToThrow();							
					}	
					pile.suit = card.suit;
					currentPlayer.throwCard(card,false);
				} else {
					if (!currentPlayer.computer && forcedCard != null) {
						// check if player has a card of that suit							
						currentPlayer.pickCard(pile.suit);						 
						card = forcedCard;						
					} else {
						// Player is picking a card!							
						card = currentPlayer.pickCard(pile.suit);							
					}
					
					
					currentPlayer.throwCard(card,false);
				}
			} catch (CardNotFoundException re) {
				re.printStackTrace();
				return false;
			} catch (OutOfCardsException ve) {
				// Player is out of cards:
				// pick a random card from the discard pile
				Card card;
				if(pile.discardPile.size() == 0){
					// nothing to pick up, so nothing can be thrown
					return false;
				}else{
					Random rand = new Random();
					card = pile.discardPile.get((rand.nextInt(pile.discardPile.size())));
				}
				
				// The card is given to the player, and the lead suit is set if none exists yet.
				currentPlayer.cards.add(card);
				card.owner = currentPlayer;

				log(currentPlayer.getDisplayName()
						+ " picked up from discarded pile card : "
						+ card.getName());
				trackEvent("GamePlay", "pick up from discarded", versionName, new Long(1));
				
				// Try Throwing Again
				try {
					if (pile.suit == null) {
						pile.suit = card.suit;
					}
					
					currentPlayer.throwCard(card,false);
				} catch (CardNotFoundException re) {
					re.printStackTrace();
					return false;
				} catch (WrongSuitException e) {
					e.printStackTrace();
					return false;
				}
				
			} catch (WrongSuitException re) {
			
				re.printStackTrace();
				return false;
			} catch (NoCardOfSuitException pe) {
				// no card of the pile's suit: throw any card, the owner of
				// the highest card picks up the pile
				
				try {
					// This is taken before the off-suit card is thrown. topCard only counts the
					// pile's suit, so the thrown card never wins.
					Card cardHigh = pile.topCard();

					Card card = currentPlayer.pickCardToThrow();
					if(forcedCard !=null)
						card = forcedCard;
					
					currentPlayer.throwCard(card, true);

					log(currentPlayer.getDisplayName()
							+ " does not have any "
							+ pile.suit
							+ "s and so throws " + card.getName());					
					
					// keep track of last 2 suits
					if(lastSuit!=null)
						previousSuit = lastSuit;
					
					lastSuit = pile.suit;
					
					String cards = "";

					// Builds "A, B & C" for three cards: ", " goes after all but the last two, and
					// " & " goes after the second to last.
					for (int i = 0; i < pile.cards.size(); i++) {

						cards += pile.cards.get(i).getName();

						if (i < pile.cards.size() - 2) {
							cards += ", ";
						} else if (i == pile.cards.size() - 2) {
							cards += " & ";
						}

					}

					pile.giveCardsTo(cardHigh.owner);

					log(cardHigh.owner.getDisplayName() + " picks up cards: "
							+ cards);
					
					currentPlayer = cardHigh.owner;
					pile.dealer = currentPlayer;

				} catch (Exception e) {
					System.err.println("Exception in Exception!!");

					e.printStackTrace();
				}
			}

			// Counts only steps that leave cards on the pile.
			if (!pile.isEmpty()) {
				turnCount++;
			}

			removeEmptyPlayers();
		}

		return continueLoop;
	}

}
