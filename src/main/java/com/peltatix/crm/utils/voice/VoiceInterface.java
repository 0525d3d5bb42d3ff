/*
 * Holds the callback through which a finished recording's length is reported.
 */
package com.peltatix.crm.utils.voice;

    /**
     * 录制语音接口回调
     */
    public class VoiceInterface {
        public interface VocieCallback {

            void onFinish(float time);  //录制结束，返回录制时长

        }
    }
