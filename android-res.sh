#!/usr/bin/env bash
# Unpacks the aars into target/classes and packages all resources for Robolectric.
set -e
cd target
for a in dependency/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d && unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && res="$res -S $d/res"
done
rm -rf dependency/core-splashscreen-*/res/values-v31
sed -i 's/<id name=/<item type="id" name=/' dependency/*/res/values/values.xml
mkdir -p test-classes/com/android/tools
m=$PWD/../src/main
aapt package -f --auto-add-overlay -M $m/AndroidManifest.xml -S $m/res $res -A $m/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F res.apk -m -J . --custom-package androidx.appcompat \
  --extra-packages androidx.appcompat.resources:androidx.core:androidx.core.splashscreen:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate
javac -d classes $(find androidx -name R.java)
printf 'android_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\nandroid_custom_package=br.com.bridero\n' \
  $m/AndroidManifest.xml $m/assets $PWD/res.apk > test-classes/com/android/tools/test_config.properties
