/*
 * Passes each periodic AudioRecord position notification on to the task's updateProgress and
 * ignores marker events.
 */
package com.quavonex.netmemocommon;

import android.media.AudioRecord;

class WavPositionListener implements AudioRecord.OnRecordPositionUpdateListener {

  final WavRecordingTask task;

  WavPositionListener(WavRecordingTask task) {
    this.task = task;
  }

  @Override
  public void onMarkerReached(AudioRecord recorder) {}

  @Override
  public void onPeriodicNotification(AudioRecord recorder) {
    this.task.updateProgress();
  }
}
