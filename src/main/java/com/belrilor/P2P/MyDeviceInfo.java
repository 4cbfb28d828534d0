/*
 * Reads CPU facts from the Linux sysfs tree: the core count from its cpuN directories and cpu0's
 * highest clock. Both methods are static, keep no state and return a fallback value rather than
 * throw when sysfs cannot be read.
 */
package com.belrilor.P2P;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;

/**
 * The phone's CPU, as VideoList weighs it before rounding bitmaps.
 */
public class MyDeviceInfo
{
	/**
	 * Counts only entries named cpu followed by digits, so siblings such as cpufreq or cpuidle are
	 * skipped. When the directory cannot be listed (null) or holds no match, the JVM's processor
	 * count is returned instead.
	 */
	public static int getCpuCoresNum()
	{
		File[] files = new File("/sys/devices/system/cpu/").listFiles(new FileFilter()
		{
			public boolean accept(File file)
			{
				return file.getName().matches("cpu[0-9]+");
			}
		});
		if (files == null || files.length == 0)
		{
			return Runtime.getRuntime().availableProcessors();
		}
		return files.length;
	}

	/**
	 * The highest frequency of cpu0 in GHz, 0 when it cannot be read.
	 */
	public static float getCpuFrequence()
	{
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
			try
			{
				// The file holds kHz, so 1800000 / 1000000 gives 1.8 GHz. An empty file makes
				// readLine return null, and the resulting exception ends in the 0 below.
				return Long.parseLong(reader.readLine().trim()) / 1000000f;
			}
			finally
			{
				reader.close();
			}
		}
		catch (Exception e)
		{
			return 0;
		}
	}
}
