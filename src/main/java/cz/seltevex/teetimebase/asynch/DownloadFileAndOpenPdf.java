/*
 * Downloads a file to the root of external storage on a background thread and then asks the system
 * to open it as a PDF. A file already present under the same name is not downloaded again. A
 * failed download deletes the partial file, sets failed, and shows a toast instead of opening a
 * viewer.
 */
package cz.seltevex.teetimebase.asynch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import cz.seltevex.teetimebase.util.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.text.Normalizer;

public class DownloadFileAndOpenPdf extends AsyncTask<String, Void, Void> {

	Activity activity;
	private String fileName;
	private String fileUrl;
	private boolean failed;
	
	public DownloadFileAndOpenPdf(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	protected Void doInBackground(String... arg0) {
		try {
			// Expects two arguments: the remote URL and then the local file name.
			fileUrl = arg0[0];
			fileName = arg0[1];
			
			String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		    File folder = new File(extStorageDirectory);
		    if(!folder.exists()) {
		    	folder.mkdir();
		    }
		    File pdfFile = new File(folder, fileName);
		    
		    if (!pdfFile.exists()) {
				pdfFile.createNewFile();
				
				// Only spaces are escaped; for example, "a b.pdf" becomes "a%20b.pdf".
				fileUrl = fileUrl.replaceAll(" ", "%20");
				try {
					FileDownloader.downloadFile(fileUrl, pdfFile);
					// downloadFile only prints its errors; one that fails before any data leaves the
					// file empty.
					if (pdfFile.length() == 0) throw new IOException("Nothing downloaded from " + fileUrl);
				} catch (Exception e) {
					pdfFile.delete();
					throw e;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			failed = true;
		}
		return null;
	}

	/**
	 * NFD splits each accented letter into its base letter and combining marks, which the regex
	 * then drops; for example, "č" becomes "c". A null input gives null.
	 */
	public static String removeAccents(String text) {
	    return text == null ? null : Normalizer.normalize(text, Normalizer.Form.NFD)
	            .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// The viewer is opened only when the download step did not fail.
		if (failed) {
			Toast.makeText(activity, "Download failed", Toast.LENGTH_SHORT).show();
			return;
		}
		viewPDF();
	}
	
	/**
	 * Returns the local path built from the storage root and fileName, not the remote URL.
	 */
	public String getFileUrl() {
		return Environment.getExternalStorageDirectory() + "/" + fileName;
	}
	
	public void viewPDF() {
		try {
				File file = new File(getFileUrl());
				Uri targetUri = Uri.fromFile(file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(targetUri, "application/pdf");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			 Toast.makeText(activity, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
		}

	} 
}
