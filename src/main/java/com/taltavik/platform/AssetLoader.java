/*
 * Loads text assets bundled with the app, opened through GameMIDlet's asset manager after a
 * leading '/' is stripped from the path. loadBytes and loadShortGrid parse comma-separated
 * numbers, and loadText returns the raw characters. Every method catches its own exceptions and
 * returns null on failure, so callers test for null instead of catching.
 */
package com.taltavik.platform;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

public class AssetLoader {
	
	  // Reads comma separated byte values until a "}" entry
	  public static byte[] loadBytes(String url) {
		  byte[] data = null;
		  // Asset paths are relative to the assets root, so '/data/x.txt' becomes 'data/x.txt'.
		  if(url.startsWith("/"))
			  url=url.substring(1, url.length());
		  byte[] buffer=new byte[1000] ;
		  int length;
		  InputStreamReader isr = null;
		        try {
		           
		            InputStream is = GameMIDlet.instance.getAssets().open(url);
		            isr = new InputStreamReader(is);
		           
		            if (isr == null) {
		            	return data;
		            }
		            String currChar="";
		            length = 0;
		            while (true) {
		            	// Tokens are built one character at a time, and a ',' or the end of the
		            	// stream ends one. Tokens must be bare numbers in byte range: a space, a
		            	// newline or a value above 127 makes Byte.parseByte throw, and the whole
		            	// call then returns null.
		            	char c = (char) isr.read();
		            	if (c != ',' && c != (char) -1) {
		            		currChar+=c;
		            		continue;
		            	}
		            	// The '}' token stops reading. A stream that ends without one reaches
		            	// parseByte with an empty token, which throws, so null is returned.
		            	if (currChar.equals("}")) {
		            		isr.close();
		            		break;
		            	}
		            	// The buffer doubles when full, from 1000 to 2000 to 4000. Only the first
		            	// length bytes are copied out at the end.
		            	if (length == buffer.length) buffer = Arrays.copyOf(buffer, length * 2);
		            	buffer[length] = Byte.parseByte(currChar);
		            	currChar="";
		            	length++;
		            }

		        } catch (Exception e) {
		                Log.print("Exception LoadResources:" + e);
		                e.printStackTrace();
		                try { if (isr != null) isr.close(); } catch (Exception closing) {}
		                return data;
		        }
		        
		        data = new byte[length];
		        System.arraycopy(buffer, 0, data, 0, length);

		        return data;

		    }
	  
	  public static short[][] loadShortGrid(String url, int width, int height) {
	        if(url.startsWith("/"))
	        	url=url.substring(1, url.length());

	        short[][] finalres = new short[height][width];
	        String currChar="";
	        InputStreamReader isr = null;
	        try {
	           
	            InputStream is = GameMIDlet.instance.getAssets().open(url);
	            isr = new InputStreamReader(is);
	           
	            if (isr == null) {
	            	return null;
	            }
	            // Values fill the grid row by row: width 3, height 2 and '1,2,3,4,5,6' give rows
	            // {1,2,3} and {4,5,6}. The last value ends at the end of the stream. Too few
	            // values, or stray whitespace, make parseShort throw and the result null.
	            for(int i=0 ;i<height;i++)
	            	for(int j=0 ;j<width;j++)
	            	{
	            		char c;
	            		while ((c = (char) isr.read()) != ',' && c != (char) -1) {
	            			currChar+=c;   

	            		}

	            	finalres[i][j] = Short.parseShort(currChar);
	            	currChar=""; 
	            	}

	            isr.close(); 
	          

	        } catch (Exception e) {
	                Log.print("Exception LoadResources:" + e);
	                e.printStackTrace();
	                try { if (isr != null) isr.close(); } catch (Exception closing) {}
	                finalres=null;
	        }
	        return finalres;
	    }

		
	  
    public static String loadText(String url) {
        if(url.startsWith("/"))
    		url=url.substring(1, url.length());

        String res = null;

        try {
        	
        	
            InputStream is = GameMIDlet.instance.getAssets().open(url);
            InputStreamReader isr = new InputStreamReader(is);
          

            int ch;

            // An empty asset yields an empty string, not null; null means the open or the read
            // failed.
            res = "";

            while ((ch = isr.read()) != -1) {
                res += (char) ch;
            }

            isr.close();
           
        } catch (Exception e) {
        	Log.printObject(e);
            e.printStackTrace();
            res = null;
        }
        
        return res;
    }


}
