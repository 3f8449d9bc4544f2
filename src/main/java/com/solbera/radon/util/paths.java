/*
 * Holds fixed shell commands and kernel sysfs or procfs file paths that the rest of the app reads,
 * writes or runs. Some entries are full commands (cat, grep, rm) and the rest are bare file paths.
 */
package com.solbera.radon.util;

import android.annotation.SuppressLint;

public class paths
{
    /**
     * A full cat command, unlike the bare paths below, so it is run directly.
     */
    public static final String available_frequencies_gpu="cat /sys/class/kgsl/kgsl-3d0/devfreq/available_frequencies";
    /**
     * Lint's SdCardPath warning is silenced for these fixed paths, which depend on the package
     * name com.solbera.radon.
     */
    @SuppressLint("SdCardPath")
    public static final String filespath="/data/data/com.solbera.radon/files/";
    @SuppressLint("SdCardPath")
    public static final String prefspath="/data/data/com.solbera.radon/shared_prefs/";
    /**
     * Prints one line per CPU, so counting the output lines gives the number of cores.
     */
    public static final String check_no_of_cores="grep processor /proc/cpuinfo";
    public static final String check_cluster0_cores="/sys/devices/system/cpu/cpu0/cpufreq/affected_cpus";
    public static final String scaling_available_frequencies_core0="/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_frequencies";
    public static final String scaling_available_governors_core0="/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_governors";
    /**
     * These GPU paths name one specific device tree node, so they only exist on matching hardware.
     */
    public static final String gpufreq_min="/sys/devices/soc.0/1c00000.qcom,kgsl-3d0/devfreq/1c00000.qcom,kgsl-3d0/min_freq";
    public static final String gpufreq_max="/sys/devices/soc.0/1c00000.qcom,kgsl-3d0/devfreq/1c00000.qcom,kgsl-3d0/max_freq";
    public static final String gpufreq_cur="/sys/devices/soc.0/1c00000.qcom,kgsl-3d0/devfreq/1c00000.qcom,kgsl-3d0/cur_freq";
    public static final String scaling_max_freq_core0="/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq";
    public static final String scaling_min_freq_core0="/sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq";
    /**
     * The kernel lists every scheduler here and marks the active one in square brackets.
     */
    public static final String io_schedulers="/sys/block/mmcblk0/queue/scheduler";
    public static final String battery_temp="/sys/class/power_supply/battery/temp";
    /**
     * Deletes the batterystatsdata file that sits inside filespath.
     */
    public static final String remove_battery_stats_data="rm /data/data/com.solbera.radon/files/batterystatsdata";
    public static final String scaling_available_frequencies_core4="/sys/devices/system/cpu/cpu4/cpufreq/scaling_available_frequencies";
}
