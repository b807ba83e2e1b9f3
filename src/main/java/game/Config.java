/*
 * Holds one shared static int, grade, which starts at zero like any int field.
 */
package game;

public class Config {
    public static int grade;
}
