package com.peltatix.crm.utils.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 用 AudioRecord 录音，写成 WAV 文件（16kHz，单声道，16位）
 */
public class AudioRecordFunc implements RecordImp {

    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static final int HEADER_SIZE = 44;

    /**
     * 最近一次录音文件的位置
     */
    public static String currentPath = "";

    private AudioRecord audioRecord;
    private int bufferSize;
    private RandomAccessFile wavFile;
    private Thread writeThread;
    private volatile boolean isRecording = false;
    private volatile double amplitude = 0;

    @Override
    public void ready() {
        // 应用的临时目录（Android 上是应用的缓存目录）
        File file = new File(System.getProperty("java.io.tmpdir"), "crm_voice.wav");
        currentPath = file.getAbsolutePath();
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        if (bufferSize <= 0) {
            bufferSize = SAMPLE_RATE / 5;
        }
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
        try {
            if (file.exists()) {
                file.delete();
            }
            wavFile = new RandomAccessFile(file, "rw");
            wavFile.write(new byte[HEADER_SIZE]);
        } catch (IOException e) {
            Log.e("AudioRecordFunc", "创建录音文件失败", e);
            wavFile = null;
        }
    }

    @Override
    public void start() {
        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED || wavFile == null) {
            return;
        }
        audioRecord.startRecording();
        isRecording = true;
        writeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                writeData();
            }
        });
        writeThread.start();
    }

    private void writeData() {
        short[] buffer = new short[bufferSize / 2];
        byte[] bytes = new byte[buffer.length * 2];
        while (isRecording) {
            int read = audioRecord.read(buffer, 0, buffer.length);
            if (read < 0) {
                return;
            }
            long sum = 0;
            for (int i = 0; i < read; i++) {
                sum += buffer[i] * buffer[i];
                bytes[i * 2] = (byte) (buffer[i] & 0xff);
                bytes[i * 2 + 1] = (byte) ((buffer[i] >> 8) & 0xff);
            }
            // 分贝值：安静时接近0，满幅约90
            double mean = sum / (double) read;
            amplitude = mean > 1 ? 10 * Math.log10(mean) : 0;
            try {
                wavFile.write(bytes, 0, read * 2);
            } catch (IOException e) {
                Log.e("AudioRecordFunc", "写录音文件失败", e);
                return;
            }
        }
    }

    @Override
    public void stop() {
        if (audioRecord == null) {
            return;
        }
        isRecording = false;
        try {
            if (writeThread != null) {
                writeThread.join();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.stop();
        }
        audioRecord.release();
        audioRecord = null;
        writeThread = null;
        amplitude = 0;
        if (wavFile != null) {
            try {
                int dataSize = (int) wavFile.length() - HEADER_SIZE;
                wavFile.seek(0);
                wavFile.write(wavHeader(dataSize));
                wavFile.close();
            } catch (IOException e) {
                Log.e("AudioRecordFunc", "写WAV头失败", e);
            }
            wavFile = null;
        }
    }

    @Override
    public double getAmplitude() {
        return amplitude;
    }

    @Override
    public void deleteOldFile() {
        File file = new File(currentPath);
        if (file.exists()) {
            file.delete();
        }
    }

    private static byte[] wavHeader(int dataSize) {
        int byteRate = SAMPLE_RATE * 2;
        byte[] h = new byte[HEADER_SIZE];
        putString(h, 0, "RIFF");
        putInt(h, 4, 36 + dataSize);
        putString(h, 8, "WAVE");
        putString(h, 12, "fmt ");
        putInt(h, 16, 16);
        putShort(h, 20, 1);            // PCM
        putShort(h, 22, 1);            // 单声道
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        putShort(h, 32, 2);            // 每帧字节数
        putShort(h, 34, 16);           // 位深
        putString(h, 36, "data");
        putInt(h, 40, dataSize);
        return h;
    }

    private static void putString(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }
}
