#!/system/bin/sh
# Device profiles for kenzo, sourced by the app with one argument: 1, 2 or 3 applies the CPU
# profile Battery, Balance or Gaming; 4, 5 or 6 the display preset warm, cool or standard.
# Every value is read from rkc_profiles_kenzo.xml beside this script, the file the app shows.
rkc_xml=/data/data/com.solbera.radon/files/rkc_profiles_kenzo.xml
rkc() { sed -n "s|.*<$1 value=\"\([^\"]*\)\".*|\1|p" $rkc_xml; }
case $1 in
1|2|3)
    p=$(echo Battery Balance Gaming | cut -d' ' -f$1)
    for c in little big; do
        if [ $c = little ]; then d=/sys/devices/system/cpu/cpu0/cpufreq; else d=/sys/devices/system/cpu/cpu4/cpufreq; fi
        gov=$(rkc scaling_governor_${c}_$p)
        echo $gov > $d/scaling_governor
        echo $(rkc scaling_min_freq_${c}_$p) > $d/scaling_min_freq
        echo $(rkc scaling_max_freq_${c}_$p) > $d/scaling_max_freq
        sed -n "s|.*<govtunable_${c}_$p name=\"\([^\"]*\)\" value=\"\([^\"]*\)\".*|\1 \2|p" $rkc_xml |
            while read n v; do echo "$v" > $d/$gov/$n; done
    done
    echo $(rkc adaptive_lmk_$p) > /sys/module/lowmemorykiller/parameters/enable_adaptive_lmk
    swapoff /dev/block/zram0
    if [ "$(rkc zram_$p)" = 1 ]; then
        echo 1 > /sys/block/zram0/reset
        echo $(rkc zram_size_$p) > /sys/block/zram0/disksize
        mkswap /dev/block/zram0
        swapon /dev/block/zram0
    fi
    echo $(rkc swappiness_$p) > /proc/sys/vm/swappiness
    echo $(rkc vfs_$p) > /proc/sys/vm/vfs_cache_pressure
    echo $(rkc gpu_min_$p) > /sys/class/kgsl/kgsl-3d0/devfreq/min_freq
    echo $(rkc gpu_max_$p) > /sys/class/kgsl/kgsl-3d0/devfreq/max_freq
    echo $(rkc adreno_idler_$p) > /sys/module/adreno_idler/parameters/adreno_idler_active
    echo $(rkc adreno_boost_$p) > /sys/class/kgsl/kgsl-3d0/devfreq/adrenoboost
    echo $(rkc touch_boost_$p) > /sys/module/msm_performance/parameters/touchboost
    echo "$(rkc input_boost_$p)" > /sys/module/cpu_boost/parameters/input_boost_freq
    echo $(rkc wakeup_boost_$p) > /sys/module/cpu_boost/parameters/wakeup_boost
    setprop sys.io.scheduler $(rkc scheduler_$p)
    echo $(rkc readahead_$p) > /sys/block/mmcblk0/queue/read_ahead_kb
    echo $(rkc fsync_$p) > /sys/module/sync/parameters/fsync_enabled
    ;;
4|5|6)
    p=colors_$(echo warm cool standard | cut -d' ' -f$(($1 - 3)))
    k=/sys/devices/platform/kcal_ctrl.0
    echo "$(rkc ${p}_r) $(rkc ${p}_g) $(rkc ${p}_b)" > $k/kcal
    echo $(rkc ${p}_s) > $k/kcal_sat
    echo $(rkc ${p}_v) > $k/kcal_val
    echo $(rkc ${p}_c) > $k/kcal_cont
    ;;
esac
