package com.fenrenex.service.dialog;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Holds a firmware image with an XOR checksum byte appended and splits it into blocks of chunks
 * for transfer.
 */
public class OtaData {
	private int type;

	private byte[] otaData;

	private int totalChunkCount;
	private int chunksPerBlockCount;

	private int numberOfBlocks = -1;

	private int fileBlockSize = 0;
	private int fileChunkSize = 20;

	//[x][y][z]
	//x: numberOfBlocks, block index
	//y: Total chunk count (chunksInThisBlock) for a block element
	//Z: A chunk buffer as byte array
	private byte[][][] blocks;

	//Set by caller
	private byte[] bytes;
	private int bytesAvailable;

	/**
	 * Checksum over the image bytes only. It is also stored as the last entry of bytes.
	 */
	private byte crc;

	private static final String filesDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Suota";

	public OtaData(byte[] bytes) {
		otaData = bytes;
		// One extra byte holds the checksum, so getNumberOfBytes is the image length plus one.
		this.bytes = new byte[bytes.length + 1];
		// Limits the checksum loop to the image itself and leaves out the slot the checksum will
		// fill.
		bytesAvailable = otaData.length;
		System.arraycopy(bytes, 0, this.bytes, 0, bytes.length);

		//Calculate a check sum byte
		crc = calculateCrc();
		this.bytes[bytes.length] = crc;
	}

	/**
	 * Must be set before setFileBlockSize, which builds the blocks for the type: SUOTA (1) in
	 * blocks, any other in a single block.
	 */
	public void setType(int t) {
		type = t;
	}

	public int getFileBlockSize() {
		return fileBlockSize;
	}

	public int getNumberOfBytes() {
		return bytes.length;
	}

	/**
	 * With 501 bytes, block 240 and chunk 20, this gives 12 chunks per block and 3 blocks. With
	 * 100 bytes, the block size is clipped to 100, giving 5 chunks in 1 block.
	 */
	public void setFileBlockSize(int reqFileBlockSize, int reqFileChunkSize) {
		//Get a block size, at least as big as the chunk size
		fileBlockSize = Math.max(reqFileBlockSize, reqFileChunkSize);

		//Get requested chunk size. 20 Bytes by default or as requested by caller
		fileChunkSize = reqFileChunkSize;

		//File block size can not be bigger than the file itself
		if(fileBlockSize > bytes.length) {
			fileBlockSize = bytes.length;

			if(fileChunkSize > fileBlockSize) {
				//No point keeping chunk size bigger than file block size. Assign file block size
				fileChunkSize = fileBlockSize;
			}
		}

		//Calculate a chunk count to send within a block and total count of blocks
		chunksPerBlockCount = fileBlockSize / fileChunkSize +
				((fileBlockSize % fileChunkSize) == 0 ? 0 : 1);

		// Rounds up so a trailing partial block still counts.
		numberOfBlocks = bytes.length / fileBlockSize + ((bytes.length % fileBlockSize) == 0 ? 0 : 1);

		//Init block map
		initBlocks();
	}

	private void initBlocksSuota() {
		int chunksInThisBlockCount;
		int blockSize;
		int chunkSize = fileChunkSize;

		int totalBytesSent = 0;

		totalChunkCount = 0;


		blocks = new byte[numberOfBlocks][][];

		for (int i = 0; i < numberOfBlocks; i++) {
			blockSize = fileBlockSize;
			chunksInThisBlockCount = chunksPerBlockCount;

			// Only the last block can be short. Earlier blocks are full, so the remainder equals
			// the bytes left, e.g. 501 % 240 = 21.
			if((totalBytesSent + blockSize) > bytes.length) {
				//Caller provided file data is less than requested block size in this case?
				//Get how many bytes left to send
				blockSize = bytes.length % blockSize;

				//Calculate how many chunks to send for this block
				chunksInThisBlockCount = blockSize / chunkSize + (blockSize % chunkSize == 0 ? 0 : 1);
			}

			//Calculate chunk count for this block
			blocks[i] = new byte[chunksInThisBlockCount][];

			int chunksSentInThisBlock = 0;
			int bytesSentInThisBlock = 0;
			int start = totalBytesSent;
			int end = totalBytesSent;

			while (bytesSentInThisBlock < blockSize) {
				int bytesInThisChunk = chunkSize;

				//Check if we still got more bytes to send in this chunk
				if((bytesSentInThisBlock + chunkSize) > blockSize) {
					// The last chunk of a short block holds the remainder, e.g. 21 % 20 = 1 byte.
					bytesInThisChunk = blockSize % chunkSize;
				}

				//This means we do not copy a chunk but rather a number of bytes in this chunk i.e. bytesInThisChunk
				end += bytesInThisChunk;

				byte[] chunkData = Arrays.copyOfRange(bytes, start, end);

				start += bytesInThisChunk;

				blocks[i][chunksSentInThisBlock] = chunkData;

				chunksSentInThisBlock++;

				totalChunkCount++;

				// May go past blockSize on the last chunk, which only ends the loop.
				bytesSentInThisBlock += chunkSize;

				totalBytesSent += bytesInThisChunk;
				start = totalBytesSent;
			}
		}
	}

	private void initBlocksSpota() {
		numberOfBlocks = 1;

		fileBlockSize = bytes.length;

		totalChunkCount = bytes.length / fileChunkSize + (bytes.length % fileChunkSize == 0 ? 0 : 1);

		blocks = (byte[][][]) Array.newInstance(byte[].class, numberOfBlocks, totalChunkCount);

		int totalBytesSent = 0;
		int bytesInThisChunk = fileChunkSize;
		for (int i = 0; i < totalChunkCount; i++) {
			if((totalBytesSent + fileChunkSize) > bytes.length) {
				bytesInThisChunk = bytes.length - totalBytesSent;
			}

			byte[] chunkData = Arrays.copyOfRange(bytes, totalBytesSent, totalBytesSent + bytesInThisChunk);
			blocks[0][i] = chunkData;
			totalBytesSent += fileChunkSize;
		}
	}

	private void initBlocks() {
		//The SUOTA type is split into blocks, the other type goes in a single block
		if(type == SuotaManager.TYPE) {
			initBlocksSuota();
		} else {
			initBlocksSpota();
		}
	}

	public byte[][] getBlock(int index) {
		return blocks[index];
	}

	public int getNumberOfBlocks() {
		return numberOfBlocks;
	}

	public int getChunksPerBlockCount() {
		return chunksPerBlockCount;
	}

	public int getTotalChunkCount() {
		return totalChunkCount;
	}

	private byte calculateCrc() {
		byte crc = 0;

		for(int i = 0; i < bytesAvailable; i++) {
			crc ^= Byte.valueOf(bytes[i]).intValue();
		}

		Log.d("crc", String.format("Fimware CRC: %#04x", (0xFF & crc)));

		return crc;
	}

	public byte getCrc() {
		return crc;
	}

	/**
	 * Returns null when the folder is missing or cannot be listed. Names are sorted by path,
	 * ignoring case.
	 */
	public static ArrayList<String> list() {
		File file = new File(filesDir);

		File [] files = file.listFiles();

		if(files == null) {
			return null;
		}

		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				return f1.getPath().compareToIgnoreCase(f2.getPath());
			}
		});

		Log.d("Files", "Size: " + files.length);

		ArrayList<String> filesList = new ArrayList<>();

		for (int i = 0; i < files.length; ++i) {
			Log.d("Files", "FileName: " + files[i].getName());

			filesList.add(files[i].getName());
		}

		return filesList;
	}

	public static boolean createFileDirectories(Context context) {
		File dir = new File(filesDir);

		// True if the folder already exists or was just created.
		return dir.exists() || dir.mkdirs();
	}

	public void close() {

	}
}
