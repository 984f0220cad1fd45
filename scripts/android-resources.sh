#!/bin/sh
# Build step (run by Maven at generate-sources): packs the app's resources together with those of
# its Android libraries (AARs) through Debian's aapt, writes R for the app's package and for each
# library's, and puts each AAR's classes where javac and Robolectric find them.
set -e
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
res="" pkgs=""
for aar in $T/aars/*.aar $T/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  d=$T/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  case "$aar" in $T/aars/*) out=$T/classes ;; *) out=$T/test-classes ;; esac
  unzip -q -o "$d/classes.jar" -d $out
  for jar in "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d $out; fi
  done
  if [ "$out" != $T/classes ]; then continue; fi
  if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then res="$res -S $d/res"; fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${pkgs#:}" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.aakashgoyalS.videodownloader18pr
PROPS
