/*
 * Dumps the device log to a text file in the app's external files directory, zips it into an
 * archive beside it, and opens a send intent with the archive attached and a body holding the app
 * and Android versions. sendLogToSupport drives the whole path: it builds both paths from
 * getTempFileDir, fills the text file through writeLogToFile, then hands it to Compress. It judges
 * each step by whether the expected file exists afterwards. When the file is missing, it shows a
 * non-cancelable alert with a single OK button instead of sending.
 */
package com.dorratra.mpay2park.enforcement.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.dorratra.mpay2park.enforcement.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Send logcat log to support service email
 */
public class LogSender {
	/**
	 * Used to start the send activity, to build the alert dialogs and to read the version string
	 * resource.
	 */
	private Context context;
	private static final String LOG_FILE = "log.txt";
	private static final String LOG_FILE_ZIP = "log.zip";

	public LogSender(Context context) {
		this.context = context;
	}

	/**
	 * Create and send log to support service
	 */
	public void sendLogToSupport() {
		String fileDir = getTempFileDir();
		String pathToLogFile = fileDir + File.separator + LOG_FILE;
		String pathToArchiveFile = fileDir + File.separator + LOG_FILE_ZIP;
		writeLogToFile(pathToLogFile);

		File logFile = new File(pathToLogFile);
		if (logFile.exists()) {

			File logZipFile = new File(pathToArchiveFile);

			// An old archive is removed first, so the existence check after zip() can only succeed
			// on an archive made in this run.
			if (logZipFile.exists()) {
				logZipFile.delete();
			}

			String[] arrFileForZipping = new String[1];
			arrFileForZipping[0] = pathToLogFile;

			Compress compress = new Compress(arrFileForZipping,
					pathToArchiveFile);
			compress.zip();

			if (logZipFile.exists()) {
				Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				emailIntent.setType("*/*");
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,
						"Troubleshooting Logs from Enforcement app");
				emailIntent.putExtra(Intent.EXTRA_TEXT, createEmailBody());
				emailIntent.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "support@support.example" });
				ArrayList<Uri> uris = new ArrayList<Uri>();
				uris.add(Uri.fromFile(logZipFile));
				emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
						uris);
				context.startActivity(emailIntent);

				// Only the archive is attached, so the plain log is removed once the send activity
				// has been started; the archive stays until the next run deletes it.
				if (logFile.exists()) {
					logFile.delete();
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("Cannot create zip of log-file.")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("Cannot create log-file.")
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	private boolean writeLogToFile(String filePath) {
		boolean result = false;
		try {
			// logcat -d dumps the current log buffer and exits, so the read loop below ends at end
			// of stream instead of waiting for new lines.
			Process process = Runtime.getRuntime().exec("logcat -d");
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));

			File logFile = new File(filePath);
			if (!logFile.exists()) {
				logFile.createNewFile();
			}
			// Opened in append mode, so if a log file is left from an earlier run, the new dump is
			// added after its old lines.
			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile,
					true));
			String line = "";
			while ((line = bufferedReader.readLine()) != null) {
				buf.append(line);
				buf.newLine();
			}

			buf.close();
			// Set only after every line has been written; an IOException from exec, read or write
			// leaves it false and prints the stack trace.
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	private String createEmailBody() {
		String emailBody = new String();
		emailBody += "Please, find the Troubleshooting logs and dump of settings attached. \n"
				+ " Below you can find the information about the platform. \n\n";
		emailBody += " App version: "
				+ context.getString(R.string.app_version_radical) + "\n";
		emailBody += " Android version: " + Build.VERSION.RELEASE
				+ "\n";
		emailBody += "------------------------------------------";
		return emailBody;
	}

	/**
	 * Returns the external files directory path with a trailing separator, or an empty string when
	 * that directory is unavailable or does not exist.
	 */
	@SuppressLint("NewApi")
	private String getTempFileDir() {
		String fileDir = "";
		File appDir = context.getExternalFilesDir(null);

		if (appDir != null && appDir.exists()) {
			fileDir = appDir.getAbsolutePath() + File.separator;

			File tempFileDir = new File(fileDir);
			if (!tempFileDir.exists()) {
				tempFileDir.mkdir();
			}
		}

		return fileDir;
	}
}
