package com.jalvedex.utils;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;

/**
 * Records the microphone into /ppy_record/ppy_temp.amr on external storage and plays sound files,
 * one recording and one playback at a time. Ints are results for pages: 1 done, 0 failed.
 */
public final class AudioRecorder {
   private static MediaRecorder recorder;
   private static MediaPlayer player;

   private AudioRecorder() {
   }

   public static int startRecording() {
      // Any earlier recording is ended first, so only one recorder holds the microphone.
      stopRecording();
      // The path is always the same, so each recording replaces the last one.
      File file = new File(Environment.getExternalStorageDirectory(), "ppy_record/ppy_temp.amr");
      file.getParentFile().mkdirs();
      recorder = new MediaRecorder();
      try {
         // Source, format, encoder and output file are set in this order before prepare, as
         // MediaRecorder requires.
         recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
         recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
         recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
         recorder.setOutputFile(file.getAbsolutePath());
         recorder.prepare();
         recorder.start();
         return 1;
      } catch (Exception e) {
         Logger.error(e, "Failed to start recording");
         // Released on failure so the microphone is freed; a null recorder means nothing is
         // recording.
         recorder.release();
         recorder = null;
         return 0;
      }
   }

   public static void stopRecording() {
      if (recorder != null) {
         try {
            recorder.stop();
         } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet.
            Logger.warn(e, "Failed to stop recording");
         }
         // Released even when stop threw.
         recorder.release();
         recorder = null;
      }
   }

   public static int play(File file) {
      // The previous player is released first, so only one sound plays at a time.
      stopPlaying();
      player = new MediaPlayer();
      try {
         player.setDataSource(file.getAbsolutePath());
         player.prepare();
         player.start();
         return 1;
      } catch (Exception e) {
         Logger.error(e, "Failed to play %s", file);
         // Releases the partly set up player and clears the field.
         stopPlaying();
         return 0;
      }
   }

   public static void stopPlaying() {
      if (player != null) {
         player.release();
         player = null;
      }
   }

   /** Ends any recording and any playback. */
   public static void stop() {
      stopRecording();
      stopPlaying();
   }
}
