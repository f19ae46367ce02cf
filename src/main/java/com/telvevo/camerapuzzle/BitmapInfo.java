/*
 * Holds one puzzle tile: its bitmap, the grid cell it belongs in (real row and column), the cell
 * it sits in now (current row and column) and its pixel position on screen. Setting the current
 * row or column snaps the pixel position to that cell, while SetCurX and SetCurY move the tile
 * freely, for example during a drag.
 */
package com.telvevo.camerapuzzle;

import android.graphics.Bitmap;

public class BitmapInfo {
    Bitmap bitmap;
    private int realRow, realColumn;
    private int curRow, curColumn;
    private int curX, curY;
    private float xOffset, yOffset;

    public BitmapInfo(int realRow, int realColumn, Bitmap bitmap, float xOffset, float yOffset) {
        this.realRow = realRow;
        this.realColumn = realColumn;
        this.curRow = realRow;
        this.curColumn = realColumn;
        this.bitmap = bitmap;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public Bitmap GetBitmap() {
        return bitmap;
    }

    public int GetRealRow() { return realRow; }
    public int GetRealColumn() { return realColumn; }

    public int GetCurRow() { return curRow; }
    public int GetCurColumn() { return curColumn; }

    public void SetCurRow(int value) {
        // The pixel top is the vertical offset plus whole tile heights: with yOffset 360 and a
        // tile height of 400, row 2 gives 360 + 800 = 1160.
        curY = (int) (yOffset + bitmap.getHeight() * value);
        curRow = value;
    }

    public void SetCurColumn(int value) {
        curX = (int) (xOffset + bitmap.getWidth() * value);
        curColumn = value;

    }

    public int GetCurX(){
        return curX;
    }

    public int GetCurY(){
        return curY;
    }

    public void SetCurX(int value){
        curX = value;
    }

    public void SetCurY(int value){
        curY = value;
    }

    public void Recycle() {
        if(bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
