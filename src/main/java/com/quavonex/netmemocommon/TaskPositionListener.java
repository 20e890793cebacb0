package com.quavonex.netmemocommon;

import android.media.AudioRecord;

/**
 * Class which gets a progress callback from the framework,
 * and passes it along to the Task which actually does the work.
 */
class TaskPositionListener implements AudioRecord.OnRecordPositionUpdateListener {

  final TaskAudioRecorderWithMp3Conv task;

  TaskPositionListener(TaskAudioRecorderWithMp3Conv task) {
    this.task = task;
  }

  public void onMarkerReached(AudioRecord recorder) {
  }

  /**
   * Called on every notification period set on the recorder, and passes it on so the task can
   * update its display.
   */
  public void onPeriodicNotification(AudioRecord recorder) {
    this.task.refreshDisplay();
  }
}
