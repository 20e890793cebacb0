/*
 * Runs as an IntentService that works through a queue of recorded memo files on external storage.
 * Each file is sent as an e-mail attachment or uploaded to Dropbox, following the settings of the
 * item's shortcut or, when the item has none, the default shared preferences. onHandleIntent peeks
 * at the head row, finds the file, sends it through sendEmail or uploadToDropbox, and removes the
 * row when the send succeeds. Both helpers turn failures into negative codes, and showNotification
 * turns each code into one status notification. After the loop, either a retry alarm or the next
 * regular alarm is scheduled, depending on the final code and queue size.
 */
package com.quavonex.netmemocommon;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.boxbe.pub.email.EmailAddress;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.UploadRequest;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxFileSizeException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.quavonex.netmemocommon.support.Prefs;
import com.quavonex.netmemocommon.utils.Alarm;
import com.quavonex.netmemocommon.utils.DropboxHelper;
import com.quavonex.netmemocommon.utils.EmailSender;
import com.quavonex.netmemocommon.utils.MemoQueue;
import com.quavonex.netmemocommon.utils.MessageFormatter;
import com.quavonex.netmemocommon.utils.ShortcutPrefs;
import com.sun.mail.smtp.SMTPAddressFailedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class NetMemoService extends IntentService {

	/**
	 * Set again at the start of every onHandleIntent call and read only there to get each
	 * shortcut's type and destination.
	 */
	private ShortcutPrefs shortcutStore;


	public NetMemoService() {
		// IntentService uses this name for its worker thread, the thread that runs onHandleIntent.
		super("NetMemoService");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service only handles started intents.
		return null;
	}
	
	/**
	 * Uploads the file to the given Dropbox folder.
	 * 
	 * @return 0 on success, otherwise a negative error code
	 */
	private int uploadToDropbox(File file, String folder) {
		// Stays 0 unless one of the Dropbox catch branches below assigns a code.
		int errorCode = 0;
		
		// A fresh API client is built from DropboxHelper on every call.
		DropboxAPI<?> mApi = new DropboxHelper(this).getApi();
		
		try {
			FileInputStream inputStream = new FileInputStream(file);
			UploadRequest request;
			// The remote path is the folder, a slash and the local name, e.g. folder "/Memos" and
			// file "a.mp3" give "/Memos/a.mp3"; an existing remote file with that name is
			// overwritten, and transfer progress goes to NetMemoServiceProgressListener.
			request = mApi.putFileOverwriteRequest(folder + "/" + file.getName(), inputStream,
	                file.length(), new NetMemoServiceProgressListener(this));

            if (request != null) {
                // upload() blocks until the transfer ends, which is acceptable because this runs
                // on the IntentService worker thread.
                request.upload();
            }
            
		} catch (DropboxUnlinkedException e) {
			// -10 is the code showNotification presents as an authorization prompt that opens
			// Prefs.
			errorCode = -10;
		} catch (DropboxFileSizeException e) {
			errorCode = -11;
		} catch (DropboxPartialFileException e) {
			// -4 is shown to the user as an unknown sending error.
			errorCode = -4;
		} catch (DropboxServerException e) {

	        // HTTP 401, 403 and 404 all map to -10, the authorization prompt; 507 maps to -13, not
	        // enough Dropbox space.
	        if (e.error == DropboxServerException._401_UNAUTHORIZED) {
	        	errorCode = -10;
	        } else if (e.error == DropboxServerException._403_FORBIDDEN) {
	        	errorCode = -10;
	        } else if (e.error == DropboxServerException._404_NOT_FOUND) {
	        	errorCode = -10;
	        } else if (e.error == DropboxServerException._507_INSUFFICIENT_STORAGE) {
	        	errorCode = -13;
	        }
	        
	        if (e.body.userError == null) {
	            @SuppressWarnings("unused")
				String errorMessage = e.body.error;
	        }
		} catch (DropboxIOException e) {
			errorCode = -1;
		} catch (DropboxParseException e) {
			errorCode = -1;
		} catch (DropboxException e) {
			// DropboxException is the supertype of the exceptions caught above, so it must come
			// after them; Java rejects a subtype catch placed after its supertype as unreachable.
			errorCode = -1;
		} catch (FileNotFoundException e) {
		}
	       
		return errorCode;
	}
	
	/**
	 * Sends the file as an e-mail attachment.
	 * 
	 * @return 0 on success, otherwise a negative error code
	 */
	private int sendEmail(String destinationEmailAddress,
			String subject, String message, File file){
		
		int errCode = 0;
		
		// SMTP credentials come from the default shared preferences and default to empty strings
		// when unset.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String smtpUsername = sp.getString("smtpusername", "");
		String smtpPassword = sp.getString("smtppassword", "");
		
		// A one-element fallback list is used as the recipients if parsing the destination throws.
		String[] emailAddresses = new String[]{""};
		
		InternetAddress[] arrayOfInternetAddresses;
		try {
			// The destination text is parsed as a header address list, and the bare address of
			// each parsed entry is copied into emailAddresses in order.
			arrayOfInternetAddresses = EmailAddress.extractHeaderAddresses(destinationEmailAddress);
			
			int elements = arrayOfInternetAddresses.length;
			emailAddresses = new String[elements];
						
			for(int i=0;i < elements;i++){
				emailAddresses[i] = arrayOfInternetAddresses[i].getAddress();
			}
		} catch (Exception e1) {
		}

		int retries = 0;
		
		EmailSender sender;
		
		try {
			// Every step from building the sender to send() shares one try, so any failure in them
			// goes to the classification below.
			sender = new EmailSender(smtpUsername, smtpPassword);
			sender.setRecipients(emailAddresses);
			sender.setFrom("Netmemo");
			sender.setSubject(subject);
			sender.setBody(message);
			sender.attachFile(file.getPath(), file.getName());

			sender.send();
		} catch (Exception e) {
			// The loop body runs at most once. A matched case breaks, and the unmatched case
			// raises retries to 1, which ends the loop. Matching compares exact classes, not
			// subclasses: a bare MessagingException, or a socket, unknown-host or
			// MessagingException cause, gives -1; address failures give -2;
			// AuthenticationFailedException gives -3, because its class is not exactly
			// MessagingException; anything else gives -4.
			while(retries < 1)
			{
				if( 
						(e.getCause() != null && SocketException.class.equals(e.getCause().getClass()))||
						(e.getCause() != null && UnknownHostException.class.equals(e.getCause().getClass()))||
						(e.getCause() != null && MessagingException.class.equals(e.getCause().getClass()))||
						MessagingException.class.equals(e.getClass())
					)
				{
					errCode = -1;
					break;
				} else if (
						(e.getCause() != null && SMTPAddressFailedException.class.equals(e.getCause().getClass())) ||
						(AddressException.class.equals(e.getClass()))||
						SendFailedException.class.equals(e.getClass())
				)
				{
					errCode = -2;
					break;
				} else if ( AuthenticationFailedException.class.equals(e.getClass()))
				{
					errCode = -3;
					break;
				}
				else {
					errCode = -4;
					retries = retries + 1;
				}
			}
		}

		return errCode;
	}
	
	
	/**
	 * Shows or cancels the status notification.
	 * 
	 * @param numfiles number of queued files; 0 cancels the notification
	 * @param errCode status of the last send attempt
	 */
	private void showNotification(int numfiles, int errCode){
		// The error icon stays unless cases 0, -1, -12 or default replace it.
		int icon = android.R.drawable.stat_notify_error;
		CharSequence text;
		NotificationManager mNotificationManager = 
		        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// By default the notification's intent is empty; only cases -2, -3 and -10 point it at
		// Prefs so the user can fix the setting.
		Intent intent = new Intent();
		
		String title = getString(StringRes.app_name);
		// The ticker text is the same for every code; only the icon, title, text and target vary.
		CharSequence tickerText = title + " sending message...";
		
		switch(errCode) {
			case 0: // Sending now
				icon = android.R.drawable.stat_sys_upload;
				text = "Sending messages...";
				break;
			case -1: // Queued, will send later
				icon = android.R.drawable.stat_sys_upload_done;
				// Chooses singular or plural, e.g. 1 gives "1 message queued for sending." and 3
				// gives "3 messages queued for sending.".
				if(numfiles > 1)
					text = numfiles + " messages queued for sending.";
				else
					text = numfiles + " message queued for sending.";
				break;
			case -2: // Destination address error
				title = getString(StringRes.app_name) + " address error";
				text = "Update e-mail address in Netmemo preferences.";
				intent = new Intent(this, Prefs.class);
				break;
			case -3: // Username or password issue
				title = getString(StringRes.app_name) + " authentication error";
				text = "Update username & password in " + getString(StringRes.app_name) + " preferences.";
				intent = new Intent(this, Prefs.class);
				break;
			case -4: // Unknown e-mail error
				title = getString(StringRes.app_name) + " error";
				text = "An unknown error occured when sending your message.";
				break;
			case -10: // Not authorized for dropbox upload
				title = getString(StringRes.app_name) + " error";
				text = "Authorize " + getString(StringRes.app_name) + " to upload to Dropbox, see " + getString(StringRes.app_name) + " Preferences.";
				intent = new Intent(this, Prefs.class);
				break;
			case -12: // Queued, will send later
				icon = android.R.drawable.stat_sys_upload_done;
				if(numfiles > 1)
					text = numfiles + " messages queued for sending.";
				else
					text = numfiles + " message queued for sending.";
				break;
			case -13: // Not enough free space in Dropbox
				title = getString(StringRes.app_name) + " error";
				text = "Not enough free space in your Dropbox!";
				break;
			default:
				icon = android.R.drawable.stat_sys_upload_done;
				text = "";
				break;
		}
		
		Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());
		
		// Wraps the chosen intent so tapping the notification starts that activity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		
		notification.setLatestEventInfo(getApplicationContext(), title, text, contentIntent);
		
		// A single fixed id makes every call replace the previous notification instead of adding
		// another.
		final int NOTIFICATION_ID = 0x1;


		// A count of 0 cancels the notification whatever errCode is.
		if(numfiles == 0) {
			mNotificationManager.cancel(NOTIFICATION_ID);
		} else {
			mNotificationManager.notify(NOTIFICATION_ID, notification);
		}

	}
	
	/**
	 * Computes the upload progress in percent.
	 */
	void computePercent(long amount, long total) {
		// Integer division truncates, e.g. amount 512 of total 2048 gives 25 and 100 of 300 gives
		// 33; a total of 0 throws ArithmeticException.
		@SuppressWarnings("unused")
		long percent = ((100 * amount) / total);
		
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		// Started from the receiver: nothing extra to do
		if(intent != null && intent.getExtras()!=null && intent.getExtras().getBoolean("com.quavonex.receiver", false)) {
		}

		MemoQueue memoQueue = new MemoQueue(this.getBaseContext());
		shortcutStore = new ShortcutPrefs(this);
		int errCode = 0;
		
		// The count is read again after each removal so the loop condition sees the current size.
		int queuesize = memoQueue.count();
		
		// The loop ends at the first nonzero code; the failed item stays at the head because it
		// was only peeked.
		while(errCode == 0 && queuesize > 0){//queue still has records to be processed in it
			
			// Check for external storage availability
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// -1 is one of the codes that leads to a retry alarm after the loop.
				errCode = -1;
				break;
			}
			
			showNotification(queuesize,0);
			
			// peek reads the head row without removing it; removal happens only after a success or
			// when the file is missing.
			ContentValues row = memoQueue.peek();
			String recordedFilename = row.getAsString("filename");
			// A shortcutid of 0 means the item has no shortcut, so the default preferences decide
			// the destination.
			long shortcutid = row.getAsLong("shortcutid");
			// The full path is the external storage root, then the path_to_filestorage string
			// resource, then the file name; no separator is added here.
			String path_to_filestorage = Environment.getExternalStorageDirectory().getAbsolutePath() + getString(StringRes.path_to_filestorage);
			
			File file = null;
			
			try {
				file = new File(path_to_filestorage + recordedFilename);
			} catch(Exception e) {
				memoQueue.remove(recordedFilename);
				file = null;
			}
			
			// A missing file is dropped from the queue and not sent; the loop goes on to the next.
			if(!file.exists()) {
				// The file no longer exists, remove it from the memoQueue.
				memoQueue.remove(recordedFilename);
				// errCode is still 0 here, so continue goes back to the loop test with the
				// refreshed count and sends nothing for the removed row.
				queuesize = memoQueue.count();
				continue;
			}
			
			
			// Shortcut type 1 sends e-mail; any other type uploads to Dropbox.
			if (shortcutid != 0) {
				// This queue item refers to a shortcut
				if (shortcutStore.getShortcutType(shortcutid) == 1) {
					// Send e-mail
					String destinationEmailAddress = shortcutStore.getEmail(shortcutid);
					String subject = shortcutStore.getEmailSubject(shortcutid);
					String message = shortcutStore.getEmailBody(shortcutid);
					
					// The suffix flag and extra suffix shape only the subject; the body uses the
					// global tipsenabled preference even for shortcuts.
					boolean suffix = shortcutStore.isEmailSuffixFlag(shortcutid);
					String extrasuffix = shortcutStore.getEmailExtraSuffix(shortcutid);
					
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					boolean tipsEnabled = sp.getBoolean("tipsenabled", true);
					
					MessageFormatter formatter = new MessageFormatter(this);
					
					// The three-argument format adds the subject suffixes, and the two-argument
					// form handles the body and its tips flag.
					subject = formatter.format(subject, suffix, extrasuffix);
					message = formatter.format(message, tipsEnabled);
					
					errCode = sendEmail(destinationEmailAddress,
							subject, message, file);
				} else {
					
					// Send file to Dropbox folder
					String destinationSubfolder = shortcutStore.getDropboxFolder(shortcutid);
					
					// The shortcut's folder is normalized by DropboxHelper before it becomes the
					// upload prefix.
					String fixedFolder = DropboxHelper.normalizeFolderPath(destinationSubfolder);
					
			    	errCode = uploadToDropbox(file, fixedFolder);
				}
			} else {
				// This queue item does not refer to a shortcut

				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				// Defaults to false, so items without a shortcut are e-mailed unless Dropbox is
				// switched on.
				boolean sendToDropbox = sp.getBoolean("send_to_dropbox", false);
				
				if(!sendToDropbox) {
					// Send e-mail
					String destinationEmailAddress = sp.getString("destinationEmailAddress", getString(StringRes.default_email_address));
					String subject = sp.getString("defaultSubject", getString(StringRes.default_email_subject));
					String message = sp.getString("defaultMessage", getString(StringRes.default_email_message));
					
					boolean tipsEnabled = sp.getBoolean("tipsenabled", true);
					// The date/time suffix is off by default and the extra suffix defaults to an
					// empty string.
					boolean dateTimeSuffix = sp.getBoolean("datetimesuffix",false);
					String extraSuffix = sp.getString("extraEmailSuffix", "");
					
					MessageFormatter formatter = new MessageFormatter(this);
					
					subject = formatter.format(subject, dateTimeSuffix, extraSuffix);
					message = formatter.format(message, tipsEnabled);
					
					errCode = sendEmail(destinationEmailAddress,
							subject, message, file);
				} else {
					// Upload to Dropbox
					String destinationSubfolder = sp.getString("dropbox_destination_subfolder", "");
					
					String fixedFolder = DropboxHelper.normalizeFolderPath(destinationSubfolder);
					
			    	errCode = uploadToDropbox(file, fixedFolder);
				}
			}
			
			if(errCode == 0){
				// The sent file's row is removed by file name, and the notification is refreshed;
				// it is cancelled once the new count is 0.
				memoQueue.remove(recordedFilename);
				
				queuesize = memoQueue.count();

				showNotification(queuesize,errCode);
			}

		}
		
		// Recounts after the loop; an empty queue cancels the notification, otherwise the final
		// code picks the message.
		queuesize = memoQueue.count();
		showNotification(queuesize,errCode);
		
		// Retry later if the queue is not empty and the error is temporary
		if(queuesize>0 && (errCode == -1 || errCode == -10 || errCode == -12 || errCode == -13)) {
			Alarm alrm = new Alarm();
			
	        alrm.scheduleRetry(this);
		}
		else {
			Alarm alrm = new Alarm();
			try {
				// Exceptions from scheduling are swallowed so handling the intent still finishes.
				alrm.scheduleNext(this);
			} catch(Exception e) {
				
			}
		}
	}

}
