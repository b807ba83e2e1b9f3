/*
 * Works the bag screen through keys and taps. A potion is used and then discarded, the sword is
 * equipped into the weapon slot and taken off again, an empty slot opens no options, and slot 0
 * returns its item with the bag empty. The bag is filled directly before the menu opens, so the
 * grid layout and the page count are known.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ItemsJobTest {
    @Test
    public void potionsAreUsedAndDiscardedAndTheSwordEquippedAndTakenOff() throws Exception {
        GameDriver game = GameDriver.start();
        game.newGame();
        Player2 player = game.player();
        Inventory bag = player.bag;
        bag.addItem(1, 2); // the bag: Travel Map, Bronze Sword (the opening's reward), 2 Potions
        for (int i = 0; i < 9; i++) {
            bag.addItem(4, 99); // and 9 stacks of Slime Gel: 12 stacks, one full page
        }
        // Hp is lowered to 10, so the potion's heal shows.
        player.hp = 10;
        game.menu(3);
        game.waitFor("the bag grid", () -> GameScreen.screenState == 12 && game.screen().menuMode == 0);
        // Twelve stacks make exactly one full page, so the tap on the next-page arrow leaves
        // pageIndex at 0.
        game.tap(330, 300); // the next page's arrow: a full page is the last page
        assertEquals(0, game.screen().pageIndex);
        game.tap(375, 38); // inside the drawn middle cell: the sword's options
        // Item 5 is the Bronze Sword.
        assertEquals(5, GameScreen.selectedItem);
        // SOFT2 closes the sword's options, and LEFT moves the cursor back.
        game.keys("SOFT2", "LEFT");
        // The third cell, then the second option: use. Then the third option: discard.
        game.keys("RIGHT", "RIGHT", "FIRE", "RIGHT", "FIRE");
        // The potion heals half of maxHp, capped at maxHp: with a maxHp of 40, it gives min(40, 10
        // + 20) = 30.
        assertEquals(Math.min(player.maxHp, 10 + player.maxHp / 2), player.hp);
        assertEquals(1, bag.getCountOf(1));
        game.keys("FIRE", "RIGHT", "RIGHT", "FIRE");
        // Discarding the last potion removes item 1 from itemIds entirely, and the hp stays as the
        // potion left it.
        assertFalse(bag.itemIds.contains(1));
        assertEquals(Math.min(player.maxHp, 10 + player.maxHp / 2), player.hp);
        // The sword goes from the bag into the weapon slot (left of the grid) and back.
        int atk = player.atk;
        game.keys("LEFT", "FIRE", "RIGHT", "FIRE");
        // Equipping adds the sword's attack to atk and moves it from the bag into slot 2.
        assertEquals(atk + GameScreen.items[5].attack, player.atk);
        assertEquals(5, bag.getSlotItem(2));
        assertEquals(0, bag.getCountOf(5));
        game.keys("LEFT", "LEFT", "FIRE", "RIGHT", "FIRE");
        assertEquals(atk, player.atk);
        // Taking it off restores atk and clears slot 2.
        assertFalse(bag.isSlotSet(2));
        assertEquals(1, bag.getCountOf(5));
        // An empty slot opens no options.
        game.keys("LEFT", "FIRE");
        assertEquals(0, game.screen().menuMode);
        // Slot 0 (bottom left) takes its item off with the bag empty.
        bag.clearAll();
        bag.setSlot(7, 0);
        game.keys("LEFT", "FIRE", "RIGHT", "FIRE");
        assertEquals(1, bag.getCountOf(7));
    }
}
