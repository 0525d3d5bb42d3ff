/*
 * A hold-to-talk button. Pressing starts the RecordImp recorder and a timer thread, sliding up
 * more than 50 px marks the take for cancellation, and releasing stops recording and either
 * deletes the file or calls RecordListener.recordEnd. The worker thread adds 0.1 to the static
 * recodeTime every 100 ms and samples amplitude. It hands results to the UI thread through
 * recordHandler, which updates the dialog's level image, and through endHandler, which reports the
 * final length to the VocieCallback. setAudioRecord must be called first, since a press starts no
 * recording while no recorder is set.
 */
package com.peltatix.crm.utils.voice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltatix.crm.R;

/**
 * 自定义录音组件
 */
public class RecordButton extends Button implements VoiceInterface.VocieCallback{
    /**
     * Used to build the dialog and the toast; stored by init from the constructor.
     */
    private Context mContext;

    private static final int RECORD_OFF = 0; // 不在录音
    private static final int RECORD_ON = 1;  // 正在录音
    /**
     * Compared in seconds against recodeTime on release; shorter takes are discarded.
     */
    private static final int MIN_RECORD_TIME = 1; // 最小记录时间

    private Dialog mRecordDialog;
    private ImageView dialogImg;
    private TextView dialogTextView;
    /**
     * Supplied by setAudioRecord; while it is null, a press shows the dialog but starts no
     * recording.
     */
    private RecordImp mAudioRecorder;

    /**
     * Recreated on every press, so each recording gets its own thread; interrupted on release.
     */
    private Thread mRecordThread;
    private RecordListener listener;

    /**
     * Static, so every RecordButton instance shares it; written by the worker thread and read on
     * the UI thread.
     */
    public static float recodeTime = 0.0f; //录音的时间
    /**
     * Y of the press relative to this view; ACTION_MOVE measures the upward slide from it.
     */
    private float downY ; //手按下的Y

    /**
     * Static flag, set true by an upward slide and reset on each press; apart from logging, this
     * class only writes it.
     */
    public static boolean isDelete = false; //判断是否上滑取消
    // 录音状态设置默认没有在录音
    private int recordState = RECORD_OFF;


    /**
     * Latest amplitude sampled by the worker; setDialogImage maps it to a level image, and release
     * resets it to 0.
     */
    private double voiceValue = 0.0; //麦克风获取的音量大小

    /**
     * Set by an upward slide or by ACTION_CANCEL; while true, the worker skips sampling, and
     * release deletes the file instead of reporting it.
     */
    private boolean isCanceled = false; //是否想取消录制 默认不想取消录制，上滑表示想取消录制

    /**
     * 录制语音线程
     */
    private Runnable recordThread = new Runnable() {

        @Override
        public void run() {

            recodeTime = 0.0f;//开始录制时重置长度
            // Runs on the background thread until ACTION_UP or ACTION_CANCEL sets RECORD_OFF. Each pass adds 0.1,
            // so 12 passes give about 1.2 s.
            while (recordState == RECORD_ON) {  //正在录音
                try {
                    // An interrupt from release only cuts this sleep short; the exception is
                    // caught, and the loop then exits because recordState is already RECORD_OFF.
                    Thread.sleep(100);  // 录音没中断0.1秒发送一次消息
                    recodeTime += 0.1;  // 每隔0.1秒更新一次长度
                    if (!isCanceled) { //如果没有取消
                        voiceValue = mAudioRecorder.getAmplitude();//这个是为了获取音量的大小：音量越大效果越明显
                        // Views may only be touched on the UI thread, so the level image is
                        // updated through recordHandler rather than here.
                        recordHandler.sendEmptyMessage(1);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            // Sent once per recording after the loop ends, including cancelled and too-short
            // takes.
            endHandler.sendEmptyMessage(1);//录音结束后发送消息
        }
    };

    /**
     * Created on the thread that constructs the button, normally the UI thread, so onFinish runs
     * there; setVoiceCallback must be called before a recording ends, because voiceCallback is
     * used without a null check.
     */
    private Handler endHandler = new Handler() {//录音结束后回调录制时长
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    voiceCallback.onFinish(recodeTime); //这是最终更新的录制的时长
                    break;
            }
        }
    };

    /**
     * Treats every message the same way and redraws the level image from the voiceValue the worker
     * sampled last.
     */
    @SuppressLint("HandlerLeak")
    private Handler recordHandler = new Handler() {  //录制音量
        public void handleMessage(Message msg) {
            setDialogImage();
        }
    };
    private VoiceInterface.VocieCallback voiceCallback=null;


    public RecordButton(Context context) {
        super(context);
        init(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Idle background; showVoiceDialog switches to the recording one, and release restores
        // this one.
        setBackgroundResource(R.mipmap.btn_3_16kaishiyuyin);
    }

    /*
     *
     * 设置录音在控件上
     */
    public void setAudioRecord(RecordImp record) {
        mAudioRecorder = record;
    }

    /*
     *
     * 设置录音监听
     */
    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    /*
     *
     * 显示录音对话框
     *
     * flag为1时显示取消提示，否则显示音量提示
     */

    private void showVoiceDialog(int flag) {
        // The dialog and its views are built on first use and reused across presses; a press calls
        // this before starting the worker, so dialogImg exists when setDialogImage runs.
        if (mRecordDialog == null) {
            mRecordDialog = new Dialog(mContext, R.style.Dialogstyle);
            mRecordDialog.setContentView(R.layout.dialog_record);  //layout是录音过程中的对话框
            dialogImg = (ImageView) mRecordDialog.findViewById(R.id.record_dialog_img);
            dialogTextView = (TextView) mRecordDialog.findViewById(R.id.record_dialog_txt);
        }
        // flag 1 is the cancel prompt shown while the finger is slid up; any other value shows the
        // first level image with the normal prompt.
        switch (flag) {
            case 1:
                dialogImg.setImageResource(R.drawable.record_cancel); //这是录音取消后的图标
                dialogTextView.setText("\u677e\u5f00\u624b\u6307\u53ef\u53d6\u6d88\u5f55\u97f3");
                setBackgroundResource(R.mipmap.btn_3_16jieshuyuyin);
                break;

            default:
                dialogImg.setImageResource(R.drawable.voice_level1);//这个是录制时候的音量图标
                dialogTextView.setText("\u5411\u4e0a\u6ed1\u52a8\u53ef\u53d6\u6d88\u5f55\u97f3");
                setBackgroundResource(R.mipmap.btn_3_16jieshuyuyin);
                break;
        }
        mRecordDialog.show();
    }

    /*
                                     *
                                     * 显示录音错误时间提示框
                                     */
    private void showWarnToast(String toastText) {
        Toast toast = new Toast(mContext);
        View warnView = LayoutInflater.from(mContext).inflate(R.layout.toast_warn, null);
        toast.setView(warnView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /*
                                 *
                                 * 启动录音计时线程
                                 */
    private void callRecordTimeThread() {
        // A new Thread is needed each time because a finished Thread cannot be restarted.
        mRecordThread = new Thread(recordThread);
        mRecordThread.start();
    }

    /*
     *
     * 录音Dialog图片随音量大小切换
     */
    private void setDialogImage() {
        // Bands are open intervals; for example, 33.0 lies between 32 and 34 and shows level4,
        // anything below 15 shows level1, and anything above 75 shows level12.
        if (voiceValue < 15.0) {
            dialogImg.setImageResource(R.drawable.voice_level1);
        } else if (voiceValue > 15.0 && voiceValue < 30.0) {
            dialogImg.setImageResource(R.drawable.voice_level2);
        } else if (voiceValue > 30.0 && voiceValue < 32.0) {
            dialogImg.setImageResource(R.drawable.voice_level3);

        } else if (voiceValue > 32.0 && voiceValue < 34.0) {
            dialogImg.setImageResource(R.drawable.voice_level4);

        } else if (voiceValue > 34.0 && voiceValue < 36.0) {
            dialogImg.setImageResource(R.drawable.voice_level5);

        } else if (voiceValue > 36.0 && voiceValue < 38.0) {
            dialogImg.setImageResource(R.drawable.voice_level6);

        } else if (voiceValue > 38.0 && voiceValue < 40.5) {
            dialogImg.setImageResource(R.drawable.voice_level7);

        } else if (voiceValue > 40.5 && voiceValue < 44.0) {
            dialogImg.setImageResource(R.drawable.voice_level8);

        } else if (voiceValue > 44.0 && voiceValue < 47.0) {
            dialogImg.setImageResource(R.drawable.voice_level9);

        } else if (voiceValue > 47.0 && voiceValue < 50.0) {
            dialogImg.setImageResource(R.drawable.voice_level10);

        } else if (voiceValue > 50.0 && voiceValue < 75.0) {
            dialogImg.setImageResource(R.drawable.voice_level11);

        } else if (voiceValue > 75.0) {
            dialogImg.setImageResource(R.drawable.voice_level12);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: { //这个是将手指按下的情况
                isDelete = false; //按下时重置上滑取消标记
                Log.d("qin", "" + isDelete);
                // A repeated down event while recording is ignored, so it starts no second worker
                // thread.
                if (recordState != RECORD_ON) {
                    showVoiceDialog(0);
                    downY = event.getY(); //相对RecordButton控件的Y坐标
                    if (mAudioRecorder != null) {
                        mAudioRecorder.ready();  //这个就是准备的意思
                        // State must be RECORD_ON before the worker starts, or its loop would exit
                        // at once.
                        recordState = RECORD_ON;  //设置录音状态   //正在录音
                        mAudioRecorder.start();

                        callRecordTimeThread(); //显示录音状态我们是通过Handle来实现的
                    }
                }
                break;
            }
            // No break: execution falls through into the ACTION_UP handling with isCanceled set,
            // so the file is deleted rather than reported.
            case MotionEvent.ACTION_CANCEL: //手势被父控件拿走(没有松手), 录音作废
                isCanceled = true;
            case MotionEvent.ACTION_UP: //这个是松手的情况
                // Acts only if a recording actually started.
                if (recordState == RECORD_ON) {  //在录音
                    // Set before the worker is interrupted, so that after its sleep is cut short
                    // the loop sees RECORD_OFF and ends.
                    recordState = RECORD_OFF;  //设置为不在录音中
                    if (mRecordDialog.isShowing()) {
                        mRecordDialog.dismiss();
                    }
                    mAudioRecorder.stop();
                    mRecordThread.interrupt(); //中断
                    voiceValue = 0.0;

                    // Cancellation is checked before length. For example, a take released after 9
                    // ticks has a recodeTime of about 0.9, below MIN_RECORD_TIME of 1, so it is
                    // deleted and a warning toast is shown.
                    if (isCanceled) {
                        mAudioRecorder.deleteOldFile();
                    } else if (recodeTime < MIN_RECORD_TIME) {
                        showWarnToast("\u65f6\u95f4\u592a\u77ed  \u5f55\u97f3\u5931\u8d25");
                        mAudioRecorder.deleteOldFile();
                    } else if (listener != null) {
                        listener.recordEnd();
                    }
                    // Reset so that the next press starts uncancelled.
                    isCanceled = false;//不想取消录制
                    setBackgroundResource(R.mipmap.btn_3_16kaishiyuyin);
                }
                break;
            case MotionEvent.ACTION_MOVE: { //这个是移动的情况
               // 如果不满足手指移动的条件，就让它重置。
                float moveY = event.getY();  //获取相对RecordButton控件得Y的位移
                // The slide is measured upward from the press; for example, downY 200 and moveY
                // 140 give 60, which is over 50, so the take is marked cancelled.
                if (downY - moveY > 50.0f) //往上移动的话此值会变大
                {
                    isCanceled = true;   //想取消录制
                    showVoiceDialog(1);
                    if (mAudioRecorder != null) {
                        // Runs on every move event past the threshold, not only the first.
                        mAudioRecorder.deleteOldFile();
                    }
                    Log.d("qin", ">>>>MOVE<<<<");
                    isDelete = true; //标记为上滑取消
                }
                // Between 20 and 50 neither branch runs, so the current state holds; with downY
                // 200, moveY 170 (30) keeps a cancel, while moveY 185 (15) restores recording.
                if (downY - moveY < 20) {  //如果反向移动，
                    isCanceled = false;
                    showVoiceDialog(0);
                }
                break;
            }

        }
        // Always consumes the event, so this view keeps receiving MOVE and UP events for the
        // gesture.
        return true;
    }

    @Override
    public void onFinish(float length) {
        length = RecordButton.recodeTime;
    }


    /**
     * Called on release only when the take was neither cancelled nor shorter than MIN_RECORD_TIME.
     */
    public interface RecordListener { //对录音处理后的结果
        public void recordEnd();
    }

    /**
     * This callback receives the final length from endHandler after each recording ends.
     */
    public void setVoiceCallback(VoiceInterface.VocieCallback voiceCallback) {
        this.voiceCallback = voiceCallback;
    }

}
