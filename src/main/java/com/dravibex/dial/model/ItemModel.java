package com.dravibex.dial.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One item of a watch-face layout (an entry of the layout JSON): where it sits, how large it is
 * and the asset its pictures come from. The path names one picture, or a folder of pictures (the
 * digits of a number, the frames of an animation) taken in name order.
 */
public class ItemModel {
    private String color;
    private int height;
    private int width;
    private String path;
    private int para;
    private int showNum;
    private int posX;
    private int posY;
    private int itemType;
    private String pictureType;
    private int address;
    private int id;
    private final List<Bitmap> bmpList = new ArrayList<>();

    public void setColor(String color) {
        this.color = color;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPara() {
        return para;
    }

    public void setPara(int para) {
        this.para = para;
    }

    public int getShowNum() {
        return showNum;
    }

    public void setShowNum(int showNum) {
        this.showNum = showNum;
    }

    public int getPosX() {
        return posX;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public int getPosY() {
        return posY;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<Bitmap> getBmpList() {
        return bmpList;
    }

    /** The item's asset files: the pictures of its folder in name order, or the one picture. */
    private List<String> pictures(String rootPath) {
        String[] names = null;
        try {
            // An IOException leaves names null, and the path is then treated as a single picture.
            names = ParseItemFile.asset.list(rootPath + path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A path that lists no entries is taken as one picture file.
        if (names == null || names.length == 0) {
            return new ArrayList<>(Arrays.asList(rootPath + path));
        }
        // This is plain string order, so a name "10" sorts before "2" unless names are
        // zero-padded.
        Arrays.sort(names);
        List<String> files = new ArrayList<>();
        for (String name : names) {
            files.add(rootPath + path + "/" + name);
        }
        return files;
    }

    /** Each picture of the item laid over the background where the item sits, as the band shows it. */
    public void makeBitmaps(Bitmap background, String rootPath) {
        // Cleared first so a repeated call replaces the pictures instead of appending to them.
        bmpList.clear();
        for (String file : pictures(rootPath)) {
            try {
                // A picture that fails to open is skipped, so bmpList can hold fewer entries than
                // pictures() returns.
                Bitmap front = BitmapFactory.decodeStream(ParseItemFile.asset.open(file));
                // Each entry is composed on the same background at the item's position.
                bmpList.add(ParseItemFile.merageBitmap(background, front, posX, posY));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** The background with the item's first picture drawn where the item sits (the preview). */
    public Bitmap margeBackground(Bitmap background, String rootPath) {
        // Drawn on a mutable ARGB_8888 copy so the caller's background is left unchanged.
        Bitmap ret = background.copy(Bitmap.Config.ARGB_8888, true);
        try {
            // pictures() never returns an empty list, so get(0) always has an entry.
            Bitmap front = BitmapFactory.decodeStream(ParseItemFile.asset.open(pictures(rootPath).get(0)));
            new Canvas(ret).drawBitmap(front, posX, posY, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
