/*
 * Plays short skill effects on screen and computes the per-level numbers behind skills. The static
 * computeParams maps a level and a kind (0 to 38) to an int array. start places an instance,
 * records its hit box and id, and for ids 112 and 118 turns a computeParams duration into a tick
 * count. draw is then called once per frame and advances the effect until it clears inView. The
 * three skill tables are parallel arrays of the same shape. Effect 118 also reads the anchor
 * field, so that must be set before it is drawn.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EffectSprite extends Monster {
   /**
    * Each kindN constant equals N, spanning 0 to 38, which is the same range of kinds
    * computeParams switches on; any other kind gets null from it.
    */
   public static final int kind22 = 22;
   public static final int kind23 = 23;
   public static final int kind24 = 24;
   public static final int kind25 = 25;
   public static final int kind26 = 26;
   public static final int kind27 = 27;
   public static final int kind28 = 28;
   public static final int kind29 = 29;
   public static final int kind30 = 30;
   public static final int kind31 = 31;
   public static final int kind32 = 32;
   public static final int kind33 = 33;
   public static final int kind34 = 34;
   public static final int kind35 = 35;
   public static final int kind36 = 36;
   public static final int kind37 = 37;
   public static final int kind38 = 38;
   public static final int kind0 = 0;
   public static final int kind1 = 1;
   public static final int kind2 = 2;
   public static final int kind3 = 3;
   public static final int kind4 = 4;
   public static final int kind5 = 5;
   public static final int kind6 = 6;
   public static final int kind7 = 7;
   public static final int kind8 = 8;
   public static final int kind9 = 9;
   public static final int kind10 = 10;
   public static final int kind11 = 11;
   public static final int kind12 = 12;
   public static final int kind13 = 13;
   public static final int kind14 = 14;
   public static final int kind15 = 15;
   public static final int kind16 = 16;
   public static final int kind17 = 17;
   public static final int kind18 = 18;
   public static final int kind19 = 19;
   public static final int kind20 = 20;
   public static final int kind21 = 21;
   /**
    * Indices into frames for effect 118, cycled by GameScreen.animFrame modulo 4, so images 33 and
    * 34 each show for two consecutive counts; frames must therefore hold at least 35 images for
    * that effect.
    */
   static final int[] spinFrames = new int[]{33, 33, 34, 34};
   /**
    * Indices into frames for effect 123, one new image per animFrame count; frames must hold at
    * least 47 images for that effect.
    */
   static final int[] slideFrames = new int[]{43, 44, 45, 46};
   /**
    * Passed by start as the ratio to computeParams; with 1 over 1 the first value comes back
    * unscaled, e.g. an amount of 64 stays 64.
    */
   public static final int[] levelParams = new int[]{1, 1};
   /**
    * Seven rows of seven columns, matched entry for entry in shape by skillStates and
    * skillPointCosts; the last row is empty throughout. Every id here lies in 0 to 38, the kinds
    * computeParams handles.
    */
   public static final int[][][] skillIds = new int[][][]{{{2}, {4}, {1}, {6}, new int[0], {9, 11, 13}, {8, 10, 12}}, {{2, 38, 3}, new int[0], {0}, new int[0], {36}, new int[0], {14, 15, 16, 17}}, {new int[0], {4, 5, 18}, new int[0], {6}, new int[0], {11}, {20, 21, 19, 22}}, {new int[0], {4}, new int[0], {6, 7, 26}, new int[0], {11}, {23, 24, 25}}, {{2}, new int[0], {1, 0, 31}, new int[0], {36}, new int[0], {27, 28, 29, 30}}, {{3}, {5}, {1}, {7}, {36, 37, 35}, new int[0], {32, 34, 33}}, {new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0]}};
   /**
    * Same shape as skillIds. Wherever an id repeats across rows it pairs with the same value here,
    * e.g. id 2 with 29 in rows 0, 1 and 4, and id 36 with 61.
    */
   public static final int[][][] skillStates = new int[][][]{{{29}, {28}, {25}, {31}, new int[0], {33, 34, 35}, {14, 13, 12}}, {{29, 63, 30}, new int[0], {24}, new int[0], {61}, new int[0], {37, 38, 39, 40}}, {new int[0], {28, 27, 45}, new int[0], {31}, new int[0], {34}, {42, 43, 41, 44}}, {new int[0], {28}, new int[0], {31, 32, 51}, new int[0], {34}, {48, 49, 50}}, {{29}, new int[0], {25, 24, 56}, new int[0], {61}, new int[0], {52, 53, 54, 55}}, {{30}, {27}, {25}, {32}, {61, 62, 60}, new int[0], {57, 59, 58}}, {new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0]}};
   /**
    * Same shape as skillIds, holding values from 1 to 3.
    */
   public static final int[][][] skillPointCosts = new int[][][]{{{2}, {2}, {2}, {2}, new int[0], {2, 2, 3}, {1, 1, 2}}, {{1, 2, 3}, new int[0], {2}, new int[0], {2}, new int[0], {1, 1, 1, 2}}, {new int[0], {1, 1, 3}, new int[0], {2}, new int[0], {2}, {1, 1, 2, 2}}, {new int[0], {2}, new int[0], {1, 2, 3}, new int[0], {2}, {2, 2, 1}}, {{1}, new int[0], {1, 2, 3}, new int[0], {2}, new int[0], {1, 1, 1, 1}}, {{2}, {2}, {2}, {2}, {1, 2, 3}, new int[0], {1, 1, 2}}, {new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0]}};
   int skillLevel = 0;
   int originX = 0;
   int originY = 0;
   int hitBoxWidth = 0;
   int hitBoxHeight = 0;
   /**
    * Selects the behaviour in draw; only 112, 118 and 123 have branches there.
    */
   int effectId = 0;
   boolean paused = false;
   /**
    * Number of draw calls effect 112 holds its peak image and effect 118 stays visible, set by
    * start from a computeParams duration.
    */
   int durationTicks = 0;
   /**
    * Horizontal and vertical displacement from the origin, used only by effects 118 and 123; start
    * resets it only for those ids.
    */
   int[] offset = new int[]{0, 0};
   /**
    * Read by effect 118 for its state and moveDir to drag the effect along with it.
    */
   public Player2 anchor = null;
   /**
    * Step counter for effect 112 only, running 0 to 6.
    */
   int phase = 0;
   int tick = 0;
   boolean visible = true;
   /**
    * Flipped on every draw by effect 118 to shake left and right. Effect 123 reads it as a
    * direction without changing it: false moves right and true moves left. start does not reset
    * it.
    */
   boolean flipped2 = true;
   /**
    * Direction of the vertical bob in effect 118; start resets bobCounter but not this, so a
    * reused instance may begin by sinking.
    */
   boolean rising = true;
   int bobCounter = 0;

   /**
    * The images array must cover every index an effect draws: up to 5 for 112, 34 for 118 and 46
    * for 123. inView starts false, so draw shows nothing until start is called.
    */
   public EffectSprite(Image[] images) {
      this.frames = images;
      this.inView = false;
      this.type = TYPE_ACTOR;
   }

   // Returns the parameter set of the given kind at the given level; the first value is scaled by ratio[0] / ratio[1].
   public static int[] computeParams(int level, int kind, int[] ratio) {
      int amount = 0;
      // Each case returns a freshly built array whose length depends on the kind (three to five
      // values). The first entry is always the scaled amount; later entries differ by kind, so
      // callers must know which index holds which value.
      switch(kind) {
      case 0: {
         // Shift binds looser than plus, so the sum is doubled: level 10 gives 60 / 7 = 8, plus 24
         // is 32, shifted left once gives 64.
         amount = level * 6 / 7 + 24 << 1;
         int range = level * 4 / 7 + 16;
         int size = 0;
         int tier = 0;
         // size stays 0 below level 5, but the return substitutes 4 for those levels; level 3
         // gives 4, level 20 gives 8 and level 40 gives 12.
         if(level >= 5 && level < 15) {
            size = 6;
         } else if(level >= 15 && level < 25) {
            size = 8;
         } else if(level >= 25 && level < 30) {
            size = 10;
         } else if(level >= 30) {
            size = 12;
         }

         // tier is 0 below 20, 1 from 20 to 79 and 2 from 80 up.
         if(level >= 20 && level < 80) {
            tier = 1;
         } else if(level >= 80) {
            tier = 2;
         }

         // A zero denominator skips the division and returns ratio[0] times the amount, avoiding
         // an ArithmeticException. The fourth value is a fixed 10 for this kind.
         return new int[]{ratio[1] == 0?ratio[0] * amount:ratio[0] * amount / ratio[1], range, level < 5?4:size, 10, tier};
      }
      case 1: {
         // Level 10 gives an amount of 10 / 20 + 2 = 2 and a range of 10 / 4 + 8 = 10.
         amount = level / 20 + 2;
         int range = level / 4 + 8;
         int size = 0;
         int duration = 0;
         if(level >= 5 && level < 15) {
            size = 4;
         } else if(level >= 15 && level < 25) {
            size = 5;
         } else if(level >= 25) {
            size = 6;
         }

         // Only level 99 itself gets 10; a level above 99 matches no branch and keeps 0.
         if(level < 5) {
            duration = 3;
         } else if(level >= 5 && level < 15) {
            duration = 4;
         } else if(level >= 15 && level < 20) {
            duration = 5;
         } else if(level >= 20 && level < 30) {
            duration = 6;
         } else if(level >= 30 && level < 50) {
            duration = 7;
         } else if(level >= 50 && level < 80) {
            duration = 8;
         } else if(level >= 80 && level < 99) {
            duration = 9;
         } else if(level == 99) {
            duration = 10;
         }

         // Every level gets 3 more, so level 10 ends at 4 + 3 = 7, and a level above 99 ends at 3.
         // start reads this value as index 3.
         duration += 3;
         return new int[]{ratio[1] == 0?ratio[0] * amount:ratio[0] * amount / ratio[1], range, level < 5?3:size, duration};
      }
      case 2: {
         amount = level / 30 + 6;
         int range = level * 2 / 3 + 16;
         int size = 0;
         int tier = 0;
         if(level >= 5 && level < 15) {
            size = 6;
         } else if(level >= 15 && level < 25) {
            size = 8;
         } else if(level >= 25 && level < 30) {
            size = 10;
         } else if(level >= 30) {
            size = 12;
         }

         // Unlike kind 0, tier reaches 1 at level 15 and 2 at level 50.
         if(level >= 15 && level < 50) {
            tier = 1;
         } else if(level >= 50) {
            tier = 2;
         }

         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], range, level < 5?4:size, tier};
      }
      case 3: {
         amount = level / 6 + 16;
         int range = level * 3 / 5 + 20;
         int size = 0;
         int tier = 0;
         // Size climbs by 2 every five levels from 6 at level 5 to 16 at 30 and beyond, and the
         // return uses 4 below level 5.
         if(level >= 5 && level < 10) {
            size = 6;
         } else if(level >= 10 && level < 15) {
            size = 8;
         } else if(level >= 15 && level < 20) {
            size = 10;
         } else if(level >= 20 && level < 25) {
            size = 12;
         } else if(level >= 25 && level < 30) {
            size = 14;
         } else if(level >= 30) {
            size = 16;
         }

         if(level >= 15 && level < 50) {
            tier = 1;
         } else if(level >= 50) {
            tier = 2;
         }

         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], range, level < 5?4:size, tier};
      }
      case 4: {
         // Level 12 gives an amount of 5, a range of 36 / 4 + 20 = 29, size 6 and bonus 28. Size
         // here is returned as is, with no substitute for low levels.
         amount = level / 4 + 2;
         int range = level * 3 / 4 + 20;
         int size = 0;
         int bonus = 20;
         if(level < 10) {
            size = 4;
         } else if(level >= 10 && level < 15) {
            size = 6;
         } else if(level >= 15 && level < 20) {
            size = 8;
         } else if(level >= 20 && level < 25) {
            size = 12;
         } else if(level >= 25) {
            size = 14;
         }

         // Levels below 5 keep the starting bonus of 20. Only a level above 99 falls through every
         // test to the last else and gets 0.
         if(level >= 5) {
            if(level >= 5 && level < 10) {
               bonus = 24;
            } else if(level >= 10 && level < 15) {
               bonus = 28;
            } else if(level >= 15 && level < 20) {
               bonus = 32;
            } else if(level >= 20 && level < 25) {
               bonus = 36;
            } else if(level >= 25 && level < 30) {
               bonus = 40;
            } else if(level >= 30 && level < 50) {
               bonus = 50;
            } else if(level >= 50 && level < 80) {
               bonus = 60;
            } else if(level >= 80 && level < 99) {
               bonus = 70;
            } else if(level == 99) {
               bonus = 90;
            } else {
               bonus = 0;
            }
         }

         return new int[]{ratio[1] == 0?ratio[0] * amount:ratio[0] * amount / ratio[1], range, size, bonus};
      }
      case 5: {
         amount = level / 2 + 10;
         int range = level / 6 + 10;
         int size = 0;
         int tier = 0;
         // Levels below 15 are returned with size 4 by the return expression, so the 0 never
         // appears.
         if(level >= 15 && level < 25) {
            size = 5;
         } else if(level >= 25) {
            size = 6;
         }

         if(level >= 20 && level < 80) {
            tier = 1;
         } else if(level >= 80) {
            tier = 2;
         }

         return new int[]{ratio[1] == 0?amount * ratio[0]:ratio[0] * amount / ratio[1], range, level < 15?4:size, tier};
      }
      case 6: {
         amount = level / 3 + 9;
         int range = level * 2 / 5 + 8;
         int size = 0;
         int tier = 0;
         // Levels below 5 are returned with size 2; level 20 gives 4.
         if(level >= 5 && level < 20) {
            size = 3;
         } else if(level >= 20 && level < 25) {
            size = 4;
         } else if(level >= 25 && level < 30) {
            size = 6;
         } else if(level >= 30) {
            size = 8;
         }

         if(level >= 15 && level < 30) {
            tier = 1;
         } else if(level >= 30) {
            tier = 2;
         }

         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], range, level < 5?2:size, tier};
      }
      case 7: {
         // This kind returns five values with the duration at index 3, which start reads for
         // effect 118. Level 10 gives a duration of 12 and an amount of 42.
         amount = level * 2 + 22;
         int range = level * 4 / 5 + 20;
         int duration = level / 5 + 10;
         int size = 0;
         int tier = 0;
         if(level >= 5 && level < 10) {
            size = 6;
         } else if(level >= 10 && level < 15) {
            size = 8;
         } else if(level >= 15 && level < 20) {
            size = 12;
         } else if(level >= 20 && level < 25) {
            size = 14;
         } else if(level >= 25 && level < 30) {
            size = 16;
         } else if(level >= 30) {
            size = 18;
         }

         if(level >= 10 && level < 25) {
            tier = 1;
         } else if(level >= 25) {
            tier = 2;
         }

         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], range, level < 5?4:size, duration, tier};
      }
      case 8: {
         amount = level * 2 / 3 + 10;
         int range = level / 3 + 4;
         int size = 0;
         int tier = 0;
         // The range is halved before returning. Level 9 gives a range of 9 / 3 + 4 = 7, returned
         // as 3.
         if(level < 10) {
            size = 2;
         } else if(level >= 10 && level < 25) {
            size = 3;
         } else if(level >= 25) {
            size = 4;
         }

         if(level >= 20 && level < 80) {
            tier = 1;
         } else if(level >= 80) {
            tier = 2;
         }

         int halfRange = range / 2;
         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], halfRange, size, tier};
      }
      case 9: {
         amount = level * 5 / 4 + 10;
         int range = level * 7 / 8 + 20;
         // Levels 10 to 14 match no branch and keep the starting size of 10.
         int size = 10;
         if(level < 5) {
            size = 6;
         } else if(level >= 5 && level < 10) {
            size = 8;
         } else if(level >= 15 && level < 20) {
            size = 12;
         } else if(level >= 20 && level < 25) {
            size = 14;
         } else if(level >= 25 && level < 30) {
            size = 16;
         } else if(level >= 30) {
            size = 18;
         }

         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], range, size};
      }
      case 10: {
         amount = level * 2 / 3 + 6;
         int range = level / 3 + 3;
         int size = 0;
         int tier = 0;
         if(level < 10) {
            size = 2;
         } else if(level >= 10 && level < 25) {
            size = 3;
         } else if(level >= 25) {
            size = 4;
         }

         // tier reaches 2 only at level 99 or above.
         if(level >= 20 && level < 99) {
            tier = 1;
         } else if(level >= 99) {
            tier = 2;
         }

         int halfRange = range / 2;
         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], halfRange, size, tier};
      }
      case 11: {
         amount = level * 3 / 4 + 10;
         int range = level * 3 / 4 + 14;
         int size = 0;
         int tier = 0;
         if(level < 10) {
            size = 4;
         } else if(level >= 10 && level < 15) {
            size = 6;
         } else if(level >= 15 && level < 20) {
            size = 8;
         } else if(level >= 20 && level < 25) {
            size = 10;
         } else if(level >= 25 && level < 30) {
            size = 12;
         } else if(level >= 30) {
            size = 14;
         }

         if(level >= 20 && level < 99) {
            tier = 1;
         } else if(level >= 99) {
            tier = 2;
         }

         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], range, size, tier};
      }
      case 12: {
         amount = level * 4 / 5 + 18;
         // Level 22 gives a range of 88 / 11 + 4 = 12, returned halved as 6.
         int range = level * 4 / 11 + 4;
         int size = 0;
         int tier = 0;
         if(level < 10) {
            size = 2;
         } else if(level >= 10 && level < 25) {
            size = 3;
         } else if(level >= 25) {
            size = 4;
         }

         if(level >= 15 && level < 30) {
            tier = 1;
         } else if(level >= 30) {
            tier = 2;
         }

         int halfRange = range / 2;
         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], halfRange, size, tier};
      }
      case 13: {
         amount = level / 3 + 20;
         int range = level * 4 / 5 + 16;
         int size = 0;
         int tier = 0;
         if(level < 10) {
            size = 4;
         } else if(level >= 10 && level < 20) {
            size = 6;
         } else if(level >= 20 && level < 25) {
            size = 8;
         } else if(level >= 25 && level < 30) {
            size = 10;
         } else if(level >= 30) {
            size = 12;
         }

         if(level >= 10 && level < 25) {
            tier = 1;
         } else if(level >= 25) {
            tier = 2;
         }

         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], range, size, tier};
      }
      case 14: {
         amount = level * 5 / 7 + 16;
         int range = level * 7 / 15 + 6;
         int size = 0;
         // Kinds 14 to 17 never assign tier, so it always returns 0 in the last slot.
         int tier = 0;
         if(level < 5) {
            size = 3;
         } else if(level >= 5 && level < 20) {
            size = 4;
         } else if(level >= 20 && level < 30) {
            size = 6;
         } else if(level >= 30) {
            size = 8;
         }

         int halfRange = range / 2;
         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], halfRange, size, tier};
      }
      case 15: {
         amount = level * 4 / 5 + 14;
         int range = level * 3 / 4 + 20;
         int size = 0;
         int tier = 0;
         if(level < 5) {
            size = 3;
         } else if(level >= 5) {
            size = 4;
         }

         int halfRange = range / 2;
         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], halfRange, size, tier};
      }
      case 16: {
         amount = level * 4 / 5 + 14;
         // The multiply by 1 leaves this the same as level / 5 + 6; level 10 gives 8, returned
         // halved as 4.
         int range = level * 1 / 5 + 6;
         int size = 0;
         int tier = 0;
         if(level < 5) {
            size = 3;
         } else if(level >= 5) {
            size = 4;
         }

         int halfRange = range / 2;
         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], halfRange, size, tier};
      }
      case 17: {
         amount = level + 24;
         int range = level * 4 / 3 + 20;
         int size = 0;
         int tier = 0;
         if(level < 5) {
            size = 3;
         } else if(level >= 5 && level < 20) {
            size = 4;
         } else if(level >= 20 && level < 30) {
            size = 6;
         } else if(level >= 30) {
            size = 8;
         }

         int halfRange = range / 2;
         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], halfRange, size, tier};
      }
      case 18: {
         amount = level * 2 + 24;
         int range = level / 2 + 30;
         int size = 0;
         int tier = 0;
         if(level < 5) {
            size = 4;
         } else if(level >= 5 && level < 10) {
            size = 8;
         } else if(level >= 10 && level < 15) {
            size = 10;
         } else if(level >= 15 && level < 20) {
            size = 12;
         } else if(level >= 20 && level < 25) {
            size = 14;
         } else if(level >= 25 && level < 30) {
            size = 16;
         } else if(level >= 30) {
            size = 18;
         }

         if(level >= 20 && level < 80) {
            tier = 1;
         } else if(level >= 80) {
            tier = 2;
         }

         // Like kind 0, this kind returns five values with a fixed 10 at index 3.
         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], range, size, 10, tier};
      }
      case 19: {
         amount = level * 5 / 4 + 12;
         int range = level / 3 + 10;
         int size = 0;
         if(level < 5) {
            size = 3;
         } else if(level >= 5 && level < 20) {
            size = 4;
         } else if(level >= 20) {
            size = 6;
         }

         int halfRange = range / 2;
         // Kinds 19 to 23 return only three values: amount, halved range and size.
         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], halfRange, size};
      }
      case 20: {
         amount = level * 3 / 5 + 12;
         int range = level / 7 + 6;
         int size = 0;
         if(level < 5) {
            size = 3;
         } else if(level >= 5 && level < 20) {
            size = 4;
         } else if(level >= 20) {
            size = 6;
         }

         int halfRange = range / 2;
         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], halfRange, size};
      }
      case 21: {
         amount = level / 3 + 4;
         int range = level / 4 + 4;
         int size = 0;
         if(level < 5) {
            size = 3;
         } else if(level >= 5 && level < 20) {
            size = 4;
         } else if(level >= 20) {
            size = 6;
         }

         int halfRange = range / 2;
         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], halfRange, size};
      }
      case 22: {
         amount = level * 3 / 2 + 16;
         int range = level / 2 + 12;
         int size = 0;
         if(level < 15) {
            size = 4;
         } else if(level >= 15 && level < 30) {
            size = 6;
         } else if(level >= 30) {
            size = 8;
         }

         int halfRange = range / 2;
         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], halfRange, size};
      }
      case 23: {
         amount = level * 2 + 8;
         int range = level / 3 + 14;
         // Traced by level: under 16 gives 4, 16 gives 6, 17 and 18 give 8, and 21 gives 14.
         // Levels 19 and 20 fail the outer test and keep 10; levels 22 and 23 reach the inner else
         // and get 0; 24 and up give 16.
         int size = 10;
         if(level < 16) {
            size = 4;
         } else if(level >= 16 && level < 17) {
            size = 6;
         } else if(level >= 17 && level < 19) {
            size = 8;
         } else if(level < 19 || level >= 21) {
            if(level >= 21 && level < 22) {
               size = 14;
            } else if(level >= 24) {
               size = 16;
            } else {
               size = 0;
            }
         }

         int halfRange = range / 2;
         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], halfRange, size};
      }
      case 24: {
         // Shift binds after the sum: level 4 gives 10 + 30 = 40, doubled to 80.
         amount = level * 5 / 2 + 30 << 1;
         int range = level * 8 / 5 + 40;
         int size = 0;
         int tier = 0;
         if(level < 5) {
            size = 8;
         } else if(level >= 5 && level < 10) {
            size = 10;
         } else if(level >= 10 && level < 15) {
            size = 12;
         } else if(level >= 15 && level < 20) {
            size = 14;
         } else if(level >= 20 && level < 25) {
            size = 16;
         } else if(level >= 25 && level < 30) {
            size = 18;
         } else if(level >= 30) {
            size = 20;
         }

         if(level >= 15 && level < 30) {
            tier = 1;
         } else if(level >= 30) {
            tier = 2;
         }

         int halfRange = range / 2;
         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], halfRange, size, tier};
      }
      case 25: {
         amount = level * 3 / 2 + 4;
         int range = level * 2 / 5 + 10;
         int size = 0;
         int tier = 0;
         // Levels 5 through 19 all get 8, since two adjacent branches set the same value.
         if(level < 5) {
            size = 4;
         } else if(level >= 5 && level < 10) {
            size = 8;
         } else if(level >= 10 && level < 20) {
            size = 8;
         } else if(level >= 20 && level < 30) {
            size = 10;
         } else if(level >= 30) {
            size = 12;
         }

         if(level >= 15 && level < 30) {
            tier = 1;
         } else if(level >= 30) {
            tier = 2;
         }

         int halfRange = range / 2;
         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], halfRange, size, tier};
      }
      case 26: {
         amount = level * 4 + 30 << 1;
         int range = level * 2 + 32;
         // Levels 5 to 9 match no branch and keep 10. Level 5 has an amount of (20 + 30) << 1 =
         // 100.
         int size = 10;
         if(level < 5) {
            size = 8;
         } else if(level >= 10 && level < 15) {
            size = 12;
         } else if(level >= 15 && level < 20) {
            size = 16;
         } else if(level >= 20 && level < 25) {
            size = 18;
         } else if(level >= 25 && level < 30) {
            size = 20;
         } else if(level >= 30) {
            size = 22;
         }

         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], range, size};
      }
      case 27: {
         amount = level * 3 / 2 + 12;
         int range = level * 6 / 5 + 8;
         int size = 0;
         int tier = 0;
         if(level < 5) {
            size = 4;
         } else if(level >= 5 && level < 10) {
            size = 6;
         } else if(level >= 10 && level < 25) {
            size = 8;
         } else if(level >= 25) {
            size = 12;
         }

         // tier is 1 below level 15 and 2 from 15 up; the last two branches set the same value.
         if(level < 15) {
            tier = 1;
         } else if(level >= 15 && level < 30) {
            tier = 2;
         } else if(level >= 30) {
            tier = 2;
         }

         int halfRange = range / 2;
         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], halfRange, size, tier};
      }
      case 28: {
         amount = level * 7 / 2 + 20;
         int range = level * 9 / 5 + 40;
         int size = 0;
         int tier = 0;
         if(level < 5) {
            size = 6;
         } else if(level >= 5 && level < 10) {
            size = 8;
         } else if(level >= 10 && level < 15) {
            size = 10;
         } else if(level >= 15 && level < 20) {
            size = 12;
         } else if(level >= 20 && level < 25) {
            size = 14;
         } else if(level >= 25 && level < 30) {
            size = 16;
         } else if(level >= 30) {
            size = 20;
         }

         if(level >= 10 && level < 25) {
            tier = 1;
         } else if(level >= 25) {
            tier = 2;
         }

         int halfRange = range / 2;
         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], halfRange, size, tier};
      }
      case 29: {
         amount = level + 16;
         int range = level * 2 / 5 + 6;
         int size = 0;
         if(level < 5) {
            size = 3;
         } else if(level >= 5 && level < 15) {
            size = 5;
         } else if(level >= 15 && level < 25) {
            size = 6;
         } else if(level >= 25) {
            size = 8;
         }

         int halfRange = range / 2;
         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], halfRange, size};
      }
      case 30: {
         amount = level * 3 / 2 + 20;
         int range = level * 2 / 5 + 40;
         // Levels from 30 up keep 10. The final branch tests level below 30, which the earlier
         // branches already cover, so it never matches.
         int size = 10;
         if(level < 5) {
            size = 4;
         } else if(level >= 5 && level < 20) {
            size = 6;
         } else if(level >= 20 && level < 30) {
            size = 8;
         } else if(level < 30) {
            size = 0;
         }

         int halfRange = range / 2;
         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], halfRange, size};
      }
      case 31: {
         amount = level * 3 / 2 + 40;
         int range = level * 4 / 3 + 40;
         // Levels 5 to 9 match no branch and keep 10.
         int size = 10;
         if(level < 5) {
            size = 8;
         } else if(level >= 10 && level < 15) {
            size = 12;
         } else if(level >= 15 && level < 20) {
            size = 14;
         } else if(level >= 20 && level < 25) {
            size = 16;
         } else if(level >= 25 && level < 30) {
            size = 18;
         } else if(level >= 30) {
            size = 22;
         }

         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], range, size};
      }
      case 32: {
         amount = level * 5 / 4 + 18;
         // The range is halved here and again before returning: level 10 gives (4 + 30) / 2 = 17,
         // returned as 8.
         int range = (level * 2 / 5 + 30) / 2;
         int size = 10;
         if(level < 15) {
            size = 6;
         } else if(level >= 15 && level < 30) {
            size = 8;
         } else if(level < 30) {
            size = 0;
         }

         int halfRange = range / 2;
         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], halfRange, size};
      }
      case 33: {
         amount = level * 7 / 4 + 10;
         int range = (level * 3 / 5 + 10) / 2;
         int size = 10;
         // Under 15 gives 6 and 15 to 24 gives 8. Levels 25 to 29 fail the outer test and keep 10,
         // and 30 and up get 12; kind 37 uses the same steps.
         if(level < 15) {
            size = 6;
         } else if(level >= 15 && level < 25) {
            size = 8;
         } else if(level < 25 || level >= 30) {
            if(level >= 30) {
               size = 12;
            } else {
               size = 0;
            }
         }

         int halfRange = range / 2;
         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], halfRange, size};
      }
      case 34: {
         // Level 10 gives an amount of 5 and a range of (3 + 60) / 2 = 31, returned halved as 15.
         amount = level * 2 / 5 + 1;
         int range = (level * 3 / 10 + 60) / 2;
         int size = 0;
         int tier = 0;
         if(level < 15) {
            size = 6;
         } else if(level >= 15 && level < 25) {
            size = 8;
         } else if(level >= 25 && level < 30) {
            size = 10;
         } else if(level >= 30) {
            size = 12;
         }

         // tier steps by 2 instead of 1 here: 2 below 15, 4 from 15 to 49 and 6 from 50.
         if(level < 15) {
            tier = 2;
         } else if(level >= 15 && level < 50) {
            tier = 4;
         } else if(level >= 50) {
            tier = 6;
         }

         int halfRange = range / 2;
         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], halfRange, size, tier};
      }
      case 35: {
         amount = level * 4 / 3 + 40;
         int range = (level * 3 / 2 + 36) / 2;
         // Levels 15 to 19 match no branch and keep 20.
         int size = 20;
         if(level < 5) {
            size = 8;
         } else if(level >= 5 && level < 10) {
            size = 12;
         } else if(level >= 10 && level < 15) {
            size = 16;
         } else if(level >= 20 && level < 25) {
            size = 24;
         } else if(level >= 25 && level < 30) {
            size = 26;
         } else if(level >= 30) {
            size = 28;
         }

         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], range, size};
      }
      case 36: {
         // Level 5 gives an amount of 100 and a range of (15 + 45) / 2 = 30; levels 5 to 9 keep a
         // size of 10.
         amount = level * 12 + 40;
         int range = (level * 3 + 45) / 2;
         int size = 10;
         if(level < 5) {
            size = 8;
         } else if(level >= 10 && level < 15) {
            size = 12;
         } else if(level >= 15 && level < 20) {
            size = 14;
         } else if(level >= 20 && level < 25) {
            size = 16;
         } else if(level >= 25) {
            size = 18;
         }

         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], range, size};
      }
      case 37: {
         // The amount is halved before scaling: level 10 gives (25 + 20) / 2 = 22.
         amount = (level * 5 / 2 + 20) / 2;
         int range = (level * 8 / 5 + 30) / 2;
         int size = 10;
         if(level < 15) {
            size = 6;
         } else if(level >= 15 && level < 25) {
            size = 8;
         } else if(level < 25 || level >= 30) {
            if(level >= 30) {
               size = 12;
            } else {
               size = 0;
            }
         }

         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], range, size};
      }
      case 38: {
         amount = level / 3 + 10;
         int range = level * 4 / 5 + 15;
         // Levels 30 and up keep 10, since the last branch tests a range the earlier ones already
         // cover.
         int size = 10;
         if(level < 15) {
            size = 4;
         } else if(level >= 15 && level < 25) {
            size = 6;
         } else if(level >= 25 && level < 30) {
            size = 8;
         } else if(level < 30) {
            size = 0;
         }

         return new int[]{ratio[1] == 0?amount * ratio[0]:amount * ratio[0] / ratio[1], range, size};
      }
      default:
         // A caller that indexes the result without a check gets a NullPointerException for an
         // unknown kind.
         return null;
      }
   }

   /**
    * bounds needs at least four entries: x, y, hit width and hit height. The level feeds
    * computeParams and is also kept as skillLevel. Phase, tick and bobCounter are reset, so a
    * reused instance starts its animation over.
    */
   public void start(int level, int id, int[] bounds) {
      this.skillLevel = level;
      this.effectId = id;
      this.originX = bounds[0];
      this.originY = bounds[1];
      this.posY = this.originY;
      this.hitBoxWidth = bounds[2];
      this.hitBoxHeight = bounds[3];
      this.inView = true;
      this.phase = 0;
      this.tick = 0;
      this.bobCounter = 0;
      // For any other id, start only records position and sets inView. draw has no branch for such
      // an id, so nothing is drawn and inView stays true.
      switch(this.effectId) {
      case 112:
         // Index 3 of kind 1 is the duration; level 10 gives 7, so if GameScreen.DELAY were 100
         // that is 7000 / 100 = 70 draws at the peak image.
         this.durationTicks = computeParams(level, 1, levelParams)[3] * 1000 / GameScreen.DELAY;
         break;
      case 118:
         // Index 3 of kind 7 is level / 5 + 10, so level 10 gives 12, then 12000 / DELAY ticks.
         // The offset is cleared so earlier shake, bob and anchor drift do not carry over.
         this.durationTicks = computeParams(level, 7, levelParams)[3] * 1000 / GameScreen.DELAY;
         this.offset[0] = 0;
         this.offset[1] = 0;
         break;
      case 123:
         // Only the horizontal offset is cleared, because effect 123 moves only sideways and
         // ignores offset[1].
         this.offset[0] = 0;
      }

   }

   @Override
   public void draw(Graphics graphics, int cameraX, int cameraY) {
      int frame = 2;
      if(this.inView) {
         switch(this.effectId) {
         // Phases 0 to 2 take three draws, phase 3 takes durationTicks + 1 and phases 4 to 6 take
         // three more, so the whole effect spans durationTicks + 7 draws; 70 ticks gives 77.
         case 112:
            // Each draw advances one phase, showing images 2, 3, 4, then 5. Image 5 is held until
            // tick exceeds durationTicks, which takes durationTicks + 1 draws. Then come 4 and 3, and
            // phase 6 shows image 2 once more and hides the effect.
            switch(this.phase) {
            case 0:
               ++this.phase;
               break;
            case 1:
            case 5:
               frame = 3;
               ++this.phase;
               break;
            case 2:
            case 4:
               frame = 4;
               ++this.phase;
               break;
            case 3:
               frame = 5;
               ++this.tick;
               if(this.tick > this.durationTicks) {
                  ++this.phase;
                  this.tick = 0;
               }
               break;
            case 6:
               this.phase = 0;
               this.inView = false;
               break;
            default:
               // Not reached by the steps above, since phase 6 resets phase to 0.
               frame = 0;
            }

            // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the image's bottom centre sits
            // on the origin. The debug box below matches this by centring on originX and rising
            // from originY.
            graphics.drawImage(this.frames[frame], this.originX - cameraX, this.originY - cameraY, 33);
            if(GameUtil.debugFlags[1]) {
               graphics.setColor(65280);
               // The debug box is centred horizontally on originX and rises hitBoxHeight from originY,
               // so a width of 20 starts 10 pixels left. 65280 is 0x00FF00, pure green.
               graphics.drawRect(this.originX - (this.hitBoxWidth >> 1) - cameraX, this.originY - cameraY - this.hitBoxHeight, this.hitBoxWidth, this.hitBoxHeight);
            }
            break;
         case 118:
            // posY tracks the drawn vertical position, including the bob, while originY stays at the
            // start point.
            this.posY = this.originY + this.offset[1];
            // The image comes from the shared GameScreen.animFrame counter rather than tick, so
            // all spinning effects stay in step.
            graphics.drawImage(this.frames[spinFrames[GameScreen.animFrame % spinFrames.length]], this.originX - cameraX + this.offset[0], this.originY - cameraY + this.offset[1], 33);
            ++this.tick;
            // Starting from true, the first draw flips to false and moves left 4, the next moves
            // right 4. x therefore alternates between -4 and 0 around the origin, apart from
            // anchor drift.
            if(!this.flipped2) {
               this.flipped2 = true;
            } else {
               this.flipped2 = false;
            }

            if(this.flipped2) {
               this.offset[0] += 4;
            } else {
               this.offset[0] -= 4;
            }

            // The effect climbs one pixel per draw until bobCounter passes -10, which takes 11
            // draws, then sinks for 11. One full bob cycle is 22 draws with an 11-pixel swing.
            if(this.rising) {
               --this.offset[1];
               --this.bobCounter;
               if(this.bobCounter < -10) {
                  this.rising = false;
                  this.bobCounter = 0;
               }
            } else {
               ++this.offset[1];
               ++this.bobCounter;
               if(this.bobCounter > 10) {
                  this.rising = true;
                  this.bobCounter = 0;
               }
            }

            // anchor must be set before effect 118 is drawn, as it is read without a null check.
            // While anchor.state is 2, each draw moves the offset 2 vertically or 4 horizontally
            // according to anchor.moveDir. These shifts accumulate until the next start clears
            // them.
            if(this.anchor.state == 2) {
               // moveDir 0 shifts up and 1 down, because screen y grows downward; 2 shifts left
               // and 3 right. Any other value leaves the offset alone.
               switch(this.anchor.moveDir) {
               case 0:
                  this.offset[1] -= 2;
                  break;
               case 1:
                  this.offset[1] += 2;
                  break;
               case 2:
                  this.offset[0] -= 4;
                  break;
               case 3:
                  this.offset[0] += 4;
               }
            }

            // tick is raised before this test and starts at 0, so the effect lasts durationTicks + 1
            // draws.
            if(this.tick > this.durationTicks) {
               this.tick = 0;
               this.inView = false;
            }

            if(GameUtil.debugFlags[1]) {
               graphics.setColor(65280);
               // Unlike effect 112, this box adds the current offset so it follows the shaking,
               // bobbing image.
               graphics.drawRect(this.originX - (this.hitBoxWidth >> 1) - cameraX + this.offset[0], this.originY - cameraY - this.hitBoxHeight + this.offset[1], this.hitBoxWidth, this.hitBoxHeight);
            }
            break;
         case 123:
            // posY is kept at the start height because this effect moves only horizontally.
            this.posY = this.originY;
            graphics.drawImage(this.frames[slideFrames[GameScreen.animFrame % slideFrames.length]], this.originX - cameraX + this.offset[0], this.originY - cameraY, 33);
            // Each draw slides 4 pixels. If GameUtil.screenWidth were 240, the effect hides after
            // the 61st draw, when the offset reaches 244. It is tested against the offset from the
            // origin, not against the camera.
            if(!this.flipped2) {
               this.offset[0] += 4;
               if(this.offset[0] > GameUtil.screenWidth) {
                  this.inView = false;
               }
            } else {
               this.offset[0] -= 4;
               if(this.offset[0] < -GameUtil.screenWidth) {
                  this.inView = false;
               }
            }
         }

      }
   }
}
