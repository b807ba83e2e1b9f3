/*
 * Draws a tile layer and repeating background strips with Graphics. drawTiles turns a camera
 * position into the first visible row and a range of visible columns, then draws from that row to
 * the last map row, wrapping columns beyond the map width back to the start. Each cell's low byte
 * picks a tile type, whose frame entry in tileFrames picks the image.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {
    public int layerType;
    public int layerSpeed;
    public int[][] tileFlags;
    public int[][] tileImageIndex;
    public int[][] tileLayer;
    public int[][] tileFrames;
    public int[][] collisionMap;
    public int[][] attributeMap;
    public int mapColumns;
    public int mapRows;
    public int ok;
    public int scrollYOffset;
    int tileWidth;
    int tileHeight;
    Image currentImage;
    public Image[] images;
    public int debugColor;

    public TileMap(Image[] images, int tileWidth, int tileHeight) {
        layerType = 0;
        layerSpeed = 0;
        tileFlags = null;
        tileImageIndex = null;
        tileLayer = null;
        tileFrames = null;
        collisionMap = null;
        attributeMap = null;
        mapColumns = 0;
        mapRows = 0;
        ok = 0;
        this.tileWidth = 0;
        this.tileHeight = 0;
        currentImage = null;
        this.images = null;
        debugColor = 0xFF00FF;
        this.images = images;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
    }

    /**
     * Copies are placed side by side from x 0. With screen width 240 and image width 100, 240 /
     * 100 + 1 = 3 copies land at 0, 100 and 200. This also overwrites the tileWidth that drawTiles
     * uses.
     */
    public void drawBackground(Graphics g, Image image, int y) {
        tileWidth = image.getWidth();
        int tileCount = GameUtil.screenWidth / tileWidth + 1;
        for (int col = 0; col < tileCount; col++) {
            g.drawImage(image, tileWidth * col, y, 0);
        }
    }

    public void drawTiles(Graphics g, int cameraX, int cameraY) {
        int startCol;
        if (cameraX > 0) {
            startCol = cameraX / tileWidth;
        } else {
            startCol = 0;
        }
        int startRow;
        if (cameraY > 0) {
            startRow = cameraY / tileHeight;
        } else {
            startRow = 0;
        }
        // With camera x 70, tile width 32 and screen width 240, startCol is 2 and endCol is 310 /
        // 32 = 9. Columns 2 to 9 are drawn starting at screen x 64 - 70 = -6, so the partly hidden
        // first tile is still drawn.
        int endCol = (GameUtil.screenWidth + cameraX) / tileWidth;
        int tileX = startCol * tileWidth;
        int tileY = tileHeight * startRow;
        for (; startRow < mapRows; startRow++) {
            int drawX = tileX;
            for (int col = startCol; col < endCol + 1; col++) {
                int screenX = drawX - cameraX;
                int screenY = tileY - cameraY;
                // columns past the map's width wrap around horizontally
                int mapCol = col >= mapColumns ? col % mapColumns : col;
                // A low byte of 0 means an empty cell, and a value n draws tile type n - 1.
                int tileType = (tileLayer[startRow][mapCol] & 0xFF) - 1;
                if (tileType >= 0) {
                    // Tile types use only even rows of tileFrames. The first entry of that row
                    // selects a row of tileImageIndex, whose first entry indexes images.
                    int frame = tileFrames[tileType << 1][0];
                    currentImage = images[tileImageIndex[frame][0]];
                    g.drawImage(currentImage, screenX, screenY, 0);
                    if (GameUtil.debugFlags[0]) {
                        g.setColor(debugColor << 2);
                        g.drawRect(screenX, screenY, 32, 32);
                    }
                }
                drawX = tileWidth + drawX;
            }
            tileY += tileHeight;
        }
    }
}
