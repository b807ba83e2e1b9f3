package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ItemTest {
    @Test
    public void equippedItemAddsItsStatsAndRemovingTakesThemBack() {
        Player2 p = Player2Test.player();
        Item sword = new Item("item1", "<item1>\ntype=2\neff=\nhp=20\natk=3\ndef=1\nmov=1\nmagic=2\nexeffect=2\n</item1>");
        p.energyBoard.setSlot(1, 0);
        sword.applyTo(p);
        assertTrue(p.energyBoard.isSlotSet(0));
        assertEquals(120, p.maxHp);
        assertEquals(7, p.atk);
        assertEquals(3, p.bonusA);
        assertEquals(2, p.bonusC);
        assertEquals(4, p.speed);
        assertEquals(1, p.currentTarget);
        sword.removeFrom(p);
        assertEquals(4, p.atk);
        assertEquals(-1, p.currentTarget);
    }

    @Test
    public void usedPotionHealsByRateAndLeavesTheBag() {
        Player2 p = Player2Test.player();
        Item potion = new Item("item2", "<item2>\ntype=5\nhpRate=50\n</item2>");
        p.onPress(2, 2);
        p.hp = 10;
        potion.applyRecovery(p);
        p.onRelease(2, 1);
        assertEquals(60, p.hp);
        assertEquals(1, p.energyBoard.getCountOf(2));
    }
}
