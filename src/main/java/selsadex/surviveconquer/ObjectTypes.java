/*
 * Integer codes for map objects, items, tools and animals. GameObject relies on their order: item
 * codes are node codes plus 10, and tool tiers count up.
 */
package selsadex.surviveconquer;

public class ObjectTypes {
    public static final int EMPTY=0,

    TREE=1,STONEMINE=2,GOLDMINE=3,DIAMONDMINE=4,BUSH=5,

    WOOD=11,STONE=12,GOLD=13,DIAMOND=14,FRUIT=15,MEAT_RAW=16,MEAT_COOKED=17,

    COW=60,HORSE=61,WOLF=62,

    HAND=20,PICKAXE_WOODEN=21,PICKAXE_STONE=22,PICKAXE_GOLD=23,PICKAXE_DIAMOND=24,
    SWORD_WOODEN=31,SWORD_STONE=32,SWORD_GOLD=33,SWORD_DIAMOND=34,

    CAMPFIRE=50;

}
