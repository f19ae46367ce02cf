/*
 * Shows a picture puzzle: the given bitmap is cut into a row-by-column grid of tiles on a
 * background task, the tiles are shuffled into random cells, and the user drags one tile onto
 * another to swap their cells. bitmapInfos is the shared tile list that partitioning fills,
 * Randomize reorders, onDraw paints and onTouchEvent hit-tests, and curBitmapInfo holds the tile
 * being dragged between touch down and up. Each swap counts as a move, and once every tile is in
 * its own cell, touches are ignored and the move count is shown.
 */
package com.telvevo.camerapuzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

public class GameView extends View {
    /**
     * Tiles are kept in row-major order of their real cell, because PartitionBitmap adds them row
     * by row.
     */
    ArrayList<BitmapInfo> bitmapInfos = new ArrayList<BitmapInfo>();
    Bitmap mainBitmap;
    BitmapInfo curBitmapInfo = null;
    int height, width;
    /**
     * Offset of the touch point inside the grabbed tile, so the tile keeps the same spot under the
     * finger while dragged.
     */
    int xDiff, yDiff;
    int rowCount, columnCount;
    MainActivity activity;
    int moveCount;
    boolean isGameFinished = false;
    /**
     * Centring margins for the picture: only one of them is set, and the other stays 0.
     */
    private float xOffset, yOffset;

    public GameView(Context context, Bitmap bmp, int row, int column) {
        super(context);
        activity = (MainActivity) context;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        float widthRatio = (float) width / height;
        float bmpRatio = (float) bmp.getWidth() / bmp.getHeight();

        // A picture that is wider relative to the screen is centred vertically, otherwise
        // horizontally; for example, a 1080x1920 screen (0.5625) and a 1080x1200 picture (0.9)
        // give yOffset (1920 - 1200) / 2 = 360.
        if (bmpRatio >= widthRatio) {
            yOffset = (height - bmp.getHeight()) / 2.0f;
        } else {
            xOffset = (width - bmp.getWidth()) / 2.0f;
        }

        rowCount = row;
        columnCount = column;
        moveCount = 0;

        mainBitmap = bmp;

        // Randomize and StartGame run in onPostExecute, after the background cut has filled
        // bitmapInfos.
        new PartitionTask().execute(row, column);
    }

    /**
     * Gives tile i the cell numbered randomList[i] in row-major order, so each cell gets exactly
     * one tile; with 3 columns, number 7 means row 2, column 1. The setters also move each tile's
     * pixel position.
     */
    private void Randomize(int row, int column) {
        ArrayList<Integer> randomList = new ArrayList<Integer>();
        for (int i = 0; i < (row * column); i++)
            randomList.add(i);
        Collections.shuffle(randomList);
        for(int i = 0; i < randomList.size(); i++) {
            int order = randomList.get(i);
            int curRow = order / column;
            int curColumn = order % column;
            BitmapInfo bInfo = bitmapInfos.get(i);
            bInfo.SetCurRow(curRow);
            bInfo.SetCurColumn(curColumn);
        }
    }

    /**
     * Returns true only when each tile's current cell equals its real cell; an empty list counts
     * as finished.
     */
    private boolean IsGameFinished(){
        boolean isGameFinished = true;
        for(int i = 0; i < bitmapInfos.size(); i++) {
            BitmapInfo bInfo = bitmapInfos.get(i);
            if((bInfo.GetCurRow() != bInfo.GetRealRow()) || (bInfo.GetCurColumn() != bInfo.GetRealColumn())) {
                isGameFinished = false;
                break;
            }
        }
        return isGameFinished;
    }

    private void PartitionBitmap(int rowCount, int columnCount) {
        if(mainBitmap != null) {
            // Integer division drops leftover pixels: a 1000-pixel-wide picture in 3 columns gives
            // 333-pixel tiles, and the last pixel column is never copied.
            int partitionWidth = mainBitmap.getWidth() / columnCount;
            int partitionHeight = mainBitmap.getHeight() / rowCount;

            for (int y = 0; y < rowCount; y++) {
                for (int x = 0; x < columnCount; x++) {
                    Bitmap partitionedBitmap = Bitmap.createBitmap(partitionWidth, partitionHeight, Bitmap.Config.ARGB_8888);
                    for (int indexX = 0; indexX < partitionWidth; indexX++) {
                        for (int indexY = 0; indexY < partitionHeight; indexY++) {
                            int cordX = (x * partitionWidth) + indexX;
                            int cordY = (y * partitionHeight) + indexY;
                            partitionedBitmap.setPixel(indexX, indexY, mainBitmap.getPixel(cordX, cordY));
                        }
                    }
                    BitmapInfo bInfo = new BitmapInfo(y, x, partitionedBitmap, xOffset, yOffset);
                    // The starting pixel position comes from the real cell, because the BitmapInfo
                    // constructor sets only the cells.
                    int curX = (int) (xOffset + (bInfo.GetCurColumn() * bInfo.GetBitmap().getWidth()));
                    int curY = (int) (yOffset + (bInfo.GetCurRow() * bInfo.GetBitmap().getHeight()));
                    bInfo.SetCurX(curX);
                    bInfo.SetCurY(curY);
                    bitmapInfos.add(bInfo);
                }
            }
        }
    }

    protected void onDraw(Canvas canvas) {
        // While playing, each tile is drawn 1 pixel smaller on every side, leaving a 2-pixel gap
        // between neighbours; once solved, the picture is drawn without gaps.
        int margin = isGameFinished ? 0 : 1;
        for(int i = 0; i < bitmapInfos.size(); i++) {
            BitmapInfo bInfo = bitmapInfos.get(i);
            // The dragged tile is skipped here and drawn after the loop, so it appears above the
            // others.
            if(bInfo != curBitmapInfo) {
                Bitmap tempBitmap = bInfo.GetBitmap();
                canvas.drawBitmap(tempBitmap, null, new Rect(bInfo.GetCurX() + margin, bInfo.GetCurY() + margin, bInfo.GetCurX() + tempBitmap.getWidth() - margin, bInfo.GetCurY() + tempBitmap.getHeight() - margin), null);
            }
        }
        if(curBitmapInfo != null)
            canvas.drawBitmap(curBitmapInfo.GetBitmap(), null, new Rect(curBitmapInfo.GetCurX() + margin, curBitmapInfo.GetCurY() + margin, curBitmapInfo.GetCurX() + curBitmapInfo.GetBitmap().getWidth() - margin, curBitmapInfo.GetCurY() + curBitmapInfo.GetBitmap().getHeight() - margin), null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isGameFinished) {
            int X = (int) event.getX();
            int Y = (int) event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    for (int i = 0; i < bitmapInfos.size(); i++) {
                        BitmapInfo bInfo = bitmapInfos.get(i);
                        // Comparisons are strict, so a touch exactly on a tile's edge hits
                        // nothing; where tiles overlap, the first one in list order wins.
                        if (X > bInfo.GetCurX() && Y > bInfo.GetCurY()) {
                            if (X < bInfo.GetCurX() + bInfo.GetBitmap().getWidth() && Y < bInfo.GetCurY() + bInfo.GetBitmap().getHeight()) {
                                curBitmapInfo = bInfo;
                                xDiff = X - bInfo.GetCurX();
                                yDiff = Y - bInfo.GetCurY();
                                break;
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (curBitmapInfo != null) {
                        // The tile follows the finger freely; its cell does not change until
                        // release.
                        curBitmapInfo.SetCurX(X - xDiff);
                        curBitmapInfo.SetCurY(Y - yDiff);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    BitmapInfo destBitmapInfo = null;
                    if(curBitmapInfo != null) {
                        for (int i = 0; i < bitmapInfos.size(); i++) {
                            BitmapInfo bInfo = bitmapInfos.get(i);
                            if (bInfo != curBitmapInfo) {
                                // The drop target is the other tile under the finger at release,
                                // not the tile under the dragged tile's corner.
                                if (X > bInfo.GetCurX() && Y > bInfo.GetCurY()) {
                                    if (X < bInfo.GetCurX() + bInfo.GetBitmap().getWidth() && Y < bInfo.GetCurY() + bInfo.GetBitmap().getHeight()) {
                                        destBitmapInfo = bInfo;
                                        xDiff = X - bInfo.GetCurX();
                                        yDiff = Y - bInfo.GetCurY();
                                        break;
                                    }
                                }
                            }
                        }
                        if (destBitmapInfo != null) {
                            int curRow = curBitmapInfo.GetCurRow();
                            int curColumn = curBitmapInfo.GetCurColumn();
                            int destRow = destBitmapInfo.GetCurRow();
                            int destColumn = destBitmapInfo.GetCurColumn();
                            // Swaps the two tiles' cells; each setter also snaps the tile's pixel
                            // position to its new cell.
                            curBitmapInfo.SetCurRow(destRow);
                            curBitmapInfo.SetCurColumn(destColumn);
                            destBitmapInfo.SetCurRow(curRow);
                            destBitmapInfo.SetCurColumn(curColumn);
                            moveCount++;
                            if(IsGameFinished()) {
                                isGameFinished = true;
                                Toast.makeText(getContext(), "Congratulations. You have completed the puzzle in " + moveCount + " moves.", Toast.LENGTH_LONG).show();
                            }
                        } else {
                                // With no target, re-applying the same cell recomputes the pixel
                                // position, which snaps the tile back to where it was picked up.
                                curBitmapInfo.SetCurRow(curBitmapInfo.GetCurRow());
                                curBitmapInfo.SetCurColumn(curBitmapInfo.GetCurColumn());
                        }
                        // Ending the drag makes onDraw paint this tile in list order again.
                        curBitmapInfo = null;
                    }
                    break;
            }

            invalidate();
        }
        // The event is always consumed, so the move and up events that follow a down keep reaching
        // this view.
        return true;
    }

    /**
     * Each tile's bitmap is set to null here, so the tiles cannot be drawn afterwards.
     */
    public void RecycleBitmaps() {
        for(BitmapInfo info : bitmapInfos){
            info.Recycle();
        }
    }

    /**
     * Cuts the picture off the UI thread, then shuffles and starts the game back on the UI thread.
     */
    private class PartitionTask extends AsyncTask<Integer, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... partitionInfo) {
            // Expects exactly two arguments, the row count and then the column count; anything
            // else skips the cut, and the game is not started.
            if(partitionInfo.length != 2)
                return false;
            int row = partitionInfo[0];
            int column = partitionInfo[1];

            PartitionBitmap(row, column);
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // not implemented
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // only start when the game screen is still the current view
            if(result && MainActivity.currentView == 10003) {
                // Randomize indexes bitmapInfos by cell number, so it needs the full list that
                // doInBackground built.
                Randomize(rowCount, columnCount);
                activity.StartGame();
            }
        }
    }
}
