/*
 * Reads a JSON list of items from an asset file into view and item models, then serializes them
 * into one binary image. createBytes writes in a fixed order: RGB565 bitmaps after a 32-byte
 * header, a table of their addresses, one record per view from ViewModel.viewToData, the view
 * count and view addresses, then the header fields pointing at these areas. The AssetManager is a
 * static field that ViewModel.getImageCount also reads, so the manager from the most recently
 * constructed parser is the one used. Position setters and setBackground change the models that a
 * later createBytes or prevBitmap reads.
 */
package com.dravibex.dial.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseItemFile {
	private static final String TAG = ParseItemFile.class.getSimpleName();

	private String rootPath;
	ArrayList<ViewModel> viewList;
	HashMap<Integer, Integer> itemAddrMap;
	HashMap<Integer, Integer> id_list_addr;
	HashMap<String, Integer> src_id_map;

	static AssetManager asset;

	/**
	 * The parsed view comes first, followed by three empty views whose null item lists serialize
	 * as four zero bytes each. A file that fails to parse is dropped inside readDirs, and the
	 * empty views then sit at the front.
	 */
	public ParseItemFile(Context context, String rootPath, String file) {
		viewList = new ArrayList<ViewModel>();
		itemAddrMap = new HashMap<Integer, Integer>();
		id_list_addr = new HashMap<Integer, Integer>();
		src_id_map = new HashMap<String, Integer>();
		asset = context.getAssets();
		this.rootPath = rootPath;
		try {
			readDirs(file);
			viewList.add(new ViewModel());
			viewList.add(new ViewModel());
			viewList.add(new ViewModel());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs the bytes as uppercase hex, two digits each, so {0x1A, -1} becomes "1AFF".
	 */
	private void writeByte(byte[] data, String file) {
		try {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < data.length; i++) {
				sb.append(String.format("%02X", data[i]));
			}
			sb.toString();
			Log.d("", sb.toString());
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Each file becomes one view with its list index as id and its path as name; that name later
	 * prefixes the src_id_map keys. color, h, w, path and para are optional, while show_num,
	 * itemtype and pictype must exist. pos must hold two integers: "12, 30" loses its space and
	 * splits into 12 and 30. Any failure discards the whole file's view.
	 */
	private void readDirs(String... viewList) throws IOException {
		for (int i = 0; i < viewList.length; i++) {
			ViewModel view = new ViewModel();
			view.setId(i);
			view.setName(viewList[i]);
			try {
				InputStream is = asset.open(viewList[i]);
				byte[] buffer = new byte[is.available()];
				is.read(buffer);

				List<ItemModel> itemList = new ArrayList<ItemModel>();

				String jsonText = new String(buffer);
				JSONArray array = new JSONArray(jsonText);

				for (int j = 0; j < array.length(); j++) {
					ItemModel item = new ItemModel();
					JSONObject val = array.getJSONObject(j);
					
					itemList.add(item);
					item.setColor(val.optString("color"));
					item.setHeight(val.optInt("h"));
					item.setWidth(val.optInt("w"));
					item.setPath(val.optString("path"));
					item.setPara(val.optInt("para"));
					item.setShowNum(val.getInt("show_num"));
					String pos = val.optString("pos");
					pos = pos.replace(" ", "");
					String[] pos_data = pos.split(",");
					item.setPosX(Integer.parseInt(pos_data[0]));
					item.setPosY(Integer.parseInt(pos_data[1]));
					item.setItemType(val.getInt("itemtype"));
					item.setPictureType(val.getString("pictype"));
				}
				view.setItemList(itemList);
				this.viewList.add(view);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A bitmap set through setBackground is returned unchanged. Otherwise the background item's
	 * image is decoded from rootPath plus its path and copied pixel by pixel into an RGB_565
	 * bitmap of the same size.
	 */
	private Bitmap getBackgroundBitmap(ViewModel view) {
		if (view.getBackground() != null) {
			return view.getBackground();
		}
		ItemModel bg = getBackgroundItem(view);
		Bitmap bmp = null;
		if (bg == null) {
			Log.e(TAG, "can't find the backgournd item");
			return null;
		}

		try {
			bmp = BitmapFactory.decodeStream(asset.open(rootPath
					+ bg.getPath()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Bitmap ret = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
				Config.RGB_565);
		for (int i = 0; i < bmp.getWidth(); i++) {
			for (int k = 0; k < bmp.getHeight(); k++) {
				ret.setPixel(i, k, bmp.getPixel(i, k));
			}
		}
		return ret;
	}

	/**
	 * Falls back to the first item when no item has the background type.
	 */
	private ItemModel getBackgroundItem(ViewModel view) {
		for (ItemModel i : view.getItemList()) {
			if (i.getItemType() == ItemType.ITEM_BACKGROUND) {
				return i;
			}
		}
		return view.getItemList().get(0);
	}

	/**
	 * Cuts the region of bg under the front image at (x, y), then draws front over it, so
	 * transparent pixels in front show the background. The region must lie inside bg, or
	 * Bitmap.createBitmap throws.
	 */
	public static Bitmap merageBitmap(Bitmap bg, Bitmap front, int x, int y) {
		Bitmap onScreen = Bitmap.createBitmap(bg, x, y, front.getWidth(),
				front.getHeight());
		Bitmap ret = Bitmap.createBitmap(front.getWidth(), front.getHeight(),
				Config.RGB_565);

		Canvas canvas = new Canvas(ret);
		canvas.drawBitmap(onScreen, 0, 0, null);
		canvas.drawBitmap(front, 0, 0, null);
		return ret;
	}

	/**
	 * The output is an 8-byte header (width and height low bytes, 0x10, five zeros) followed by
	 * each pixel as big-endian RGB565, row by row, so a 240x240 bitmap gives 115200 + 8 = 115208
	 * bytes. Sizes above 255 keep only the low byte: a width of 320 is stored as 64.
	 */
	private byte[] bitmapToByte(Bitmap bmp) {
		bmp.copyPixelsToBuffer(ByteBuffer.allocate(bmp.getByteCount()));
		int length = bmp.getWidth() * bmp.getHeight() * 2;
		byte[] data = new byte[length + 8];

		data[0] = (byte) bmp.getWidth();
		data[1] = (byte) bmp.getHeight();
		data[2] = 0x10;

		data[3] = 0x00;
		data[4] = 0x00;
		data[5] = 0x00;
		data[6] = 0x00;
		data[7] = 0x00;
		int index = 8;
		for (int m = 0; m < bmp.getHeight(); m++) {
			for (int n = 0; n < bmp.getWidth(); n++) {
				short rgb565 = colortoRGB565(bmp.getPixel(n, m));
				data[index++] = (byte) (rgb565 >> 8);
				data[index++] = (byte) (rgb565 & 0x00FF);
			}
		}
		return data;
	}

	/**
	 * Ids are given in write order from 0. Each non-empty view stores its background image first,
	 * then every image each later item produces, and src_id_map keys view name plus item index to
	 * that item's first id. The 800 KiB working buffer and the 768-slot address array bound how
	 * much fits, and the result is trimmed to the bytes written.
	 */
	public byte[] createBytes() {
		byte[] data = new byte[800 * 1024];
		int[] immgeAddr = new int[768];
		int index = 32;

		itemAddrMap.clear();
		id_list_addr.clear();
		src_id_map.clear();
		int id = 0;
		for (int m = 0; m < viewList.size(); m++) {
			ViewModel view = viewList.get(m);
			if (view.getItemList() == null || view.getItemList().size() == 0) {
				continue;
			}

            Bitmap baseBitmap = getBackgroundBitmap(view);
			byte[] bmpData = bitmapToByte(baseBitmap);

			immgeAddr[id] = index;
			System.arraycopy(bmpData, 0, data, index, bmpData.length);
			itemAddrMap.put(id, index);

			// Item 0 is bound to the background image, whichever item getBackgroundItem actually
			// chose.
			src_id_map.put(view.getName() + 0, id);
			view.setId(m);
			ItemModel item = view.getItemList().get(0);

			item.setAddress(index);
			item.setId(id);
			
			immgeAddr[id] = index;
			
			id++;

			index += bmpData.length;

			for (int i = 1; i < view.getItemList().size(); i++) {
				item = view.getItemList().get(i);
				item.makeBitmaps(baseBitmap, rootPath);

				src_id_map.put(view.getName() + i, id);

				for (int l = 0; l < item.getBmpList().size(); l++) {
					bmpData = bitmapToByte(item.getBmpList().get(l));
					immgeAddr[id] = index;
					System.arraycopy(bmpData, 0, data, index, bmpData.length);

					item.setAddress(index);
					itemAddrMap.put(id, index);
					item.setId(id);
					index += bmpData.length;
					id++;
				}
			}
		}

		int listAaddr = index;
		// Ids were assigned one by one from 0, so keys 0 to size-1 all exist. Each entry is the
		// image's 4-byte big-endian offset, and id_list_addr records where that entry sits so
		// viewToData can point at it.
		for (int i = 0; i < itemAddrMap.size(); i++) {
			int v = itemAddrMap.get(i);
			id_list_addr.put(i, index);
			data[index++] = (byte) ((v >> 24) & 0xFF);
			data[index++] = (byte) ((v >> 16) & 0xFF);
			data[index++] = (byte) ((v >> 8) & 0xFF);
			data[index++] = (byte) (v & 0xFF);
		}
		int viewAddr = index;
		byte[] itemList;
		for (int p = 0; p < viewList.size(); p++) {
			ViewModel view = viewList.get(p);
			if (view.getItemList() == null || view.getItemList().isEmpty()) {
				itemList = view.viewToData(rootPath, null, null);
			} else {
				itemList = view.viewToData(rootPath, src_id_map, id_list_addr);
			}
			System.arraycopy(itemList, 0, data, index, itemList.length);
			viewList.get(p).setAddress(index);
			index += itemList.length;

		}
		int viewNumAddr = index;
		// The view count is the one field written little-endian; every address is big-endian.
		int viewNum = viewList.size();
		data[index++] = (byte) (viewNum & 0xFF);
		data[index++] = (byte) (viewNum >> 8 & 0xFF);
		data[index++] = (byte) (viewNum >> 16 & 0xFF);
		data[index++] = (byte) (viewNum >> 24 & 0xFF);

		for (int p = 0; p < viewList.size(); p++) {
			int v = viewList.get(p).getAddress();
			data[index++] = (byte) ((v >> 24) & 0xFF);
			data[index++] = (byte) ((v >> 16) & 0xFF);
			data[index++] = (byte) ((v >> 8) & 0xFF);
			data[index++] = (byte) (v & 0xFF);
		}

		// Masking with 0x00 makes these three bytes zero, so the first word reads 00 00 00 20, the
		// offset 32 where image data starts. Bytes 16 to 19 and 24 to 31 stay zero.
		data[0] = (byte) ((32 >> 8) & 0x00);
		data[1] = (byte) ((32 >> 8) & 0x00);
		data[2] = (byte) ((32 >> 8) & 0x00);
		data[3] = (byte) (32 & 0xFF);

		data[4] = (byte) ((listAaddr >> 24));
		data[5] = (byte) ((listAaddr >> 16));
		data[6] = (byte) ((listAaddr >> 8));
		data[7] = (byte) (listAaddr & 0xFF);

		data[8] = (byte) ((viewAddr >> 24));
		data[9] = (byte) ((viewAddr >> 16));
		data[10] = (byte) ((viewAddr >> 8));
		data[11] = (byte) (viewAddr & 0xFF);

		data[12] = (byte) ((viewNumAddr >> 24));
		data[13] = (byte) ((viewNumAddr >> 16));
		data[14] = (byte) ((viewNumAddr >> 8));
		data[15] = (byte) (viewNumAddr & 0xFF);

		data[20] = (byte) (0x55);
		data[21] = (byte) (0xEE);
		data[22] = (byte) (0xDD);
		data[23] = (byte) (0xAA);

		Log.d(TAG, "data size: " + index);
		byte[] ret = new byte[index];
		System.arraycopy(data, 0, ret, 0, ret.length);

		return ret;
	}

	private byte[] viewBytes(ArrayList<ItemModel> itemList) {
		if (itemList != null && !itemList.isEmpty()) {
			byte[] ret = new byte[4 + itemList.size() * 16];

			int index = 4;
			for (int i = 0; i < itemList.size(); i++) {
				ItemModel item = itemList.get(i);
				ret[index++] = (byte) item.getItemType();
				ret[index++] = (byte) item.getPosX();
				ret[index++] = (byte) item.getPosY();
				ret[index++] = (byte) item.getWidth();
				ret[index++] = (byte) item.getHeight();
			}
			return ret;
		}
		return new byte[] { 0, 0, 0, 0 };
	}

	public void setBackground(Bitmap bg) {
		for (int i = 0; i < viewList.size(); i++) {
			if (viewList.get(i).getItemList() != null) {
				viewList.get(i).setBackground(bg);
			}
		}
	}

	/**
	 * Draws the asset image at path over the top-left corner of bg. Any failure, including an
	 * image larger than bg, returns null.
	 */
	public Bitmap prevBitmap(Bitmap bg, String path) {
		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeStream(asset.open(path));
			bmp = merageBitmap(bg, bmp, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			bmp = null;
		}
		return bmp;
	}

	/**
	 * Composites items 1 onward of the first view over bg in list order, skipping item 0 as the
	 * background.
	 */
	public Bitmap prevBitmap(Bitmap bg) {
		Bitmap ret = bg;

		ViewModel viewNew = viewList.get(0);
		for (int m = 1; m < viewNew.getItemList().size(); m++) {
			ItemModel model = viewNew.getItemList().get(m);
			ret = model.margeBackground(ret, rootPath);
		}
		return ret;
	}

	public void setStepPos(int x, int y) {
		setItemPost(ItemType.ITEM_STEP, x, y);
	}

	public void setShopPos(int x, int y) {
		setItemPost(ItemType.ITEM_SHOE, x, y);
	}

	/**
	 * Moves only the first item of the given type in the first view; with no match, nothing
	 * changes.
	 */
	public void setItemPost(int type, int x, int y) {
		ViewModel viewNew = viewList.get(0);
		ItemModel modelItem = null;
		for (int i = 0; i < viewNew.getItemList().size(); i++) {
			if (viewNew.getItemList().get(i).getItemType() == type) {
				modelItem = viewNew.getItemList().get(i);
				break;
			}
		}
		if (modelItem != null) {
			modelItem.setPosX(x);
			modelItem.setPosY(y);
		}
	}

	/**
	 * Drops alpha, then keeps the top 5, 6 and 5 bits of red, green and blue: 0xFFFF8040 gives
	 * 0xF800 | 0x0400 | 0x08 = 0xFC08.
	 */
	private short colortoRGB565(int color) {

		int red = (color >> 16) & 0xFF;//提取颜色分量
		int green = (color >> 8) & 0xFF;
		int blue = color & 0xFF;

		color = red * 0x100 + green;

		color = (color * 0x100 + blue);

		short rgb565 = (short) (((color & 0xF80000) >> 8)
				| ((color & 0xFC00) >> 5) | ((color & 0xF8) >> 3));
		return rgb565;
	}
}
