package com.peltatix.crm.utils.voice;

/**
 * RecordButton calls ready then start on press, stop on release.
 */
public interface RecordImp {
    //准备
    void ready();

    //// 开始
    void start();

    //// 停止
    void stop();

    //// 获取音量
    double getAmplitude();

    //// 删除旧的录音文件
    void deleteOldFile();
}
