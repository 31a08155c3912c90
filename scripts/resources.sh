#!/usr/bin/env bash
# Unpacks the AAR dependencies (their classes into target/classes), runs Debian's aapt once over the
# app's resources and every AAR's, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for aar in $T/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && { unzip -qq -o "$j" -x 'META-INF/*' -d $T/classes 2>/dev/null || [ $? -eq 11 ]; }
    done
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I $FW -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
# aapt refuses the forms' non-ASCII folder names, so the assets go into the package as plain zip entries.
[ -d src/main/assets ] && jar -u -M -f $T/resources.ap_ -C src/main assets
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.ixnonix.app
P
