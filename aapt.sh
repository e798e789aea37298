#!/usr/bin/env bash
# The Android build's part that Maven has no plugin for, run by the pom before compiling:
# unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class path
# (target/classes, or target/aar/test-classes for the test ones, which surefire adds), and has
# aapt make R and the resource APK that Robolectric finds through
# com/android/tools/test_config.properties.
set -euo pipefail
T=target
res=() pkgs=()
for aar in $T/aar/main/*.aar $T/aar/test/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  case $aar in $T/aar/test/*) out=$T/aar/test-classes ;; *) out=$T/classes ;; esac
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$out"
  [ $out = $T/classes ] || continue
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  # these two repeat support-compat's and coordinatorlayout's attributes, which aapt refuses
  case $aar in */androidx.core.core-*|*/androidx.coordinatorlayout.*) continue ;; esac
  [ ! -d "$d/res" ] || res+=(-S "$d/res")
done
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -F $T/resources.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.apk" selsadex.surviveconquer \
  > $T/test-classes/com/android/tools/test_config.properties
