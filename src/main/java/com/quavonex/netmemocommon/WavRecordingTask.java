/*
 * Records 16-bit mono PCM from the microphone on a background thread and builds a WAV file from
 * it. The constructor opens the recorder and a temp file. doInBackground runs recordAudio, which
 * appends each buffer read to the temp file until a stop request, a read error, a write failure or
 * the byte limit ends it. Other threads steer the loop only through the volatile paused and
 * stopRequested flags, while WavPositionListener calls updateProgress about twice a second.
 * finishRecording then writes a 44-byte header and copies in the PCM, either as a new file or
 * merged after an earlier file's data.
 */
package com.quavonex.netmemocommon;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavonex.netmemocommon.utils.RecordingTimer;
import com.quavonex.netmemocommon.utils.Mp3FileWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class WavRecordingTask extends AsyncTask {

  private ActivityRecording activity;
  private AudioRecord audioRecorder = null;
  private BufferedOutputStream outputStream = null;
  private String tempFileName = "";
  /**
   * Bytes asked for per read, five times the minimum buffer size; the recorder's own buffer is
   * twenty times that size.
   */
  private int bufferSize;
  private int recordBufferSize;
  private byte[] buffer;
  private String directory = "";
  private String fileName;
  private int sampleRate;
  /**
   * PCM bytes this task has put in the temp file, including any padding byte added when finishing;
   * prefixBytes is kept apart from this count.
   */
  private int bytesWritten = 0;
  private boolean sizeLimitReached = false;
  /**
   * Volatile because requestStop, pause and resume set these flags from outside the background
   * thread, and the recording loop must see those writes.
   */
  private volatile boolean stopRequested = false;
  /**
   * Lets finishRecording run its body once, whether the first call comes from recordAudio or from
   * onCancelled.
   */
  private boolean closed = false;
  private volatile boolean paused = false;
  // Set when a write of the recording fails; the task then ends with stop cause 2.
  private boolean writeFailed = false;
  private RecordingTimer progressUpdater;
  private int resumeLength = 0;
  private AudioRecord.OnRecordPositionUpdateListener positionListener;
  /**
   * Compared against bytesWritten plus prefixBytes, so the data of an earlier part counts against
   * the limit.
   */
  private int maxBytes;
  /**
   * When true, finishRecording puts the new PCM after the data of the existing fileName instead of
   * replacing that file.
   */
  private boolean append = false;

  // If this task was created as part of continuing a recording,
  // prefixBytes will contain the number of bytes at the start of the file
  // which are not part of this task's recording
  private int prefixBytes = 0;

  // Raw PCM data goes to a temp file until the WAV header can be written
  // in front of it when recording finishes.
  private BufferedOutputStream tempOutput;

  public WavRecordingTask(ActivityRecording activity, int sampleRate, String fileName,
                          boolean append, int resumeLength, int resumeFileSizeEnc,
                          int previousRecordingSize, String fileDir, int maxMinutes, int maxSeconds,
                          int recordingSizeLimit)
  {
    this.directory = fileDir;
    this.fileName = fileName;
    this.sampleRate = sampleRate;
    this.maxBytes = recordingSizeLimit;
    this.append = append;

    this.resumeLength = resumeLength;

    // previousRecordingSize is the data size the earlier part reported (getTotalBytes, without the
    // 44-byte header), so all of it counts as prefix data. A negative value gives 0.
    if (previousRecordingSize >= 0) {
      this.prefixBytes = previousRecordingSize;
    } else {
      prefixBytes = 0;
    }

    this.activity = activity;

    // Drops the last three characters of fileName and appends .temp; fileName needs at least three
    // characters or substring throws.
    tempFileName = fileName.substring(0, fileName.length() - 3) + ".temp";

    // Must come after tempFileName is assigned, since initRecorder opens that temp file.
    initRecorder();

    TextView status = (TextView) activity.findViewById(ViewIds.recording_timer);
    progressUpdater = new RecordingTimer(status, maxMinutes, maxSeconds,
        resumeLength, (ProgressBar) activity.findViewById(ViewIds.recordingprogress));

  }

  /**
   * Writes the standard 44-byte PCM header with every multi-byte field little-endian; the RIFF
   * size is the data size plus 36, the header bytes after the first eight. Example: 320000 data
   * bytes at 16000 Hz give a RIFF size of 320036 and a byte rate of 32000.
   */
  private void writeWavHeader(BufferedOutputStream out, int sizeBytes) throws IOException {
    int sizeWithHeader = sizeBytes + 36;

    byte[] chunkID = {'R', 'I', 'F', 'F'};
    out.write(chunkID, 0, chunkID.length);

    byte[] chunkSize = new byte[]{
        (byte) ((sizeWithHeader >>> 0) & 0xff),
        (byte) ((sizeWithHeader >>> 8) & 0xff),
        (byte) ((sizeWithHeader >>> 16) & 0xff),
        (byte) ((sizeWithHeader >>> 24) & 0xff)
    };
    out.write(chunkSize, 0, chunkSize.length);

    byte[] format = {'W', 'A', 'V', 'E'};
    out.write(format, 0, format.length);

    byte[] subChunk1ID = {'f', 'm', 't', ' '};
    out.write(subChunk1ID, 0, subChunk1ID.length);

    // The fmt chunk body is 16 bytes, and format code 1 marks uncompressed PCM.
    byte[] subChunk1Size = {16, 0, 0, 0};

    out.write(subChunk1Size, 0, subChunk1Size.length);

    byte[] audioFormat = {1, 0};
    out.write(audioFormat, 0, audioFormat.length);

    // One channel, a 2-byte block and 16 bits per sample, matching the fixed settings in
    // initRecorder.
    byte[] numChannels = {1, 0};
    out.write(numChannels, 0, numChannels.length);

    byte[] rate = new byte[]{
            (byte) ((this.sampleRate >>> 0) & 0xff),
            (byte) ((this.sampleRate >>> 8) & 0xff),
            (byte) ((this.sampleRate >>> 16) & 0xff),
            (byte) ((this.sampleRate >>> 24) & 0xff)
      };
    out.write(rate, 0, rate.length);

    // Example: 44100 Hz mono 16-bit gives 88200 bytes per second.
    int bps = this.sampleRate * 2 /*bytes/sample*/ * 1;
    byte[] byteRate = new byte[]{
            (byte) ((bps >>> 0) & 0xff),
            (byte) ((bps >>> 8) & 0xff),
            (byte) ((bps >>> 16) & 0xff),
            (byte) ((bps >>> 24) & 0xff)};
    out.write(byteRate, 0, byteRate.length);

    byte[] blockAlign = { 2, 0 };
    out.write(blockAlign, 0, blockAlign.length);

    byte[] bitsPerSample = { 16, 0 };
    out.write(bitsPerSample, 0, bitsPerSample.length);

    byte[] subChunk2ID = {'d', 'a', 't', 'a'};
    out.write(subChunk2ID, 0, subChunk2ID.length);

    byte[] subChunk2Size = new byte[]{
            (byte) ((sizeBytes >>> 0) & 0xff),
            (byte) ((sizeBytes >>> 8) & 0xff),
            (byte) ((sizeBytes >>> 16) & 0xff),
            (byte) ((sizeBytes >>> 24) & 0xff)
    };
    out.write(subChunk2Size, 0, subChunk2Size.length);

    out.flush();
  }

  private void initRecorder() {
    int channelConfig;
    // The switch selectors are constants, so only the mono case and the 16-bit case are ever
    // taken.
    switch (1) {
      case 1 : channelConfig = AudioFormat.CHANNEL_IN_MONO ; break ;
      case 2 : channelConfig = AudioFormat.CHANNEL_IN_STEREO ; break ;
      default : channelConfig = AudioFormat.CHANNEL_INVALID ; break;
    }

    int audioDataEncoding;
    switch (16) {
      case 8 :  audioDataEncoding = AudioFormat.ENCODING_PCM_8BIT ; break ;
      case 16 :  audioDataEncoding = AudioFormat.ENCODING_PCM_16BIT ; break ;
      default : audioDataEncoding = AudioFormat.ENCODING_INVALID ; break;
    }
    // getMinBufferSize returns a negative error code for settings it cannot use, and Math.max then
    // falls back to 1024. Example: a minimum of 1280 gives a 25600-byte recorder buffer and
    // 6400-byte reads.
    int minBufferSize = Math.max(1024, AudioRecord.getMinBufferSize(sampleRate,
        channelConfig, audioDataEncoding));
    recordBufferSize = minBufferSize * 20;

    audioRecorder = new AudioRecord(
        MediaRecorder.AudioSource.MIC,
        sampleRate,
        channelConfig,
        audioDataEncoding,
        recordBufferSize);

    bufferSize = minBufferSize * 5;
    buffer = new byte[bufferSize];

    Mp3FileWriter tempWriter = new Mp3FileWriter(tempFileName, directory);
    // Opened here so recordAudio can write at once; it is closed in finishRecording.
    this.tempOutput = tempWriter.open(false);

    positionListener = new WavPositionListener(this);

    // The period is in frames, so sampleRate / 2 gives a notification about every half second, for
    // example every 8000 frames at 16000 Hz.
    audioRecorder.setPositionNotificationPeriod(this.sampleRate / 2);
    audioRecorder.setRecordPositionUpdateListener(positionListener);
  }

  /**
   * Returns 0 in every case; how the recording ended reaches the activity only through
   * setStopCause.
   */
  protected Integer recordAudio(String... params) {

    // The Integer[] becomes the varargs array itself, so onProgressUpdate receives an Integer[]
    // and its cast succeeds.
    publishProgress(new Integer[]{0});

    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

    // Start recording
    int attempts = 0;
    // startRecording may throw IllegalStateException, so up to five attempts are made 100 ms
    // apart; the read loop runs even if none of them succeeds.
    while( attempts < 5) {
      try {
        audioRecorder.startRecording();
        break;
      }
      catch(IllegalStateException i) {
        try {
          Thread.sleep(100);
        } catch (InterruptedException e1) {
        }
      }
      attempts++;
    }

    int bytesRead;
    do {
      // While paused, the recorder is stopped and the flag is polled every 200 ms. In this
      // do-while, continue jumps to the always-true condition, so stop is called again on each
      // pass until paused clears.
      if( paused) {
        audioRecorder.stop();

        try {
          Thread.sleep(200);
        } catch (InterruptedException e) {
        }

        if( paused) {
          continue;
        }
        // Capture restarts once paused has been cleared by resume or requestStop.
        audioRecorder.startRecording();
      }

      bytesRead = audioRecorder.read(buffer, 0, bufferSize);

      // A zero-length read writes nothing and the loop simply reads again.
      if (bytesRead > 0) {
        try {
          tempOutput.write(buffer, 0, bytesRead);
          this.bytesWritten += bytesRead;
        } catch (Exception e) {
          writeFailed = true;
          break;
        }
      }

      // Negative values are AudioRecord error codes and end the recording.
      if (bytesRead < 0) {
        break;
      }

      // Checked before stopRequested, so a limit crossed on the last buffer is still reported.
      // Example: with a limit of 1000000 and 600000 prefix bytes, the loop ends once this task has
      // written more than 400000 bytes.
      if(bytesWritten + prefixBytes > this.maxBytes) {
        this.sizeLimitReached = true;
        break;
      }

      if(stopRequested) {
        break;
      }

    }while(true);

    // Runs before the stop causes are set; if both flags hold, cause 2 overwrites cause 1.
    finishRecording();

    if (sizeLimitReached) {
      // 1: stopped because the size limit was reached
      this.activity.setStopCause(1);
    }
    if (writeFailed) {
      // 2: the recording could not be written in full
      this.activity.setStopCause(2);
    }
    return 0;
  }

  /**
   * Also clears paused, so a paused loop restarts the recorder and reads one more buffer before it
   * sees stopRequested and exits.
   */
  public void requestStop() {
    stopRequested = true;
    paused = false;
  }

  /**
   * Reached through onPostExecute; the activity is closed only when recording ended on the size
   * limit or a write failure.
   */
  protected void finishActivity(Integer result) {
    if(sizeLimitReached || writeFailed) {
      this.activity.finish();
    }
    super.onPostExecute(result);
  }

  public void reportProgress(Integer... values) {
  }

  /**
   * Called by the position listener to advance the timer display.
   */
  public void updateProgress() {
    // Called by WavPositionListener on each periodic notification.
    progressUpdater.tick();
  }

  public void finishRecording() {

    BufferedInputStream reader = null;

    if(!closed) {
      closed = true;

      // Pads with the first byte of buffer so the data holds whole 2-byte samples; the pad is
      // counted in bytesWritten and so in the header.
      if(bytesWritten % 2 != 0) {
        // If we've written an odd number of bytes, add one more byte,
        // to ensure that a full "frame" can be successfully read back later.
        try {
          tempOutput.write(this.buffer, 0, 1);
          bytesWritten++;
        } catch (Exception e) {
          writeFailed = true;
        }
      }

      try {
        tempOutput.flush();
        tempOutput.close();
      } catch (Exception e) {
        writeFailed = true;
      }

      // The recorder is stopped only if it is still capturing, then released; errors from either
      // step are ignored so that the file is still assembled.
      if(audioRecorder != null) {
        if(audioRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
          try {
            audioRecorder.stop();
          } catch (Exception e) {

          }
        }
      }
      try {
        audioRecorder.release();
      } catch (Exception e) {

      }

      // When appending, output goes to fileName plus an underscore, so the existing file can still
      // be read while the merged one is written.
      Mp3FileWriter writer;
      if (this.append) {
        writer = new Mp3FileWriter(this.fileName + "_", directory);
      } else {
        writer = new Mp3FileWriter(this.fileName, directory);
      }

      this.outputStream = writer.open(this.append);

      if (this.append) {

        try {
          // The header's data size covers the earlier data (prefixBytes) as well as this task's
          // PCM.
          writeWavHeader(outputStream, this.bytesWritten + this.prefixBytes);
        } catch (Exception e) {
          writeFailed = true;
        }

        Mp3FileWriter originalWriter = new Mp3FileWriter(this.fileName, directory);

        try {
          // If opening fails, reader stays null and the read below throws; that exception is
          // caught and sets writeFailed.
          FileInputStream readStream = new FileInputStream(originalWriter.getFile());
          reader = new BufferedInputStream(readStream);
        } catch (Exception e) {

        }

        // One 100000-byte buffer serves both copies in this branch.
        byte[] outputBuffer = new byte[100000];

        try {
          // skip the existing file's 44-byte header
          reader.read(outputBuffer, 0, 44);

          int read;

          do {
            read = reader.read(outputBuffer, 0, outputBuffer.length);
            if(read > 0) {
              this.outputStream.write(outputBuffer, 0, read);
            }
          } while( read > 0);

          reader.close();
          reader = null;


        } catch (Exception e) {
          writeFailed = true;
          closeQuietly(reader);
        }

        // This task's PCM from the temp file is added after the earlier data.
        Mp3FileWriter tempReader = new Mp3FileWriter(this.tempFileName, directory);

        try {
          FileInputStream readStream = new FileInputStream(tempReader.getFile());
          reader = new BufferedInputStream(readStream);
        } catch (Exception e) {

        }

        try {
          int read;

          do {
            read = reader.read(outputBuffer, 0, outputBuffer.length);

            if(read > 0) {
              this.outputStream.write(outputBuffer, 0, read);
            }
          } while (read > 0);

          this.outputStream.flush();
          this.outputStream.close();

          reader.close();
          reader = null;
        } catch (Exception e) {
          writeFailed = true;
          closeQuietly(reader);
          closeQuietly(outputStream);
        }


        // The original is deleted before the rename, because renameTo may fail when the target
        // already exists. If the copy failed, the original stays and the incomplete file goes.
        if (!writeFailed) {
          originalWriter.getFile().delete();

          writer.getFile().renameTo(originalWriter.getFile());
        } else {
          writer.getFile().delete();
        }

        try {
          // The temp file is removed whether or not the merge succeeded.
          tempReader.getFile().delete();
        } catch (Exception e) {

        }

      } else {
        try {
          // A new file: the header is sized for this task's bytes alone and is followed by the
          // temp file's PCM.
          writeWavHeader(outputStream, this.bytesWritten);
        } catch (Exception e) {
          writeFailed = true;
        }

        Mp3FileWriter tempReader = new Mp3FileWriter(tempFileName, directory);
        File tempFile = tempReader.getFile();

        try {
          FileInputStream readStream = new FileInputStream(tempFile);
          reader = new BufferedInputStream(readStream);
        } catch (Exception e) {

        }

        byte[] outputBuffer = new byte[100000];

        try {
          int read;

          do {
            read = reader.read(outputBuffer, 0, outputBuffer.length);

            if(read > 0) {
              this.outputStream.write(outputBuffer, 0, read);
            }
          } while (read > 0);

          this.outputStream.flush();
          this.outputStream.close();
          reader.close();
        } catch (Exception e) {
          writeFailed = true;
          closeQuietly(reader);
          closeQuietly(outputStream);
        }

        try {
          // As in the append branch, the temp file goes even after a failed copy.
          tempReader.getFile().delete();
        } catch (Exception e) {

        }
      }
    }
  }

  /**
   * Accepts null and swallows any IOException from close, for error paths where the stream may
   * never have opened.
   */
  private static void closeQuietly(Closeable stream) {
    try {
      if (stream != null) {
        stream.close();
      }
    } catch (IOException e) {

    }
  }

  public void pause() {
    this.paused = true;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    // The params are not passed on, since recordAudio reads none.
    return recordAudio();
  }

  @Override
  public void onProgressUpdate(Object[] result) {
    this.reportProgress((Integer[])result);
  }

  @Override
  protected void onPostExecute(Object result) {
    this.finishActivity((Integer) result);
  }

  public void resume() {
    this.paused = false;
  }

  public int getElapsedSeconds() {
    // This is bytes × 8 bits ÷ (rate × 16 bits per sample). Example: 320000 bytes at 16000 Hz give
    // 10 seconds. The multiply is done in long, so it does not overflow.
    return (int) (this.getTotalBytes() * 8L / (this.sampleRate * 16));
  }

  /**
   * Same value as getTotalBytes: prefix data plus this task's bytes, without the 44-byte header.
   */
  public int getSize() {
      return this.getTotalBytes();
  }

  public int getTotalBytes() {
      return this.bytesWritten + this.prefixBytes;
  }

  @Override
  protected void onCancelled() {
    // Builds the file from what was captured so far; because of the closed flag, only the first of
    // this call and the one in recordAudio does the work.
    finishRecording();
    super.onCancelled();
  }

}
