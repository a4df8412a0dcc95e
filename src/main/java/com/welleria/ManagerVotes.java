/*
 * Lets the user pick a voice from a single-choice list. It holds two built-in entries tied to this
 * app's own package, plus one entry for each of three voice packages found installed. The saved
 * choice, a row index under idVotes and a package name under package, is read through
 * PrefenceMySettings to check the matching row. Tapping a row saves both values and closes the
 * screen.
 */
package com.welleria;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class ManagerVotes extends Activity {
	ListView listView;
	ArrayList<CharSequence> listVotes;
	PrefenceMySettings  prefenceMySettings ;
	ArrayList<String > listPackages;
	String LOG_TAG = "TestVotes";
	String uri;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Hides the title bar only on API level 10.
		 if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1)  this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.manager_votes);
		
		
		prefenceMySettings = new PrefenceMySettings(this);
		
		listView = (ListView) findViewById(R.id.listView);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		Log.d(LOG_TAG, "package: " + getApplication().getPackageName());
		
			
			// listVotes and listPackages are parallel: the label at index i belongs to the package at
			// index i, so every add to one needs a matching add to the other.
			listVotes = new ArrayList<CharSequence>();
			listPackages = new ArrayList<String>();

			// Both built-in voices point at this app's own package, so they are told apart by row
			// index, not by package.
			listVotes.add("Мужской");
			listPackages.add(getApplication().getPackageName());
			
			listVotes.add("Женский");
			listPackages.add(getApplication().getPackageName());
			
			
			// Extra voices are listed only when their package is installed, so their rows move as
			// installs change.
			if(onVotePackage("gb.golosDevochkiVeroniki")){
			listVotes.add("Детский, Вероника");
			listPackages.add("gb.golosDevochkiVeroniki");
			}
			if(onVotePackage("gb.golosCrysis")){
			listVotes.add("Голос Crysis");
			listPackages.add("gb.golosCrysis");
			}
			if(onVotePackage("gb.golosIvan")){
			listVotes.add("Голос, Иван");
			listPackages.add("gb.golosIvan");
			}

		

		
		
		

		
		
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_single_choice,
				listVotes);
		
		listView.setAdapter(adapter);
		
		// Rows 0 and 1 never move, so their saved index is used as it is. If an extra voice was
		// saved at index 4 and an earlier extra package has since been removed, indexOf finds its
		// package at 3 instead.
		int id =prefenceMySettings.loadInt("idVotes");
		Log.d(LOG_TAG, "id  pref: " + id);
		// An extra voice is found again by its package; one no longer installed gives -1.
		if (id > 1) id = listPackages.indexOf(prefenceMySettings.loadTextString("package"));
		// A -1 from indexOf, or any negative stored value, falls back to the first row.
		if(id < 0)id=0;
		Log.d(LOG_TAG, "id : " + id);
		listView.setItemChecked(id, true);
				
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(LOG_TAG, "checked: "
						+ listVotes.get(listView
								.getCheckedItemPosition()));
				// The index and the package are saved together so that onCreate can find an extra
				// voice again after rows shift.
				prefenceMySettings.saveInt("idVotes", position);
				prefenceMySettings.saveTextString("package", listPackages.get(position));
				Log.d(LOG_TAG, "listPackages.get(position): " + listPackages.get(position));	
			    finish();
	
		    }
			
		    	
		 });
	}
	/**
	 * A package counts as installed unless PackageManager throws NameNotFoundException for it; the
	 * activity list that GET_ACTIVITIES requests is not read.
	 */
	private boolean onVotePackage(String packageVote) {
		boolean installed = true;
		
		PackageManager pm = getPackageManager(); 
		try {  
		
		pm.getPackageInfo(packageVote, PackageManager.GET_ACTIVITIES);  
		  
		 		 
		}
		catch (NameNotFoundException e) {  
		installed = false;  
		e.printStackTrace();  
		}
		
		return  installed;
		}
		
	
	
}
