/*
 * Writes and reads mono 16-bit 16 kHz WAV files, one file at a time. openw writes a 44-byte header
 * with placeholder sizes, write appends samples and counts their bytes in nbytes, and close
 * patches both size fields from that count through closeWaveHeader. openr skips the header so that
 * read returns raw sample bytes. Opening either mode first closes any open file, and write or read
 * without an open stream does nothing.
 */
package com.fenrenex.aduio;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class WavFile {

    private static final String TAG = "WavFile";
    private FileOutputStream wavOutStream = null;
    private FileInputStream wavInStream = null;

    private String currentFileName = null;
    /**
     * Reset on each open; close writes it into the header as the data-chunk size.
     */
    private int nbytes = 0; //bytes written to wav output file

    void openw(String filename) {
        try  {
            // Closing first patches the previous output's header before the new file is created;
            // FileOutputStream truncates an existing file at this path.
            if(currentFileName != null) {
                close();
            }
            currentFileName = filename;
            nbytes = 0;

            wavOutStream = new FileOutputStream(currentFileName);
            byte[] header = getWavHeader();
            wavOutStream.write(header, 0, 44); //write wav header

            Log.i(TAG, "Start received, Start collection, writing " + currentFileName);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void openr(String filename) {
        if(filename == null) {
            return;
        }
        try  {
            if(currentFileName != null) {
                close();
            }
            currentFileName = filename;
            nbytes = 0;

            wavInStream = new FileInputStream(filename);
            byte[] header = new byte[44];
            // Reading and discarding the header puts later read calls at the first sample.
            wavInStream.read(header, 0, 44); //skip wav header
            Log.i(TAG, "Opened file for reading " + currentFileName);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void close() {
        if(wavOutStream != null) {
            try {
                wavOutStream.close();
                // The stream is closed first, so the header patch through a separate
                // RandomAccessFile happens after every sample byte is written.
                closeWaveHeader(currentFileName, nbytes);
                Log.i(TAG, "Close wav file, nbytes is  " + nbytes);
                currentFileName = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            wavOutStream = null;
        }
        if(wavInStream != null) {
            try {
                wavInStream.close();
                currentFileName = null;
                Log.i(TAG, "Close wav file, nbytes is  " + nbytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
            wavInStream = null;
        }
        // Cleared even when nothing was open, so the next open does not try to close again.
        currentFileName = null;
    }

    void write(short[] data) {
        if(wavOutStream == null) {
            return;
        }
        int N = data.length;
        byte[] bData = new byte[2*N];
        for(int i=0; i<N; i++) {
            // Each sample goes low byte first: 0x1234 is written as 0x34 then 0x12, and nbytes
            // grows by 2 per sample.
            bData[2*i] = (byte) (data[i] & 0xff);
            bData[2*i+1] = (byte) ((data[i] >> 8)& 0xff);
        }

        if(wavOutStream != null) {
            this.nbytes += 2*data.length;
            try {
                wavOutStream.write(bData);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    void write(byte[] data) {
        if(wavOutStream == null) {
            return;
        }

        if(wavOutStream != null) {
            // Bytes are appended and counted as given, so callers must pass whole little-endian
            // samples to keep the data aligned.
            this.nbytes += data.length;
            try {
                wavOutStream.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the bytes read, 0 with no open stream or after an IOException, and -1 at the end of
     * the file.
     */
    int read(byte[] data, int datalen) {
        int nread=0;
        if(wavInStream != null) {
            try {
                nread = wavInStream.read(data, 0, datalen);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return nread;
    }

    byte[] getWavHeader() {
        ByteBuffer buffer = ByteBuffer.allocate(44);
        byte[] header = buffer.array();
        header[0]='R';header[1]='I';header[2]='F';header[3]='F'; //Chunk ID

        // 0x0824 is 2084, which is 36 plus the 0x0800 (2048) data size at byte 40, so the two
        // placeholders agree before close replaces them.
        header[4]=0x24;header[5]=0x08;header[6]=0;header[7]=0; //[4] ChunkSize placeholder, updated on close

        header[8]='W';header[9]='A';header[10]='V';header[11]='E'; //Format
        header[12]='f';header[13]='m';header[14]='t';header[15]=' '; //Format[1]

        /* 16 bit fmt chunk data */
        header[16]=16; header[17]=0; header[18]=0; header[19]=0; //[4] fmt Length 16+optional
        header[20]=1; header[21]=0; //[2] AudioFormat 1 is Pcm, >1 is compression
        header[22]=1; header[23]=0; //[2] 1 is mono, 2 is stereo
        header[24]=(byte)0x80; header[25]=(byte)0x3e; header[26]=0; header[27]=0; //[4] SampleRate 16000Hz
        // 0x7d00 is 32000: 16000 samples per second times one channel times 2 bytes.
        header[28]=0; header[29]=(byte)0x7d; header[30]=0; header[31]=0; //[4] ByteRate, SampleRate * NumChannels * BitsPerSample / 8;
        header[32]=2; header[33]=0; //[2] BlockAlign, NumChannels * BitsPerSample / 8;
        header[34]=16; header[35]=0; //[2] BitsPerSample, 16

        //chunk 2
        header[36]='d';header[37]='a';header[38]='t';header[39]='a'; //[4] Subchunk2ID
        header[40]=0;header[41]=0x08;header[42]=0;header[43]=0; //[4] Subchunk2Size placeholder, updated on close
        return header;
    }

    void closeWaveHeader(String fileName, int nbytesWaveData) {
        // nbytes already counts bytes: 1000 counted bytes are a 1000-byte data chunk, chunkSize 1036.
        byte[] B = new byte[4];
        try {
            RandomAccessFile out = new RandomAccessFile(fileName, "rw");

            //Update chunkSize
            out.seek(4);
            // chunkSize leaves out the 8 bytes of the RIFF id and size fields. Fields are written
            // low byte first: 1036 is 0x040C, stored as 0x0C, 0x04, 0, 0.
            int chunkSize = nbytesWaveData + 44 - 8;
            B[0] = (byte) ((chunkSize >> 8 * 0) & 0xff);
            B[1] = (byte) ((chunkSize >> 8 * 1) & 0xff);
            B[2] = (byte) ((chunkSize >> 8 * 2) & 0xff);
            B[3] = (byte) ((chunkSize >> 8 * 3) & 0xff);
            out.write(B);

            //Update Subchunk2Size
            out.seek(40);
            int Subchunk2Size = nbytesWaveData;
            B[0] = (byte) ((Subchunk2Size >> 8 * 0) & 0xff);
            B[1] = (byte) ((Subchunk2Size >> 8 * 1) & 0xff);
            B[2] = (byte) ((Subchunk2Size >> 8 * 2) & 0xff);
            B[3] = (byte) ((Subchunk2Size >> 8 * 3) & 0xff);
            out.write(B);

            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



}
