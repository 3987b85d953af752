/*
 * Shows a license text read from the raw resource whose id arrives in the arguments under
 * LicensePage.LICENSE_RES_ID_KEY. The read runs in an AsyncTask behind a cancellable progress
 * dialog. Cancelling, or failing to read, closes the page, while success fills the text view.
 */
package com.quavator.networksnes;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LicensePage extends BasePage {

	AsyncTask<Void, Void, Void> loadTask = null;
	ProgressDialog loadingDialog = null;
	
	private void dismissLoading()
	{
		// The field is cleared only when a showing dialog was dismissed.
		if( this.loadingDialog != null )
		{
			if( this.loadingDialog.isShowing() )
			{
				this.loadingDialog.dismiss();
				this.loadingDialog = null;
			}
		}
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		setTitle(getString(R.string.license));
		
		View rootView = inflater.inflate(R.layout.page_license, container, false);
		
		Bundle args = getArguments();
		if( args != null )
		{
			if( args.containsKey("LicensePage.LICENSE_RES_ID_KEY") )
			{
				int resId = args.getInt("LicensePage.LICENSE_RES_ID_KEY");
				
				final TextView license = (TextView)rootView.findViewById(R.id.txt_license_full);	
				loadTask = new AsyncTask<Void, Void, Void>() {
					
					StringBuilder text = null;
					@Override
					protected Void doInBackground(Void... v) {
						
						try {
							InputStream is = getResources().openRawResource(resId);
							BufferedReader br = new BufferedReader(new InputStreamReader(is));
							StringBuilder sb = new StringBuilder();
							// Cancellation is checked before every line, so cancel stops reading
							// between lines; each line gets a trailing newline.
							while( isCancelled() == false )
							{
								String line = br.readLine();
								if( line == null )
									break;
								sb.append(line + "\n");
							}
							br.close();
							text = sb;
						} catch (Exception e) {
							// On an exception text stays null, which onPostExecute treats as
							// failure and closes the page.
							e.printStackTrace();
						}
						return null;
					}
					
					@Override
			        protected void onPreExecute() {
						loadingDialog = DialogHelper.showProgress(getContext(), getString(R.string.loading_msg), new Runnable() {
							
							@Override
							public void run() {
								// cancel(true) also interrupts the background thread, and the task
								// then ends in onCancelled instead of onPostExecute.
								cancel(true);
								
							}
						});
			        }
					
					@Override
					protected void onCancelled(Void r) {
		                dismissLoading();   
		                LicensePage.this.closePage();
					}

					@Override
					protected void onPostExecute(Void result) {	
						dismissLoading();			
						if( text == null )
						{
							//Could not load file
							LicensePage.this.closePage();
							return;	
						}
						if( license != null )	
							license.setText(text.toString());						
					}
					
				};
				loadTask.execute();
			}
		}
		return rootView;
	}

}
