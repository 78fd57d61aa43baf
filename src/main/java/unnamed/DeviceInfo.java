/*
 * Reports the platform's configuration and profiles properties, and a memory summary in kilobytes.
 */
package unnamed;

public final class DeviceInfo {

	private String configuration = System.getProperty("microedition.configuration");
	private String profiles = System.getProperty("microedition.profiles");

	public final String getProfileName() {
		return (configuration + "/" + profiles);
	}

	public final String getMemoryInfo() {
		Runtime runtime = Runtime.getRuntime();
		// Format is free/total->used. Example: 300 KB free of 1000 KB gives 300kb/1000kb->700kb.
		return ((runtime.freeMemory() / 1024) + "kb/" + (runtime.totalMemory() / 1024) + "kb->" + ((runtime.totalMemory() - runtime.freeMemory()) / 1024) + "kb");
	}

}
