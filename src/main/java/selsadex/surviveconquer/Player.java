/*
 * Holds a player's stats, tools and position, which starts at 600, 600.
 */
package selsadex.surviveconquer;

public class Player {
    private String characterName;
    private int max_hp;
    private int hp;
    private int hunger;
    private int warmth;
    private int ap;
    int toolOnBack=ObjectTypes.EMPTY;
    private float moveSpeed,rotateDegree;
    public int width,height,x=600,y=600;
    int tool;
}
