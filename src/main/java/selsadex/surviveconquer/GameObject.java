/*
 * A harvestable map object, such as a tree, mine, bush or animal, with a position, size and a
 * remaining amount that tools use up. generateDropItems works out what one use of a tool yields.
 * It fills a reused drop list, which callers read back with getDropItems after each call.
 * setAmount and reduceAmount keep the amount within 0 to maxAmount.
 */
package selsadex.surviveconquer;

import java.util.ArrayList;

public class GameObject {
    /**
     * The default constructor leaves objID, x and y at 0 and makes a level 1 tree with amount 10.
     */
    public boolean displayAlter=false;
    int objID,objType,level,maxAmount,size,x,y;
    int amount;
    private ArrayList<Backpack.Item> dropItems;

    public GameObject(){
        objType=ObjectTypes.TREE;
        level=1;
        maxAmount=10;
        size=1;
        amount=maxAmount;
        dropItems=new ArrayList<>();
    }
    public GameObject(int id,int t,int lvl,int max,int rad,int x,int y){
        this.objID=id;
        this.objType=t;
        this.level=lvl;
        this.maxAmount=max;
        this.size=rad;
        this.x=x;
        this.y=y;
        amount=maxAmount;
        dropItems=new ArrayList<>();
    }
    public int getObjID(){
        return objID;
    }
    public int getObjType(){
        return objType;
    }
    public int getLevel(){
        return level;
    }
    public int getMaxAmount(){
        return maxAmount;
    }
    public int getAmount(){
        return amount;
    }
    public int getSize(){
        return size;
    }
    public void setSize(int newS){
        size=newS;
    }
    public int getX(){
        return x;
    }
    public int getY(){
        return y;
    }
    /**
     * Values above maxAmount are capped. Negative values are stored as given.
     */
    public void setAmount(int amount){
        if(amount<=maxAmount)this.amount=amount;
        else this.amount=maxAmount;
    }
    /**
     * Floors at 0: for example, amount 3 reduced by 5 becomes 0.
     */
    public void reduceAmount(int change) {
        if (amount < change) amount = 0;
        else amount = amount - change;
    }
    /**
     * Returns the live list, which the next generateDropItems call clears and refills.
     */
    public ArrayList<Backpack.Item> getDropItems(){
        return dropItems;
    }
    /**
     * Returns false only for an unknown type, an unfit tool or too weak a tool. Bushes and animals
     * return true even when nothing drops.
     */
    public boolean generateDropItems(int tool){
        boolean canGenerate=false;
        dropItems.clear();

        // Tool tier counted from HAND: HAND gives 0 and PICKAXE_STONE gives 2. Codes below HAND,
        // such as EMPTY, give a negative tier that fails the check below.
        int toolLevel=tool-ObjectTypes.HAND;

        if(objType==ObjectTypes.BUSH){
            if(amount>0){
                dropItems.add(new Backpack.Item(ObjectTypes.FRUIT,1));
                amount--;
            }
        }
        else if(objType>=ObjectTypes.TREE&&objType<=ObjectTypes.DIAMONDMINE){
            if(tool>ObjectTypes.PICKAXE_DIAMOND)return canGenerate;
            // Yield grows with tier and falls with node type. For example, HAND on TREE gives
            // 0+2-1=1, PICKAXE_STONE on GOLDMINE gives 2+2-3=1, and HAND on STONEMINE gives 0, so
            // it is refused.
            int harvestAmount=(toolLevel+2)-objType;
            if(harvestAmount<=0)return canGenerate;
            else if(amount>harvestAmount){
                // Adding 10 to the node code gives the matching item code, so TREE (1) yields WOOD
                // (11).
                dropItems.add(new Backpack.Item(objType+10,harvestAmount));
                amount-=harvestAmount;
            }else if(amount>0){
                dropItems.add(new Backpack.Item(objType+10,amount));
                amount=0;
            }
        }
        else if(objType>=ObjectTypes.COW&&objType<=ObjectTypes.WOLF){
            // Swords hit for 2 to 5 according to tier, and anything else hits for 1.
            if(tool>=ObjectTypes.SWORD_WOODEN&&tool<=ObjectTypes.SWORD_DIAMOND)toolLevel=(tool-ObjectTypes.SWORD_WOODEN)+2;
            else toolLevel=1;

            // The animal drops meat equal to its level only on the hit that brings the amount to 0
            // or below. For example, amount 3 hit by a wooden sword goes 3 to 1, and the next hit
            // drops the meat.
            if(amount!=0&&amount-toolLevel<=0){
                dropItems.add(new Backpack.Item(ObjectTypes.MEAT_RAW,level));
                amount=0;
            }else if(amount>0){
                amount-=toolLevel;
            }
        }else{
            return canGenerate;
        }

        canGenerate=true;
        return canGenerate;
    }
}
