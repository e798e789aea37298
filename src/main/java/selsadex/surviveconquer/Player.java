package selsadex.surviveconquer;

public class Player {
    private String characterName;
    private int max_hp;
    private int hp;
    private int hunger;
    private int warmth;
    private int ap;
    /**
     * 0 matches ObjectTypes.EMPTY
     */
    int toolOnBack=0;
    private float moveSpeed,rotateDegree;
    /**
     * position starts at 600, 600
     */
    public int width,height,x=600,y=600;
    int tool;
}
