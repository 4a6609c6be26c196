/*
 * Holds one view's item list, the name that prefixes its src_id_map keys, the offset createBytes
 * writes it at and an optional background bitmap. viewToData serializes it into the view record of
 * the binary image.
 */
package com.dravibex.dial.model;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.List;
import java.util.Map;

public class ViewModel {
    private String name = "";
    private List<ItemModel> itemList;
    private int address;
    private int id;
    private Bitmap background;
    public void setBackground(Bitmap bmp) {
        background = bmp;
    }

    public Bitmap getBackground() {
        return background;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ItemModel> getItemList() {
        return itemList;
    }

    public void setItemList(List<ItemModel> itemList) {
        this.itemList = itemList;
    }

    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The record is a 4-byte header (0x80, item count low byte, two zeros) plus 16 bytes per item,
     * so two items give 36 bytes; a null or empty list gives four zero bytes. The maps may be null
     * only in that empty case, which is how createBytes passes them. A missing key fails when the
     * lookup result is unboxed.
     */
    public byte[] viewToData(String rootPath, Map<String, Integer> src_id_map, Map<Integer, Integer> addrList) {
        if (itemList != null && !itemList.isEmpty()) {
            byte[] ret = new byte[4 + itemList.size() * 16];

            ret[0] = (byte)0x80;
            ret[1] = (byte) itemList.size();

            int index = 4;
            for (int i = 0; i < this.itemList.size(); i++) {
                ItemModel item = itemList.get(i);
                ret[index++] = (byte) item.getItemType();
                ret[index++] = (byte) item.getPosX();
                ret[index++] = (byte) item.getPosY();
                ret[index++] = (byte) item.getWidth();
                ret[index++] = (byte) item.getHeight();
                // Follows view name plus index to the item's first image id, then to where that
                // id's entry sits in the address table, not to the image itself.
                int entryAddr = addrList.get(src_id_map.get(getName() + i));
                ret[index++] = (byte)((entryAddr >> 24) & 0xFF);
                ret[index++] = (byte)((entryAddr >> 16) & 0xFF);
                ret[index++] = (byte)((entryAddr >> 8) & 0xFF);
                ret[index++] = (byte)(entryAddr & 0xFF);

                ret[index++] = 0;
                ret[index++] = 0;
                ret[index++] = getImageCount(rootPath, item);
                // Stores width per shown digit: w=60 with show_num=6 stores 10, and a show_num of
                // 0 throws ArithmeticException.
                ret[index++] = (byte)(item.getWidth() / item.getShowNum());
                int para = item.getPara();
                // para is stored little-endian in three bytes, so bits above 23 are lost.
                ret[index++] = (byte)((para) & 0xFF);
                ret[index++] = (byte)((para >> 8) & 0xFF);
                ret[index++] = (byte)((para >> 16) & 0xFF);
            }
            return ret;
        }
        return new byte[]{0, 0, 0, 0};
    }

    /**
     * Counts the entries under rootPath plus the item path, using the static asset manager that a
     * ParseItemFile constructor sets. A failed or empty listing gives 1, and counts above 255 keep
     * only the low byte.
     */
    byte getImageCount(String rootPath, ItemModel item) {
        String path = rootPath + item.getPath();
        String[] list = null;
        try {
            list = ParseItemFile.asset.list(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte ret = 1;
        if (list != null) {
            if (list.length != 0) {
                ret = (byte)list.length;
            }
        }

        Log.d("ParseItemFile", path + " count " + ret);

        return ret;
    }


}
