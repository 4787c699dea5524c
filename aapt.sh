#!/bin/sh
# Unpacks the AARs into target/classes and makes R.java and the resource APK with Debian's aapt
# (with the CityPicker stand-in's ids).
set -e
S=""; X=""
for f in target/aar/*.aar; do
  d=target/aar/$(basename $f .aar); mkdir -p $d; unzip -qo $f -d $d
  unzip -qo $d/classes.jar -d target/classes -x 'META-INF/*'
  if [ -d "$d/res" ]; then S="$S -S $d/res"; X="$X:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"; fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -S stubs/libs/me/leefeng/citypicker/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages me.leefeng.citypicker$X -F target/resources.ap_
