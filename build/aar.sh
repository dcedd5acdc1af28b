#!/bin/sh
# Unpacks the support AARs (classes into target/classes, res for aapt), then has aapt link the
# app's resources into target/resources.ap_ and write R for com.eq_3 and every AAR package.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES="-S src/main/res"
PKGS=com.elneren.common
for aar in $T/aar/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  [ -d "$d" ] || unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*' || [ $? = 11 ]
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$PKGS" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.eq_3
PROPS
