#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, res for aapt) and links the app's resources with aapt.
set -euo pipefail
t=target
mkdir -p $t/classes $t/aar-res $t/generated-sources/r $t/res
S=(); P=()
for a in $t/aar/*.aar; do
  n=$(basename "$a" .aar); d=$t/aar-res/$n; mkdir -p "$d"
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d $t/classes || true; }
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    S+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); P+=("$p")
  fi
done
# ResourceIds (own code) reads the gif attrs the app declares, under the gif library's package
P+=(pl.droidsonroids.gif)
extra=$(IFS=:; echo "${P[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r --extra-packages "$extra" \
  -F $t/res/resources.ap_
mkdir -p $t/classes/com/android/tools
cat > $t/classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/res/resources.ap_
android_custom_package=com.PrilaTro.BattleApp
P
