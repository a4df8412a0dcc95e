/*
 * Opens a fixed web address in whatever app handles viewing links, then closes itself so nothing
 * of this activity stays on screen.
 */
package com.obreVio;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class ClickIconRecklamInstall extends Activity{


	 @Override
	    public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  
	      String url = "http://apps.example/promo";
	       
	      	      
	      
	      Uri address = Uri.parse (url);
	      Intent surf = new Intent(Intent.ACTION_VIEW,address);
	      
	      

	      
	     
	      startActivity(surf);
	      // Finishing right after the launch removes this empty activity from the back stack, so
	      // pressing back skips it.
	      finish();
	     
	      
	           
	   	  }
	
	
}
