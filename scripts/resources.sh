#!/usr/bin/env bash
# Unpacks the AAR dependencies (their classes into target/classes), runs Debian's aapt once over the
# app's resources and every AAR's, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for aar in $T/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && { unzip -qq -o "$j" -x 'META-INF/*' -d $T/classes || [ $? -eq 11 ]; }
    done
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I $FW -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.ixnonix.app
P
