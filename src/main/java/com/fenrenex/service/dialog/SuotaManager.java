/*
 * Runs a firmware upload to a BLE device one step at a time. Call setBinData first to store the
 * image and a Context in static fields. startOTA then wraps the GATT in a SuotaBLE and queues step
 * 0. SuotaBLE reports each result back through the handler, and each message triggers the next
 * write: discovery and characteristic reads, notifications, memory device, GPIO map, patch length,
 * then chunk after chunk. On success the reboot signal goes out and every static reference is
 * cleared, so a new upload needs setBinData again.
 */
package com.fenrenex.service.dialog;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

/**
 * Drives a SUOTA firmware upload as a step machine fed by handler messages; what 2 carries a step
 * number in arg1, what 3 a device value, what 0 a read string, what -1 an error in arg1.
 */
public class SuotaManager {

	static final String TAG = SuotaManager.class.getSimpleName();

	public static final int TYPE = 1;
	public int type = TYPE;


	private static SuotaManager manager;
	private static Context context;
	static OtaData otaData;

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the manager. All step handling runs one message at a time on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handlerMessage(msg);
		}
	};

	SuotaBLE ble;

	private int version = 0;

	/**
	 * Starts at the default BLE ATT MTU of 23. At that size one write carries mtu - 3 = 20 payload
	 * bytes.
	 */
	private int mtu = 23;

	private int patchDataSize = 20;

	/**
	 * Kept equal to min(patchDataSize, mtu - 3). For example, patch size 244 with MTU 247 gives
	 * 244, while MTU 23 caps it at 20.
	 */
	private int fileChunkSize = 20;

	/**
	 * Lets handlerMessage send at most one MTU request. Receiving the L2CAP PSM also sets it,
	 * which suppresses the request.
	 */
	private boolean mtuRequestSent = false;

	private boolean mtuReadAfterRequest = false;

	private int l2capPsm = 0x81;

	public int step = -1;

	/**
	 * Index of the last chunk sent within the current block. A value of -1 means the next send
	 * starts a block.
	 */
	public int chunkCounter = -1;

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Returns the most recently constructed instance, or null after release().
	 */
	public static SuotaManager getInstance() {
		return manager;
	}



	/**
	 * Must run before startOTA, which calls otaData.setType. The stored context is used later for
	 * error toasts and progress broadcasts.
	 */
	public static void setBinData(Context cn, byte[] bin) {
		Log.d(TAG, "setBinData");
		otaData = new OtaData(bin);
		context = cn;
	}

	boolean lastBlock = false;

	boolean lastBlockSent = false;

	boolean preparedForLastBlock = false;

	boolean endSignalSent = false;

	boolean rebootsignalSent = false;

	boolean finished = false;

	boolean hasError = false;

	int blockCounter = 0;

	/**
	 * Counts step-3 messages. The GPIO map is written only when the second one arrives, and
	 * reset() sets it back to zero.
	 */
	int gpioMapPrereq = 0;

	/**
	 * Each new instance replaces the static one returned by getInstance.
	 */
	public SuotaManager() {
		manager = this;
	}

	int imageBank;
	public void setImageBank(int bank){
		imageBank = bank;
	}




	int memoryType = 3;
	int MISO_GPIO = 5;
	int MOSI_GPIO = 6;
	int CS_GPIO = 3;
	int SCK_GPIO = 0;

	public void setMISO_GPIO(int iSO_GPIO) {
		MISO_GPIO = iSO_GPIO;
	}
	public void setMOSI_GPIO(int oSI_GPIO) {
		MOSI_GPIO = oSI_GPIO;
	}
	public void setCS_GPIO(int cS_GPIO) {
		CS_GPIO = cS_GPIO;
	}
	public void setSCK_GPIO(int sCK_GPIO) {
		SCK_GPIO = sCK_GPIO;
	}




	int I2CDeviceAddress = 0;
	int SCL_GPIO = 0;
	int SDA_GPIO = 0;
	public void setSCL_GPIO(int sCL_GPIO) {
		SCL_GPIO = sCL_GPIO;
	}
	public void setSDA_GPIO(int sDA_GPIO) {
		SDA_GPIO = sDA_GPIO;
	}
	public void setI2CDeviceAddress(int i2CDeviceAddress) {
		I2CDeviceAddress = i2CDeviceAddress;
	}

	private void onError(int errID){
		Log.e(TAG, "error: "+errID);
		Toast.makeText(context, "Suota Error: "+errID, Toast.LENGTH_LONG).show();
	}



	public static void release() {
		manager = null;
	}

	public static final int MEMORY_TYPE_EXTERNAL_I2C = 0x12;
	public static final int MEMORY_TYPE_EXTERNAL_SPI = 0x13;
	/**
	 * After every message on API 21+, requests a larger MTU once, but only when the read queue is
	 * empty and the MTU is still 23. The request is also skipped unless patchDataSize exceeds 20.
	 * For example, a patch size of 244 requests 247, while a patch size of 20 fails 23 < 23 and
	 * sends nothing.
	 */
	private void handlerMessage(Message msg) {
		Log.d(TAG, "message :"+msg.what);
		switch (msg.what) {
			case 2:
				handlerChange(msg);
				break;
			case 3:
				handlerInfo(msg);
				break;
			case 0:
				handlerRead(msg);
				break;
			case -1:
				onError(msg.arg1);
				break;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (!mtuRequestSent && SuotaBLE.characteristicsQueue.isEmpty() && mtu == 23) {
				if (mtu < patchDataSize + 3) {
					Log.d(TAG, "Sending MTU request");
					mtuRequestSent = true;
					ble.requestMTU(patchDataSize + 3);
				}
			}
		}
	}

	/**
	 * arg1 values 0 to 3 select a log label, and other values are not logged. Every branch then
	 * advances the characteristic read queue.
	 */
	private void handlerRead(Message msg) {
		String value = (String) msg.obj;
		String tag = null;
		switch (msg.arg1) {
			case 0:
				tag = "Manufacturer";
				break;
			case 1:
				tag = "Model Number";
				break;
			case 2:
				tag = "Firmware revision";
				break;
			case 3:
				tag = "Software revision";
				break;
		}
		if (tag != null) {
			Log.d(TAG, "SuotaDevInfo: " + tag + " : " + value);
		}
		ble.readNextCharacteristic();
	}



	/**
	 * arg1 picks which device value arg2 holds: 1 is the version, 2 the patch size, 3 the MTU and
	 * 4 the L2CAP PSM. The PSM case blocks any later MTU request and queues step 1 itself. Every
	 * case then continues the read queue.
	 */
	private void handlerInfo(Message msg) {
		switch (msg.arg1) {
			case 1:
				version = msg.arg2;
				Log.d(TAG, "SUOTA version: " + version);
				break;
			case 2:
				patchDataSize = msg.arg2;
				Log.d(TAG, "SUOTA patch data size: " + patchDataSize);
				fileChunkSize = Math.min(patchDataSize, mtu - 3);
				break;
			case 3:
				updateMTU(msg.arg2);
				break;
			case 4:
				l2capPsm = msg.arg2;
				mtuRequestSent = true;
				Log.d(TAG, "SUOTA L2CAP PSM: " + l2capPsm);
				Message newMsg = new Message();
				newMsg.what = 2;
				newMsg.arg1 = 1;
				handler.sendMessage(newMsg);
				break;
		}
		ble.readNextCharacteristic();
	}

	/**
	 * Steps: 0 discovers the service and starts the reads; 1 resets upload state and enables
	 * notifications; 2 writes the memory device; 3 writes the GPIO map; 4 sets the patch length; 5
	 * sends the next chunk, then the end signal, then finishes.
	 */
	private void handlerChange(Message msg) {
		switch (msg.arg1) {
			case 0:
				ble.discoverSuotaService();
				// Blocks the handler thread for two seconds before the first read, and no other
				// message is handled meanwhile.
				SystemClock.sleep(2000);
				ble.readNextCharacteristic();
				break;
			case 1:
				ble.requestConnectionPriority();
				reset();
				ble.enableNotification();
				break;
			case 2:
				Log.d(TAG, "bindata crc: " + (otaData.getCrc() & 0xff));
				Log.d(TAG, "bin data size: " + otaData.getNumberOfBytes());
				Log.d(TAG, "chunk size: " + fileChunkSize);
				uploadStart = System.currentTimeMillis();
				ble.setSpotaMemDev(getSpotaMemDev());
				break;
			case 3:

				gpioMapPrereq++;
				if(gpioMapPrereq == 2)
					ble.setSpotaGpioMap(getSpotaGpioMap());

				break;
			case 4:
				int patchLenght = otaData.getFileBlockSize();
				if (lastBlock) {
					// The last block carries only the remainder. For example, 1000 bytes in
					// 240-byte blocks gives 1000 % 240 = 40.
					patchLenght = otaData.getNumberOfBytes() % otaData.getFileBlockSize();
					preparedForLastBlock = true;
				}
				ble.setPatchLenght(patchLenght);
				break;
			case 5:
				if (!lastBlock) {
					sendBlock();
				} else if (preparedForLastBlock || ((otaData.getNumberOfBytes() % otaData.getFileBlockSize()) == 0)) {
					if (!lastBlockSent) {
						sendBlock();
					} else if (!endSignalSent) {
						ble.sendEngSignal();
						endSignalSent = true;
					} else {
						onSuccess();
					}
				} else {

					// The last block has not yet been prepared, so this branch sets its shorter
					// length and sends no data. The step-5 message that follows then sends it.
					patchLenght = otaData.getFileBlockSize();
					if (lastBlock) {
						patchLenght = otaData.getNumberOfBytes() % otaData.getFileBlockSize();
						preparedForLastBlock = true;
					}
					ble.setPatchLenght(patchLenght);
				}
				break;
		}
		step = msg.arg1;
	}

	/**
	 * setBinData must already have run. Since the step-0 message is queued, a call on the
	 * handler's thread runs setType before step 0 is handled.
	 */
	public void startOTA(BluetoothGatt mBluetoothGatt) {
		ble = new SuotaBLE(handler, mBluetoothGatt);
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = 0;
		handler.sendMessage(msg);
		otaData.setType(TYPE);
	}

	/**
	 * Recomputes the chunk size from the new MTU. On the first changed MTU after our request, and
	 * only on one vendor's devices that have the listed system library, it queues a second MTU
	 * read. The file block size is then fixed at 240 with the new chunk size.
	 */
	private void updateMTU(int mtu) {
		int prevMTU = this.mtu;
		this.mtu = mtu;
		Log.d(TAG, "SUOTA MTU: " + mtu);
		fileChunkSize = Math.min(patchDataSize, this.mtu - 3);
		if (mtuRequestSent && !mtuReadAfterRequest && mtu != prevMTU) {
			mtuReadAfterRequest = true;
			if (Build.MANUFACTURER.equals("Xiaomi") && new File("/system/lib/libbtsession.so").exists()) {
				Log.d(TAG, "Workaround for Xiaomi MTU issue. Read MTU again.");
				ble.addXiaomiMTU();
			}
		}
		otaData.setFileBlockSize(240, fileChunkSize);
	}

	private void reset() {
		lastBlock = false;
		lastBlockSent = false;
		preparedForLastBlock = false;
		endSignalSent = false;
		rebootsignalSent = false;
		finished = false;
		hasError = false;
		blockCounter = 0;
		chunkCounter = -1;
		gpioMapPrereq = 0;
	}

	/**
	 * Returns the total number of blocks from otaData, not blockCounter.
	 */
	public int getBlockCounter() {
		return otaData.getNumberOfBlocks();
	}

	/**
	 * Puts the memory type code in the top byte and the image bank in the low bits. For example,
	 * SPI 0x13 with bank 1 gives 0x13000001.
	 */
	protected int getSpotaMemDev()  {
		int memType = 0;
		switch (memoryType) {
			case 3:
				memType = MEMORY_TYPE_EXTERNAL_SPI;
				break;
			case 4:
				memType = MEMORY_TYPE_EXTERNAL_I2C;
				break;
			default:
				memType = -1;
				break;
		}
		return (memType << 24) | imageBank;
	}

	/**
	 * With the default SPI pins 5, 6, 3 and 0 the map is 0x05060300. I2C packs the address, SCL
	 * and SDA pins into the lower three bytes instead.
	 */
	protected int getSpotaGpioMap() {
		int gpioMap = 0;
		boolean memIsSet = true;
		switch (memoryType) {
			case 3:
				gpioMap = (MISO_GPIO << 24) | (MOSI_GPIO << 16) | (CS_GPIO << 8) | SCK_GPIO;
				break;
			case 4:
				gpioMap = (I2CDeviceAddress << 16) | (SCL_GPIO << 8) | SDA_GPIO;
				break;
			default:
				memIsSet = false;
				break;
		}
		if (!memIsSet) {
			Log.e(TAG, "Memory type not set.");
		}
		return gpioMap;
	}

	/**
	 * Sends the reboot signal, then drops every static reference. After this, getInstance returns
	 * null.
	 */
	private void onSuccess() {
		finished = true;
		refreshPending = true;
		rebootsignalSent = true;
		long uploadDuration = (System.currentTimeMillis() - uploadStart) / 1000;
		Log.d(TAG, "Upload completed in " + uploadDuration + " seconds");
		ble.sendRebootSignal();
		release();
		SuotaBLE.release();
		ble = null;
		context = null;
		otaData = null;
	}

	boolean refreshPending;


	long uploadStart;
	/**
	 * Progress is computed per block. For example, with 5 blocks and blockCounter 1 it is 2 / 5 *
	 * 100 = 40. The value is broadcast as an int and returned even when nothing is sent.
	 */
	public float sendBlock() {
		float progress = (float) (blockCounter + 1) / otaData.getNumberOfBlocks() * 100;
		if (!lastBlockSent) {
			Log.d(TAG, "progress: "+progress);
			Intent intent = new Intent("com.fenrenex.ACTION_DIALOG_OTA_PROGRESS");
			intent.putExtra("dialog_progress", (int) progress);
			context.sendBroadcast(intent);

			boolean blockEnded = false;
			byte[][] blockChunks = otaData.getBlock(blockCounter);
			chunkCounter = chunkCounter + 1;
			// keep the index of the chunk being sent; chunkCounter is reset at the end of a block
			int chunkIndex = chunkCounter;
			if (chunkCounter == 0) {
				Log.d(TAG, "Current block: " + (blockCounter + 1) + " of " + otaData.getNumberOfBlocks());
			}
			if (chunkCounter == blockChunks.length - 1) {
				blockEnded = true;
				chunkCounter = -1;
			}
			byte[] chunk = blockChunks[chunkIndex];
			// Gives a 1-based index across the whole file. For example, with 12 chunks per block,
			// block index 1 and chunk index 2 give 12 + 2 + 1 = 15.
			int currentChunk = blockCounter * otaData.getChunksPerBlockCount() + chunkIndex + 1;
			if (currentChunk == 1) {
				Log.d(TAG, "Update procedure started");
			}
			Log.d(TAG, "Sending chunk " + currentChunk + " of " + otaData.getTotalChunkCount());
			Log.d(TAG, "Sending block " + (blockCounter + 1) + ", chunk " + (chunkIndex + 1) + " of " + blockChunks.length + ", size " + chunk.length);
			ble.sendBlock(chunk);
			// At the end of a block the counter advances, unless this was the last block, in which
			// case lastBlockSent is set. A single-block image is marked last at once.
			if (blockEnded) {
				if (otaData.getNumberOfBlocks() == 1) {
					lastBlock = true;
				}
				if (!lastBlock) {
					blockCounter++;
				} else {
					lastBlockSent = true;
				}
				// Marks lastBlock as soon as the counter points at the final block, so step 5
				// first routes it through the shorter patch length.
				if (blockCounter + 1 == otaData.getNumberOfBlocks()) {
					lastBlock = true;
				}
			}
		}
		return progress;
	}

}
