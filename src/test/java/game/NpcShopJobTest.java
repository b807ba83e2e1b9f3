/*
 * Takes a new game to the town trader and checks buying, a purchase refused for lack of gold, and
 * selling. Goods are chosen by keys and the last sale by a tap. Gold and the bag are set directly,
 * so each check has known numbers.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NpcShopJobTest {
    /** Walks at the trader of the town from (dx, dy) off him with the key held until he calls, stands half a second, and talks until his command menu (15) opens. */
    static void talkToTheTrader(GameDriver game, int key, int dx, int dy) throws Exception {
        // The trader is the town's second NPC sprite.
        Monster trader = StageScene.mapNpcSprites[1];
        game.talkTo(trader, key, dx, dy);
        // His talk opens on his first label.
        assertEquals(trader.labels[0], GameDriver.shownText());
        // At most 30 FIRE presses page through the talk until it leaves 14 for the command menu.
        for (int i = 0; i < 30 && GameScreen.screenState == 14; i++) {
            game.keys("FIRE");
        }
        game.waitState(15);
    }


    @Test
    public void theTraderTalksSellsAndBuysBack() throws Exception {
        GameDriver game = GameDriver.start();
        game.newGame();
        Player2 player = game.player();
        // Setting posX to the map's pixel width puts the player at the right exit.
        player.posX = game.screen().stageScene.mapPixelWidth; // the meadow's right exit leads to the town
        // The wait also requires the NPC sprites to be loaded, since talkToTheTrader reads them.
        game.waitFor("the town", () -> GameScreen.gameScene == 2 && StageScene.mapNpcSprites != null && GameScreen.screenState == 8);
        talkToTheTrader(game, -4, -31, 0); // from his left side, touching him
        player.gold = 100;
        // Buy, the first goods (Potion, 20 G), the buy option, a quantity of 2.
        game.keys("FIRE");
        game.waitState(16);
        game.keys("FIRE", "DOWN", "FIRE", "RIGHT", "FIRE");
        // Two potions at 20 G take 100 down to 60.
        assertEquals(60, player.gold);
        assertEquals(2, player.bag.getCountOf(1));
        // With too little gold the options hold only "back": nothing is bought.
        player.gold = 10;
        // With 10 G, FIRE on the options only goes back, and the two SOFT2 presses return to the
        // field.
        game.keys("FIRE", "DOWN", "FIRE", "FIRE", "SOFT2", "SOFT2");
        game.waitState(8);
        assertEquals(10, player.gold);
        assertEquals(2, player.bag.getCountOf(1));
        // Sell one Potion, the third thing in the bag, for half its price.
        talkToTheTrader(game, -1, 0, 100); // from below
        game.keys("DOWN", "FIRE");
        game.waitState(17);
        game.keys("RIGHT", "RIGHT", "FIRE", "DOWN", "FIRE", "FIRE");
        // A potion sells for half of 20, so the gold goes from 10 to 20.
        assertEquals(20, player.gold);
        assertEquals(1, player.bag.getCountOf(1));
        // Potions 99 + 6, the 6 in row 2's drawn middle cell: a tap picks it, and it sells at most 6.
        player.bag.addItem(4, 1);
        // One potion plus 104 makes 105, split into a stack of 99 and a stack of 6.
        player.bag.addItem(1, 104);
        game.tap(375, 99);
        assertEquals(1, game.screen().menuMode);
        // Six RIGHT presses would raise the quantity past 6 but it stops at 6, and 6 potions at 10
        // G take 20 to 80.
        game.keys("DOWN", "FIRE", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "FIRE");
        assertEquals(80, player.gold);
    }
}
