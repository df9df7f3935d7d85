#!/bin/bash
# Unpacks the AARs that Maven copied to $1/aars: their classes go to $1/classes, their res/ folders
# join the app's in one aapt run, which writes R to $1/generated-sources/r and the resources for
# Robolectric to $1/resources.ap_.
set -e
T=$(cd "$1" && pwd)
rm -rf "$T/aar" && mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=() PKG=""
for f in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"
  mkdir -p "$d" && unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*'; done
  [ -d "$d/res" ] && find "$d/res" -type d -empty -delete
  [ -d "$d/res" ] || continue
  PKG="$PKG:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  # androidx.core and coordinatorlayout 1.0.0 repeat the support library's resources
  case "$f" in *androidx.core.core-1.0.0*|*androidx.coordinatorlayout*) continue;; esac
  RES+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${RES[@]}" \
  --extra-packages "${PKG#:}" -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" com.melsato.client.clientpaymentpoint \
  > "$T/test-classes/com/android/tools/test_config.properties"
