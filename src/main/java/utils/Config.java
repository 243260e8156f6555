package utils;

/**
 * Where the program keeps its settings files.
 */
public class Config {
	/**
	 * @return the system property config.dir, read at each call, or ../etc when it is unset
	 */
	public static String getConfigDir() {
		// The relative default resolves against the working directory at the time of the call.
		return System.getProperty("config.dir", "../etc");
	}
}
