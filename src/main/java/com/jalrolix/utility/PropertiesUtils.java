/*
 * Loads configuration text into an array of lines and looks up "name = value" entries in it. Each
 * load overload reads a whole file, Reader or stream, optionally passes the text through
 * DecryptInputUtils and/or PassTranformer.decrypt, splits it, and replaces the instance's
 * properties array. Whether text is decrypted comes either from a boolean argument or from a mode
 * file. A throwaway PropertiesUtils instance reads that file's IsEnCrypted key in plain mode.
 * Lookups scan every stored line and let the last match win, then return null or a default; the
 * static variants search an array the caller supplies.
 */
package com.jalrolix.utility;

import com.jalrolix.security.PassTranformer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.regex.Pattern;

import utils.Config;

public class PropertiesUtils {

	/**
	 * One entry per line of the loaded text; null until a load or setProperties, and null again
	 * after clearProperties.
	 */
	private String[] properties;
	 /**
	  * Reader and stream loaders read at most this many chars in one read call, and read until
	  * the input ends.
	  */
	 private static int MAX_LENGTH = 10000;
	

	/**
	 * Do properties for file
	 * 
	 * @param fileName
	 *            : full path file
	 * @throws Exception 
	 */
	public void loadProperties(String fileName) throws IOException, Exception {
			String contentEnCrypted = null;
			String contentDeCrypted;

			// Decryption is assumed unless the mode file exists and its IsEnCrypted value is not
			// "true" in any letter case; e.g. "IsEnCrypted=no" gives false, and a missing key
			// falls back to "true".
			boolean isEnCryptFile = true;
			// A separate instance reads the mode file so this instance's properties stays
			// untouched until the final assignment.
			PropertiesUtils pro = new PropertiesUtils();
			File encryptModeFile = new File(Config.getConfigDir() + File.separator + "encrypt.conf");
			if (encryptModeFile.exists()) {
				FileReader encryptedModeReader = new FileReader(encryptModeFile);
				pro.loadProperties(encryptedModeReader, false);
				isEnCryptFile = Boolean.valueOf(pro.getProperty("IsEnCrypted", "true"));
				encryptedModeReader.close();
				pro.clearProperties();
			}
			if (isEnCryptFile) {
				// The file is decoded in two layers: DecryptInputUtils turns the int-per-byte file
				// back into text, and PassTranformer.decrypt is then applied to that whole text.
				contentEnCrypted = DecryptInputUtils.decrypt(fileName);
				contentDeCrypted = PassTranformer.decrypt(contentEnCrypted);
			} else {
				File file = new File(fileName);
				int fileLength = (int) file.length();
				Reader reader = new FileReader(fileName);
				// The buffer gets one char per byte of file size, which is enough because each
				// decoded char takes at least one byte; only the chars actually read are copied
				// into realBuffer.
				char buffer[] = new char[fileLength];
				int length = reader.read(buffer);
				char[] realBuffer = new char[length];
				System.arraycopy(buffer, 0, realBuffer, 0, length);
				contentDeCrypted = new String(realBuffer);
				reader.close();
			}
			// Splitting only on "\n" leaves a trailing "\r" on CRLF lines; the getters remove it
			// with trim before matching.
			properties = contentDeCrypted.split("\n");

	}

	/**
	 * Do properties for file
	 *
	 * @param filePath
	 *            : full path file
	 * @throws Exception
	 */
	public void loadPropertiesEpt(String filePath) throws IOException, Exception {
		// Unlike the overloads above, this loader decrypts line by line and looks for its mode
		// file beside the data file.
		boolean isEnCryptFile = true;
		PropertiesUtils pro = new PropertiesUtils();
		File f = new File(filePath);
		// The mode file is the data file's name plus ".ept"; e.g. conf/app.properties is governed
		// by conf/app.properties.ept.
		File encryptModeFile = new File(f.getParent() + File.separator + f.getName() + ".ept");
		if (encryptModeFile.exists()) {
			FileReader encryptedModeReader = new FileReader(encryptModeFile);
			pro.loadProperties(encryptedModeReader, false);
			isEnCryptFile = Boolean.valueOf(pro.getProperty("IsEnCrypted", "true"));
			encryptedModeReader.close();
			pro.clearProperties();
		}


		BufferedReader buf=new BufferedReader(new FileReader(filePath));
		String line;
		ArrayList<String> proBuf = new ArrayList<>();

		while ((line = buf.readLine()) != null) {

			// Blank and whitespace-only lines are dropped, so they are neither decrypted nor
			// stored.
			if (line.trim().isEmpty()) {
				continue;
			}

			if (isEnCryptFile) {
				// Each non-blank line is decrypted on its own, so an encrypted file here must hold
				// one encrypted entry per line.
				proBuf.add(PassTranformer.decrypt(line));
			} else {
				proBuf.add(line);
			}
		}
		buf.close();

		properties = proBuf.toArray(new String[0]);

	}
	/**
	 * Same as loadProperties(String) except that the caller gives the full path of the mode file.
	 */
	public void loadProperties(String fileName,String fileEncrypt) throws IOException, Exception {
			String contentEnCrypted = null;
			String contentDeCrypted;

			boolean isEnCryptFile = true;
			PropertiesUtils pro = new PropertiesUtils();
			File encryptModeFile = new File(fileEncrypt);
			if (encryptModeFile.exists()) {
				FileReader encryptedModeReader = new FileReader(encryptModeFile);
				pro.loadProperties(encryptedModeReader, false);
				isEnCryptFile = Boolean.valueOf(pro.getProperty("IsEnCrypted", "true"));
				encryptedModeReader.close();
				pro.clearProperties();
			}
			if (isEnCryptFile) {
				contentEnCrypted = DecryptInputUtils.decrypt(fileName);
				contentDeCrypted = PassTranformer.decrypt(contentEnCrypted);
			} else {
				File file = new File(fileName);
				int fileLength = (int) file.length();
				Reader reader = new FileReader(fileName);
				char buffer[] = new char[fileLength];
				int length = reader.read(buffer);
				char[] realBuffer = new char[length];
				System.arraycopy(buffer, 0, realBuffer, 0, length);
				contentDeCrypted = new String(realBuffer);
				reader.close();
			}
			properties = contentDeCrypted.split("\n");

	}
	/**
	 * The caller fixes the mode, so no mode file is consulted.
	 */
	public void loadProperties(String fileName, boolean isEnCryptFile) throws IOException, Exception {
		String contentEnCrypted = null;
		String contentDeCrypted;
		
		if (isEnCryptFile) {
			contentEnCrypted = DecryptInputUtils.decrypt(fileName);
			contentDeCrypted = PassTranformer.decrypt(contentEnCrypted);
		} else {
			File file = new File(fileName);
			int fileLength = (int) file.length();
			Reader reader = new FileReader(fileName);
			char buffer[] = new char[fileLength];
			int length = reader.read(buffer);
			// An empty plain file returns here without assigning, so whatever properties held
			// before is kept.
			if (length <= 0){
				reader.close();
				return;
			}
			char[] realBuffer = new char[length];
			System.arraycopy(buffer, 0, realBuffer, 0, length);
			contentDeCrypted = new String(realBuffer);
			reader.close();
		}
		properties = contentDeCrypted.split("\n");
	}

	/**
	 * Do properties for reader
	 * 
	 * @param reader
	 * @throws Exception 
	 */
	public void loadProperties(Reader reader) throws IOException, Exception {
		char buffer[] = new char[MAX_LENGTH];
		StringBuilder content = new StringBuilder();
		int length;
		// read returns -1 at end of input, which ends the loop; each pass appends up to MAX_LENGTH
		// chars.
		while ((length = reader.read(buffer)) > 0) {
			content.append(buffer, 0, length);
		}
		String contentEnCrypted = content.toString();
		String contentDeCrypted;
		
		PropertiesUtils pro = new PropertiesUtils();
		boolean isEnCryptFile = true;
		// This relative path resolves against the process working directory, so the mode applied
		// depends on where the program was started.
		File encryptModeFile = new File("../etc/encrypt.conf");
		if (encryptModeFile.exists()) {
			FileReader encryptedModeReader = new FileReader("../etc/encrypt.conf");
			pro.loadProperties(encryptedModeReader, false);
			isEnCryptFile = Boolean.valueOf(pro.getProperty("IsEnCrypted", "true"));
			encryptedModeReader.close();
			pro.clearProperties();
		}
		if (isEnCryptFile) {
			contentDeCrypted = PassTranformer.decrypt(contentEnCrypted);
		} else {
			contentDeCrypted = contentEnCrypted;
		}
		
		properties = contentDeCrypted.split("\n");
	}

	/**
	 * Do properties for reader
	 * 
	 * @param inputStream
	 * @throws IOException 
	 * @throws Exception 
	 */
	public void loadProperties(InputStream inputStream) throws IOException, Exception {
		char buffer[] = new char[MAX_LENGTH];
		// InputStreamReader without a charset decodes with the platform default.
		Reader reader = new InputStreamReader(inputStream);
		StringBuilder content = new StringBuilder();
		int length;
		while ((length = reader.read(buffer)) > 0) {
			content.append(buffer, 0, length);
		}
		String contentEnCrypted = content.toString();
		String contentDeCrypted;
		
		PropertiesUtils pro = new PropertiesUtils();
		boolean isEnCryptFile = true;
		File encryptModeFile = new File("../etc/encrypt.conf");
		if (encryptModeFile.exists()){
			FileReader encryptedModeReader = new FileReader("../etc/encrypt.conf");
			pro.loadProperties(encryptedModeReader, false);
			isEnCryptFile = Boolean.valueOf(pro.getProperty("IsEnCrypted", "true"));
			encryptedModeReader.close();
			pro.clearProperties();
		}
		if (isEnCryptFile) {
			contentDeCrypted = PassTranformer.decrypt(contentEnCrypted);
		} else {
			contentDeCrypted = contentEnCrypted;
		}
		
		properties = contentDeCrypted.split("\n");
	}
	
	/**
	 * Do properties for reader
	 * 
	 * @param reader
	 * @throws Exception 
	 */
	public void loadProperties(Reader reader, boolean isEnCryptFile) throws IOException, Exception {
		// The mode readers call this overload with false. It reads no mode file, so loading the
		// mode file never triggers another mode-file lookup.
		char buffer[] = new char[MAX_LENGTH];
		StringBuilder content = new StringBuilder();
		int length;
		while ((length = reader.read(buffer)) > 0) {
			content.append(buffer, 0, length);
		}
		String contentEnCrypted = content.toString();
		String contentDeCrypted;
		if (isEnCryptFile){
			contentDeCrypted = PassTranformer.decrypt(contentEnCrypted);
		} else {
			contentDeCrypted = contentEnCrypted;
		}
		
		properties = contentDeCrypted.split("\n");
	}

	/**
	 * Do properties for reader
	 * 
	 * @param inputStream
	 * @throws IOException 
	 * @throws Exception 
	 */
	public void loadProperties(InputStream inputStream, boolean isEnCryptFile)
			throws IOException, Exception {
		char buffer[] = new char[MAX_LENGTH];
		// The InputStreamReader uses the platform default charset, as in
		// loadProperties(InputStream).
		Reader reader = new InputStreamReader(inputStream);
		StringBuilder content = new StringBuilder();
		int length;
		while ((length = reader.read(buffer)) > 0) {
			content.append(buffer, 0, length);
		}
		String contentEnCrypted = content.toString();
		String contentDeCrypted;
		if (isEnCryptFile){
			contentDeCrypted = PassTranformer.decrypt(contentEnCrypted);
		} else {
			contentDeCrypted = contentEnCrypted;
		}
		
		properties = contentDeCrypted.split("\n");
	}

	/**
	 * Do get property from key property
	 * 
	 * @param properties
	 *            : Object contains data from properties
	 * @param propertyName
	 *            : property name
	 * @param defaultValue
	 *            : default value will use in the case property not exist in
	 *            properties
	 * @return
	 */
	public static String getProperty(String[] properties, String propertyName,
			String defaultValue) {
		String propertyValue = null;
		for (int i = 0; i < properties.length; i++) {
			String string = properties[i];
			if (string != null) {
				string = string.trim();
				// An entry needs at least one char after "=".
				if (string.matches(Pattern.quote(propertyName) + "((\\s+=)|(=)).+")) {
					// Splitting on the quoted name plus separator yields the value as element 1;
					// e.g. "db.url = jdbc:x=1" gives "jdbc:x=1", and the "=" inside the value is
					// kept.
					propertyValue = string.split(Pattern.quote(propertyName) + "((\\s+=)|(=))")[1]
							.trim();
				}
			}
		}
		// Reached when no line matched, including lines such as "key=" whose value is empty.
		if (propertyValue == null) {
			propertyValue = defaultValue;
		}
		return propertyValue;
	}
	/**
	 * Same matching as above, but returns null when no line matches.
	 */
	public static String getProperty(String[] properties, String propertyName) {
			String propertyValue = null;
			for (int i = 0; i < properties.length; i++) {
				String string = properties[i];
				if (string != null) {
					string = string.trim();
					if (string.matches(Pattern.quote(propertyName) + "((\\s+=)|(=)).+")) {
						propertyValue = string.split(Pattern.quote(propertyName) + "((\\s+=)|(=))")[1]
								.trim();
					}
				}
			}
			return propertyValue;
		}

	public String getProperty(String propertyName, String defaultValue) {
		String propertyValue = null;
		// With nothing loaded, or after clearProperties, the default is returned without scanning.
		if (properties == null) {
			propertyValue = defaultValue;
		} else {
	
			for (int i = 0; i < properties.length; i++) {
				String string = properties[i];
				if (string != null) {
					string = string.trim();
					// Because the pattern needs "=" right after the name or after whitespace,
					// looking up "port" does not match "portal=1".
					if (string.matches(Pattern.quote(propertyName) + "((\\s+=)|(=)).+")) {
						propertyValue = string.split(Pattern.quote(propertyName) + "((\\s+=)|(=))")[1]
								.trim();
					}
				}
			}
		}
		if (propertyValue == null) {
			propertyValue = defaultValue;
		}
		return propertyValue;
	}
	
	public String getPropertyUppered(String propertyName, String defaultValue) {
		String propertyValue = null;
		if (properties == null) {
			propertyValue = defaultValue;
		} else {
	
			for (int i = 0; i < properties.length; i++) {
				String string = properties[i];
				if (string != null) {
					// Both line and name are uppercased before matching, so the returned value is
					// uppercased too; e.g. "mode=Fast" yields "FAST".
					string = string.toUpperCase();
					string = string.trim();
					if (string.matches(Pattern.quote(propertyName.toUpperCase()) + "((\\s+=)|(=)).+")) {
						propertyValue = string.split(Pattern.quote(propertyName.toUpperCase()) + "((\\s+=)|(=))")[1]
								.trim();
					}
				}
			}
		}
		if (propertyValue == null) {
			propertyValue = defaultValue;
		}
		return propertyValue;
	}

	/**
	 * Function get property value from variable properties which is loaded
	 * default
	 * 
	 * @param propertyName
	 *            : name of property
	 * @return property value or null if property not exists
	 */
	public String getProperty(String propertyName) {
		String propertyValue = null;
		// Requires a prior load or setProperties, because properties is read here without a null
		// check.
		for (int i = 0; i < properties.length; i++) {
			String string = properties[i];
			if (string != null) {
				string = string.trim();
				if (string.matches(Pattern.quote(propertyName) + "((\\s+=)|(=)).+")) {
					propertyValue = string.split(Pattern.quote(propertyName) + "((\\s+=)|(=))")[1]
							.trim();
				}
			}
		}
		return propertyValue;
	}
	public String getPropertyUppered(String propertyName) {
		String propertyValue = null;
		// Like getPropertyUppered(String, String) but returns null when no line matches, and needs
		// properties to be loaded.
		for (int i = 0; i < properties.length; i++) {
			String string = properties[i];
			if (string != null) {
				string = string.toUpperCase();
				string = string.trim();
				if (string.matches(Pattern.quote(propertyName.toUpperCase()) + "((\\s+=)|(=)).+")) {
					propertyValue = string.split(Pattern.quote(propertyName.toUpperCase()) + "((\\s+=)|(=))")[1]
							.trim();
				}
			}
		}
		return propertyValue;
	}

	/**
	 * Do clear content of properties
	 */
	public void clearProperties() {
		// After this, the getters that take a default return it.
		properties = null;
	}

	/**
	 * @return the MAX_LENGTH
	 */
	public static int getMAX_LENGTH() {
		return MAX_LENGTH;
	}

	/**
	 * Sets how many chars the Reader and stream loaders read at most in one read call.
	 */
	public static void setMAX_LENGTH(int maxLength) {
		// The field is static, so the new size applies to every instance; it only changes the
		// chunk size per read call, not how much input is read in total.
		MAX_LENGTH = maxLength;
	}

	public String[] getProperties() {
		// Returns the stored array itself, so changes made by the caller are seen by later
		// lookups.
		return properties;
	}

	public void setProperties(String[] properties) {
		// Stores the caller's array as given; it is searched by later lookups and replaced by the
		// next load.
		this.properties = properties;
	}

}
