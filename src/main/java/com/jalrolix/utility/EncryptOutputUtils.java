package com.jalrolix.utility;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/***
 * ham co chuc nang ma hoa Output
 * 
 *
 */
public class EncryptOutputUtils {
	/**
	 * Offset added to every byte before writing; DecryptInputUtils subtracts the same value, so
	 * both must keep one shared value.
	 */
	public static int CONST = 99999;
	
	/* ham co chuc nang encrypt theo tung byte theo bang DecryptInputUtils*/
	public static void encrypt(String fileName,String content) throws FileNotFoundException, IOException{
		FileOutputStream fos = null;
	    DataOutputStream ds = null;
	    fos = new FileOutputStream(fileName, false);
	    ds = new DataOutputStream(fos);
	    byte[] bytes = content.getBytes();
	    
	    try {
	        for (int i = 0; i < bytes.length; i++) {
	            // Bytes are signed, so each written int lies between CONST-128 and CONST+127.
	            ds.writeInt(CONST+bytes[i]);
	        }
	    } finally {
	        if (ds != null) ds.close();
	        if (fos != null) fos.close();
	    }
	}
}
