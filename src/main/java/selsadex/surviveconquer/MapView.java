/*
 * Draws a minimap by scaling world coordinates, bounded by maxX and maxY, to the view's size. On
 * the first draw, static objects are painted once into a cached bitmap. After that, each draw only
 * copies the bitmap and adds the character as a red dot inside a square. setMapConfig and
 * setObjList must be called before the first onDraw, because the list is iterated there and the
 * bounds divide every coordinate. Each draw uses the latest setCharPos values.
 */
package selsadex.surviveconquer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.ListIterator;

public class MapView extends View {
    private int charX, charY, charWidth;
    GameObject temp;
    Paint p;
    private ArrayList<GameObject> totalList;
    private int maxX, maxY;
    private int height,width;

    Bitmap bitmap_background=null;

    private float mapX, mapY,mapRadius;
    public MapView(Context context) {
        super(context);
        initView();
    }

    public MapView(Context context, AttributeSet attst) {
        super(context, attst);
        initView();
    }

    private void initView() {
        p=new Paint();
    }
    public void setMapConfig(int X,int Y,int charW){
        maxX=X;
        maxY=Y;
        charWidth=charW;
    }
    public void setObjList(ArrayList<GameObject> gameObjectList){
        totalList=gameObjectList;
    }
    public void setCharPos(int x,int y){
        charX=x;
        charY=y;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Canvas size is read on every draw, but the cached background keeps the size of the first
        // draw.
        height=canvas.getHeight();
        width=canvas.getWidth();
        // Averages stand in for both axes when scaling radii, because the map and canvas may have
        // different aspect ratios.
        int maxAvg=(maxX+maxY)/2,canvasAvg=(height+width)/2;

        // the static objects are drawn only once into a cached background bitmap
        if(bitmap_background==null){

            // Built only once, so objects added or changed in the list afterwards do not appear.
            // ARGB_4444 stores two bytes per pixel.
            bitmap_background =Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Canvas newCanvas = new Canvas(bitmap_background);

            ListIterator<GameObject> iter = totalList.listIterator();
            while(iter.hasNext()){
                temp=iter.next();

                // Only the static types from TREE to BUSH are cached here.
                if(temp.getObjType()>=ObjectTypes.TREE&&temp.getObjType()<=ObjectTypes.BUSH){
                    switch(temp.getObjType()){
                        case ObjectTypes.TREE:
                            p.setColor(Color.GREEN);
                            break;
                        case ObjectTypes.STONEMINE:
                            p.setColor(Color.GRAY);
                            break;
                        case ObjectTypes.GOLDMINE:
                            p.setColor(Color.YELLOW);
                            break;
                        case ObjectTypes.DIAMONDMINE:
                            p.setColor(Color.BLUE);
                            break;
                        case ObjectTypes.BUSH:
                            p.setColor(Color.MAGENTA);
                            break;
                        case ObjectTypes.COW:
                            p.setColor(Color.WHITE);
                            break;
                        case ObjectTypes.HORSE:
                            p.setColor(Color.CYAN);
                            break;
                    }
                    p.setStyle(Paint.Style.FILL);

                    // The drawn radius is three quarters of the scaled size. For example, size 1
                    // with maxAvg 1000 and canvasAvg 500 gives 0.5, then 0.75, and is drawn at
                    // 0.375.
                    float r=(float)(temp.getSize())/maxAvg*canvasAvg;
                    r=r*3/2;
                    // Proportional mapping: world x 600 with maxX 1200 on a 400 px wide view lands
                    // at 200.
                    float x=(float)(temp.getX())/maxX*width,y=(float)(temp.getY())/maxY*height;
                    newCanvas.drawCircle(x, y, r/2f, p);
                    // The second pass over the same circle adds a dark outline on top of the fill.
                    p.setStyle(Paint.Style.STROKE);
                    p.setColor(Color.DKGRAY);
                    p.setStrokeWidth(2);
                    newCanvas.drawCircle(x, y, r/2f, p);
                }
            }
        }
        canvas.drawBitmap(bitmap_background,0,0,null);
        p.setColor(Color.RED);
        p.setStyle(Paint.Style.FILL);
        mapX=(float)charX/maxX*width;
        mapY=(float)charY/maxY*height;
        // The character radius is scaled by maxX only, not by the average of both axes.
        mapRadius=(float)charWidth/maxX*canvasAvg;
        canvas.drawCircle(mapX,mapY, mapRadius, p);
        // The stroke is a fifth of the dot's radius.
        p.setStrokeWidth(mapRadius/5);
        p.setStyle(Paint.Style.STROKE);
        // The square is four radii wide and centred on the dot.
        canvas.drawRect(mapX-mapRadius*2,mapY-mapRadius*2,mapX+mapRadius*2,mapY+mapRadius*2,p);
    }
}
