#!/usr/bin/env bash
# Run by Maven in target/: unpacks the Android libraries (AARs, the pull-to-refresh apklib),
# makes R and the resources APK with aapt, and tells Robolectric where they are.
set -e
framework_res=$1
base=$(cd .. && pwd)
rm -rf aar pulltorefresh generated-sources/r
mkdir -p aar classes generated-sources/r test-classes/com/android/tools
for f in libs/*.aar; do
  n=$(basename "$f" .aar)
  unzip -qo "$f" -d "aar/$n"
  if [ -f "aar/$n/classes.jar" ]; then unzip -qo "aar/$n/classes.jar" -d classes -x 'META-INF/*'; fi
done
unzip -qo libs/library-2.1.1.apklib -d pulltorefresh
rm -f pulltorefresh/src/com/handmark/pulltorefresh/library/PullToRefreshWebView*.java pulltorefresh/src/com/handmark/pulltorefresh/library/extras/PullToRefreshWebView*.java
res=()
pkgs=""
for d in aar/* pulltorefresh; do
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([A-Za-z0-9_.]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" -I "$framework_res" -J generated-sources/r -F resources.ap_ --extra-packages "${pkgs#:}"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.draneno.smilekonnect\n' \
  "$base/src/main/AndroidManifest.xml" "$(pwd)/resources.ap_" > test-classes/com/android/tools/test_config.properties
