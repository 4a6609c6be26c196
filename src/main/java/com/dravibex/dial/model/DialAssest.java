/*
 * Maps a supported screen size to an asset folder and reads folder listings beneath it through the
 * context's AssetManager. The online listings become index-to-filename maps. The custom background
 * listing becomes full asset paths, and each custom view file becomes a ParseItemFile rooted at
 * the custom folder. Listing errors are printed and swallowed, so callers get an empty, partial or
 * null result instead of an exception. The static support check lets a caller test a size before
 * building an instance.
 */
package com.dravibex.dial.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class DialAssest {

    /**
     * While this stays null, customBackground keeps every listed file and customItems returns the
     * parsed views; a non-null value switches both to a single test entry.
     */
    public final static String TEST = null;

    HashMap<Integer, String> items = new HashMap<Integer, String>();
    HashMap<Integer, String> effects = new HashMap<Integer, String>();

    private Context context;
    private String path;
    private final static String PATH_80X160 = "80x160/";
    private final static String PATH_135X240 = "135x240/";
    private final static String PATH_240X240 = "240x240/";
    private static final String PATH_128x128 = "128x128/";
    private static final String TAG = DialAssest.class.getSimpleName();


    /**
     * Only these four exact sizes set a folder, so 160x80 does not match 80x160. For any other
     * size path stays null, and the string concatenations below then produce folder names starting
     * with "null".
     */
    public DialAssest(Context context, int width, int height) {
        this.context = context;
        if (width == 80 && height == 160) {
            this.path = PATH_80X160;
        }else if (width == 135 && height == 240) {
            this.path = PATH_135X240;
        } else if(width == 240 && height == 240) {
            this.path = PATH_240X240;
        } else if(width == 128 && height == 128) {
            this.path = PATH_128x128;
        }
    }

    /**
     * Only the number of entries is used: a folder listing three files gives {0:"1.png",
     * 1:"2.png", 2:"3.png"}, whatever the files are called.
     */
    public HashMap<Integer, String> onlineEffect() {
        AssetManager asset = context.getAssets();
        String effect = path + "online/effect";
        Log.d(TAG, effect);
        HashMap<Integer, String> imageAddrMap = new HashMap<Integer, String>();
        try {
            String[] files =  asset.list(effect);
            for (int i = 0; i < files.length; i++) {
                imageAddrMap.put(i, (i + 1) + ".png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageAddrMap;
    }

    /**
     * Uses the same scheme as onlineEffect, naming entries 1.bin, 2.bin and so on from the count
     * of files.
     */
    public HashMap<Integer, String> onlineBin() {
        AssetManager asset = context.getAssets();
        String bin = path + "online/bin";
        Log.d(TAG, bin);
        HashMap<Integer, String> binAddrMap = new HashMap<Integer, String>();
        try {
            String[] files =  asset.list(bin);
            for (int i = 0; i < files.length; i++) {
                binAddrMap.put(i, (i + 1) + ".bin");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return binAddrMap;
    }

    /**
     * Returns each file as a full asset path, path + "custom/background/" + name, in listing
     * order; if the listing throws, the result is null rather than empty.
     */
    public String[] customBackground() {
        AssetManager asset = context.getAssets();
        String bg = path + "custom/background";
        Log.d(TAG, bg);
        String[] ret = null;
        try {
            String[] files =  asset.list(bg);
            ret = new String[TEST == null ? files.length : 1];
            for (int i = 0; i < files.length; i++) {
                ret[i] = bg + "/" + files[i];
                if (TEST != null) {
                    break;
                }
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * View file names come from the index, so a folder with two entries is read as 0.txt and
     * 1.txt. The root passed on has no trailing slash, and item paths are appended to it directly.
     */
    public ArrayList<ParseItemFile> customItems() {
        AssetManager asset = context.getAssets();
        String views = path + "custom/views";
        Log.d(TAG, views);
        ArrayList<ParseItemFile> ret = new ArrayList<ParseItemFile>();
        try {
            String[] files =  asset.list(views);
            for (int i = 0; i < files.length; i++) {
                ret.add(new ParseItemFile(context, path + "custom", path + "custom/views/" + i +".txt"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TEST != null) {
            return testItems();
        }
        return ret;
    }

    private ArrayList<ParseItemFile> testItems() {
        ArrayList<ParseItemFile> ret = new ArrayList<ParseItemFile>();
        ret.add(new ParseItemFile(context, "test/" + TEST + "/idle_res", "test/" + TEST + "/idle_res/views/0.txt"));
        return ret;
    }

    public String getAssetPath() {
        return path;
    }

    /**
     * Builds a folder name such as "240x240" with no trailing slash and reports true only when
     * listing it returns at least one entry; a listing error leaves the answer false.
     */
    public static boolean support(Context context, int width, int height) {
        AssetManager asset = context.getAssets();
        String folder = String.format("%dx%d", width, height);
        boolean ret = false;
        try {
            String[] files =  asset.list(folder);
            if (files.length != 0) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
