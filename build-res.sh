#!/bin/bash
# Unpacks the AARs Maven copied (classes into target/classes or target/test-classes), then makes R and
# the resource package with Debian's aapt, and tells Robolectric where they are.
set -e
T=$PWD/target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
RES=""; PKGS=""
for kind in aar test-aar; do
  dest=$T/classes; [ $kind = test-aar ] && dest=$T/test-classes
  for a in $T/$kind/*.aar; do
    [ -e "$a" ] || continue
    d=$T/unpacked/$(basename "$a" .aar)
    if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -qo "$a" -d "$d"; fi
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$dest" -x 'META-INF/*'
    if [ $kind = aar ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      RES="$RES -S $d/res"
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      PKGS="$PKGS${PKGS:+:}$p"
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -S src/main/res $RES -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$PKGS" -F $T/resources.ap_
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.peltatix.ttc
P
