#!/bin/sh
# Run by Maven in generate-sources (see pom.xml), from the project directory.
# Unpacks each AAR that maven-dependency-plugin copied to target/aar, puts its
# classes.jar into target/classes, and compiles the app's and every AAR's res/
# with aapt: R.java for the app and for each library package
# (target/generated-sources/r), and the binary resources target/resources.ap_
# that Robolectric loads (see src/test/resources/com/android/tools/).
set -eu
top=$(pwd)
rm -rf target/aar-unpacked
mkdir -p target/classes target/generated-sources/r
res="-S src/main/res"
pkgs=""
for aar in target/aar/*.aar; do
  d=target/aar-unpacked/$(basename "$aar" .aar)
  mkdir -p "$d"
  (cd "$d" && jar xf "$top/$aar")
  (cd target/classes && jar xf "$top/$d/classes.jar")
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk $res -A src/main/assets \
  --extra-packages "$pkgs" -J target/generated-sources/r -F target/resources.ap_
