/*
 * Records microphone audio to a file through MediaRecorder and asks for the record-audio
 * permission first when it is missing. startRecord either sets up the recorder at once or leaves
 * that to onPermissionsGranted, which runs the same setup for request code 1002. stopRecord stops
 * and releases the recorder and passes the file path to an optional listener. The isRecord flag is
 * shared by start, stop and the recorder's error callback, so a start while recording does nothing
 * and a stop while idle does nothing.
 */
package com.zenvotix.appcross.media.audio;

import android.Manifest;
import android.media.MediaRecorder;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.zenvotix.appcross.activities.ActivityCallbacks;
import com.zenvotix.appcross.activities.BaseActivity;
import com.zenvotix.appcross.util.file.FileUtil;
import com.zenvotix.appcross.util.permissions.PermissionUtil;

import java.io.File;
import java.io.IOException;

/**
 * 录音功能封装
 */

public final class AudioHelper implements ActivityCallbacks.IPermissionsCallback, MediaRecorder.OnErrorListener {

    private final BaseActivity mBaseActivity;

    private MediaRecorder mediaRecorder = null;

    private static final String UPLOAD_AUDIO_DIR = "upload_audios";

    /**
     * True only once prepare and start have both succeeded, so stop is never called on a recorder
     * that did not start.
     */
    private boolean isRecord = false;

    /**
     * Kept after stopRecord, so it holds the last recording that started successfully.
     */
    private String mUploadAudioPath = null;

    public AudioHelper(BaseActivity mBaseActivity) {
        this.mBaseActivity = mBaseActivity;
    }

    /**
     * 开始录音.
     */
    public void startRecord(){
        if (PermissionUtil.isLacksPermission(mBaseActivity, Manifest.permission.RECORD_AUDIO)){
            // The request code 1002 must match the value tested in onPermissionsGranted, because
            // the recording starts from that callback and not here.
            PermissionUtil.checkPermission(
                    mBaseActivity,
                    Manifest.permission.RECORD_AUDIO,
                    1002,
                    this);
        }else{
            initRecord();
        }
    }

    /**
     * 结束录音.
     */
    public void stopRecord(IAudioListener audioListener){
        if (isRecord){
            // The recorder is released right after stopping, and initRecord builds a new one for
            // the next recording, so one instance is never reused.
            mediaRecorder.stop();
            mediaRecorder.release();
            isRecord = false;
            Toast.makeText(mBaseActivity, "录音结束", Toast.LENGTH_SHORT).show();

            if (audioListener != null){
                audioListener.onRecordStop(mUploadAudioPath);
            }
        }
    }

    /**
     * 结束录音.
     */
    public void stopRecord(){
        this.stopRecord(null);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for any other request code are ignored, since only 1002 is sent by this class.
        if (requestCode == 1002){
            initRecord();
        }
    }

    @Override
    public void onPermissionDenied(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Nothing is retried here; startRecord has to be called again to ask once more.
        Toast.makeText(mBaseActivity, "录音权限被拒绝", Toast.LENGTH_SHORT).show();
    }

    private void initRecord(){
        // A second start while recording returns without creating a file or a second recorder.
        if (!isRecord){
            File file = FileUtil.createFileByTime(UPLOAD_AUDIO_DIR, "RECORD", "amr");
            mediaRecorder = new MediaRecorder();
            // MediaRecorder needs this order: audio source, then output format, then encoder and
            // output file, and all of these before prepare; a different order throws
            // IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            mediaRecorder.setOutputFile(file.getPath());
            mediaRecorder.setOnErrorListener(this);

            try {
                mediaRecorder.prepare();
                mediaRecorder.start();
                Toast.makeText(mBaseActivity, "开始录音", Toast.LENGTH_SHORT).show();
            } catch (IOException | RuntimeException e) {
                // The recorder did not start: it is released and the recording is not marked active.
                e.printStackTrace();
                mediaRecorder.release();
                Toast.makeText(mBaseActivity, "录音失败", Toast.LENGTH_SHORT).show();
                return;
            }

            // The path and flag change only after start succeeded, so a failed start leaves the
            // previous path and an idle state.
            mUploadAudioPath = file.getPath();
            isRecord = true;
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // The recording ends here, so stopRecord skips the released recorder and a new one can start.
        isRecord = false;
        mr.stop();
        mr.release();
    }


    public interface IAudioListener{
        /**
         * 录音结束后的逻辑，返回录音文件.
         * @param audioPath 录音文件路径.
         */
        void onRecordStop(String audioPath);
    }
}
